/*
 * Implements a two-deck solitaire with twenty piles, eight foundation columns and a leftover
 * stock, built on TableauBase. The constructor fixes the counts. dealCards then gives every pile
 * and column a placeholder at index 0, seeds columns 0-3 with the 1 of each type and columns 4-7
 * with the 13, deals one card per pile and sends the rest to the leftover. Moves go through
 * tryMoveCard and moveCard: canStackOn builds columns 0-3 upward and 4-7 downward by type, and
 * onRefill refills an emptied pile from the leftover. The overrides at the end route each base
 * hook to a game-named method, and the alias fields share list objects with the base; restoreState
 * re-points both names after loading.
 */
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

class Twenty extends TableauBase {
	/**
	 * Horizontal gap between foundation columns, set by computeLayout and never larger than
	 * cardGap.
	 */
	int columnGap;
	/**
	 * Set when a pile card reaches a column; undoLastMove and redoLastMove pass it on as the
	 * refill flag and then clear it.
	 */
	boolean moveRecorded;

	/**
	 * Sets 20 piles and 8 columns and mirrors them into the base counts; every list starts empty
	 * and dealCards fills it.
	 */
	public Twenty(CardGameView view, String name) {
		super(view, name);
		autoFlip = false;
		redealEnabled = true;
		wideWaste = false;
		shuffleCount = 20;
		alignmentCount = 8;
		tableauCount = shuffleCount;
		foundationCount = alignmentCount;
		autoRedeal = redealEnabled;
		hasWaste = wideWaste;

		for(int i = 0; i < shuffleCount; i++) {
			shuffleLists.add(new ArrayList<>());
		}
		for(int i = 0; i < alignmentCount; i++) {
			alignmentLists.add(new ArrayList<>());
		}
	}

	/**
	 * 台座カードだけになっている最初の山に、余りカードの最後の1枚を移動する。
	 */
	private void moveLeftoverToEmpty() {
		// Only the first pile holding just its placeholder is served; the loop breaks after it
		// even when no card was moved.
		for(int i = 0; i < shuffleCount; i++) {
			if(shuffleLists.get(i).size() > 1) {
				continue;
			}

			final int leftoverCount = leftoverCards.size();
			TCard last = shuffleLists.get(i).get(0);
			// Entry 0 of the leftover list is treated as a placeholder in restoreState, so more
			// than one entry means a real card is left; the last one goes onto the pile's
			// placeholder.
			if(leftoverCount > 1) {
				ArrayList<TCard> c = new ArrayList<>();
				TCard card = leftoverCards.get(leftoverCount - 1);
				card.toOpen(false);
				c.add(card);
				moveCardsTo(c, last, 0.17F);
			}
			break;
		}

		// Runs whether or not a card moved, so the base refresh always sees the current refill
		// flag.
		updateState();
	}

	protected boolean isFaceUp(TCard card) {
		return !card.isHidden();
	}

	protected int getPileCount() {
		return countPiles();
	}

	/**
	 * Returns {0, position} for a leftover card, where position is its index when keepOrder is set
	 * and 0 otherwise; the index is read before removal. Cards in other lists give null.
	 */
	protected int[] removeFromWaste(TCard card) {
		if(card.getListType() == 2) {
			int restCount = gameOptions.keepOrder ? leftoverCards.indexOf(card) : 0;
			int[] ary = new int[]{0, restCount};

			leftoverCards.remove(card);
			return ary;
		}
		return null;
	}

	/**
	 * resetGame calls this and then copies restLeftover into redealsLeft, so a reset leaves no
	 * redeals.
	 */
	protected void resetRedeals() {
		super.resetGame();
		restLeftover = 0;
	}

	@Override
	protected int findDropColumn(TCard card, int tableNo) {
		return findColumnFor(alignmentLists, card, tableNo);
	}

	/**
	 * Portrait puts the eight columns in one row; landscape uses two per row over four rows, so
	 * column 5 gets x offset of one column and y offset 2 * (card height + 2).
	 */
	protected Point getColumnPoint(int col) {
		Point p = new Point();

		if(gameView.getViewWidth() < gameView.getViewHeight()) {
			p.x = (TCard.getStandardWidth() + columnGap) * col + alignmentLeft;
			p.y = topMargin;
		} else {
			// 2列×4段に並べる
			p.x = (col % 2) * (TCard.getStandardWidth() + columnGap) + alignmentLeft;
			p.y = (col / 2) * (TCard.getStandardHeight() + 2) + topMargin;
		}

		return p;
	}

	protected void layoutCards() {
		int k = -1;
		int t = -1;

		// Every card and placeholder is reloaded before any position is set.
		for(TCard crd : cards) {
			crd.load(null);
		}

		for(TCard crd : placeholders) {
			crd.load(null);
		}

		for (ArrayList<TCard> stack : shuffleLists) {
			k++;
			// m starts at -2, so the placeholder and the first dealt card both get row 0;
			// getStackPoint ignores the row, so all cards of a pile share one point.
			int m = -2;
			for (TCard crd : stack) {
				crd.setPoint(getStackPoint(k, ++m < 0 ? 0 : m));
			}
		}

		for (ArrayList<TCard> alignment : alignmentLists) {
			t++;
			for (TCard crd : alignment) {
				crd.setPoint(getColumnPoint(t));
			}
		}

		for (TCard crd : leftoverCards) {
			crd.setPoint(getLeftoverPoint());
		}
		// Open leftover cards are offset from the leftover origin by their getValue1 index and
		// brought to the front in list order.
		for (TCard crd : leftoverOpenCards) {
			Point pos = getLeftoverPoint();
			Vector2 v = getOpenOffset(crd, 1, crd.getValue1());
			pos.x += v.x;
			pos.y += v.y;
			crd.setPoint(pos);
			refreshCard(crd);
		}
	}

	/**
	 * Five piles per row, so the 20 piles form four rows; pile 7 sits in column 2 of row 1.
	 */
	protected Point getStackPoint(int i, int m) {
		// 1段に5山ずつ並べる
		return new Point(
				(TCard.getStandardWidth() + cardGap) * (i % 5) + tableauLeft,
				(i / 5) * (TCard.getStandardHeight() + cardGap) + tableauTop
		);
	}

	/**
	 * With a given column, accepts the card if it equals that column's start number (the
	 * placeholder's tableNo) while only the placeholder is there, or if the column's top accepts
	 * it. With a negative tableNo, it first looks for an empty column with a matching start
	 * number, then for any accepting top, returning -1 if none is found.
	 */
	protected int findColumnFor(ArrayList<ArrayList<TCard>> dest, TCard card, int tableNo) {
		if (tableNo >= 0) {
			int crdNo = alignmentLists.get(tableNo).get(0).tableNo;

			if (card.no == crdNo) {
				ArrayList<TCard> alignment = dest.get(tableNo);
				if(alignment.size() == 1) {
					return tableNo;
				}
			}

			int ld = dest.get(tableNo).size();
			if (canStackOn(dest.get(tableNo).get(ld - 1), card)) {
				return tableNo;
			}
		} else {
			for (int i = 0; i < alignmentCount; i++) {
				int crdNo = alignmentLists.get(i).get(0).tableNo;

				// 列の開始番号と同じカードは空の列へ
				if (card.no == crdNo && dest.get(i).size() == 1) {
					return i;
				}
			}


			for (int i = 0; i < alignmentCount; i++) {
				int ld = dest.get(i).size();
				if (ld > 0 && canStackOn(dest.get(i).get(ld - 1), card)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * When a redeal is possible: in auto-stock mode it hints the top leftover card if nothing is
	 * pending and reports false; otherwise it reports true. Without a redeal it reports false.
	 */
	protected boolean tryDealFromLeftover() {
		if (isLeftoverReady()) {
			if (isAnimating()) {
				if(pendingMoves.size() == 0) {
					playCard(leftoverCards.get(leftoverCards.size() - 1), null);
				}
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the cleared-game paths return true. Auto-completion stops while real leftover cards or
	 * open leftover cards exist. Outside auto-completion, with nothing pending, it either finishes
	 * a cleared game or stops. With pending moves it waits while busy and otherwise queues
	 * auto-play.
	 */
	protected synchronized boolean tryAutoMove() {
		if(gameState == 3) {
			return false;
		}

		if(leftoverCards.size() > 1) {
			endAutoMove();
			return false;
		}

		if(leftoverOpenCards.size() != 0) {
			endAutoMove();
		} else if(!autoCompleting){
			if (!hasPendingMoves()) {
				if(isCleared()) {
					onCleared();
					return(true);
				}
				endAutoMove();
				return(false);
			}
			
			if (autoMoveStep()) {
				return(false);
			}
			showStuck();
		} else {
			if(isCleared()) {
				onCleared();
				return(true);
			}
		}

		return(false);
	}

	protected void computeLayout(int viewWidth, int viewHeight) {
		layoutShift = 0;
		prepareLayout(viewWidth);
		// cardGap is the smaller of 20% of card width and the space left by seven card widths
		// split eight ways, but never under 4; width 100 on a 1080 view gives min(20, 47) = 20.
		this.cardGap = Math.max(4, 
					this.cardGap = Math.min((int)(TCard.getStandardWidth() * 0.2F), 
					(viewWidth - TCard.getStandardWidth() * 7) / 8));

		// With the same numbers (1080 - 800) / 9 = 31, so columnGap stays at cardGap, 20.
		this.columnGap = Math.min((viewWidth - (TCard.getStandardWidth() * alignmentCount)) / (alignmentCount + 1), this.cardGap);

		int startLeft = Math.max(10, this.cardGap);
		// The pile block is five cards wide and four tall, matching getStackPoint.
		int stockWidth = (TCard.getStandardWidth() + this.cardGap) * 5 - this.cardGap;
		int stockHeight = (TCard.getStandardHeight() + this.cardGap) * 4 - this.cardGap;

		// テーブルの開始位置算出
		// layoutModeに応じて余りカードの位置を左右に切り替え
		if(1 == layoutMode) {
			alignmentLeft = 10;
			this.stockX = viewWidth - TCard.getStandardWidth() - startLeft;
		} else {
			this.stockX = startLeft;
		}
		if(1 == layoutMode) {
			tableauLeft = (viewWidth - stockWidth - TCard.getStandardWidth() - startLeft * 2) / 2;
		} else {
			tableauLeft = (viewWidth - stockWidth - TCard.getStandardWidth() - startLeft * 2) / 2
					+ (TCard.getStandardWidth() + this.stockX);
		}

		topMargin = (int)(getHeaderHeight(viewWidth, viewHeight) + Score.baseSize);

		if(viewWidth > viewHeight) {
			topMargin = (int)(TCard.getStandardHeight() * 0.15F + topMargin);
		}
		// Centres the row of eight columns: with width 100 and gap 20 the row is 940 wide, so
		// alignmentLeft is 70 on a 1080 view.
		alignmentLeft = (viewWidth - ((TCard.getStandardWidth() + this.columnGap) * alignmentCount - this.columnGap)) / 2;

		tableauTop = (int)(TCard.getStandardHeight() * 1.2 + topMargin);

		// スコア表示位置の設定
		if(1 == layoutMode) {
			scoreView.setPosition(0.0F, 0.0F);
		} else {
			scoreView.setPosition(viewWidth - scoreView.getWidth(), 0.0F);
		}

		messageTop = (int)(TCard.getStandardHeight() * 0.3F);
		messageTop = (int)(TCard.getStandardHeight() * 1.4F + messageTop);

		// 縦画面と横画面とでレイアウトを切り替え
		if(viewWidth < viewHeight) {
			if(this.headerShown) {
				tableauTop = (int)(TCard.getStandardHeight() * 1.1F + topMargin);
			} else {
				tableauTop = (int)(Score.baseSize + (TCard.getStandardHeight() * 1.5 + topMargin));
			}
		} else {
			tableauTop = (viewHeight - stockHeight) / 2;
			if(layoutMode == 0) {
				tableauLeft -= TCard.getStandardWidth() / 2;
				
				stockX = (tableauLeft - TCard.getStandardWidth()) / 2;
				alignmentLeft = (viewWidth - tableauLeft - stockWidth - TCard.getStandardWidth() * 2 + this.columnGap) / 2
						+ (tableauLeft + stockWidth);
			} else {
				tableauLeft += TCard.getStandardWidth() / 2;
				
				stockX = (viewWidth - (tableauLeft + stockWidth)) / 2 + (tableauLeft + stockWidth);
				alignmentLeft = (tableauLeft - (TCard.getStandardWidth() * 2 + this.columnGap)) / 2;
			}

			if(this.wideWaste) {
				messageTop = (int)(TCard.getStandardHeight() * 0.5F + messageTop);
			}
		}

		// On a near-square landscape screen the piles start at topMargin and shift further; in
		// mode 1 stockX keeps its earlier value.
		if(this.largeScreen) {
			gameView.getViewWidth();
			gameView.getViewHeight();

			if(viewWidth > viewHeight) {
				tableauTop = topMargin;
				if(layoutMode == 0) {
					tableauLeft = (int)(tableauLeft - TCard.getStandardWidth() * 0.5F);

					stockX = (tableauLeft - TCard.getStandardWidth()) / 2;
					alignmentLeft = (int)((viewWidth - tableauLeft - stockWidth - TCard.getStandardWidth() * 2 + this.columnGap) * 0.3F
							+ (tableauLeft + stockWidth));
				} else {
					tableauLeft = (int)(TCard.getStandardWidth() * 0.9F + tableauLeft);

					alignmentLeft = (tableauLeft - (TCard.getStandardWidth() * 2 + this.columnGap)) / 2;
				}
			}
		}
	}

	/**
	 * True only when a real leftover card exists and some pile holds nothing but its placeholder,
	 * which is when a refill is due.
	 */
	protected boolean canAutoPlay(AutoPlayManager.PlayItem item) {
		if(leftoverCards.size() > 1) {
			for(int i = 0; i < shuffleCount; i++) {
				final int stackCount = shuffleLists.get(i).size();
				if(stackCount <= 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * card is the column's top and dropDest the arriving card. A negative-type top matches by its
	 * start number. Otherwise columns 0-3 need the same type one higher and columns 4-7 one lower,
	 * so a top 5 of type 2 takes the 6 of type 2 in column 1 and the 4 of type 2 in column 6.
	 */
	protected boolean canStackOn(TCard card, TCard dropDest) {
		if(card.type < 0) {
			return card.tableNo == dropDest.no;
		} else {
			// 前半の列は昇順、後半の列は降順
			if(card.getListIndex() < (alignmentCount / 2)) {
				return (card.no + 1 == dropDest.no &&
					card.type == dropDest.type);
			} else {
				return (card.no - 1 == dropDest.no &&
						card.type == dropDest.type);
			}
		}
	}

	/**
	 * Once gameState is 3 any placement passes; otherwise a card may go only onto a negative-type
	 * card.
	 */
	protected boolean canPlaceOn(TCard card, TCard dropDest) {
		if(gameState == 3) return(true);

		if(dropDest.type < 0) {
			return true;
		}
		return false;
	}

	public void undoLastMove() {
		// updateState turns this into the refill flag, so a refill follows only when a pile card
		// reached a column since the last reset.
		undoEnabled = moveRecorded;
		updateState();
		undoEnabled = false;
		moveRecorded = false;
	}

	public int getDeckCount() {
		return 2;
	}

	protected boolean isStockRedealable() {
		return false;
	}

	protected int getRedealCount() {
		return 1;
	}
	
	protected boolean hasEnoughCardsToMove(int col, int list) {
		// The placeholder counts, so a pile of placeholder plus one card gives 1 > 1, false, for
		// col 0, and 2 > 1, true, for col 1.
		return shuffleLists.get(list).size() + col - 1 > 1;
	}

	/**
	 * カードをタイプとインデックスで指定される山に移動する。
	 * @param type 移動先のカードリストの種類
	 * @param index 移動先のカードリストのインデックス
	 */
	protected void moveCard(TCard card, int type, int index, boolean makeCanMove) {
		// Removal and insertion both switch on list type; any other type is neither removed nor
		// added.
		int listType = card.getListType();
		switch(listType) {
		case 0:
			shuffleLists.get(card.getListIndex()).remove(card);
			break;
		case 1:
			alignmentLists.get(card.getListIndex()).remove(card);
			card.toFixed(false);
			break;
		case 2:
			leftoverCards.remove(card);
			break;
		}

		card.setListTypeIndex(type, index);
		switch(card.getListType()) {
		case 0:
			ArrayList<TCard> list = shuffleLists.get(card.getListIndex());
			list.add(card);
			// Passes the source type so the base can react to a card arriving on a pile.
			onShuffleAdded(listType, list, card);
			break;
		case 1:
			list = alignmentLists.get(card.getListIndex());
			list.add(card);
			// Fourteen entries mean placeholder plus thirteen cards, a finished column, so its new
			// top is fixed.
			card.toFixed(list.size() == 14);
			break;
		case 2:
			leftoverCards.add(card);
			break;
		}

		card.touchable = makeCanMove;
		refreshCard(card);
	}
	
	public void redoLastMove() {
		undoEnabled = moveRecorded;
		// Same hand-off as undoLastMove, but here the base finishPendingMove consumes the flag.
		refillPending = undoEnabled;
		super.finishPendingMove();
		undoEnabled = false;
		moveRecorded = false;
	}

	/**
	 * シャッフルした山札を列に分けて並べる(Deal)
	 */
	protected void dealCards() {
		// Works on a copy, so cards keeps every card.
		ArrayList<TCard> shuffled = new ArrayList<>();
		shuffled.addAll(cards);

		boolean makeVisible = false;

		// 各山の台座カードを配置
		for (int i = 0; i < shuffleCount; i++) {
			TCard tc = new TCard(0, -2);
			placeholders.add(tc);
			shuffleLists.get(i).add(tc);
			tc.touchable = true;
			tc.setListTypeIndex(0, i);
			tc.setPoint(getStackPoint(i, 0));
		}

		// 開始配置をセット
		for (int i = 0; i < alignmentCount; i++) {
			TCard tc = new TCard(0, -2);
			placeholders.add(tc);
			alignmentLists.get(i).add(tc);
			tc.setListTypeIndex(1, i);
			tc.touchable = true;
			tc.setPoint(getColumnPoint(i));
			// Columns 0-3 start at 1 and 4-7 at 13; canStackOn and findColumnFor read this start
			// number.
			tc.setTableNo((i < alignmentCount / 2) ? 1 : 13);
		}

		final int[] KINGS = {1, 13};
		final int[] CARD_TYPES = {0,1,2,3};
		int col = -1;

		// 各列の先頭に開始番号のカードを置く
		for(int i: KINGS) {
			for(int j: CARD_TYPES) {
				col++;
				TCard tc = takeCard(shuffled, i, j);
				alignmentLists.get(col).add(tc);

				tc.setListTypeIndex(1, col);
				tc.setPoint(getColumnPoint(col));
				tc.touchable = true;
				tc.toOpen(makeVisible);
			}
		}

		// 各山に1枚ずつ配る
		for (int i = 0; i < shuffleCount; i++) {
			// Each pile takes the next card from the front of the copy; whatever remains goes to
			// the leftover.
			TCard tc = shuffled.remove(0);
			tc.toOpen(makeVisible);
			tc.touchable = true;

			placeOnShuffle(tc, i, 0, 0f);
		}

		dealLeftover(shuffled, makeVisible, 0f, 3);

		finishDeal();
	}

	/**
	 * Only a successful move out of a pile sets moveRecorded.
	 */
	protected boolean tryMoveCard(TCard card, int dist, boolean checkOnly) {
		int listType = card.getListType();
		boolean result = super.moveToFoundation(card, dist, checkOnly);
		if(result && listType == 0) {
			moveRecorded = true;
		}
		return result;
	}

	protected boolean tryAutoMoveToColumn(ArrayList<TCard> card, int startTableNo, boolean immediately, boolean makeVisible) {
		final TCard firstCard = card.get(0);

		// 列にあるカードは他の列へ移せるか順に調べる
		if(firstCard.getListType() == 1) {
			// Walks the other columns once, starting after the card's own and wrapping, e.g. from
			// column 6: 7, 0, 1 … 5. The first accepting column decides the result even if that
			// move fails; cards outside a column go to the base search.
			for (int i = (firstCard.getListIndex() + 1) % alignmentCount; i != firstCard.getListIndex(); i = (i + 1) % alignmentCount) {
				if(i >= alignmentCount) {
					i = 0;
				}

				ArrayList<TCard> column = alignmentLists.get(i);
				if(canStackOn(column.get(column.size() - 1), firstCard)) {
					return tryMoveCard(firstCard, i, true);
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
	public synchronized ArrayList<TCard> getCardsAt(float x, float y) {
		ArrayList<TCard> cards = super.findCardList(x, y);
		if(cards != null) {
			return cards;
		}

		return null;
	}

	public synchronized TCard findCardAt(TCard ignore, float x, float y) {
		// Columns are checked last to first and only a face-up top counts.
		for(int i = alignmentLists.size() - 1; i >= 0; i--) {
			ArrayList<TCard> column = alignmentLists.get(i);
			TCard top = column.get(column.size() - 1);
			if(top == ignore) {
				continue;
			}

			if(isFaceUp(top) && top.contains(x, y)) {
				return top;
			}
		}

		// A pile holding cards is skipped, so among piles only an empty one's placeholder can be
		// hit.
		for(ArrayList<TCard> stack : this.shuffleLists) {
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

	protected synchronized void onRefill(int tableauIndex, boolean auto) {
		// An emptied pile is refilled with the last leftover card.
		moveLeftoverToEmpty();
	}
	
	@Override
	protected void onCardMoved(TCard card) {
		super.onCardMoved(card);
		// Clears the fixed mark after the base handling; updateColumnFixed sets it again on a full
		// column.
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
		if(!isPlaying()) return(false);

		// A drop on any pile entry goes to dropOnColumn, and the sound plays only if it was
		// accepted; a single card on a column goes through tryMoveCard. False leaves the drop to
		// later handling.
		if(dropTarget.getListType() == 0) {
			if(moveCardsTo(cards, dropTarget, 0.1F)) {
				AppBean.playSoundEffect("se_put_s");
				return(true);
			}
		}

		if(cards.size() == 1 && dropTarget.getListType() == 1) {
			if(tryMoveCard(cards.get(0), dropTarget.getListIndex(), true)) {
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

		// Base tap handling wins; when not playing the tap is still consumed.
		if(!isPlaying()) return(true);

		switch(card.getListType()) {
		case 0:
			ArrayList<TCard> cards = shuffleLists.get(card.getListIndex());
			// Only a pile's last entry reacts: a closed card opens, and an open one tries any
			// column (-1) and shows the cannot-move feedback on failure.
			if(card == cards.get(cards.size() - 1)) {
				if(card.isClose()) {
					card.toOpen(true);
				} else if(!tryMoveCard(card, -1, true)) {
					showCannotMove(card);
				}
			}
			break;
		case 2:
			// Tapping the leftover turns it.
			turnLeftover();
			break;
		}
		return(true);
	}

	/**
	 * 列の最後のカードの固定状態を更新する
	 * @param index 列番号
	 */
	protected void updateColumnFixed(int index) {
		ArrayList<TCard> column = alignmentLists.get(index);
		int len = column.size();
		TCard crd =  column.get(len - 1);
		// Only a full column of 14 entries keeps its top fixed.
		if(len == 14) {
			crd.toFixed(true);
		} else if(crd.isFixed()) {
			crd.toFixed(false);
		}
	}

	@Override
	public void saveState(Bundle bundle) {
		// Nothing is saved outside play; otherwise the four lists, the redeals left and the undo
		// history go into the bundle.
		if(!isPlaying()) return;

		super.saveState(bundle);

		bundle.putSerializable("shuffle", shuffleLists);
		bundle.putSerializable("alignment", alignmentLists);
		bundle.putSerializable("leftover", leftoverCards);
		bundle.putSerializable("leftoverOpen", leftoverOpenCards);
		restLeftover = redealsLeft;
		bundle.putInt("restLeftover", restLeftover);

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

		long startTime = bundle.getLong("time", -1);
		// A missing or negative time means no saved game, so nothing is restored.
		if(startTime < 0) return;

		this.startTime = startTime;
		accumulatedTime = this.startTime;
		super.restoreState(bundle);

		shuffleLists = (ArrayList<ArrayList<TCard>>)bundle.getSerializable("shuffle");
		alignmentLists = (ArrayList<ArrayList<TCard>>)bundle.getSerializable("alignment");
		leftoverCards = (ArrayList<TCard>)bundle.getSerializable("leftover");
		leftoverOpenCards = (ArrayList<TCard>)bundle.getSerializable("leftoverOpen");
		// Re-points the base lists to the loaded ones so both names keep sharing the same objects.
		tableau = shuffleLists;
		foundations = alignmentLists;
		reserveCards = leftoverCards;
		wasteCards = leftoverOpenCards;

		// Undo履歴を復元
		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if(undoManager != null) {
			undoManager.restore(bundle);
		}

		// 台座カードと通常のカードをそれぞれのリストへ戻す
		for (int i = 0; i < shuffleLists.size(); i++) {
			ArrayList<TCard> cards = shuffleLists.get(i);
			TCard dummy = cards.get(0);
			placeholders.add(dummy);

			for(int j = 1; j < cards.size(); j++) {
				TCard card = cards.get(j);
				this.cards.add(card);
			}
		}

		for (int i = 0; i < alignmentLists.size(); i++) {
			ArrayList<TCard> cards = alignmentLists.get(i);
			TCard dummy = cards.get(0);
			placeholders.add(dummy);

			for(int j = 1; j < cards.size(); j++) {
				TCard card = cards.get(j);
				this.cards.add(card);
			}
		}

		placeholders.add(leftoverCards.get(0));
		for(int i = 1; i < leftoverCards.size(); i++) {
			TCard crd = leftoverCards.get(i);
			cards.add(crd);
		}

		for(int i = 0; i < leftoverOpenCards.size(); i++) {
			TCard crd = leftoverOpenCards.get(i);
			cards.add(crd);
		}
		
		// Full columns get their fixed mark back.
		for(ArrayList<TCard> column: alignmentLists) {
			int len = column.size();
			if(len == 14) {
				column.get(len - 1).toFixed(true);
			}
		}
	}

	public float getCardOverlapRatio() {
		return 0.5f;
	}
	
	void updateVerticalOffset() {
		messageTop = (int)(TCard.getStandardHeight() * 1.25f + topMargin);
	}
	
	public boolean isEnabled() {
		return true;
	}

	protected void dealColumns(int dist, boolean immediately) {
	}

	protected void onAutoPlayMove(ArrayList<TCard> card, ArrayList<TCard> dest, AutoPlayManager.PlayItem playItem) {
		super.updateCardIndices(card, dest, playItem);

		// After indices are updated, each end that is a column (type 1) has its fixed mark
		// rechecked, with row used as the column index.
		if(playItem.from.type == 1) {
			updateColumnFixed(playItem.from.row);
		}

		if(playItem.to.type == 1) {
			updateColumnFixed(playItem.to.row);
		}
	}
	
	@Override
	public boolean onDragStart(TCard card) {
		// Drags may always start.
		return(true);
	}

	public synchronized void onSwipe(int dx, int dy) {
		landscape = dx > dy;

		// The width limit is view width / 8.5; when dx > dy it is also capped by view height / 4.8
		// / 1.5, so a 1920x1080 view gives min(225, 150) = 150.
		int canMove = (int)(gameView.getViewWidth() / 8.5F);
		int maxMoveCount;
		if(dx > dy) {
			maxMoveCount = Math.min(canMove, (int)(gameView.getViewHeight() / 4.8F / 1.5F));
		} else {
			maxMoveCount = canMove;
		}

		setCardSize(computeCardSize(maxMoveCount, dx, dy, 1.0F));
		onLayoutChanged(dx, dy);
	}


	// ゲーム固有の名前 (base and CardGame members under the names this game uses)
	int shuffleCount;
	int alignmentCount;
	int alignmentLeft;
	int tableauLeft;
	int tableauTop;
	int topMargin;
	int stockX;
	int layoutMode;
	int gameState;
	int restLeftover;
	long startTime;
	boolean undoEnabled;
	boolean autoCompleting;
	boolean largeScreen;
	boolean redealEnabled;
	boolean wideWaste;
	/**
	 * Taken from the base lists when the object is built, so each pair names the same list until
	 * restoreState reassigns both.
	 */
	ArrayList<ArrayList<TCard>> shuffleLists = tableau;
	ArrayList<ArrayList<TCard>> alignmentLists = foundations;
	ArrayList<TCard> leftoverCards = reserveCards;
	ArrayList<TCard> leftoverOpenCards = wasteCards;
	ArrayList<TCard> placeholders = bottomCards;
	AutoPlayManager gameOptions = autoPlayManager;

	/**
	 * Each override from here on forwards a base hook to the game-named method with the same role.
	 */
	@Override
	protected boolean isMovable(TCard card) {
		return isFaceUp(card);
	}

	@Override
	protected int getStackCount() {
		return getPileCount();
	}

	@Override
	protected int[] takeFromReserve(TCard card) {
		return removeFromWaste(card);
	}

	@Override
	protected void resetGame() {
		resetRedeals();
		// redealsLeft ends at 0 because resetRedeals has just zeroed restLeftover.
		redealsLeft = restLeftover;
	}

	@Override
	protected Point getAlignmentPoint(int col) {
		return getColumnPoint(col);
	}

	@Override
	protected void refreshBoard() {
		layoutCards();
	}

	@Override
	protected Point getTableauPoint(int i, int m) {
		return getStackPoint(i, m);
	}

	@Override
	protected int findDropColumn(ArrayList<ArrayList<TCard>> dest, TCard card, int tableNo) {
		return findColumnFor(dest, card, tableNo);
	}

	@Override
	protected boolean hasAvailableMove() {
		return tryDealFromLeftover();
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		// The base finish request decides whether tryAutoMove runs in auto-completion mode.
		autoCompleting = finishRequested;
		return tryAutoMove();
	}

	@Override
	protected void layoutCards(int viewWidth, int viewHeight) {
		// Copies stockLocation and nearSquare first because computeLayout reads layoutMode and
		// largeScreen; the leftover origin then follows stockX.
		layoutMode = stockLocation;
		largeScreen = nearSquare;
		computeLayout(viewWidth, viewHeight);
		baseX = stockX;
	}

	@Override
	protected boolean isInstantItem(AutoPlayManager.PlayItem item) {
		return canAutoPlay(item);
	}

	@Override
	protected boolean isSequential(TCard card, TCard dropDest) {
		return canStackOn(card, dropDest);
	}

	@Override
	protected boolean canStack(TCard card, TCard dropDest) {
		return canPlaceOn(card, dropDest);
	}

	@Override
	public void resetPendingMove() {
		undoLastMove();
	}

	@Override
	public int deckCount() {
		return getDeckCount();
	}

	@Override
	protected boolean isRedealAllowed() {
		return isStockRedealable();
	}

	@Override
	protected int getRedealLimit() {
		return getRedealCount();
	}

	@Override
	protected boolean isColumnFull(int col, int list) {
		return hasEnoughCardsToMove(col, list);
	}

	@Override
	protected void moveCardTo(TCard card, int type, int index, boolean makeCanMove) {
		moveCard(card, type, index, makeCanMove);
	}

	@Override
	public void finishPendingMove() {
		redoLastMove();
	}

	@Override
	protected void setupCards() {
		dealCards();
	}

	@Override
	protected boolean moveToFoundation(TCard card, int dist, boolean checkOnly) {
		return tryMoveCard(card, dist, checkOnly);
	}

	@Override
	protected boolean tryMoveToOtherAlignment(ArrayList<TCard> card, int startTableNo, boolean immediately, boolean makeVisible) {
		return tryAutoMoveToColumn(card, startTableNo, immediately, makeVisible);
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		return getCardsAt(x, y);
	}

	@Override
	public synchronized TCard findCardNear(TCard ignore, float x, float y) {
		return findCardAt(ignore, x, y);
	}

	@Override
	protected synchronized void onColumnChanged(int tableauIndex, boolean auto) {
		onRefill(tableauIndex, auto);
	}

	@Override
	protected void updateAlignmentFixed(int index) {
		updateColumnFixed(index);
	}

	@Override
	public float getOverlapRatio() {
		return getCardOverlapRatio();
	}

	@Override
	void shiftBaseY() {
		updateVerticalOffset();
	}

	@Override
	public boolean isAutoMoveEnabled() {
		return isEnabled();
	}

	@Override
	protected void layoutColumn(int dist, boolean immediately) {
		dealColumns(dist, immediately);
	}

	@Override
	protected void updateCardIndices(ArrayList<TCard> card, ArrayList<TCard> dest, AutoPlayManager.PlayItem playItem) {
		onAutoPlayMove(card, dest, playItem);
	}

	@Override
	public synchronized void updateLayoutForSize(int dx, int dy) {
		onSwipe(dx, dy);
	}

	/**
	 * Hands undoEnabled to the base's refreshState, which refills an emptied pile once.
	 */
	void updateState() {
		refillPending = undoEnabled;
		undoEnabled = false;
		refreshState();
	}

	boolean moveCardsTo(ArrayList<TCard> cards, TCard target, float duration) {
		// Returns whether the base accepted the drop.
		return dropOnColumn(cards, target, duration);
	}

	Point getLeftoverPoint() {
		return getBaseOrigin();
	}

	Point getOpenOffset(TCard card, int stackCount, int index) {
		return calcCardPoint(card, stackCount, index);
	}

	void refreshCard(TCard card) {
		bringCardFront(card);
	}

	boolean isLeftoverReady() {
		return canRedeal();
	}

	boolean isAnimating() {
		return isAutoStockMode();
	}

	void playCard(TCard card, TCard matched) {
		collectHintCard(card, matched);
	}

	void endAutoMove() {
		stopAutoComplete();
	}

	boolean autoMoveStep() {
		// tryAutoMove waits while this reports busy.
		return isBusy();
	}

	void showStuck() {
		queueAutoPlay();
	}

	void onCleared() {
		onGameClear();
	}

	void prepareLayout(int width) {
		computeCardSpacing(width);
	}

	int getHeaderHeight(int width, int height) {
		return calcSpacing(width, height);
	}

	void onShuffleAdded(int fromType, ArrayList<TCard> list, TCard card) {
		onCardAdded(fromType, list, card);
	}

	TCard takeCard(ArrayList<TCard> list, int no, int type) {
		// dealCards uses this to pick a card by number and type from its copy.
		return findCard(list, no, type);
	}

	void placeOnShuffle(TCard card, int column, int row, float delay) {
		placeTableauCard(card, column, row, delay);
	}

	void dealLeftover(ArrayList<TCard> cards, boolean animate, float startXOffset, int fromType) {
		addToWaste(cards, animate, startXOffset, fromType);
	}

	void finishDeal() {
		startDealAnimation();
	}

	void showCannotMove(TCard card) {
		handleInvalidMove(card);
	}

	void turnLeftover() {
		redealStock();
	}

	void setCardSize(int width) {
		setCardWidth(width);
	}

	int computeCardSize(int size, int width, int height, float scale) {
		return scaleByRatio(size, width, height, scale);
	}

	void onLayoutChanged(int width, int height) {
		updateLayout(width, height);
	}
}
