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
	int reserveCount;
	boolean dealSettled;

	/**
	 * コンストラクタ
	 */
	public Couple(CardGameView view, String gameName) {
		super(view, gameName);
		columnCount = 4;

		//0枚へ
		reserveCount = 0;

		// Starts as true, so a deal-finished callback before any card is turned is ignored.
		dealSettled = true;
	}

	@Override
	protected void setupCards() {
		super.setupCards();
		//quickDeal の場合、開始時に6枚配る
		if (fromSelectGame) {
			for (int i = 0; i < 6; ++i) {
				drawWasteCard();
			}
		}
	}

	@Override
	protected void resetGame() {
		gameView.scale = 1.0F;
		super.resetGame();
	}

	@Override
	public synchronized void resizeBoard(int width, int height) {
		//最初の配置が終わっているか
		boolean initFinished = (cards.size() != 0);

		//スケーリング処理
		updateLayoutForSize(width, height);

		//まだカードの配置が終わっていない場合は移動をスキップ
		if(initFinished) gameView.arrangeCards(false);
	}

	@Override
	protected void refreshBoard() {
		for (TCard card : cards) {
			card.load();
		}
		for (TCard card : extraCards) {
			card.load();
		}
		for (TCard card : tableau) {
			int listIndex = card.getListIndex();
			// Slot row is the index modulo the column count, and slot column is the quotient.
			Point point = getTableauPoint(listIndex % columnCount, listIndex / columnCount);
			if (gameView.animated) {
				card.addAction(TCard.moveTo(point.x, point.y, 0.15f));
			} else {
				card.setPoint(point);
			}
		}
		Point stockPoint = getBaseOrigin();
		for (TCard card : reserveCards) {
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
			gameView.arrangeCards(true);
		}
		return undone;
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		if (playMode == 3) {
			return false;
		}
		// The game is cleared only when the tableau is empty and at most one card is left in the
		// stock. Any tableau card, paired or not, keeps the game running.
		if (reserveCards.size() > 1) {
			handleNoMoves();
			return false;
		}
		if (tableau.size() > 0) {
			for (TCard card1 : tableau) {
				for (TCard card2 : tableau) {
					if (card1 != card2 && canStack(card1, card2)) {
						handleNoMoves();
						return false;
					}
				}
			}
			handleNoMoves();
			return false;
		}
		onGameClear();
		return true;
	}

	@Override
	protected void layoutCards(int width, int height) {
        columnSpacing = (int) (TCard.getStandardWidth() * 0.1f);
        final int cw = TCard.getStandardWidth();
        final int ch = TCard.getStandardHeight();

		// 縦長
        final int topY = calcSpacing(width, height);
        if (width < height) {
			// カードリストの高さ（4列分）
			final int listH = (ch + columnSpacing) * columnCount - columnSpacing;

            final int tfStartX = (width - ((cw + columnSpacing) * columnCount - columnSpacing)) / 2;
			// 上側（タブロー）
            tableauX = tfStartX;
            tableauY = topY;
            // 下側
            baseY = topY + listH  - ch * 2;

			// 左右サイドリスト
            if (stockLocation == 1) {
                // 右手モード
                baseX = tfStartX + ((cw + columnSpacing) * columnCount - columnSpacing) + columnSpacing*3;
                // If the stock would spill past the right edge, the stock and the tableau both
                // shift left by the overflow.
                if (width < baseX + cw + columnSpacing) {
                    final int d = (baseX + cw + columnSpacing) - width;
                    tableauX -= d;
					baseX -= d;
				}

			} else {
				// 左手モード
                baseX = tfStartX - cw - columnSpacing * 3;
                // If the stock comes too close to the left edge, both shift right so the stock
                // lands exactly one gap in. For example, stockX = -10 with a gap of 8 gives d = 18
                // and stockX = 8.
                if (baseX <= columnSpacing) {
                    final int d = -baseX + columnSpacing;
                    tableauX += d;
					baseX += d;
				}
			}
            foundationX = baseX;
            foundationY = baseY - ch * 2;
		} else {
			// 横長
            tableauY = (int) (topY + cw * 0.2f);
            tableauX = (int) (cw * 0.2f);
            if (stockLocation == 1) {
                // 右手モード
                baseX = (int) (width - cw * 1.2f);
                foundationX = baseX - cw * 2;
            } else {
                // 左手モード
                baseX = (int) (cw * 0.2f);
                foundationX = baseX + cw * 2;
			}
            // In landscape the list is turned: idx % columnCount gives the vertical position, so
            // the stock sits below the stacked rows.
            baseY = foundationY = (int) (tableauY + ch * columnCount * 1.1f - ch * 0.1f);
		}

		if (Score.layoutVariant == 2) {
            tableauY -= ch * 0.1f;
		}
	}

	@Override
	protected void adjustBaseOrigin() {
		super.adjustBaseOrigin();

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
	protected Point getTableauPoint(int slotPosRow, int slotPosCol) {
		Point point;

		// 縦長
		if (gameView.getViewWidth() < gameView.getViewHeight()) {
			point = super.getTableauPoint(slotPosRow, slotPosCol);

		// 横長
		} else {
			point = new Point();

			/* タブローのX座標 */
			point.x = MiscUtils.scaleSum(TCard.getStandardWidth(), columnSpacing, slotPosCol, tableauX);

			/* タブローのY座標 */
			point.y = MiscUtils.scaleSum(TCard.getStandardHeight(), columnSpacing, slotPosRow, tableauY);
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

		final int indexDiff = Math.abs(slotIndex1 - slotIndex2);

		// Two cards pair only if they share a number and sit next to each other, including
		// diagonally. With four columns, slots 3 and 4 differ by 1 but wrap across rows (3 % 4 = 3
		// and 4 % 4 = 0), so the column test rejects them. Slots 1 and 6 differ by 5, and |5 - 4|
		// = 1, so they pair diagonally.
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
	protected void removePair(TCard card1, TCard card2) {
		super.removePair(card1, card2);
	}

	protected void onEmptyStockTap() {
		redealStock();
	}

	@Override
	protected void dealToStock() {
		final ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.addAll(this.cards);
		addToWaste(cards, false, 0f, 3);
		startDealAnimation();
	}

	@Override
	protected void moveCardTo(TCard card, int type, int to, boolean showOnTop) {
		switch (card.getListType()) {
			case 0: tableau.remove(card); break;      // tableau
			case 1: foundation.remove(card); break;   // foundation
			case 2: reserveCards.remove(card);  break;       // stock
			case 3: wasteCards.remove(card);  break; // reserve pile
		}

		// The card is removed using its old list type before the type changes. Only the tableau is
		// inserted at a given index.
		card.setListTypeIndex(type, to);

		switch (card.getListType()) {
			case 0: insertByListIndex(tableau, to, card); break;
			case 1: foundation.add(card); break;
			case 2: reserveCards.add(card);  break;
			case 3: wasteCards.add(card);  break;
		}

		card.touchable = showOnTop;
		bringCardFront(card);
	}

	@Override
	public void onDealFinished() {
		// Runs the base handling only once for each turned card. dealNextCard clears the flag.
		if (!dealSettled) {
			super.onDealFinished();
			dealSettled = true;
		}
	}

	@Override
	protected void refreshTableau() {
		if (gameView == null) return;
		refreshBoard();
		dealAnimating = false;
		updateTouchableCards();
		updateControls();
	}

	void finishDealing() {
		dealAnimating = false;
		gameView.arrangeCards(true);
	}

	/**
	 * ゲーム開始された場合
	 */
	@Override
	public synchronized void startGame() {
		super.startGame();
	}

	@Override
	protected void collectExtraMoves(ArrayList<TCard> aCards, ArrayList<Point> aPoints) {
		//何もしない
	}

	@Override
	protected boolean allowsDrag() {
		return true;
	}

	@Override
	protected boolean hasNoMoves() {
		ArrayList<TCard> tableauCards = tableau;

		if (tableauCards.size() > 0) {
			for (TCard card1 : tableauCards) {
				for (TCard card2 : tableauCards) {
					if (card1 != card2) {
						if (canStack(card1, card2)) {
							// When moves are not being applied, the first pair found is enough to
							// answer false. Otherwise every pair is queued in both orders.
							if (!collectingHints) {
								return false;
							}
							collectHintCard(card1, card2);
						}
					}
				}
			}
		}

		if (reserveCards.size() > 1) {
			TCard lastCard = (TCard) MiscUtils.getReverseIndex(reserveCards, 1);
			if (!collectingHints) {
				return false;
			}
			collectHintCard(lastCard, null);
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
		if (go.touchMode != 2) return null;

		//タブローをタップする場合
		ArrayList<TCard> tableauCards = tableau;
		// Scanning stops at the first card that is untouchable or hidden, so no later tableau card
		// is hit-tested.
		for (TCard card : tableauCards) {
			if (!card.touchable || card.isHidden()) {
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

		if (!isTimerRunning()) {
			return true;
		}

		int listType = tappedCard.getListType();

		//クリックされたカードを調べる
		switch (listType) {
		//タブローがタップされた場合
		case 0:
			if(dealAnimating) return true;
			onTableauTap(tappedCard);
			break;

		//山札がタップされた場合
		case 2:
			if (isOutOfOrder()) {
				return true;
			}

			//山札に積み残しがある場合
			if(reserveCards.size() > 1) {
				AppBean.playSoundEffect("se_undo");
				drawWasteCard();
			}
			//山札に積み残しが無い場合
			else {
				AppBean.playSoundEffect("se_cancel");
				wiggleCard(tappedCard);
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
				super.removePair(tableauCard, tappedCard);
				return;
			}
		}

		//スタックできない場合
		AppBean.playSoundEffect("se_cancel");
		wiggleCard(tappedCard);
	}

	/**
	 * 次のカードを捲る
	 */
	protected void drawWasteCard() {
		//カード移動をロックする
		dealSettled = false;

		ArrayList<TCard> movingCards = new ArrayList<TCard>();
		ArrayList<Point> movingPoints = new ArrayList<Point>();

		int trssize = reserveCards.size();
		// The stock must not be empty here, since the top card is taken with get(size - 1). The
		// tap handler only calls this when more than one card remains.
		TCard card = reserveCards.get(trssize - 1);
		reserveCards.remove(card);
		tableau.add(card);
		int idx = tableau.size() - 1;
		card.setListTypeIndexRev(0, idx);

		Point slotPos = getTableauPoint(idx % columnCount, idx / columnCount);
		card.toOpen(true);					//表にして

		movingCards.add(card);
		movingPoints.add(slotPos);
		bringCardFront(card);

		//記録が有効なら
		if (autoPlayManager.recording) {
			int dest = tableau.size() - 1;
			int dealtCardCount = reserveCards.size();
			// The recorded count is the stock size after the card is removed. The destination is
			// the card's new tableau index.
			autoPlayManager.add(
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
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				refreshTableau();
			}
		});

		//quickDeal の場合はアニメーションせずに配置
		if (fromSelectGame) {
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
		movingCard.setPoint(movingPoints.get(0));

		//カード対応付け
		gameView.arrangeCards(true);

		//戻す
		movingCard.setPoint(origPoint);

		Point realSlotPos = getTableauPoint(idx % columnCount, idx / columnCount);	//元の配置に戻して
		movingPoints.set(0, realSlotPos);

		//移動開始
		gameView.moveCards(movingCards, movingPoints, 0.15f, 0f, true);
	}

	protected boolean isOutOfOrder() {
		// True while any tableau card's index differs from its position in the list, which means
		// gaps left by removed pairs have not been closed yet. Taps are ignored until then.
		int n = -1;
		for (TCard card : tableau) {
			++n;
			if (card.getListIndex() != n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 自動消去アニメ終了時
	 */
	@Override
	protected void updateCardIndices(ArrayList<TCard> fixed, ArrayList<TCard> cards, AutoPlayManager.PlayItem item) {
		gameView.arrangeCards(true);
	}

	/**
	 * カードサイズを画面サイズに合わせる
	 * @param w 背景幅
	 * @param h 背景高さ
	 */
	@Override
	public synchronized void updateLayoutForSize(int w, int h) {
		int W = gameView.getViewWidth();
		int H = gameView.getViewHeight();

		// Landscape example: H = 1000 with four columns gives 1000 / 5.5 = 181, then / 1.5 = 120.
		// Portrait example: W = 720, H = 1280 gives min(120, 213 * 0.667 = 142) = 120. The view's
		// own size is used, not w and h.
		int cardSize = (int) (W > H ? (int)(H / ((columnCount + 1) * 1.1f)) / 1.5f :
				Math.min(W / (columnCount + 2), (H / 6) * 0.66666667f));
		setCardWidth(cardSize);
		updateLayout(W, H);
	}

	public boolean supportsUndo() {
		return true;
	}

	public void clearSelection() {
	}

	@Override
	public boolean canAutoPlay() {
		return true;
	}

	@Override
	protected void appendAutoMove(AutoPlayManager.PlayItem item, ArrayList<TCard> aCards, ArrayList<Point> aPoints) {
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
			int n, line;
			line = -1;
			n = aCards.size();
			// After a move to the foundation, remaining tableau cards whose index no longer
			// matches their position are queued to slide into the closed-up slot. Cards already
			// queued, or already in place, are skipped.
			for (TCard card : tableau) {
				++line;
				if (card.getListIndex() != line) {
					if (aCards.indexOf(card) < 0) {
						Point pos = getTableauPoint(line % columnCount, line / columnCount);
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
}
