/*
 * Sets up a KlondikeBase game with ten tableau columns, eight foundations and two decks, where a
 * card may only go on a card of the same type that is one higher. It supplies the deal, the
 * stacking rule, the win test, a move search and the layout math. The base class calls in through
 * the overrides near the end, which forward to this game's own methods. The fields after the
 * marker line alias the base class's tableau, reserve, waste and score view, so both sides read
 * and change the same objects. checkWin and autoMoveCards treat a column holding one entry as
 * empty and start run checks at its second entry.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class FortyThieves extends KlondikeBase {

	public FortyThieves(CardGameView parent, String trumpName) {
		super(parent, trumpName);

		// Eight foundations and deckCount() returning 2 go with the two decks. Each loop below
		// advances i only by the value the helper returns.
		useTwoDecks = true;
		easyStockOpen = GameOptions.getInstance().easyStockOpen;

		tableCount = 10;
		tableauCount = tableCount;
		foundationCount = 8;
		// 場札と組札の空リストを作成する
		for (int i = 0; i < tableCount; i = MiscUtils.addListAndSum(tableLists, i, 1)) {
			;
		}
		for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundationLists, i, 1)) {
			;
		}
	}

	@Override
	protected void onNewGame() {
	}

	@Override
	protected void reset() {
		super.reset();
		// Runs after the base reset, so each new game starts with passCount at zero; resetGame
		// also calls this.
		passCount = 0;
	}

	@Override
	protected boolean isRedealAllowed() {
		// Redealing is refused, though getRedealLimit still reports getRecycleCount(), which is 1.
		return false;
	}

	protected int getRecycleCount() {
		return 1;
	}

	@Override
	protected void layoutCards(int width,int height) {
		// A layoutSide of 1 puts the stock near the right edge and the foundations at x 10; any
		// other value puts the stock at the left.
		layoutSide = stockLocation;
		foundationY = computeTopMargin(width, height);

		foundationX = MiscUtils.computeRightOffset(5, 4, width, 10);
		// fanOffset and cardOverlap are both half a card height, e.g. 50 for a card 100 high.
		fanOffset = (int) (TCard.getStandardHeight() * 0.5);
		cardOverlap = fanOffset;

		updateTableX(width);
		tableY = (int) (foundationY + TCard.getStandardHeight() * 1.1);
		tableY = (int)(tableY + Score.baseSize); 

		if (1 == layoutSide) {
			foundationX = 10;
			stockX = MiscUtils.subtractCardWidth(width, 10);
			stockX = (int) (stockX - TCard.getStandardWidth() * 0.2f);
		} else {
			stockX = 10;
			stockX = (int) (stockX + TCard.getStandardWidth() * 0.2f);
		}

		stockY = computeTopMargin(width, height);
		
		stockY = (int)(stockY + Score.baseSize);
		
		// In portrait, tableY is replaced outright: for a card 100 high it becomes 125 + 100 + 4 =
		// 229. In landscape, the foundations move down by the score height instead.
		if (width < height) {
			tableY = (int) (TCard.getStandardHeight() * 1.25);
			tableY = TCard.getStandardHeight() + 4 + tableY;
		} else {
			foundationY = (int)(foundationY + Score.baseSize);
			if (layoutSide == 0) {
				foundationX = MiscUtils.computeRightOffset(5,8, width, 10);
			}
		}

		// The score goes either to setScorePosition's spot or to the origin, based on layoutSide;
		// portrait with the stock below the foundations flips the landscape choice.
		if (width < height && stockY > foundationY) {
			if (1 == layoutSide) {
				MiscUtils.setScorePosition(score, width, 0f);
			} else {
				score.setPosition(0f, 0f);
			}
		} else if (1 != layoutSide) {
			MiscUtils.setScorePosition(score, width, 0f);
		} else {
			score.setPosition(0f, 0f);
		}
		// In landscape with easyStockOpen, the stock drops by 0.2 card heights and the tableau by
		// half a card height.
		if (easyStockOpen) {
			if (width > height) {
				stockY = (int) (stockY + TCard.getStandardHeight() * 0.2f);
				tableY = (int) (tableY + TCard.getStandardHeight() * 0.5f);
			}
		}
		
		int denominator;
		// Portrait passes half the counts to the width helper, to match the two-row layout chosen
		// in onSizeChanged.
		if (width < height) {
			denominator = 2;
		} else {
			denominator = 1;
		}


		int stepWidth = MiscUtils
				.computeQuotientMinus(tableCount, denominator, TCard.getStandardWidth() + columnGap, columnGap);
		int stepHeight = MiscUtils.computeQuotientMinus(foundationCount, denominator,
				TCard.getStandardWidth() + 2, 2);
		
		// 組札の位置を場札の幅に合わせる
		if (1 == layoutSide) {
			// With layoutSide 1 the foundations start at the tableau's left edge; otherwise they
			// are offset by stepWidth minus stepHeight.
			foundationX = tableX;
		} else {
			foundationX = tableX + stepWidth - stepHeight;
		}
		
		if (width < height) {
			// Portrait moves the foundations half a card width: left for layoutSide 1, right
			// otherwise.
			foundationX = (int) ((1 == layoutSide ? -TCard.getStandardWidth() : TCard.getStandardWidth()) * 0.5f + foundationX);
		}
		// These base fields are what the base class reads when it places piles.
		tableauX = tableX;
		tableauY = tableY;
		baseX = stockX;
		baseY = stockY;
	}

	/*
	 * 山のカードを配る
	 */
	protected void dealCards() {
		// Takes cards from the front of the deck, four per column, so 40 cards while enough
		// remain. The size check stops early if the deck runs short. What is left goes to the
		// stock through addToWaste.
		ArrayList<TCard> temp = createDeck();
		TCard card;

		// 各列に4枚ずつ配る
		for (int i = 0; i < tableCount; i++) {
			for (int j = 0; j < 4; j++) {
				if (temp.size() > 0) {
					card = temp.remove(0);
					placeTableCard(card,i,j,0f);
					card.toOpen(false);
					card.touchable=true;
				}
			}
		}

		placeStockCards(temp, false,0f,3);

		for (int i = 0; i < tableLists.size(); i++) {
			updateTable(i,false);
		}

		refreshAllCards();
	}

	/*
	 * 積み重ねられるかをチェックする
	 */
	protected boolean canStackOn(TCard card, TCard child) {
		// canStackOn(card, child) asks if card may go on child. It is always allowed in gameState
		// 3 or when child's type is negative. Otherwise the types must match and card must be one
		// lower: a 6 on a 7 of its type passes, a 6 on an 8 fails.
		boolean ret = true;
		if (gameState == 3) {
			return ret;
		}
		if (child.type < 0) {
			return ret;
		}

		ret = false;
		// 同じマーク且つ数が1違う
		do {
			// マークが異なる場合
			if (card.type != child.type) {
				break;
			}
			// 数が連続していない
			if ((card.no + 1) != child.no) {
				break;
			}
			ret = true;
		} while (false);

		return ret;
	}

	/*
	 * 今の状態が勝利か否か
	 */
	protected synchronized boolean checkWin() {
		// The game is never won in gameState 3. The stock may hold at most one entry and the waste
		// must be empty.
		if (gameState == 3) {
			return false;
		}
		int c = 0;
		int count = 0;
		if (stockList.size() > 1) {
			onNotCleared();
			return false;
		}
		if (wasteList.size() != 0) {
			onNotCleared();
			return false;
		}
		// Each column is walked from its second entry, and each card must stack on the one before
		// it. count adds every entry past the first. For example, a column of three entries
		// holding an 8 and then a 7 of one type adds 2.
		for (int i = 0; i < tableCount; i++) {
			c = tableLists.get(i).size();
			if (c <= 1) {
				continue;
			}
			if (c == 2) {
				count += 1;
				continue;
			}
			TCard card = tableLists.get(i).get(1);
			for (int j = 2; j < c; j++) {
				TCard temp = tableLists.get(i).get(j);
				if (!canStackOn(temp, card)) {
					onNotCleared();
					return false;
				}
				card = temp;
			}
			count += c - 1;
		}

		// If cards remain but all sit in ordered runs, auto-complete starts once, unless an
		// animation is running, and the result is still false. Only a count of zero clears the
		// game.
		if (count > 0) {
			if (isAnimating()) {
				return false;
			}
			if (!autoCompleting) {
				startAutoComplete();
			}
			return false;
		}
		onGameCleared();
		return true;
	}

	@Override
	protected synchronized boolean moveToFoundation(TCard card, int list, boolean isSilent) {
		boolean ret = true;
		// The list type is read before the base move runs, so it describes where the card came
		// from. The bonus of 10 applies only when score.moveCount reads 1 after a successful move
		// that did not come from the stock.
		boolean isStockList = (card.getListType() == 1);
		ret = super.moveToFoundation(card, list, isSilent);
		// 山以外からの1手目の移動でスコアを加算する
		if (ret && !isStockList) {
			if (score.moveCount == 1) {
				addScore(10);
			}
		}
		return ret;
	}

	/**
	 * autoMoving picks the mode. When it is false, this is a probe that returns false as soon as
	 * it finds a move. When it is true, it queues each move it finds through autoMoveCard and
	 * keeps scanning. Either way, reaching the end returns true only if the stock holds at most
	 * one entry.
	 */
	protected boolean autoMoveCards() {
		TCard card;
		int c;

		for (int i = 0; i < tableCount; i++) {
			c = tableLists.get(i).size();
			card = tableLists.get(i).get(c - 1);
			// 組札に移動できるか
			if (c > 1) {
				if (canMoveToFoundation(card)) {
					if (!autoMoving) {
						// In probe mode, checkMovable really calls moveToFoundation silently, and
						// only a successful call ends the search. For the waste card below, the
						// result is ignored and the search ends regardless.
						if (checkMovable(card, -1)) {
							return false;
						}
					} else {
						autoMoveCard(card,null);
					}
				}
			}
		}
		c = wasteList.size();
		if (c > 0) {
			card = wasteList.get(c - 1);
			// 組札に移動できるか
			if (canMoveToFoundation(card)) {
				if (!autoMoving) {
					checkMovable(card, -1);
					return false;
				}
				autoMoveCard(card,null);
			}
		}
		// 1枚以下の列のカードを移動する
		if (autoMoving && (tableLists.get(0).get(0).tableNo == 0 && tableLists.get(0).get(0).type != -1)) {
			for (int i = 0; i < tableCount; i++) {
				if (tableLists.get(i).size() <= 1) {
					autoMoveCard(tableLists.get(i).get(0),null);
				}
			}
		}

		// 順に並んでいるか
		for (int i = 0; i < tableCount; i++) {
			c = tableLists.get(i).size();
			card = tableLists.get(i).get(c - 1);
			// Each column's top is tried on every other column's top. Probe mode counts any
			// accepted pair. Auto mode moves only onto columns holding more than one entry.
			for (int j = 0; j < tableCount; j++) {
				int k = tableLists.get(j).size();
				TCard temp = tableLists.get(j).get(k - 1);
				if (j != i) {
					if (canStackOn(card, temp)) {
						if (!autoMoving) {
							return false;
						}
						if (k != 1) {
							autoMoveCard(card,null);
						}
					}
				}
			}
		}
		c = wasteList.size();
		if (c > 0) {
			card = wasteList.get(c - 1);
			for (int i = 0; i < tableCount; i++) {
				int k = tableLists.get(i).size();
				TCard temp = tableLists.get(i).get(k - 1);
				if (canStackOn(card, temp)) {
					if (!autoMoving) {
						return false;
					}
					autoMoveCard(card,null);
				}
			}
		}
		// 山の最後のカードを移動する
		if (autoMoving && canDrawStock()) {
			// The stock card is queued only if no hint has been recorded yet.
			if (hintCards.size() == 0) {
				TCard stockCard = (TCard) MiscUtils.getReverseIndex(stockList, 1);
				autoMoveCard(stockCard,null);
			}
		}
		// 山が1枚以下か
		return stockList.size() <= 1;
	}

	/**
	 * Reported as the empty-column type through getEmptyTableType.
	 */
	protected int getPileType() {
		return -2;
	}

	protected void onCardPicked(TCard card) {
	}

	public int getLayoutType() {
		return 2;
	}

	public float getOverlapFactor() {
		return 0.48f;
	}

	@Override
	protected void onSaveExtra(Bundle bundle) {
	}

	@Override
	public boolean canAutoComplete() {
		return true;
	}

	protected Point getFoundationPosition(int no) {
		Point p = new Point();
		// In portrait, no / 4 gives the row, so foundations 0–3 form the first row and 4–7 the
		// second, spaced one card width plus 3 apart. In landscape they form one row.
		if (gameView.getBaseWidth() < gameView.getBaseHeight()) {
			p.x = MiscUtils
					.computeModulo(no, 4, TCard.getStandardWidth()
							+ 3, foundationX);
			p.y = MiscUtils.computeCardHeightOffset(1, no / 4, foundationY);
		} else {
			p.x = MiscUtils.computeCardOffset(3, no, foundationX);
			p.y = foundationY;
		}
		return p;
	}

	@Override
	protected Point getCardPosition(TCard card, int line, int row) {
		Point p = super.getCardPosition(card, line, row);

		// In landscape with easyStockOpen, every card placed here is lifted by 0.15 card heights.
		if (easyStockOpen && gameView.getBaseWidth() > gameView.getBaseHeight()) {
			p.y -= TCard.getStandardHeight() * 0.15f;
		}
		return p;
	}

	@Override
	void adjustFanOffset() {
		super.adjustFanOffset();
		// Each call lowers foundationY by another 0.15 card heights; shiftBaseY makes this call
		// after the base shift.
		foundationY -= TCard.getStandardHeight() * 0.15f;
	}

	/**
	 * With the constructor's ten columns, portrait divides the width by 10 / 2 + 4 = 9 and
	 * landscape by 10 + 4 = 14, so 1400 landscape gives 100. A square view keeps width / 11.
	 */
	public synchronized void onSizeChanged(int width, int height) {
		int viewWidth = gameView.getBaseWidth() - 0 - 0;// baseW - baseX - baseX2
		int viewHeight = gameView.getBaseHeight() - 0 - 0;// baseH - baseY - baseY2
		twoRowLayout = false;
		if (viewWidth < viewHeight) {
			twoRowLayout = true;
		} else if (tableCount >= 18) {
			twoRowLayout = true;
		}
		int cardSizeX = viewWidth / (tableCount + 1);
		if (twoRowLayout) {
			int factor=2;
			if (tableCount == 10) {
				factor=4;
			}
			if (tableCount == 18) {
				factor=4;
				if (width <= height) {
					factor=1;
				}
			}

			cardSizeX = viewWidth / (tableCount / 2 + factor);
		}

		if (tableCount < 18) {
			if (viewWidth > viewHeight) {
				int factor=2;
				if (tableCount > 10) {
					factor=1;
				}
				cardSizeX = viewWidth / (tableCount + (factor + 2));
			}
		}

		int screenSize = viewWidth;
		// Sets the card width before updateLayout, so the layout uses the new size.
		setCardWidth(computeCardWidth(cardSizeX, screenSize, viewHeight, 1.0f));

		layoutPiles(viewWidth, viewHeight);
	}


	// ------------------------------------------------------------------
	// FortyThieves' names for the piles, positions and KlondikeBase / CardGame members

	ArrayList<ArrayList<TCard>> tableLists = tableau;
	/**
	 * These initializers run only after the base constructor returns, so the aliases are unset
	 * while it runs.
	 */
	ArrayList<TCard> stockList = reserveCards;
	ArrayList<TCard> wasteList = wasteCards;
	int tableCount;
	int passCount;
	int fanOffset;
	int columnGap;
	int tableX;
	int tableY;
	int stockX;
	int stockY;
	int layoutSide;
	boolean autoCompleting;
	boolean autoMoving;
	// the score view (CardGame's score is the points)
	Score score = scoreView;

	@Override
	protected void resetGame() {
		super.resetGame();
		reset();
	}

	@Override
	protected int getRedealLimit() {
		return getRecycleCount();
	}

	@Override
	protected void setupCards() {
		dealCards();
	}

	@Override
	protected boolean canStack(TCard card, TCard target) {
		return canStackOn(card, target);
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		return checkWin();
	}

	@Override
	protected boolean hasNoMoves() {
		// While hints are being collected, the search really queues moves; otherwise it only
		// probes. A false result means a move exists.
		autoMoving = collectingHints;
		return autoMoveCards();
	}

	@Override
	protected int getEmptyTableType() {
		return getPileType();
	}

	@Override
	protected void onCardMoved(TCard card) {
		onCardPicked(card);
	}

	@Override
	public int deckCount() {
		return getLayoutType();
	}

	@Override
	public float getScaleFactor() {
		return getOverlapFactor();
	}

	@Override
	protected Point getCardPosition(int no) {
		return getFoundationPosition(no);
	}

	@Override
	void shiftBaseY() {
		super.shiftBaseY();
		adjustFanOffset();
	}

	@Override
	public synchronized void updateLayoutForSize(int width, int height) {
		onSizeChanged(width, height);
	}

	private int computeTopMargin(int width, int height) {
		return calcSpacing(width, height);
	}

	/**
	 * computeCardSpacing runs first, so cardSpacing is current when it is copied into columnGap.
	 */
	private void updateTableX(int width) {
		computeCardSpacing(width);
		columnGap = cardSpacing;
		tableX = tableauX;
	}

	private void placeTableCard(TCard card, int col, int row, float delay) {
		placeTableauCard(card, col, row, delay);
	}

	private void placeStockCards(ArrayList<TCard> list, boolean animate, float x, int fromType) {
		addToWaste(list, animate, x, fromType);
	}

	private void updateTable(int col, boolean touchable) {
		layoutColumn(col, touchable);
	}

	private void refreshAllCards() {
		startDealAnimation();
	}

	private void onGameCleared() {
		onGameClear();
	}

	/**
	 * Calls moveToFoundation silently with list index -1; a true result means the move was made.
	 */
	private boolean checkMovable(TCard card, int index) {
		return moveToFoundation(card, index, true);
	}

	private int computeCardWidth(int size, int width, int height, float scale) {
		return scaleByRatio(size, width, height, scale);
	}

	private void layoutPiles(int width, int height) {
		updateLayout(width, height);
	}
}
