package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Solitaire on two decks with 20 piles and 8 foundation columns. Index 0 of every pile, column and
 * the leftover list holds a base card, so "size 1" means empty throughout.
 */
class Twenty extends TableauBase {
	int columnGap;
	boolean moveRecorded;

	public Twenty(CardGameView view, String name) {
		super(view, name);
		autoFlip = false;
		autoRedeal = true;
		hasWaste = false;
		tableauCount = 20;
		foundationCount = 8;

		for(int i = 0; i < tableauCount; i++) {
			tableau.add(new ArrayList<>());
		}
		for(int i = 0; i < foundationCount; i++) {
			foundations.add(new ArrayList<>());
		}
	}

	/**
	 * 台座カードだけになっている最初の山に、余りカードの最後の1枚を移動する。
	 */
	private void moveLeftoverToEmpty() {
		// Fills only the first empty pile, and only when the leftover list holds a card besides
		// its base.
		for(int i = 0; i < tableauCount; i++) {
			if(tableau.get(i).size() > 1) {
				continue;
			}

			final int leftoverCount = reserveCards.size();
			// On an empty pile this is the base card, which becomes the move target.
			TCard last = tableau.get(i).get(0);
			if(leftoverCount > 1) {
				ArrayList<TCard> c = new ArrayList<>();
				TCard card = reserveCards.get(leftoverCount - 1);
				card.toOpen(false);
				c.add(card);
				dropOnColumn(c, last, 0.17F);
			}
			break;
		}

		refreshState();
	}

	@Override
	protected boolean isMovable(TCard card) {
		return !card.isHidden();
	}

	@Override
	protected int getStackCount() {
		return countPiles();
	}

	@Override
	protected int[] takeFromReserve(TCard card) {
		if(card.getListType() == 2) {
			// Returns the card's position in the leftover list only when keepOrder is set,
			// otherwise 0.
			int restCount = autoPlayManager.recording ? reserveCards.indexOf(card) : 0;
			int[] ary = new int[]{0, restCount};

			reserveCards.remove(card);
			return ary;
		}
		return null;
	}

	@Override
	protected void resetGame() {
		super.resetGame();
		redealsLeft = 0;
	}

	@Override
	protected int findDropColumn(TCard card, int tableNo) {
		return findDropColumn(foundations, card, tableNo);
	}

	@Override
	protected Point getAlignmentPoint(int col) {
		Point p = new Point();

		if(gameView.getViewWidth() < gameView.getViewHeight()) {
			p.x = (TCard.getStandardWidth() + columnGap) * col + foundationX;
			p.y = foundationY;
		} else {
			// 2列×4段に並べる
			p.x = (col % 2) * (TCard.getStandardWidth() + columnGap) + foundationX;
			p.y = (col / 2) * (TCard.getStandardHeight() + 2) + foundationY;
		}

		return p;
	}

	@Override
	protected void refreshBoard() {
		int k = -1;
		int t = -1;

		for(TCard crd : cards) {
			crd.load(null);
		}

		for(TCard crd : bottomCards) {
			crd.load(null);
		}

		for (ArrayList<TCard> stack : tableau) {
			k++;
			// getTableauPoint ignores m, so all cards in a pile share one position. m is clamped so
			// the base and the first card both pass 0.
			int m = -2;
			for (TCard crd : stack) {
				crd.setPoint(getTableauPoint(k, ++m < 0 ? 0 : m));
			}
		}

		for (ArrayList<TCard> alignment : foundations) {
			t++;
			for (TCard crd : alignment) {
				crd.setPoint(getAlignmentPoint(t));
			}
		}

		for (TCard crd : reserveCards) {
			crd.setPoint(getBaseOrigin());
		}
		for (TCard crd : wasteCards) {
			Point pos = getBaseOrigin();
			Vector2 v = calcCardPoint(crd, 1, crd.getValue1());
			pos.x += v.x;
			pos.y += v.y;
			crd.setPoint(pos);
			bringCardFront(crd);
		}
	}

	/**
	 * Five piles per row, so 20 piles make 4 rows. Pile 7 lands in column 2 of row 1.
	 */
	@Override
	protected Point getTableauPoint(int i, int m) {
		// 1段に5山ずつ並べる
		return new Point(
				(TCard.getStandardWidth() + cardGap) * (i % 5) + tableauX,
				(i / 5) * (TCard.getStandardHeight() + cardGap) + tableauY
		);
	}

	@Override
	protected int findDropColumn(ArrayList<ArrayList<TCard>> dest, TCard card, int tableNo) {
		if (tableNo >= 0) {
			// The base card's tableNo holds the column's starting number. A matching card fits
			// only while the column holds nothing but its base.
			int crdNo = foundations.get(tableNo).get(0).tableNo;

			if (card.no == crdNo) {
				ArrayList<TCard> alignment = dest.get(tableNo);
				if(alignment.size() == 1) {
					return tableNo;
				}
			}

			int ld = dest.get(tableNo).size();
			// The base at index 0 keeps ld at least 1, so ld - 1 is always a valid index.
			if (isSequential(dest.get(tableNo).get(ld - 1), card)) {
				return tableNo;
			}
		} else {
			for (int i = 0; i < foundationCount; i++) {
				int crdNo = foundations.get(i).get(0).tableNo;

				// 列の開始番号と同じカードは空の列へ
				if (card.no == crdNo && dest.get(i).size() == 1) {
					return i;
				}
			}


			for (int i = 0; i < foundationCount; i++) {
				int ld = dest.get(i).size();
				if (ld > 0 && isSequential(dest.get(i).get(ld - 1), card)) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	protected boolean hasAvailableMove() {
		// While animating with no pending moves, this plays the top leftover card and reports
		// false. It reports true only once nothing is animating.
		if (canRedeal()) {
			if (isAutoStockMode()) {
				if(hintCards.size() == 0) {
					collectHintCard(reserveCards.get(reserveCards.size() - 1), null);
				}
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		if(playMode == 3) {
			return false;
		}

		// Auto moves stop while any leftover card beyond the base remains.
		if(reserveCards.size() > 1) {
			stopAutoComplete();
			return false;
		}

		if(wasteCards.size() != 0) {
			stopAutoComplete();
		} else if(!finishRequested){
			if (!hasPendingMoves()) {
				if(isCleared()) {
					onGameClear();
					return(true);
				}
				stopAutoComplete();
				return(false);
			}
			
			if (isBusy()) {
				return(false);
			}
			queueAutoPlay();
		} else {
			if(isCleared()) {
				onGameClear();
				return(true);
			}
		}

		return(false);
	}

	@Override
	protected void layoutCards(int viewWidth, int viewHeight) {
		layoutShift = 0;
		computeCardSpacing(viewWidth);
		// The gap is kept between 4 and 20% of the card width. For a width of 800 and cards of
		// 100: (800 - 700) / 8 = 12, which stays 12 after both bounds.
		this.cardGap = Math.max(4, 
					this.cardGap = Math.min((int)(TCard.getStandardWidth() * 0.2F), 
					(viewWidth - TCard.getStandardWidth() * 7) / 8));

		this.columnGap = Math.min((viewWidth - (TCard.getStandardWidth() * foundationCount)) / (foundationCount + 1), this.cardGap);

		int startLeft = Math.max(10, this.cardGap);
		// The piles span 5 cards across and 4 rows down, without a trailing gap.
		int stockWidth = (TCard.getStandardWidth() + this.cardGap) * 5 - this.cardGap;
		int stockHeight = (TCard.getStandardHeight() + this.cardGap) * 4 - this.cardGap;

		// テーブルの開始位置算出
		// layoutModeに応じて余りカードの位置を左右に切り替え
		if(1 == stockLocation) {
			foundationX = 10;
			this.baseX = viewWidth - TCard.getStandardWidth() - startLeft;
		} else {
			this.baseX = startLeft;
		}
		if(1 == stockLocation) {
			tableauX = (viewWidth - stockWidth - TCard.getStandardWidth() - startLeft * 2) / 2;
		} else {
			tableauX = (viewWidth - stockWidth - TCard.getStandardWidth() - startLeft * 2) / 2
					+ (TCard.getStandardWidth() + this.baseX);
		}

		foundationY = (int)(calcSpacing(viewWidth, viewHeight) + Score.baseSize);

		if(viewWidth > viewHeight) {
			foundationY = (int)(TCard.getStandardHeight() * 0.15F + foundationY);
		}
		foundationX = (viewWidth - ((TCard.getStandardWidth() + this.columnGap) * foundationCount - this.columnGap)) / 2;

		tableauY = (int)(TCard.getStandardHeight() * 1.2 + foundationY);

		// スコア表示位置の設定
		if(1 == stockLocation) {
			scoreView.setPosition(0.0F, 0.0F);
		} else {
			scoreView.setPosition(viewWidth - scoreView.getWidth(), 0.0F);
		}

		messageTop = (int)(TCard.getStandardHeight() * 0.3F);
		messageTop = (int)(TCard.getStandardHeight() * 1.4F + messageTop);

		// 縦画面と横画面とでレイアウトを切り替え
		if(viewWidth < viewHeight) {
			if(this.headerShown) {
				tableauY = (int)(TCard.getStandardHeight() * 1.1F + foundationY);
			} else {
				tableauY = (int)(Score.baseSize + (TCard.getStandardHeight() * 1.5 + foundationY));
			}
		} else {
			tableauY = (viewHeight - stockHeight) / 2;
			if(stockLocation == 0) {
				tableauX -= TCard.getStandardWidth() / 2;
				
				baseX = (tableauX - TCard.getStandardWidth()) / 2;
				foundationX = (viewWidth - tableauX - stockWidth - TCard.getStandardWidth() * 2 + this.columnGap) / 2
						+ (tableauX + stockWidth);
			} else {
				tableauX += TCard.getStandardWidth() / 2;
				
				baseX = (viewWidth - (tableauX + stockWidth)) / 2 + (tableauX + stockWidth);
				foundationX = (tableauX - (TCard.getStandardWidth() * 2 + this.columnGap)) / 2;
			}

			if(this.hasWaste) {
				messageTop = (int)(TCard.getStandardHeight() * 0.5F + messageTop);
			}
		}

		if(this.nearSquare) {
			gameView.getViewWidth();
			gameView.getViewHeight();

			if(viewWidth > viewHeight) {
				tableauY = foundationY;
				if(stockLocation == 0) {
					tableauX = (int)(tableauX - TCard.getStandardWidth() * 0.5F);

					baseX = (tableauX - TCard.getStandardWidth()) / 2;
					foundationX = (int)((viewWidth - tableauX - stockWidth - TCard.getStandardWidth() * 2 + this.columnGap) * 0.3F
							+ (tableauX + stockWidth));
				} else {
					tableauX = (int)(TCard.getStandardWidth() * 0.9F + tableauX);

					foundationX = (tableauX - (TCard.getStandardWidth() * 2 + this.columnGap)) / 2;
				}
			}
		}
	}

	@Override
	protected boolean isInstantItem(AutoPlayManager.PlayItem item) {
		// Auto play is allowed only when a leftover card exists and at least one pile is empty.
		if(reserveCards.size() > 1) {
			for(int i = 0; i < tableauCount; i++) {
				final int stackCount = tableau.get(i).size();
				if(stackCount <= 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean isSequential(TCard card, TCard dropDest) {
		// A target with a negative type accepts only the card whose number equals its tableNo (1
		// or 13, set in setupCards).
		if(card.type < 0) {
			return card.tableNo == dropDest.no;
		} else {
			// 前半の列は昇順、後半の列は降順
			if(card.getListIndex() < (foundationCount / 2)) {
				return (card.no + 1 == dropDest.no &&
					card.type == dropDest.type);
			} else {
				return (card.no - 1 == dropDest.no &&
						card.type == dropDest.type);
			}
		}
	}

	@Override
	protected boolean canStack(TCard card, TCard dropDest) {
		if(playMode == 3) return(true);

		if(dropDest.type < 0) {
			return true;
		}
		return false;
	}

	@Override
	public void resetPendingMove() {
		// Undo is enabled only for this single update, and only after moveToFoundation recorded a move
		// out of a pile. Both flags are cleared afterwards, so each recorded move allows one undo.
		refillPending = moveRecorded;
		refreshState();
		refillPending = false;
		moveRecorded = false;
	}

	@Override
	public int deckCount() {
		return 2;
	}

	@Override
	protected boolean isRedealAllowed() {
		return false;
	}

	@Override
	protected int getRedealLimit() {
		return 1;
	}
	
	@Override
	protected boolean isColumnFull(int col, int list) {
		// With col 0, a pile needs at least three entries, the base plus two cards.
		return tableau.get(list).size() + col - 1 > 1;
	}

	/**
	 * カードをタイプとインデックスで指定される山に移動する。
	 * @param type 移動先のカードリストの種類
	 * @param index 移動先のカードリストのインデックス
	 */
	@Override
	protected void moveCardTo(TCard card, int type, int index, boolean makeCanMove) {
		int listType = card.getListType();
		switch(listType) {
		case 0:
			tableau.get(card.getListIndex()).remove(card);
			break;
		case 1:
			foundations.get(card.getListIndex()).remove(card);
			card.toFixed(false);
			break;
		case 2:
			reserveCards.remove(card);
			break;
		}

		card.setListTypeIndex(type, index);
		switch(card.getListType()) {
		case 0:
			ArrayList<TCard> list = tableau.get(card.getListIndex());
			list.add(card);
			onCardAdded(listType, list, card);
			break;
		case 1:
			list = foundations.get(card.getListIndex());
			list.add(card);
			// 14 entries means the base plus 13 cards, so the column is complete and its top card
			// is fixed.
			card.toFixed(list.size() == 14);
			break;
		case 2:
			reserveCards.add(card);
			break;
		}

		card.touchable = makeCanMove;
		bringCardFront(card);
	}
	
	@Override
	public void finishPendingMove() {
		refillPending = moveRecorded;
		super.finishPendingMove();
		refillPending = false;
		moveRecorded = false;
	}

	/**
	 * シャッフルした山札を列に分けて並べる(Deal)
	 */
	@Override
	protected void setupCards() {
		ArrayList<TCard> shuffled = new ArrayList<>();
		shuffled.addAll(cards);

		boolean makeVisible = false;

		// 各山の台座カードを配置
		for (int i = 0; i < tableauCount; i++) {
			TCard tc = new TCard(0, -2);
			bottomCards.add(tc);
			tableau.get(i).add(tc);
			tc.touchable = true;
			tc.setListTypeIndex(0, i);
			tc.setPoint(getTableauPoint(i, 0));
		}

		// 開始配置をセット
		for (int i = 0; i < foundationCount; i++) {
			TCard tc = new TCard(0, -2);
			bottomCards.add(tc);
			foundations.get(i).add(tc);
			tc.setListTypeIndex(1, i);
			tc.touchable = true;
			tc.setPoint(getAlignmentPoint(i));
			tc.setTableNo((i < foundationCount / 2) ? 1 : 13);
		}

		// Takes one 1 and one 13 of each of the four suits, in order. Columns 0–3 get the 1s and
		// columns 4–7 the 13s, matching the tableNo set on their bases above.
		final int[] KINGS = {1, 13};
		final int[] CARD_TYPES = {0,1,2,3};
		int col = -1;

		// 各列の先頭に開始番号のカードを置く
		for(int i: KINGS) {
			for(int j: CARD_TYPES) {
				col++;
				TCard tc = findCard(shuffled, i, j);
				foundations.get(col).add(tc);

				tc.setListTypeIndex(1, col);
				tc.setPoint(getAlignmentPoint(col));
				tc.touchable = true;
				tc.toOpen(makeVisible);
			}
		}

		// 各山に1枚ずつ配る
		for (int i = 0; i < tableauCount; i++) {
			// After the 8 starting cards are removed, each of the 20 piles gets one card and the
			// rest go to the leftover.
			TCard tc = shuffled.remove(0);
			tc.toOpen(makeVisible);
			tc.touchable = true;

			placeTableauCard(tc, i, 0, 0f);
		}

		addToWaste(shuffled, makeVisible, 0f, 3);

		startDealAnimation();
	}

	@Override
	protected boolean moveToFoundation(TCard card, int dist, boolean checkOnly) {
		int listType = card.getListType();
		boolean result = super.moveToFoundation(card, dist, checkOnly);
		// Only successful moves out of a shuffle pile make the next undo or redo available.
		if(result && listType == 0) {
			moveRecorded = true;
		}
		return result;
	}

	@Override
	protected boolean tryMoveToOtherAlignment(ArrayList<TCard> card, int startTableNo, boolean immediately, boolean makeVisible) {
		final TCard firstCard = card.get(0);

		// 列にあるカードは他の列へ移せるか順に調べる
		if(firstCard.getListType() == 1) {
			// Scans the other columns round-robin, starting after the source and wrapping at
			// foundationCount. From column 6 it checks 7, 0, 1, …, 5 and stops before returning to
			// 6.
			for (int i = firstCard.getListIndex() + 1; i != firstCard.getListIndex(); i++) {
				if(i >= foundationCount) {
					i = 0;
				}

				ArrayList<TCard> column = foundations.get(i);
				if(isSequential(column.get(column.size() - 1), firstCard)) {
					return moveToFoundation(firstCard, i, true);
				}
			}
		}

		return super.tryMoveToOtherAlignment(card, startTableNo, immediately, makeVisible);
	}

	/**
	 * 移動するカード一式を取得
	 * @param x x座標
	 * @param y y座標
	 * @return 移動対象となるカードの配列
	 */
	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		ArrayList<TCard> cards = super.findCardList(x, y);
		if(cards != null) {
			return cards;
		}

		return null;
	}

	@Override
	public synchronized TCard findCardNear(TCard ignore, float x, float y) {
		// Columns are checked from last to first, and only their face-up top cards count. The card
		// being dragged is skipped.
		for(int i = foundations.size() - 1; i >= 0; i--) {
			ArrayList<TCard> column = foundations.get(i);
			TCard top = column.get(column.size() - 1);
			if(top == ignore) {
				continue;
			}

			if(isMovable(top) && top.contains(x, y)) {
				return top;
			}
		}

		for(ArrayList<TCard> stack : this.tableau) {
			// A pile is hit-tested only when empty, and then its base card is returned.
			if(stack.size() > 1) {
				continue;
			}

			TCard top = stack.get(0);
			if(top.contains(x, y)) {
				return top;
			}
		}

		return null;
	}

	@Override
	protected synchronized void onColumnChanged(int tableauIndex, boolean auto) {
		// Both arguments are ignored, and only the first empty pile is refilled.
		moveLeftoverToEmpty();
	}
	
	@Override
	protected void onCardMoved(TCard card) {
		super.onCardMoved(card);
		card.toFixed(false);
	}

	/**
	 * カードを置いたときの処理
	 * @param cards 移動するカード
	 * @param dropTarget 移動先
	 * @return true : 処理完了 / false : 後続処理
	 */
	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard dropTarget) {
		if(!isTimerRunning()) return(false);

		if(dropTarget.getListType() == 0) {
			if(dropOnColumn(cards, dropTarget, 0.1F)) {
				AppBean.playSoundEffect("se_put_s");
				return(true);
			}
		}

		// A drop on a column moves only a single card.
		if(cards.size() == 1 && dropTarget.getListType() == 1) {
			if(moveToFoundation(cards.get(0), dropTarget.getListIndex(), true)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard card) {
		if(super.onSingleTap(card)) {
			return(true);
		}

		if(!isTimerRunning()) return(true);

		switch(card.getListType()) {
		case 0:
			ArrayList<TCard> cards = tableau.get(card.getListIndex());
			// Only a pile's top card reacts. A closed card is opened on the first tap rather than
			// moved.
			if(card == cards.get(cards.size() - 1)) {
				if(card.isClose()) {
					card.toOpen(true);
				} else if(!moveToFoundation(card, -1, true)) {
					handleInvalidMove(card);
				}
			}
			break;
		case 2:
			redealStock();
			break;
		}
		return(true);
	}

	/**
	 * 列の最後のカードの固定状態を更新する
	 * @param index 列番号
	 */
	@Override
	protected void updateAlignmentFixed(int index) {
		ArrayList<TCard> column = foundations.get(index);
		int len = column.size();
		TCard crd =  column.get(len - 1);
		if(len == 14) {
			crd.toFixed(true);
		} else if(crd.isFixed()) {
			crd.toFixed(false);
		}
	}

	@Override
	public void saveState(Bundle bundle) {
		// Nothing is written unless a game is in progress.
		if(!isTimerRunning()) return;

		super.saveState(bundle);

		bundle.putSerializable("shuffle", tableau);
		bundle.putSerializable("alignment", foundations);
		bundle.putSerializable("leftover", reserveCards);
		bundle.putSerializable("leftoverOpen", wasteCards);
		bundle.putInt("restLeftover", redealsLeft);

		// Undo履歴を保存
		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if(undoManager != null) {
			undoManager.save(bundle);
		}
	}

	@Override
	public void restoreState(Bundle bundle) {
		if(bundle == null) {
			return;
		}

		// Without a saved "time" the bundle is ignored and the current deal stays.
		long startTime = bundle.getLong("time", -1);
		if(startTime < 0) return;

		this.accumulatedTime = startTime;
		super.restoreState(bundle);

		// These lists replace the ones made in the constructor. bottomCards and cards are then
		// rebuilt from them.
		tableau = (ArrayList<ArrayList<TCard>>)bundle.getSerializable("shuffle");
		foundations = (ArrayList<ArrayList<TCard>>)bundle.getSerializable("alignment");
		reserveCards = (ArrayList<TCard>)bundle.getSerializable("leftover");
		wasteCards = (ArrayList<TCard>)bundle.getSerializable("leftoverOpen");

		// Undo履歴を復元
		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if(undoManager != null) {
			undoManager.restore(bundle);
		}

		// 台座カードと通常のカードをそれぞれのリストへ戻す
		for (int i = 0; i < tableau.size(); i++) {
			ArrayList<TCard> cards = tableau.get(i);
			TCard dummy = cards.get(0);
			bottomCards.add(dummy);

			for(int j = 1; j < cards.size(); j++) {
				TCard card = cards.get(j);
				this.cards.add(card);
			}
		}

		for (int i = 0; i < foundations.size(); i++) {
			ArrayList<TCard> cards = foundations.get(i);
			TCard dummy = cards.get(0);
			bottomCards.add(dummy);

			for(int j = 1; j < cards.size(); j++) {
				TCard card = cards.get(j);
				this.cards.add(card);
			}
		}

		// The leftover list must hold its base card at index 0.
		bottomCards.add(reserveCards.get(0));
		for(int i = 1; i < reserveCards.size(); i++) {
			TCard crd = reserveCards.get(i);
			cards.add(crd);
		}

		for(int i = 0; i < wasteCards.size(); i++) {
			TCard crd = wasteCards.get(i);
			cards.add(crd);
		}
		
		// Restores the fixed mark on the top card of every complete 14-entry column, as moveCard
		// does.
		for(ArrayList<TCard> column: foundations) {
			int len = column.size();
			if(len == 14) {
				column.get(len - 1).toFixed(true);
			}
		}
	}

	@Override
	public float getOverlapRatio() {
		return 0.5f;
	}
	
	@Override
	void shiftBaseY() {
		messageTop = (int)(TCard.getStandardHeight() * 1.25f + foundationY);
	}
	
	@Override
	public boolean isAutoMoveEnabled() {
		return true;
	}

	@Override
	protected void layoutColumn(int dist, boolean immediately) {
	}

	@Override
	protected void updateCardIndices(ArrayList<TCard> card, ArrayList<TCard> dest, AutoPlayManager.PlayItem playItem) {
		super.updateCardIndices(card, dest, playItem);

		if(playItem.from.type == 1) {
			updateAlignmentFixed(playItem.from.row);
		}

		if(playItem.to.type == 1) {
			updateAlignmentFixed(playItem.to.row);
		}
	}
	
	@Override
	public boolean onDragStart(TCard card) {
		return(true);
	}

	@Override
	public synchronized void updateLayoutForSize(int dx, int dy) {
		landscape = dx > dy;

		// dx and dy are taken as the view's width and height. At 850 wide, canMove is 100. In
		// landscape it is further capped by height / 7.2, so a height of 720 also gives 100.
		int canMove = (int)(gameView.getViewWidth() / 8.5F);
		int maxMoveCount;
		if(dx > dy) {
			maxMoveCount = Math.min(canMove, (int)(gameView.getViewHeight() / 4.8F / 1.5F));
		} else {
			maxMoveCount = canMove;
		}

		setCardWidth(scaleByRatio(maxMoveCount, dx, dy, 1.0F));
		updateLayout(dx, dy);
	}

}
