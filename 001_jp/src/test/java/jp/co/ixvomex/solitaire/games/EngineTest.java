/*
 * Tests of the card engine through the real play screen. PlayLaunch resets the app, starts
 * PlaySolitaireActivity for a game id and hands back its CardGame. Each test then reads the game's
 * stack lists, the static undo manager and the play recorder. One test checks that the deal places
 * every card exactly once inside the view. The other makes one move, checks the undo unit and the
 * recorded play code, then undoes it and compares the whole layout.
 */
package jp.co.ixvomex.solitaire.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.ixvomex.solitaire.activities.PlayLaunch;
import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/** The card engine under the play screen: Games.create on the screen's CardGameView, the deal, undo, the play code. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** Where each card lies: list type, row and place in the game's lists, face up, and the list type it holds. */
    private static HashMap<TCard, String> board(CardGame game) {
        // Each card maps to a text of stack key, row, position, open or closed sign and list type.
        // Two equal maps therefore mean an identical layout.
        HashMap<TCard, String> places = new HashMap<>();
        SparseArray<ArrayList<ArrayList<TCard>>> stacks = game.getStackArrays();
        for (int i = 0; i < stacks.size(); i++) {
            for (int row = 0; row < stacks.valueAt(i).size(); row++) {
                ArrayList<TCard> list = stacks.valueAt(i).get(row);
                for (int at = 0; at < list.size(); at++) {
                    TCard card = list.get(at);
                    places.put(card, stacks.keyAt(i) + "." + row + "." + at + (card.isOpen() ? "+" : "-") + card.getListType());
                }
            }
        }
        return places;
    }

    @Test
    public void aDealLaysOutEveryCardInOneListOnTheBoard() {
        // Klondike, FreeCell, Pyramid, Spider, Golf
        for (String id : new String[] {"0", "77", "6", "40", "18"}) {
            // Reset before each game so the previous game's state does not carry over.
            PlayLaunch.freshApp();
            ActivityController<PlaySolitaireActivity> c = PlayLaunch.start(PlayLaunch.newGame(id), null);
            CardGame game = PlayLaunch.game();
            // At least 52 cards, since some games use more than one deck.
            assertTrue(id, game.cards.size() >= 52);
            SparseArray<ArrayList<ArrayList<TCard>>> stacks = game.getStackArrays();
            HashMap<TCard, Integer> found = new HashMap<>();
            for (int i = 0; i < stacks.size(); i++) {
                for (ArrayList<TCard> list : stacks.valueAt(i)) {
                    for (TCard card : list) {
                        // Counts how many lists hold each card, so a card missing or held twice
                        // shows up below.
                        found.merge(card, 1, Integer::sum);
                    }
                }
            }
            float width = game.gameView.getWidth();
            for (TCard card : game.cards) {
                String name = id + " " + card.type + "/" + card.no;
                assertEquals(name, Integer.valueOf(1), found.get(card));
                assertEquals(name, game.gameView.getStage(), card.getStage());
                Point p = card.getPoint();
                // Allows one unit of slack on each side of the view's width.
                assertTrue(name + " at " + p, p.x >= -1 && p.x + card.getWidth() <= width + 1);
            }
            PlayLaunch.pause(c);
            // Pausing, stopping and destroying the screen before the next id starts a clean one.
            c.stop().destroy();
        }
    }

    @Test
    public void aMoveRecordsOneUndoUnitAndUndoPutsTheCardsBack() {
        PlayLaunch.freshApp();
        PlayLaunch.start(PlayLaunch.newGame("0"), null);
        Klondike game = (Klondike) PlayLaunch.game();
        HashMap<TCard, String> dealt = board(game);
        // The static undo manager's count before the move; it may already include units from the
        // deal.
        int units = CardGame.undoManager.getCount();
        TCard drawn = GameTable.top(game.reserveCards);
        // (the deal's automatic first draw may already be recorded)
        int items = game.autoPlayManager.count();

        game.onSingleTap(drawn);
        PlayLaunch.settle();
        // The single tap must add exactly one undo unit.
        assertEquals(units + 1, CardGame.undoManager.getCount());
        assertEquals(3, drawn.getListType());
        assertNotEquals(dealt, board(game));
        // the move is recorded (Klondike has a demo, so its plays are recorded) and its code reads back the same
        assertEquals(items + 1, game.autoPlayManager.count());
        AutoPlayManager loaded = new AutoPlayManager();
        // The recorded code must load back into the same number of items and encode to the same
        // text.
        loaded.load(game.autoPlayManager.toString());
        assertEquals(items + 1, loaded.count());
        assertEquals(game.autoPlayManager.toString(), loaded.toString());

        // Undo must remove both the unit and the recorded play, and restore the exact layout from
        // before.
        assertTrue(game.undo());
        PlayLaunch.settle();
        assertEquals(units, CardGame.undoManager.getCount());
        assertEquals(dealt, board(game));
        assertEquals(items, game.autoPlayManager.count());
    }
}
