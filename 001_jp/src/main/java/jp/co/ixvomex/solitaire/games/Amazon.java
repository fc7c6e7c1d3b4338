/*
 * Implements the Amazon game on top of KlondikeBase: a four-column tableau and four foundations,
 * dealt from a deck without the 2s to 6s and the kings. In the foundation and tableau lists, index
 * 0 holds a slot element, so a list of size 1 counts as empty. Tapping the stock deals one card
 * onto each tableau column and animates it. Once the stock holds at most one element, tapping it
 * returns all tableau cards to the waste. collectFromItem replays both stock actions through the
 * AutoPlayManager row codes 99 and 100. The game counts as cleared when the stock and every column
 * are down to their base element.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * アマゾンクラス
 *
 */
class Amazon extends KlondikeBase {

	/**
	 * コンストラクタ
	 */
	public Amazon(CardGameView view, String csv) {
		super(view, csv);
		tableauCount = 4;	//タブロー数
		foundationCount = 4;
        // Both loops have empty bodies: each pass calls MiscUtils.addListAndSum on tableaus or
        // foundations and uses its result as the next index, so the loop ends only through that
        // return value.
        for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableaus, i, 1)) {
        }
        for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundations, i, 1)) {
        }
	}

	@Override
	protected int getFoundationCount() {
		return calcFoundationCount();
	}

	@Override
	protected int findDropColumn(TCard card, int columnIndex) {

		if (foundations.size() <= 0) {
			return -1;	//フリーセルなし
		}

		// The tableNo of the slot element in foundation 0 gives the rank that may start an empty
		// foundation.
		int minCellRank = foundations.get(0).get(0).tableNo; //最小のセルカード
		int targetIndex = -1;	//複数ある場合indexの小さいものを選択する

		if (columnIndex >= 0) {
			//指定あり
			//エース以外かつ空カラム指定以外の場合
			ArrayList<TCard> cardList = foundations.get(columnIndex);
			// Only the starting rank dropped on an empty column skips the sequence check; any
			// other drop must follow the column's current top card under isSequential.
			if (!(card.no == minCellRank && cardList.size() == 1)) {
				if (!isSequential((TCard) MiscUtils.getReverseIndex(cardList, 1), card)) {
					return -1;
				}
			} else {
				//空カラムへ移動
				for (int i = 0; i < columnIndex; i++) {
					if (foundations.get(i).size() == 1) {
						return i;
					}
				}
			}
			return columnIndex;
		}

		// Without a target column, the starting rank goes to the leftmost empty foundation, and
		// any other card goes to the first non-empty foundation whose top card it follows; -1
		// means no legal drop.
		if (card.no == minCellRank) {
			for (int i = 0; i < foundationCount; i++) {
				if (foundations.get(i).size() == 1) {
					//エース
					return i;	//インデックスが小さい順（左から）とする
				}
			}
			return -1;
		} else {
			for (int i = 0; i < foundationCount; i++) {
				ArrayList<TCard> cardList = foundations.get(i);
				int listSize = cardList.size();
				if (listSize <= 1) continue;
				if (isSequential(cardList.get(listSize - 1), card)) {
					targetIndex = i;
					break;
				}
			}
			return targetIndex;
		}
	}

	@Override
	protected Point getCardPosition(int index) {
		return new Point(MiscUtils.scaleSum(TCard.getStandardWidth(), cardSpacing, index,
				foundationX), foundationY);
	}

	@Override
	public ArrayList<TCard> getMovableCards(TCard startSlot,
			boolean preferSingleCard, boolean ignoreOpen) {
		if (ignoreOpen && startSlot.getListType() == 0) {
			return new ArrayList<TCard>();
		}
		return super.getMovableCards(startSlot, preferSingleCard, ignoreOpen);
	}

	@Override
	protected int getTableauBottom(int cardHeight) {
		// The cardHeight argument is not used; the bottom edge is the view height minus the bonus
		// and score areas and a 2-pixel margin.
		return (int)(gameView.getViewHeight() - CardGame.bonusScore
				- Score.baseSize - 2.0F);
	}

	@Override
	protected boolean hasAvailableMove() {

		// collectingHints is set only while hint moves are gathered, and the finally block clears
		// it even if the scan throws.
		collectingHints = true;

		try {
        	for (int i = 0; i < tableauCount; i++) {
        		int fromListSize = tableaus.get(i).size();
        		if (fromListSize > 1) {
        			TCard fromCard = tableaus.get(i).get(fromListSize - 1);
                    int targetIndex = findDropColumn(fromCard, -1);
                    if (targetIndex >= 0) {	//追加先ありの場合、移動可能
                    	queueMove(fromCard, null);
                    }
        		}
        	}
        	// If no tableau card can move, the last stock card is queued as the hint, so dealing
        	// is offered.
        	if (pendingMoves.size() == 0) {
        		//最後の１組の場合
        		queueMove(this.stockCards.get(this.stockCards.size() - 1), null);
        	}

			return pendingMoves.size() > 0;
		} finally {
			collectingHints = false;
		}
	}

	@Override
	protected synchronized boolean dealIfStuck() {

		if (mode == 3) {
			return false;
		}

    	//-- 条件が整っているか確認。
    	if (this.stockCards.size() > 1) {
    		return false;
    	}
    	for (int i = 0; i < tableauCount; i++) {
    		if (tableaus.get(i).size() > 1) {
    			return false;
    		}
    	}

        //クリア
        onGameClear();
    	return true;
	}

	@Override
	protected void layoutCards(int width, int height) {
		int guideHeight = gameView.getViewHeight();

		// Cards in a column overlap by half a card height.
		cardOverlap = (int)(TCard.getStandardHeight() * 0.5);
        computeCardSpacing(width);
 
		tableauX = (int)(tableauX - TCard.getStandardWidth() * 0.5f);	//微調整
        headerActor.setPosition(0, guideHeight - Score.baseSize - CardGame.bonusScore);
		
        // With alignMode 1 the layout is right-aligned; otherwise it starts 10 px from the left
        // edge, and the tableau is shifted right by one card width. In landscape each side is
        // pushed a further 0.3 card width inward.
        if (1 == alignMode) {
            //右寄せ
            baseX = MiscUtils.subtractCardWidth(width, 10);
            if (width > guideHeight) {
            	baseX -= TCard.getStandardWidth() * 0.3f;
            }
        } else {
            baseX = 10;
            tableauX = baseX + TCard.getStandardWidth() + tableauX;
            if (width > guideHeight) {
            	baseX += TCard.getStandardWidth() * 0.3f;
            }
        }
        foundationX = tableauX;

    	foundationY = 15;
        baseY = 15;
        if (width > guideHeight) {
        	foundationY += TCard.getStandardHeight() * 0.1f;
        }

    	tableauY = (int)(foundationY + TCard.getStandardHeight() * 1.1f);
    	baseY = (int)(TCard.getStandardHeight() * 0.2f);
    }

	@Override
	protected boolean isSequential(TCard card1, TCard card2) {

		// Ranks 2 to 6 are taken out in setupCards, so an ace (1) is followed by a 7; for example,
		// card1 no 1 and card2 no 7 pass this first test.
		if (!(card1.no + 1 == card2.no
				|| (card1.no == 1 && card2.no == 7))) {
			return false;
		}
		// When the next card is 7 to 11, both cards must report the same list index; a queen (12)
		// after a jack is exempt from this check.
		if (7 <= card2.no
				&& card2.no <= 11
				&& card2.getListIndex() != card1.getListIndex()){
			//異なる列同士の連続は禁止
			return false;
		}

		// Game id "24" allows any suits to follow each other; every other game requires the same
		// suit.
		if (gameId.equals("24")) {
			//24の場合は全ての組み合わせ連続可能
			return true;
		}
		return card1.type == card2.type;
	}

	@Override
	protected ArrayList<TCard> collectFromItem(
			AutoPlayManager.PlayItem playItem,
			ArrayList<TCard> addList) {

		// Row 99 is written by onStockTapped when it deals. Replaying it takes the last
		// targetCount cards of addList in reverse order: with targetCount 3 and 10 cards, indices
		// 9, 8 and 7.
		if (playItem.to.row == 99) {
			//未使用の設定をundo用に使用
			ArrayList<TCard> slotCardList = new ArrayList<TCard>();
			int slotCardCount = addList.size();
			for (int i = 0; i < playItem.targetCount; i++) {
				slotCardList.add(addList.get(slotCardCount - i - 1));	//フリーセルの最後のカードから
			}
			return slotCardList;
		} else if (playItem.to.row == 100) {
			//未使用の設定をundo用で使用
			//フリーセルに移したカードを元に戻す
			ArrayList<TCard> cardList = new ArrayList<TCard>();
			// Row 100 is written when onStockTapped returns the tableau cards to the waste.
			// Replaying it strips every column back to its base element, and each card is inserted
			// at the front of the result.
			for (int i = 0; i < tableauCount; i++) {
				int listSize = tableaus.get(i).size();
				for (int j = 1; j < listSize; j++) {
					cardList.add(0, tableaus.get(i).remove(1));
				}
			}
			return cardList;
		} else {
			return super.collectFromItem(playItem, addList);
		}
	}

	@Override
	protected void setupCards() {

		// The deck is walked backwards so that removing index i does not shift the cards still to
		// be checked.
		for (int i = cards.size() - 1; i >= 0; i--) {
			TCard card = cards.get(i);
			if ((2 <= card.no && card.no <= 6) || card.no == 13) { //2～6|K
				extraCards.add(card);
				cards.remove(i);
				card.setVisible(false);
			}
		}

		addToWaste(createDeck(), false, 0, 3);

        finishDeal();
	}

	@Override
	protected void onStockTapped() {

		for (int i = 0; i < tableauCount; i++) {
			// Tapping is ignored while the top card of any column still reports actions.
			if (((TCard) MiscUtils.getReverseIndex(tableaus.get(i), 1)).hasActions()) {
				return;
			}
		}

		// With at most one element left in the stock, no deal is possible. All tableau cards past
		// the base element go back to the waste, and a row-100 item is recorded so the step can be
		// replayed.
		if (this.stockCards.size() <= 1) {
			//ゲームオーバーとみなし、フリーセルのカードを戻す

			ArrayList<TCard> slotCardList = new ArrayList<TCard>();

			for (int i = 0; i < tableauCount; i++) {
				int listSize = tableaus.get(i).size();
				for (int j = 1; j < listSize; j++) {
					slotCardList.add(tableaus.get(i).remove(1));
				}
			}
			if (slotCardList.size() > 0) {
				AutoPlayManager manager = autoPlayManager;
				if (manager.isRecording) {
					manager.addItem(0, 0, 0, slotCardList.size(),
							2, 100, 0);
				}
				addToWaste(slotCardList, true, 0, -1);
			}
			return;
		}

        AppBean.playSoundEffect("se_undo");

        ArrayList<TCard> cardList = new ArrayList<TCard>();
        ArrayList<Point> pointList = new ArrayList<Point>();

        //アマゾンの特殊なundo
        int undoCardCount = Math.min(tableauCount, this.stockCards.size() - 1);
        for (int i = 0; i < tableauCount; i++) {
        	if (this.stockCards.size() <= 1) {
        		break;
        	}
        	//移動カードの情報を保持
        	TCard fromCard = this.stockCards.get(this.stockCards.size() - 1);
        	//移動
        	this.stockCards.remove(fromCard);
        	//undo先のリストの一番後についている想定
    		fromCard.setListTypeIndexRev(0, i);
    		tableaus.get(i).add(fromCard);
    		fromCard.toOpen(true);
    		bringCardFront(fromCard);
    		fromCard.touchable = true;

    		cardList.add(fromCard);
    		// The animation target is computed from the column's new size minus 2.
    		pointList.add(getTableauPoint(i,
					tableaus.get(i).size() - 2));
        }
        AutoPlayManager manager = autoPlayManager;
        if (manager.isRecording) {
			manager.addItem(2, 0, this.stockCards.size(), undoCardCount,
					0, 99, 0);
        }

        // The board is refreshed and the move finished only after the deal animation ends.
        gameView.setAnimationCallback(new Runnable() {
			@Override
			public void run() {
				refreshBoard();
				finishMove();
			}
		});
        gameView.animateCards(cardList, pointList, 0.17f, 0);
	}

	@Override
	public void refreshView() {
		refreshBoard();
		finishMove();
	}

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
    	
    	int maxCardsPerColumnWithSlots;
    	
    	if (width > height) {
    		// Card width comes from the shorter view side divided by the four columns plus 2 extra
    		// slots in landscape or 3 in portrait; for example, a 1080-pixel side gives 1080 / 7 =
    		// 154 in portrait.
    		maxCardsPerColumnWithSlots = 2;
    	} else {
    		maxCardsPerColumnWithSlots = 3;
    	}
    	int cardWidth = Math.min(gameView.getViewWidth(), gameView.getViewHeight())
        		/ (tableauCount + maxCardsPerColumnWithSlots);

    	setCardWidth(scaleByRatio(cardWidth, width, height, 1));
        updateLayout(width, height);
    }
	
	@Override
	protected boolean isMovable(TCard card) {

		if (card.getListType() == 0) {
			// A tableau card can move only if it is the last card in its column; cards in other
			// lists can always move.
			if (tableaus.get(card.getListIndex()).indexOf(card)
					!= tableaus.get(card.getListIndex()).size() - 1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public float getScaleFactor() {
		return 1;
	}

	@Override
	public boolean allowsEmptyMove() {
		return true;
	}

	@Override
	protected int getEmptyColumnIndex() {
		return -1;
	}

	@Override
	public int getStackCount() {
		return 1;
	}

	@Override
	protected boolean usesWaste() {
		return false;
	}

	@Override
	protected void setupTableNo(TCard card) {
		
	}
}
