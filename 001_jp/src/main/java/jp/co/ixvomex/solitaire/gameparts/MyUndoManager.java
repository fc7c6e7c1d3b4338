package jp.co.ixvomex.solitaire.gameparts;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Undo history of the card games. Items recorded by add/addToPrevious collect in the pending list;
 * commit closes them into one MyUndoUnit. undo hands back the last unit; until finishUndo, records
 * made while that unit is replayed are ignored. The units go into a Bundle as Serializable, so the
 * items must be serializable.
 */
public class MyUndoManager<T> {
	private ArrayList<MyUndoUnit<T>> units = new ArrayList<MyUndoUnit<T>>();
	private ArrayList<T> pendingItems = new ArrayList<T>();
	private boolean undoing;

	/**
	 * Items of one action. The items are replayed from first to last, so an item recorded with
	 * addToPrevious, being first, is applied before the others.
	 */
	public static class MyUndoUnit<T> implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<T> items = new ArrayList<T>();
	}

	public void add(T item) {
		if (undoing) {
			return;
		}
		pendingItems.add(item);
	}

	public void push(T item) {
		add(item);
	}

	/**
	 * Puts the item first in the pending items, so that the records of cards taken one by one
	 * from the top of a pile replay in reverse and rebuild the pile in its order.
	 */
	public void addToPrevious(T item) {
		if (undoing) {
			return;
		}
		pendingItems.add(0, item);
	}

	// The live list of items recorded since the last commit.
	public ArrayList<T> getPendingItems() {
		return pendingItems;
	}

	/**
	 * Closes the pending items into a unit. Nothing happens while none are pending.
	 */
	public void commit() {
		if (pendingItems.size() <= 0) {
			return;
		}
		MyUndoUnit<T> unit = new MyUndoUnit<T>();
		unit.items = pendingItems;
		units.add(unit);
		pendingItems = new ArrayList<T>();
	}

	/**
	 * Removes and returns the last committed unit, or null when there is none. Records are ignored
	 * until finishUndo.
	 */
	public MyUndoUnit<T> undo() {
		int size = units.size();
		if (size <= 0) {
			return null;
		}
		undoing = true;
		return units.remove(size - 1);
	}

	/**
	 * Ends the replay of an undone unit. Items pending from before the undo described the board
	 * the undo has just left, so they are dropped.
	 */
	public void finishUndo() {
		undoing = false;
		pendingItems.clear();
	}

	public boolean isEmpty() {
		return units.isEmpty();
	}

	public void clear() {
		units.clear();
		pendingItems.clear();
		undoing = false;
	}

	public void reset() {
		clear();
	}

	// The number of committed units.
	public int getCount() {
		return units.size();
	}

	// The position after the last unit, as setIndex takes it.
	public int getIndex() {
		return getCount();
	}

	// Steps back to index: the units from there on are dropped.
	public void setIndex(int index) {
		trimTo(index);
	}

	/**
	 * Drops the newest units until at most count remain (a negative count drops them all).
	 */
	public void trimTo(int count) {
		while (units.size() > Math.max(count, 0)) {
			units.remove(units.size() - 1);
		}
	}

	/**
	 * Called after the history was cut from outside (trimTo): the items pending since the last
	 * commit belong to the dropped units' board, so they are dropped too and recording starts
	 * afresh from the current board.
	 */
	public void notifyChanged() {
		pendingItems.clear();
	}

	public void save(Bundle bundle) {
		bundle.putSerializable("undoUnits", units);
	}

	public void saveState(Bundle bundle) {
		save(bundle);
	}

	public void saveTo(Bundle bundle) {
		save(bundle);
	}

	public void saveToBundle(Bundle bundle) {
		save(bundle);
	}

	public void restoreState(Bundle bundle) {
		restore(bundle);
	}

	public void restoreFrom(Bundle bundle) {
		restore(bundle);
	}

	public void restoreFromBundle(Bundle bundle) {
		restore(bundle);
	}

	/**
	 * A bundle without saved units leaves an empty history. Pending items are dropped.
	 */
	@SuppressWarnings("unchecked")
	public void restore(Bundle bundle) {
		Serializable saved = bundle.getSerializable("undoUnits");
		if (saved instanceof ArrayList) {
			units = (ArrayList<MyUndoUnit<T>>) saved;
		} else {
			units = new ArrayList<MyUndoUnit<T>>();
		}
		pendingItems = new ArrayList<T>();
		undoing = false;
	}
}
