/*
 * Runs a pair-removal solitaire on the KlondikeBase engine. Seven tableau piles are dealt one to
 * seven cards with the top card opened, and the rest go to the stock. Two exposed cards whose no
 * values sum to 15, or to 2, are matched and moved together onto a single foundation pile. Each
 * tableau and foundation pile starts with a placeholder card, so a tableau pile of size 1 counts
 * as empty throughout. A tap, drop or auto-play move leads to tryMoveSelectedToTableau, which
 * records the pair, moves both cards to the foundation, refills emptied piles from the stock or
 * else the waste, and queues the pile updates and the win check on the view. The overrides near
 * the end map base-class hooks onto this class's own method names.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class FifteenRush extends KlondikeBase {

    /**
     * Sets the pile counts and creates one empty list per pile; createDeck later puts a
     * placeholder into each list, so these lists must exist before a deal.
     */
    public FifteenRush(CardGameView view, String name) {
        super(view, name);
        this.usesCustomRules = true;
        this.foundationPileCount = 1;
        this.tableauPileCount = 7;
        for (int i = 0; i < this.tableauPileCount; i++) {
            this.tableauPiles.add(new ArrayList<>());
        }
        for (int i = 0; i < this.foundationPileCount; i++) {
            this.foundationPiles.add(new ArrayList<>());
        }
    }

    /**
     * Detaches a stock card (list type 2) and returns {0, its former index}. The index is looked
     * up only while AutoPlayManager is recording, and must be read before remove, after which
     * indexOf would give -1. Cards from any other list are left in place and null is returned.
     */
    protected int[] removeStockCard(TCard tCard) {
        if (tCard.getListType() == 2) {
            int[] position = {0, this.autoPlayManager.recording ? this.stockPile.indexOf(tCard) : 0};
            this.stockPile.remove(tCard);
            return position;
        }
        return null;
    }

    @Override
    protected void onGameReset() {
        super.onGameReset();
    }

    /**
     * Places foundation cell i. In portrait the cells run four to a row (row i / 4) with card
     * width plus 3 per column; in landscape they stack in one column when verticalCells is set,
     * otherwise they share one row at cellY. With a single foundation pile, createDeck asks only
     * for i = 0.
     */
    protected Point getCellPoint(int i) {
        Point point = new Point();
        if (gameView.getScreenWidth() < gameView.getScreenHeight()) {
            point.x = MiscUtils.computeModulo(i, 4, TCard.getStandardWidth() + 3, this.cellX);
            point.y = MiscUtils.computeCardHeightOffset(1, i / 4, this.cellY);
        } else if (verticalCells) {
            point.x = MiscUtils.computeModulo(i, 1, TCard.getStandardWidth() + 2, this.cellX);
            point.y = MiscUtils.computeQuotient(i, 1, TCard.getStandardHeight() + 2, this.cellY);
        } else {
            point.x = MiscUtils.computeCardOffset(2, i, this.cellX);
            point.y = this.cellY;
        }
        return point;
    }

    protected void onCardRemoved(TCard card) {
    }

    /**
     * Accepts only auto-play items going from the stock (2) or waste (3) to the tableau (0).
     * handleAutoPlayMove singles out the same kind of item.
     */
    protected boolean canAutoPlayWasteMove(AutoPlayManager.PlayItem playItem) {
        byte type = playItem.from.type;
        if (type == 2 || type == 3) {
            if (playItem.to.type == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backs hasNoMoves. When hints are not being collected it returns false as soon as one
     * matching pair exists; while collecting it records every pair instead. The candidates are the
     * top card of each tableau pile holding more than its placeholder, plus the waste top.
     */
    protected boolean hasAutoMove() {
        ArrayList<TCard> topCards = new ArrayList<>();
        Iterator<ArrayList<TCard>> pileIterator = this.tableauPiles.iterator();
        while (pileIterator.hasNext()) {
            ArrayList<TCard> pile = pileIterator.next();
            if (pile.size() > 1) {
                topCards.add((TCard) MiscUtils.getReverseIndex(pile, 1));
            }
        }
        if (this.wastePile.size() > 0) {
            ArrayList<TCard> waste = this.wastePile;
            topCards.add(waste.get(waste.size() - 1));
        }
        Iterator<TCard> firstIterator = topCards.iterator();
        while (firstIterator.hasNext()) {
            TCard first = firstIterator.next();
            Iterator<TCard> secondIterator = topCards.iterator();
            while (secondIterator.hasNext()) {
                TCard second = secondIterator.next();
                // Both orders of every pair are visited, and since the rank test is a sum, a
                // matching pair normally passes in both orders, so it is hinted twice.
                if (first != second && canStack(first, second)) {
                    if (!this.collectingHints) {
                        return false;
                    }
                    addHint(first, second);
                }
            }
        }
        // With no redeal left the result is true, even when hints were just collected; otherwise
        // the stock top becomes the hint when no pair was found, and false is returned.
        if (!hasStockMove()) {
            return true;
        }
        if (this.hints.size() == 0) {
            addHint((TCard) MiscUtils.getReverseIndex(this.stockPile, 1), null);
        }
        return false;
    }

    /**
     * Backs dealIfStuck and checkGameEnd. The game counts as cleared once the stock holds at most
     * one card, the waste is empty and every tableau pile is down to its placeholder; onGameClear
     * then runs and true is returned. Any other layout calls resetClearState and returns false, as
     * does gameState 3.
     */
    protected synchronized boolean isGameWon() {
        if (this.gameState == 3) {
            return false;
        }
        if (this.stockPile.size() > 1) {
            resetClearState();
            return false;
        } else if (this.wastePile.size() != 0) {
            resetClearState();
            return false;
        } else {
            int i = 0;
            while (i < this.tableauPileCount) {
                if (this.tableauPiles.get(i).size() > 1) {
                    resetClearState();
                    return false;
                }
                i++;
            }
            onGameClear();
            return true;
        }
    }

    @Override
    protected void layoutCards(int width, int height) {
        // Tableau cards overlap by half a card height, used as both the vertical offset and the
        // overlap.
        int standardHeight = (int) (((double) TCard.getStandardHeight()) * 0.5d);
        this.cardOffsetY = standardHeight;
        cardOverlap = standardHeight;
        layoutSide = stockLocation;
        // Width is budgeted for nine card columns: the seven tableau piles plus two more.
        int columns = this.tableauPileCount + 2;
        // The gap is 30% of a card width, reduced to split the leftover width over columns + 1
        // gaps, and never below 2. Example: width 1000 and card width 100 give min(30, (1000 -
        // 900) / 10) = 10.
        this.cardGapX = Math.min((int) (((float) TCard.getStandardWidth()) * 0.3f), (width - (TCard.getStandardWidth() * columns)) / (columns + 1));
        this.cardGapX = Math.max(2, this.cardGapX);
        cardSpacing = this.cardGapX;
        // max is the outer margin, at least 10; in the example it is 10, and the seven piles span
        // (100 + 10) * 7 - 10 = 760.
        int max = Math.max(10, this.cardGapX);
        int tableauWidth = ((TCard.getStandardWidth() + this.cardGapX) * this.tableauPileCount) - this.cardGapX;
        this.cellY = (int) (((float) TCard.getStandardHeight()) * 0.2f);
        // The foundation cell is centred horizontally: (1000 - 100) / 2 = 450 in the example.
        this.cellX = (width - TCard.getStandardWidth()) / 2;
        // layoutSide copies stockLocation. Value 1 puts the waste at the right edge via
        // subtractCardWidth; any other value puts it at the left margin.
        if (1 == layoutSide) {
            this.wasteX = MiscUtils.subtractCardWidth(width, max);
        } else {
            this.wasteX = max;
        }
        if (1 == layoutSide) {
            // Space left over after the tableau, the waste card and two margins is halved: (1000 -
            // 760 - 100 - 20) / 2 = 60.
            this.tableauX = ((width - tableauWidth) - TCard.getStandardWidth()) - (max * 2);
            this.tableauX /= 2;
        } else {
            // With the waste on the left, the same half-gap is measured from the waste's right
            // edge (10 + 100), so tableauX becomes 170 in the example.
            int wasteRight = this.wasteX + TCard.getStandardWidth();
            this.tableauX = ((width - tableauWidth) - TCard.getStandardWidth()) - (max * 2);
            this.tableauX = (this.tableauX / 2) + wasteRight;
        }
        // The tableau starts 1.1 card heights below the foundation row; the waste shares the
        // foundation's top.
        this.tableauY = (int) (((float) this.cellY) + (((float) TCard.getStandardHeight()) * 1.1f));
        this.wasteY = this.cellY;
        // In portrait, side 1 hands the score to MiscUtils.setScorePosition with the screen width
        // and any other side pins it at the origin; landscape swaps the two cases.
        if (width < height) {
            if (1 == layoutSide) {
                MiscUtils.setScorePosition(scoreView, width, 0.0f);
            } else {
                scoreView.setPosition(0.0f, 0.0f);
            }
        } else if (1 == layoutSide) {
            scoreView.setPosition(0.0f, 0.0f);
        } else {
            MiscUtils.setScorePosition(scoreView, width, 0.0f);
        }
    }

    /**
     * Backs isInstantItem. The result is true only when something can refill a pile (waste not
     * empty, or stock above one card) and at least one tableau pile holds only its placeholder.
     */
    protected boolean hasFreeSlot(AutoPlayManager.PlayItem playItem) {
        if (this.wastePile.size() <= 0 && this.stockPile.size() <= 1) {
            return false;
        }
        for (int i = 0; i < this.tableauPileCount; i++) {
            if (this.tableauPiles.get(i).size() <= 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canStack(TCard first, TCard second) {
        // In gameState 3 every pair is accepted.
        if (this.gameState == 3) {
            return true;
        }
        // A second card with negative type never matches.
        if (second.type < 0) {
            return false;
        }
        // A pair matches when its ranks add up to 15 or to 2.
        int sum = first.no + second.no;
        // For example 6 + 9 and 2 + 13 give 15, two cards with no 1 give 2, and 7 + 7 = 14 is
        // rejected.
        if (sum != 15 && sum != 2) {
            return false;
        }
        return true;
    }

    /**
     * Deals a triangle from the front of the deck list: pile 0 gets one card and pile 6 gets
     * seven, 28 in all, each made touchable.
     */
    protected void dealCards() {
        ArrayList<TCard> cards = createDeck();
        int count = 1;
        for (int pile = 0; pile < this.tableauPileCount; pile++) {
            for (int row = 0; row < count; row++) {
                TCard card = cards.remove(0);
                card.touchable = true;
                placeOnTableau(card, pile, row, 0.0f);
            }
            count++;
        }
        // Only the last card of each pile is opened.
        for (int pile = 0; pile < this.tableauPileCount; pile++) {
            ((TCard) MiscUtils.getReverseIndex(this.tableauPiles.get(pile), 1)).toOpen(false);
        }
        // Every card left undealt goes through moveCardsToPile without animation.
        moveCardsToPile(cards, false, 0.0f, 3);
        // Piles are laid out only after all cards are placed, and before onDealFinished.
        for (int pile = 0; pile < this.tableauPiles.size(); pile++) {
            layoutTableauPile(pile, false);
        }
        onDealFinished();
    }

    /**
     * Direct moves to the foundation are always refused; cards reach it only as matched pairs
     * through tryMoveSelectedToTableau.
     */
    protected synchronized boolean isDropAllowed(TCard tCard, int i, boolean z) {
        return false;
    }

    /**
     * dealFromStock and dealToColumns both resolve to refillEmptyPiles, so a deal and a post-move
     * fill behave the same.
     */
    protected ArrayList<TCard> fillEmptyPilesFromStock(ArrayList<TCard> cards, ArrayList<Point> points) {
        return refillEmptyPiles(cards, points);
    }

    /**
     * Tap handling for an open card. Tableau piles are checked in order, and the first top card
     * that pairs with it wins; the waste top is checked only after them. The pair is then moved
     * via tryMoveSelectedToTableau.
     */
    protected boolean tryAutoMoveCard(TCard tCard, int i) {
        ArrayList<TCard> selected = new ArrayList<>();
        selected.add(tCard);
        Iterator<ArrayList<TCard>> pileIterator = this.tableauPiles.iterator();
        while (pileIterator.hasNext()) {
            ArrayList<TCard> pile = pileIterator.next();
            if (pile.size() > 1) {
                TCard topCard = (TCard) MiscUtils.getReverseIndex(pile, 1);
                // The topCard != tCard test keeps a card from pairing with itself when it tops its
                // own pile.
                if (topCard != tCard && canStack(tCard, topCard)) {
                    tryMoveSelectedToTableau(selected, topCard);
                    return true;
                }
            }
        }
        if (this.wastePile.size() > 0) {
            TCard wasteTop = (TCard) MiscUtils.getReverseIndex(this.wastePile, 1);
            if (wasteTop != tCard && canStack(tCard, wasteTop)) {
                tryMoveSelectedToTableau(selected, wasteTop);
                return true;
            }
        }
        // With no partner, the card goes back to its place with the cancel sound.
        AppBean.playSoundEffect("se_cancel");
        returnCardToPlace(tCard);
        return false;
    }

    /**
     * When the base search finds nothing, the waste top counts as a target if it contains the
     * point and is not the card being dragged.
     */
    @Override
    public synchronized TCard findCardNear(TCard tCard, float x, float y) {
        TCard found = super.findCardNear(tCard, x, y);
        if (found != null) {
            return found;
        }
        if (this.wastePile.size() > 0) {
            ArrayList<TCard> waste = this.wastePile;
            TCard wasteTop = waste.get(waste.size() - 1);
            if (tCard != wasteTop && wasteTop.contains(x, y)) {
                return wasteTop;
            }
        }
        return null;
    }

    @Override
    protected void handleAutoPlayMove(ArrayList<TCard> cards, AutoPlayManager.PlayItem playItem) {
        // Every auto-play item goes to the base class except a stock- or waste-to-tableau item
        // that comes with a non-null card list.
        byte type = playItem.from.type;
        if (type != 2 && type != 3) {
            super.handleAutoPlayMove(cards, playItem);
        } else if (playItem.to.type != 0 || cards == null) {
            super.handleAutoPlayMove(cards, playItem);
        }
    }

    protected ArrayList<TCard> fillEmptyPilesAfterMove(ArrayList<TCard> cards, ArrayList<Point> points) {
        return refillEmptyPiles(cards, points);
    }

    // Fills each empty tableau pile from the stock, or from the waste once the stock is used up.
    private ArrayList<TCard> refillEmptyPiles(ArrayList<TCard> cards, ArrayList<Point> points) {
        // A pile of size 1 or less holds only its placeholder, so it is treated as empty.
        for (int i = 0; i < this.tableauPileCount; i++) {
            if (this.tableauPiles.get(i).size() <= 1) {
                TCard card = null;
                boolean fromStock = false;
                int size = this.stockPile.size();
                // The stock counts as having a card only above size 1; its top card is opened
                // without animation before it moves.
                if (size > 1) {
                    TCard stockCard = this.stockPile.get(size - 1);
                    this.stockPile.remove(size - 1);
                    stockCard.toOpen(false);
                    card = stockCard;
                    fromStock = true;
                } else {
                    // Once the stock is spent, the waste top is used instead. size is set to the
                    // waste size so that the recorded index size - 1 points at the card just
                    // taken.
                    int wasteSize = this.wastePile.size();
                    if (wasteSize > 0) {
                        ArrayList<TCard> waste = this.wastePile;
                        card = waste.get(wasteSize - 1);
                        this.wastePile.remove(wasteSize - 1);
                        size = wasteSize;
                    }
                }
                if (card != null) {
                    AutoPlayManager manager = autoPlayManager;
                    // The move is recorded before setListTypeIndex runs, so getListType still
                    // reports the source pile.
                    if (manager.recording) {
                        manager.recordMove(card.getListType(), 0, size - 1, 1, 0, i, this.tableauPiles.get(i).size());
                    }
                    this.tableauPiles.get(i).add(card);
                    card.setListTypeIndex(0, i);
                    // The card and its destination are appended to the caller's lists;
                    // tryMoveSelectedToTableau passes its pair lists here, so refills animate
                    // together with the pair.
                    cards.add(card);
                    points.add(getTableauPoint(i, 0));
                    // The counter is updated only for cards taken from the stock.
                    if (this.counterText != null && fromStock) {
                        updateStockCount();
                    }
                }
            }
        }
        return cards;
    }

    /**
     * Drops count only while the timer runs and only onto a tableau or waste card; the dropped
     * list must hold exactly one card to form a pair.
     */
    @Override
    public boolean onDrop(ArrayList<TCard> cards, TCard tCard) {
        if (!isInputEnabled()) {
            return false;
        }
        if (tCard.getListType() == 0 || tCard.getListType() == 3) {
            return tryMoveSelectedToTableau(cards, tCard);
        }
        return false;
    }

    /**
     * Returns true for every tap the base class does not take, so the tap is consumed even when
     * nothing moves, including while the timer is stopped.
     */
    @Override
    public synchronized boolean onSingleTap(TCard tCard) {
        if (super.onSingleTap(tCard)) {
            return true;
        }
        if (!isInputEnabled()) {
            return true;
        }
        switch (tCard.getListType()) {
            case 0:
                ArrayList<TCard> pile = this.tableauPiles.get(tCard.getListIndex());
                // Only the top card of a tableau pile reacts: a closed one is opened, an open one
                // looks for a partner.
                if (tCard == pile.get(pile.size() - 1)) {
                    if (tCard.isClose()) {
                        tCard.toOpen(true);
                        break;
                    } else {
                        autoMoveCard(tCard);
                        break;
                    }
                }
                break;
            case 2:
                drawFromStock();
                break;
            case 3:
                // A waste entry with negative type, tapped once the stock is down to one card,
                // sends the waste pile through moveCardsToPile; while the stock still has cards,
                // that tap does nothing.
                if (tCard.type < 0) {
                    if (this.stockPile.size() <= 1) {
                        moveCardsToPile(this.wastePile, true, 0.0f, 3);
                        break;
                    }
                } else {
                    autoMoveCard(tCard);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Removes a matched pair. tCard is the card tapped or dropped onto, and the selection must be
     * exactly one card.
     */
    private boolean tryMoveSelectedToTableau(ArrayList<TCard> selected, TCard tCard) {
        TCard source = tCard;
        if (selected.size() != 1) {
            AppBean.playSoundEffect("se_cancel");
            return false;
        }
        TCard dragged = selected.get(0);
        if (!canStack(dragged, tCard)) {
            AppBean.playSoundEffect("se_cancel");
            return false;
        }
        // For recording, a waste card is the source and the tableau card the target, so the roles
        // swap when tCard is on the waste. The foundation size from before the pair lands is
        // passed along.
        if (autoPlayManager.recording) {
            int size = this.foundationPiles.get(0).size();
            TCard target;
            if (tCard.getListType() == 3) {
                target = dragged;
            } else {
                target = source;
                source = dragged;
            }
            // A source that is not on the tableau is looked up in the waste and recorded with pile
            // index 0.
            int sourceIndex = source.getListType() == 0 ? this.tableauPiles.get(source.getListIndex()).indexOf(source) : this.wastePile.indexOf(source);
            int targetIndex = this.tableauPiles.get(target.getListIndex()).indexOf(target);
            int sourceListIndex = source.getListType() == 0 ? source.getListIndex() : 0;
            int targetListIndex = target.getListIndex();
            autoPlayManager.recordPairMove(source.getListType(), sourceListIndex, sourceIndex, target.getListType(), targetListIndex, targetIndex, 1, 0, size);
        }
        ArrayList<TCard> pair = new ArrayList<>();
        pair.add(dragged);
        pair.add(tCard);
        // pileIndexes keeps the tableau pile each card left, or -1 for the waste and stock, for
        // onTableauPileChanged and onPilesChanged.
        int[] pileIndexes = new int[2];
        int index = -1;
        Iterator<TCard> pairIterator = pair.iterator();
        while (pairIterator.hasNext()) {
            TCard card = pairIterator.next();
            index++;
            int pileIndex = -1;
            if (card.getListType() == 3) {
                this.wastePile.remove(card);
                updateWastePile();
            } else if (card.getListType() == 2) {
                this.stockPile.remove(card);
            } else if (card.getListType() == 0) {
                pileIndex = card.getListIndex();
                this.tableauPiles.get(card.getListIndex()).remove(card);
                int pileSize = this.tableauPiles.get(card.getListIndex()).size();
                // If a real card is now on top of the pile, it is made touchable, and opened when
                // CardGame.undoManager is set.
                if (pileSize > 1) {
                    TCard newTop = this.tableauPiles.get(card.getListIndex()).get(pileSize - 1);
                    newTop.touchable = true;
                    if (CardGame.undoManager != null) {
                        newTop.toOpen(true);
                    }
                }
                // Relayout of the pile is queued on the view rather than run now; the index is
                // copied to a final local for the Runnable.
                final int changedPile = pileIndex;
                gameView.queueAction(new Runnable() {
                    @Override
                    public void run() {
                        FifteenRush.this.relayoutTableauPile(changedPile, false);
                    }
                });
            }
            pileIndexes[index] = pileIndex;
            if (pileIndexes[index] >= 0) {
                onTableauPileChanged(pileIndexes[index]);
            }
        }
        ArrayList<Point> points = new ArrayList<>();
        Iterator<TCard> moveIterator = pair.iterator();
        while (moveIterator.hasNext()) {
            TCard card = moveIterator.next();
            // Both cards take list type 1, index 0, and aim at the foundation cell.
            card.setListTypeIndex(1, 0);
            this.foundationPiles.get(0).add(card);
            bringToFront(card);
            points.add(new Point(this.cellX, this.cellY));
        }
        // Refilling runs after both cards have left their piles, so emptied piles are seen.
        refillEmptyPiles(pair, points);
        final int[] changedPiles = pileIndexes;
        // The pile update and then the win check are queued after the relayouts queued above.
        gameView.queueAction(new Runnable() {
            @Override
            public void run() {
                FifteenRush.this.onPilesChanged(changedPiles[0], changedPiles[1]);
            }
        });
        gameView.queueAction(new Runnable() {
            @Override
            public void run() {
                FifteenRush.this.checkGameEnd();
            }
        });
        gameView.animateCards(pair, points, 0.2f, 0.0f);
        AppBean.playSoundEffect("se_put_l");
        return true;
    }

    /**
     * Fade duration is 0.4 when animDelay is 800, and 0.2 for any other value.
     */
    protected float getSpeedFactor() {
        return this.animDelay == 800 ? 0.4f : 0.2f;
    }

    /**
     * Copies deckCards into a new list for dealing. As a side effect it puts one touchable
     * placeholder at the bottom of each tableau and foundation pile and records it in
     * placeholderCards; these placeholders are why pile sizes are compared with 1 elsewhere.
     */
    @Override
    protected ArrayList<TCard> createDeck() {
        ArrayList<TCard> cards = new ArrayList<>();
        cards.addAll(deckCards);
        for (int i = 0; i < this.tableauPileCount; i++) {
            TCard placeholder = new TCard(0, -1);
            this.placeholderCards.add(placeholder);
            this.tableauPiles.get(i).add(placeholder);
            placeholder.touchable = true;
            placeholder.setListTypeIndex(0, i);
            placeholder.setPoint(getTableauPoint(i, 0));
        }
        for (int i = 0; i < this.foundationPileCount; i++) {
            TCard placeholder = new TCard(0, -1);
            this.placeholderCards.add(placeholder);
            this.foundationPiles.get(i).add(placeholder);
            placeholder.setListTypeIndex(1, i);
            placeholder.touchable = true;
            placeholder.setPoint(getCellPoint(i));
        }
        return cards;
    }

    /**
     * A card landing on the waste takes the current waste size minus one as its fan position.
     */
    protected void updateCardOrder(TCard tCard, int i) {
        tCard.setValue1(this.wastePile.size() - 1);
    }

    /**
     * Offsets a waste card downward by value1 steps. Each step is 1/23 of the height below wasteY
     * less 2.3 card heights, and the first card sits 1.2 heights down. With screen height H and
     * card height h, position 23 lands at wasteY + 1.2h + (H - wasteY - 2.3h) = H - 1.1h, so the
     * fan's last card stays on screen.
     */
    protected Point getPileOffsetPoint(TCard tCard, int i, int i2) {
        float spacing = ((((float) gameView.getScreenHeight()) - ((float) this.wasteY)) - (((float) TCard.getStandardHeight()) * 2.3f)) / 23;
        return new Point(0.0f, (spacing * ((float) tCard.getValue1())) + (((float) TCard.getStandardHeight()) * 1.2f));
    }

    /**
     * Card width is sized so nine cards fit the screen width, or thirteen in landscape, before the
     * layout is redone.
     */
    public synchronized void moveCardsAnimated(int width, int height) {
        int cellWidth = gameView.getScreenWidth() / (this.tableauPileCount + 2);
        if (width > height) {
            cellWidth = gameView.getScreenWidth() / 13;
        }
        setCardPositions(computeCardPositions(cellWidth, width, height, 1.0f));
        relayout(width, height);
    }

    /**
     * For the waste, value1 must be set before getPileOffsetPoint reads it; the offset is then
     * added to the waste origin. Other lists use the base calculation.
     */
    @Override
    protected Point getTargetPoint(TCard tCard, int listType, int listIndex, int position) {
        if (listType != 3) {
            return super.getTargetPoint(tCard, listType, listIndex, position);
        }
        tCard.setValue1(position);
        Point pileOffsetPoint = getPileOffsetPoint(tCard, 3, -1);
        pileOffsetPoint.x += (float) this.wasteX;
        pileOffsetPoint.y += (float) this.wasteY;
        return pileOffsetPoint;
    }

    /**
     * The waste is never recycled into the stock.
     */
    protected boolean canRecycleWaste() {
        return false;
    }

    public int getRedealCount() {
        return 1;
    }

    @Override
    protected int getFoundationCount() {
        return 3;
    }

    public boolean canAutoFinish() {
        return true;
    }

    public float getCardScale() {
        return 0.95f;
    }

    protected boolean isFreeCellGame() {
        return false;
    }

    protected boolean isCardSelectable(TCard tCard) {
        return false;
    }

    // ------------------------------------------------------------------
    // FifteenRush's names for the piles, positions and KlondikeBase / CardGame members

    boolean usesCustomRules;
    int foundationPileCount;
    int tableauPileCount;
    /**
     * Layout values written by layoutCards and read by the point helpers.
     */
    int cardOffsetY;
    int cardGapX;
    int cellX;
    int cellY;
    int wasteX;
    int wasteY;
    int layoutSide;
    /**
     * These alias the base lists hintCards and bottomCards as they stand when this object's field
     * initializers run, just after the superclass constructor returns.
     */
    ArrayList<TCard> hints = hintCards;
    ArrayList<TCard> placeholderCards = bottomCards;
    /**
     * Set in bindAliases to the base cards list; createDeck copies from it.
     */
    ArrayList<TCard> deckCards;

    @Override
    protected void bindAliases() {
        super.bindAliases();
        deckCards = cards;
    }

    @Override
    protected void resetGame() {
        super.resetGame();
        onGameReset();
    }

    @Override
    protected int[] takeFromReserve(TCard card) {
        return removeStockCard(card);
    }

    @Override
    protected Point getCardPosition(int i) {
        return getCellPoint(i);
    }

    @Override
    protected Point getBaseOrigin() {
        return new Point(wasteX, wasteY);
    }

    @Override
    protected void setupTableNo(TCard card) {
        onCardRemoved(card);
    }

    @Override
    protected boolean isTableauMove(AutoPlayManager.PlayItem playItem) {
        return canAutoPlayWasteMove(playItem);
    }

    /**
     * hasNoMoves and dealIfStuck return the results of hasAutoMove and isGameWon unchanged.
     */
    @Override
    protected boolean hasNoMoves() {
        return hasAutoMove();
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        return isGameWon();
    }

    @Override
    protected boolean isInstantItem(AutoPlayManager.PlayItem playItem) {
        return hasFreeSlot(playItem);
    }

    @Override
    protected void setupCards() {
        dealCards();
    }

    @Override
    protected synchronized boolean moveToFoundation(TCard card, int index, boolean animate) {
        return isDropAllowed(card, index, animate);
    }

    @Override
    protected ArrayList<TCard> dealFromStock(ArrayList<TCard> cards, ArrayList<Point> points) {
        return fillEmptyPilesFromStock(cards, points);
    }

    @Override
    protected ArrayList<TCard> dealToColumns(ArrayList<TCard> cards, ArrayList<Point> points) {
        return fillEmptyPilesAfterMove(cards, points);
    }

    @Override
    protected boolean tryTapMove(TCard card, int tapType) {
        return tryAutoMoveCard(card, tapType);
    }

    @Override
    protected void onMoveFinished(ArrayList<TCard> cards, AutoPlayManager.PlayItem playItem) {
        handleAutoPlayMove(cards, playItem);
    }

    @Override
    protected float getFadeDuration() {
        return getSpeedFactor();
    }

    @Override
    protected void setCardValue(TCard card, int index) {
        updateCardOrder(card, index);
    }

    @Override
    protected Point calcCardPoint(TCard card, int stackCount, int index) {
        return getPileOffsetPoint(card, stackCount, index);
    }

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        moveCardsAnimated(width, height);
    }

    @Override
    protected boolean isRedealAllowed() {
        return canRecycleWaste();
    }

    @Override
    protected int getRedealLimit() {
        return getRedealCount();
    }

    @Override
    public boolean canAutoComplete() {
        return canAutoFinish();
    }

    @Override
    public float getScaleFactor() {
        return getCardScale();
    }

    @Override
    protected boolean isFreeCellAllowed() {
        return isFreeCellGame();
    }

    @Override
    protected boolean isMovable(TCard card) {
        return isCardSelectable(card);
    }

    /**
     * The helpers from here on give base-class operations local names and add no logic.
     */
    private void addHint(TCard card, TCard target) {
        collectHintCard(card, target);
    }

    private boolean hasStockMove() {
        return canRedeal();
    }

    private void placeOnTableau(TCard card, int col, int row, float delay) {
        placeTableauCard(card, col, row, delay);
    }

    private void moveCardsToPile(ArrayList<TCard> list, boolean animate, float x, int fromType) {
        addToWaste(list, animate, x, fromType);
    }

    private void layoutTableauPile(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    void relayoutTableauPile(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    private void returnCardToPlace(TCard card) {
        returnCard(card);
    }

    /**
     * Input is enabled only while the game timer runs.
     */
    private boolean isInputEnabled() {
        return isTimerRunning();
    }

    private void autoMoveCard(TCard card) {
        tryTapMove(card, 0);
    }

    private void drawFromStock() {
        redealStock();
    }

    private void updateWastePile() {
        enableLastStockCard();
    }

    private void bringToFront(TCard card) {
        bringCardFront(card);
    }

    /**
     * Runs the win check for its side effects; the result is dropped.
     */
    void checkGameEnd() {
        dealIfStuck();
    }

    private void updateStockCount() {
        updateCounter();
    }

    private void setCardPositions(int width) {
        setCardWidth(width);
    }

    private int computeCardPositions(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    private void relayout(int width, int height) {
        updateLayout(width, height);
    }
}
