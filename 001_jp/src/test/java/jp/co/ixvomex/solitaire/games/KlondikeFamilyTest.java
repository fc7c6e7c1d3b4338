package jp.co.ixvomex.solitaire.games;

import static jp.co.ixvomex.solitaire.games.GameTable.card;
import static jp.co.ixvomex.solitaire.games.GameTable.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/** Klondike family rules, played on a set deal as touch plays them. */
@RunWith(RobolectricTestRunner.class)
public class KlondikeFamilyTest {

    private GameTable table;

    @Before
    public void setUp() {
        table = new GameTable();
    }

    @After
    public void tearDown() {
        table.stop();
    }

    /** Taps the stock's top card (the base card once it is empty). */
    private void tapStock(KlondikeBase game) {
        game.onSingleTap(top(game.reserveCards));
        table.settle();
    }

    @Test
    public void drawOneTurnsOneCardAndDrawThreeThree() {
        Klondike one = table.deal("0", GameTable.deckStartingWith(1));
        // 28 cards in the columns, 24 in the stock above its base card, of which the first is turned at the start
        // (auto open, the default)
        assertEquals(1, one.wasteCards.size());
        assertEquals(23 + 1, one.reserveCards.size());
        TCard next = top(one.reserveCards);
        table.touchTap(next); // a finger on the stock
        assertEquals(2, one.wasteCards.size());
        assertEquals(next, top(one.wasteCards));
        assertTrue(next.isOpen());

        table.stop();
        table = new GameTable();
        Klondike three = table.deal("1", GameTable.deckStartingWith(1));
        assertEquals(3, three.wasteCards.size());
        tapStock(three);
        assertEquals(6, three.wasteCards.size());
        assertEquals(24 + 1 - 6, three.reserveCards.size());
    }

    @Test
    public void anUndoneDrawLeavesTheWasteTopWhereItsDrawPutIt() {
        Klondike game = table.deal("0", GameTable.deckStartingWith(1));
        TCard first = top(game.wasteCards);
        Point drawn = first.getPoint();
        tapStock(game);
        assertTrue(game.undo());
        table.settle();
        assertSame(first, top(game.wasteCards));
        assertEquals(drawn.x, first.getPoint().x, 1);
        assertEquals(drawn.y, first.getPoint().y, 1);
    }

    @Test
    public void cardsLeftInTheStockAreAMoveWhenItOpensByItself() {
        // column tops (places 0, 2, 5, 9, 14, 20, 27) and the first stock card (28) are black kings to tens: no ace,
        // no red card, so only the stock moves
        Klondike game = table.deal("0", GameTable.deckWith(1, GameTable.at(0, 0, 13), GameTable.at(2, 2, 13),
                GameTable.at(5, 0, 12), GameTable.at(9, 2, 12), GameTable.at(14, 0, 11), GameTable.at(20, 2, 11),
                GameTable.at(27, 0, 10), GameTable.at(28, 2, 10)));
        tapStock(game);
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.game_no_moves)));
    }

    @Test
    public void anEmptiedStockTurnsTheWasteBackWithoutLimit() {
        Klondike game = table.deal("0", GameTable.deckStartingWith(1));
        assertEquals(-1, game.redealsLeft);
        TCard first = top(game.wasteCards);
        for (int pass = 0; pass < 3; pass++) {
            while (game.reserveCards.size() > 1) {
                tapStock(game);
            }
            assertEquals(24, game.wasteCards.size());
            tapStock(game); // the base card: the waste goes back, and (auto open) its first card is turned again
            assertEquals(1, game.wasteCards.size());
            assertEquals(first, top(game.wasteCards));
            assertEquals(24, game.reserveCards.size());
        }
    }

    @Test
    public void aRedealLimitStopsTheStockAfterItsLastTurn() {
        // AustralianPatience 124 turns its waste back once; the aces lie at the bottom of columns 0-3 (places 4i to 4i+3)
        AustralianPatience game = table.deal("124", GameTable.deckWith(1, GameTable.at(0, 0, 1), GameTable.at(4, 1, 1),
                GameTable.at(8, 2, 1), GameTable.at(12, 3, 1)));
        assertEquals(1, game.redealsLeft);
        for (int pass = 0; pass < 2; pass++) {
            while (game.reserveCards.size() > 1) {
                tapStock(game);
            }
            assertEquals(24, game.wasteCards.size());
            tapStock(game);
        }
        // the one turn was used: the second tap on the empty stock left the waste where it was
        assertEquals(0, game.redealsLeft);
        assertEquals(24, game.wasteCards.size());
        assertEquals(1, game.reserveCards.size());
    }

    @Test
    public void vegasChargesTheStakeAndPaysFivePerFoundationCard() {
        // place 0 is the single card of the first column
        Klondike game = table.deal("119", GameTable.deckWith(1, GameTable.at(0, 0, 1)));
        assertEquals(2, game.scoreView.moveCount);
        assertEquals(-52, game.score);
        TCard ace = table.find(0, 1);
        table.doubleTap(ace);
        assertEquals(1, ace.getListType());
        assertEquals(-47, game.score);
    }

    @Test
    public void aDealPlayedOutToTheFoundationsIsCleared() {
        // The stock (places 28-51, 28 on top) holds the aces to sixes in foundation order, the columns the sevens to
        // kings: column y (places y(y+1)/2 ...) holds, from its top down, the next cards of that order.
        int[][] placed = new int[52][];
        for (int k = 0; k < 24; k++) {
            placed[28 + k] = GameTable.at(28 + k, k % 4, k / 4 + 1);
        }
        for (int y = 0, k = 24; y < 7; k += y + 1, y++) {
            int first = y * (y + 1) / 2;
            for (int x = 0; x <= y; x++) {
                int order = k + y - x;
                placed[first + x] = GameTable.at(first + x, order % 4, order / 4 + 1);
            }
        }
        Klondike game = table.deal("0", GameTable.deckWith(1, placed));
        for (int round = 0; round < 200 && !game.gameCleared; round++) {
            boolean moved = false;
            ArrayList<ArrayList<TCard>> piles = new ArrayList<>(game.tableau);
            piles.add(game.wasteCards);
            for (ArrayList<TCard> pile : piles) {
                if (pile.size() > 0 && top(pile).type >= 0 && top(pile).isOpen()) {
                    TCard card = top(pile);
                    table.doubleTap(card);
                    moved |= card.getListType() == 1;
                }
            }
            if (!moved && game.reserveCards.size() > 1) {
                tapStock(game);
            }
        }
        assertTrue(game.gameCleared);
        int onFoundations = 0;
        for (TCard card : game.cards) {
            onFoundations += card.getListType() == 1 ? 1 : 0;
        }
        assertEquals(52, onFoundations);
    }

    @Test
    public void spideretteSendsAFullRunOfASuitToTheFoundation() {
        // Column y holds places y(y+1)/2 ... (its last on top). Spades K to A: K alone in column 0, Q J on top of
        // column 1, 10 9 8 on column 2, 7 6 5 4 on column 3, 3 2 A on top of column 4.
        int[] places = {0, 2, 1, 5, 4, 3, 9, 8, 7, 6, 14, 13, 12};
        int[][] placed = new int[13][];
        for (int i = 0; i < 13; i++) {
            placed[i] = GameTable.at(places[i], 0, 13 - i);
        }
        Spiderette game = table.deal("40", GameTable.deckWith(1, placed));
        for (int no = 12; no >= 1; no--) {
            TCard card = table.find(0, no);
            assertTrue("open " + no, card.isOpen());
            assertTrue("drop " + no, table.drop(GameTable.list(card), top(game.tableauPiles.get(0))));
        }
        // the thirteen cards left column 0 for a foundation
        assertEquals(1, game.tableauPiles.get(0).size());
        assertEquals(14, game.foundationPiles.get(0).size());
        assertEquals(1, table.find(0, 13).getListType());
    }

    /** Left, top, right and bottom of the board that a pile's cards cover. */
    private static int[] area(ArrayList<TCard> pile) {
        int[] a = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (TCard c : pile) {
            Point p = c.getPoint();
            a[0] = Math.min(a[0], (int) p.x);
            a[1] = Math.min(a[1], (int) p.y);
            a[2] = Math.max(a[2], (int) p.x + TCard.getStandardWidth());
            a[3] = Math.max(a[3], (int) p.y + TCard.getStandardHeight());
        }
        return a;
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeEveryPileAsDealtLiesOnTheBoardApartFromTheOthers() {
        for (String id : new String[] {"1", "2", "3", "40", "43", "44"}) {
            table.stop();
            table = new GameTable();
            // 43 deals from the deck's first suit only, 44 from its first two
            String deck = GameTable.deckStartingWith(1);
            KlondikeBase game = table.deal(id, id.equals("43") ? deck.substring(0, 27)
                    : id.equals("44") ? deck.substring(0, 53) : deck);
            ArrayList<ArrayList<TCard>> piles = new ArrayList<>(game.tableau);
            piles.addAll(game.foundations);
            piles.add(game.reserveCards);
            if (!game.wasteCards.isEmpty()) piles.add(game.wasteCards);
            for (int i = 0; i < piles.size(); i++) {
                int[] a = area(piles.get(i));
                assertTrue(id + " pile " + i + " off the board", a[0] >= 0 && a[1] >= 0
                        && a[2] <= table.view.getViewWidth() && a[3] <= table.view.getViewHeight());
                for (int j = 0; j < i; j++) {
                    int[] b = area(piles.get(j));
                    assertTrue(id + " piles " + j + " and " + i + " overlap",
                            a[2] <= b[0] || b[2] <= a[0] || a[3] <= b[1] || b[3] <= a[1]);
                }
            }
        }
    }

    @Test
    public void spideretteUndoOfAStockDealPutsTheStockBackInItsOrder() {
        Spiderette game = table.deal("40", GameTable.deckStartingWith(1));
        ArrayList<TCard> stock = new ArrayList<>(game.reserveCards);
        tapStock(game);
        assertEquals(stock.size() - 7, game.reserveCards.size());
        assertTrue(game.undo());
        table.settle();
        assertEquals(stock, game.reserveCards);
    }

    @Test
    public void spideretteDrawsNoWasteAndSendsNoSingleCardToAFoundation() {
        // the ace of spades alone in column 0, no 2 on another column top (places 2, 5, 9, 14, 20, 27)
        Spiderette game = table.deal("40", GameTable.deckWith(1, GameTable.at(0, 0, 1), GameTable.at(2, 0, 5),
                GameTable.at(5, 0, 6), GameTable.at(9, 0, 7), GameTable.at(14, 0, 8), GameTable.at(20, 0, 9),
                GameTable.at(27, 0, 10)));
        // (Spiderette's wasteCards is its stock)
        assertEquals(0, ((CardGame) game).wasteCards.size());
        TCard ace = table.find(0, 1);
        table.tap(ace);
        assertNotEquals(1, ace.getListType());
        assertEquals(1, game.foundationPiles.get(0).size());
    }

    @Test
    public void eightOffTakesACardIntoAFreeReserveAndPlaysOneFromIt() {
        // column c holds places 6c to 6c+5 (the last on top), places 48-51 go to reserves 0-3
        EightOff game = table.deal("83", GameTable.deckWith(1, GameTable.at(5, 0, 10), GameTable.at(11, 1, 13),
                GameTable.at(48, 0, 9)));
        TCard ten = table.find(0, 10), king = table.find(1, 13), nine = table.find(0, 9);
        assertEquals(4, nine.getListType());

        // a column card into a free reserve
        assertTrue(table.drop(GameTable.list(king), game.reserveLists.get(4).get(0)));
        assertEquals(4, king.getListType());
        assertSame(king, top(game.reserveLists.get(4)));
        // a reserve card onto a column: same suit, one lower
        assertTrue(table.drop(GameTable.list(nine), ten));
        assertSame(nine, top(game.tableauLists.get(0)));
        assertEquals(1, game.reserveLists.get(0).size());
    }
}
