package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class FourSeasons extends TableauBase {
	int extraWidth;
	int extraHeight;
	int columnCount;

	public FourSeasons(CardGameView view, String type) {
		super(view, type);
		fixedTableau = true;
		hasWaste = GameOptions.getInstance().easyStockOpen;

		foundationCount = 4;
		tableauCount = 5;
		columnCount = 3;
		if (gameId.equals("69")) {
			tableauCount = 12;
			wideTableau = true;
			columnCount = 6;
		}
		for (int i = 0; i < tableauCount; i++) {
			tableau.add(new ArrayList<TCard>());
		}
		for (int i = 0; i < foundationCount; i++) {
			foundations.add(new ArrayList<TCard>());
		}
	}

	@Override
	public float getOverlapRatio() {
		return (gameId.equals("69") ? 0.44f : 0.46f);
	}

	@Override
	protected void resetGame() {
		super.resetGame();
		redealCount = 0;
	}

	@Override
	protected Point getAlignmentPoint(int index) {
		Point p = new Point();
		// Four foundations form a 2x2 grid. With 3 columns, extraWidth is W+2*cardSpacing, so the
		// second column sits 2W+2*cardSpacing to the right, on grid column 2. With extraHeight =
		// H+2*cardSpacing, the second row sits on grid row 2, which puts the foundations in the corners
		// around the cross.
		p.x = (index % 2) * (TCard.getStandardWidth() + extraWidth) + foundationX;
		p.y = (index / 2) * (TCard.getStandardHeight() + extraHeight) + foundationY;
		return p;
	}

	@Override
	protected void refreshBoard() {
		for (TCard c : cards) {
			c.load();
		}
		for (TCard c : bottomCards) {
			c.load();
		}

		int tableIndex = -1;
		for (ArrayList<TCard> cards : tableau) {
			tableIndex++;
			// Starting at -2 puts the first two cards of a pile (its base card and the first dealt
			// card) both at step 0. After that the steps run 1, 2, and so on.
			int stepOffset = -2;
			for (TCard card : cards) {
				stepOffset++;
				card.setPoint(getTableauPoint(tableIndex, stepOffset < 0 ? 0 : stepOffset));
			}
		}
		int alignIndex = -1;
		for (ArrayList<TCard> cards : foundations) {
			alignIndex++;
			for (TCard card : cards) {
				card.setPoint(getAlignmentPoint(alignIndex));
			}
		}
		for (TCard card : reserveCards) {
			card.setPoint(getBaseOrigin());
		}
		for (TCard card : wasteCards) {
			Point p = getBaseOrigin();
			Vector2 v = calcCardPoint(card, 1, card.getValue1());
			p.x += v.x;
			p.y += v.y;
			card.setPoint(p);
			// Later open stock cards are drawn above the earlier ones.
			bringCardFront(card);
		}
	}

	@Override
	protected Point getTableauPoint(int index, int step) {
		if (columnCount == 3) {
			// Five piles laid out as a cross on a 3-column grid
			int[] convs = new int[] { 1, 3, 4, 5, 7 };
			index = convs[index];
		}
		float x = (TCard.getStandardWidth() + cardSpacing) * (index % columnCount) + tableauX;
		float y = (TCard.getStandardHeight() + cardSpacing) * (index / columnCount) + tableauY;
		return new Point(x, y);
	}

	@Override
	protected boolean hasAvailableMove() {
		if (!canRedeal()) {
			return false;
		}
		if (isAutoStockMode()) {
			if (hintCards.size() == 0) {
				// The stock's top card is tapped only while nothing is animating. Returning false
				// holds autoplay until the deal finishes.
				collectHintCard(reserveCards.get(reserveCards.size() - 1), null);
			}
			return false;
		}
		return true;
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		if (playMode == 3) return false;

		// Index 0 of leftover is its base card, so any size above 1 means cards are still in the
		// stock.
		if (reserveCards.size() > 1) {
			handleNoMoves();
			return false;
		}
		if (wasteCards.size() != 0) {
			handleNoMoves();
			return false;
		}
		int lastSendIdx = 0;
		for (int i = 0; i < tableauCount; i++) {
			int cnt = tableau.get(i).size();
			// A tableau pile holds its base card plus at most 13 cards.
			if (cnt > 14) {
				handleNoMoves();
				return false;
			}
			if (cnt > 1) {
				if (!isTopCard(tableau.get(i).get(cnt - 1))) {
					handleNoMoves();
					return false;
				}
				switch (cnt) {
				case 2:
					lastSendIdx++;
					break;
				default:
					TCard last = tableau.get(i).get(1);
					int cardNo = last.no;
					// Every card is compared with the bottom dealt card's rank. Meeting that rank
					// again means the pile has wrapped a full cycle.
					for (int n = 2; n < cnt; n++) {
						TCard cur = tableau.get(i).get(n);
						if (cur.no == cardNo) {
							handleNoMoves();
							return false;
						}
						if (!canStack(cur, last)) {
							handleNoMoves();
							return false;
						}
						last = cur;
					}
					lastSendIdx += (cnt - 1);
					break;
				}
			}
		}
		// A win is reached only when every tableau pile holds just its base card. Ordered piles
		// that still hold cards are reported as having no moves.
		if (lastSendIdx > 0) {
			if (isBusy()) {
				return false;
			}
			if (isAutoPlaying) {
				return false;
			}
			startAutoComplete();
			return false;
		}
		onGameClear();
		return true;
	}

	@Override
	protected void layoutCards(int w, int h) {
		computeCardSpacing(w);
		scrollY = 0;

		this.baseX = 10;
		if (1 == stockLocation) {
			this.baseX = w - TCard.getStandardWidth() - 10;
			scoreView.setPosition(0.0f, 0.0f);
			if (w > h) {
				this.baseX = (int) (this.baseX - TCard.getStandardWidth() * 0.3f);
			}
		} else {
			if (w > h) {
				this.baseX = 10 + (int) (TCard.getStandardWidth() * 0.3f);
			}
			scoreView.setPosition(w - scoreView.getWidth(), 0.0f);
		}

		headerHeight = (int) (TCard.getStandardHeight() * 0.2f);
		foundationY = headerHeight + TCard.getStandardHeight() + cardSpacing;
		foundationX = tableauX;

		int viewWidth = (TCard.getStandardWidth() + cardSpacing) * columnCount - cardSpacing;
		extraWidth = viewWidth - TCard.getStandardWidth() * 2;

		if (columnCount == 3) {
			extraHeight = TCard.getStandardHeight() + cardSpacing * 2;
			tableauY = foundationY;
			tableauX = (w - viewWidth) / 2;
			foundationX = tableauX;
		} else {
			extraHeight = (TCard.getStandardHeight() + cardSpacing) * 2 + cardSpacing;
			tableauY = foundationY + (int) (TCard.getStandardHeight() * 1.2);
		}

		if (w > h) {
			foundationY -= TCard.getStandardHeight();
			tableauY -= TCard.getStandardHeight();
			if (gameId.equals("69") && nearSquare) {
				float ratio = (hasWaste) ? 1.4f : 0.9f;
				tableauY += (int) (TCard.getStandardHeight() * ratio);
				foundationY += (int) (TCard.getStandardHeight() * ratio);
			}
			if (nearSquare || h / (float) w < 0.8f) {
				float r = (gameId.equals("68")) ? 1.1f : 0.8f;
				int x = (int) (TCard.getStandardHeight() * r);
				// In stockLocation 1 the board shifts left instead of right.
				x *= (1 == stockLocation) ? -1 : 1;
				tableauX += x;
				foundationX += x;
			}
		} else if (hasWaste) {
			if (gameId.equals("68")) {
				tableauY += (int) (TCard.getStandardHeight() * 0.5f);
				foundationY = tableauY;
			} else if (gameId.equals("69")) {
				tableauY += (int) (TCard.getStandardHeight() * 0.4f);
				foundationY += (int) (TCard.getStandardHeight() * 0.4f);
			}
		}
	}

	@Override
	protected boolean isSequential(TCard source, TCard target) {
		if (source.type == target.type) {
			if (source.no + 1 == target.no) {
				return true;
			}
			// The foundation wraps: after a King (13) comes an Ace (1).
			if (source.no == 13) {
				return (target.no == 1);
			}
		}
		return false;
	}

	@Override
	protected boolean canStack(TCard low, TCard high) {
		if (playMode == 3) return true;
		// Base cards are created with type -2, so any card may be placed on an empty pile.
		if (high.type == -2) return true;
		int minNo = low.no;
		// A King counts as 0 here, so a King can go onto an Ace. Game "68" ignores colour; other
		// games need alternating colours.
		if (minNo == 13) {
			minNo = 0;
		}
		if (gameId.equals("68")) {
			return minNo + 1 == high.no;
		}
		return low.isRed() != high.isRed() && minNo + 1 == high.no;
	}

	@Override
	protected void setupCards() {
		ArrayList<TCard> stockCards = new ArrayList<TCard>();
		stockCards.addAll(cards);

		for (int i = 0; i < tableauCount; i++) {
			TCard card = new TCard(0, -2);
			bottomCards.add(card);
			tableau.get(i).add(card);
			card.touchable = true;
			card.setListTypeIndex(0, i);
			card.setPoint(getTableauPoint(i, 0));
		}

		for (int i = 0; i < foundationCount; i++) {
			TCard card = new TCard(0, -2);
			bottomCards.add(card);
			foundations.get(i).add(card);
			card.setListTypeIndex(1, i);
			card.touchable = true;
			card.setPoint(getAlignmentPoint(i));
		}

		for (int i = 0; i < tableauCount; i++) {
			TCard card = stockCards.remove(0);
			card.toOpen(false);
			card.touchable = true;
			placeTableauCard(card, i, 0, 0);
		}
		// The card after one card per tableau pile starts foundation 0. Its rank is stored on
		// every foundation base card as the starting rank for all four.
		TCard card = stockCards.remove(0);
		card.toOpen(false);
		card.setListTypeIndex(1, 0);
		foundations.get(0).add(card);
		card.setPoint(getAlignmentPoint(0));
		for (int i = 0; i < foundations.size(); i++) {
			foundations.get(i).get(0).setTableNo(card.no);
		}

		addToWaste(stockCards, false, 0, 3);
		startDealAnimation();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		ArrayList<TCard> list = super.findCardList(x, y);
		// Cards on foundations (list type 1) can never be picked up.
		if (list == null || list.get(0).getListType() == 1) return null;
		return list;
	}

	@Override
	public synchronized TCard findCardNear(TCard oneself, float x, float y) {
		for (int i = foundations.size() - 1; i >= 0; i--) {
			ArrayList<TCard> list = foundations.get(i);
			TCard card = list.get(list.size() - 1);
			if (card == oneself || card.isHidden()) {
				continue;
			}
			if (card.contains(x, y)) {
				return card;
			}
		}
		for (int i = tableau.size() - 1; i >= 0; i--) {
			ArrayList<TCard> list = tableau.get(i);
			TCard card = list.get(list.size() - 1);
			if (card == oneself || !card.isVisible() || !card.touchable) continue;
			// A dragged tableau card is never matched against its own pile.
			if (oneself.getListType() == 0 && i == oneself.getListIndex())
				continue;
			if (card.contains(x, y)) {
				return card;
			}
		}
		return null;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard dropCard) {
		if (!isTimerRunning()) {
			return false;
		}

		// A single card tries the foundation first and falls back to a tableau move.
		if (cards.size() == 1 && dropCard.getListType() == 1) {
			if (moveToFoundation(cards.get(0), dropCard.getListIndex(), true)) {
				return true;
			}
		}

		if (dropCard.getListType() == 0) {
			if (dropOnColumn(cards, dropCard, 0.10f)) {
				AppBean.playSoundEffect("se_put_s");
				return true;
			}
		}

		return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard card) {
		if (super.onSingleTap(card)) return true;
		if (!isTimerRunning()) {
			return true;
		}

		switch (card.getListType()) {
		case 0:
			ArrayList<TCard> cards = tableau.get(card.getListIndex());
			if (card == cards.get(cards.size() - 1)) {
				if (card.isClose()) {
					card.toOpen(true);
				} else {
					if (!moveToFoundation(card, -1, true)) {
						moveToAnyColumn(card);
					}
				}
			}
			break;
		case 2:
			redealStock();
			break;
		case 3:
			// Rank 0 marks the base card. Tapping it moves the open cards back to the stock, but
			// only once the stock is down to its base card.
			if (card.no > 0) {
				if (!moveToFoundation(card, -1, true)) {
					moveToAnyColumn(card);
				}
			} else {
				if (reserveCards.size() <= 1) {
					addToWaste(wasteCards, true, 0, 3);
				}
			}
			break;
		}
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		long time = savedInstanceState.getLong("time", -1);
		// A negative time means no saved game exists, and the state is left unchanged.
		if (time < 0) {
			return;
		}
		accumulatedTime = time;
		super.restoreState(savedInstanceState);

		tableau = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("shuffle");
		foundations = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("alignment");
		reserveCards = (ArrayList<TCard>) savedInstanceState.getSerializable("leftover");
		wasteCards = (ArrayList<TCard>) savedInstanceState.getSerializable("leftoverOpen");

		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if (undoManager != null) {
			undoManager.restore(savedInstanceState);
		}

		// Index 0 of each restored list is a base card. The rest are play cards, and leftover must
		// hold at least its base card.
		for (ArrayList<TCard> cards : tableau) {
			TCard openCard = cards.get(0);
			bottomCards.add(openCard);
			for (int i = 1; i < cards.size(); i++) {
				TCard card = cards.get(i);
				this.cards.add(card);
			}
		}
		for (ArrayList<TCard> cards : foundations) {
			TCard openCard = cards.get(0);
			bottomCards.add(openCard);
			for (int i = 1; i < cards.size(); i++) {
				TCard card = cards.get(i);
				this.cards.add(card);
			}
		}
		bottomCards.add(reserveCards.get(0));
		for (int i = 1; i < reserveCards.size(); i++) {
			TCard card = reserveCards.get(i);
			cards.add(card);
		}
		for (int i = 0; i < wasteCards.size(); i++) {
			TCard card = wasteCards.get(i);
			cards.add(card);
		}
	}

	@Override
	public void saveState(Bundle outState) {
		if (!isTimerRunning()) {
			return;
		}
		super.saveState(outState);
		// These keys must match the ones read in restoreState.
		outState.putSerializable("shuffle", tableau);
		outState.putSerializable("alignment", foundations);
		outState.putSerializable("leftover", reserveCards);
		outState.putSerializable("leftoverOpen", wasteCards);

		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if (undoManager != null) {
			undoManager.save(outState);
		}
	}

	@Override
	protected Point calcCardPoint(TCard card, int index, int step) {
		Point p = super.calcCardPoint(card, index, step);
		if (hasWaste) {
			p.y += TCard.getStandardHeight() * 0.15f;
		}
		return p;
	}

	@Override
	public synchronized void updateLayoutForSize(int cardW, int cardH) {
		int row = 2, col = columnCount;
		if (col == 3) {
			// The 3-column cross needs 4 rows of cards, or 3 when cardW exceeds cardH. For
			// example, a 700-pixel short side with 4 rows gives 700 / 7 = 100 per card slot.
			row = 4;
			if (cardW > cardH) {
				row = 3;
			}
		}

		int w = gameView.getViewWidth();
		int h = gameView.getViewHeight();

		int stdW = scaleByRatio(Math.min(w, h) / (row + col), cardW,
				cardH, 1.0f);

		if (gameId.equals("69") && isNearSquare(cardW, cardH)) {
			stdW *= 0.95f;
		}
		setCardWidth(stdW);
		updateLayout(cardW, cardH);
	}

	@Override
	protected boolean isMovable(TCard card) {
		ArrayList<TCard> list = tableau.get(card.getListIndex());
		return (card == list.get(list.size() - 1));
	}

	@Override
	public boolean isRecyclable() {
		return true;
	}

	@Override
	public ArrayList<TCard> findCardsNear(float x, float y) {
		return null;
	}

	@Override
	public boolean onDragStart(TCard card) {
		return true;
	}

	@Override
	public int getStockType() {
		return 1;
	}

	@Override
	protected boolean allowsEmptyMove() {
		return false;
	}

	@Override
	protected boolean isRedealAllowed() {
		return false;
	}

	@Override
	protected int getEmptyTableType() {
		return 1;
	}
}
