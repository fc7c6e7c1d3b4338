/*
 * Implements a Tri Peaks solitaire game on top of CardGame. The deal lays 28 cards into three
 * overlapping four-row peaks and sends the rest to the stock. A free peak card may go onto the
 * waste pile when its no value differs by one from the waste top's, with 13 and 1 also counted as
 * adjacent. Each card carries a list type (0 peaks, 1 aligned, 2 stock, 3 waste) and a column in
 * its list index, and for peak cards a row in value1; isCovered, peakPosition and reloadCards all
 * read this pairing. The parent reaches this class through the one-line overrides at the end, and
 * bindAliases makes the alias fields share the parent's lists.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * 28 cards
 */
class TriPeaks extends CardGame {
    /** Cards in the peaks */
    ArrayList<TCard> shuffleCards = new ArrayList<>();
    /** Cards in the alignment area */
    ArrayList<TCard> alignedCards = new ArrayList<>();

    /**
     * Top-left origin of the peak grid; calcLayout sets it from the field size, and peakPosition
     * offsets every peak card from it.
     */
    protected int originX, originY;
    /**
     * Position that reloadCards gives every card in alignedCards.
     */
    protected int alignedX, alignedY;

    /**
     * Columns in the bottom row of the peaks (four from the first peak and three from each of the
     * others); calcLayout and onResize fit this many cards across the width.
     */
    int columnCount = 10;

    // margin in a row
    int cardSpacing = 5;
    /**
     * When true, deal opens every peak card and makes it touchable as soon as it is placed.
     */
    boolean faceUpDeal = true;

    /**
     * Starts with no redeals: restLeftover and redealsLeft are both 0, and saveGame and
     * restoreGame keep the two values in step.
     */
    public TriPeaks(CardGameView gameView, String gameName) {
        super(gameView, gameName);
        view = gameView;
        customRules = true;
        faceUpDeal = true;
        restLeftover = 0;
        redealsLeft = restLeftover;
    }

    // Calculate the position of a card in the peaks. row 0 is the top of the peaks.
    private Point peakPosition(int col, int row) {
        // Each row above the bottom is shifted right by half a card width, so row 0 gets 1.5
        // widths and row 3 none; this puts a card over the gap between the two cards that cover
        // it. The column goes through MiscUtils.scaleSum with the spacing, and y steps down by
        // overlapY per row, so with overlapY 60, row 2 sits 120 below originY.
        int x_origin = (int) (TCard.getStandardWidth() * (4 - row - 1) * 0.5);
        Point p = new Point();
        p.set(MiscUtils.scaleSum(TCard.getStandardWidth(), cardSpacing, col, originX + x_origin), originY + row * overlapY);
        return p;
    }

    // Check if it is covered by a card of the next row.
    private boolean isCovered(TCard card) {
        // The next row.
        int value1 = card.getValue1() + 1;

        // The covering cards are at the same and the next column.
        int col_1 = card.getListIndex() + 1;
        // A card at row r, column k is covered by any peak card at row r+1 in column k or k+1; row
        // 2 column 3, for example, stays covered while row 3 column 3 or 4 remains. Row 3 has no
        // next row, so bottom cards are never covered, and a card frees up once both cards below
        // it have left shuffleCards.
        int col_2 = card.getListIndex();

        for (TCard c : this.shuffleCards) {
            if (c.getValue1() == value1) {
                if (col_2 == c.getListIndex() || col_1 == c.getListIndex()) {
                    return true; // Covered.
                }
            }
        }
        return false;
    }

    // Check if it is adjacent to the top of the Waste Pile.
    private boolean isAdjacentToTop(TCard card) {
        // An empty waste pile matches nothing. Otherwise the no values must differ by exactly one,
        // e.g. 7 on 6 or 8, plus the two wrap cases between 13 and 1.
        int size = this.leftoverOpen.size();

        if (size > 0) {
            TCard topCard = this.leftoverOpen.get(size - 1);

            if (Math.abs(card.no - topCard.no) == 1) {
                return true;
            }

            // Check if it is King and Ace.
            if ((card.no == 13) && (topCard.no == 1)) {
                return true;
            }

            // Check if it is Ace and King.
            if ((card.no == 1) && (topCard.no == 13)) {
                return true;
            }
        }
        return false;
    }

    protected void prepare() {
        super.prepareLayout();
    }

    protected void reloadCards() {
        Point pt;

        // Rebuilds positions from the lists after a layout change. Cards in cardList and
        // bottomCards are reloaded, and peak cards return to peakPosition from their stored column
        // and row. Stock cards go to the stock point, and waste cards one pile offset to its
        // right.
        for (TCard c : this.cardList) {
            c.load(null);
        }

        for (TCard c : this.bottomCards) {
            c.load(null);
        }

        for (TCard c : this.shuffleCards) {
            c.setPoint(peakPosition(c.getListIndex(), c.getValue1()));
        }

        for (TCard c1 : this.leftover) {
            pt = getStockPoint();
            c1.setPoint(pt);
        }

        for (TCard c1 : this.leftoverOpen) {
            pt = getStockPoint();
            pt.x += getPileOffset(1, 0);
            c1.setPoint(pt);
        }

        for (TCard c1 : this.alignedCards) {
            pt = new Point();
            pt.x = this.alignedX;
            pt.y = this.alignedY;
            c1.setPoint(pt);
        }
    }

    protected boolean checkNoMoves() {
        // A closed card that is no longer covered can still be opened.
        for (TCard card : this.shuffleCards) {
            // Returns false as soon as a move exists and true when the player is stuck; an
            // uncovered closed peak card is hinted first and ends the check.
            boolean isClose = card.isClose();

            if (isClose && !isCovered(card)) {
                addHint(card, null);
                return false;
            }
        }

        // gather the free cards of the peaks.
        final ArrayList<TCard> openCard = new ArrayList<>();
        for (TCard card : this.shuffleCards) {
            if (card.touchable && !isCovered(card)) {
                openCard.add(card);
            }
        }

        // With findAllHints set (from collectingHints via hasNoMoves), every playable peak card is
        // added as a hint and the scan goes on; otherwise the first playable card ends the check.
        for (TCard card2 : openCard) {
            if (isAdjacentToTop(card2)) {
                if (this.findAllHints) {
                    addHint(card2, null);
                } else {
                    return false;
                }
            }
        }

        // Cards can still be drawn from the stock.
        if (this.leftover.size() > 1) {
            // The stock counts as a move only while leftover holds more than one card, and its
            // card at reverse index 1 is hinted only if no earlier hint was added.
            if (this.hints.size() == 0) {
                addHint((TCard) MiscUtils.getReverseIndex(this.leftover, 1), null);
            }
            return false;
        }
        return true;
    }

    // The game is cleared when no card is left in the peaks.
    protected synchronized boolean checkGameClear() {
        // Returns false without doing anything while gameState is 3. With peak cards left it calls
        // onNotCleared (the parent's handleNoMoves); stock and waste contents never block a clear.
        if (this.gameState == 3) {
            return false;
        }

        if (this.shuffleCards.size() > 0) {
            onNotCleared();
            return false;
        }

        onGameClear();
        return true;
    }

    protected void calcLayout(int width, int height) {
        stockSide = stockLocation;
        baseLayer.setPosition(0, 0);

        // Spacing is the smaller of 30% of a card width and the room left by ten cards split into
        // eleven gaps. With width 1000 and 80-wide cards that is min(24, 200/11 = 18) = 18, and
        // originX = (1000 - 980 + 18) / 2 = 19 centres the 962-pixel row.
        cardSpacing = Math.min((int) (TCard.getStandardWidth() * 0.3f), (width - TCard.getStandardWidth() * columnCount) / (columnCount + 1));
        originX = (width - (TCard.getStandardWidth() + cardSpacing) * columnCount + cardSpacing) / 2;

        // Rows overlap by half a card height, so four rows take one card height plus three
        // overlaps, e.g. 120 + 3 * 60 = 300.
        overlapY = (int) (TCard.getStandardHeight() * 0.5);
        int drawHeight = TCard.getStandardHeight() + 3 * overlapY;
        // Centred vertically below the parent's top offset and lifted by one card height, but
        // never above the score area (Score.baseSize plus 6).
        originY = getTopOffset(width, height) + ((height - drawHeight) / 2) - TCard.getStandardHeight();
        originY = Math.max(originY, (int) (Score.baseSize) + 6);

        // Special Stockpile position in TriPeaks.
        if (1 == stockSide) {
            stockX = width / 2 + TCard.getStandardWidth() / 2;
        } else {
            stockX = (int) ((width / 2) - 1.5 * TCard.getStandardWidth());
        }

        int downY = drawHeight + originY;

        // Landscape centres the stock in the space under the peaks; portrait puts it one card
        // height below them. baseX and baseY then copy the stock position.
        if (width > height) {
            stockY = downY + ((height - downY - TCard.getStandardHeight()) / 2);
        } else {
            stockY = downY + TCard.getStandardHeight();
        }
        baseX = stockX;
        baseY = stockY;
    }

    protected SparseArray<ArrayList<ArrayList<TCard>>> getCardGroups() {
        // Adds the peak list under key 0, matching list type 0, and leaves the key out when the
        // peaks are empty. getStackArrays is overridden to call this method, so the super call is
        // what keeps it from calling itself.
        SparseArray<ArrayList<ArrayList<TCard>>> snapshot = super.getStackArrays();

        // Shuffle
        if (this.shuffleCards.size() > 0) {
            ArrayList<ArrayList<TCard>> shCards = new ArrayList<>();
            shCards.add(this.shuffleCards);
            snapshot.put(0, shCards);
        }
        return snapshot;
    }

    // Update information to move cards.
    @Override
    protected void moveCardTo(TCard card, int type, int col, boolean canTouch) {
        // The card leaves the list named by its current type before the type and column change,
        // then joins the list for the new type; types outside 0 to 3 leave the lists untouched.
        // Setting the type first would remove it from the wrong list.
        switch (card.getListType()) {
            case 0: this.shuffleCards.remove(card); break;
            case 1: this.alignedCards.remove(card); break;
            case 2: this.leftover.remove(card); break;
            case 3: this.leftoverOpen.remove(card); break;
        }

        card.setListTypeIndex(type, col);

        switch (card.getListType()) {
            case 0: this.shuffleCards.add(card); break;
            case 1: this.alignedCards.add(card); break;
            case 2: this.leftover.add(card); break;
            case 3: this.leftoverOpen.add(card); break;
        }

        card.touchable = canTouch;
        refreshCard(card);
    }

    protected void deal() {
        ArrayList<TCard> cards = new ArrayList<>();
        // Deals from a copy of cardList in order. cntInRow grows from 1 to 4, so each peak c spans
        // cntInRow columns starting at c*3. Row 0 uses columns 0, 3 and 6, row 1 uses 0, 1, 3, 4,
        // 6 and 7, and row 2 uses 0 to 8.
        cards.addAll(this.cardList);

        int cntInRow = 1;

        // Stack the card in the positional relationship of the peaks.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 3; c++) {
                for (int i = c * 3; i < c * 3 + cntInRow; i++) {
                    // In row 3, peaks 1 and 2 would start at columns 3 and 6, which the previous
                    // peak already filled. The bottom row therefore holds ten cards (columns 0 to
                    // 9), and the peaks take 3 + 6 + 9 + 10 = 28 cards.
                    if (r == 3 && c > 0 && (i == c * 3)) {
                        continue; // Adjacent peaks share this bottom card.
                    }

                    if (cards.size() > 0) {
                        TCard last = cards.remove(0);

                        if (faceUpDeal) {
                            last.toOpen(false);
                            last.touchable = true;
                        }

                        shuffleCards.add(last);
                        // The column goes into the list index and the row into value1, which
                        // isCovered, peakPosition and reloadCards read back.
                        last.setListTypeIndex(0, i);
                        last.setValue1(r);

                        Point pt = peakPosition(i, r);
                        pt.x += 0;
                        last.setPoint(pt);
                    }
                }
            }
            cntInRow++;
        }

        for (TCard c : shuffleCards) {
            if (c.getValue1() == columnCount - 1) {
                c.touchable = true;
                c.toOpen(false);
            }
        }

        // Move the rest cards.
        placeCards(cards, false, 0, 3);

        // The leftover cards have just been handed to placeCards (the parent's addToWaste) with
        // type 3, before the deal animation starts.
        finishDeal();
    }

    public synchronized ArrayList<TCard> getCardsAt(float x, float y) {
        // Returns a one-card list holding the first open, uncovered, touchable and visible peak
        // card under the point. When nothing matches it returns null, not an empty list; stock and
        // waste cards are never returned, so only peak cards can be dragged.
        ArrayList<TCard> tmp = new ArrayList<TCard>();

        for (TCard c : this.shuffleCards) {
            if (c.touchable && c.isVisible()) {
                if (!c.isClose()) {
                    if (!isCovered(c)) {
                        // When you have touched, add it to the temporary buffer.
                        if (c.contains(x, y)) {
                            tmp.add(c);
                            return tmp;
                        }
                    }
                }
            }
        }

        return null;
    }

    public synchronized TCard getDropTarget(TCard card, float x, float y) {
        // Only the top waste card can be a drop target, and only when it is not the dragged card
        // itself; an empty waste pile gives null.
        int size = this.leftoverOpen.size();

        if (size > 0) {
            TCard topCard = this.leftoverOpen.get(size - 1);

            // Is this card not a top card and it is touched ?
            if (card != topCard && topCard.contains(x, y)) {
                return topCard;
            }
        }
        return null;
    }

    protected void applyPlayItem(ArrayList<TCard> cards, AutoPlayManager.PlayItem item) {
        // Case 2 shares case 3's body, so moves from the stock or the waste both refresh the
        // counter via refreshOpenCards. Moves not ending on the waste go to the parent's
        // onMoveFinished. Moves that do end there open stock cards with the se_undo sound, and
        // others play se_put_l.
        switch (item.from.type) {
            case 2:
                // Stockpile.
            case 3:
                // Waste Pile.
                refreshOpenCards();
                break;

            default:
                break;
        }

        if (item.to.type != 3) {
            super.onMoveFinished(cards, item);
            return;
        }

        if (item.from.type == 2) {
            for (TCard c : cards) {
                c.toOpen(false);
            }
            AppBean.playSoundEffect("se_undo");
        } else {
            AppBean.playSoundEffect("se_put_l");
        }
    }

    // Calculate the start position of the rows and columns.
    protected void calcPositions() {
        // adjustBaseOrigin is overridden to call this method, so the parent's version must be
        // called through super to avoid a loop.
        super.adjustBaseOrigin();
        originX += 0;
        originY += 0;
        alignedX += 0;
        alignedY += 0;
    }

    /**
     * Peak cards are tested first with the same checks as getCardsAt. If none matches, the last
     * card of leftover is returned when it is touchable, not hidden and under the point.
     */
    public synchronized TCard getCardAt(float x, float y) {
        // Is there a touch to a free open card in the peaks?
        for (TCard c : this.shuffleCards) {
            if (c.touchable && c.isVisible()) {
                if (!c.isClose()) {
                    if (!isCovered(c)) {
                        if (c.contains(x, y)) {
                            return c;
                        }
                    }
                }
            }
        }

        // Is there a touch to the top card of the Stockpile?
        if (this.leftover.size() > 0) {
            TCard topCard = this.leftover.get(this.leftover.size() - 1);

            if (topCard.touchable && !topCard.isHidden()) {
                if (topCard.contains(x, y)) {
                    return topCard;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void clearCards() {
        // Both game lists are emptied before the parent clears its own state.
        if (this.shuffleCards != null) {
            this.shuffleCards.clear();
        }
        if (this.alignedCards != null) {
            this.alignedCards.clear();
        }
        super.clearCards();
    }

    @Override
    public boolean onDrop(ArrayList<TCard> selectedCards, TCard dropTo) {
        // Refused while not playing or when the target is not a waste card (type 3); only the
        // first selected card is played.
        if (!isPlaying()) {
            return false;
        }

        // Only a drop on the Waste Pile is accepted.
        if (dropTo.getListType() == 3) {
            TCard card = selectedCards.get(0);

            if (moveToWaste(card)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onDragStart(TCard dragStartedAt) {
        // Every drag may start, since getCardsAt already limits what can be picked up to free peak
        // cards.
        return true;
    }

    /**
     * Auto move is off and tap move is on, so a free peak card reaches the waste by a tap through
     * onSingleTap.
     */
    public boolean supportsAutoMove() {
        return false;
    }

    public boolean supportsTapMove() {
        return true;
    }

    // User touched the card.
    @Override
    public synchronized boolean onSingleTap(TCard card) {
        // Taps the parent handles stop here, and taps while not playing are swallowed. A covered
        // peak card is ignored silently, while a free one that does not match the waste top goes
        // to onInvalidTap (the parent's wiggleCard). A stock tap redeals, and the tap is always
        // reported as handled.
        if (super.onSingleTap(card)) {
            return true;
        }

        if (!isPlaying()) {
            return true;
        }

        switch (card.getListType()) {
            case 0: // A card of the peaks.
                if (!isCovered(card)) {
                    // Attempt to move the card to waste pile
                    if (!moveToWaste(card)) {
                        onInvalidTap(card);
                    }
                }
                break;

            case 2: // The Stockpile.
                drawFromStock();
                break;
        }
        return true;
    }

    /**
     * Returns false with a cancel sound when the card does not match the waste top, leaving every
     * list unchanged.
     */
    private boolean moveToWaste(TCard card) {
        // Check if it is adjacent to top of the Waste Pile
        if (!isAdjacentToTop(card)) {
            AppBean.playSoundEffect("se_cancel");
            return false;
        }

        // Auto play.
        if (autoPlayManager.recording) {
            // The index in shuffleCards is taken before the card is removed below, where indexOf
            // would give -1, and the waste size is taken before the card is added.
            autoPlayManager.record(0, 0, shuffleCards.indexOf(card), 1, 3, 0, leftoverOpen.size());
        }

        // Only cards leaving the peaks earn the 10 points.
        if (card.getListType() == 0) {
            addScore(10);
        }

        this.shuffleCards.remove(card);

        // Move to Waste Pile
        card.setListTypeIndex(3, 0);
        card.touchable = false;
        this.leftoverOpen.add(card);

        Vector2 pt = getStockPoint();
        // Get to the next position.
        pt.x += getPileOffset(1, 0);
        this.view.queueAfterAnimation(new Runnable() {
            @Override
            public void run() {
                TriPeaks.this.onMoveFinished();
            }
        });

        AppBean.playSoundEffect("se_put_l");

        refreshCard(card);

        this.view.animateMove(card, pt.x, pt.y, 0.17f);

        return true;
    }

    public void restoreGame(Bundle bundle) {
        // Nothing is restored when the bundle is null or holds no non-negative time value.
        if (bundle == null) {
            return;
        }

        long t = bundle.getLong("time", -1);
        if (t < 0) {
            return;
        }

        elapsedTime = t;

        super.restoreState(bundle);
        restLeftover = bundle.getInt("restLeftover");
        this.shuffleCards = (ArrayList<TCard>) bundle.getSerializable("shuffle");
        this.alignedCards = (ArrayList<TCard>) bundle.getSerializable("alignment");
        this.leftover = (ArrayList<TCard>) bundle.getSerializable("leftover");
        this.leftoverOpen = (ArrayList<TCard>) bundle.getSerializable("leftoverOpen");
        // leftover and leftoverOpen now point to new lists, so the parent's reserveCards and
        // wasteCards must be pointed at them too. Without this the parent would keep the old lists
        // bound in bindAliases.
        reserveCards = leftover;
        wasteCards = leftoverOpen;
        redealsLeft = restLeftover;
        accumulatedTime = elapsedTime;

        // The undo history lives in a static manager on CardGame and is restored only if that
        // manager exists.
        MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
        if (undoManager != null) {
            undoManager.restoreState(bundle);
        }

        // cardList is rebuilt from the restored lists, except that the first stock card goes to
        // bottomCards instead.
        for (TCard c : shuffleCards) {
            cardList.add(c);
        }
        for (TCard c : alignedCards) {
            cardList.add(c);
        }

        if (this.leftover.size() > 0) {
            bottomCards.add(this.leftover.get(0));
            for (int i = 1; i < this.leftover.size(); i++) {
                TCard c = this.leftover.get(i);
                cardList.add(c);
            }
        }

        for (int i = 0; i < this.leftoverOpen.size(); i++) {
            TCard c = this.leftoverOpen.get(i);
            cardList.add(c);
        }
    }

    /**
     * 試合情報を一時保存(中断)する。
     * @param bundle
     */
    public void saveGame(Bundle bundle) {
        // Nothing is saved unless a game is in progress. restLeftover is refreshed from
        // redealsLeft first, and the four lists use the keys restoreGame reads.
        if (!isPlaying()) {
            return;
        }

        super.saveState(bundle);
        restLeftover = redealsLeft;
        bundle.putInt("restLeftover", restLeftover);
        bundle.putSerializable("shuffle", this.shuffleCards);
        bundle.putSerializable("leftover", this.leftover);
        bundle.putSerializable("leftoverOpen", this.leftoverOpen);
        bundle.putSerializable("alignment", this.alignedCards);

        MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
        if (undoManager != null) {
            undoManager.saveState(bundle);
        }
    }

    public synchronized void onResize(int width, int height) {
        int playFieldWidth = view.getFieldWidth() + 0 + 0;
        int playFieldHeight = view.getFieldHeight() + 0 + 0;

        // Width allows fieldWidth / 11 per card. Height allows fieldHeight / 5 / 1.5, so a height
        // of 900 gives 120, while a width of 1100 gives 100. The smaller value, 100, goes through
        // fitScale to setCardScale before applyLayout.
        int cardByWidth = playFieldWidth / (this.columnCount + 1);

        if (playFieldWidth > playFieldHeight) {
            GameOptions.getInstance();
        }

        // Determine optimal size for the cards.
        setCardScale(fitScale(Math.min(cardByWidth, (int) (playFieldHeight / (int) 5.0F / 1.5F)), playFieldWidth, playFieldHeight, 1.0F));
        applyLayout(playFieldWidth, playFieldHeight);
    }

    // CardGame の名前で呼ばれる口 (the game's own names for CardGame's members)
    ArrayList<TCard> cardList, leftover, leftoverOpen, hints;
    /**
     * The parent's scoreView, bound in bindAliases; calcLayout moves it to the origin.
     */
    Score baseLayer;
    CardGameView view;
    /**
     * findAllHints is set from collectingHints by hasNoMoves just before checkNoMoves reads it.
     */
    boolean customRules, findAllHints;
    int overlapY, stockSide, stockX, stockY, restLeftover;
    // 3 = 自由に動かせる
    int gameState;
    /**
     * Set from the saved time in restoreGame and copied to accumulatedTime there.
     */
    long elapsedTime;

    @Override
    protected void bindAliases() {
        // Copies references to the parent's lists and score view into the alias fields. Assigning
        // a new list on either side later breaks the link, which is why restoreGame rebinds
        // reserveCards and wasteCards.
        super.bindAliases();
        cardList = cards;
        leftover = reserveCards;
        leftoverOpen = wasteCards;
        hints = hintCards;
        baseLayer = scoreView;
    }

    /**
     * Each override forwards one parent hook to a method of this class; hasNoMoves sets
     * findAllHints first, and dealIfStuck is answered by checkGameClear.
     */
    @Override protected void prepareLayout() { prepare(); }
    @Override protected void refreshBoard() { reloadCards(); }
    @Override protected boolean hasNoMoves() { findAllHints = collectingHints; return checkNoMoves(); }
    @Override protected synchronized boolean dealIfStuck() { return checkGameClear(); }
    @Override protected void layoutCards(int width, int height) { calcLayout(width, height); }
    @Override protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() { return getCardGroups(); }
    @Override protected void setupCards() { deal(); }
    @Override public ArrayList<TCard> findCardList(float x, float y) { return getCardsAt(x, y); }
    @Override public TCard findCardNear(TCard card, float x, float y) { return getDropTarget(card, x, y); }
    @Override protected void onMoveFinished(ArrayList<TCard> cards, AutoPlayManager.PlayItem item) { applyPlayItem(cards, item); }
    @Override protected void adjustBaseOrigin() { calcPositions(); }
    @Override public TCard findCardAt(float x, float y) { return getCardAt(x, y); }
    @Override public void restoreState(Bundle bundle) { restoreGame(bundle); }
    @Override public void saveState(Bundle bundle) { saveGame(bundle); }
    @Override public void updateLayoutForSize(int width, int height) { onResize(width, height); }

    /**
     * Helpers that call parent methods under this class's names, e.g. getStockPoint returns
     * getBaseOrigin and drawFromStock calls redealStock.
     */
    float getPileOffset(int count, int index) { return getCardX(count, index); }
    void addHint(TCard card, TCard matched) { collectHintCard(card, matched); }
    void onNotCleared() { handleNoMoves(); }
    int getTopOffset(int width, int height) { return calcSpacing(width, height); }
    Point getStockPoint() { return getBaseOrigin(); }
    void refreshCard(TCard card) { bringCardFront(card); }
    void placeCards(ArrayList<TCard> rest, boolean animate, float offsetX, int fromType) { addToWaste(rest, animate, offsetX, fromType); }
    void finishDeal() { startDealAnimation(); }
    void refreshOpenCards() { updateCounter(); }
    void onInvalidTap(TCard card) { wiggleCard(card); }
    void drawFromStock() { redealStock(); }
    void onMoveFinished() { finishMove(); }
    void setCardScale(int width) { setCardWidth(width); }
    int fitScale(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
    void applyLayout(int width, int height) { updateLayout(width, height); }
}
