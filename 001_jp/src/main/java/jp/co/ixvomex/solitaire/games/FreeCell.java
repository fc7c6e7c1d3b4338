package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * The free-cell game of ids 77, 90, 91 and 95: eight columns dealt face up, four free cells and
 * four foundations built up by suit from the ace. Every column, cell and foundation keeps a base
 * card at index 0, so a list of size 1 is empty.
 */
class FreeCell extends FreecellBase {

    public FreeCell(CardGameView view, String gameId) {
        super(view, gameId);
        tableauCount = 8;
        foundationCount = 4;
        for (int i = 0; i < tableauCount; i++) {
            tableauPiles.add(new ArrayList<TCard>());
        }
        for (int i = 0; i < foundationCount; i++) {
            foundationPiles.add(new ArrayList<TCard>());
        }
        for (int i = 0; i < freeCellCount; i++) {
            freeCells.add(new ArrayList<TCard>());
        }
    }

    @Override
    protected void setupCards() {
        ArrayList<TCard> deck = new ArrayList<>(cards);
        for (int i = 0; i < tableauCount; i++) {
            TCard base = new TCard(0, -1);
            bottomCards.add(base);
            tableauPiles.get(i).add(base);
            base.touchable = true;
            base.setListTypeIndex(0, i);
            base.setPoint(getTableauPoint(i, 0));
        }
        for (int i = 0; i < foundationCount; i++) {
            TCard base = new TCard(0, -2);
            bottomCards.add(base);
            foundationPiles.get(i).add(base);
            base.touchable = true;
            base.setListTypeIndex(1, i);
            base.setPoint(getAlignmentPoint(i));
            // an empty foundation takes only an ace
            base.setTableNo(1);
        }
        for (int i = 0; i < freeCellCount; i++) {
            TCard base = new TCard(0, -2);
            bottomCards.add(base);
            freeCells.get(i).add(base);
            base.touchable = true;
            base.setListTypeIndex(4, i);
            base.setPoint(getFreeCellPosition(i));
        }
        // All cards face up, row by row: columns 0 to 3 get seven cards, 4 to 7 six.
        for (int i = 0; deck.size() > 0; i++) {
            TCard card = deck.remove(0);
            card.toOpen(false);
            card.touchable = true;
            placeTableauCard(card, i % tableauCount, i / tableauCount, 0.0F);
        }
        startDealAnimation();
    }

    @Override
    protected void refreshBoard() {
        for (TCard card : cards) {
            card.load(null);
        }
        for (TCard card : bottomCards) {
            card.load(null);
        }
        for (int i = 0; i < tableauPiles.size(); i++) {
            layoutColumn(i, false);
        }
        for (int i = 0; i < foundationPiles.size(); i++) {
            for (TCard card : foundationPiles.get(i)) {
                card.setPoint(getAlignmentPoint(i));
                bringCardFront(card);
            }
        }
        for (int i = 0; i < freeCells.size(); i++) {
            for (TCard card : freeCells.get(i)) {
                card.setPoint(getFreeCellPosition(i));
                bringCardFront(card);
            }
        }
    }

    /**
     * The free cells and the foundations share the head row: the cells on the stock side, the
     * foundations on the other.
     */
    @Override
    protected void layoutCards(int width, int height) {
        super.layoutCards(width, height);
        freeCellY = foundationY;
        if (isCompactMode()) {
            foundationX = edgeMargin;
        } else {
            foundationX = width - edgeMargin - (TCard.getStandardWidth() + columnSpacing) * foundationCount + columnSpacing;
        }
        // The cells on the stock side: FreecellBase starts a mirrored row at the right edge, off the board and over
        // the foundations; 77 keeps foundations 2 and 3 at the right edge, so its cells go between.
        if (isCompactMode()) {
            freeCellX = gameId.equals("77") ? foundationX + (TCard.getStandardWidth() + columnSpacing) * 2
                    : width - edgeMargin - (TCard.getStandardWidth() + columnSpacing) * freeCellCount + columnSpacing;
        }
        // FreecellBase reads the head row and the column step under these names.
        topRowX = foundationX;
        topRowY = foundationY;
        tableauTopY = tableauY;
        cardSpacingY = cardOverlap;
    }

    /**
     * Eight columns and a margin across; in landscape about eight card widths of height.
     */
    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        int size = Math.min(gameView.getViewWidth() / (tableauCount + 1), gameView.getViewHeight() / (tableauCount + 1));
        setCardWidth(scaleByRatio(size, width, height, 1.0F));
        updateLayout(width, height);
    }

    @Override
    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
        if (card.getListType() == 4) {
            freeCells.get(card.getListIndex()).remove(card);
        }
        super.moveCardTo(card, listType, listIndex, touchable);
        if (listType == 4) {
            freeCells.get(listIndex).add(card);
        }
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        if (playMode == 3) {
            return false;
        }
        if (isCleared()) {
            onGameClear();
            return true;
        }
        handleNoMoves();
        // With the complete-row option the cards a foundation takes go there by themselves.
        if (!completeRowEnabled) {
            autoMoves.clear();
            autoMoveTargets.clear();
        } else if (hasPendingMoves() && !isBusy()) {
            queueAutoPlay();
        }
        return false;
    }

    /**
     * Adds the moves of the free cells: a cell card to a foundation or a column, and any column
     * card to an empty cell.
     */
    @Override
    protected boolean hasNoMoves() {
        boolean none = super.hasNoMoves();
        if (!none && !collectingHints) {
            return false;
        }
        TCard emptyCell = null;
        for (ArrayList<TCard> cell : freeCells) {
            TCard card = cell.get(cell.size() - 1);
            if (card.type < 0) {
                if (emptyCell == null) {
                    emptyCell = card;
                }
                continue;
            }
            if (findDropColumn(card, -1) >= 0) {
                collectHintCard(card, null);
                none = false;
                continue;
            }
            for (ArrayList<TCard> column : tableauPiles) {
                TCard top = column.get(column.size() - 1);
                if (canStack(card, top)) {
                    collectHintCard(card, top);
                    none = false;
                    break;
                }
            }
        }
        if (emptyCell != null) {
            for (ArrayList<TCard> column : tableauPiles) {
                if (column.size() > 1) {
                    collectHintCard(column.get(column.size() - 1), emptyCell);
                    none = false;
                    break;
                }
            }
        }
        return none;
    }

    /**
     * A run moves together only when it is in sequence and the free cells and empty columns can
     * carry it: at most one card more than the free places.
     */
    private boolean isMovableRun(ArrayList<TCard> run) {
        for (int i = 1; i < run.size(); i++) {
            if (!canStack(run.get(i), run.get(i - 1))) {
                return false;
            }
        }
        return run.size() <= countFreeSlots() + 1;
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        ArrayList<TCard> list = super.findCardList(x, y);
        if (list != null) {
            return isMovableRun(list) ? list : null;
        }
        for (ArrayList<TCard> cell : freeCells) {
            TCard card = cell.get(cell.size() - 1);
            if (card.type >= 0 && card.contains(x, y)) {
                list = new ArrayList<>();
                list.add(card);
                return list;
            }
        }
        return null;
    }

    @Override
    public synchronized TCard findCardAt(float x, float y) {
        TCard card = super.findCardAt(x, y);
        if (card != null) {
            return card;
        }
        for (ArrayList<TCard> cell : freeCells) {
            TCard top = cell.get(cell.size() - 1);
            if (top.contains(x, y)) {
                return top;
            }
        }
        return null;
    }

    @Override
    public synchronized TCard findCardNear(TCard baseCard, float x, float y) {
        TCard card = super.findCardNear(baseCard, x, y);
        if (card != null) {
            return card;
        }
        for (ArrayList<TCard> cell : freeCells) {
            TCard top = cell.get(cell.size() - 1);
            if (top != baseCard && top.contains(x, y)) {
                return top;
            }
        }
        return null;
    }

    @Override
    public boolean onDragStart(TCard card) {
        return card.type >= 0;
    }

    @Override
    public boolean onDrop(ArrayList<TCard> cards, TCard target) {
        if (!isTimerRunning()) {
            return false;
        }
        switch (target.getListType()) {
            case 0:
                if (tryDropStack(cards, target)) {
                    AppBean.playSoundEffect("se_put_s");
                    return true;
                }
                break;
            case 1:
                if (cards.size() == 1) {
                    return moveToFoundation(cards.get(0), target.getListIndex(), true);
                }
                break;
            case 4:
                if (cards.size() == 1 && cards.get(0).getListType() != 4) {
                    if (moveToFreeCell(cards.get(0), target.getListIndex())) {
                        AppBean.playSoundEffect("se_put_s");
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * A tapped top card goes to a foundation, else to a column or a free cell. A tapped card
     * inside a column takes its run to another column.
     */
    @Override
    public synchronized boolean onSingleTap(TCard card) {
        if (super.onSingleTap(card)) {
            return true;
        }
        if (!isTimerRunning()) {
            return true;
        }
        int listType = card.getListType();
        if (card.type < 0 || (listType != 0 && listType != 4)) {
            return true;
        }
        if (listType == 0 && !isTopCard(card)) {
            ArrayList<TCard> run = cardsFrom(card);
            if (!isMovableRun(run) || !findAutoMoveTarget(run, card.getListIndex(), true)) {
                AppBean.playSoundEffect("se_cancel");
                wiggleCard(card);
            }
            return true;
        }
        if (!moveToFoundation(card, -1, true)) {
            handleInvalidMove(card);
        }
        return true;
    }

    @Override
    public void saveState(Bundle bundle) {
        if (!isTimerRunning()) {
            return;
        }
        super.saveState(bundle);
        bundle.putSerializable("shuffle", tableauPiles);
        bundle.putSerializable("alignment", foundationPiles);
        bundle.putSerializable("reserve", freeCells);
        if (undoManager != null) {
            undoManager.save(bundle);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        long time = bundle.getLong("time", -1);
        // A negative time means nothing was saved.
        if (time < 0) {
            return;
        }
        accumulatedTime = time;
        super.restoreState(bundle);
        tableauPiles = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("shuffle");
        foundationPiles = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("alignment");
        freeCells = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("reserve");
        if (undoManager != null) {
            undoManager.restore(bundle);
        }
        // Index 0 of every list is its base card; the cards above it are play cards.
        ArrayList<ArrayList<TCard>> lists = new ArrayList<>(tableauPiles);
        lists.addAll(foundationPiles);
        lists.addAll(freeCells);
        for (ArrayList<TCard> list : lists) {
            bottomCards.add(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                cards.add(list.get(i));
            }
        }
    }
}
