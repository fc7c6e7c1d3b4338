package jp.co.ixvomex.solitaire.games;

import android.util.SparseArray;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Base of the games that play on tableau columns (list type 0, Bundle key "shuffle") and
 * foundations (list type 1, "alignment"), with the stock (2) and waste (3) of CardGame and a
 * game's own reserve or cells as list type 4. Most games keep a base card (type below 0) at index
 * 0 of every column and foundation, so a list of size 1 is empty.
 */
abstract class TableauBase extends CardGame {
    // 場札の列
    ArrayList<ArrayList<TCard>> tableau = new ArrayList<>();
    int tableauCount;
    // 組札の列
    ArrayList<ArrayList<TCard>> foundations = new ArrayList<>();
    int foundationCount;
    int tableauX;
    int tableauY;
    int foundationX;
    int foundationY;
    // Vertical step between the cards of a column (CardGame cardSpacing is the gap between columns).
    int cardOverlap;
    /**
     * 3 is the free-move mode: any move is accepted and no clear check runs.
     */
    int playMode;
    // Cards queued for an automatic move to a foundation, with their target in pendingTargets.
    ArrayList<TCard> pendingMoves = new ArrayList<>();
    ArrayList<Integer> pendingTargets = new ArrayList<>();
    // Set once the automatic finish has been asked for; the clear check then only waits for it.
    boolean finishRequested;
    boolean isAutoPlaying;
    boolean compactLayout;
    /**
     * Set by a game for the length of a resetPendingMove or finishPendingMove call when the move
     * may have emptied a column; refreshState then lets onColumnChanged refill it.
     */
    boolean refillPending;
    // The game deals a stock and has a reserve (list type 4).
    boolean useLeftover;
    boolean useReserve;
    int marginX;
    // Foundations stay in the head row also in landscape.
    boolean headAlign;
    // The reserve (list type 4) overlaps the top of the tableau.
    boolean overlapReserve;
    // Cards on the tableau / foundations keep their place once laid out.
    boolean fixedTableau;
    boolean fixedAlignment;
    int layoutMargin;
    // Top of the play area below the score line.
    int marginTop;
    int dealMode;
    // A column's new top card is turned up by itself.
    boolean isAutoOpenCard;
    // GameOptions completeRow (as KlondikeBase).
    boolean completeRowMode;
    // Free-cell games (FreecellBase): left edge of the cell row, the tableau split in two halves,
    // columns ending at the top row, cells in a 2 x 2 grid (headerHeight: see below).
    int cellOriginX;
    boolean splitTableau;
    boolean alignWithTopRow;
    boolean twoColumnCells;
    // The game plays its own rule set on top of the common one.
    boolean specialRules;

    public TableauBase(CardGameView view, String id) {
        super(view, id);
    }

    // ---- pile positions ----

    /**
     * Top-left point of foundation index.
     */
    protected Point getAlignmentPoint(int index) {
        return new Point(foundationX + (TCard.getStandardWidth() + cardSpacing) * index, foundationY);
    }

    /**
     * Top-left point of row (0 = top) of tableau column col.
     */
    protected Point getTableauPoint(int col, int row) {
        return new Point(tableauX + (TCard.getStandardWidth() + cardSpacing) * col, tableauY + cardOverlap * row);
    }

    /**
     * Sets cardSpacing so that the tableau columns spread over width, at most 0.3 card widths,
     * and centres tableauX.
     */
    protected void computeCardSpacing(int width) {
        int w = TCard.getStandardWidth();
        int count = Math.max(tableauCount, 1);
        int free = (width - w * count) / (count + 1);
        cardSpacing = Math.max(Math.min((int) (w * 0.3F), free), 0);
        tableauX = (width - ((w + cardSpacing) * count - cardSpacing)) / 2;
    }

    @Override
    protected Point getTargetPoint(TCard card, int type, int row, int index) {
        if (type == 0) {
            return getTableauPoint(row, index);
        }
        if (type == 1) {
            return getAlignmentPoint(row);
        }
        return super.getTargetPoint(card, type, row, index);
    }

    // ---- stacking rules ----

    /**
     * Foundation rule: card may go onto top, the current top of a foundation. By default an ace
     * goes onto the base card, then the same suit one rank up.
     */
    protected boolean isSequential(TCard top, TCard card) {
        if (top.type < 0) {
            return card.no == 1;
        }
        return top.type == card.type && top.no + 1 == card.no;
    }

    /**
     * Tableau rule: card may go onto top, the current top of a column. By default any card goes
     * onto an empty column, otherwise the other colour one rank down.
     */
    protected boolean canStack(TCard card, TCard top) {
        if (playMode == 3) {
            return true;
        }
        if (top.type < 0) {
            return true;
        }
        return top.isRed() != card.isRed() && card.no + 1 == top.no;
    }

    /**
     * The foundation that takes card, or -1. With index 0 or more only that foundation is tried.
     */
    protected int findDropColumn(TCard card, int index) {
        return findDropColumn(foundations, card, index);
    }

    protected int findDropColumn(ArrayList<ArrayList<TCard>> lists, TCard card, int index) {
        if (index >= 0) {
            return accepts(lists.get(index), card) ? index : -1;
        }
        for (int i = 0; i < lists.size(); i++) {
            if (accepts(lists.get(i), card)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty foundation whose base card has a tableNo takes only that rank.
     */
    private boolean accepts(ArrayList<TCard> list, TCard card) {
        if (list.size() == 0) {
            return false;
        }
        TCard top = list.get(list.size() - 1);
        if (top.type < 0 && top.tableNo > 0) {
            return card.no == top.tableNo;
        }
        return isSequential(top, card);
    }

    protected boolean canMoveToFoundation(TCard card) {
        return !card.isClose() && isTopCard(card) && findDropColumn(card, -1) >= 0;
    }

    /**
     * True when card is the last card of its list. Reserve cards (type 4) count as top cards.
     */
    protected boolean isTopCard(TCard card) {
        ArrayList<TCard> list = getList(card.getListType(), card.getListIndex());
        return list == null || (list.size() > 0 && list.get(list.size() - 1) == card);
    }

    ArrayList<TCard> getList(int listType, int listIndex) {
        switch (listType) {
            case 0:
                return tableau.get(listIndex);
            case 1:
                return foundations.get(listIndex);
            case 2:
                return reserveCards;
            case 3:
                return wasteCards;
        }
        return null;
    }

    // ---- reserve (list type 4) ----

    /**
     * Removes a reserve card that is tapped away and returns {column, row} for playback, or null
     * when card is not a reserve card.
     */
    protected int[] takeFromReserve(TCard card) {
        return null;
    }

    /**
     * As takeFromReserve, for a reserve card that is dragged away.
     */
    protected int[] takeFromReserveForDrag(TCard card) {
        return takeFromReserve(card);
    }

    // ---- moves ----

    /**
     * The list handling of a move; games with other piles override it. Cards of other list types
     * only take the new type and index.
     */
    @Override
    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
        ArrayList<TCard> from = getList(card.getListType(), card.getListIndex());
        if (from != null) {
            from.remove(card);
        }
        card.setListTypeIndex(listType, listIndex);
        ArrayList<TCard> to = getList(listType, listIndex);
        if (to != null) {
            to.add(card);
        }
        card.touchable = touchable;
        bringCardFront(card);
    }

    /**
     * Moves card to foundation index (-1 = any that takes it). Returns false when none does.
     */
    protected synchronized boolean moveToFoundation(TCard card, int index, boolean animate) {
        int dest = findDropColumn(card, index);
        if (dest < 0) {
            return false;
        }
        ArrayList<TCard> moving = new ArrayList<>();
        moving.add(card);
        moveCards(moving, 1, dest, animate);
        AppBean.playSoundEffect("se_put_l");
        return true;
    }

    /**
     * Moves cards (a run from one list) onto the list of target. Returns false when the tableau
     * rule refuses the first card.
     */
    protected boolean dropOnColumn(ArrayList<TCard> cards, TCard target, float duration) {
        if (cards.size() == 0 || cards.get(0) == target) {
            return false;
        }
        if (cards.size() > 1 && !allowsGroupMove() || target.type < 0 && target.getListType() == 0 && !allowsEmptyMove()) {
            return false;
        }
        int type = target.getListType();
        if (type == 0) {
            if (!canStack(cards.get(0), target) || isColumnFull(cards.size(), target.getListIndex())) {
                return false;
            }
        } else if (type == 1) {
            if (cards.size() != 1 || !isSequential(target, cards.get(0))) {
                return false;
            }
        }
        moveCards(cards, type, target.getListIndex(), duration > 0);
        return true;
    }

    /**
     * A dropped run onto target, a column card.
     */
    protected boolean tryDropStack(ArrayList<TCard> cards, TCard target) {
        return dropOnColumn(cards, target, 0.1F);
    }

    /**
     * Moves card, and the cards above it in its column, onto another column whose top takes it.
     */
    protected boolean moveToAnyColumn(TCard card, int index) {
        return findAutoMoveTarget(cardsFrom(card), index, allowsEmptyMove());
    }

    /**
     * Moves cards onto the first column after start (round, start itself skipped) that takes
     * them; empty columns only with allowEmpty.
     */
    protected boolean findAutoMoveTarget(ArrayList<TCard> cards, int start, boolean allowEmpty) {
        TCard card = cards.get(0);
        int from = card.getListType() == 0 ? card.getListIndex() : -1;
        int col = start;
        for (int n = 0; n < tableauCount; n++) {
            if (++col >= tableauCount) {
                col = 0;
            }
            if (col == start) {
                break;
            }
            ArrayList<TCard> column = tableau.get(col);
            if (col == from || column.size() == 0) {
                continue;
            }
            TCard top = column.get(column.size() - 1);
            if (top.type < 0 && !allowEmpty) {
                continue;
            }
            if (canStack(card, top)) {
                return dropOnColumn(cards, top, 0.1F);
            }
        }
        return false;
    }

    protected boolean moveToAnyColumn(TCard card) {
        return moveToAnyColumn(card, -1);
    }

    /**
     * card and the cards above it in its list.
     */
    protected ArrayList<TCard> cardsFrom(TCard card) {
        ArrayList<TCard> ret = new ArrayList<>();
        ArrayList<TCard> list = getList(card.getListType(), card.getListIndex());
        if (list == null || list.indexOf(card) < 0) {
            ret.add(card);
            return ret;
        }
        ret.addAll(list.subList(list.indexOf(card), list.size()));
        return ret;
    }

    /**
     * Carries out a move: the lists change through moveCardTo (which records undo), the cards
     * fly to their new points and finishMove runs at the end.
     */
    protected void moveCards(ArrayList<TCard> cards, int listType, int listIndex, boolean animate) {
        TCard first = cards.get(0);
        int fromType = first.getListType();
        int fromIndex = first.getListIndex();
        int fromRow = 0;
        ArrayList<TCard> fromList = getList(fromType, fromIndex);
        if (fromList != null) {
            fromRow = fromList.indexOf(first);
        } else {
            int[] reserve = takeFromReserve(first);
            if (reserve != null) {
                fromIndex = reserve[0];
                fromRow = reserve[1];
            }
        }
        if (autoPlayManager.recording) {
            autoPlayManager.add(fromType, fromIndex, fromRow, cards.size(), listType, listIndex, 0);
        }
        ArrayList<TCard> moving = new ArrayList<>(cards);
        ArrayList<Point> points = new ArrayList<>();
        for (TCard card : moving) {
            moveCardTo(card, listType, listIndex, true);
            ArrayList<TCard> to = getList(listType, listIndex);
            int row = to == null ? 0 : to.indexOf(card);
            // Index 0 of a column is its base card, which shares row 0 with the first card.
            Point p = getTargetPoint(card, listType, listIndex, Math.max(row - 1, 0));
            points.add(p != null ? p : card.getPoint());
            card.toOpen(false);
            onCardMoved(card);
        }
        final int column = fromType == 0 ? fromIndex : -1;
        if (!animate || gameView == null) {
            for (int i = 0; i < moving.size(); i++) {
                moving.get(i).setPoint(points.get(i));
            }
            endMove(column);
            return;
        }
        gameView.setOnAnimationEnd(new Runnable() {
            @Override
            public void run() {
                synchronized (TableauBase.this) {
                    if (gameView == null) {
                        return;
                    }
                    endMove(column);
                }
            }
        });
        gameView.moveCards(moving, points, 0.1F, 0.0F);
    }

    private void endMove(int column) {
        if (column >= 0) {
            onColumnChanged(column, true);
            if (tableau.get(column).size() <= 1) {
                onColumnEmptied(column);
            }
        }
        finishPendingMove();
        // The automatic finish goes on with the next card once a move has ended.
        if (isAutoPlaying && gameView != null && !gameView.isBusy() && pendingMoves.size() == 0) {
            if (autoMoveTableau()) {
                isAutoPlaying = false;
            } else {
                queueAutoPlay();
            }
        }
    }

    /**
     * Places card at row of column col while dealing, without recording a move.
     */
    protected void placeTableauCard(TCard card, int col, int row, float delay) {
        ArrayList<TCard> column = tableau.get(col);
        column.add(card);
        card.setListTypeIndex(0, col);
        card.setPoint(getTableauPoint(col, row));
        bringCardFront(card);
    }

    /**
     * Lays out again the column cards left (from) and the one they went to (to); -1 = none.
     */
    protected void refreshPiles(int from, int to) {
        if (from >= 0) {
            layoutColumn(from, true);
        }
        if (to >= 0) {
            layoutColumn(to, true);
        }
    }

    /**
     * Called when a card left a free cell.
     */
    protected void onFreeCellsChanged() {
    }

    /**
     * Opens the top card of every column.
     */
    protected void revealAll() {
        for (int i = 0; i < tableau.size(); i++) {
            layoutColumn(i, true);
        }
    }

    /**
     * Puts the cards of column col back on their points and opens its top card.
     */
    protected void layoutColumn(int col, boolean animate) {
        ArrayList<TCard> column = tableau.get(col);
        int row = -1;
        for (TCard card : column) {
            if (card.type >= 0) {
                row++;
            }
            card.setPoint(getTableauPoint(col, Math.max(row, 0)));
            bringCardFront(card);
        }
        if (column.size() > 0) {
            TCard top = column.get(column.size() - 1);
            if (top.type >= 0 && top.isClose()) {
                top.toOpen(animate);
            }
            top.touchable = true;
        }
    }

    // ---- hooks ----

    /**
     * The rule variant of the game id, 1 by default.
     */
    public int getVariant() {
        return 1;
    }

    /**
     * Game options read at every new game.
     */
    protected void applyOptions() {
    }

    @Override
    protected void resetGame() {
        super.resetGame();
        applyOptions();
    }

    /**
     * Called when a card came into a column or the waste from list type fromType.
     */
    protected void onCardAdded(int fromType, ArrayList<TCard> list, TCard card) {
        if (list == wasteCards) {
            card.toOpen(false);
        }
    }

    /**
     * Whether card may be picked up.
     */
    protected boolean isMovable(TCard card) {
        return card.isVisible();
    }

    /**
     * Whether column col is too full to take count more cards.
     */
    protected boolean isColumnFull(int count, int col) {
        return false;
    }

    /**
     * Whether an empty column takes cards.
     */
    protected boolean allowsEmptyMove() {
        return true;
    }

    /**
     * Whether a run of several cards may be moved at once.
     */
    protected boolean allowsGroupMove() {
        return true;
    }

    /**
     * True for games whose stock is a game-made card (list type 8) instead of the CardGame stock.
     */
    public boolean hasCustomStock() {
        return false;
    }

    /**
     * For a custom stock: true when it offers no move (while hints are collected it reports
     * itself).
     */
    protected boolean checkStockHint() {
        return true;
    }

    protected boolean isHintCheckEnabled() {
        return redealsLeft != 0;
    }

    public boolean isUndoEnabled() {
        return true;
    }

    /**
     * How many cards a drag may take from a column (0 = any).
     */
    public int getDragDepth() {
        return 0;
    }

    /**
     * Empties a game's own stock slots when the view is released.
     */
    protected void clearStockSlots() {
    }

    public boolean isAutoMoveEnabled() {
        return false;
    }

    protected boolean isRedealAllowed() {
        return true;
    }

    @Override
    protected boolean canRedeal() {
        return isRedealAllowed() && super.canRedeal();
    }

    /**
     * Keeps the top card of a complete foundation fixed.
     */
    protected void updateAlignmentFixed(int index) {
    }

    /**
     * Moves tapped cards on: the first card to a foundation, otherwise the run to a column.
     */
    protected boolean tryMoveToOtherAlignment(ArrayList<TCard> cards, int index, boolean animate, boolean fitAll) {
        TCard card = cards.get(0);
        if (cards.size() == 1 && moveToFoundation(card, -1, animate)) {
            return true;
        }
        return moveToAnyColumn(card, index);
    }

    /**
     * Called when a drop has ended.
     */
    public void resetPendingMove() {
        refreshState();
    }

    /**
     * Called when the animation of a move made by the game has ended.
     */
    public void finishPendingMove() {
        finishMove();
    }

    @Override
    public void refreshState() {
        if (refillPending) {
            onColumnChanged(-1, false);
        }
        super.refreshState();
    }

    @Override
    public void onDropEnd() {
        super.onDropEnd();
        resetPendingMove();
    }

    /**
     * Called after cards left column col (-1 when a refill is pending for any column).
     */
    protected void onColumnChanged(int col, boolean moved) {
        if (col >= 0) {
            onTableauChanged(0, col, moved);
        }
    }

    /**
     * Called by the default onColumnChanged with the list type and index that changed.
     */
    protected boolean onTableauChanged(int type, int col, boolean moved) {
        return false;
    }

    /**
     * Called when a move left column col with its base card only.
     */
    protected void onColumnEmptied(int col) {
    }

    /**
     * Whether an emptied column col is filled again.
     */
    protected boolean canRefill(int col) {
        return false;
    }

    /**
     * Shows the top card of a column turned over; false when nothing was turned.
     */
    protected boolean flipTopCard(int type, int col) {
        return false;
    }

    /**
     * Index ranges of a game's own for the cards picked up with card, and for the cards it may be
     * dropped on; null = the default rules.
     */
    protected int[] getMovableIndices(TCard card) {
        return null;
    }

    protected int[] getDropIndices(TCard card) {
        return null;
    }

    /**
     * Puts the score view at the side away from the stock.
     */
    protected void layoutScore(int width) {
        if (stockLocation == 1) {
            scoreView.setPosition(0.0F, 0.0F);
        } else {
            MiscUtils.setScorePosition(scoreView, width, 0.0F);
        }
    }


    protected void onCardMoved(TCard card) {
    }

    /**
     * A tapped card that cannot go to a foundation is offered to the columns; the cancel sound
     * plays when none takes it.
     */
    protected boolean handleInvalidMove(TCard card) {
        if (tryMoveToOtherAlignment(cardsFrom(card), -1, true, false)) {
            return true;
        }
        AppBean.playSoundEffect("se_cancel");
        wiggleCard(card);
        return false;
    }

    // ---- automatic moves and finish ----

    /**
     * Queues card for an automatic move to foundation index (-1 = any); queueAutoPlay carries
     * it out.
     */
    protected void queueAutoMove(TCard card, int index) {
        if (pendingMoves.indexOf(card) < 0) {
            pendingMoves.add(card);
            pendingTargets.add(index);
        }
    }

    protected boolean hasPendingMoves() {
        return pendingMoves.size() > 0;
    }

    /**
     * Carries out the first queued automatic move. The next one follows from the clear check
     * that runs when the move ends.
     */
    protected void queueAutoPlay() {
        while (pendingMoves.size() > 0) {
            TCard card = pendingMoves.remove(0);
            int index = pendingTargets.remove(0);
            if (moveToFoundation(card, index, true)) {
                return;
            }
        }
    }

    /**
     * Looks for moves of the column tops to the foundations. While hints are collected every
     * such move and every move between columns is reported; otherwise the first foundation move
     * is queued and false returned. Returns true when no move was found.
     */
    protected boolean autoMoveTableau() {
        boolean none = true;
        for (ArrayList<TCard> column : tableau) {
            if (column.size() == 0) {
                continue;
            }
            TCard top = column.get(column.size() - 1);
            if (top.type >= 0 && canMoveToFoundation(top)) {
                if (!collectingHints) {
                    queueAutoMove(top, -1);
                    return false;
                }
                collectHintCard(top, null);
                none = false;
            }
        }
        if (collectingHints) {
            for (ArrayList<TCard> column : tableau) {
                for (TCard card : column) {
                    if (card.type < 0 || !card.isOpen() || !isMovable(card)) {
                        continue;
                    }
                    for (ArrayList<TCard> other : tableau) {
                        if (other == column || other.size() == 0) {
                            continue;
                        }
                        TCard top = other.get(other.size() - 1);
                        // A run that already fills a column is not moved to an empty one.
                        if ((top.type >= 0 || column.indexOf(card) > 1) && canStack(card, top)) {
                            collectHintCard(card, top);
                            none = false;
                        }
                    }
                    break;
                }
            }
        }
        return none;
    }

    /**
     * Queues (or, while hints are collected, reports) the moves to the foundations. True when
     * none exists and the stock cannot be drawn.
     */
    @Override
    protected boolean hasNoMoves() {
        if (!autoMoveTableau()) {
            return false;
        }
        if (hasCustomStock()) {
            return checkStockHint();
        }
        if (canRedeal()) {
            if (reserveCards.size() > 1) {
                collectHintCard(reserveCards.get(reserveCards.size() - 1), null);
            }
            return false;
        }
        return true;
    }

    protected boolean isBusy() {
        return gameView == null || gameView.isBusy();
    }

    /**
     * True when every card lies on a foundation.
     */
    protected boolean isCleared() {
        for (TCard card : cards) {
            if (card.type >= 0 && card.getListType() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends every card that a foundation takes there, one after another, until all are home.
     */
    protected void startAutoComplete() {
        isAutoPlaying = true;
        if (autoMoveTableau()) {
            isAutoPlaying = false;
            return;
        }
        queueAutoPlay();
    }

    /**
     * Leaves the automatic finish and reports a board without moves.
     */
    protected void stopAutoComplete() {
        isAutoPlaying = false;
        handleNoMoves();
    }

    // ---- touch ----

    /**
     * The open run under (x, y) in a column, or the top card of another pile.
     */
    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        for (ArrayList<TCard> column : tableau) {
            for (int i = column.size() - 1; i >= 0; i--) {
                TCard card = column.get(i);
                if (card.type >= 0 && card.isOpen() && card.touchable && card.contains(x, y)) {
                    int depth = allowsGroupMove() ? getDragDepth() : 1;
                    if (!isMovable(card) || depth > 0 && column.size() - i > depth) {
                        return null;
                    }
                    return new ArrayList<>(column.subList(i, column.size()));
                }
            }
        }
        TCard card = findTopCardAt(x, y, false);
        if (card == null || card.type < 0 || !card.touchable) {
            return null;
        }
        ArrayList<TCard> ret = new ArrayList<>();
        ret.add(card);
        return ret;
    }

    /**
     * The top card under (x, y), including the base cards of empty piles.
     */
    @Override
    public synchronized TCard findCardAt(float x, float y) {
        for (ArrayList<TCard> column : tableau) {
            for (int i = column.size() - 1; i >= 0; i--) {
                if (column.get(i).contains(x, y)) {
                    return column.get(i);
                }
            }
        }
        return findTopCardAt(x, y, true);
    }

    private TCard findTopCardAt(float x, float y, boolean withBase) {
        ArrayList<ArrayList<TCard>> piles = new ArrayList<>(foundations);
        piles.add(wasteCards);
        piles.add(reserveCards);
        for (ArrayList<TCard> pile : piles) {
            if (pile == null) {
                continue;
            }
            for (int i = pile.size() - 1; i >= 0; i--) {
                TCard card = pile.get(i);
                if (card.contains(x, y) && (withBase || card.type >= 0)) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * The top card of the column or foundation under (x, y) that a dragged card could land on.
     */
    @Override
    public synchronized TCard findCardNear(TCard baseCard, float x, float y) {
        ArrayList<ArrayList<TCard>> piles = new ArrayList<>(tableau);
        piles.addAll(foundations);
        for (ArrayList<TCard> pile : piles) {
            if (pile.size() == 0 || pile.contains(baseCard)) {
                continue;
            }
            TCard top = pile.get(pile.size() - 1);
            if (top.contains(x, y)) {
                return top;
            }
        }
        return null;
    }

    /**
     * Default arrangement: the foundations in a row under the score line at the right, the
     * tableau centred below them.
     */
    @Override
    protected void layoutCards(int width, int height) {
        int w = TCard.getStandardWidth();
        int h = TCard.getStandardHeight();
        computeCardSpacing(width);
        cardOverlap = (int) (h * 0.25F);
        headerHeight = calcSpacing(width, height);
        foundationY = headerHeight;
        foundationX = width - (w + cardSpacing) * foundationCount;
        tableauY = foundationY + (int) (h * 1.2F);
        layoutScore(width);
    }

    // ---- state ----

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        SparseArray<ArrayList<ArrayList<TCard>>> map = super.getStackArrays();
        map.put(0, tableau);
        map.put(1, foundations);
        return map;
    }

    @Override
    protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem playItem) {
        super.updateCardIndices(fromList, toList, playItem);
        if (playItem.from.type == 0) {
            onColumnChanged(playItem.from.row, true);
        }
    }

    @Override
    public synchronized void releaseView() {
        if (tableau != null) {
            tableau.clear();
        }
        if (foundations != null) {
            foundations.clear();
        }
        pendingMoves.clear();
        pendingTargets.clear();
        clearStockSlots();
        super.releaseView();
    }

    // members for Exit, FivePiles, FlowerGarden, FourSeasons, Gaps, Golf, Twenty (tableau-b)

    // Settings and layout values of single games.
    boolean customRules;
    boolean autoFlip;
    boolean landscape;
    boolean headerShown;
    boolean isPortrait;
    boolean wideTableau;
    boolean shuffled;
    int pileIndexBase;
    int layoutShift;
    int messageTop;
    int headerHeight;
    int scrollY;
    int rowHeight;
    // Redeals done, reset in resetGame (as KlondikeBase).
    int redealCount;

    /**
     * Lowest y a column may reach (as KlondikeBase).
     */
    protected int getTableauBottom(int col) {
        return gameView.getViewHeight() - CardGame.bonusScore;
    }

    /**
     * Whether stock taps go to the waste (as KlondikeBase).
     */
    protected boolean usesWaste() {
        return true;
    }

    public boolean supportsDrag() {
        return true;
    }

    /**
     * Type of the base card of an empty column (as KlondikeBase).
     */
    protected int getEmptyTableType() {
        return -1;
    }

    /**
     * Redeal limit, -1 = none (as KlondikeBase).
     */
    protected int getRedealLimit() {
        return -1;
    }

    public boolean isRecyclable() {
        return false;
    }

    public int getStockType() {
        return 0;
    }

    /**
     * Cards drawn per stock tap.
     */
    protected int countPiles() {
        return 1;
    }

    /**
     * The auto move option, run when a move has ended: the next card that a foundation takes
     * follows by itself. The arguments (the card just moved, false) do not change which card
     * moves.
     */
    protected void tryAutoMove(TCard movedCard, boolean instant) {
        if (gameView == null || !isTimerRunning() || playMode == 3) {
            return;
        }
        if (!autoMoveTableau()) {
            queueAutoPlay();
        }
    }

    /**
     * A tap on the stock (as KlondikeBase): the next card is drawn.
     */
    protected void onStockTapped() {
        if (canRedeal()) {
            redealStock();
            saveUndoState();
        }
    }

    /**
     * Drops the queued automatic moves.
     */
    protected void clearPending() {
        pendingMoves.clear();
        pendingTargets.clear();
    }

    /**
     * Moves besides the search of hasNoMoves, by default a stock draw (as KlondikeBase).
     */
    protected boolean hasAvailableMove() {
        return canRedeal();
    }

    /**
     * Whether the stock is drawn by itself (CardGame.refreshState), as KlondikeBase.
     */
    protected boolean isAutoStockMode() {
        return autoRedeal && (jp.co.ixvomex.solitaire.common.GameOptions.getInstance().autoOpenStock || fromSelectGame);
    }
}
