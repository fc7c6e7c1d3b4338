/*
 * Runs the Cruel solitaire layout: four foundation piles, twelve tableau piles shown in rows of
 * `columns`, and a stock button that regathers the tableau. `setupCards` and `restoreState` build
 * the base cards and the stock button, and `layoutCards` and the point helpers place them. Taps,
 * drops and auto-play recordings move cards between the lists. `dealIfStuck` decides between
 * auto-completion and a win, and `redealTableau` collects all tableau cards and deals them back
 * four per pile in two animation passes. `moveLocked`, `pendingUndo` and `stockState` are shared
 * across these paths.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * クルー
 */
class Cruel extends TableauBase {

	/**
	 * Set by `onMoveFinished` when a move into list type 2 leaves `leftover` with exactly one
	 * card; `runSafely` consumes it once by flashing the stock before the next action.
	 */
	private boolean pendingUndo;

	/**
	 * 場札の列数
	 */
	int columns;

	/**
	 * Base card of list type 8 that acts as the redeal button; `placeStock` replaces it and
	 * `releaseView` clears it.
	 */
	TCard stockCard;

	public Cruel(CardGameView view, String rule) {
		super(view, rule);
		
		alignmentCount = 4;
		columns = 6;
		shuffleCount = 12;
		fixedTableau = true;
		fixedAlignment = true;

		// The loop bodies are empty, so the counter only advances through the value
		// `addListAndSum` returns for `i` and a step of 1.
		for (int i = 0; i < shuffleCount; i = MiscUtils.addListAndSum(shuffleLists, i, 1)) {}
		for (int i = 0; i < alignmentCount; i = MiscUtils.addListAndSum(alignmentLists, i, 1)) {}
	}

	@Override
	protected int getStackCount() {
		return 1;
	}

	@Override
	public int deckCount() {
		return 1;
	}

	@Override
	public boolean onDragStart(TCard card) {
		return true;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard baseCard) {
		if (!isPlayable()) return false;
		int listType = baseCard.getListType();

		// A foundation drop only accepts a single card; anything else falls through to the tableau
		// check or fails.
		if (cards.size() == 1 && listType == 1) {
			if (moveToAlignment(cards.get(0), baseCard.getListIndex(), true)) return true;
		}

		if (listType == 0) {
			// Succeeds only when the target list type is 0, and the sound plays only on success.
			if (moveToShuffle(cards, baseCard, 0.1f)) {
				AppBean.playSoundEffect("se_put_s");
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean allowsEmptyMove() {
		return false;
	}

	@Override
	protected boolean allowsGroupMove() {
		return false;
	}

	/**
	 * 組札にカードを追加
	 * @param card カード
	 * @param ali 組札のインデックス
	 */
	protected void addToAlignment(TCard card, int ali) {
		// Used for the four starting foundation cards, which stay touchable and are placed at
		// their pile's single foundation point.
		card.toOpen(false);
		card.touchable = true;
		alignmentLists.get(ali).add(card);
		card.setListTypeIndex(1, ali);
		card.setPoint(getAlignmentPoint(ali));
	}

	@Override
	protected void setupCards() {
		ArrayList<TCard> cards = new ArrayList<>();
		cards.addAll(playCards);

		placeStock();

		// Every tableau and foundation list gets a placeholder at index 0 (type -1 or -2), so
		// later code reads real cards from index 1 and `get(size-1)` never fails on an empty pile.
		for (int i = 0; i < shuffleCount; i++) {
			TCard toBaseCard = new TCard(0, -1);
			baseCards.add(toBaseCard);
			shuffleLists.get(i).add(toBaseCard);
			toBaseCard.touchable = true;
			toBaseCard.setListTypeIndex(0, i);
			toBaseCard.setPoint(getTableauPoint(i, 0));
		}
		for (int i = 0; i < alignmentCount; i++) {
			TCard baseCard = new TCard(0, -2);
			baseCards.add(baseCard);
			alignmentLists.get(i).add(baseCard);
			baseCard.setListTypeIndex(1, i);
			baseCard.touchable = true;
			baseCard.setPoint(getAlignmentPoint(i));
			baseCard.setTableNo(1);
		}

		// Foundation indices 0 to 3 receive the cards `pickCard` returns for second arguments 2,
		// 3, 1 and 0, in that order.
		addToAlignment(pickCard(cards, 1, 2), 0);
		addToAlignment(pickCard(cards, 1, 3), 1);
		addToAlignment(pickCard(cards, 1, 1), 2);
		addToAlignment(pickCard(cards, 1, 0), 3);

		// Deals four cards per pile from the front of the remaining list, so this needs at least
		// `shuffleCount * 4` cards left after the foundation picks.
		for (int i = 0; i < shuffleCount; i++) {
			for (int j = 0; j < 4; j++) {
				TCard card = cards.remove(0);
				card.toOpen(false);
				card.touchable = true;
				dealCard(card, i, j, 0);
			}
		}
		onDealt();
	}

	@Override
	public ArrayList<TCard> findCardsNear(float x, float y) {
		return null;
	}
	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		ArrayList<TCard> answer = super.findCardList(x, y);
		// Lists that start on a foundation (type 1) are withheld, so foundation cards cannot be
		// picked up as a group.
		if (answer != null && answer.get(0).getListType() != 1) {
			return answer;
		} else {
			return null;
		}
	}

	@Override
	public synchronized TCard findCardAt(float x, float y) {
		TCard card = super.findCardAt(x, y);
		if (card == null) {
			// The stock button is hit-tested only when `stockState` is nonzero and no regular card
			// was found first.
			if (stockCard != null && stockState != 0) {
				if (stockCard.contains(x, y)) card = this.stockCard;
			}
		}
		return card;
	}

	@Override
	public synchronized TCard findCardNear(TCard card, float x, float y) {
		// 組札
		for (int i = alignmentLists.size() - 1; i >= 0; i--) {
			ArrayList<TCard> l = alignmentLists.get(i);
			TCard tmpCard = l.get(l.size() - 1);
			if (tmpCard == card || tmpCard.isHidden()) continue;
			if (tmpCard.contains(x, y)) return tmpCard;
		}

		// 並べてあるカード
		for (int i = shuffleLists.size() - 1; i >= 0; i--) {
			ArrayList<TCard> l = shuffleLists.get(i);
			TCard tmpCard = l.get(l.size() - 1);
			if (tmpCard == card || !tmpCard.isVisible()) continue;
			if (!tmpCard.touchable) continue;

			// A card dragged from the tableau cannot target its own pile.
			if (card.getListType() == 0) {
				if (i == card.getListIndex()) continue;
			}

			if (tmpCard.contains(x, y)) return tmpCard;
		}
		return null;
	}

	@Override
	protected boolean isSequential(TCard card1, TCard card2) {
		if (card1.type == card2.type && card1.no + 1 == card2.no) return true;
		return false;
	}
	@Override
	protected boolean canStack(TCard card1, TCard card2) {
		// In game state 3 every pairing is accepted. Otherwise foundation bases (type -2) refuse,
		// and `card1` must be the same type and one rank below `card2`, for example 6 onto 7 of
		// the same type.
		if (gameState == 3) return true;
		if (card2.type == -2) return false;
		if (card1.type == card2.type && card1.no + 1 == card2.no) return true;
		return false;
	}

	@Override
	protected boolean isTopCard(TCard card) {
		return card == MiscUtils.getReverseIndex(shuffleLists.get(card.getListIndex()), 1);
	}

	@Override
	protected void updateCounter() {
	}

	@Override
	protected Point getAlignmentPoint(int r) {
		Point p = new Point();

		float wOffset = MiscUtils.computeCardOffset(2, r, alignmentLeft);
		p.x = wOffset;
		p.y = alignmentTop;
		return p;
	}

	/**
	 * `z` is ignored, so every card of a pile shares one point. Column 7 gives m=1 and n=1, which
	 * is the second slot of the second row.
	 */
	@Override
	protected Point getTableauPoint(int column, int z) {
		int o;

		o = shuffleLeft;
		int m = column % columns;
		float px = MiscUtils.scaleSum(TCard.getStandardWidth(), cardSpacing, m, o);

		o = shuffleTop;
		int n = column / columns;
		float py = MiscUtils.scaleSum(TCard.getStandardHeight(), cardSpacing, n, o);

		return new Point(px, py);
	}

	@Override
	protected Point getTargetPoint(TCard card, int listType, int listIndex, int cardIndex) {
		if (listType == 0) {
			return getTableauPoint(listIndex, cardIndex);
		} else {
			return super.getTargetPoint(card, listType, listIndex, cardIndex);
		}
	}

	@Override
	protected boolean checkStockHint() {
		if (isHintCheckEnabled()) {
			boolean can = true;
			int i = -1;
			for (ArrayList<TCard> l : shuffleLists) {
				i++;
				// Piles holding only the base (size 1), or the base plus four cards (size 5), are
				// passed over.
				if (l.size() == 1) continue;
				if (l.size() == 5) continue;
				if (can) {
					// 右隣に存在するか調べる。
					int j = i + 1;
					boolean exists = false;
					while (j < shuffleCount) {
						if (shuffleLists.get(j).size() > 1) {
							exists = true;
							break;
						}
						j++;
					}
					if (!exists) return true;
				}
				can = false;
				// Otherwise, when a hint was asked for, the stock button is offered as the hint.
				if (hintRequested) {
					collectHintCard(stockCard, null);
					return false;
				}
			}
			// Reached with `can` still true only when every pile was size 1 or 5.
			if (can) return true;
		}
		return false;
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		if (gameState == 3) return false;
		// Cards waiting in `leftover` beyond one, or any cards in `leftoverOpen`, stop
		// auto-completion.
		if (leftover.size() > 1) {
			stopAutoComplete();
			return false;
		}
		if (leftoverOpen.size() != 0) {
			stopAutoComplete();
			return false;
		}

		int u = 0;
		for (int i = 0; i < shuffleCount; i++) {
			int inListCnt = shuffleLists.get(i).size();
			// More than 14 entries (base plus 13 cards) cannot be a single run.
			if (inListCnt > 14) {
				stopAutoComplete();
				return false;
			}
			if (inListCnt <= 1) continue;
			if (inListCnt == 2) {
				u++;
				continue;
			}

			// Each pile must be one same-type run that drops by one rank toward the top. For
			// example, base, 7, 6, 5 passes and adds 3 to `u`; any break stops auto-completion.
			int no = shuffleLists.get(i).get(1).no;
			for (int j = 2; j < inListCnt; j++) {
				TCard prevCard = shuffleLists.get(i).get(j - 1);
				TCard tmpCard = shuffleLists.get(i).get(j);
				if (tmpCard.no == no) {
					stopAutoComplete();
					return false;
				}
				if (!canStack(tmpCard, prevCard)) {
					stopAutoComplete();
					return false;
				}
			}
			u += (inListCnt - 1);
		}
		// If cards remain in runs, auto-completion starts once. Only when no tableau pile holds a
		// card is the game cleared.
		if (u > 0) {
			if (isAutoCompleting()) return false;
			if (autoCompleteStarted == false) startAutoComplete();
			return false;
		}
		onGameClear(); // クリア
		return true;
	}

	/**
	 * ストック・組札・場札の位置を計算
	 */
	@Override
	protected void layoutCards(int w, int h) {
		setTableWidth(w);
		layoutMargin = 0;
		// Centers the four foundation slots, counting each as a card width plus 2.
		alignmentLeft = (w - (TCard.getStandardWidth() + 2) * alignmentCount) / 2;
		TCard.getStandardWidth();

		int lineH = TCard.getStandardHeight();

		// With `stockSide` 1 the stock sits at the right and the score at the origin; otherwise
		// the score is placed for width `w` and the stock sits at x=10. In landscape the stock
		// shifts a further 0.3 card widths inward.
		if (1 == stockSide) {
			baseX = MiscUtils.subtractCardWidth(w, 10);
			scoreActor.setPosition(0, 0);
			if (w > h) {
				baseX = (int)(baseX - TCard.getStandardWidth() * 0.3f);
			}
		} else {
			MiscUtils.setScorePosition(scoreActor, w, 0);
			baseX = 10;
			if (w > h) {
				baseX += (int)(TCard.getStandardWidth() * 0.3f);
			}
		}
		baseY = 20;

		int divY;
		// With `lineH` 100 and a compact layout, divY is 50, `alignmentTop` 50 and `shuffleTop`
		// 170; landscape then lifts both by 100.
		if (compactLayout) {
			divY = (int)(lineH * 0.3 + 20);
		} else {
			divY = cardSpacing + lineH + 20;
		}
		alignmentTop = divY;
		shuffleTop = (int)(lineH * 1.2 + divY);

		if (w > h) {
			alignmentTop -= lineH;
			shuffleTop -= lineH;
		}
	}

	/**
	 * 画面サイズに合わせてカードの大きさを決める
	 */
	@Override
	public synchronized void updateLayoutForSize(int w, int h) {
		int divX = 0;
		// Portrait divides the shorter view side by `columns`+2 (8), landscape by `columns` (6),
		// so portrait cards come out smaller.
		if (w <= h) divX = 2;
		divX += columns;
		
		setCardScale(computeCardScale(Math.min(gameView.getViewWidth(), gameView.getViewHeight()) / divX, w, h, 1.0f));
		relayout(w, h);
	}

	@Override
	public void saveState(Bundle outstate) {
		// Nothing is saved unless the game is playable; `restoreState` then finds no "time" and
		// returns early.
		if (!isPlayable()) return;
		super.saveState(outstate);

		outstate.putSerializable("shuffle", shuffleLists);
		outstate.putSerializable("alignment", alignmentLists);
		outstate.putSerializable("leftover", leftover);
		outstate.putSerializable("leftoverOpen", leftoverOpen);

		if (CardGame.undoManager != null) {
			CardGame.undoManager.save(outstate);
		}
	}
	@Override
	public void restoreState(Bundle savedInstance) {
        // A missing bundle or a negative "time" leaves the current game untouched.
        if (savedInstance == null) return;
        long time = savedInstance.getLong("time", -1);
        if (time < 0) return;

        accumulatedTime = time;
        super.restoreState(savedInstance);

        shuffleLists = (ArrayList<ArrayList<TCard>>)savedInstance.getSerializable("shuffle");
        alignmentLists = (ArrayList<ArrayList<TCard>>)savedInstance.getSerializable("alignment");
        leftover = (ArrayList<TCard>)savedInstance.getSerializable("leftover");
        leftoverOpen = (ArrayList<TCard>)savedInstance.getSerializable("leftoverOpen");
        // leftover and leftoverOpen are CardGame's stock and waste under this game's names.
        reserveCards = leftover;
        wasteCards = leftoverOpen;

        if (CardGame.undoManager != null) {
        	CardGame.undoManager.restore(savedInstance);
        }

        // Rebuilds `baseCards` and `playCards` from the restored lists, treating index 0 of each
        // list as its base card.
        for (ArrayList<TCard> l: shuffleLists) {
            TCard toBaseCard = l.get(0);
            baseCards.add(toBaseCard);
            for (int i = 1; i < l.size(); i++) {
                TCard card = l.get(i);
                playCards.add(card);
            }
        }
        for (ArrayList<TCard> l: alignmentLists) {
            TCard baseCard = l.get(0);
            baseCards.add(baseCard);
            for (int i = 1; i < l.size(); i++) {
                TCard tmpCard = l.get(i);
                playCards.add(tmpCard);
            }
        }

		// The stock button is recreated here because it is not stored in any saved list.
		placeStock();
	}

	@Override
	protected void runSafely(Runnable runnable) {
		if (pendingUndo) {
			pendingUndo = false;
			// The pending action runs through `flashCard`, after the stock card is flashed.
			flashCard(stockCard, runnable);
		} else {
			runnable.run();
		}
	}

	@Override
	protected void refreshBoard() {
		for (TCard card : playCards) card.load();
		for (TCard card : baseCards) card.load();

		int i = -1;
		for (ArrayList<TCard> list : shuffleLists) {
			i++;
			// Starting at -2 clamps both the base and the first card to index 0.
			int j = -2;
			for (TCard card : list) {
				card.setPoint(getTableauPoint(i, ++j < 0 ? 0 : j));
			}
		}
		i = -1;
		for (ArrayList<TCard> list : alignmentLists) {
			i++;
			for (TCard card : list) {
				card.setPoint(getAlignmentPoint(i));
			}
		}
		if (stockCard != null) stockCard.setPoint(baseX, baseY);
	}

	private void placeStock() {
		// Drops the previous button from `baseCards` so repeated calls from setup and restore do
		// not accumulate buttons.
		if (stockCard != null) baseCards.remove(stockCard);

		TCard toBaseCard = new TCard(0, -4);
		toBaseCard.setListTypeIndex(8, 0);
		baseCards.add(toBaseCard);
		toBaseCard.setPoint(baseX, baseY);
		stockCard = toBaseCard;

		// With `stockState` 0 the button is turned to type -1, which `findCardAt` then does not
		// hit-test.
		if (stockState == 0) {
			toBaseCard.toType(-1, true);
		}
	}

	@Override
	protected void resetGame() {
		super.resetGame();
		// Resetting to -1 makes the next `placeStock` keep the button type -4, so it stays
		// tappable.
		stockState = -1;
	}

	@Override
	protected void onItemMoved(AutoPlayManager.PlayItem item, ArrayList<TCard> aniCards) {
		if (item.animeTogether == 0) {
			bringCardsToFront(aniCards);
		}
	}

	@Override
	public boolean hasCustomStock() {
		return true;
	}

	@Override
	public synchronized void releaseView() {
		if (stockCard != null) stockCard.clear();
		stockCard = null;
		super.releaseView();
	}

	@Override
	public synchronized boolean onSingleTap(TCard card) {
		if (super.onSingleTap(card)) return true;
		if (!isPlayable()) return true;

		switch (card.getListType()) {
		case 0:
			ArrayList<TCard> list = shuffleLists.get(card.getListIndex());
			// Only the top card of a pile reacts: a closed card is opened, and an open one goes to
			// a foundation or shakes if it cannot.
			if (card != list.get(list.size() - 1)) break;
			if (card.isClose()) {
				card.toOpen(true);
				break;
			}
			if (moveToAlignment(card, -1, true)) break;
			shakeCard(card);
			break;
		case 2:
			drawStock();
			break;
		case 3:
			// A positive rank goes to a foundation. Otherwise the open cards are returned only
			// while `leftover` holds at most one card.
			if (card.no > 0) {
				// ここでreturnCardsは実行させない。
				moveToAlignment(card, -1, true);
			} else if (leftover.size() > 1) {
				// レフトオーバーを戻すのは不可。
			} else {
				returnCards(leftoverOpen, true, 0.0f, 3);
			}
			break;
		// Tapping the stock button (list type 8) triggers the redeal.
		case 8:
			AppBean.playSoundEffect("se_undo");
			redealTableau();
			break;
		}
		return true;
	}

	@Override
	protected void onMoveFinished(ArrayList<TCard> cards, AutoPlayManager.PlayItem item) {
		switch (item.to.type) {
		case 0: // 場札
			// After cards arrive from list type 2, all tableau cards are brought forward pile by
			// pile so the drawing order matches the pile order.
			if (item.from.type == 2) {
				for (int i = 0; i < shuffleCount; i++) {
					for (int j = 1; j < shuffleLists.get(i).size(); j++) {
						TCard card = shuffleLists.get(i).get(j);
						bringToFront(card);
					}
				}
			} else {
				AppBean.playSoundEffect("se_put_s");
			}
			break;
		case 2:
			// Only a move that leaves exactly one card in `leftover` arms `pendingUndo`.
			if (leftover.size() != 1) break;
			AppBean.playSoundEffect("se_undo");
			pendingUndo = true;
			break;
		default:
			super.onMoveFinished(cards, item);
			break;
		}
	}

	@Override
	public float getOverlapRatio() {
		return 0.73f;
	}

	/**
	 * 場札を集めて4枚ずつ配り直す
	 */
	private void redealTableau() {
		// Ignored while an animation runs. `moveLocked` blocks other moves until the second pass
		// finishes.
		if (gameView.isAnimating()) return;
		moveLocked = true;
		final ArrayList<TCard> fromCards = new ArrayList<>();
		final ArrayList<Point> toLocations = new ArrayList<>();

		int p = 0;
		for (ArrayList<TCard> fromList : shuffleLists) {
			// Cards are collected top to bottom within each pile, skipping base cards (type < 0),
			// and all fly to the stock point.
			for (int i = fromList.size() - 1; i >= 0; i--) {
				TCard card = fromList.get(i);
				if (card.type < 0) continue;
				fromCards.add(card);
				toLocations.add(getStockPoint());
				bringToFront(card);
				if (autoPlayManager.recording) {
					autoPlayManager.addItem(0, card.getListIndex(), i, 1, 2, 0, p++, 1);
				}
			}
		}
		// Each recorded batch ends with an all-zero item.
		if (autoPlayManager.recording) {
			autoPlayManager.addItem(0, 0, 0, 0, 0, 0, 0, 1);
		}

		gameView.runAfterAnimation(new Runnable() {
			@Override
			public void run() {
				// This runs after the gather animation: piles are cut back to their base cards.
				for (ArrayList<TCard> list : shuffleLists) {
					TCard base = list.get(0);
					list.clear();
					list.add(base);
				}

				int rsize = fromCards.size();
				int p = -1;

				ArrayList<Point> fromLoc = new ArrayList<>();
				ArrayList<TCard> toCards = new ArrayList<>();

				for (int i = 0; i < shuffleCount; i++) {
					for (int j = 0; j < 4; j++) {
						// Each card is inserted at index 1, so a pile's first card collected ends
						// on top. For a pile of a1..a4 with a4 on top, collected as a4, a3, a2,
						// a1, the pile comes back as a1..a4, and the order is kept. The `break`
						// only ends the current pile when cards run out.
						if (++p >= rsize) break;
						TCard card = fromCards.get(p);
						card.setListTypeIndex(0, i);
						shuffleLists.get(i).add(1, card);
						if (autoPlayManager.recording) {
							autoPlayManager.addItem(2, 0, 0, 1, 0, card.getListIndex(), 1, 1);
						}
					}
					for (int j = 1; j < shuffleLists.get(i).size(); j++) {
						TCard card = shuffleLists.get(i).get(j);
						fromLoc.add(getTableauPoint(i, j));
						toCards.add(card);
						bringToFront(card);
					}
				}
				if (autoPlayManager.recording) {
					autoPlayManager.addItem(0, 0, 0, 0, 0, 0, 0, 1);
				}
				gameView.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						moveLocked = false;
						// Resets the undo history after the redeal, so earlier moves cannot be
						// undone afterward, then unlocks moves and refreshes state.
						if (undoManager != null) undoManager.reset();
						updateState();
					}
				});
				// `fromLoc` holds the destination points for this second deal-out animation.
				gameView.animateCards(toCards, fromLoc, 0.17f, 0.0f);
			}
		});
		gameView.animateCards(fromCards, toLocations, 0.17f, 0);
	}
}
