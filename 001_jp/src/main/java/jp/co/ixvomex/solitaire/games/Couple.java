/*
 * Runs a four-column pairing solitaire on top of MonteCarloBase: the stock turns up one card at a
 * time onto the end of the tableau list, and two tableau cards of equal number that touch in the
 * grid can be joined. A tableau card's list index i maps to grid slot (i % columnCount, i /
 * columnCount), and repositionCards and getSlotPosition turn that slot into screen coordinates,
 * transposing the grid when the view is landscape. dealNextCard, moveCardTo and fillAutoPlayMoves
 * keep each card's list type and index in step with the list that holds it, and isOutOfOrder
 * blocks taps while those indexes differ from list positions. The one-line overrides at the end
 * route the base class's hook names to the local methods.
 */
package jp.co.ixvomex.solitaire.games;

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

class Couple extends MonteCarloBase {

	/**
	 * コンストラクタ
	 */
	public Couple(CardGameView view, String gameName) {
		super(view, gameName);
		columnCount = 4;

		//0枚へ
		reserveCount = 0;

		// Starts settled so the first onDealFinished call is skipped until dealNextCard clears
		// this flag.
		dealSettled = true;
	}

	@Override
	protected void deal() {
		super.deal();
		//quickDeal の場合、開始時に6枚配る
		if (quickDeal) {
			// Each call takes the last stock card, so quick deal needs at least six cards in the
			// stock.
			for (int i = 0; i < 6; ++i) {
				dealNextCard();
			}
		}
	}

	@Override
	protected void reset() {
		gameView.scale = 1.0F;
		super.reset();
	}

	/**
	 * Deck cards exist only after the first layout, so an empty deckCards means there is nothing
	 * on the board to move yet.
	 */
	public synchronized void onSizeChanged(int width, int height) {
		//最初の配置が終わっているか
		boolean initFinished = (deckCards.size() != 0);

		//スケーリング処理
		updateCardSize(width, height);

		//まだカードの配置が終わっていない場合は移動をスキップ
		if(initFinished) gameView.arrangeCards(false);
	}

	@Override
	protected void repositionCards() {
		for (TCard card : deckCards) {
			card.load();
		}
		for (TCard card : extraCards) {
			card.load();
		}
		for (TCard card : tableau) {
			int listIndex = card.getListIndex();
			// Example: list index 5 gives slot (1, 1) with four columns.
			Point point = getSlotPosition(listIndex % columnCount, listIndex / columnCount);
			if (gameView.animated) {
				card.addAction(TCard.moveTo(point.x, point.y, 0.15f));
			} else {
				card.setPoint(point);
			}
		}
		Point stockPoint = getStockPosition();
		// Stock cards all share one point, as do foundation cards below, so each pile shows as a
		// single stack.
		for (TCard card : stock) {
			if (gameView.animated) {
				card.addAction(TCard.moveTo(stockPoint.x, stockPoint.y, 0.15f));
			} else {
				card.setPoint(stockPoint);
			}
		}
		Point foundationPoint = getFoundationPosition();
		for (TCard card : foundation) {
			if (gameView.animated) {
				card.addAction(TCard.moveTo(foundationPoint.x, foundationPoint.y, 0.15f));
			} else {
				card.setPoint(foundationPoint);
			}
		}
	}

	@Override
	public synchronized boolean undo() {
		boolean undone = super.undo();
		if (undone) {
			// Snaps or animates every card back to the slots implied by its restored list index.
			gameView.arrangeCards(true);
		}
		return undone;
	}

	protected synchronized boolean checkGameEnd() {
		// gameState 3 stops the check without continuing the game.
		if (gameState == 3) {
			return false;
		}
		// A stock with more than one card can still deal, matching the threshold used by the stock
		// tap.
		if (stock.size() > 1) {
			continueGame();
			return false;
		}
		if (tableau.size() > 0) {
			for (TCard card1 : tableau) {
				for (TCard card2 : tableau) {
					if (card1 != card2 && canStack(card1, card2)) {
						continueGame();
						return false;
					}
				}
			}
			// Any nonempty tableau continues the game, whether or not the loop above found a pair,
			// so the game is cleared only when the tableau is empty and the stock holds at most
			// one card.
			continueGame();
			return false;
		}
		onGameCleared();
		return true;
	}

	protected void computeLayout(int width, int height) {
        handMode = stockLocation;
        cardGap = (int) (TCard.getStandardWidth() * 0.1f);
        final int cw = TCard.getStandardWidth();
        final int ch = TCard.getStandardHeight();

		// 縦長
        final int baseY = getLayoutTop(width, height);
        if (width < height) {
			// カードリストの高さ（4列分）
			final int listH = (ch + cardGap) * columnCount - cardGap;

            // Centres the four-column grid; e.g. width 400, card width 50, gap 5 gives grid width
            // 215 and start x 92.
            final int tfStartX = (width - ((cw + cardGap) * columnCount - cardGap)) / 2;
			// 上側（タブロー）
            tableauX = tfStartX;
            tableauY = baseY;
            // 下側
            stockY = baseY + listH  - ch * 2;

			// 左右サイドリスト
            if (handMode == 1) {
                // 右手モード
                stockX = tfStartX + ((cw + cardGap) * columnCount - cardGap) + cardGap*3;
                // Right-hand stock sits three gaps past the grid (x 322 in the example); if it
                // would pass the right edge, grid and stock shift left together.
                if (width < stockX + cw + cardGap) {
                    final int d = (stockX + cw + cardGap) - width;
                    tableauX -= d;
					stockX -= d;
				}

			} else {
				// 左手モード
                stockX = tfStartX - cw - cardGap * 3;
                // Left-hand mode puts the stock three gaps before the grid (x 27 in the example)
                // and shifts both right if it would reach the left margin.
                if (stockX <= cardGap) {
                    final int d = -stockX + cardGap;
                    tableauX += d;
					stockX += d;
				}
			}
            foundationX = stockX;
            // The foundation sits two card heights above the stock.
            foundationY = stockY - ch * 2;
		} else {
			// 横長
            tableauY = (int) (baseY + cw * 0.2f);
            tableauX = (int) (cw * 0.2f);
            if (handMode == 1) {
                // 右手モード
                stockX = (int) (width - cw * 1.2f);
                foundationX = stockX - cw * 2;
            } else {
                // 左手モード
                stockX = (int) (cw * 0.2f);
                foundationX = stockX + cw * 2;
			}
            // In landscape the four columns become rows, so the piles go below them, about 4.3
            // card heights under the tableau top.
            stockY = foundationY = (int) (tableauY + ch * columnCount * 1.1f - ch * 0.1f);
		}

		if (Score.layoutVariant == 2) {
            tableauY -= ch * 0.1f;
		}
		columnSpacing = cardGap;
		// The stock position doubles as the base point for the base class.
		baseX = stockX;
		this.baseY = stockY;
	}

	@Override
	protected void applyOffsets() {
		super.applyOffsets();

		tableauX += 0;
		tableauY += 0;
		foundationX += 0;
		foundationY += 0;
	}

	/**
	 * カードスロットの座標を取得
	 * @param slotPosRow スロット番号を列数で割った余り
	 * @param slotPosCol スロット番号を列数で割った商
	 * @return Point
	 */
	@Override
	protected Point getSlotPosition(int slotPosRow, int slotPosCol) {
		Point point;

		// 縦長
		if (gameView.getViewWidth() < gameView.getViewHeight()) {
			// Portrait uses the base class grid, with the remainder as column and the quotient as
			// row.
			point = super.getSlotPosition(slotPosRow, slotPosCol);

		// 横長
		} else {
			// Landscape swaps the axes: the quotient drives x and the remainder drives y.
			point = new Point();

			/* タブローのX座標 */
			point.x = MiscUtils.scaleSum(TCard.getStandardWidth(), cardGap, slotPosCol, tableauX);

			/* タブローのY座標 */
			point.y = MiscUtils.scaleSum(TCard.getStandardHeight(), cardGap, slotPosRow, tableauY);
		}
		return point;
	}

	/**
	 * カードを重ねられるか
	 * @param card1
	 * @param card2
	 * @return boolean
	 */
	@Override
	protected boolean canStack(TCard card1, TCard card2) {
		int slotIndex1 = card1.getListIndex();
		int slotIndex2 = card2.getListIndex();

		// Touching slots differ by 1 (side by side), 4 (above or below) or 3 or 5 (diagonal),
		// which this test accepts.
		final int indexDiff = Math.abs(slotIndex1 - slotIndex2);

		boolean canStack =

				//同じ数字だったら
				(card1.no == card2.no)

				//同じか隣接している列に存在したら
				&& (Math.abs((slotIndex1 % columnCount) - (slotIndex2 % columnCount)) <= 1)

				//さらに隣接する位置にあれば
				&& (indexDiff == 1 || Math.abs(indexDiff - columnCount) <= 1);

		return canStack;
	}

	@Override
	protected void moveCard(TCard card1, TCard card2) {
		super.moveCard(card1, card2);
	}

	protected void onEmptyStockTap() {
		redeal();
	}

	protected void recycleStock() {
		// Passes a separate list so moveCards gets every deck card rather than deckCards itself.
		final ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.addAll(deckCards);
		moveCards(cards, false, 0f, 3);
		onStockRecycled();
	}

	@Override
	protected void moveCardTo(TCard card, int type, int to, boolean showOnTop) {
		// Types 0 to 3 map to tableau, foundation, stock and reserve; any other type leaves the
		// card in no list.
		switch (card.getListType()) {
			case 0: tableau.remove(card); break;      // tableau
			case 1: foundation.remove(card); break;   // foundation
			case 2: stock.remove(card);  break;       // stock
			case 3: reservePile.remove(card);  break; // reserve pile
		}

		card.setListTypeIndex(type, to);

		switch (card.getListType()) {
			// Only the tableau is inserted at the given index; the other piles append.
			case 0: insertCard(tableau, to, card); break;
			case 1: foundation.add(card); break;
			case 2: stock.add(card);  break;
			case 3: reservePile.add(card);  break;
		}

		card.touchable = showOnTop;
		updateCardOrder(card);
	}

	@Override
	public void onDealFinished() {
		// Runs the base handling once per dealt card, since dealNextCard clears the flag and this
		// sets it again.
		if (!dealSettled) {
			super.onDealFinished();
			dealSettled = true;
		}
	}

	@Override
	protected void refreshTableau() {
		if (gameView == null) return;
		layoutBoard();
		dealing = false;
		updateTouchableCards();
		updateControls();
	}

	void finishDealing() {
		dealing = false;
		gameView.arrangeCards(true);
	}

	/**
	 * ゲーム開始された場合
	 */
	@Override
	public synchronized void onGameStart() {
		super.onGameStart();
	}

	protected void clearHighlights(ArrayList<TCard> aCards, ArrayList<Point> aPoints) {
		//何もしない
	}

	@Override
	protected boolean allowsDrag() {
		return true;
	}

	/**
	 * With applyAutoMoves off it returns false at the first joinable pair or dealable stock; with
	 * it on it records each ordered pair, both directions, plus a stock deal, and returns true.
	 */
	protected boolean hasAutoMove() {
		ArrayList<TCard> tableauCards = tableau;

		if (tableauCards.size() > 0) {
			for (TCard card1 : tableauCards) {
				for (TCard card2 : tableauCards) {
					if (card1 != card2) {
						if (canStack(card1, card2)) {
							if (!applyAutoMoves) {
								return false;
							}
							addAutoMove(card1, card2);
						}
					}
				}
			}
		}

		if (stock.size() > 1) {
			// Queues the second-to-last stock card as a move with no target.
			TCard lastCard = (TCard) MiscUtils.getReverseIndex(stock, 1);
			if (!applyAutoMoves) {
				return false;
			}
			addAutoMove(lastCard, null);
		}

		return true;
	}

	/**
	 * タップ操作のとき、タブローの前面のカードからタップされたものを探す。
	 */
	@Override
	public synchronized TCard findCardAt(float touchX, float touchY) {
		TCard ret = super.findCardAt(touchX, touchY);
		if (ret != null) return ret;

		GameOptions go = GameOptions.getInstance();
		// Scans the tableau only when touch mode 2 is set and the base search found nothing.
		if (go.touchMode != 2) return null;

		//タブローをタップする場合
		ArrayList<TCard> tableauCards = tableau;
		for (TCard card : tableauCards) {
			if (!card.touchable || card.isHidden()) {
				// Stops at the first untouchable or hidden card, so later cards in the list are
				// not tested.
				break;
			}

			//そのカードをタップした場合
			if (card.contains(touchX, touchY)) {
				return card;
			}
		}
		return null;
	}

	/**
	 * カードタップ時の反応のオーバーライド
	 * -山札がタップされたら1枚を場札に移動する。
	 */
	@Override
	public synchronized boolean onSingleTap(TCard tappedCard) {
		// 通常のタップ処理
		if (super.onSingleTap(tappedCard)) {
			return true;
		}

		if (!isInputEnabled()) {
			return true;
		}

		int listType = tappedCard.getListType();

		//クリックされたカードを調べる
		switch (listType) {
		//タブローがタップされた場合
		case 0:
			// Tableau taps are ignored while a deal is still being laid out.
			if(dealing) return true;
			onTableauTap(tappedCard);
			break;

		//山札がタップされた場合
		case 2:
			if (isOutOfOrder()) {
				return true;
			}

			//山札に積み残しがある場合
			if(stock.size() > 1) {
				AppBean.playSoundEffect("se_undo");
				dealNextCard();
			}
			//山札に積み残しが無い場合
			else {
				AppBean.playSoundEffect("se_cancel");
				rejectCard(tappedCard);
			}
			break;
		}
		return true;
	}

	/**
	 * タブローがタップされた時の処理
	 */
	private void onTableauTap(TCard tappedCard) {
		GameOptions go = GameOptions.getInstance();
		if (go.touchMode != 2) {
			AppBean.playSoundEffect("se_cancel");
			return;
		}
		if (isOutOfOrder()) {
			return;
		}

		int size = tableau.size();

		//タップされたカードにスタックできるかを調べる
		for (int i = 0; i < size; ++i) {
			TCard tableauCard = tableau.get(i);

			//そのカードが自分自身だった場合
			if (tableauCard == tappedCard) {
				continue;
			}

			//リンクできる場合
			if (canStack(tableauCard, tappedCard)) {
				AppBean.playSoundEffect("se_put_l");
				super.moveCard(tableauCard, tappedCard);
				return;
			}
		}

		//スタックできない場合
		AppBean.playSoundEffect("se_cancel");
		rejectCard(tappedCard);
	}

	/**
	 * 次のカードを捲る
	 */
	protected void dealNextCard() {
		//カード移動をロックする
		dealSettled = false;

		ArrayList<TCard> movingCards = new ArrayList<TCard>();
		ArrayList<Point> movingPoints = new ArrayList<Point>();

		int trssize = stock.size();
		TCard card = stock.get(trssize - 1);
		stock.remove(card);
		tableau.add(card);
		int idx = tableau.size() - 1;
		// The dealt card always goes to the end of the tableau, so its index equals the new last
		// position.
		card.setListTypeIndexRev(0, idx);

		Point slotPos = getSlotPosition(idx % columnCount, idx / columnCount);
		card.toOpen(true);					//表にして

		movingCards.add(card);
		movingPoints.add(slotPos);
		updateCardOrder(card);

		//記録が有効なら
		if (history.enabled) {
			int dest = tableau.size() - 1;
			int dealtCardCount = stock.size();
			// Records the deal with the remaining stock count and the destination index so undo
			// can reverse it.
			history.add(
				2,
				0,
				dealtCardCount,
				1,
				0,
				0,
				dest
			);
		}

		//カード再配置
		gameView.postRunnable(new Runnable() {
			@Override
			public void run() {
				refreshTableau();
			}
		});

		//quickDeal の場合はアニメーションせずに配置
		if (quickDeal) {
			int i = -1;
			for (TCard card0 : movingCards) {
				i++;
				card0.setPoint(movingPoints.get(i));
			}
			return;
		}

		//場のカードをずらして
		TCard movingCard = movingCards.get(0);
		Point origPoint = movingCard.getPoint();
		// The card is placed at its target only while arrangeCards runs, then put back so the
		// animation starts from the stock.
		movingCard.setPoint(movingPoints.get(0));

		//カード対応付け
		gameView.arrangeCards(true);

		//戻す
		movingCard.setPoint(origPoint);

		// The target is computed again after arrangeCards.
		Point realSlotPos = getSlotPosition(idx % columnCount, idx / columnCount);	//元の配置に戻して
		movingPoints.set(0, realSlotPos);

		//移動開始
		gameView.animateCards(movingCards, movingPoints, 0.15f, 0f, true);
	}

	protected boolean isOutOfOrder() {
		int n = -1;
		for (TCard card : tableau) {
			++n;
			// E.g. list positions 0, 1, 2 holding indexes 0, 1, 3 return true at position 2.
			if (card.getListIndex() != n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 自動消去アニメ終了時
	 */
	protected void onAutoPlayEnd(ArrayList<TCard> fixed, ArrayList<TCard> cards, AutoPlayManager.PlayItem item) {
		gameView.arrangeCards(true);
	}

	/**
	 * カードサイズを画面サイズに合わせる
	 * @param w 背景幅
	 * @param h 背景高さ
	 */
	public synchronized void updateCardSize(int w, int h) {
		int W = gameView.getViewWidth();
		int H = gameView.getViewHeight();

		// Uses the view size, not w and h. Landscape: height 720 gives (int)(720 / 5.5) = 130,
		// then 130 / 1.5 = 86. Portrait: 720 by 1280 gives min(720 / 6 = 120, 213 * 2/3 = 142) =
		// 120.
		int cardSize = (int) (W > H ? (int)(H / ((columnCount + 1) * 1.1f)) / 1.5f :
				Math.min(W / (columnCount + 2), (H / 6) * 0.66666667f));
		setCardSize(cardSize);
		applyLayout(W, H);
	}

	public boolean supportsUndo() {
		return true;
	}

	public void clearSelection() {
	}

	public boolean allowsAutoPlay() {
		return true;
	}

	protected void fillAutoPlayMoves(AutoPlayManager.PlayItem item, ArrayList<TCard> aCards, ArrayList<Point> aPoints) {
		//山札からめくるのなら
		if (item.from.type == 2) {
			for (TCard card : aCards) {
				//捲り終わったので、足場（タブロー）に置く
				card.setListTypeIndex(0, tableau.indexOf(card));
			}
			return;
		}

		//タブローに移動するのなら
		else if (item.to.type == 1) {
			// Destination type 1 is the foundation in moveCardTo's numbering.
			int n, line;
			line = -1;
			n = aCards.size();
			for (TCard card : tableau) {
				++line;
				if (card.getListIndex() != line) {
					// Cards left behind whose index no longer matches their position are added to
					// the move list, unless they already sit at their new slot.
					if (aCards.indexOf(card) < 0) {
						Point pos = getSlotPosition(line % columnCount, line / columnCount);
						Vector2 cardPos = card.getPoint();
						if (pos.x != cardPos.x || pos.y != cardPos.y) {
							card.setListTypeIndex(0, line);
							aCards.add(card);
							aPoints.add(pos);
						}
					}
				}
			}
			for (TCard card : aCards) {
				//捲り終わったので、足場（タブロー）に置く
				card.setListTypeIndex(0, tableau.indexOf(card));
			}
			return;
		}
	}

	// CardGame の名前で呼ばれる口
	@Override public synchronized void resizeBoard(int width, int height) { onSizeChanged(width, height); }
	/**
	 * Adapters: each hook forwards to the local method with the same role.
	 */
	@Override protected synchronized boolean dealIfStuck() { return checkGameEnd(); }
	@Override protected void layoutCards(int width, int height) { computeLayout(width, height); }
	@Override protected void dealToStock() { recycleStock(); }
	@Override protected void collectExtraMoves(ArrayList<TCard> targetCards, ArrayList<Point> targetPoints) { clearHighlights(targetCards, targetPoints); }
	/**
	 * In hint mode, moves are recorded; otherwise the check stops at the first move it finds.
	 */
	@Override protected boolean hasNoMoves() { applyAutoMoves = collectingHints; return hasAutoMove(); }
	@Override protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem item) { onAutoPlayEnd(fromList, toList, item); }
	@Override public void updateLayoutForSize(int width, int height) { updateCardSize(width, height); }
	@Override protected boolean canAutoPlay() { return allowsAutoPlay(); }
	@Override protected void appendAutoMove(AutoPlayManager.PlayItem item, ArrayList<TCard> cards, ArrayList<Point> points) { fillAutoPlayMoves(item, cards, points); }
}
