/*
 * Sets up and plays a family of Klondike-style solitaire games, with every rule chosen from the
 * game ID string: deck count, column counts, draw size, stacking, joker handling, layout and
 * scoring. The constructor sizes the tableau and foundations from getDeckCount. Overridden
 * KlondikeBase hooks then supply the geometry (updateLayoutForSize, layoutCards, getCardPosition,
 * getTableauBottom) and the move rules (canStack, canStackOnJoker, dealIfStuck). All points pass
 * through addScore, which does nothing unless scoreView.moveCount is 1 (standard) or 2 (Vegas). In
 * Vegas mode it also tracks the running extremes that recordVegasScore later saves through
 * PlayInformation3.
 */
package jp.co.ixvomex.solitaire.games;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class Klondike extends KlondikeBase {
	/**
	 * Lowest running Vegas score. Because it starts at 0 and is only lowered with Math.min, the
	 * value saved by recordVegasScore is never above zero.
	 */
	private int minScore;
	/**
	 * Highest running Vegas score. The large negative start means the first Vegas addScore
	 * replaces it with the score reached at that point.
	 */
	private int maxScore = -99999;

	public Klondike(CardGameView activity, String gameID) {
		super(activity, gameID);
		klondikeStyle = true;
		easyStockOpen = GameOptions.getInstance().easyStockOpen;
		// Only IDs 49 and 50 set hasJoker, although isJokerGame accepts many more IDs for its
		// colour-alternating rules.
		if(gameId.equals("49") || gameId.equals("50")) {
			hasJoker = true;
		}
		if(isVegasGame()) {
			vegasMode = true;
		}
		// The deck count fixes the column counts. One deck gives 7 tableau and 4 foundation
		// columns, except for the four five-column IDs, where ID 131 keeps only 2 foundations.
		switch (getDeckCount()) {
		case 1:
			if(gameId.equals("131") || gameId.equals("132") || gameId.equals("134") || gameId.equals("133")) {
				// 場札が５列のゲーム
				tableauCount = 5;
				if(gameId.equals("131")) {
					foundationCount = 2;
				}else {
					foundationCount = 4;
				}
			}else {
				tableauCount = 7;
				foundationCount = 4;
			}
			break;
		case 2:
			tableauCount = 9;
			foundationCount = 8;
			break;
		case 3:
			tableauCount = 13;
			foundationCount = 12;
			// For three decks, stock layouts 2 and 3 are remapped to 0 and 1. getScaleFactor and
			// layoutCards only honour layouts 2 and 3 with fewer than three decks.
			if(2 == stockLayout) {
				stockLayout = 0;
			}else if(3 == stockLayout) {
				stockLayout = 1;
			}
			break;
		}
		// 場札の列を用意する
		for(int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableauLists, i, 1)) {
		}

		// 組札の列を用意する
		for(int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundationLists, i, 1)) {
		}
	}

	/**
	 * Lists the IDs that use red/black alternating stacking and joker numbering in canStack,
	 * getJokerNumber and getJokerColor. All other IDs fall through to the suit rules.
	 */
	private boolean isJokerGame() {
		String gameID = this.gameId;
		return gameID.equals("0")
				|| gameID.equals("112") || gameID.equals("119")
				|| gameID.equals("1") || gameID.equals("120")
				|| gameID.equals("49") || gameID.equals("50")
				|| gameID.equals("2") || gameID.equals("113")
				|| gameID.equals("3")
				|| gameID.equals("117") || gameID.equals("118")
				|| gameID.equals("131") || gameID.equals("132") || gameID.equals("134") || gameID.equals("133")
				;
	}
	private boolean isVegasGame() {
		String gameID = this.gameId;
		return gameID.equals("119") || gameID.equals("120");
	}

	/**
	 * Merges this session's Vegas extremes into the saved per-game record, creating the entry if
	 * it is absent. It is called from both getFinalScore and onGameClear, and running it twice
	 * stores the same result because only max and min are applied.
	 */
	private void recordVegasScore() {
		if(fromSelectGame) {
			return;
		}
		if(scoreView.moveCount == 2) {
			// 最大、最小の記録
			String gameID = this.gameId;
			int playMax = maxScore;
			int playMin = minScore;
			HashMap<String, PlayInformation3.PlayInfoItem> playMap = PlayInformation3.loadPlayInfo();
			PlayInformation3.PlayInfoItem playInfoItem = playMap.get(gameID);
			if(playInfoItem == null) {
				playInfoItem = new PlayInformation3.PlayInfoItem(gameID);
				playMap.put(gameID, playInfoItem);
			}
			playInfoItem.maxDoller = Math.max(playInfoItem.maxDoller, playMax);
			playInfoItem.minDoller = Math.min(playInfoItem.minDoller, playMin);
			PlayInformation3.savePlayInfo(playMap);
		}
	}

	@Override
	public int getFinalScore() {
		// Only Vegas games report a final score, and reporting it also saves the extremes; all
		// other modes report 0.
		if(scoreView.moveCount == 2) {
			recordVegasScore();
			return score;
		}
		return 0;
	}

	@Override
	public float getScaleFactor() {
		// １列描写する時の重なり合う比率
		float rate = 0.8f;
		int stockRoop = getDeckCount();
		// Bottom-stock layouts (2 or 3) with at most two decks return 0.65 before any ID check.
		// For example, a two-deck game with layout 0 reaches the last branch and gets 0.85.
		if(stockRoop <= 2) {
			if(3 == stockLayout || 2 == stockLayout ) {
				return 0.65f;
			}
		}
		if (gameId.equals("117")) {
			rate = 0.62f;
		}else
		if (gameId.equals("118")) {
			rate = 0.67f;
		}else
		if(stockRoop == 2) {
			rate = 0.85f;
		}
		return rate;
	}

	@Override
	protected void initGameRules() {
		super.initGameRules();
		// IDs not listed here keep whatever reverseMode the base rules set.
		if(gameId.equals("100")) {
	        reverseMode = 0;
		}else if(gameId.equals("112")) {
	        reverseMode = 2;
        }else if(gameId.equals("113")) {
	        reverseMode = 1;
        }else if(gameId.equals("119")) {
	        reverseMode = 0;
		}else if(gameId.equals("120")) {
	        reverseMode = 2;
        }
		// moveCount must be set to 2 before addScore, because addScore ignores points while
		// moveCount is 0. Both Vegas IDs map to one deck in getDeckCount, so the fee taken is 52.
		if(isVegasGame()) {
			// 開始時に参加料を差し引く
			scoreView.moveCount = 2;
			if(getDeckCount() > 1) {
				addScore(-104);
			}else {
				addScore(-52);
			}
		}
	}

	/**
	 * 場札と組札のカードをすべて表向きに表示する
	 */
	@Override
	public boolean revealAllCards() {
		// Marks the game unplayable and turns every tableau and foundation card face up for
		// display. Stock and waste cards are left as they are, and the result is always true.
		boolean ret = true;
		allCardsShown = true;
		playable = false;

		{
			Iterator<ArrayList<TCard>> ite = tableauLists.iterator();
			while(ite.hasNext()) {
				ArrayList<TCard> list = ite.next();
				for(TCard tcard : list) {
					tcard.setOpenForDisplay(true);
				}
			}
		}
		{
			Iterator<ArrayList<TCard>> ite = foundationLists.iterator();
			while(ite.hasNext()) {
				ArrayList<TCard> list = ite.next();
				for(TCard tcard : list) {
					tcard.setOpenForDisplay(true);
				}
			}
		}

		refreshBoard();
		return ret;
	}

	@Override
	protected Point getCardPosition(int list_index) {
		Point point = new Point();
		// Portrait without a bottom stock lays the foundations out in rows of num slots. The row
		// is list_index / num, so with num 4, index 5 lands in row 1.
		if(gameView.getViewWidth() < gameView.getViewHeight() && !stockAtBottom) {
			// 縦向き
			int num = 4;
			int xx = 0;
			int yy = 0;
			if (getDeckCount() < 3) {
				num = 4;
			}else {
				num = 6;
			}
			xx = foundationX;
			point.x = MiscUtils.computeModulo(list_index, num, TCard.getStandardWidth() + 3, xx);
			yy = foundationY;
			point.y = MiscUtils.computeCardHeightOffset(1, (list_index / num), yy);
		}else
		if(wideLayout) {
			int num = getDeckCount();
			int xx = foundationX;
			point.x = MiscUtils.computeModulo(list_index, num, TCard.getStandardWidth() + 2, xx);
			int yy = foundationY;
			point.y = MiscUtils.computeQuotient(list_index, num, TCard.getStandardHeight() + 2, yy);
		} else {
			point.x = MiscUtils.computeCardOffset(2, list_index, foundationX);
			point.y = foundationY;
		}
		return point;
	}

	@Override
	protected int getJokerNumber(TCard tcard) {
		if(isJokerGame()) {
			return tcard.type < 0 ? 13 : tcard.no - 1;
		}
		return -1;
	}

	@Override
	protected int getJokerColor(TCard tcard) {
		if(isJokerGame()) {
			// Returns -1 for a base entry, 0 for red and 1 for black. canStack treats joker types
			// 1 and 3 as red.
			return tcard.type < 0 ? -1 : (tcard.isRed() ? 0 : 1);
		}
		return -1;
	}

	@Override
	protected int getTableauSpacing(int N, int index) {
		int c;
	    if(gameId.equals("117")) {
	        c = getTableauBottom(N) - tableauY;
	        if(debugMode) {
	        	c = (int)(c * 0.24);
	        }else {
	        	c = c / 2;
	        }
	        return c;
	    } else if(gameId.equals("118")) {
	        c = getTableauBottom(N) - tableauY;
	        if(debugMode) {
	        	c = (int)(c * 0.22);
	        }else {
	        	c = c / 2;
	        }
	        return c;
	    }
	    return super.getTableauSpacing(N, index);
	}

	@Override
	protected int getTableauBottom(int index) {
		int ret = tableauY;
		// A bottom stock caps the columns 10 px above baseY. It takes a further 35% of a card
		// height whenever more than one waste card can show.
		if(stockAtBottom) {
			// 山札が下にある場合はその上まで
			int cardAdjust = (int)((getStackCount() <= 1
					&& !GameOptions.getInstance().easyStockOpen)
					? 0 : (TCard.getStandardHeight() * 0.35f));
			ret = baseY - 10 - cardAdjust;
		} else {
			// When the tableau is split, columns in the upper half stop midway. For example,
			// tableauY 100 and ret 900 give 500 minus cardGap.
			ret = (gameView.getViewHeight() - CardGame.bonusScore) + 0;
			if(splitTableau) {
				// 上段の列
				if (index < (tableauCount / 2)) {
					ret = ((ret - tableauY) / 2) - cardGap + tableauY;
				}
			}
		}
		return ret;
	}

	@Override
	protected boolean hasAvailableMove() {
		if(canDrawStock()) {

		    if(isAutoStockMode()) {
		        if(hintCards.size() == 0) {
		            collectHintCard((TCard) MiscUtils.getReverseIndex(stockCards, 1), null);
		        }

		    } else {
		    	return true;
		    }
		}
		return false;
	}

	/**
	 * ゲームのクリア判定
	 */
	@Override
	protected synchronized boolean dealIfStuck() {
	    if(playMode == 3) {
	    	return false;
	    }

	    if(stockCards.size() > 1) {
	        resetClearState();
	        return false;
	    }
	    if(wasteCards.size() != 0 && !((gameId.equals("49") || gameId.equals("50"))
	    		&& wasteCards.size() == 1 && wasteCards.get(0).type == 4)) {
	        resetClearState();
	        return false;
	    }

	    int jokerCount = 0;
	    int chance = 0;
	    // Index 0 of each column is skipped, since canStack reads that entry's tableNo as the
	    // empty-column rule. Every later card must be face up. Jokers are allowed only at index 1,
	    // or at index 2 directly after a joker.
	    for(int i = 0; i < tableauCount; i++) {
	        int num = tableauLists.get(i).size();
	        if(num > 1) {
	            for(int j = 1; j < num; j++) {
	                TCard tcard = tableauLists.get(i).get(j);
	                if(!tcard.isOpen()) {
	                    // 裏カードが残っている
	                    resetClearState();
	                    return false;
	                } else if(tcard.type == 4) {
	                	if(j == 1 || (j == 2 && tableauLists.get(i).get(1).type == 4)) {
	                		jokerCount++;
	                	}else {
	                        resetClearState();
	                        return false;
	                	}
	                }
	            }
                chance += (num-1);
	        }
	    }
	    // If real cards remain beyond the counted jokers, auto-complete starts unless disabled,
	    // and the method still returns true. For example, [base, joker, 5, 4] gives chance 3
	    // against jokerCount 1. A board holding only leading jokers or nothing is cleared at once.
	    if(chance > 0 && chance != jokerCount) {
	        if(isBusy()) {
	        	return false;
	        }
	        if(!autoCompleteDisabled) {
	            startAutoComplete();
	        }
	        return true;
	    }
	    onGameClear();
	    return true;
	}

	@Override
	protected int getCardBlank(int oBlank) {
		return oBlank;
	}

	@Override
	protected void layoutCards(int width, int height) {
		// newZ is the foundation edge margin, widened to 10 for wide or two-deck layouts. teZ is
		// the stock's edge margin, scaled by screen density on screens of 3.2 inches or more.
		int blur_margin = 10;
		int newZ = 2;
		if(wideLayout || getDeckCount() == 2) {
			newZ = blur_margin;
		}
		int teZ = 10;
		if(wideLayout || MyHelpers.getScreenInches() < 3.2f) {
			teZ = blur_margin;
		}else {
			teZ = (int)(MyHelpers.getDensity() * 13);
		}
		// Number of foundation slots per row: 6 for three decks, otherwise 4.
		int tableauColNum = 4;
		if (getDeckCount() < 3) {
			tableauColNum = 4;
		}else {
			tableauColNum = 6;
		}
        foundationY = getTopMargin(width, height);
        foundationX = MiscUtils.computeRightOffset(3, tableauColNum, width, newZ);
		cardOverlap = (int)(TCard.getStandardHeight() * 0.5);
		// Card spacing must be computed before the later code uses cardSpacing to align the
		// foundations with the tableau.
		computeCardSpacing(width);
        tableauY = (int) (foundationY + TCard.getStandardHeight() * 1.1 + Score.baseSize);

		// Left-handed mode mirrors the board, moving the foundations to the left margin and the
		// stock to the right.
		if(isLeftHanded()) {
			foundationX = newZ;
			baseX = MiscUtils.subtractCardWidth(width, teZ);
		}else {
			baseX = teZ;
		}

		baseY = (int)(getTopMargin(width, height) + Score.baseSize);

		if(width > height) {
			if(!wideLayout) {
				baseY = (int)(baseY + (TCard.getStandardHeight() * 0.2f));
				tableauY = (int)(tableauY + (TCard.getStandardHeight() * 0.2f));
			}
		}

		if (getDeckCount() >= 2) {
			if (width < height) {
				// Multi-deck portrait layouts reset tableauY and then add another card row,
				// because their foundations wrap onto more rows.
				tableauY = (int) (TCard.getStandardHeight() * 1.25);

				if(getDeckCount() == 3) {
					if(isLeftHanded()) {
						foundationX = newZ;
					}else {
						foundationX = MiscUtils.computeRightOffset(3, tableauColNum, width, newZ);
					}
				}
			}
	        if(width < height) {	//縦向き
	            tableauY += TCard.getStandardHeight() + 4;
	            if(Score.layoutVariant == 1) {
		            tableauY = (int)(tableauY + TCard.getStandardHeight() * 0.3f);
	            }
	            if(Score.layoutVariant == 0) {
	            	if(isLeftHanded()) {
	                    MiscUtils.setScorePosition(scoreView, width, 0.0f);
	            	} else {
	                    scoreView.setPosition(0, 0);
	            	}
	            }
	        }else{	//横向き
	            if(Score.layoutVariant == 0) {
		            foundationY = (int)(foundationY + Score.baseSize);
	            }
	            if(isRightAligned()) {
                    foundationX = width - (TCard.getStandardWidth() + 2) * foundationCount - newZ;
	            }
	            if(Score.layoutVariant == 0) {
	            	if(isRightAligned()) {
	                    MiscUtils.setScorePosition(scoreView, width, 0.0f);
	            	} else {
	                    scoreView.setPosition(0, 0);
	            	}
	            }
	        }
		}else {
			if (Score.layoutVariant == 0) {
				scoreView.setPosition(0, 0);
				foundationY = (int)(foundationY + Score.baseSize);
			}
		    // A fanned single-deck waste in portrait pushes the tableau down by 40% of a card
		    // height to avoid overlap.
		    if(visibleWasteCount() > 1){
		        if(width < height) {	//縦向き
					tableauY = (int)(tableauY + TCard.getStandardHeight() * 0.4f);
		        }
		    }
		}

	    if(wideLayout) {
	        foundationY = (int)(Score.baseSize + 5);
			foundationY = Math.max(foundationY, getTopMargin(width, height));
			layoutLandscape(width, height);
		}else
	    if(width > height) {	//横向き
		    if(getDeckCount() == 3 && visibleWasteCount() > 1) {
				tableauY = (int)(tableauY + TCard.getStandardHeight() * 0.45f);
		    }else{
		    	if(visibleWasteCount() > 1){
					tableauY = (int)(tableauY + TCard.getStandardHeight() * 0.3f);
		    	}
		    }
		    foundationY = (int)(foundationY + TCard.getStandardHeight() * 0.1f);
		}

        stockAtBottom = false;
	    // A bottom stock only applies in portrait with fewer than three decks. It centres the
	    // foundations and returns early, skipping the alignment below. For example, width 720,
	    // card width 80 and 4 foundations give x = (720 - 326) / 2 = 197.
	    if(width < height
	    		&& getDeckCount() < 3
	            && (3 == stockLayout ||2 == stockLayout)) {
	        // 山札を画面下部に置く
	    	stockAtBottom = true;
		    baseY = (int)(height - TCard.getStandardHeight()
		    			- (MyHelpers.getDensity() * 18)
		    			- (MyHelpers.getDensity() * 0)
				    		);
		    if(debugMode) {
		    	baseY = (int)(height * 0.45f);
		    }
	    	if(3 == stockLayout) {
		    	baseX = width / 2 + TCard.getStandardWidth() / 2;
	    	} else if(2 == stockLayout) {
		    	baseX = (int) (width / 2 - TCard.getStandardWidth() * 1.5);
	    	}
		    foundationY = (int)(Score.baseSize + 2);
		    tableauY = (int)(foundationY + (TCard.getStandardHeight() * 1.10));
	        foundationX = (width - ((TCard.getStandardWidth() + 2) * foundationCount - 2)) / 2;
		    return;
	    }
		if(!wideLayout) {
	        // d is the number of foundation rows and chk the number of tableau rows. For three
	        // decks in portrait, trCol = 13 / 2 + 1 = 7 columns, and the foundations are
	        // right-aligned to the edge of those columns.
	        int d = getDeckCount() == 1 || width >= height ? 1: 2; // 組札の段数
		    int chk = (getDeckCount() == 3 && width < height ? 2: 1); // 場札の段数

		    int trCol = (tableauCount / chk + (chk <= 1? 0: 1));
		    int tbX = (trCol) * (TCard.getStandardWidth() + cardSpacing) - cardSpacing;
		    int tbk = MiscUtils.computeQuotientMinus(foundationCount, d, TCard.getStandardWidth() + 2, 2);

		    int chm = isLeftHanded() ? tableauX: tableauX + tbX - tbk;

	        foundationX = chm;

		    if(getDeckCount() == 3 && width < height) {
			    foundationX = (int)(chm + ((isLeftHanded()? -TCard.getStandardWidth(): TCard.getStandardWidth()) * 0.5f));
		    } else if(gameId.equals("133") && width < height) {
			    foundationX = (int)(chm + ((isLeftHanded()? -TCard.getStandardWidth(): TCard.getStandardWidth()) * 0.6f));
	        }
		}
	}

	@Override
	public boolean isVegasScoring() {
        return scoreView.moveCount == 2;
	}

	/**
	 * fromCard を toCard の上に重ねられるか判定する
	 */
	@Override
	protected boolean canStack(TCard fromCard, TCard toCard) {
	    // Play mode 3 accepts any move.
	    if(playMode == 3) {
	        return true;
	    }

	    // An empty column takes only the rank stored in column 0's base entry, with 0 meaning any
	    // card. setupTableNo stores 13 or 7 there.
	    if(toCard.type < 0) {
	        // 空き列に置ける札の番号
	        int jokerNum = tableauLists.get(0).get(0).tableNo;
	        if(jokerNum == 0) {
	        	return true;
	        }
	        return fromCard.no == jokerNum;
	    }

	    if(isJokerGame()) {
	        // Onto a joker, the moving card must be one rank lower than the joker's assigned
	        // number. If the joker has a colour type, the card must also be of the opposite
	        // colour. A joker itself may never be placed on an ordinary card.
	        if(toCard.type == 4) {
	        	// ジョーカーに重ねる場合
	        	if(fromCard.no + 1 == toCard.no) {
	        		int jt = toCard.getJokerType();
	        		if(jt == -1) {
	            		return true;
	        		}
	        		boolean isRed = (jt == 1 || jt == 3);

	        		if(fromCard.isRed() != isRed)
	        			{
	            		return true;
	        		}
	        	}
	        	return false;
	        }else if(fromCard.type == 4) {
	        	return false;
	        }else
	        if(fromCard.isRed() != toCard.isRed() && fromCard.no + 1 == toCard.no) {
	            return true;
	        }
	        return false;
	    }

	    // 同じスートで重ねる
	    boolean isStandard = (gameId.equals("30") || gameId.equals("31"));
	    if(isStandard) {
	        if(fromCard.type != toCard.type || fromCard.no + 1 != toCard.no) {
	            return false;
	        }
	        return true;
	    }

	    if(gameId.equals("100")) {
	        // 違うスートで重ねる
	        if(fromCard.type == toCard.type || fromCard.no + 1 != toCard.no) {
	            return false;
	        }
	        return true;
	    }
	    return false;
	}

	@Override
	protected void createCards() {
		// IDs 133 and 134 deal only ranks 1 to 7 of all four suits (28 cards), and ranks 8 to 13
		// are kept hidden in extraCards. Keys run on across both loops, so every card gets a
		// distinct key from 1 to 52.
		if(this.gameId.equals("133")
				|| this.gameId.equals("134")
				) {
		    int c_ = 1;
	    	int[] an = {1,2,3,4,5,6,7};
        	for(int type = 0; type < 4; type++) {
        		for(int i_ = 0; i_ < 7; i_++) {
        			TCard tc = new TCard(an[i_], type);
        			tc.key = c_;
        			c_++;
        			cards.add(tc);
        			gameView.cardLayer.addActor(tc);
        			tc.setZIndex(2);
        		}
        	}
        	// 使わないカードは非表示
        	int[] tt = {8,9,10,11,12,13};
        	for(int type = 0; type < 4; type++) {
        		for(int i_ = 0; i_ < 6; i_++) {
        			TCard tc = new TCard(tt[i_], type);
        			tc.key = c_;
        			c_++;
        			extraCards.add(tc);
        			gameView.cardLayer.addActor(tc);
        			tc.setZIndex(2);
        			tc.setVisible(false);
        		}
        	}
		}else
		if(this.gameId.equals("131")) {
		    int c_ = 1;
        	for(int type = 0; type < 4; type++) {
        		if(type == 2 || type == 3) {
        			continue;
        		}
        		for(int i_ = 0; i_ < 13; i_++) {
        			TCard tc = new TCard(i_ + 1, type);
        			tc.key = c_;
        			c_++;
        			cards.add(tc);
        			gameView.cardLayer.addActor(tc);
        			tc.setZIndex(2);
        		}
        	}
        	// 使わないカードは非表示
        	for(int type = 0; type < 4; type++) {
            	if(!(type == 2 || type == 3)) {
            		continue;
            	}
        		for(int i_ = 0; i_ < 13; i_++) {
        			TCard tc = new TCard(i_ + 1, type);
        			tc.key = c_;
        			c_++;
        			extraCards.add(tc);
        			gameView.cardLayer.addActor(tc);
        			tc.setZIndex(2);
        			tc.setVisible(false);
        		}
        	}
		}else {
			super.createCards();
		}
	}

	@Override
	protected boolean canStackOnJoker(ArrayList<TCard> list, TCard tcard) {
		// Applies only when the list starts with a joker in a joker game. A lone joker accepts any
		// card except a 1. Otherwise the card must be one rank above the joker's number and match
		// the colour of the list's second card.
		TCard listFrontTCard = list.get(0);
	    if(listFrontTCard.type == 4 && isJokerGame()) {	// 4はJokerタイプ
	        if(list.size() == 1) {
	            if(tcard.no != 1 ) {
	                return true;
	            }
	            return false;
	        }
	        if(listFrontTCard.no + 1 == tcard.no) {
	            if(list.get(1).isRed() == tcard.isRed()) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

	@Override
	protected void moveCardTo(TCard recipeTCard, int list_index, int listPos, boolean doVibration) {
		// After the base move, a joker that lands in a tableau column of IDs 49/50 takes its
		// number and colour from the card above it. At index 0 there is no card above, so nothing
		// changes.
		super.moveCardTo(recipeTCard, list_index, listPos, doVibration);

		// ジョーカーに直前のカードから番号と色をセットする
		if(recipeTCard.type == 4) {
			if(recipeTCard.getListType() == 0
					&& (gameId.equals("49") || gameId.equals("50"))) {
				int index = tableauLists.get(recipeTCard.getListIndex()).indexOf(recipeTCard);
				if(index > 0) {
		            TCard upper = tableauLists.get(recipeTCard.getListIndex()).get(index - 1);
		            recipeTCard.no = getJokerNumber(upper);
		            recipeTCard.setJokerType(getJokerColor(upper));
				}
			}
		}
	}

	@Override
	protected void setupCards() {
	    ArrayList<TCard> list = getShuffledCards();
		// d grows by one per column, so column y gets y + 1 cards, for example 28 cards over 7
		// columns. The deal ends early if the shuffled list runs out.
		int d = 1;
	    for(int y = 0; y < tableauCount; y++) {
	        for(int x = 0; x < d; x++) {
	            if(list.size() == 0) {        // 山札なし
	                onDealFinished();
	                return;
	            }
	            TCard tcard = list.remove(0);
	            placeTableauCard(tcard, y, x, 0);
	            if(tcard.type == 4) {// 4はJokerタイプ
		            if(gameId.equals("49") || gameId.equals("50")) {
		            	// A joker dealt first into a column takes its number and colour from that
		            	// column's entry at index 0.
		            	if(x == 0) {
		            		TCard upper = tableauLists.get(y).get(x);
		            		tcard.no = getJokerNumber(upper);
		            		tcard.setJokerType(getJokerColor(upper));
		            	}
		            }
	            }
	        }
	        d++;
	    }
	    // 各列の一番上を表にする
	    for(int y = 0; y < tableauCount; y++) {
	        TCard tcard = (TCard) MiscUtils.getReverseIndex(tableauLists.get(y), 1);
	        tcard.toOpen(false);
	        tcard.touchable = true;
	    }
	    dealToStock(list, false, 0, 3);
		for(int y = 0; y < tableauLists.size(); y++) {
			layoutColumn(y,false);
		}
	    // In debug mode, the first stock joker is swapped into column 1's last position, and the
	    // displaced card is hidden. The break right after removing from stockCards stops the
	    // for-each before the iterator moves on, which standard Java collections require.
	    if(debugMode) {
	    	String gameID = this.gameId;
		    if(gameID.equals("49") || gameID.equals("50")) {
		    	// 山札のジョーカーを2列目の一番上のカードと入れ替える
	            for(TCard t : stockCards) {
	            	if(t.type == 4) {
	            		stockCards.remove(t);
	            		TCard swap = tableauLists.get(1).get(tableauLists.get(1).size() - 1);

	    	            tableauLists.get(1).remove(swap);
	    	            swap.setVisible(false);

	            		tableauLists.get(1).add(t);
	    	            Vector2 po = swap.getPosition();
	    	            t.setPosition(po.x, po.y);
	            		t.toOpen(false);
	            		bringCardFront(t);
	            		break;
	            	}
	            }
		    }
	    }
	    startDealAnimation();
	}

	@Override
	protected synchronized boolean moveToFoundation(TCard t, int e, boolean isSwapping) {
	    // The list type is read before the base move changes it, so moves between foundations earn
	    // nothing. Other moves score +10 in standard mode and +5 in Vegas mode.
	    boolean isHandFoundation = (t.getListType() == 1);
	    boolean ret = super.moveToFoundation(t, e, isSwapping);
	    if(ret && !isHandFoundation) {
	        switch(scoreView.moveCount) {
	        // 1:標準ルール 2:ベガスルール
	        case 1:
	        	addScore(10);
	        	break;
	        case 2:
	        	addScore(5);
	        	break;
	        }
	    }
	    return ret;
	}

	@Override
	public void onGameClear() {
		super.onGameClear();
		recordVegasScore();
	}

	@Override
	protected void applyScoreBonus() {
	    // Only standard scoring gets the end-of-game bonus.
	    if(scoreView.moveCount == 1) {
	    	int seconds = scoreView.getTotalSeconds();
	        addTimeBonus(seconds);
	    }
	}

	private void addTimeBonus(int seconds) {
	    // For example, 350 seconds and 2 undos give 700000 / 350 + 3000 / 3 = 2000 + 1000. Zero
	    // seconds adds no time bonus and avoids dividing by zero.
	    addScore(seconds > 0? 700000 / seconds: 0);
		addScore(3000 / (undoCount + 1));
	}

	@Override
	public void setStartScore(int value) {
		startScore = value;
		// The start score goes through addScore, so it only counts when a scoring mode is active.
		addScore(value);
	}

	@Override
	protected void addScore(int p) {
	    // Records the points for undo before applying them, then refreshes the display. In Vegas
	    // mode it also updates the extremes that recordVegasScore saves.
	    if(scoreView.moveCount != 0) {// 1:標準ルール 2:ベガスルール

	    	CardGame.recordScoreUndo(p);
			score += p;
			scoreView.setOverrideTime(score);

			updateScore();
			if(scoreView.moveCount == 2) {
				maxScore = Math.max(maxScore, score);
				minScore = Math.min(minScore, score);
			}
	    }
	}

	@Override
	protected void openCard(TCard t) {
    	// Whether the card was closed must be read before toOpen. Standard mode pays 5 only when a
    	// face-down tableau card is turned up.
    	boolean iC = t.isClose();
    	t.toOpen(true);
    	if(scoreView.moveCount == 1) {
			if(t.getListType() == 0) {
				if(iC) {
					addScore(5);
				}
			}
    	}
    }

	@Override
	protected void onCardFromFoundation(TCard t) {
    	// Reverses the foundation points from moveToFoundation: -10 in standard mode and -5 in
    	// Vegas mode.
    	switch(scoreView.moveCount) {
    	case 1:
    		addScore(-10);
    		break;
    	case 2:
    		addScore(-5);
    		break;
    	}
	}

	@Override
	protected void onCardFromWaste(TCard t) {
    	if(scoreView.moveCount == 1) {
			addScore(5);
    	}
	}

	@Override
	public int getDeckCount() {
	    // IDs 117 and 118 use three decks; IDs 2, 113, 3, 50 and 31 use two; every other ID uses
	    // one.
	    int v0 = 1;
	    if (gameId.equals("117") || gameId.equals("118")) {
	    	v0 = 3;
        }else if(gameId.equals("2") || gameId.equals("113")
        		|| gameId.equals("3")
        		|| gameId.equals("50")
        		|| gameId.equals("31")) {
        	v0 = 2;
        }
        return v0;
    }

	@Override
	protected int visibleWasteCount() {
		// Without easy stock opening, the number of visible waste cards equals the number of cards
		// drawn.
		if(!easyStockOpen) {
			return getStackCount();
		}
		return super.visibleWasteCount();

	}

	@Override
	protected int getStackCount() {
	    // IDs 1, 120, 118, 3 and 134 draw three cards at a time.
	    int cnt = 1; // 通常１枚めくる
	    if (gameId.equals("1") || gameId.equals("120")) {
	    	cnt = 3;
	    }else if(gameId.equals("118")) {
	    	cnt = 3;
	    }else if (gameId.equals("3")) {
	    	cnt = 3;
	    }else if (gameId.equals("134")) {
	    	cnt = 3;
	    }
	    return cnt;
	}

	@Override
	protected Point getCardPosition(TCard tcard, int col, int row) {
	    Point point = super.getCardPosition(tcard, col, row);
	    // In landscape classic layout, cards are raised by 15% of a card height when easy opening
	    // is on or the column is beyond 1.
	    if((this.easyStockOpen || col > 1) && !wideLayout && gameView.getViewWidth() > gameView.getViewHeight()) {
	        point.y -= TCard.getStandardHeight() * 0.15f;
	    }
	    return point;
	}

	@Override
	public synchronized void updateLayoutForSize(int width, int height) {
		splitTableau = false;

        // Slot sizes come from the gameView dimensions; width and height here only decide
        // orientation and wideLayout.
        wideLayout = (!GameOptions.getInstance().landscapeClassicLayout && width > height);

	    int h2 = (gameView.getViewWidth() - 0 - 0);
	    int bottomMargin = (gameView.getViewHeight() - 0 - 0);
	    int cardSize = h2 / (tableauCount + 1);

	    int e = 0;

	    // Landscape divides the view width into 12, 14 or 17 slots by deck count, and three decks
	    // turn wideLayout off. Three-deck portrait splits the tableau into two rows. For example,
	    // 13 columns drawing three cards give 13 / 2 + 5 = 11 slots.
	    if(width > height) {	// 横向き
	            switch (getDeckCount()) {
	                case 1:
	                    e = 3;
	                    break;
	                case 2:
	                    e = 5;
	                    break;
	                case 3:
	                    e = 8;
	                    wideLayout = false;
	                    break;
	            }
	            e += 9;
	        cardSize = h2 / e;
	    }else if(getDeckCount() >= 3) {	// 縦向き
			splitTableau = true;	// 場札を2段に分けて表示
			e = getStackCount() > 1 ? 5 : 4;
			cardSize = h2 / ((tableauCount / 2) + e);
	    }else {
	        if(tableauCount <= 5) {
	            cardSize = h2 / (tableauCount + 3);
	        }
	    }
	    this.setCardWidth(scaleByRatio(cardSize, h2, bottomMargin, 1.0f));
	    updateLayout(h2, bottomMargin);
	}

    /**
     * 空き列に置ける札の番号を設定する
     */
	@Override
	protected void setupTableNo(TCard t) {
		// ID 100 and ID 131 leave the empty-column rank unchanged. IDs 133/134 allow only 7, their
		// highest dealt rank, and all other IDs allow only 13.
		if(!gameId.equals("100")) {
			if(gameId.equals("133") || gameId.equals("134")) {
				t.setTableNo(7);
			}else if(!gameId.equals("131")) {
				t.setTableNo(13);
			}
		}
	}

	@Override
	public boolean hasStock() {
		return true;
	}

	@Override
	protected boolean usesWaste() {
		return true;
	}
}
