package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Pair games on a grid (Accordion, Couple). The tableau is one list laid out row by row,
 * columnCount cards to a row; slot i is getSlotPosition(i % columnCount, i / columnCount). Pairs
 * leave the tableau, the cards behind them close up the gaps, and new cards come in from the stock.
 * List types: 0 tableau, 1 foundation (the removed pairs), 2 stock, 3 waste.
 */
abstract class MonteCarloBase extends CardGame {
	ArrayList<TCard> tableau = new ArrayList<TCard>();
	ArrayList<TCard> foundation = new ArrayList<TCard>();
	int columnCount;
	// 列と行の間隔
	int columnSpacing;
	int tableauX, tableauY;
	int foundationX, foundationY;

	// The games' own names for CardGame's lists and manager (bindAliases).
	ArrayList<TCard> deck, deckCards, stock, waste, reservePile, removedCards, candidateMoves;
	AutoPlayManager undoLog, history;
	// The games' own layout and state fields.
	// 3 = 自由に動かせる
	int gameState;
	int columnGap, tableauLeft, tableauTop, stockX, stockY, handMode, scoreAlign, scoreX;
	int reserveCount, layoutVariant, headerHeight, removedX, removedY;
	boolean searchingMoves, applyAutoMoves, skipAnimation, quickDeal, dealSettled, dealing, compactLayout;

	public MonteCarloBase(CardGameView view, String id) {
		super(view, id);
		skipAnimation = fromSelectGame;
		quickDeal = fromSelectGame;
	}

	@Override
	protected void bindAliases() {
		super.bindAliases();
		deck = cards;
		deckCards = cards;
		stock = reserveCards;
		waste = wasteCards;
		reservePile = wasteCards;
		removedCards = extraCards;
		candidateMoves = hintCards;
		undoLog = autoPlayManager;
		history = autoPlayManager;
	}

	/**
	 * Puts every card into the stock and starts the deal.
	 */
	protected abstract void dealToStock();

	/**
	 * Whether the two cards make a pair that may be removed.
	 */
	protected abstract boolean canStack(TCard card1, TCard card2);

	@Override
	protected void setupCards() {
		deal();
	}

	protected void deal() {
		dealToStock();
	}

	@Override
	protected void resetGame() {
		reset();
	}

	protected void reset() {
		super.resetGame();
	}

	@Override
	protected void adjustBaseOrigin() {
		applyOffsets();
	}

	protected void applyOffsets() {
		super.adjustBaseOrigin();
	}

	protected Point getSlotPosition(int column, int row) {
		Point point = new Point();
		point.x = (TCard.getStandardWidth() + columnSpacing) * column + tableauX;
		point.y = (TCard.getStandardHeight() + columnSpacing) * row + tableauY;
		return point;
	}

	protected Point getFoundationPosition() {
		return new Point(foundationX, foundationY);
	}

	protected void moveCard(TCard card1, TCard card2) {
		removePair(card1, card2);
	}

	/**
	 * Moves the pair to the foundation and closes up the tableau behind it.
	 */
	protected void removePair(TCard card1, TCard card2) {
		int index1 = tableau.indexOf(card1);
		int index2 = tableau.indexOf(card2);
		if (index1 < 0 || index2 < 0) {
			return;
		}
		if (autoPlayManager.recording) {
			autoPlayManager.recordPairMove(0, 0, index1, 0, 0, index2, 1, 0, foundation.size());
		}
		tableau.remove(card1);
		tableau.remove(card2);
		card1.setListTypeIndex(1, foundation.size());
		foundation.add(card1);
		card2.setListTypeIndex(1, foundation.size());
		foundation.add(card2);
		card1.touchable = false;
		card2.touchable = false;
		bringCardFront(card1);
		bringCardFront(card2);
		animateAutoMoves();
	}

	/**
	 * Moves every tableau card whose slot changed, and foundation cards not yet on the foundation,
	 * to their places; refreshTableau runs when they are there.
	 */
	protected void animateAutoMoves() {
		if (!isTimerRunning()) {
			return;
		}
		ArrayList<TCard> targetCards = new ArrayList<TCard>();
		ArrayList<Point> targetPoints = new ArrayList<Point>();
		int i = -1;
		for (TCard card : tableau) {
			i++;
			if (card.getListIndex() != i) {
				Point point = getSlotPosition(i % columnCount, i / columnCount);
				card.setListTypeIndex(0, i);
				if (point.x != card.getPoint().x || point.y != card.getPoint().y) {
					targetCards.add(card);
					targetPoints.add(point);
				}
			}
		}
		Point foundationPoint = getFoundationPosition();
		for (TCard card : foundation) {
			if (foundationPoint.x != card.getPoint().x || foundationPoint.y != card.getPoint().y) {
				targetCards.add(card);
				targetPoints.add(getFoundationPosition());
			}
		}
		collectExtraMoves(targetCards, targetPoints);
		if (targetCards.size() <= 0) {
			refreshTableau();
			return;
		}
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				synchronized (MonteCarloBase.this) {
					if (gameView == null) {
						return;
					}
					refreshTableau();
				}
			}
		});
		gameView.moveCards(targetCards, targetPoints, 0.17f, 0, true);
	}

	/**
	 * Adds cards of the game's own to the closing-up move.
	 */
	protected void collectExtraMoves(ArrayList<TCard> targetCards, ArrayList<Point> targetPoints) {
	}

	/**
	 * Runs once the cards of a move are in place: the state checks.
	 */
	protected void refreshTableau() {
		finishMove();
	}

	/**
	 * Every tableau card and the top stock card can be touched.
	 */
	protected void updateTouchableCards() {
		for (TCard card : tableau) {
			card.touchable = true;
		}
		if (reserveCards.size() > 0) {
			reserveCards.get(reserveCards.size() - 1).touchable = true;
		}
	}

	/**
	 * After a move: the stock counter and the state checks.
	 */
	protected void updateControls() {
		updateCounter();
		finishMove();
	}

	protected boolean canAutoPlay() {
		return false;
	}

	protected boolean allowsDrag() {
		return true;
	}

	@Override
	public boolean onDragStart(TCard card) {
		return allowsDrag();
	}

	@Override
	protected void refreshBoard() {
		repositionCards();
	}

	protected void repositionCards() {
		for (TCard card : cards) {
			card.load();
		}
		for (TCard card : bottomCards) {
			card.load();
		}
		int i = -1;
		for (TCard card : tableau) {
			i++;
			card.setPoint(getSlotPosition(i % columnCount, i / columnCount));
		}
		for (TCard card : reserveCards) {
			card.setPoint(getBaseOrigin());
		}
		for (TCard card : foundation) {
			card.setPoint(getFoundationPosition());
		}
	}

	/**
	 * Only the top stock card is found here; the games add their tableau taps.
	 */
	@Override
	public synchronized TCard findCardAt(float x, float y) {
		int size = reserveCards.size();
		if (size > 0) {
			TCard card = reserveCards.get(size - 1);
			if (card.isVisible() && card.touchable && card.type >= 0 && card.contains(x, y)) {
				return card;
			}
		}
		return null;
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		for (TCard card : tableau) {
			if (card.touchable && card.isVisible() && card.contains(x, y)) {
				ArrayList<TCard> found = new ArrayList<TCard>();
				found.add(card);
				return found;
			}
		}
		return null;
	}

	@Override
	public synchronized TCard findCardNear(TCard baseCard, float x, float y) {
		for (TCard card : tableau) {
			if (card != baseCard && card.touchable && card.isVisible() && card.contains(x, y)) {
				return card;
			}
		}
		return null;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard target) {
		if (!isTimerRunning()) {
			return false;
		}
		TCard card = cards.get(0);
		if (target.getListType() == 0 && canStack(card, target)) {
			AppBean.playSoundEffect("se_put_l");
			moveCard(card, target);
			return true;
		}
		return false;
	}

	@Override
	protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
		SparseArray<ArrayList<ArrayList<TCard>>> map = super.getStackArrays();
		ArrayList<ArrayList<TCard>> lists = new ArrayList<ArrayList<TCard>>();
		lists.add(tableau);
		map.put(0, lists);
		lists = new ArrayList<ArrayList<TCard>>();
		lists.add(foundation);
		map.put(1, lists);
		return map;
	}

	/**
	 * Recorded moves into the tableau append to it; the foundation is one point.
	 */
	@Override
	protected Point getTargetPoint(TCard card, int type, int row, int index) {
		if (type == 0) {
			int slot = tableau.size() + index;
			return getSlotPosition(slot % columnCount, slot / columnCount);
		}
		if (type == 1) {
			return getFoundationPosition();
		}
		return super.getTargetPoint(card, type, row, index);
	}

	@Override
	public synchronized void releaseView() {
		if (tableau != null) {
			tableau.clear();
		}
		if (foundation != null) {
			foundation.clear();
		}
		super.releaseView();
	}

	/**
	 * Keys as the other games use them: "shuffle" tableau, "alignment" foundation, "leftover"
	 * stock, "leftoverOpen" waste.
	 */
	@Override
	public void saveState(Bundle b) {
		if (!isTimerRunning()) {
			return;
		}
		super.saveState(b);
		b.putSerializable("shuffle", tableau);
		b.putSerializable("alignment", foundation);
		b.putSerializable("leftover", reserveCards);
		b.putSerializable("leftoverOpen", wasteCards);
		if (CardGame.undoManager != null) {
			CardGame.undoManager.save(b);
		}
	}

	/**
	 * Nothing is read without a saved "time". The first stock card is the placeholder and goes to
	 * bottomCards; every other card goes back into cards.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void restoreState(Bundle b) {
		if (b == null) {
			return;
		}
		long time = b.getLong("time", -1);
		if (time < 0) {
			return;
		}
		accumulatedTime = time;
		super.restoreState(b);
		tableau = (ArrayList<TCard>) b.getSerializable("shuffle");
		foundation = (ArrayList<TCard>) b.getSerializable("alignment");
		reserveCards = (ArrayList<TCard>) b.getSerializable("leftover");
		wasteCards = (ArrayList<TCard>) b.getSerializable("leftoverOpen");
		bindAliases();
		if (CardGame.undoManager != null) {
			CardGame.undoManager.restore(b);
		}
		cards.addAll(tableau);
		cards.addAll(foundation);
		if (reserveCards.size() > 0) {
			bottomCards.add(reserveCards.get(0));
			for (int i = 1; i < reserveCards.size(); i++) {
				cards.add(reserveCards.get(i));
			}
		}
		cards.addAll(wasteCards);
	}

	// The games' names for CardGame's members.
	void rejectCard(TCard card) { wiggleCard(card); }
	void onGameCleared() { onGameClear(); }
	boolean isInputEnabled() { return isTimerRunning(); }
	void applyLayout(int width, int height) { updateLayout(width, height); }
	void onCardsDrawn() { countMove(); }
	void onGameOver() { handleNoMoves(); }
	void refreshCardState(TCard card) { bringCardFront(card); }
	Point getCardPosition(int column, int row) { return getSlotPosition(column, row); }
	void updateStockView() { updateCounter(); }
	void updateStatus() { finishMove(); }
	void addCandidateMove(TCard card, TCard matched) { collectHintCard(card, matched); }
	void dealCards(ArrayList<TCard> rest, boolean animate, float offsetX, int fromType) { addToWaste(rest, animate, offsetX, fromType); }
	public void onDealFinished() { startDealAnimation(); }
	int calcCardWidth(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
	void layoutBoard() { refreshBoard(); }
	void continueGame() { handleNoMoves(); }
	void onStockRecycled() { startDealAnimation(); }
	void redeal() { redealStock(); }
	void insertCard(ArrayList<TCard> list, int index, TCard card) { insertByListIndex(list, index, card); }
	void updateCardOrder(TCard card) { bringCardFront(card); }
	int getLayoutTop(int width, int height) { return calcSpacing(width, height); }
	Point getStockPosition() { return getBaseOrigin(); }
	void setCardSize(int width) { setCardWidth(width); }
	void moveCards(ArrayList<TCard> rest, boolean animate, float offsetX, int fromType) { addToWaste(rest, animate, offsetX, fromType); }
	void addAutoMove(TCard card, TCard matched) { collectHintCard(card, matched); }
	public void onGameStart() { startGame(); }
}
