/*
 * Plays a two-deck Klondike-style game with ten tableau columns, eight foundations and a reserve
 * that holds only kings. The reserve list always starts with a placeholder card added at deal
 * time. Its card positions come from reserveX and reserveY, which layoutCards computes. Moves into
 * the reserve go through moveToReserve, which is reached from onDrop and from tap handling in
 * touch mode 2. Leaving the reserve goes through takeFromReserve, moveCardTo and the hint and
 * stuck checks, which skip the placeholder by only reading the reserve when it holds more than one
 * entry. The reserve is saved and restored alongside the base game state.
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
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Batsford extends KlondikeBase {

    /**
     * Left edge of the reserve's first slot; layoutCards recomputes it on every layout pass and
     * reservePoint offsets from it.
     */
    protected int reserveX;
    protected int reserveY;

    /**
     * The loops have empty bodies: each call gets the target list and the current index, and its
     * return value becomes the next i with a step of 1.
     */
    public Batsford(CardGameView view, String name) {
		super(view, name);

		hasExtraPile = true;
		
		easyStockOpen = GameOptions.getInstance().easyStockOpen;

		tableauCount = 10;
		foundationCount = 8;

		for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableaus, i, 1)) {}
		for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundations, i, 1)) {}
	}

    /**
     * Index 0 is always the placeholder card from setupCards, or the first saved entry after
     * restoreState; real kings sit above it.
     */
    ArrayList<TCard> reserve = new ArrayList<TCard>();

    /**
     * Card number 13 is treated as the king, and list type 4 is the reserve, so kings already in
     * the reserve are rejected.
     */
    private boolean isKingNotInReserve(TCard card) {
        return card.no == 13 && (card.getListType() != 4);
    }

    /**
     * Counts 0 and 1 map to the same spot, and each later card shifts 2 pixels right. For example,
     * count 3 gives reserveX + 4. This lets the first king cover the placeholder exactly.
     */
    private Point reservePoint(int count) {
        int count_ = count > 0 ? (count - 1) : count;
        return new Point(reserveX + count_ * 2, reserveY);
    }

    @Override
    public float getScaleFactor() {
		return 0.95f;
	}

    @Override
	public boolean isTwoDeckGame() { return true; }

    @Override
    protected int getStackCount() {
        return 1;
    }

    @Override
	public int animationMode() {
		return 2;
	}
	
	@Override
	protected boolean usesReserve() { return true; }


    @Override
    protected boolean collectReserveCardAt(float x, float y, ArrayList<TCard> targetList) {
        // A size of one means only the placeholder is present, which is never collected.
        int cnt = reserve.size();
        if (cnt > 1) {
            TCard card = reserve.get(cnt - 1);
            if (card.contains(x, y)) {
                targetList.add(card);
                return true;
            }
        }
        return false;
    }

    @Override
    protected Point getCardPosition(int x) {

        Point p = new Point();
        if (gameView.getViewWidth() < gameView.getViewHeight()) {
            // In portrait the foundation index is split four per row, with x / 4 feeding the row
            // offset, so slot 5 lands in the second row.
            p.x = MiscUtils.computeModulo(x, 4, TCard.getStandardWidth() + 3, foundationX);
            p.y = MiscUtils.computeCardHeightOffset(1, x / 4, foundationY);

        } else if (landscapeLayout) {
            // With landscapeLayout the foundations form two columns, and x / 2 picks the row.
            p.x = MiscUtils.computeModulo(x, 2, TCard.getStandardWidth() + 2, foundationX);
            p.y = MiscUtils.computeQuotient(x, 2, TCard.getStandardHeight() + 2, foundationY);

        } else {
            p.x = MiscUtils.computeCardOffset(2, x, foundationX);
            p.y = foundationY;
        }
        return p;
    }

    @Override
    protected int listOffset(int listType) {
        return super.listOffset(listType);
    }

    @Override
    protected int[] takeFromReserve(TCard card) {
        // Only reserve cards are removed here; any other list type returns null so the caller
        // handles it. The index is real only while recording, so the recorded move can be
        // replayed; otherwise it is 0.
        if (card.getListType() == 4) {
            int origListIndex = reserve.indexOf(card);
            int cardIndex = autoPlayManager.recording ? origListIndex : 0;
            reserve.remove(card);
            return new int[]{0, cardIndex};
        }
        return null;
    }

    @Override
    protected int[] takeFromReserveForDrag(TCard card) {
        if (card.getListType() == 4) {
            int origListIndex = reserve.indexOf(card);
            int cardIndex = autoPlayManager.recording ? origListIndex : 0;
            reserve.remove(card);
            return new int[]{0, cardIndex};
        }
        return null;
    }

    @Override
	protected void resetGame() {
		super.resetGame();
		redealCount = 0;
	}

	@Override
	public synchronized void updateLayoutForSize(int width, int height) {
		// landscapeLayout is set only when the view is wider than tall and the classic landscape
		// option is off, and layoutCards reads it afterwards.
		landscapeLayout = !GameOptions.getInstance().landscapeClassicLayout && width > height;

        // Card width is based on view width: one-eleventh in portrait, for ten columns plus a
        // margin, and one-fifteenth when wider than tall. For example, a 1100-pixel portrait view
        // gives 100.
        int baseSize = gameView.getViewWidth() / (tableauCount + 1);
        if (width > height) {
            baseSize = gameView.getViewWidth() / 15;
        }

        setCardWidth(scaleByRatio(baseSize, width, height, 1f));
        updateLayout(width, height);
	}

    @Override
    protected void layoutCards(int width, int height) {

        // The steps below depend on order. The foundation and tableau positions must be final
        // before getCardPosition and getCardX are used to centre the reserve between regions.
        foundationY = calcSpacing(width, height);
        foundationX = MiscUtils.computeRightOffset(3, 4, width, 10);
        cardOverlap = (int)(TCard.getStandardHeight() * 0.5);

        computeCardSpacing(width);

        tableauY = (int) (foundationY + TCard.getStandardHeight() * 1.1 + Score.baseSize);

        // When handMode is 1, the foundations start at the left edge and the stock column is
        // pushed to the right edge.
        if (handMode == 1) {
            foundationX = 10;
            baseX = MiscUtils.subtractCardWidth(width, 10);

        } else {
            baseX = 10;
        }

        baseY = (int) (calcSpacing(width, height) + Score.baseSize);

        // Portrait sets tableauY from card height alone, overriding the earlier value, and then
        // adds a row for the foundations above.
        if (width < height) {
            tableauY = (int) (TCard.getStandardHeight() * 1.25);
        }

        if (width < height) {
            tableauY += TCard.getStandardHeight() + 4;

        } else {
            foundationY += Score.baseSize;

            if (handMode == 0) {
                foundationX = MiscUtils.computeRightOffset(2, 8, width, 10);
            }
        }

        // These bounds mark where the foundation block ends and starts; the reserve is centred in
        // the gap between one of them and the stock.
        int endOfReserveRegion = (int) (getCardPosition(foundationCount - 1).x + TCard.getStandardWidth());
        int startOfTableauRegion = (int) getCardPosition(0).x;

        if (width < height) {
            reserveY = (tableauY - TCard.getStandardHeight()) / 2;

            if (handMode == 1) {
                MiscUtils.setScorePosition(scoreView, width, 0.0F);
                int middleY = (int)(baseX + getCardX(1, 0));
                // Centres a card between two edges. For example, with an edge at 200, the other at
                // 600 and a card width of 100, reserveX is 200 + 200 - 50 = 350.
                reserveX = ((middleY - endOfReserveRegion) / 2) + endOfReserveRegion - (TCard.getStandardWidth() / 2);

            } else {
                scoreView.setPosition(0, 0);
                int stockX = (int)(baseX + getCardX(1, 0) + TCard.getStandardWidth());
                reserveX = ((startOfTableauRegion - stockX) / 2) + stockX - (TCard.getStandardWidth() / 2);
            }
        } else {
            reserveY = foundationY;
            if (handMode == 1) {
                scoreView.setPosition(0, 0);
                int endOfReserveRegionWithThreshold = (int)(baseX + getCardX(1, 0));
                reserveX = ((endOfReserveRegionWithThreshold - endOfReserveRegion) / 2) + endOfReserveRegion - (TCard.getStandardWidth() / 2);

            } else {
                MiscUtils.setScorePosition(scoreView, width, 0.0F);
                reserveX = (int)(baseX + getCardX(1, 0) + TCard.getStandardWidth());
                reserveX = ((startOfTableauRegion - reserveX) / 2) + reserveX - (TCard.getStandardWidth() / 2);
            }
        }

        // The landscape layout overrides the centred position: the reserve goes one and a half
        // card heights below baseY, and is clamped so its bottom stays inside the view.
        if (landscapeLayout) {
            layoutLandscape(width, height);

            reserveY = (int) (baseY + TCard.getStandardHeight() * 1.5);

            if ((reserveY + TCard.getStandardHeight()) > height) {
                reserveY = (int) (height - TCard.getStandardHeight() * 1.05f);
            }

            reserveX = baseX;

        } else {
            // When easyStockOpen is on in the classic landscape view, the stock row and the
            // tableau are pushed down.
            if (width > height && easyStockOpen) {
                baseY += TCard.getStandardHeight() * 0.2f;
                tableauY += TCard.getStandardHeight() * 0.5f;
            }

            int rate = width < height ? 2 : 1;
            int offsetX = MiscUtils.computeQuotientMinus(tableauCount, 1, TCard.getStandardWidth() + cardSpacing, cardSpacing);
            int offsetX2 = MiscUtils.computeQuotientMinus(foundationCount, rate, TCard.getStandardWidth() + 2, 2);
            // Outside landscapeLayout the foundations are aligned from tableauX. Unless handMode
            // is 1, they are shifted so the foundation block's right edge lines up with the
            // tableau's; when wider than tall, they move a further half card away.
            foundationX = tableauX;
            if (1 != handMode) {
                foundationX = foundationX + offsetX - offsetX2;
            }

            if (width > height) {
                foundationX = (int) (foundationX + TCard.getStandardWidth() * ((1 == handMode) ? -0.5f : 0.5f));
            }
        }
    }

    @Override
    protected void setupCards() {
        ArrayList<TCard> cardList = shuffledDeck();

        // The placeholder is number 0, so findCardAt and hint logic ignore it, but it remains
        // touchable and serves as the drop target for the reserve.
        TCard noCard = new TCard(0, -2);
        bottomCards.add(noCard);
        reserve.add(noCard);
        noCard.touchable = true;
        noCard.setListTypeIndex(4, 0);
        noCard.setPoint(reservePoint(0));
        noCard.setTableNo(13);

        // Column j receives j + 1 cards, so the ten columns take 1 + 2 + ... + 10 = 55 cards off
        // the shuffled deck.
        int startIndex = 1;
        for (int j = 0; j < tableauCount; j++) {
            for (int k = 0; k < startIndex; k++) {
                placeTableauCard(cardList.remove(0), j, k, 0.0F);
            }
            startIndex++;
        }

        // Only the last card of each column is opened and made touchable here.
        for (int j = 0; j < tableauCount; j++) {
            TCard card = (TCard) MiscUtils.getReverseIndex(tableaus.get(j), 1);
            card.toOpen(false);
            card.touchable = true;
        }

        // Every card left over after the tableau deal is handed to addToWaste.
        addToWaste(cardList, false, 0.0F, 3);

        for (int j = 0; j < tableaus.size(); j++) {
            layoutColumn(j, false);
        }

        afterDeal();
    }

    @Override
    protected boolean hasNoMoves() {

        for (int i = 0; i < tableauCount; i++) {
            final int cntTableau = tableaus.get(i).size();
            if (cntTableau > 1) {
                TCard card = tableaus.get(i).get(cntTableau - 1);

                if (card.isClose()) {
                    markHint(card, null);
                    return false;
                }

                // Outside hint mode, a tableau top card that can go to a foundation is moved at
                // once. If the automatic move fails, the scan continues.
                if (canMoveToFoundation(card)) {
                    if (!hintMode) {
                        if (autoMoveToFoundation(card, -1)) {
                            return false;
                        }
                    } else {
                        markHint(card, null);
                    }
                }
            }
        }

        // The waste and then the reserve top card are next offered to the foundations. The reserve
        // is read only when it holds more than the placeholder.
        int cntStock = wastePile.size();
        if (cntStock > 0) {
            TCard card = wastePile.get(cntStock - 1);
            if (canMoveToFoundation(card)) {
                if (!hintMode) {
                    autoMoveToFoundation(card, -1);
                    return false;
                }
                markHint(card, null);
            }
        }

        int cntReserve = reserve.size();
        if (cntReserve > 1) {
            TCard card = reserve.get(cntReserve - 1);
            if (canMoveToFoundation(card)) {
                if (!hintMode) {
                    autoMoveToFoundation(card, -1);
                    return false;
                }
                markHint(card, null);
            }
        }

        for (int i = 0; i < tableauCount; i++) {
            final int cntTableau = tableaus.get(i).size();
            if (cntTableau > 1) {
                TCard card = tableaus.get(i).get(cntTableau - 1);

                if (card.isClose()) {
                    markHint(card, null);
                    return false;
                }

                // A king on top of a column counts as an available move.
                if (card.no == 13) {
                    if (!hintMode) {
                        return false;
                    }
                    markHint(card, null);
                }

                // Walks down each column's face-up run from the top, stopping at the first
                // face-down card or a card numbered below 1. Each card in the run is tested
                // against the top card of every other column.
                for (int j = cntTableau - 1; j >= 0; j--) {
                    TCard srcCard = tableaus.get(i).get(j);

                    if (srcCard.isClose() || srcCard.no < 1) {
                        break;
                    }

                    for (int k = 0; k < tableauCount; k++) {
                        TCard dstCard = tableaus.get(k).get(tableaus.get(k).size() - 1);
                        if (i != k && canStack(srcCard, dstCard)) {
                            if (!hintMode) {
                                return false;
                            }
                            markHint(srcCard, null);
                        }
                    }
                }
            }
        }

        // The waste top card is then tried on each column, and a waste king counts as a move on
        // its own.
        cntStock = wastePile.size();
        if (cntStock > 0) {

            TCard srcCard = wastePile.get(cntStock - 1);

            for (int i = 0; i < tableauCount; i++) {
                final int cntTableau = tableaus.get(i).size();
                TCard dstCard = tableaus.get(i).get(cntTableau - 1);
                if (canStack(srcCard, dstCard)) {
                    if (!hintMode) {
                        return false;
                    }
                    markHint(srcCard, null);
                }
            }

            if (srcCard.no == 13) {
                if (!hintMode) {
                    return false;
                }
                markHint(srcCard, null);
            }
        }

        cntReserve = reserve.size();
        if (cntReserve > 1) {
            TCard srcCard = reserve.get(cntReserve - 1);

            for (int i = 0; i < tableauCount; i++) {
                final int cntTableau = tableaus.get(i).size();
                TCard dstCard = tableaus.get(i).get(cntTableau - 1);
                if (canStack(srcCard, dstCard)) {
                    if (!hintMode) {
                        return false;
                    }
                    markHint(srcCard, null);
                }
            }
        }

        // In hint mode, a stock that still has cards beyond its base is marked too, suggesting a
        // deal.
        if (hintMode) {
            cntStock = stockPile.size();
            if (cntStock > 1) {
                markHint(stockPile.get(cntStock - 1), null);
            }
        }

        return stockPile.size() <= 1;
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        if (gameCleared) {
            return false;
        }

        // Variation 3 never triggers auto-complete or clearing here.
        if (variation == 3) {
            return false;
        }

        if (stockPile.size() > 1) {
            onNotCleared();
            return false;
        }

        if (wastePile.size() != 0) {
            onNotCleared();
            return false;
        }

        if (reserve.size() > 1) {
            onNotCleared();
            return false;
        }

        int cnt = 0;
        for (int i = 0; i < tableauCount; i++) {
            int cntTableau = tableaus.get(i).size();
            if (cntTableau > 1) {
                // Index 0 of each column is skipped, so only cards above the base entry are
                // checked and counted.
                for (int j = 1; j < cntTableau; j++) {
                    if (!tableaus.get(i).get(j).isOpen()) {
                        onNotCleared();
                        return false;
                    }
                }
                cnt += (cntTableau - 1);
            }
        }

        // Returning true while a move is in progress would not start anything, so the busy case
        // reports false and waits for a later call.
        if (cnt > 0) {
            // every remaining tableau card is face up: finish automatically
            if (isBusy()) {
                return false;
            }

            if (!isAutoPlaying) {
                startAutoComplete();
            }

            return true;
        }

        onGameClear();
        return true;
	}
	
	@Override
	protected boolean canStack(TCard srcCard, TCard dstCard) {
		// In variation 3 any card may stack on any other.
		if (variation == 3) {
			return true;
		}

		// A negative type marks an empty column's base, which accepts only a king.
		if (dstCard.type < 0) {
			return srcCard.no == 13;
		}

		if (srcCard.isRed() == dstCard.isRed()) {
			return false;
		}

		// Alternating colours, one rank lower. For example, a red 6 goes onto a black 7, but a red
		// 6 cannot go onto a red 7 or a black 8.
		if (srcCard.no + 1 == dstCard.no) {
			return true;
		} else {
			return false;
		}

	}

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        // Adds the reserve under key 4, its list type, so it becomes a stack source. After
        // setupCards it is never empty because of the placeholder.
        SparseArray<ArrayList<ArrayList<TCard>>> sourceCardMap = super.getStackArrays();
        if (reserve.size() > 0) {
            ArrayList<ArrayList<TCard>> subList = new ArrayList<ArrayList<TCard>>();
            subList.add(reserve);
            sourceCardMap.put(4, subList);
        }
        return sourceCardMap;
    }

    @Override
    protected void moveCardTo(TCard card, int toListType, int toIndex, boolean allowTouch) {
        // List types used throughout: 0 tableau, 1 foundation, 2 stock, 3 waste, 4 reserve. The
        // card is removed from its source before its type and index change.
        final int fromListType = card.getListType();
        switch (fromListType) {
            case 0: {
                ArrayList<TCard> list = tableaus.get(card.getListIndex());
                list.remove(card);
            } break;
            case 3: {
                wastePile.remove(card);
            } break;
            case 2: {
                stockPile.remove(card);
            } break;
            case 4: {
                reserve.remove(card);
            } break;
            case 1: {
                foundations.get(card.getListIndex()).remove(card);
            } break;
        }

        card.setListTypeIndex(toListType, toIndex);

        switch (card.getListType()) {
            case 0: {
                ArrayList<TCard> list = tableaus.get(card.getListIndex());
                list.add(card);
                onCardAdded(fromListType, list, card);
            } break;
            case 3: {
                // The waste is padded with filler cards so the insert index exists. For example,
                // with toIndex 3 and a waste of size 1, two fillers are added and the card goes in
                // at index 3.
                while (toIndex > wastePile.size()) {
                    wastePile.add(new TCard(0, -1));
                }
                wastePile.add(toIndex, card);
                onCardAdded(fromListType, wastePile, card);
            } break;
            case 2: {
                stockPile.add(card);
            } break;
            case 4: {
                reserve.add(card);
            } break;
            case 1: {
                foundations.get(card.getListIndex()).add(card);
            } break;
        }

        card.touchable = allowTouch;
        bringCardFront(card);
    }

    @Override
    protected void setupTableNo(TCard card) {
        card.setTableNo(13);
    }

    @Override
    protected void updateReservePoints() {
        int index = -1;
        for (TCard card : reserve) {
            card.setPoint(reservePoint(++index));
        }
    }

    @Override
	public synchronized TCard findCardAt(float x, float y) {
		
		// The reserve is checked only after the base lookup finds nothing, and only its top card.
		// A card number of 0 excludes the placeholder.
		TCard card = super.findCardAt(x, y);
		if (card != null) {
			return card;
		}
		
		int cntReserve = reserve.size();
		if (cntReserve > 0) {
			card = reserve.get(cntReserve - 1);
			
			if (card.no > 0 && card.contains(x, y)) {
				return card;
			}
		}

		return null;
	}


    @Override
    public synchronized TCard findCardNear(TCard lastTouchedCard, float x, float y) {
        // When the drag started outside the reserve, the reserve top card gets first chance to be
        // the drop target.
        if (lastTouchedCard.getListType() != 4) {
            int cntReserve = reserve.size();
            TCard card = reserve.get(cntReserve - 1);
            if (card.contains(x, y)) {
                return card;
            }
        }
        return super.findCardNear(lastTouchedCard, x, y);
    }

    @Override
	public synchronized void releaseView() {
        // Foundations are cleared before the base release runs.
        if (foundations != null) {
            foundations.clear();
        }
        super.releaseView();
	}
	
	@Override
	protected Point calcCardPoint(TCard dstCard, int listType, int destIndex) {
		
		Point point = super.calcCardPoint(dstCard, listType, destIndex);
		
		// In the classic layout with easyStockOpen, on a view wider than tall, the computed points
		// are raised by 15% of a card height.
		if (easyStockOpen && !landscapeLayout) {
			if (gameView.getViewWidth() > gameView.getViewHeight()) {
				point.y -= TCard.getStandardHeight() * 0.15f;
			}
		}
		
		return point;
	}

    @Override
    protected Point getTargetPoint(TCard card, int listType, int listIndex, int cardIndex) {
        // The reserve slot is used only when the base returns no point and the list type is 4;
        // otherwise the null is passed on.
        Point point = super.getTargetPoint(card, listType, listIndex, cardIndex);
        if (point != null) {
            return point;
        }
        return listType == 4 ? reservePoint(cardIndex) : point;
    }

    @Override
	public boolean onDrop(ArrayList<TCard> movingCards, TCard dstCard) {

		// Defers to the base drop first. A single card dropped on any reserve card, including the
		// placeholder, is then offered to the reserve, and only while the game is playing.
		if (movingCards.size() <= 0) {
			return false;
		}
		
		if (super.onDrop(movingCards, dstCard)) {
			return true;
		}

        if (!isPlaying()) {
            return false;
        }

        if (dstCard.getListType() == 4 && movingCards.size() == 1) {
            if (moveToReserve(movingCards)) {
                return true;
            }
        }

        return false;
	}

    protected boolean moveToReserve(ArrayList<TCard> movingCards) {
        // Only the first card is used, and it must be a king not already in the reserve. Callers
        // pass single-card lists.
        TCard card = movingCards.get(0);
        if (!isKingNotInReserve(card)) {
            return false;
        }

        int listIndex = 0;
        int cardIndex = 0;
        int tableauIndex = -1;
        final int toIndex = 0;
        AppBean.playSoundEffect("se_put_s");

        final int toListType = 4;
        final int oldListType = card.getListType();
        // From a tableau, the king is removed and the new top card is made touchable. Index 0 is
        // left alone, consistent with the base-entry layout.
        if (card.getListType() == 0) {
            tableauIndex = card.getListIndex();
            listIndex = card.getListIndex();
            cardIndex = autoPlayManager.recording ? tableaus.get(listIndex).indexOf(card) : 0;

            tableaus.get(tableauIndex).remove(card);
            int pos = tableaus.get(tableauIndex).size();
            if (pos > 1) {
                tableaus.get(tableauIndex).get(pos - 1).touchable = true;
            }

        } else if (card.getListType() == 1) {
            foundations.get(card.getListIndex()).remove(card);
            card.noAutoMove = true;

        } else if (card.getListType() == 3) {
            cardIndex = autoPlayManager.recording ? wastePile.indexOf(card) : 0;
            wastePile.remove(card);
        }

        AutoPlayManager gameManager = autoPlayManager;
        if (gameManager.recording) {
            // The reserve size before the add is the index the king will take, and it is recorded
            // as the destination position.
            gameManager.record(oldListType, listIndex, cardIndex, 1, toListType, toIndex, reserve.size());
        }

        // Clears noAutoMove on every king already in the reserve, so only the newest entry can
        // keep the flag.
        for (TCard card_ : reserve) {
            card_.noAutoMove = false;
        }

        reserve.add(card);
        card.setListTypeIndex(toListType, toIndex);

        // The reserve already holds the new card, so its target slot comes from its index, the
        // size after the add minus one.
        final Vector2 dstPoint = reservePoint(reserve.size() - 1);

        // The follow-up runs after the animation is posted. A tableau source opens its new top
        // card; other sources refresh touch state and rerun the stuck check.
        if (tableauIndex >= 0) {
            refreshTableau(tableauIndex);
            final int tableauIndexNew = tableauIndex;
            gameView.postRunnable(new Runnable() {
                @Override
                public void run() {
                    openTopCard(tableauIndexNew, true);
                    finishMove();
                }
            });

        } else {
            gameView.postRunnable(new Runnable() {
                @Override
                public void run() {
                    refreshTouchables();
                    dealIfStuck();
                    finishMove();
                }
            });
        }

        bringCardFront(card);
        // The card is brought to front before moving so it draws above the other reserve cards
        // during the 0.1-second move.
        gameView.moveCard(card, dstPoint.x, dstPoint.y, 0.1f);

        return true;
    }

    @Override
    protected boolean tryTapMove(TCard card, int listIndex) {
        // Tap moves work only in touch mode 2. Each single-card move is tried with the flag false
        // and then true, and a king falls back to the reserve. Any other failure plays the cancel
        // sound and sends the card back.
        if (GameOptions.getInstance().touchMode == 2) {
            ArrayList<TCard> movingCards = new ArrayList<TCard>();
            movingCards.add(card);
            if (!tryMoveCards(movingCards, listIndex, false) && !tryMoveCards(movingCards, listIndex, true)) {
                if (isKingNotInReserve(card)) {
                    ArrayList<TCard> kingCards = new ArrayList<TCard>();
                    kingCards.add(card);
                    TCard reserveBase = reserve.get(0);
                    moveToReserve(kingCards);
                    AppBean.playSoundEffect("se_put_s");
                    return true;
                }
                AppBean.playSoundEffect("se_cancel");
                returnCard(card);
                return false;
            }
            AppBean.playSoundEffect("se_put_s");
            return true;
        }
        AppBean.playSoundEffect("se_cancel");
        return false;
    }

    @Override
	public synchronized boolean onSingleTap(TCard tappedCard) {
        // Taps are swallowed when not playing. Non-reserve cards use the base handling; a reserve
        // card tries a foundation first, then a tableau column.
        if (!isPlaying()) {
            return true;
        }

        if (tappedCard.getListType() != 4) {
            if (super.onSingleTap(tappedCard)) {
                return true;
            }
            return false;
        }

        if (moveToFoundation(tappedCard, -1, true)) {
            return true;
        }

        if (tryMoveToTableau(tappedCard)) {
            return true;
        }

        return false;
	}
	
	@Override
	public void saveState(Bundle outState) {
        // Nothing is saved unless the game is playing, and the reserve is stored under the key
        // "reserve" next to the base state.
        if (!isPlaying()) {
            return;
        }

        super.saveState(outState);
        outState.putSerializable("reserve", reserve);
	}
	
	@Override
	public void restoreState(Bundle inState) {
		if (inState == null) {
			return;
		}

		// A missing or negative "time" entry means there is no saved game, so restoring stops
		// before any state changes.
		long time = inState.getLong("time", -1);
		if (time < 0) {
			return;
		}
		
		super.restoreState(inState);
		reserve = (ArrayList<TCard>)inState.getSerializable("reserve");
		
		// The saved first entry takes the placeholder's place in bottomCards, as in setupCards,
		// and the kings rejoin the card list.
		for (int i = 0; i < reserve.size(); i++) {
			TCard card = reserve.get(i);
			if (i == 0) {
				bottomCards.add(card);
			} else {
				cards.add(card);
			}
		}
	}
}
