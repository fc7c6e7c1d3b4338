/*
 * Implements Australian Patience-style games on top of KlondikeBase. Game ids "108" and "130" use
 * six tableau columns, start with four aces dealt to the foundations, accept stacks of any suit
 * and route hit tests to the foundation cards. Other ids use seven columns and build down in the
 * same suit. setupCards deals a number of face-down cards to each column and puts the rest in the
 * waste. dealIfStuck watches for a board in which every column is open and in sequence, then
 * starts auto-complete or ends the game.
 */
package jp.co.ixvomex.solitaire.games;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * オーストラリアンパテンスゲームクラス
 *
 */
class AustralianPatience extends KlondikeBase {

	/**
	 * コンストラクタ
	 */
	public AustralianPatience(CardGameView view, String csv) {
		super(view, csv);

		this.redrawOnSlide = true; //スライドで表示しなおし

        easyStockOpen = GameOptions.getInstance().easyStockOpen;

		foundationCount = 4;
        // Ids "108" and "130" also take the completeRow option; the other ids leave it unchanged.
        if (gameId.equals("108")
        		|| gameId.equals("130")) {
            completeRow = GameOptions.getInstance().completeRow;
        	tableauCount = 6;
        } else {
        	tableauCount = 7;
        }
        for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableaus, i, 1)) {
        }
        for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundations, i, 1)) {
        }
	}

	@Override
	public float getScaleFactor() {

        if (gameId.equals("130")) {
            return 0.67f;
        } else if (gameId.equals("108")) {
            return 0.78f;
        } else {
            return 0.8f;
        }
	}

	@Override
	protected void resetGame() {
		super.resetGame();

		// The redeal counter is zeroed on every reset; getRedealLimit caps it at 1.
		redealCount = 0;
	}

	@Override
	protected Point getCardPosition(int index) {

		Point p = new Point();

		// In portrait the foundation index is split into groups of 4 by the MiscUtils helpers;
		// landscapeLayout splits it in groups of 1; otherwise the foundations sit in one row at
		// foundationY.
		if (gameView.getViewWidth() < gameView.getViewHeight()) {
			//特殊な配置
			p.x = MiscUtils.computeModulo(index, 4,
					TCard.getStandardWidth() + 3, foundationX);
			p.y = MiscUtils.computeCardHeightOffset(1, index / 4, foundationY);
		} else if (landscapeLayout) {
			p.x = MiscUtils.computeModulo(index, 1,
					TCard.getStandardWidth() + 2, foundationX);
			p.y = MiscUtils.computeQuotient(index, 1,
					TCard.getStandardHeight() + 2, foundationY);
		} else {
			p.x = MiscUtils.computeCardOffset(2, index, foundationX);
			p.y = foundationY;
		}
		return p;
	}

	@Override
	protected boolean hasAvailableMove() {

		// When a deal is possible in auto-stock mode, the last stock card is queued as the hint if
		// nothing else is pending, and the method still reports no move.
		if (canDeal()) {
			if (isAutoStockMode()) {
	    		//特殊なundo Australian Patienceで１枚ずつ動いた場合
        		if (pendingMoves.size() == 0) {
        			queueMove((TCard) MiscUtils.getReverseIndex(this.stockCards, 1), null);
        		}
        		return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 自動完了チェック -- ゲームクリアかどうか -- オーストラリアンパテンス用 
	 *
	 * @return true:自動完了可能 false:手動
	 */
	@Override
	protected synchronized boolean dealIfStuck() {

		if (mode == 3) {
			return false;
		}

    	//-- 条件が整っているか確認。
    	if (this.stockCards.size() > 1) {
    		clearAutoFinish();
    		return false;
    	}
    	if (this.wasteCards.size() != 0) {
    		clearAutoFinish();
    		return false;
    	}
    	//１列目以外の最上部のカードがすべて表向きならば自動でファウンデーション行きでクリアとみなす
    	int cardCount = 0;
    	for (int i = 0; i < tableauCount; i++) {
    		int columnSize = tableaus.get(i).size();
    		if (columnSize > 1) {
    			// Index 1 is the first real card in a column; if it is still face down the board
    			// cannot finish.
    			TCard lastCard = tableaus.get(i).get(1);
    			if (!lastCard.isOpen()) {
    				//裏向きあり
        			clearAutoFinish();
        			return false;
    			} else if (columnSize == 2) {
    				cardCount++;
    			} else {
    				//裏向きはなかったがファウンデーションに置けない場合
    				for (int j = 2; j < columnSize; j++) {
    					TCard nextCard = tableaus.get(i).get(j);
    					// Each following card must stack onto the one before it. With 9♠ then 8♠,
    					// canStack(8♠, 9♠) holds because 8 + 1 == 9, so every column must run down
    					// by one rank.
    					if (!canStack(nextCard, lastCard)) {
                			clearAutoFinish();
                			return false;
    					}
    					lastCard = nextCard;
    				}
    				cardCount += (columnSize - 1);
    			}
    		}
    	}
    	// Cards still in the tableau lead to auto-complete, which is started once and not while an
    	// animation runs; an empty tableau means the game is cleared.
    	if (cardCount > 0) {
    		if (isBusy()) {
    			//アニメーション中
    			return false;
    		}
    		if (!isAutoPlaying) {
    			startAutoComplete();
    		}
    		return true;
    	} else {
            //クリア
            onGameClear();
        	return true;
    	}
	}

	@Override
	protected void layoutCards(int width, int height) {

    	foundationY = getTopMargin(width, height);
    	foundationX = MiscUtils.computeRightOffset(3, 4, width, 10);

    	cardOverlap = (int)(TCard.getStandardHeight() * 0.5);
        computeCardSpacing(width);

    	tableauY = (int)(foundationY + TCard.getStandardHeight() * 1.1 + Score.baseSize);

        if (1 == alignMode) { //右寄せ
        	foundationX = 10;
        	baseX = MiscUtils.subtractCardWidth(width, 10);
        } else {
        	baseX = 10;
        }

        baseY = (int)(getTopMargin(width, height) + Score.baseSize);
        headerActor.setPosition(0, 0);

        foundationY += Score.baseSize;
        if (landscapeLayout) {
        	layoutLandscape(width, height);
        } else {
            if (easyStockOpen) {
            	if (width > height) {
            		baseY += TCard.getStandardHeight() * 0.2f;
            		tableauY += TCard.getStandardHeight() * 0.2f;
            	}
            	tableauY += TCard.getStandardHeight() * 0.3f;
                if (width < height
                		&& GameOptions.getInstance().showTwoOpenCards) {
                }
            }

        	// For the default foundation position, the row of foundations is right-aligned with
        	// the tableau. With a 100 px card, a spacing of 10 and 7 columns, the tableau is 110 ×
        	// 7 − 10 = 690 px and the foundations are 102 × 4 − 2 = 406 px, so foundationX =
        	// tableauX + 284.
        	int extTabWidth = (TCard.getStandardWidth() + cardSpacing) * tableauCount - cardSpacing;
        	int extFreeWidth = (TCard.getStandardWidth() + 2) * foundationCount - 2;

            foundationX = tableauX + extTabWidth - extFreeWidth;	//右寄せ
            if (1 == alignMode) { //左寄せ
            	foundationX = tableauX;
            }
        }
	}

	@Override
	protected boolean canStack(TCard card1, TCard card2) {

		if (mode == 3) {
			return true;
		}

		// A negative type marks an empty-column slot. tableNo 0 accepts any card; otherwise the
		// rank must equal tableNo, which setupTableNo sets to 13 for ids other than 108, 130 and
		// 124.
		if (card2.type < 0) {
			//空列にスタックが可能かどうかの対処
			return card2.tableNo == 0
					|| card1.no == card2.tableNo;
		}
		// Ids other than 108 and 130 need the same suit and a rank one lower; 108 and 130 need
		// only the rank one lower.
		boolean isEasy = !gameId.equals("108")
				&& !gameId.equals("130");
		if (isEasy) {
			return card1.type == card2.type && card1.no + 1 == card2.no;
		} else {
			return card1.no + 1 == card2.no;
		}
	}

	@Override
	protected boolean canStackCards(TCard card1, TCard card2) {
		if (mode == 3) {
			return true;
		}

		if (gameId.equals("108")
				|| gameId.equals("130")) {
			//-- オーストラリアンパテンスでは色がスペードとハートに
			//-- かぎらず、ダイヤ、クラブでも可能
			return card1.isOpen() && card2.isOpen()
					&& card1.no + 1 == card2.no;
		} else {
			// Only ids 108 and 130 let open cards in ascending order be stacked together.
			return false;
		}
	}

	@Override
	protected void setupCards() {

		ArrayList<TCard> cardList = createDeck();

        if (gameId.equals("108")
        		|| gameId.equals("130")) {
            //最初に表の４枚を配る
            for (int i = 0; i < foundationCount; i++) {
                // For 108 and 130 each foundation first receives an ace (rank 1) taken from the
                // deck.
                TCard card = findCard(cardList, 1, -1);
                card.toOpen(false);
                card.touchable = true;
                card.setListTypeIndex(1, i);
                foundations.get(i).add(card);
                card.setPoint(getCardPosition(i));
            }
        }

        //次に裏カード
        int initialHiddenCount;	//配る裏向きカードの枚数
        // Id 130 deals six face-down cards per column and the other ids deal four; cards are taken
        // from the front of the deck, and the rest go to the waste.
        if (gameId.equals("130")) {
        	initialHiddenCount = 6;
        } else {
        	initialHiddenCount = 4;
        }
        for (int i = 0; i < tableauCount; i++) {
            for (int j = 0; j < initialHiddenCount; j++) {
                TCard card = cardList.remove(0);
                placeTableauCard(card, i, j, 0);
                card.touchable = true;
                card.toOpen(false);
            }
        }
        addToWaste(cardList, false, 0, 3);

    	for (int i = 0; i < tableaus.size(); i++) {
    		// The top card of every column is turned face up after the deal.
    		openTopCard(i, false);
    	}

        finishDeal();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {

		if (this.gameId.equals("108")
				|| this.gameId.equals("130")) {
            return findFoundationCardsAt(x, y);
		}
		return super.findCardList(x, y);
	}

    @Override
	protected Point getCardPosition(TCard card,
			int depth, int overlap) {

    	Point point =
    			super.getCardPosition(card, depth, overlap);
    	
    	//フリーセルのwasteがある場合
    	if (visibleWasteCount() > 1
    			&& !landscapeLayout) {
			point.y -= TCard.getStandardHeight() * 0.15f;
		}
    	
    	return point;
	}

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {

    	boolean isTriPeaks =
    			gameId.equals("108")
        		|| gameId.equals("130");

    	// landscapeLayout is on for wide screens unless the classic landscape option is chosen.
    	landscapeLayout = !GameOptions.getInstance().landscapeClassicLayout
    			&& width > height;

    	int cardOpenCount = 1;
        if (width < height
        		&& isTriPeaks
              	&& GameOptions.getInstance().showTwoOpenCards
              	&& easyStockOpen) {
          	cardOpenCount++;
        }
    	// Portrait width is the view width over the columns plus the open stock cards; for
    	// example, 7 columns + 1 on a 1080-pixel view gives 135. Wide screens instead divide the
    	// width by 12 with landscapeLayout or by 13 without it.
    	int cardWidth = gameView.getViewWidth() / (tableauCount + cardOpenCount);

        if (width > height) {
        	cardWidth = gameView.getViewWidth()
        			/ ((landscapeLayout ? 3 : 4) + 9);
        }

    	setCardWidth(scaleByRatio(cardWidth, width, height, 1));
        updateLayout(width, height);
    }
	
    @Override
	protected boolean isMovable(TCard card) {
    	
		// In 108 and 130 only a top card can be picked up.
		if (gameId.equals("108")
				|| gameId.equals("130")) {
			return isTopCard(card);
		}
		return super.isMovable(card);
	}

    @Override
	protected void setupTableNo(TCard card) {
    	
    	if (gameId.equals("108")
    			|| gameId.equals("130")
    			|| gameId.equals("124")) {
            return;
        }
    	
    	card.setTableNo(13);
    }

	@Override
	protected int getFoundationIndex(TCard card) {
		return -1;
	}
	
	@Override
	protected int getWasteIndex(TCard card) {
		return -1;
	}
	
	@Override
	public boolean allowsEmptyMove() {
		return true;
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
	protected int getRedealLimit() {
		return 1;
	}
}
