package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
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
    // The same lists, counts and points under the spellings of single games. Each game fills one
    // list spelling; base code reaches the lists through getTableau() and getFoundations().
    ArrayList<ArrayList<TCard>> shufflePiles = new ArrayList<>();
    ArrayList<ArrayList<TCard>> shuffleLists = new ArrayList<>();
    ArrayList<ArrayList<TCard>> tableauLists = new ArrayList<>();
    ArrayList<ArrayList<TCard>> tableaus = new ArrayList<>();
    ArrayList<ArrayList<TCard>> boardPiles = new ArrayList<>();
    ArrayList<ArrayList<TCard>> tableauPiles = new ArrayList<>();
    ArrayList<ArrayList<TCard>> alignmentPiles = new ArrayList<>();
    ArrayList<ArrayList<TCard>> alignmentLists = new ArrayList<>();
    ArrayList<ArrayList<TCard>> basePiles = new ArrayList<>();
    ArrayList<ArrayList<TCard>> foundationPiles = new ArrayList<>();
    int shufflePileCount;
    int shuffleCount;
    int columnCount;
    int nBoard;
    int alignmentPileCount;
    int alignmentCount;
    int nBase;
    int alignmentX;
    int alignmentY;
    int alignmentLeft;
    int alignmentTop;
    int shuffleLeft;
    int shuffleTop;
    int shuffleY;
    int boardX;
    int boardY;
    int topRowX;
    int topRowY;
    int tableauTopY;
    int cardGapX;
    int cardGapY;
    int columnSpacing;
    int rowGap;
    int overlapY;
    int spacingX;
    int overlapOffset;
    int cardSpacingY;
    // gameState and autoPlayState are playMode of single games (3 = free move); stockState is the
    // redeal state of a game's own stock card.
    int gameState;
    int autoPlayState;
    int stockState;
    // Kept equal to CardGame's fields: stockLocation and the flags below by prepareLayout,
    // collectingHints by collectHintCards, isAutoPlaying by start/stopAutoComplete.
    int layoutMode;
    int handMode;
    int stockSide;
    int scoreAlign;
    boolean easyStockOpen;
    boolean stockOpenMode;
    boolean stockOpen;
    boolean isEasyMode;
    boolean allowAutoMove;
    boolean canUndo;
    boolean altLayout;
    boolean completeRowEnabled;
    boolean instantMove;
    boolean movesEnabled;
    boolean autoRunning;
    boolean executeMoves;
    boolean showHint;
    boolean hintRequested;
    boolean skipStockDeal;
    boolean autoCompleteStarted;
    boolean finalRound;
    // Read like refillPending by refreshState.
    boolean stockMoved;
    boolean deferredRefill;
    // CardGame's objects under the names of single games, bound in bindAliases (CardGame binds
    // again after the deal replaced cards and after restoreState). A game that reassigns leftover
    // or leftoverOpen in its own restoreState copies them back to reserveCards/wasteCards.
    // pendingMoves and moveQueue are the hints found so far (hintCards).
    ArrayList<TCard> leftover;
    ArrayList<TCard> leftoverOpen;
    ArrayList<TCard> stockCards;
    ArrayList<TCard> cellCards;
    ArrayList<TCard> baseCards;
    ArrayList<TCard> placeholderCards;
    ArrayList<TCard> topCards;
    ArrayList<TCard> deckCards;
    ArrayList<TCard> playCards;
    ArrayList<TCard> hiddenCards;
    ArrayList<TCard> stock;
    ArrayList<TCard> pendingMoves;
    ArrayList<TCard> moveQueue;
    CardGameView view;
    Score scoreBoard;
    Score scoreActor;
    Score scoreLabel;
    Score cornerActor;
    Score scoreDisplay;
    AutoPlayManager playOptions;
    AutoPlayManager ruleOptions;
    AutoPlayManager moveSettings;
    String ruleId;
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
    // Cards queued for an automatic move to a foundation, with their target in autoMoveTargets.
    ArrayList<TCard> autoMoves = new ArrayList<>();
    ArrayList<Integer> autoMoveTargets = new ArrayList<>();
    // Set once the automatic finish has been asked for; the clear check then only waits for it.
    boolean finishRequested;
    // The automatic finish (startAutoComplete) is running.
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
        // gameView and gameId are set only in CardGame's constructor, after bindAliases.
        this.view = gameView;
        ruleId = gameId;
    }

    /**
     * Points the names single games use at CardGame's objects.
     */
    @Override
    protected void bindAliases() {
        super.bindAliases();
        leftover = reserveCards;
        stockCards = reserveCards;
        leftoverOpen = wasteCards;
        cellCards = wasteCards;
        baseCards = bottomCards;
        placeholderCards = bottomCards;
        topCards = bottomCards;
        deckCards = cards;
        playCards = cards;
        hiddenCards = cards;
        stock = hintCards;
        pendingMoves = hintCards;
        moveQueue = hintCards;
        scoreBoard = scoreView;
        scoreActor = scoreView;
        scoreLabel = scoreView;
        cornerActor = scoreView;
        scoreDisplay = scoreView;
        playOptions = autoPlayManager;
        ruleOptions = autoPlayManager;
        moveSettings = autoPlayManager;
    }

    /**
     * The tableau lists under whichever spelling the game fills.
     */
    ArrayList<ArrayList<TCard>> getTableau() {
        for (ArrayList<ArrayList<TCard>> piles : tableauSpellings()) {
            if (piles != null && piles.size() > 0) {
                return piles;
            }
        }
        return tableau;
    }

    ArrayList<ArrayList<TCard>> getFoundations() {
        for (ArrayList<ArrayList<TCard>> piles : foundationSpellings()) {
            if (piles != null && piles.size() > 0) {
                return piles;
            }
        }
        return foundations;
    }

    ArrayList<ArrayList<ArrayList<TCard>>> tableauSpellings() {
        ArrayList<ArrayList<ArrayList<TCard>>> all = new ArrayList<>();
        all.add(tableau);
        all.add(shufflePiles);
        all.add(shuffleLists);
        all.add(tableauLists);
        all.add(tableaus);
        all.add(boardPiles);
        all.add(tableauPiles);
        return all;
    }

    ArrayList<ArrayList<ArrayList<TCard>>> foundationSpellings() {
        ArrayList<ArrayList<ArrayList<TCard>>> all = new ArrayList<>();
        all.add(foundations);
        all.add(alignmentPiles);
        all.add(alignmentLists);
        all.add(basePiles);
        all.add(foundationPiles);
        return all;
    }

    private ArrayList<ArrayList<ArrayList<TCard>>> allPiles() {
        ArrayList<ArrayList<ArrayList<TCard>>> all = tableauSpellings();
        all.addAll(foundationSpellings());
        return all;
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        layoutMode = stockLocation;
        handMode = stockLocation;
        stockSide = stockLocation;
        scoreAlign = stockLocation;
        if (easyStockOpen || stockOpenMode || stockOpen || isEasyMode) {
            hasWaste = true;
        }
        if (allowAutoMove) {
            autoRedeal = true;
        }
        if (canUndo) {
            allowUndo = true;
        }
    }

    /**
     * CardGame decides here whether moves are recorded; the games read it under other names too.
     */
    @Override
    protected void onUpdate() {
        super.onUpdate();
        autoPlayManager.copyRecording();
    }

    @Override
    public void restoreState(Bundle b) {
        super.restoreState(b);
        autoPlayManager.copyRecording();
    }

    @Override
    protected boolean collectHintCards() {
        setHintFlags(true);
        boolean canMove = super.collectHintCards();
        setHintFlags(false);
        return canMove;
    }

    private void setHintFlags(boolean collecting) {
        instantMove = collecting;
        movesEnabled = collecting;
        autoRunning = collecting;
        executeMoves = collecting;
        showHint = collecting;
        hintRequested = collecting;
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
        // A game that narrows its own columnSpacing (computeColumnSpacing) is laid out with it.
        int gap = columnSpacing > 0 ? columnSpacing : cardSpacing;
        return new Point(tableauX + (TCard.getStandardWidth() + gap) * col, tableauY + cardOverlap * row);
    }

    /**
     * Sets cardSpacing so that the tableau columns spread over width, at most 0.3 card widths,
     * and centres tableauX.
     */
    protected void computeCardSpacing(int width) {
        computeCardSpacing(width, Math.max(getTableau().size(), 1));
    }

    /** The gap and the centring for a row of count cards. */
    protected void computeCardSpacing(int width, int count) {
        int w = TCard.getStandardWidth();
        int free = (width - w * count) / (count + 1);
        cardSpacing = Math.max(Math.min((int) (w * 0.3F), free), 0);
        tableauX = (width - ((w + cardSpacing) * count - cardSpacing)) / 2;
    }

    @Override
    protected Point getTargetPoint(TCard card, int type, int row, int index) {
        if (type == 0) {
            // A card in the column keeps its row; a card on its way lands index places above the
            // top. A base card at index 0 shares row 0 with the first card.
            ArrayList<TCard> column = getTableau().get(row);
            int base = column.size() > 0 && column.get(0).type < 0 ? 1 : 0;
            int at = column.indexOf(card);
            return getTableauPoint(row, Math.max(at >= 0 ? at - base : column.size() - base + index, 0));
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
        return findDropColumn(getFoundations(), card, index);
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
                return getTableau().get(listIndex);
            case 1:
                return getFoundations().get(listIndex);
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
            if (cards.size() != 1 || findDropColumn(cards.get(0), target.getListIndex()) < 0) {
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
        for (int n = 0; n < getTableau().size(); n++) {
            if (++col >= getTableau().size()) {
                col = 0;
            }
            if (col == start) {
                break;
            }
            ArrayList<TCard> column = getTableau().get(col);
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
            // The cards go on top of the target list, so its size is their first position.
            ArrayList<TCard> to = getList(listType, listIndex);
            autoPlayManager.add(fromType, fromIndex, fromRow, cards.size(), listType, listIndex, to == null ? 0 : to.size());
        }
        ArrayList<TCard> moving = new ArrayList<>(cards);
        ArrayList<Point> points = new ArrayList<>();
        for (TCard card : moving) {
            moveCardTo(card, listType, listIndex, true);
            Point p = getTargetPoint(card, listType, listIndex, 0);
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
        // A move the game made by itself (refill, automatic move) is an undo step of its own; a
        // move of the player was committed by the view already.
        saveUndoState();
        if (column >= 0) {
            onColumnChanged(column, true);
            if (getTableau().get(column).size() <= 1) {
                onColumnEmptied(column);
            }
        }
        finishPendingMove();
        // The automatic finish goes on with the next card once a move has ended.
        if (isAutoPlaying && gameView != null && !gameView.isBusy() && autoMoves.size() == 0) {
            if (autoMoveTableau()) {
                isAutoPlaying = false;
                skipStockDeal = false;
                autoCompleteStarted = false;
            } else {
                queueAutoPlay();
            }
        }
    }

    /**
     * Places card at row of column col while dealing, without recording a move.
     */
    protected void placeTableauCard(TCard card, int col, int row, float delay) {
        ArrayList<TCard> column = getTableau().get(col);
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
        for (int i = 0; i < getTableau().size(); i++) {
            layoutColumn(i, true);
        }
    }

    /**
     * Puts the cards of column col back on their points and opens its top card.
     */
    protected void layoutColumn(int col, boolean animate) {
        ArrayList<TCard> column = getTableau().get(col);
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
        return stockState != 0;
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

    /**
     * Cards left in the stock can always be drawn; the waste goes back only while
     * isRedealAllowed.
     */
    @Override
    protected boolean canRedeal() {
        return reserveCards.size() > 1 || isRedealAllowed() && super.canRedeal();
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
        if (refillPending || stockMoved || deferredRefill) {
            // Cleared first: a refill ends in refreshState again.
            refillPending = false;
            stockMoved = false;
            deferredRefill = false;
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
        if (autoMoves.indexOf(card) < 0) {
            autoMoves.add(card);
            autoMoveTargets.add(index);
        }
    }

    protected boolean hasPendingMoves() {
        return autoMoves.size() > 0;
    }

    /**
     * Carries out the first queued automatic move. The next one follows from the clear check
     * that runs when the move ends.
     */
    protected void queueAutoPlay() {
        while (autoMoves.size() > 0) {
            TCard card = autoMoves.remove(0);
            int index = autoMoveTargets.remove(0);
            // A queued card that has been covered or moved meanwhile is skipped.
            if (isTopCard(card) && moveToFoundation(card, index, true)) {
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
        for (ArrayList<TCard> column : getTableau()) {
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
            for (ArrayList<TCard> column : getTableau()) {
                for (TCard card : column) {
                    if (card.type < 0 || !card.isOpen() || !isMovable(card)) {
                        continue;
                    }
                    for (ArrayList<TCard> other : getTableau()) {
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
        if (hasAvailableMove()) {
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
        skipStockDeal = true;
        autoCompleteStarted = true;
        if (autoMoveTableau()) {
            isAutoPlaying = false;
            skipStockDeal = false;
            autoCompleteStarted = false;
            return;
        }
        queueAutoPlay();
    }

    /**
     * Leaves the automatic finish and reports a board without moves.
     */
    protected void stopAutoComplete() {
        isAutoPlaying = false;
        skipStockDeal = false;
        autoCompleteStarted = false;
        handleNoMoves();
    }

    // ---- touch ----

    /**
     * The open run under (x, y) in a column, or the top card of another pile.
     */
    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        for (ArrayList<TCard> column : getTableau()) {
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
        if (card == null || card.type < 0 || !card.touchable || !card.isOpen()) {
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
        for (ArrayList<TCard> column : getTableau()) {
            for (int i = column.size() - 1; i >= 0; i--) {
                if (column.get(i).contains(x, y)) {
                    return column.get(i);
                }
            }
        }
        return findTopCardAt(x, y, true);
    }

    private TCard findTopCardAt(float x, float y, boolean withBase) {
        ArrayList<ArrayList<TCard>> piles = new ArrayList<>(getFoundations());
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
        ArrayList<ArrayList<TCard>> piles = new ArrayList<>(getTableau());
        piles.addAll(getFoundations());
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
        foundationX = width - (w + cardSpacing) * getFoundations().size();
        tableauY = foundationY + (int) (h * 1.2F);
        layoutScore(width);
    }

    // ---- state ----

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        SparseArray<ArrayList<ArrayList<TCard>>> map = super.getStackArrays();
        map.put(0, getTableau());
        map.put(1, getFoundations());
        return map;
    }

    @Override
    protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem playItem) {
        super.updateCardIndices(fromList, toList, playItem);
        // a replayed move: the cards take the place of the list they went to
        if (toList != null) {
            for (TCard card : toList) {
                card.setListTypeIndex(playItem.to.type, playItem.to.row);
            }
        }
        if (playItem.from.type == 0) {
            onColumnChanged(playItem.from.row, true);
        }
    }

    @Override
    public synchronized void releaseView() {
        for (ArrayList<ArrayList<TCard>> piles : allPiles()) {
            if (piles != null) {
                piles.clear();
            }
        }
        autoMoves.clear();
        autoMoveTargets.clear();
        clearStockSlots();
        super.releaseView();
    }

    // ---- the calls of single games under their own names ----

    void addHint(TCard card, TCard matched) { collectHintCard(card, matched); }
    void addHint(TCard card, int index) { queueAutoMove(card, index); }
    void autoMoveCard(TCard card, TCard matched) { collectHintCard(card, matched); }
    void moveCardAuto(TCard card, TCard matched) { collectHintCard(card, matched); }
    void applyCardSize(int width) { setCardWidth(width); }
    void setCardSize(int width) { setCardWidth(width); }
    void setCardScale(int width) { setCardWidth(width); }
    void setScale(int width) { setCardWidth(width); }
    int calcCardSize(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
    int computeCardScale(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
    int computeScale(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
    int fitCardSize(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
    void applyLayout(int width, int height) { updateLayout(width, height); }
    void relayout(int width, int height) { updateLayout(width, height); }
    void layoutTable(int width, int height) { updateLayout(width, height); }
    void updateViewSize(int width, int height) { updateLayout(width, height); }
    int getHeaderHeight(int width, int height) { return calcSpacing(width, height); }
    int getTopMargin(int width, int height) { return calcSpacing(width, height); }
    int computeLayoutBaseY(int width, int height) { return calcSpacing(width, height); }
    boolean isWideScreen(int width, int height) { return isNearSquare(width, height); }
    void updateCardGap(int width) { computeCardSpacing(width); cardGapX = cardSpacing; }
    void computeColumnSpacing(int width) { computeCardSpacing(width); columnSpacing = cardSpacing; }
    void computeContentWidth(int width) { computeCardSpacing(width); }
    void setTableWidth(int width) { computeCardSpacing(width); }
    void layoutControls(int width) { layoutScore(width); }
    boolean autoMoveToAlignment() { return autoMoveTableau(); }
    boolean runAutoMoves() { return autoMoveTableau(); }
    void bringCardsToFront(ArrayList<TCard> list) { bringToFront(list); }
    void raiseCards(ArrayList<TCard> list) { bringToFront(list); }
    void bringToFront(TCard card) { bringCardFront(card); }
    void raiseCard(TCard card) { bringCardFront(card); }
    void refreshCard(TCard card) { bringCardFront(card); }
    void updateCardOrder(TCard card) { bringCardFront(card); }
    void updateCardState(TCard card) { bringCardFront(card); }
    boolean canAutoMove(TCard card) { return canMoveToFoundation(card); }
    boolean canMoveToAlignment(TCard card) { return canMoveToFoundation(card); }
    boolean canPlaceOnTableau(TCard card, TCard top) { return canStack(card, top); }
    boolean canDrawLeftover() { return canRedeal(); }
    boolean needsStockDraw() { return canRedeal(); }
    boolean canFinishAll() { return isCleared(); }
    void checkColumns() { finishMove(); }
    void checkGameState() { finishMove(); }
    void updateState() { refreshState(); }
    void checkInitialState() { startDealAnimation(); }
    void loadImages() { startDealAnimation(); }
    void onDealFinished() { startDealAnimation(); }
    void onDealt() { startDealAnimation(); }
    void setupPiles() { startDealAnimation(); }
    void startDeal() { startDealAnimation(); }
    void clearDeadlock() { stopAutoComplete(); }
    void resumePlay() { stopAutoComplete(); }
    void stopAutoFinish() { stopAutoComplete(); }
    void dealAllStock() { startAutoComplete(); }
    void finishGame() { onGameClear(); }
    void onCleared() { onGameClear(); }
    void onDeadlock() { onGameClear(); }
    void startAutoFinish() { onGameClear(); }
    void gameOver() { handleNoMoves(); }
    void markIncomplete() { handleNoMoves(); }
    void onNotCleared() { handleNoMoves(); }
    void showGameOver() { queueAutoPlay(); }
    boolean tryRedeal() { return isBusy(); }
    boolean isAutoCompleting() { return isBusy(); }
    boolean openClosedCards() { return isBusy(); }
    boolean isBusy(TCard card) { return isBusy(); }
    void dealCard(TCard card, int col, int row, int delay) { placeTableauCard(card, col, row, delay); }
    void dealToShuffle(TCard card, int col, int row, float delay) { placeTableauCard(card, col, row, delay); }
    void moveToTableau(TCard card, int col, int row, float delay) { placeTableauCard(card, col, row, delay); }
    void placeOnBoard(TCard card, int col, int row, float delay) { placeTableauCard(card, col, row, delay); }
    void placeOnTableau(TCard card, int col, int row, float delay) { placeTableauCard(card, col, row, delay); }
    void dealStock(ArrayList<TCard> list, boolean animate, float offset, int fromType) { addToWaste(list, animate, offset, fromType); }
    void dealToLeftover(ArrayList<TCard> list, boolean animate, float offset, int fromType) { addToWaste(list, animate, offset, fromType); }
    void dealToStock(ArrayList<TCard> list, boolean animate, float offset, int fromType) { addToWaste(list, animate, offset, fromType); }
    void returnCards(ArrayList<TCard> list, boolean animate, float offset, int fromType) { addToWaste(list, animate, offset, fromType); }
    void drawLeftover() { redealStock(); }
    void drawStock() { redealStock(); }
    boolean dropCardsOn(ArrayList<TCard> list, TCard target, float duration) { return dropOnColumn(list, target, duration); }
    boolean dropOnTableau(ArrayList<TCard> list, TCard target, float duration) { return dropOnColumn(list, target, duration); }
    boolean moveCards(ArrayList<TCard> list, TCard target, float duration) { return dropOnColumn(list, target, duration); }
    boolean moveCardsOnto(ArrayList<TCard> list, TCard target, float duration) { return dropOnColumn(list, target, duration); }
    boolean moveToShuffle(ArrayList<TCard> list, TCard target, float duration) { return dropOnColumn(list, target, duration); }
    boolean tryDropOnBoard(ArrayList<TCard> list, TCard target, float duration) { return dropOnColumn(list, target, duration); }
    boolean moveToAnyPile(TCard card, int index) { return moveToAnyColumn(card, index); }
    boolean tryMoveAnywhere(TCard card, int index) { return moveToAnyColumn(card, index); }
    boolean tryMoveToTableau(TCard card, int index) { return moveToAnyColumn(card, index); }
    boolean moveTappedCard(TCard card) { return handleInvalidMove(card); }
    boolean moveToAlignment(TCard card, int index, boolean animate) { return moveToFoundation(card, index, animate); }
    boolean moveToBase(TCard card, int index, boolean animate) { return moveToFoundation(card, index, animate); }
    boolean sendToFoundation(TCard card, int index) { return moveToFoundation(card, index, true); }
    void flashCard(TCard card, Runnable callback) { highlightThen(card, callback); }
    void rejectCard(TCard card) { wiggleCard(card); }
    void shakeCard(TCard card) { wiggleCard(card); }
    void playCardEffect(TCard card, boolean rotate) { playCardGlow(card, rotate); }
    long getElapsedMillis() { return getPlayTime(); }
    Point getLeftoverPoint() { return getBaseOrigin(); }
    Point getStockPoint() { return getBaseOrigin(); }
    Point getShufflePoint(int col, int row) { return getTableauPoint(col, row); }
    Point getOpenCardOffset(TCard card, int count, int index) { return calcCardPoint(card, count, index); }
    Point getStackOffset(TCard card, int count, int index) { return calcCardPoint(card, count, index); }
    int getTableauRestCount() { return super.getWasteIndex(); }
    int getWidthRows() { return visibleWasteCount(); }
    boolean isMirroredLayout() { return isCompactMode(); }
    boolean isPlayable() { return isTimerRunning(); }
    void layoutShufflePile(int col, boolean animate) { layoutColumn(col, animate); }
    void openColumnTop(int col, boolean animate) { layoutColumn(col, animate); }
    void refreshPile(int col, boolean animate) { layoutColumn(col, animate); }
    void revealColumn(int col, boolean animate) { layoutColumn(col, animate); }
    TCard pickCard(ArrayList<TCard> list, int no, int type) { return findCard(list, no, type); }
    void updateScoreView() { updateScore(); }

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
        autoMoves.clear();
        autoMoveTargets.clear();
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
