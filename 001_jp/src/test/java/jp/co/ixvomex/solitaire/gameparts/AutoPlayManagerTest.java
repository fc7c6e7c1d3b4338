/*
 * Round-trip test of AutoPlayManager's text code. It records many kinds of play items, writes them
 * with toString and loads the text into a second manager. It then compares the items field by
 * field and checks that re-encoding gives the same text. Finally it checks that null and
 * unreadable codes leave nothing to replay.
 */
package jp.co.ixvomex.solitaire.gameparts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutoPlayManagerTest {

    /**
     * Null stays null, so assertArrayEquals also checks that a card is absent on both sides.
     */
    private static int[] values(AutoPlayManager.CardItem card) {
        return card == null ? null : new int[] {card.type, card.row, card.column};
    }

    @Test
    public void recordedPlayCodeLoadsBackIntoTheSameItems() {
        AutoPlayManager recorder = new AutoPlayManager();
        // a stock draw, a tableau move to the first foundation, a batched move and its marker,
        // a pair move, a move to the throwaway list and one without destination
        recorder.add(2, 0, 23, 1, 3, 0, 0);
        recorder.add(0, 3, 4, 2, 1, 100, 12);
        recorder.add(0, 1, 2, 1, 2, 0, 5, 1);
        recorder.add(0, 0, 0, 0, 0, 0, 0, 1);
        recorder.recordPairMove(0, 1, 2, 3, 0, 7, 1, 0, 11);
        recorder.add(0, 6, 0, 13, 1, 101, 0);
        recorder.add(3, 0, 9, 1, 0, 99, 0);
        // An item with several source cards is built by hand and appended straight to the recorded
        // list.
        AutoPlayManager.PlayItem multi = new AutoPlayManager.PlayItem();
        multi.from = new AutoPlayManager.CardItem(0, 2, 0);
        multi.froms = new AutoPlayManager.CardItem[] {
                new AutoPlayManager.CardItem(0, 2, 3), new AutoPlayManager.CardItem(0, 2, 5)};
        multi.to = new AutoPlayManager.CardItem(1, 1, 4);
        multi.targetCount = 2;
        multi.animeTogether = 2;
        recorder.getItems().add(multi);

        // The whole recording becomes one text; loading it must rebuild items equal in every
        // compared field.
        String code = recorder.toString();
        AutoPlayManager player = new AutoPlayManager();
        player.load(code);

        ArrayList<AutoPlayManager.PlayItem> recorded = recorder.getItems();
        ArrayList<AutoPlayManager.PlayItem> loaded = player.getItems();
        assertEquals(recorded.size(), player.count());
        for (int i = 0; i < recorded.size(); i++) {
            AutoPlayManager.PlayItem a = recorded.get(i);
            AutoPlayManager.PlayItem b = loaded.get(i);
            assertArrayEquals(values(a.from), values(b.from));
            assertArrayEquals(values(a.from2), values(b.from2));
            assertArrayEquals(values(a.to), values(b.to));
            assertEquals(a.targetCount, b.targetCount);
            assertEquals(a.animeTogether, b.animeTogether);
            assertEquals(a.froms == null, b.froms == null);
            if (a.froms != null) {
                assertEquals(a.froms.length, b.froms.length);
                for (int j = 0; j < a.froms.length; j++) {
                    assertArrayEquals(values(a.froms[j]), values(b.froms[j]));
                }
            }
        }
        // Encoding the loaded items must give back the exact same text.
        assertEquals(code, player.toString());
        // replay takes the items from the front
        assertArrayEquals(new int[] {2, 0, 23}, values(player.peek().from));

        // A null code clears the manager, so there is nothing to peek.
        player.load(null);
        assertNull(player.peek());
        // a code that does not read as a whole replays nothing
        player.load(code + ";0.1>2");
        assertEquals(0, player.count());
    }
}
