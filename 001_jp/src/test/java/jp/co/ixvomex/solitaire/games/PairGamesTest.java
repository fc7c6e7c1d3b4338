package jp.co.ixvomex.solitaire.games;

import static jp.co.ixvomex.solitaire.games.GameTable.at;
import static jp.co.ixvomex.solitaire.games.GameTable.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.solitaire.gameparts.TCard;

/** Pyramid, TriPeaks and Accordion: cards leave in pairs or runs, on a set deal. */
@RunWith(RobolectricTestRunner.class)
public class PairGamesTest {

    private GameTable table;

    @Before
    public void setUp() {
        table = new GameTable();
    }

    @After
    public void tearDown() {
        table.stop();
    }

    @Test
    public void pyramidPairOfThirteenGoesAndACoveredCardCannotPair() {
        // Bottom row is places 21-27 (no king there, which the auto move option would take); place 15 (row 5, column 0) lies under places 21 and 22.
        Pyramid game = table.deal("6", GameTable.deckWith(1, at(21, 0, 6), at(22, 1, 7), at(15, 2, 8), at(27, 3, 5),
                at(23, 0, 1), at(24, 1, 1), at(25, 2, 1), at(26, 3, 1)));
        TCard six = table.find(0, 6), seven = table.find(1, 7), eight = table.find(2, 8), five = table.find(3, 5);

        // 5 + 8 = 13, but the 8 is covered: a drop on it finds no card, and a tap there finds none
        float[] p = GameTable.pointOn(eight);
        assertNull(game.findCardNear(five, p[0], p[1]));
        assertNull(game.findCardAt(p[0], p[1]));
        assertFalse(table.drop(list(five), eight));
        assertTrue(game.pyramid.contains(eight));

        // 6 + 7 = 13 goes to the foundation (a finger drags the 6 onto the 7)
        table.touchDrag(six, seven);
        assertEquals(1, six.getListType());
        assertEquals(1, seven.getListType());
        assertEquals(26, game.pyramid.size());

        // now uncovered, the 8 pairs with the 5
        assertSame(eight, game.findCardNear(five, p[0], p[1]));
        assertTrue(table.drop(list(five), eight));
        assertEquals(24, game.pyramid.size());
        assertEquals(1, eight.getListType());
    }

    @Test
    public void pyramidUndoPutsThePairBackInItsRow() {
        // places 21 and 22 open the bottom row
        Pyramid game = table.deal("5", GameTable.deckWith(1, at(21, 0, 6), at(22, 1, 7), at(23, 0, 1), at(24, 1, 1),
                at(25, 2, 1), at(26, 3, 1), at(27, 3, 5)));
        java.util.ArrayList<TCard> dealt = new java.util.ArrayList<>(game.pyramid);
        assertTrue(table.drop(list(table.find(0, 6)), table.find(1, 7)));
        assertTrue(game.undo());
        table.settle();
        assertEquals(dealt, game.pyramid);
    }

    @Test
    public void triPeaksTakesOneUpOrOneDownFromTheWaste() {
        // Peaks hold places 0-27, open bottom row 18-27; place 28 tops the stock.
        TriPeaks game = table.deal(v -> new TriPeaks(v, "tripeaks"),
                GameTable.deckWith(1, at(18, 0, 5), at(19, 1, 6), at(20, 2, 9), at(28, 3, 6)));
        TCard five = table.find(0, 5), six = table.find(1, 6), nine = table.find(2, 9), drawn = table.find(3, 6);

        table.tap(game.reserveCards.get(game.reserveCards.size() - 1));
        assertEquals(1, game.wasteCards.size());
        assertSame(drawn, game.wasteCards.get(0));

        table.tap(five); // one down
        assertSame(five, game.wasteCards.get(game.wasteCards.size() - 1));
        table.tap(six); // one up
        assertSame(six, game.wasteCards.get(game.wasteCards.size() - 1));
        table.tap(nine); // neither
        assertSame(six, game.wasteCards.get(game.wasteCards.size() - 1));
        assertEquals(0, nine.getListType());
        assertEquals(26, game.shuffleCards.size());
    }

    @Test
    public void accordionPairOfOneRankNextToEachOtherCloses() {
        // The stock deals from place 0 on.
        Accordion game = table.deal(v -> new Accordion(v, "accordion"),
                GameTable.deckWith(1, at(0, 0, 5), at(1, 1, 5), at(2, 2, 9)));
        for (int i = 0; i < 3; i++) {
            table.tap(game.reserveCards.get(game.reserveCards.size() - 1));
        }
        TCard five = table.find(0, 5), otherFive = table.find(1, 5), nine = table.find(2, 9);
        assertEquals(list(five, otherFive, nine), game.tableau);

        // 9 and the five beside it share neither rank nor suit
        assertFalse(table.drop(list(nine), otherFive));
        assertTrue(table.drop(list(otherFive), five));
        // the earlier card leaves, the later one takes its place
        assertEquals(list(otherFive, nine), game.tableau);
        assertTrue(game.extraCards.contains(five));
        assertEquals(0, otherFive.getListIndex());
    }
}
