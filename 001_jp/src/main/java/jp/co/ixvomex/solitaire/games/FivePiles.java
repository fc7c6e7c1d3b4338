/*
 * Implements a pairing solitaire on seven columns. Two cards leave the tableau for the single
 * foundation pile when their `no` values sum to 13, and one card leaves alone when its own value
 * is 13. Each column and the leftover list keep a marker card at index 0, so sizes above 1 mean
 * real cards are present, and layout, hit tests and restore all rely on that. Tapping the leftover
 * pile deals its top cards onto columns 0–4, or onto the compact columns 5 and 6 when exactly two
 * remain. Most base-class hooks are overridden as one-line delegations to the game's own methods,
 * and a block of fields gives base members the names this game uses.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Five piles solitaire main class.
 */
class FivePiles extends TableauBase {

    /**
     * Every paired card ends here in removal order; `getPileLists` registers it under list type 1,
     * the same type `moveCardTo` uses for it.
     */
    ArrayList<TCard> foundation = new ArrayList<TCard>();

    /**
     * Counts calls to `shouldAutoPlay`; only the call that brings it to 1 answers true.
     */
    protected int autoPlayCount = 0;

    // constructor
    public FivePiles(CardGameView cardView, String userGameType) {
        super(cardView, userGameType);
        columnCount = 7;
        tableauCount = columnCount;
        pileIndexBase = 0;
        // Starts every column empty; `dealInitial` later puts a marker card at index 0 of each
        // before any real card.
        for (int i = 0; i < columnCount; i++) {
            tableau.add(new ArrayList<TCard>());
        }
    }

    /**
     * Pairs `card` with `opposite`, or with nothing when `opposite` is null, records the move if
     * autoplay is recording, moves both into the foundation and animates them; returns false
     * without changing anything when the sum is not 13.
     */
    private boolean moveToFoundation(TCard card, TCard opposite) {
        // check validity
        if (!canPair(card, opposite)) return false;

        // record the move
        if (this.autoPlay.recording) {
            // The level and indices are read before any removal, because `indexOf` would give -1
            // once the cards have left their columns.
            int level = foundation.size();
            int index = tableau.get(card.getListIndex()).indexOf(card);
            if (opposite == null) {
                this.autoPlay.recordMove(0, card.getListIndex(), index, 1, 1, 0, level);
            } else {
                int index2 = tableau.get(opposite.getListIndex()).indexOf(opposite);
                this.autoPlay.recordPairMove(0, card.getListIndex(), index, 0, opposite.getListIndex(), index2, 1, 0, level);
            }
        }
        tableau.get(card.getListIndex()).remove(card);
        card.setListType(1);
        this.foundation.add(card);
        if (opposite != null) {
            tableau.get(opposite.getListIndex()).remove(opposite);
            opposite.setListType(1);
            this.foundation.add(opposite);
        }
        updateFoundation();

        // Registered before `animateCards` starts, so the view refresh runs only after the cards
        // reach the foundation.
        this.cardView.runAfterAnimation(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
        ArrayList<TCard> target = new ArrayList<TCard>();
        target.add(card);
        // Both cards fly to the slot-0 point; `layoutCards` later spreads the foundation by two
        // pixels per card.
        Point cardPoint = getFoundationPoint(0);
        ArrayList<Point> endPoints = new ArrayList<Point>();
        endPoints.add(cardPoint);
        if (opposite != null) {
            target.add(opposite);
            endPoints.add(cardPoint);
        }
        AppBean.playSoundEffect("se_put_l");
        this.cardView.animateCards(target, endPoints, 0.17f, 0.0f);
        return true;
    }

    /**
     * Calls the base `resetGame` directly, because `resetGame` is overridden to call back into
     * this method.
     */
    protected void resetState() {
        super.resetGame();

        if (!this.stopped) {
            returnLeftover();
        }
        // Clears undo history so no undo can reach back past the reset.
        if (CardGame.undoManager != null) {
            CardGame.undoManager.clear();
        }
    }

    /**
     * Counts leftover taps needed: the first two real cards go to columns 5 and 6, the rest in
     * fives. Example: 12 real cards gives 12 − 2 = 10 and 1 + 10/5 = 3; a single card gives −1,
     * and integer division still yields 1.
     */
    protected int getPageCount() {
        int pages = this.leftover.size() - 1;
        if (pages <= 0) {
            return 0;
        }
        int extra = this.columnCount - 5;
        pages -= extra;
        return 1 + (pages / 5);
    }

    /**
     * Foundation cards share one x and step down two pixels each from `startY`, which
     * `layoutForSize` sets two card heights above the origin.
     */
    protected Point getFoundationPoint(int index) {
        return new Point(this.startX, this.startY + index * 2);
    }

    protected void layoutCards() {
        for (TCard card : this.hiddenCards) {
            card.load(null);
        }
        for (TCard card : this.pileMarkers) {
            card.load(null);
        }

        // layout foundation
        int i = -1;
        for (TCard card : this.foundation) {
            ++i;
            Point p = getFoundationPoint(i);
            card.setPoint(p);
        }

        // deal to columns
        int c = -1;
        for (ArrayList<TCard> column : this.tableau) {
            ++c;
            // Starts at −2 so the marker (−1, clamped) and the first real card both land on row 0,
            // and the second real card takes row 1.
            int r = -2;
            for (TCard card : column) {
                ++r;
                Point point = getCardPoint(c, r < 0 ? 0 : r);
                card.setPoint(point);
            }
        }

        // layout leftovers
        for (TCard card : this.leftover) {
            // All leftover cards, marker included, share one point, so they draw as a single pile.
            Point point = getLeftoverPoint();
            card.setPoint(point);
        }

        // layout compressed piles
        for (int i2 = 0; i2 < this.tableau.size(); ++i2) {
            // Runs after the per-card placement so the base column layout has the last word on
            // each column.
            layoutPile(i2, false);
        }
    }

    /**
     * Bottom of a pile, raised by one and a half card heights.
     */
    protected int getPileBottom(int pile) {
        // Calls the base version explicitly; the overridden `getTableauBottom` routes back here
        // and would recurse.
        int height = super.getTableauBottom(pile);
        float diff = TCard.getStandardHeight() * 1.5f;
        return (int) (height - diff);
    }

    protected boolean shouldAutoPlay(AutoPlayManager.PlayItem item) {
        // play only the first item
        ++this.autoPlayCount;
        // Example: first call raises the count to 1 and returns true; every later call returns
        // false.
        return (this.autoPlayCount == 1);
    }

    protected Point getCardPoint(int column, int row) {
        // Columns 0–4 use a plain grid, x from the column index and y from the row times `rowGap`.
        if (column < 5) {
            float x = (TCard.getStandardWidth() + this.columnGap) * column + this.tableauX;
            float y = row * this.rowGap + this.topOffset;
            return new Point(x, y);
        }
        // compact display
        int col = (column == 5) ? 1 : 3;
        float f = getPileBottom(row);
        int y = (int) (TCard.getStandardHeight() * 0.2f + f);
        float x = (TCard.getStandardWidth() + this.columnGap) * col + this.tableauX;
        return new Point(x, y);
    }

    /**
     * When `canMove` is false, returns false at the first pair it finds. Otherwise it hands each
     * pair to `autoMovePair` and keeps scanning. Returns false while real leftover cards remain,
     * and true only after both checks pass.
     */
    protected boolean checkAutoMove() {
        for (int i = 0; i < columnCount; ++i) {
            // check for sets with itself
            int c = tableau.get(i).size();
            // Never empty, since index 0 always holds the marker, so `c - 1` is a valid index.
            TCard topCard = tableau.get(i).get(c - 1);
            if (canPair(topCard, null)) {
                if (!this.canMove) {
                    return false;
                }
                autoMovePair(topCard, null);
            }
            for (int j = 0; j < columnCount; ++j) {
                int o = tableau.get(j).size();
                if (o > 0) {
                    TCard oppositeCard = tableau.get(j).get(o - 1);
                    // Both columns must hold a real card (`size > 1`) and be different, so a card
                    // is never paired with itself or with a marker.
                    if (j != i && c > 1 && o > 1) {
                        if (canPair(topCard, oppositeCard)) {
                            if (!this.canMove) {
                                return false;
                            }
                            autoMovePair(topCard, oppositeCard);
                        }
                    }
                }
            }
        }
        // Real leftover cards still mean a move exists; its top card is offered as a hint only
        // when no hint has been collected yet.
        if (leftover.size() > 1) {
            if (this.stockList.size() == 0) {
                autoMovePair(leftover.get(leftover.size() - 1), null);
            }
            return false;
        }
        return true;
    }

    /**
     * Ends in `showInvalid` when real cards remain in the leftover or in any column; returns true
     * and runs `checkComplete` only when every list holds just its marker.
     */
    protected synchronized boolean isGameWon() {
        if (this.gameState == 3) return false;
        // must have no cards in leftover pile
        if (leftover.size() > 1) {
            showInvalid();
            return false;
        }
        // must be no cards left in columns.
        int c = 0;
        for (int i = 0; i < columnCount; ++i) {
            // Subtracts each column's marker. Example: seven columns holding only markers sum to
            // 0.
            c += tableau.get(i).size() - 1;
        }
        if (c != 0) {
            showInvalid();
            return false;
        }
        checkComplete();
        return true;
    }

    /**
     * `layoutMode` must be set before this runs; the overload `layoutCards(w, h)` does so, then
     * copies `spacing` and `minGap` into `baseX`/`baseY`.
     */
    protected void layoutForSize(int w, int h) {
        this.rowGap = (int) (TCard.getStandardHeight() * 0.5);

        computeColumnLayout(w);

        // Shifts the centred grid left by half a card width after `computeColumnLayout`.
        this.tableauX -= TCard.getStandardWidth() * 0.5f;

        // layout columns
        this.origin.setPosition(0.0f, 0.0f);
        // In mode 1 the leftover sits near the right edge, with a further 0.3-card inset in
        // landscape. Otherwise it stays at the left, and the grid moves right by one card width
        // plus `spacing` to make room.
        if (1 == this.layoutMode) {
            this.spacing = w - TCard.getStandardWidth() - 10;
            if (w > h) {
                this.spacing -= TCard.getStandardWidth() * 0.3f;
            }
        } else {
            this.spacing = 10;
            if (w > h) {
                this.spacing = (int) (10 + TCard.getStandardWidth() * 0.3f);
            }
            this.tableauX = this.tableauX + TCard.getStandardWidth() + this.spacing;
        }
        // Keeps the cards at least 15 pixels, or six past the score text size, below the top.
        this.topOffset = this.minGap = Math.max(15, (int) Score.baseSize + 6);

        // foundation
        this.startX = w / 2;
        this.startY = -TCard.getStandardHeight() * 2;
    }

    /**
     * For moves recorded with target row 99, the value `returnLeftover` records, this takes the
     * last `targetCount` cards newest first. Example: 10 cards and a count of 5 gives indices 9,
     * 8, 7, 6, 5, matching the order `returnLeftover` pops them.
     */
    protected ArrayList<TCard> filterTargetCards(AutoPlayManager.PlayItem item, ArrayList<TCard> list) {
        // for autoplay: reverse the order of waste move for this Game
        if (item.to.row == 99) {
            ArrayList<TCard> filtered = new ArrayList<TCard>();
            int c = list.size();
            for (int i = 0; i < item.targetCount; ++i) {
                filtered.add(list.get(c - i - 1));
            }
            return filtered;
        }
        return super.collectFromItem(item, list);
    }

    protected SparseArray<ArrayList<ArrayList<TCard>>> getPileLists() {
        SparseArray<ArrayList<ArrayList<TCard>>> piles = super.getStackArrays();
        ArrayList<ArrayList<TCard>> pileList = new ArrayList<ArrayList<TCard>>();
        pileList.add(this.foundation);
        // Key 1 is the foundation's list type, so move replay can find this list by type.
        piles.put(1, pileList);
        return piles;
    }

    @Override
    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
        // List types are 0 tableau, 1 foundation, 2 leftover, 3 extra cards; a card is removed
        // from its current list before its type and index change, then added to the new one.
        switch (card.getListType()) {
            case 0:
                tableau.get(card.getListIndex()).remove(card);
                break;
            case 1:
                this.foundation.remove(card);
                break;
            case 2:
                this.leftover.remove(card);
                break;
            case 3:
                this.extraCards.remove(card);
                break;
        }
        card.setListTypeIndex(listType, listIndex);
        switch (card.getListType()) {
            case 0:
                tableau.get(card.getListIndex()).add(card);
                break;
            case 1:
                this.foundation.add(card);
                break;
            case 2:
                this.leftover.add(card);
                break;
            case 3:
                // Pads with marker cards so `add(listIndex, …)` cannot go past the end. Example:
                // an empty list and index 2 gets two markers, then the card at index 2.
                while (listIndex > this.extraCards.size()) {
                    this.extraCards.add(new TCard(0, -1));
                }
                this.extraCards.add(listIndex, card);
                break;
        }
        card.touchable = touchable;
        updateCardState(card);
    }

    /**
     * Markers are placed before dealing so each column's real cards start at index 1, the layout
     * that `restoreState`, the hit tests and the `size > 1` checks assume.
     */
    protected void dealInitial() {
        ArrayList<TCard> cards = new ArrayList<TCard>();
        cards.addAll(this.hiddenCards);

        // place placeholder cards to show empty pile
        for (int i = 0; i < columnCount; ++i) {
            TCard card = new TCard(0, -1);
            this.pileMarkers.add(card);
            tableau.get(i).add(card);
            card.touchable = true;
            card.setListTypeIndex(0, i);
            Point cardPoint = getCardPoint(i, 0);
            card.setPoint(cardPoint);
        }

        // Deals from a copy, so the list being dealt is not the one the deal may change.
        dealCards(cards, false, 0.0f, 3);
        finishDeal();
    }

    /**
     * Pops leftover cards from the end onto successive columns and stops early when only the
     * marker remains. It records the move, then either places the cards at once or animates them.
     */
    protected void returnLeftover() {
        ArrayList<TCard> cards = new ArrayList<TCard>();
        ArrayList<Point> endPoints = new ArrayList<Point>();
        int k = 0;
        int k2 = 5;
        // Size 3 means the marker plus two cards, which go to the compact columns 5 and 6.
        // Example: 12 real cards take taps of 5, 5 and 2.
        if (this.leftover.size() == 3) {
            k = 5;
            k2 = this.columnCount;
        }
        for (int i = k; i < k2; ++i) {
            if (this.leftover.size() <= 1) break;
            TCard card = this.leftover.get(this.leftover.size() - 1);
            this.leftover.remove(card);
            card.setListTypeIndexRev(0, i);
            tableau.get(i).add(card);
            card.toOpen(false);
            updateCardState(card);
            card.touchable = true;
            cards.add(card);
            // Row is `size - 2` because the marker and the first real card share row 0, as in
            // `layoutCards`.
            Point point = getCardPoint(i, tableau.get(i).size() - 2);
            endPoints.add(point);
        }
        if (cards.size() <= 0) return;

        // record the move
        if (this.autoPlay.recording) {
            this.autoPlay.recordMove(2, 0, this.leftover.size(), cards.size(), 0, 99, 0);
        }
        // Instant moves skip animation, sound and `afterMove`.
        if (this.instantMove) {
            int i = -1;
            for (TCard card2 : cards) {
                ++i;
                card2.setPoint(endPoints.get(i));
            }
            return;
        }
        this.cardView.runAfterAnimation(new Runnable() {
            @Override
            public void run() {
                clearPending();
                updateView();
            }
        });
        AppBean.playSoundEffect("se_undo");
        this.cardView.animateCards(cards, endPoints, 0.17f, 0.0f);
        afterMove();
    }

    /**
     * In touch mode 2, a tableau card that cannot pair alone is tried against each column's top
     * real card. The first match goes to the foundation; with no match the card wiggles. Other
     * modes only play the cancel sound.
     */
    protected boolean handleNoMatch(TCard card) {
        if (GameOptions.getInstance().touchMode == 2) {
            // try other cards from tableau as opposite card
            if (card.getListType() == 0) {
                for (ArrayList<TCard> column : tableau) {
                    int c = column.size();
                    if (c > 1) {
                        TCard opposite = column.get(c - 1);
                        if (opposite != card && canPair(card, opposite)) {
                            return moveToFoundation(card, opposite);
                        }
                    }
                }
            }

            AppBean.playSoundEffect("se_cancel");
            cancelSelection(card);
        } else {
            AppBean.playSoundEffect("se_cancel");
        }
        return false;
    }

    public synchronized ArrayList<TCard> getCardsAt(float x, float y) {
        ArrayList<TCard> cards = super.findCardList(x, y);
        // Only tableau lists are grabbable; leftover and foundation hits yield null.
        if (cards != null && cards.get(0).getListType() == 0) {
            return cards;
        }
        return null;
    }

    /**
     * @return null if no card at pos
     */
    public synchronized TCard findTopCardAt(TCard exclude, float x, float y) {
        // accommodate compact display: take cards by x-pos first
        for (int col = 0; col < 5; ++col) {
            // Columns 0–4 match on x and on any y above the pile bottom, so a tap anywhere down a
            // column hits its top card.
            ArrayList<TCard> list = tableau.get(col);
            TCard card = list.get(list.size() - 1);
            if (card != exclude && card.isVisible() && card.touchable) {
                // `exclude` must be non-null; a card is never matched against a card in its own
                // column.
                if (exclude.getListType() == 0 && col == exclude.getListIndex()) {
                    continue;
                }
                if (y < getPileBottom(col) && card.containsX(x)) {
                    return card;
                }
            }
        }
        // then normal handling
        for (int col = 5; col < columnCount; ++col) {
            ArrayList<TCard> list = tableau.get(col);
            TCard card = list.get(list.size() - 1);
            if (card != exclude && card.isVisible() && card.touchable) {
                if (exclude.getListType() == 0 && col == exclude.getListIndex()) {
                    continue;
                }
                // Compact columns 5 and 6 need a full hit on the card's rectangle.
                if (card.contains(x, y)) {
                    return card;
                }
            }
        }
        return null;
    }

    protected synchronized void refreshPile(int listIndex, boolean limitTouchHeight) {
        // The `limitTouchHeight` flag is not used; the column is always laid out with animation.
        layoutPile(listIndex, true);
    }

    public synchronized void clearState() {
        if (this.foundation != null)
            this.foundation.clear();
        // The foundation is emptied before the base releases the view.
        super.releaseView();
    }

    @Override
    public boolean onDrop(ArrayList<TCard> cards, TCard dropped) {
        if (!isInteractive()) return false;
        // A King pairs on its own; the base card of an empty column is no partner.
        if (dropped.getListType() == 0 && dropped.type >= 0) {
            // The dragged group's first card is paired with the drop target; `moveToFoundation`
            // returns false, leaving both in place, when their sum is not 13.
            return moveToFoundation(cards.get(0), dropped);
        }
        return false;
    }

    @Override
    public synchronized boolean onSingleTap(TCard card) {
        // The base handles the tap first; once it does, nothing else runs.
        if (super.onSingleTap(card)) return true;
        // Returns true even when not interactive, so the tap is consumed without effect.
        if (!isInteractive()) return true;

        switch (card.getListType()) {
            case 0:
                // try foundation
                if (!moveToFoundation(card, null)) {
                    handleNoMatch(card);
                }
                break;
            case 2:
                // A tap on the leftover pile deals from it, the same as `onStockTapped`.
                returnLeftover();
                break;
        }
        return true;
    }

    @Override
    public void restoreState(Bundle extras) {
        if (extras == null) return;
        long st = extras.getLong("time", -1);
        // A missing or negative "time" means nothing was saved, so the whole restore is skipped.
        if (st < 0) return;
        this.startTime = st;
        accumulatedTime = startTime;

        super.restoreState(extras);

        this.score = (int) extras.getLong("score", 0);
        this.tableau = (ArrayList<ArrayList<TCard>>) extras.getSerializable("shuffle");
        this.foundation = (ArrayList<TCard>) extras.getSerializable("alignment");
        this.leftover = (ArrayList<TCard>) extras.getSerializable("leftover");
        // Keeps the base `reserveCards` field pointing at the restored leftover list, since
        // `leftover` is only an alias.
        reserveCards = leftover;

        if (CardGame.undoManager != null)
            CardGame.undoManager.restore(extras);

        // restore pile markers and hidden cards
        for (ArrayList<TCard> list : tableau) {
            // the first card of each column is its placeholder
            TCard openCard = list.get(0);
            // Rebuilds `pileMarkers` and `hiddenCards` from the restored lists, using index 0 of
            // each column and of the leftover as its marker.
            this.pileMarkers.add(openCard);
            for (int i = 1; i < list.size(); ++i) {
                TCard card = list.get(i);
                this.hiddenCards.add(card);
            }
        }
        for (TCard card : this.foundation) {
            this.hiddenCards.add(card);
        }
        if (this.leftover.size() > 0) {
            this.pileMarkers.add(this.leftover.get(0));
            for (int i = 1; i < this.leftover.size(); ++i) {
                TCard card = this.leftover.get(i);
                this.hiddenCards.add(card);
            }
        }
    }

    protected void finishGame() {
        clearPending();
        updateView();
    }

    @Override
    public void saveState(Bundle outState) {
        // Nothing is written while not interactive, so the keys read back in `restoreState` are
        // then absent.
        if (!isInteractive()) return;

        super.saveState(outState);

        outState.putLong("score", this.score);
        outState.putSerializable("shuffle", tableau);
        outState.putSerializable("alignment", foundation);
        outState.putSerializable("leftover", leftover);
        if (CardGame.undoManager != null)
            CardGame.undoManager.save(outState);
    }

    /**
     * Check pairing for cards.
     * @param leftCard from tableau
     * @param rightCard could be null
     * @return true if pairing is OK
     */
    protected boolean canPair(TCard leftCard, TCard rightCard) {
        int rightValue = (rightCard != null) ? rightCard.no : 0;
        // Example: 6 and 7 sum to 13 and pair; with `rightCard` null, only a card whose `no` is 13
        // pairs alone.
        return leftCard.no + rightValue == 13;
    }

    void resetMinGap() {
        this.minGap = this.topOffset;
    }

    protected void computeColumnLayout(int w) {
        int spx = (int) (TCard.getStandardWidth() * 0.3f);
        // The gap is 0.3 card widths, capped so five cards and six gaps fit in `w`. Example: w =
        // 1000, card 150 gives min(45, 41) = 41.
        spx = Math.min(spx, ((w - TCard.getStandardWidth() * 5)/ 6));
        this.columnGap = spx;
        spx = TCard.getStandardWidth() + spx;
        spx = spx * 5 - this.columnGap;
        // Centres the five-column span. With those numbers: 5 × 191 − 41 = 914, so `tableauX` =
        // 43.
        this.tableauX = ((w - spx) / 2);
    }

    public synchronized void onSizeChanged(int w, int h) {
        int n = (w > h) ? 0 : 1;
        // The shorter view side is split into 7 card widths in landscape or 8 in portrait.
        // Example: 1080 / 8 = 135 before `computeScale`.
        setScaleFactor(computeScale(Math.min(this.cardView.getViewWidth(), this.cardView.getViewHeight()) / (columnCount + n), w, h, 1.0f));
        refreshLayout(w, h);
    }

    protected Point getCardPointFor(TCard card, int type, int listIndex, int levelPos) {
        switch (type) {
            case 1:
                Point p = getFoundationPoint(listIndex);
                // Shifts by half a card, so `getFoundationPoint` is treated as a card's centre
                // here.
                p.x -= TCard.getStandardWidth() / 2;
                p.y -= TCard.getStandardHeight() / 2;
                return p;
            case 0:
                // Subtracts one because the marker and the first real card share row 0.
                return getCardPoint(listIndex, levelPos - 1);
        }
        return super.getTargetPoint(card, type, listIndex, levelPos);
    }

    public float getCardScale() {
        return 0.95f;
    }

    public boolean allowsDrag() {
        return true;
    }

    @Override
    public boolean onDragStart(TCard card) {
        return true;
    }

    protected int[] getLockedIndices(TCard topCard) {
        return null;
    }

    protected int mapPileIndex(int row, int col) {
        // Example: row 0, col 1 maps to 6; row 5, col 1 stays 1.
        return (row != 5) ? col + 5 : col;
    }

    @Override
    protected boolean usesWaste() {
        return false;
    }

    // ゲーム固有の名前 (base and CardGame members under the names this game uses)
    int columnCount;
    /**
     * Fields with initializers are assigned only after the superclass constructor returns, so they
     * are unset while it runs. `leftover` has no initializer, so the value `bindAliases` gives it
     * during that constructor is kept.
     */
    int gameState;
    int layoutMode;
    int rowGap;
    int topOffset;
    int columnGap;
    int spacing;
    int minGap;
    float startX;
    float startY;
    long startTime;
    boolean canMove;
    boolean instantMove;
    ArrayList<TCard> leftover;
    /**
     * Copies the base list reference once at construction; `setupCards` copies it again before
     * each deal.
     */
    ArrayList<TCard> hiddenCards = cards;
    ArrayList<TCard> pileMarkers = bottomCards;
    ArrayList<TCard> stockList = hintCards;
    AutoPlayManager autoPlay = autoPlayManager;
    CardGameView cardView = gameView;
    Score origin = scoreView;

    /**
     * leftover is used by resetState while CardGame's constructor runs.
     */
    @Override
    protected void bindAliases() {
        super.bindAliases();
        // Runs during the base constructor, before this class's field initializers, so
        // `resetState` can already reach the leftover list.
        leftover = reserveCards;
    }

    @Override
    protected void resetGame() {
        // Routes the base reset through `resetState`, which calls the base version itself.
        resetState();
    }

    @Override
    protected int getWasteIndex() {
        return getPageCount();
    }

    @Override
    protected Point getAlignmentPoint(int index) {
        return getFoundationPoint(index);
    }

    @Override
    protected void refreshBoard() {
        layoutCards();
    }

    @Override
    protected int getTableauBottom(int pile) {
        return getPileBottom(pile);
    }

    @Override
    protected boolean isInstantItem(AutoPlayManager.PlayItem item) {
        return shouldAutoPlay(item);
    }

    @Override
    protected Point getTableauPoint(int column, int row) {
        return getCardPoint(column, row);
    }

    @Override
    protected boolean hasNoMoves() {
        // While hints are being collected, `checkAutoMove` gathers every pair instead of stopping
        // at the first.
        canMove = collectingHints;
        return checkAutoMove();
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        return isGameWon();
    }

    @Override
    protected void layoutCards(int w, int h) {
        // Set first because `layoutForSize` reads it to decide which side the leftover pile takes.
        layoutMode = stockLocation;
        layoutForSize(w, h);
        baseX = spacing;
        baseY = minGap;
    }

    @Override
    protected ArrayList<TCard> collectFromItem(AutoPlayManager.PlayItem item, ArrayList<TCard> list) {
        return filterTargetCards(item, list);
    }

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        return getPileLists();
    }

    @Override
    protected void setupCards() {
        // Refreshes the alias in case the base replaced its `cards` list since construction.
        hiddenCards = cards;
        dealInitial();
    }

    @Override
    protected void onStockTapped() {
        returnLeftover();
    }

    @Override
    protected boolean handleInvalidMove(TCard card) {
        return handleNoMatch(card);
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        return getCardsAt(x, y);
    }

    @Override
    public synchronized TCard findCardNear(TCard exclude, float x, float y) {
        return findTopCardAt(exclude, x, y);
    }

    @Override
    protected synchronized void onColumnChanged(int listIndex, boolean moved) {
        // Passes `moved` as the flag that `refreshPile` does not use.
        refreshPile(listIndex, moved);
    }

    @Override
    public synchronized void releaseView() {
        clearState();
    }

    @Override
    protected void onAnimationEnd() {
        finishGame();
    }

    @Override
    void shiftBaseY() {
        // Puts `minGap` back to `topOffset` before it becomes the base y.
        resetMinGap();
        baseY = minGap;
    }

    @Override
    protected void computeCardSpacing(int w) {
        computeColumnLayout(w);
    }

    @Override
    public synchronized void updateLayoutForSize(int w, int h) {
        onSizeChanged(w, h);
    }

    @Override
    protected Point getTargetPoint(TCard card, int type, int listIndex, int levelPos) {
        return getCardPointFor(card, type, listIndex, levelPos);
    }

    @Override
    public float getScaleFactor() {
        return getCardScale();
    }

    @Override
    public boolean isAutoMoveEnabled() {
        return allowsDrag();
    }

    @Override
    protected int[] getDropIndices(TCard card) {
        return getLockedIndices(card);
    }

    @Override
    protected int adjustIndex(int row, int col) {
        return mapPileIndex(row, col);
    }

    void updateFoundation() {
        onCardsMoved();
    }

    void updateView() {
        finishMove();
    }

    void afterMove() {
        finishMove();
    }

    Point getLeftoverPoint() {
        return getBaseOrigin();
    }

    void autoMovePair(TCard card, TCard opposite) {
        collectHintCard(card, opposite);
    }

    void showInvalid() {
        handleNoMoves();
    }

    void checkComplete() {
        onGameClear();
    }

    void layoutPile(int listIndex, boolean animate) {
        layoutColumn(listIndex, animate);
    }

    void updateCardState(TCard card) {
        bringCardFront(card);
    }

    void dealCards(ArrayList<TCard> cards, boolean animate, float startXOffset, int fromType) {
        addToWaste(cards, animate, startXOffset, fromType);
    }

    void finishDeal() {
        startDealAnimation();
    }

    void cancelSelection(TCard card) {
        wiggleCard(card);
    }

    boolean isInteractive() {
        return isTimerRunning();
    }

    void setScaleFactor(int width) {
        setCardWidth(width);
    }

    int computeScale(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    void refreshLayout(int width, int height) {
        updateLayout(width, height);
    }
}
