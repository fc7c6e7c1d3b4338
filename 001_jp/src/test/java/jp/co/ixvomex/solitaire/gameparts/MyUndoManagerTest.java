/*
 * Tests that committed undo units survive MyUndoManager.save and restore through a Bundle written
 * to and read from a Parcel. Undo hands back each unit's items in order. Items still pending at
 * save time, or added while an undo replays, are not kept.
 */
package jp.co.ixvomex.solitaire.gameparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyUndoManagerTest {

    @Test
    public void undoHandsBackTheCommittedUnitsAlsoAfterABundleRoundTrip() {
        MyUndoManager<String> manager = new MyUndoManager<>();
        manager.add("a");
        manager.add("b");
        // recorded for a card taken off a pile top: it goes first
        manager.addToPrevious("c");
        manager.commit();
        manager.add("d");
        manager.commit();
        manager.add("pending");

        Bundle saved = new Bundle();
        manager.save(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The Bundle read from the Parcel needs a class loader before restore can read its values.
        read.setClassLoader(getClass().getClassLoader());

        MyUndoManager<String> restored = new MyUndoManager<>();
        restored.restore(read);
        // Two units were committed; the pending "pending" item was not saved.
        assertEquals(2, restored.getCount());
        assertEquals(0, restored.getPendingItems().size());

        assertEquals(Arrays.asList("d"), restored.undo().items);
        // what the replay of an undone unit records is not kept
        restored.add("replayed");
        restored.finishUndo();
        assertEquals(0, restored.getPendingItems().size());
        // "c" comes first because addToPrevious put it at the front of its unit.
        assertEquals(Arrays.asList("c", "a", "b"), restored.undo().items);
        restored.finishUndo();
        // Null once every unit has been undone.
        assertNull(restored.undo());
    }
}
