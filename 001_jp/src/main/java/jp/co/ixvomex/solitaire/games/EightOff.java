/*
 * Runs a solitaire game with eight tableau columns (seven under game id 78), four foundations and
 * one reserve cell per column, where cards build down in the same suit. dealCards fills the
 * tableau, foundation and reserve lists; touch handlers (onDrop, onSingleTap, findCardAt,
 * findCardNear) locate cards, and moveStackOnto or moveCard update the lists before an animation
 * callback finishes the move. tryAutoMoves and isGameComplete then scan the same lists to find
 * moves, hints or a finished board. List type codes are shared throughout: 0 tableau, 1
 * foundation, 3 waste, 4 reserve. Index 0 of every tableau and reserve list is a placeholder base
 * card, so a list of size 1 is empty. The block at the end maps the base class's hook names onto
 * this class's methods.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class EightOff extends KlondikeBase {
    /**
     * Y coordinate of the reserve row, set by layoutBoard and read by getReservePoint and, in
     * portrait, by getTableauBottom.
     */
    protected int topRowY;
    protected int reserveGap;
    /**
     * One list per reserve cell; element 0 is the base card dealCards creates, so real cards start
     * at index 1 and a list of size 1 is a free cell.
     */
    ArrayList<ArrayList<TCard>> reserveLists = new ArrayList<ArrayList<TCard>>();
    int reserveCount;

    public EightOff(CardGameView view, String gameName) {
        super(view, gameName);

        this.completeRowEnabled = GameOptions.getInstance().completeRow;

        tableauCount = 8;
        foundationCount = 4;

        reserveCount = 8;
        // The three list loops below are sized from these counts, so the game id 78 override must
        // come before them.
        if (gameId.equals("78")) {
            tableauCount = 7;
            reserveCount = 7;
        }

        // each step appends one empty list and advances the counter
        for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableauLists, i, 1)) {
        }

        for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundationLists, i, 1)) {
        }

        for (int i = 0; i < reserveCount; i = MiscUtils.addListAndSum(reserveLists, i, 1)) {
        }
    }

    /**
     * Counts reserve cells holding only their base card; moveStackOnto and tryAutoMoves use it to
     * cap how many cards may move as one stack.
     */
    private int countFreeReserves() {
        int freeCount = 0;
        for (int i = 0; i < reserveCount; i++) {
            ArrayList<TCard> reserveList = reserveLists.get(i);
            if (reserveList.size() == 1) {
                freeCount++;
            }
        }
        return freeCount;
    }

    private Point getReservePoint(int i) {
        // Every reserve cell shares the row topRowY; only x changes with the cell index i and the
        // gap reserveGap.
        return new Point(MiscUtils.computeCardOffset(2, i, reserveGap), topRowY);
    }

    @Override
    public float getOverlapRatio() {
        // Game id 78 deals seven cards per column instead of six, so its columns overlap slightly
        // more.
        return gameId.equals("78") ? 0.58f : 0.6f;
    }

    /**
     * Returns null unless the card is in a reserve; otherwise returns {reserve index, position in
     * that list}, with the position worked out only while a move is being recorded and 0
     * otherwise.
     */
    protected int[] pickUpReserveCard(TCard card) {
        if (card.getListType() != 4) {
            return null;
        }
        ArrayList<TCard> rcardsList = reserveLists.get(card.getListIndex());
        // indexOf must run before remove, or the card would no longer be found and the recorded
        // position would be -1.
        int[] reserveCardInfo = new int[]{card.getListIndex(), autoPlay.recording ? rcardsList.indexOf(card) : 0};
        rcardsList.remove(card);
        return reserveCardInfo;
    }

    /**
     * Same steps and result as pickUpReserveCard; this one backs the drag hook
     * takeFromReserveForDrag.
     */
    protected int[] pullReserveCard(TCard card) {
        if (card.getListType() != 4) {
            return null;
        }
        ArrayList<TCard> rcardsList = reserveLists.get(card.getListIndex());
        int[] reserveCardInfo = new int[]{card.getListIndex(), autoPlay.recording ? rcardsList.indexOf(card) : 0};
        rcardsList.remove(card);
        return reserveCardInfo;
    }

    @Override
    protected boolean collectReserveCardAt(float f, float f2, ArrayList<TCard> arrayList) {
        int i;
        Iterator<ArrayList<TCard>> it = reserveLists.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            i = -1;
            for (TCard reserveCard : it.next()) {
                i++;
                // Index 0 is the base card, so an empty cell is never picked up.
                if (i != 0 && reserveCard.contains(f, f2)) {
                    arrayList.add(reserveCard);
                    return true;
                }
            }
        }
    }

    /**
     * In portrait, foundation cells form rows of four, stepped down by card height per row; for
     * example, i = 5 gives row 5 / 4 = 1 and column 5 mod 4 = 1. In landscape all cells share
     * foundationY.
     */
    protected Point getCellPoint(int i) {
        Point point = new Point();
        if (gameView.getViewWidth() < gameView.getViewHeight()) {
            point.x = MiscUtils.computeModulo(i, 4, 3 + TCard.getStandardWidth(), this.foundationX);
            point.y = MiscUtils.computeCardHeightOffset(1, i / 4, this.foundationY);
        } else {
            point.x = MiscUtils.computeCardOffset(3, i, this.foundationX);
            point.y = this.foundationY;
        }
        return point;
    }

    @Override
    protected int getTableauBottom(int i) {
        int stackOffset = super.getTableauBottom(i);
        // In portrait the reserve row sits below the tableau, so columns are cut off 4 pixels
        // above it instead of using the base-class bottom.
        if (gameView.getViewWidth() < gameView.getViewHeight()) {
            return topRowY - 4;
        }
        return stackOffset;
    }

    /**
     * Returns false as soon as a move is made, or could be made, in play mode; in hint mode it
     * gathers hints and goes on. Returns true only when no move was found. Steps: tableau tops to
     * foundation, reserve cards to foundation, tableau runs to other columns, a free reserve,
     * empty columns, reserve cards to the tableau, and finally a free reserve offered as the last
     * hint.
     */
    protected boolean tryAutoMoves() {
        boolean autoCheck2 = false;
        for (int i = 0; i < this.tableauCount; i++) {
            int size = tableauLists.get(i).size();
            // Size 1 means only the base card is left, so the column has nothing to play.
            if (size > 1) {
                ArrayList<TCard> arrayList = tableauLists.get(i);
                int i2 = size - 1;
                TCard topCard = arrayList.get(i2);
                if (canMoveToFoundation(topCard)) {
                    if (!collectingHints) {
                        // A successful move ends the scan at once; a failed one still marks that a
                        // foundation move exists, which stops the later steps after the reserve
                        // pass.
                        if (moveToFoundation(topCard, -1)) {
                            return false;
                        }
                        autoCheck2 = true;
                    } else {
                        addHint(topCard, null);
                    }
                }
            }
        }

        for (ArrayList<TCard> reserveList : reserveLists) {
            int cardIndex = -1;
            for (TCard reserveCard : reserveList) {
                cardIndex++;
                // cardIndex 0 skips the reserve's base card; the first playable reserve card is
                // moved and the scan ends.
                if (cardIndex != 0 && canMoveToFoundation(reserveCard)) {
                    if (!collectingHints) {
                        moveToFoundation(reserveCard, -1);
                        return false;
                    }
                    addHint(reserveCard, null);
                }
            }
        }

        if (autoCheck2) {
            return false;
        }

        for (int i = 0; i < this.tableauCount; i++) {
            int size = tableauLists.get(i).size();
            if (size > 1) {
                // Walks down from the top card while cards are open, have rank 1 or more and can
                // be picked up, so i3 marks the bottom of a movable run.
                for (int i3 = size - 1; i3 >= 0; i3--) {
                    TCard topCard2 = tableauLists.get(i).get(i3);
                    if (topCard2.isClose()) {
                        break;
                    }
                    if (topCard2.no < 1) {
                        break;
                    }
                    if (!canPickUp(topCard2)) {
                        break;
                    }
                    // Under game id 83 a run may be at most free reserves + 1 cards; with 2 free
                    // cells, a run of 3 passes and a run of 4 (size2 = 4 > 3) stops the walk.
                    if (gameId.equals("83")) {
                        int freeReserveCount = countFreeReserves();
                        int size2 = size - i3;
                        if (size2 > 1 && size2 > freeReserveCount + 1) {
                            break;
                        }
                    }
                    for (int i4 = 0; i4 < this.tableauCount; i4++) {
                        int size3 = tableauLists.get(i4).size();
                        TCard topCard3 = tableauLists.get(i4).get(size3 - 1);
                        // The i3 != 1 test blocks moving a whole column (its run starts just above
                        // the base) onto a column that holds only its base card, which would only
                        // swap an empty column.
                        if (i != i4 && canStackOnTableau(topCard2, topCard3) && (i3 != 1 || tableauLists.get(i4).size() != 1)) {
                            if (!collectingHints) {
                                return false;
                            }
                            addHint(topCard2, null);
                        }
                    }
                }
                // With any reserve free, a tableau top card can always be parked there, so play
                // mode reports a move.
                int reserveCountEmpty = countFreeReserves();
                if (reserveCountEmpty > 0 && !collectingHints) {
                    return false;
                }
            } else {
                // An empty column counts as a move in play mode; in hint mode its base card is
                // offered as a target.
                if (!collectingHints) {
                    return false;
                }
                addHint(tableauLists.get(i).get(0), null);
            }
        }

        // Checks every real reserve card against each column top, including base cards of empty
        // columns, which canStackOnTableau handles by start rank.
        for (ArrayList<TCard> reserveList : reserveLists) {
            int cardIndex = -1;
            for (TCard reverseCard : reserveList) {
                cardIndex++;
                if (cardIndex != 0) {
                    for (int j = 0; j < tableauCount; j++) {
                        int size = tableauLists.get(j).size();
                        TCard topCard = tableauLists.get(j).get(size - 1);
                        if (canStackOnTableau(reverseCard, topCard)) {
                            if (!collectingHints) {
                                return false;
                            }
                            addHint(reverseCard, null);
                        }
                    }
                }
            }
        }

        // The fallback hint runs only when no other hint was found and points at the first free
        // reserve.
        if (collectingHints && (hintCards.size() == 0)) {
            for (int i = 0; i < reserveCount; i++) {
                ArrayList<TCard> reserveList = reserveLists.get(i);
                if (reserveList.size() == 1) {
                    addHint(reserveList.get(0), null);
                    return false;
                }
            }
        }

        // Reached only when no move or hint was found above.
        return true;
    }

    /**
     * Returns true only when the board has emptied and onGameClear has run. Returns false when the
     * game is already cleared, when gameState is 3, when a reserve still holds a card, or when a
     * column is out of sequence; the last two first call resetCompletion.
     */
    protected synchronized boolean isGameComplete() {
        int i;
        if (gameCleared) {
            return false;
        }
        if (gameState == 3) {
            return false;
        }
        // Any real card left in a reserve means the game is not finished.
        for (i = 0; i < reserveCount; i++) {
            ArrayList<TCard> reserveList = reserveLists.get(i);
            if (reserveList.size() > 1) {
                resetCompletion();
                return false;
            }
        }
        int num2 = 0;
        for (i = 0; i < this.tableauCount; i++) {
            int size = tableauLists.get(i).size();
            if (size > 1) {
                // A column with one real card is always in order; longer columns are checked pair
                // by pair from index 1 upward using the tableau stacking rule.
                if (size == 2) {
                    num2++;
                } else {
                    TCard c = tableauLists.get(i).get(1);
                    for (int c2 = 2; c2 < size; c2++) {
                        TCard c3 = tableauLists.get(i).get(c2);
                        if (!canStackOnTableau(c3, c)) {
                            resetCompletion();
                            return false;
                        }
                        c = c3;
                    }
                    num2 += size - 1;
                }
            }
        }
        // num2 counts real cards still on the tableau; when every column is in order but cards
        // remain, auto-complete is offered once, unless an animation is running.
        if (num2 > 0) {
            if (isBusy()) {
                return false;
            }
            if (!this.autoCompleteShown) {
                offerAutoComplete();
            }
            return false;
        }
        // Reached only when reserves and tableau hold no real cards.
        onGameClear();
        return true;
    }

    /**
     * Sets foundation, tableau and reserve positions from the view size n by boardHeight; n <
     * boardHeight selects the portrait branch.
     */
    protected void layoutBoard(int n, int boardHeight) {
        this.foundationY = 5;
        this.foundationX = n - (TCard.getStandardWidth() + 2) * 4 - 10;
        this.cardOffsetY = (int) ((TCard.getStandardHeight() * 0.5));
        computeTableauX(n);
        this.tableauY = (int) (TCard.getStandardHeight() * 1.25);
        // num2 is the width left after four foundation cells with 2-pixel gaps; for example, n =
        // 1000 and card width 100 give 1000 - (102 * 4 - 2) = 594, so portrait foundationX = 297
        // (centred) and landscape foundationX = 589 (right-aligned).
        int num2 = n - ((TCard.getStandardWidth() + 2) * foundationCount - 2);
        this.foundationX = num2 / 2;
        this.boardGroup.setPosition(0.0f, 0.0f);
        // In portrait the reserve row goes either 54% of the way down the view or 5 pixels above
        // its bottom edge.
        if (n < boardHeight) {
            this.reserveGap = 5;
            if (centerReserve) {
                this.topRowY = (int) (gameView.getViewHeight() * 0.54f);
            } else {
                this.topRowY = 0 + (gameView.getViewHeight() - TCard.getStandardHeight()) - 5;
            }
            // the bottom margin is scaled by zero, so the row keeps its position
            this.topRowY -= 0 * ((int) (MyHelpers.getBottomMargin() * 0));
        } else {
            this.reserveGap = 5;
            // In landscape the reserve row goes at the top, just below the score area, and
            // foundations and tableau are pushed down by the same Score.baseSize.
            this.topRowY = (int) (Score.baseSize + 2.0f);
            this.foundationX = num2 - 5;
            this.foundationY = (int) (this.foundationY + Score.baseSize);
            this.tableauY = (int) (this.tableauY + Score.baseSize);
        }
    }

    @Override
    protected boolean isSequential(TCard card1, TCard card2) {
        if (gameId.equals("78")) {
            // An empty foundation takes the start rank kept in its base card's tableNo.
            if (card1.type < 0) {
                return super.isSequential(card1, card2);
            }
            int no = card1.no;
            if (no == 13) {
                no = 0;
            }
            // Example: a foundation showing a King of one suit accepts that suit's Ace, since 0 +
            // 1 == 1.
            if (card1.type != card2.type || no + 1 != card2.no) {
                return false;
            }
            return true;
        }
        return super.isSequential(card1, card2);
    }

    /**
     * Returns whether card may go on card2 in the tableau: same suit and exactly one rank lower,
     * with gameState 3 accepting anything.
     */
    protected boolean canStackOnTableau(TCard card, TCard card2) {
        if (gameState == 3) {
            return true;
        }
        // A target with negative type is an empty column's base card; only an open card whose rank
        // equals the start rank stored on column 0's base card may go there.
        if (card2.type <= -1) {
            int tableNo = tableauLists.get(0).get(0).tableNo;
            return card.isOpen() && card.no == tableNo;
        } else if (gameId.equals("78")) {
            int no = card.no;
            if (no == 13) {
                no = 0;
            }
            if (!card2.isOpen() || card.type != card2.type || no + 1 != card2.no) {
                return false;
            }
            return true;
        } else {
            if (!card2.isOpen() || card.type != card2.type || card.no + 1 != card2.no) {
                return false;
            }
            return true;
        }
    }

    /**
     * Same suit-and-rank test as canStackOnTableau, but with no empty-column case; outside game id
     * 78 the moving card must also be open.
     */
    protected boolean canMoveOnto(TCard card, TCard card2) {
        if (gameState == 3) {
            return true;
        }

        if (gameId.equals("78")) {
            int no = card.no;
            if (no == 13) {
                no = 0;
            }
            return card2.isOpen() && card.type == card2.type && no + 1 == card2.no;
        }

        return card.isOpen() && card2.isOpen() && card.type == card2.type && card.no + 1 == card2.no;
    }

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        // Adds the reserve lists under list type 4 to the base-class map, so generic code walking
        // stacks also sees reserve cards.
        SparseArray<ArrayList<ArrayList<TCard>>> collectStateLists = super.getStackArrays();
        if (reserveLists.size() > 0) {
            collectStateLists.put(4, reserveLists);
        }
        return collectStateLists;
    }

    /**
     * Moves a card between lists in two steps: it is removed from the list named by its old type
     * and index, then its type and index are reset and it is added to the new list. Only types 0,
     * 1 and 4 are handled.
     */
    protected void moveCard(TCard card, int listType, int listIndex, boolean touchable) {
        int cardListType = card.getListType();
        if (cardListType == 1) {
            foundationLists.get(card.getListIndex()).remove(card);
        } else if (cardListType == 0) {
            tableauLists.get(card.getListIndex()).remove(card);
        } else if (cardListType == 4) {
            reserveLists.get(card.getListIndex()).remove(card);
        }
        card.setListTypeIndex(listType, listIndex);
        int newListType = card.getListType();
        if (newListType == 1) {
            foundationLists.get(card.getListIndex()).add(card);
        } else if (newListType == 0) {
            ArrayList<TCard> tableau = tableauLists.get(card.getListIndex());
            tableau.add(card);
            // Passes the old list type so the tableau hook knows where the card came from.
            onCardAddedToTableau(cardListType, tableau, card);
        } else if (newListType == 4) {
            reserveLists.get(card.getListIndex()).add(card);
        }
        card.touchable = touchable;
        updateCardOrder(card);
    }

    /**
     * Deals in order: the game id 78 foundation setup, the tableau, the reserve base cards, then
     * the leftover cards, one per reserve starting at cell 0.
     */
    protected void dealCards() {
        int kingNo;
        int noReserve;
        ArrayList<TCard> cardDeck = createDeck();
        if (gameId.equals("78")) {

            // Game id 78 takes its start rank from the first deck card and places three cards of
            // that rank on foundations 0 to 2 via takeCard.
            kingNo = cardDeck.get(0).no;
            for (noReserve = 0; noReserve < 3; noReserve++) {
                TCard freeCard = takeCard(cardDeck, kingNo, -1);
                freeCard.toOpen(false);
                freeCard.setListTypeIndex(1, noReserve);
                foundationLists.get(noReserve).add(freeCard);
                freeCard.setPoint(getCellPoint(noReserve));
            }

            // Records the start rank on index 0 of every foundation list, which the game id 78
            // branch of isSequential defers to the base class.
            for (noReserve = 0; noReserve < foundationCount; noReserve++) {
                foundationLists.get(noReserve).get(0).setTableNo(kingNo);
            }

            // Empty columns in game id 78 accept the rank one below the start rank, wrapping at
            // Ace; for example, a start rank of 1 gives 13, and a start rank of 5 gives 4.
            kingNo--;
            if (kingNo < 1) {
                kingNo = 13;
            }

            for (noReserve = 0; noReserve < tableauCount; noReserve++) {
                tableauLists.get(noReserve).get(0).setTableNo(kingNo);
            }
        }

        // Cards per column: 7 under game id 78, otherwise 6; all are dealt face up.
        kingNo = gameId.equals("78") ? 7 : 6;
        for (noReserve = 0; noReserve < tableauCount; noReserve++) {
            for (int i2 = 0; i2 < kingNo; i2++) {
                TCard tCard = cardDeck.remove(0);
                placeTableauCard(tCard, noReserve, i2, 0.0f);
                tCard.toOpen(false);
                tCard.touchable = true;
            }
        }

        for (noReserve = 0; noReserve < tableauLists.size(); noReserve++) {
            refreshColumn(noReserve, false);
        }

        // Each reserve gets a placeholder base card as element 0, also kept in emptyCards; this is
        // what makes size 1 mean a free cell.
        for (noReserve = 0; noReserve < reserveCount; noReserve++) {
            TCard card = new TCard(0, -2);
            emptyCards.add(card);
            reserveLists.get(noReserve).add(card);
            card.touchable = true;
            card.setListTypeIndex(4, noReserve);
            card.setPoint(getReservePoint(noReserve));
        }

        // Leftover deck cards fill reserves 0, 1, 2, and so on in deck order.
        noReserve = -1;
        for (TCard cardDeck2 : cardDeck) {
            noReserve++;
            reserveLists.get(noReserve).add(cardDeck2);
            cardDeck2.toOpen(false);
            cardDeck2.touchable = true;
            cardDeck2.setListTypeIndex(4, noReserve);
            cardDeck2.setPoint(getReservePoint(noReserve));
        }
        onDealt();
    }

    public synchronized ArrayList<TCard> getCardStackAt(float x, float y) {
        return findStackAt(x, y);
    }

    @Override
    protected boolean moveStackOnto(final ArrayList<TCard> cardStack, TCard sourceCardStack) {
        if (this.gameId.equals("83")) {
            TCard card = cardStack.get(0);
            ArrayList<TCard> newCardstacks = new ArrayList<TCard>();
            ArrayList<Point> pList = new ArrayList<Point>();
            int subListType = -1;
            // Onto a real card the stack needs the stacking rule plus at most one card per free
            // reserve beyond the first. Onto an empty column whose start rank matches, the limit
            // is free reserves + 1. For example, with 2 free cells, 3 cards fit in both cases.
            if (sourceCardStack.type > -1 || card.no != sourceCardStack.tableNo) {
                if (!canStackOnTableau(card, sourceCardStack)) {
                    return false;
                }
                int freeReserves = countFreeReserves();
                if (cardStack.size() > 1) {
                    int size = cardStack.size() - 1;
                    if (size > freeReserves) {
                        return false;
                    }
                }
            } else if (cardStack.size() > countFreeReserves() + 1) {
                return false;
            }

            int i;
            int card_size;
            int listType = card.getListType();
            int listIndex = card.getListIndex();
            newCardstacks.addAll(cardStack);

            if (card.getListType() == 4) {
                // The source position is read before removal and only while recording; otherwise
                // it stays 0.
                i = autoPlay.recording ? reserveLists.get(listIndex).indexOf(card) : 0;
                reserveLists.get(card.getListIndex()).remove(card);
                refreshReserves();
            } else if (card.getListType() == 0) {
                i = autoPlay.recording ? tableauLists.get(listIndex).indexOf(card) : 0;
                subListType = card.getListIndex();
                // Every card of the stack is removed from the source column, and the card left on
                // top becomes touchable again.
                for (TCard cardStack2 : cardStack) {
                    tableauLists.get(card.getListIndex()).remove(cardStack2);
                }
                card_size = tableauLists.get(card.getListIndex()).size();
                if (card_size > 0) {
                    tableauLists.get(card.getListIndex()).get(card_size - 1).touchable = true;
                }
            } else if (card.getListType() == 1) {
                foundationLists.get(card.getListIndex()).remove(card);
                i = 0;
            } else {
                i = 0;
            }
            int index2 = sourceCardStack.getListIndex();
            // card2_size is the target column size before the stack is added, which is what the
            // recorder stores.
            int card2_size = tableauLists.get(index2).size();

            Point point = sourceCardStack.getPoint();
            float x = point.x;
            float y = point.y;

            // If the target column already has real cards, the first moved card goes one offset
            // below the target card; onto a bare base it lands at the base's position.
            if (tableauLists.get(sourceCardStack.getListIndex()).size() > 1) {
                y += (float) cardOffsetY;
            }
            for (TCard cstack : cardStack) {
                cstack.setListTypeIndex(0, index2);
                tableauLists.get(index2).add(cstack);
                updateCardOrder(cstack);
                pList.add(new Point(x, y));
                y += (float) cardOffsetY;
            }

            if (autoPlay.recording) {
                autoPlay.recordMove(listType, listIndex, i, cardStack.size(), 0, index2, card2_size);
            }

            // srcListIndex stays -1 unless the stack came from a tableau column; the callback
            // passes it to onStackMoved after the animation ends.
            final int srcListIndex = subListType;
            gameView.setAnimationCallback(new Runnable() {
                final EightOff game;
                final int srcIndex;
                final int toIndex;

                {
                    this.game = EightOff.this;
                    this.srcIndex = srcListIndex;
                    this.toIndex = index2;
                }

                @Override
                public void run() {
                    this.game.onStackMoved(this.srcIndex, this.toIndex);
                    this.game.onMoveEnd();
                }
            });

            gameView.animateCards(newCardstacks, pList, 0.1f, 0.0f);
            return true;
        }
        return moveStack(cardStack, sourceCardStack, 0.1f);
    }

    @Override
    public synchronized TCard findCardNear(TCard card, float x, float y) {
        if (card.getListType() != 4) {
            for (ArrayList<TCard> reserveList : reserveLists) {
                TCard topCard = reserveList.get(reserveList.size() - 1);
                if (topCard.contains(x, y)) {
                    return topCard;
                }
            }
        }
        return super.findCardNear(card, x, y);
    }

    @Override
    public synchronized TCard findCardAt(float x, float y) {
        int i;
        TCard findCardAt = super.findCardAt(x, y);
        if (findCardAt != null) {
            return findCardAt;
        }

        for (ArrayList<TCard> reserveList : reserveLists) {
            i = -1;
            for (TCard reserveCard : reserveList) {
                i++;
                if (i != 0 && reserveCard.contains(x, y)) {
                    return reserveCard;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void resetGame() {
        if (reserveLists != null) {
            reserveLists.clear();
        }
        super.resetGame();
    }

    @Override
    public boolean onDrop(ArrayList<TCard> cardStack, TCard card) {
        if (super.onDrop(cardStack, card)) {
            return true;
        } else if (!isPlayable()) {
            return false;
        } else {
            boolean isMoved = false;
            if (card.getListType() == 4 && cardStack.size() == 1) {
                TCard cardStack2 = cardStack.get(0);
                int i;
                // Dropping on an occupied reserve redirects to the first free reserve's base card;
                // the drop fails if no cell is free.
                if (card.type >= 0) {
                    for (i = 0; i < reserveCount; i++) {
                        ArrayList<TCard> reserveList = reserveLists.get(i);
                        if (reserveList.size() == 1) {
                            card = reserveList.get(0);
                            break;
                        }
                    }
                    if (card.type >= 0) {
                        return false;
                    }
                }
                int listIndex = cardStack2.getListIndex();
                int listType = cardStack2.getListType();
                i = cardStack2.getListIndex();
                int position;
                // Only tableau, foundation and waste sources are accepted; a card from another
                // reserve returns false.
                if (cardStack2.getListType() == 0) {
                    position = autoPlay.recording ? tableauLists.get(i).indexOf(cardStack2) : 0;
                    tableauLists.get(listIndex).remove(cardStack2);
                    int size = tableauLists.get(listIndex).size();
                    // size > 1 makes sure the base card is not the one made touchable.
                    if (size > 1) {
                        tableauLists.get(listIndex).get(size - 1).touchable = true;
                    }
                } else if (cardStack2.getListType() == 1) {
                    foundationLists.get(listIndex).remove(cardStack2);
                    position = 0;
                } else if (cardStack2.getListType() == 3) {
                    wasteCards.remove(cardStack2);
                    position = 0;
                } else {
                    return false;
                }
                int toIndex = card.getListIndex();
                reserveLists.get(toIndex).add(cardStack2);
                cardStack2.setListTypeIndex(4, toIndex);
                if (autoPlay.recording) {
                    // Recorded with target type 4 and position 1, the slot just after the base
                    // card.
                    autoPlay.recordMove(listType, i, position, 1, 4, toIndex, 1);
                }
                Vector2 pos = getReservePoint(toIndex);
                // A tableau or foundation source index is 0 or more, so that column is re-laid
                // out; a negative index instead refreshes state and rechecks completion.
                if (listIndex >= 0) {
                    gameView.setAnimationCallback(new Runnable() {
                        final EightOff game;
                        final int index;

                        {
                            this.game = EightOff.this;
                            this.index = listIndex;
                        }

                        @Override
                        public void run() {
                            this.game.updateColumn(this.index, true);
                            this.game.onMoveEnd();
                        }
                    });
                } else {
                    gameView.setAnimationCallback(new Runnable() {
                        final EightOff game;

                        {
                            this.game = EightOff.this;
                        }

                        @Override
                        public void run() {
                            this.game.updateState();
                            this.game.isGameComplete();
                            this.game.onMoveEnd();
                        }
                    });
                }
                updateCardOrder(cardStack2);
                gameView.animateCard(cardStack2, pos.x, pos.y, 0.1f);
                isMoved = true;
            }
            if (isMoved) {
                AppBean.playSoundEffect("se_put_s");
                return true;
            }
            return false;
        }
    }

    @Override
    public synchronized boolean onSingleTap(TCard card) {
        if (!isPlayable()) {
            return true;
        }
        if (card.getListType() != 4) {
            return super.onSingleTap(card);
        }
        if (!tryMoveCard(card, -1, true)) {
            return tryMoveToTableau(card);
        }
        return true;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getLong("time", -1) >= 0) {
            super.restoreState(savedInstanceState);
            reserveLists = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("reserve");
            for (int i = 0; i < reserveLists.size(); i++) {
                // Element 0 of each restored reserve is its base card and goes back to emptyCards;
                // a card at index 1 is put back into playCards.
                emptyCards.add(reserveLists.get(i).get(0));
                if (reserveLists.get(i).size() > 1) {
                    playCards.add(reserveLists.get(i).get(1));
                }
            }
        }
    }

    @Override
    public void saveState(Bundle oBundle) {
        if (isPlayable()) {
            super.saveState(oBundle);
            oBundle.putSerializable("reserve", reserveLists);
        }
    }

    @Override
    protected void updateReservePoints() {
        int i = -1;
        for (ArrayList<TCard> rlist : reserveLists) {
            i++;
            for (TCard rCard : rlist) {
                rCard.setPoint(getReservePoint(i));
            }
        }
    }

    /**
     * Card width comes from the view width split into tableauCount + 1 slots in portrait, or
     * tableauCount + 5 when width i exceeds height i2. For example, a width of 1080 with 8 columns
     * gives 120, and a landscape width of 1920 gives 147.
     */
    public synchronized void resizeLayout(int i, int i2) {
        this.layoutDone = false;
        int n2 = gameView.getViewWidth() / (tableauCount + 1);
        if (i > i2) {
            if (gameId.equals("78")) {
                GameOptions.getInstance().getClass();
            }
            n2 = gameView.getViewWidth() / (tableauCount + 5);
        }
        setCardSize(calcCardSize(n2, i, i2, 1.0f));
        relayout(i, i2);
    }

    @Override
    protected Point getTargetPoint(TCard card, int listType, int listIndex, int listIndex2) {
        // Reserve targets (type 4) get their cell position only when the base class returns null.
        Point dropPoint = super.getTargetPoint(card, listType, listIndex, listIndex2);
        if (dropPoint != null) {
            return dropPoint;
        }
        if (listType == 4) {
            return getReservePoint(listIndex);
        }
        return dropPoint;
    }

    protected void setKingTableNo(TCard card) {
        // Start rank 13 is stored through the setupTableNo hook.
        card.setTableNo(13);
    }

    public boolean isReserveGame() {
        return true;
    }

    protected int getEmptyCardNo() {
        return -2;
    }

    public int getDeckCount() {
        return 1;
    }

    @Override
    protected boolean allowsEmptyColumnMove() {
        return false;
    }

    protected boolean allowsMoveToEmpty() {
        return true;
    }

    // ------------------------------------------------------------------
    // EightOff's names for KlondikeBase / CardGame members

    boolean completeRowEnabled;
    /**
     * Vertical step between stacked tableau cards: half a card height, set in layoutBoard.
     */
    int cardOffsetY;
    boolean autoCompleteShown;
    // the auto-play recorder (CardGame's autoPlay flag is not used here)
    AutoPlayManager autoPlay = autoPlayManager;
    Score boardGroup = scoreView;
    ArrayList<TCard> emptyCards = bottomCards;
    /**
     * Assigned in bindAliases; restoreState adds reserve cards to it.
     */
    ArrayList<TCard> playCards;

    @Override
    protected void bindAliases() {
        super.bindAliases();
        playCards = cards;
    }

    @Override
    protected int[] takeFromReserve(TCard card) {
        return pickUpReserveCard(card);
    }

    @Override
    protected int[] takeFromReserveForDrag(TCard card) {
        return pullReserveCard(card);
    }

    @Override
    protected Point getCardPosition(int i) {
        return getCellPoint(i);
    }

    @Override
    protected boolean hasNoMoves() {
        return tryAutoMoves();
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        return isGameComplete();
    }

    @Override
    protected void layoutCards(int width, int height) {
        layoutBoard(width, height);
        // The base class's overlap is kept equal to the half-card step from layoutBoard.
        cardOverlap = cardOffsetY;
    }

    @Override
    protected boolean canStackCards(TCard card, TCard target) {
        return canMoveOnto(card, target);
    }

    @Override
    protected boolean canStack(TCard card, TCard target) {
        return canStackOnTableau(card, target);
    }

    @Override
    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
        moveCard(card, listType, listIndex, touchable);
    }

    @Override
    protected void setupCards() {
        dealCards();
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        return getCardStackAt(x, y);
    }

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        resizeLayout(width, height);
    }

    @Override
    protected void setupTableNo(TCard card) {
        setKingTableNo(card);
    }

    @Override
    protected boolean usesReserve() {
        return isReserveGame();
    }

    @Override
    protected int getEmptyTableType() {
        return getEmptyCardNo();
    }

    @Override
    public int deckCount() {
        return getDeckCount();
    }

    @Override
    public boolean allowsEmptyMove() {
        return allowsMoveToEmpty();
    }

    private void addHint(TCard card, TCard target) {
        collectHintCard(card, target);
    }

    private boolean canPickUp(TCard card) {
        return isMovable(card);
    }

    private void resetCompletion() {
        handleNoMoves();
    }

    private void offerAutoComplete() {
        startAutoComplete();
    }

    private void computeTableauX(int width) {
        computeCardSpacing(width);
    }

    private void onCardAddedToTableau(int fromType, ArrayList<TCard> list, TCard card) {
        onCardAdded(fromType, list, card);
    }

    private void updateCardOrder(TCard card) {
        bringCardFront(card);
    }

    private TCard takeCard(ArrayList<TCard> list, int no, int type) {
        return findCard(list, no, type);
    }

    private void refreshColumn(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    void updateColumn(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    void updateState() {
        refreshState();
    }

    private void onDealt() {
        startDealAnimation();
    }

    private ArrayList<TCard> findStackAt(float x, float y) {
        return super.findCardList(x, y);
    }

    private void refreshReserves() {
        updateReservePoints();
    }

    /**
     * Play is allowed only while the game timer runs; onDrop, onSingleTap and saveState all check
     * this.
     */
    private boolean isPlayable() {
        return isTimerRunning();
    }

    private boolean tryMoveCard(TCard card, int index, boolean animate) {
        return moveToFoundation(card, index, animate);
    }

    private int calcCardSize(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    private void setCardSize(int width) {
        setCardWidth(width);
    }

    private void relayout(int width, int height) {
        updateLayout(width, height);
    }
}
