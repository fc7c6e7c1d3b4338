package jp.co.ixvomex.solitaire.gameparts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Records the moves of a play, and replays them (CardGame.runAutoPlay takes them from the front).
 * toString gives the play code that SendGame uploads and the demo data holds; load reads it back.
 * <p>
 * Play code: items separated by ';'. One item is
 * {@code from>to*count[~anime][+from2][=from,from...]}, each place written
 * {@code type.row.column}. For example "0.2.5>1.0.3*1" moves one card from tableau 2, card 5 to
 * foundation 0 at 3.
 */
public class AutoPlayManager {
	/**
	 * One place of a move. type: 0 tableau, 1 foundation, 2 stock, 3 waste (a game may use more).
	 * row: the list index; as a target 99 means no destination list, 100 the first list of the
	 * type and 101 a throwaway list. column: the card index in the list.
	 */
	public static class CardItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public byte type;
		public byte row;
		public byte column;

		public CardItem(int type, int row, int column) {
			this.type = (byte) type;
			this.row = (byte) row;
			this.column = (byte) column;
		}
	}

	/**
	 * One recorded move: targetCount cards from "from" to "to". from2 is a second source card
	 * (pair games); froms lists the source cards one by one. animeTogether: 0 a move of its own, 1
	 * or 2 batched with the others until a marker with no cards (2 keeps the z order).
	 */
	public static class PlayItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public CardItem from;
		public CardItem from2;
		public CardItem[] froms;
		public CardItem to;
		public int targetCount;
		public int animeTogether;
	}

	// Set by the game while its moves are to be recorded.
	public boolean recording;
	// recording under the names some games read it by; copyRecording keeps them equal to it.
	public boolean enabled;
	public boolean isRecording;
	public boolean keepOrder;
	public boolean anyReserveCard;
	public boolean keepIndex;
	public boolean handIndexed;
	private ArrayList<PlayItem> items = new ArrayList<PlayItem>();

	/**
	 * Gives the other names of recording its value; call after setting recording.
	 */
	public void copyRecording() {
		enabled = isRecording = keepOrder = anyReserveCard = keepIndex = handIndexed = recording;
	}

	public void add(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn, 0);
	}

	public void add(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn,
			int animeTogether) {
		PlayItem item = new PlayItem();
		item.from = new CardItem(fromType, fromRow, fromColumn);
		item.to = new CardItem(toType, toRow, toColumn);
		item.targetCount = targetCount;
		item.animeTogether = animeTogether;
		items.add(item);
	}

	// The games' names for add.
	public void recordMove(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn);
	}

	public void record(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn);
	}

	public void addMove(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn);
	}

	public void addPlay(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn);
	}

	public void addItem(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn);
	}

	public void addItem(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow, int toColumn,
			int animeTogether) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn, animeTogether);
	}

	/**
	 * A board fill step: a card placed into a slot, batched with the other fill steps
	 * (animeTogether) until the marker that has no cards.
	 */
	public void recordBoardFill(int fromType, int fromRow, int fromColumn, int targetCount, int toType, int toRow,
			int toColumn, int animeTogether) {
		add(fromType, fromRow, fromColumn, targetCount, toType, toRow, toColumn, animeTogether);
	}

	/**
	 * Two cards taken together, one from each source, to one target (the pair games).
	 */
	public void recordPairMove(int fromType, int fromRow, int fromColumn, int from2Type, int from2Row, int from2Column,
			int toType, int toRow, int toColumn) {
		PlayItem item = new PlayItem();
		item.from = new CardItem(fromType, fromRow, fromColumn);
		item.from2 = new CardItem(from2Type, from2Row, from2Column);
		item.to = new CardItem(toType, toRow, toColumn);
		item.targetCount = 1;
		items.add(item);
	}

	// The games' names for recordPairMove.
	public void addPairMove(int fromType, int fromRow, int fromColumn, int from2Type, int from2Row, int from2Column,
			int toType, int toRow, int toColumn) {
		recordPairMove(fromType, fromRow, fromColumn, from2Type, from2Row, from2Column, toType, toRow, toColumn);
	}

	public void addMove(int fromType, int fromRow, int fromColumn, int from2Type, int from2Row, int from2Column,
			int toType, int toRow, int toColumn) {
		recordPairMove(fromType, fromRow, fromColumn, from2Type, from2Row, from2Column, toType, toRow, toColumn);
	}

	public void clear() {
		items.clear();
	}

	public int count() {
		return items.size();
	}

	// The next item to replay, or null.
	public PlayItem peek() {
		return items.size() > 0 ? items.get(0) : null;
	}

	// The last recorded item, or null.
	public PlayItem last() {
		return items.size() > 0 ? items.get(items.size() - 1) : null;
	}

	public void removeLast() {
		if (items.size() > 0) {
			items.remove(items.size() - 1);
		}
	}

	public void remove(PlayItem item) {
		items.remove(item);
	}

	public ArrayList<PlayItem> getItems() {
		return items;
	}

	/**
	 * Takes the list saved from getItems (a Bundle's "playItems").
	 */
	@SuppressWarnings("unchecked")
	public void setItems(Serializable saved) {
		items = (ArrayList<PlayItem>) saved;
	}

	/**
	 * Replaces the items with those of a play code; null or an empty code leaves none. Play codes
	 * also come from the server (a winning deal's play), so a code that does not read as a whole
	 * leaves none too, rather than a replay of some of its moves.
	 */
	public void load(String code) {
		items = new ArrayList<PlayItem>();
		if (code == null) {
			return;
		}
		try {
			for (String text : code.split(";")) {
				if (text.length() > 0) {
					items.add(parseItem(text));
				}
			}
		} catch (RuntimeException ex) {
			items.clear();
		}
	}

	private static PlayItem parseItem(String text) {
		PlayItem item = new PlayItem();
		int mark = text.indexOf('=');
		if (mark >= 0) {
			String[] parts = text.substring(mark + 1).split(",");
			item.froms = new CardItem[parts.length];
			for (int i = 0; i < parts.length; i++) {
				item.froms[i] = parseCard(parts[i]);
			}
			text = text.substring(0, mark);
		}
		mark = text.indexOf('+');
		if (mark >= 0) {
			item.from2 = parseCard(text.substring(mark + 1));
			text = text.substring(0, mark);
		}
		mark = text.indexOf('~');
		if (mark >= 0) {
			item.animeTogether = Integer.parseInt(text.substring(mark + 1));
			text = text.substring(0, mark);
		}
		mark = text.indexOf('*');
		item.targetCount = Integer.parseInt(text.substring(mark + 1));
		text = text.substring(0, mark);
		mark = text.indexOf('>');
		item.from = parseCard(text.substring(0, mark));
		item.to = parseCard(text.substring(mark + 1));
		return item;
	}

	private static CardItem parseCard(String text) {
		String[] values = text.split("\\.");
		return new CardItem(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
	}

	private static void appendCard(StringBuilder sb, CardItem card) {
		sb.append(card.type).append('.').append(card.row).append('.').append(card.column);
	}

	/**
	 * The play code of the items (see the class comment).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (PlayItem item : items) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			appendCard(sb, item.from);
			sb.append('>');
			appendCard(sb, item.to);
			sb.append('*').append(item.targetCount);
			if (item.animeTogether != 0) {
				sb.append('~').append(item.animeTogether);
			}
			if (item.from2 != null) {
				sb.append('+');
				appendCard(sb, item.from2);
			}
			if (item.froms != null) {
				sb.append('=');
				for (int i = 0; i < item.froms.length; i++) {
					if (i > 0) {
						sb.append(',');
					}
					appendCard(sb, item.froms[i]);
				}
			}
		}
		return sb.toString();
	}
}
