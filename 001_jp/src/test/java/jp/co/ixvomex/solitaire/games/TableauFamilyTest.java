package jp.co.ixvomex.solitaire.games;

import static jp.co.ixvomex.solitaire.games.GameTable.at;
import static jp.co.ixvomex.solitaire.games.GameTable.list;
import static jp.co.ixvomex.solitaire.games.GameTable.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.solitaire.gameparts.TCard;

/** Tableau family rules, played on a set deal as touch plays them. */
@RunWith(RobolectricTestRunner.class)
public class TableauFamilyTest {

    private GameTable table;

    @Before
    public void setUp() {
        table = new GameTable();
    }

    @After
    public void tearDown() {
        table.stop();
    }

    // FreeCell deals row by row: place p goes to column p % 8, row p / 8; columns 0-3 take 7 cards, 4-7 take 6.

    @Test
    public void freeCellsTakeOneCardEachAndNoMoreThanFour() {
        FreeCell game = table.deal("77", GameTable.deckWith(1, at(48, 0, 13), at(49, 1, 13), at(50, 2, 13),
                at(51, 3, 13), at(44, 0, 12), at(45, 1, 12), at(46, 2, 12), at(47, 3, 12)));
        TCard kingS = table.find(0, 13), kingH = table.find(1, 13), kingC = table.find(2, 13),
                kingD = table.find(3, 13), queenS = table.find(0, 12);
        table.touchDrag(kingS, game.freeCells.get(0).get(0)); // a finger drags it onto the first cell
        assertSame(kingS, top(game.freeCells.get(0)));
        assertEquals(4, kingS.getListType());
        // a drop on a taken cell goes to the first free one
        assertTrue(table.drop(list(kingH), kingS));
        assertSame(kingH, top(game.freeCells.get(1)));
        assertTrue(table.drop(list(kingC), game.freeCells.get(2).get(0)));
        assertTrue(table.drop(list(kingD), game.freeCells.get(3).get(0)));
        // all four taken
        assertFalse(table.drop(list(queenS), kingD));
        assertEquals(0, queenS.getListType());
        assertSame(queenS, top(game.tableauPiles.get(4)));
    }

    @Test
    public void aRunMovesOnlyWithOneCardMoreThanTheFreePlaces() {
        // column 0 ends 9H 8S 7H; column 1 ends with 10S
        FreeCell game = table.deal("77", GameTable.deckWith(1, at(32, 1, 9), at(40, 0, 8), at(48, 1, 7),
                at(49, 0, 10), at(50, 2, 13), at(51, 3, 13), at(44, 0, 13), at(45, 1, 12), at(46, 2, 12),
                at(47, 3, 12)));
        TCard nine = table.find(1, 9), eight = table.find(0, 8), seven = table.find(1, 7), ten = table.find(0, 10);
        float[] onNine = GameTable.pointOn(nine);
        assertEquals(list(nine, eight, seven), game.findCardList(onNine[0], onNine[1]));
        // four free cells: the run of three goes onto the 10
        assertTrue(table.drop(list(nine, eight, seven), ten));
        assertEquals(list(ten, nine, eight, seven), new ArrayList<>(game.tableauPiles.get(1).subList(7, 11)));

        // three cells taken: one free place, so two cards move together and four do not
        assertTrue(table.drop(list(table.find(2, 13)), game.freeCells.get(0).get(0)));
        assertTrue(table.drop(list(table.find(3, 13)), game.freeCells.get(1).get(0)));
        assertTrue(table.drop(list(table.find(0, 13)), game.freeCells.get(2).get(0)));
        float[] onTen = GameTable.pointOn(ten), onEight = GameTable.pointOn(eight);
        assertNull(game.findCardList(onTen[0], onTen[1]));
        assertEquals(list(eight, seven), game.findCardList(onEight[0], onEight[1]));
    }

    @Test
    public void freeCellDealInFoundationOrderIsCleared() {
        // place p holds the (51 - p)th card of the order AS AH AC AD 2S ...: every column top comes next
        int[][] placed = new int[52][];
        for (int p = 0; p < 52; p++) {
            int k = 51 - p;
            placed[p] = at(p, k % 4, k / 4 + 1);
        }
        FreeCell game = table.deal("77", GameTable.deckWith(1, placed));
        for (int round = 0; round < 60 && !game.gameCleared; round++) {
            for (ArrayList<TCard> pile : game.tableauPiles) {
                if (pile.size() > 1) {
                    table.tap(top(pile));
                }
            }
        }
        assertTrue(game.gameCleared);
        for (ArrayList<TCard> pile : game.foundationPiles) {
            assertEquals(14, pile.size());
        }
    }

    @Test
    public void canfieldBuildsFromTheFirstFoundationRankAndPlaysFromTheReserve() {
        // places 0-3 the columns, 4 the first foundation card, 5-17 the reserve (17 on top), the rest the stock
        Canfield game = table.deal("26", GameTable.deckWith(1, at(0, 3, 1), at(1, 1, 9), at(2, 3, 13), at(3, 2, 13),
                at(4, 0, 7), at(16, 2, 8), at(17, 1, 7)));
        TCard aceD = table.find(3, 1), nineH = table.find(1, 9), eightC = table.find(2, 8), sevenH = table.find(1, 7);
        assertEquals(7, game.alignmentLists.get(1).get(0).tableNo);

        // the reserve's top 7 starts a foundation, the ace does not
        table.tap(sevenH);
        assertEquals(1, sevenH.getListType());
        table.tap(aceD);
        assertNotEquals(1, aceD.getListType());

        // the next reserve card goes onto the column: 8 black on 9 red
        assertSame(eightC, top(game.reserve));
        assertTrue(table.drop(list(eightC), nineH));
        assertSame(eightC, top(game.tableauLists.get(1)));
        assertFalse(game.reserve.contains(eightC));
    }

    @Test
    public void fourSeasonsLaysItsTwelvePilesOnTheBoard() {
        FourSeasons game = table.deal("69", GameTable.deckStartingWith(1));
        ArrayList<ArrayList<TCard>> piles = new ArrayList<>(game.tableau);
        piles.addAll(game.foundations);
        for (ArrayList<TCard> pile : piles) {
            TCard base = pile.get(0);
            assertTrue(base.getPoint().toString(), base.getPoint().x >= 0
                    && base.getPoint().x + TCard.getStandardWidth() <= table.view.getViewWidth());
        }
    }

    @Test
    public void fourSeasonsKeepsAnEmptyColumnsSlotWhenItIsTapped() {
        // places 0-11 go to the twelve columns, place 12 starts the first foundation; column 0's card has its
        // rank, and aces of both colours top columns 1 and 2
        FourSeasons game = table.deal("69", GameTable.deckWith(1, at(0, 1, 7), at(12, 0, 7), at(1, 0, 1), at(2, 1, 1)));
        TCard seven = table.find(1, 7), slot = game.tableau.get(0).get(0);
        table.tap(seven);
        assertEquals(1, seven.getListType());
        String place = slot.getPoint().toString();
        table.tap(slot);
        assertSame(slot, top(game.tableau.get(0)));
        assertEquals(place, slot.getPoint().toString());
    }

    @Test
    public void acesUpDiscardsBesideTheStock() {
        // the stock deals places 0-3 to columns 0-3
        AcesUp game = table.deal("12", GameTable.deckWith(1, at(0, 0, 2), at(1, 0, 5), at(2, 1, 9), at(3, 3, 13)));
        table.tap(top(game.leftover));
        TCard two = table.find(0, 2);
        table.tap(two);
        assertEquals(1, two.getListType());
        jp.co.ixvomex.solitaire.gameparts.Point discard = two.getPoint(), stock = top(game.leftover).getPoint();
        assertTrue(discard + " " + stock, Math.abs(discard.x - stock.x) >= TCard.getStandardWidth()
                || Math.abs(discard.y - stock.y) >= TCard.getStandardHeight());
    }

    @Test
    public void golfTakesAColumnTopOneUpOrOneDownFromTheWaste() {
        // column i holds places 5i to 5i+4 (the last on top); place 35 tops the stock
        Golf game = table.deal("18", GameTable.deckWith(1, at(4, 0, 8), at(9, 1, 9), at(14, 2, 8), at(19, 0, 11),
                at(35, 3, 7)));
        TCard eight = table.find(0, 8), nine = table.find(1, 9), otherEight = table.find(2, 8), jack = table.find(0, 11);
        table.tap(top(game.reserveCards));
        assertSame(table.find(3, 7), top(game.wasteCards));

        table.tap(eight); // up from 7
        assertSame(eight, top(game.wasteCards));
        table.touchTap(nine); // up from 8, tapped by a finger
        assertSame(nine, top(game.wasteCards));
        table.tap(otherEight); // down from 9
        assertSame(otherEight, top(game.wasteCards));
        table.tap(jack); // three away
        assertSame(otherEight, top(game.wasteCards));
        assertSame(jack, top(game.tableau.get(3)));
    }

    @Test
    public void gapsTakesTheNextCardOfTheLeftNeighboursSuitIntoAGap() {
        // row r holds places 13r to 13r+12; the aces leave the board and leave gaps
        Gaps game = table.deal("71", GameTable.deckWith(1, at(0, 1, 5), at(1, 0, 1), at(13, 1, 1), at(50, 3, 1),
                at(51, 2, 1), at(20, 1, 6), at(21, 2, 7), at(30, 3, 2)));
        TCard six = table.find(1, 6), seven = table.find(2, 7), two = table.find(3, 2);
        jp.co.ixvomex.solitaire.gameparts.Point gap = game.getSlotPosition(0, 1);
        TCard slot = game.findCardNear(seven, gap.x + 3, gap.y + 3);
        assertEquals(-2, slot.type);

        // the gap after the 5 of hearts takes only the 6 of hearts
        assertFalse(game.onDrop(list(seven), slot));
        assertEquals(1, seven.getListIndex());
        assertTrue(game.onDrop(list(six), slot));
        table.settle();
        assertEquals(0, six.getListIndex());
        assertEquals(1, six.getValue1());

        // a gap at the start of a row takes a 2; a tap finds it
        table.tap(two);
        assertEquals(1, two.getListIndex());
        assertEquals(0, two.getValue1());
    }
}
