/*
 * Runs a solitaire layout with four foundations and either five piles arranged as a cross on a
 * three-column grid or, for type "69", twelve piles in two rows of six. dealCards puts a rank-0
 * base card under every pile and foundation. It then deals one card to each pile, one to the first
 * foundation (whose rank becomes the start rank of all foundations), and the rest to the stock.
 * Taps and drops move top cards to foundations or onto piles. checkWin, reached through
 * dealIfStuck, decides between auto-complete and game clear. Many small methods only forward
 * base-class hooks to this game's names, and the field block aliases base-class lists, so the two
 * names for each list must keep referring to the same object.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class FourSeasons extends TableauBase {
	/**
	 * Extra gap between the two foundation columns, sized in layoutBoard so the right column lines
	 * up with the last tableau column.
	 */
	int extraWidth;
	/**
	 * Extra gap between the two foundation rows, set in layoutBoard.
	 */
	int extraHeight;
	/**
	 * Grid width of the tableau: 3 for the cross layout, 6 for type "69".
	 */
	int columnCount;

	public FourSeasons(CardGameView view, String type) {
		super(view, type);
		fixedLayout = true;
		openStockMode = GameOptions.getInstance().easyStockOpen;
		hasWaste = openStockMode;

		// Four foundations go in a 2×2 arrangement; see getAlignmentPoint.
		alignmentCount = 4;
		foundationCount = alignmentCount;
		tableauCount = 5;
		columnCount = 3;
		if (gameType.equals("69")) {
			tableauCount = 12;
			wideTableau = true;
			columnCount = 6;
		}
		// tableauLists and alignmentLists are initialised to the base class's tableau and
		// foundations lists, so adding here fills those lists too.
		for (int i = 0; i < tableauCount; i++) {
			tableauLists.add(new ArrayList<TCard>());
		}
		for (int i = 0; i < alignmentCount; i++) {
			alignmentLists.add(new ArrayList<TCard>());
		}
	}

	public float getStackRatio() {
		// Also returned by getOverlapRatio; the twelve-pile layout uses the slightly smaller
		// ratio.
		return (gameType.equals("69") ? 0.44f : 0.46f);
	}

	protected void resetState() {
		// resetGame is overridden to call this method, so the super call is needed to avoid
		// endless recursion.
		super.resetGame();
		dealCount = 0;
	}

	@Override
	protected Point getAlignmentPoint(int index) {
		Point p = new Point();
		// Index 3 gives column 3%2=1 and row 3/2=1, the lower right of the 2×2 foundation block.
		p.x = (index % 2) * (TCard.getStandardWidth() + extraWidth) + alignmentX;
		p.y = (index / 2) * (TCard.getStandardHeight() + extraHeight) + alignmentY;
		return p;
	}

	protected void layoutCards() {
		for (TCard c : playCards) {
			c.load();
		}
		for (TCard c : baseCards) {
			c.load();
		}

		int tableIndex = -1;
		for (ArrayList<TCard> cards : tableauLists) {
			tableIndex++;
			// Starting at -2 gives step 0 to both the base card and the first real card and 1, 2…
			// above them, but getTableauPoint places by pile index only, so each pile's cards land
			// on one spot.
			int stepOffset = -2;
			for (TCard card : cards) {
				stepOffset++;
				card.setPoint(getTableauPoint(tableIndex, stepOffset < 0 ? 0 : stepOffset));
			}
		}
		int alignIndex = -1;
		for (ArrayList<TCard> cards : alignmentLists) {
			alignIndex++;
			for (TCard card : cards) {
				card.setPoint(getAlignmentPoint(alignIndex));
			}
		}
		for (TCard card : leftover) {
			card.setPoint(getStockPoint());
		}
		for (TCard card : leftoverOpen) {
			// Open stock cards sit at the stock origin, shifted by getCardPoint, and are raised so
			// they draw above the stock.
			Point p = getStockPoint();
			Vector2 v = getCardPoint(card, 1, card.getValue1());
			p.x += v.x;
			p.y += v.y;
			card.setPoint(p);
			bringToFront(card);
		}
	}

	@Override
	protected Point getTableauPoint(int index, int step) {
		if (columnCount == 3) {
			// Five piles laid out as a cross on a 3-column grid
			int[] convs = new int[] { 1, 3, 4, 5, 7 };
			index = convs[index];
		}
		// Index 2 maps to cell 4: column 4%3=1 and row 4/3=1, the centre of the cross. In the
		// six-column layout, index 7 lands at column 1, row 1.
		float x = (TCard.getStandardWidth() + margin) * (index % columnCount) + tableauX;
		float y = (TCard.getStandardHeight() + margin) * (index / columnCount) + tableauY;
		return new Point(x, y);
	}

	protected boolean checkAutoPlay() {
		if (!isAutoPlayReady()) {
			return false;
		}
		// While the stock must still be dealt, the top stock card is tapped once no animation is
		// pending, and autoplay waits for the next check.
		if (needsDeal()) {
			if (animatingCards.size() == 0) {
				tapCard(leftover.get(leftover.size() - 1), null);
			}
			return false;
		}
		return true;
	}

	protected synchronized boolean checkWin() {
		// Mode 3 never counts as a win here.
		if (gameMode == 3) return false;

		// leftover keeps its base card at index 0 (see restoreState), so a size above 1 means
		// stock cards remain.
		if (leftover.size() > 1) {
			markUnfinished();
			return false;
		}
		if (leftoverOpen.size() != 0) {
			markUnfinished();
			return false;
		}
		// Counts tableau cards above the base cards; a non-zero total means the piles are ordered
		// but not yet cleared.
		int lastSendIdx = 0;
		for (int i = 0; i < tableauCount; i++) {
			int cnt = tableauLists.get(i).size();
			// A base plus 13 cards already covers all thirteen ranks once, so a longer pile must
			// repeat a rank.
			if (cnt > 14) {
				markUnfinished();
				return false;
			}
			if (cnt > 1) {
				if (!isPlacedCorrectly(tableauLists.get(i).get(cnt - 1))) {
					markUnfinished();
					return false;
				}
				switch (cnt) {
				case 2:
					lastSendIdx++;
					break;
				default:
					// Walks up from the first real card. Each card must be one rank below the one
					// under it, and no card may repeat that first card's rank. For example, [base,
					// 9♠, 8♥, 7♣] passes and adds 3.
					TCard last = tableauLists.get(i).get(1);
					int cardNo = last.no;
					for (int n = 2; n < cnt; n++) {
						TCard cur = tableauLists.get(i).get(n);
						if (cur.no == cardNo) {
							markUnfinished();
							return false;
						}
						if (!isDescendingStep(cur, last)) {
							markUnfinished();
							return false;
						}
						last = cur;
					}
					lastSendIdx += (cnt - 1);
					break;
				}
			}
		}
		// Ordered piles remain, so auto-complete starts unless cards are moving or auto-play is
		// already running.
		if (lastSendIdx > 0) {
			if (isMoving()) {
				return false;
			}
			if (stalled) {
				return false;
			}
			notifyNoMoves();
			return false;
		}
		// Stock, waste and all piles are empty of play cards.
		onGameClear();
		return true;
	}

	protected void layoutBoard(int w, int h) {
		setScreenWidth(w);
		scrollY = 0;

		this.headerX = 10;
		if (1 == handMode) {
			// Hand mode 1 puts the header at the right edge; in landscape it moves a further 0.3
			// card widths inward.
			this.headerX = w - TCard.getStandardWidth() - 10;
			headerGroup.setPosition(0.0f, 0.0f);
			if (w > h) {
				this.headerX = (int) (this.headerX - TCard.getStandardWidth() * 0.3f);
			}
		} else {
			if (w > h) {
				this.headerX = 10 + (int) (TCard.getStandardWidth() * 0.3f);
			}
			headerGroup.setPosition(w - headerGroup.getWidth(), 0.0f);
		}

		headerHeight = (int) (TCard.getStandardHeight() * 0.2f);
		// Foundations start one card height plus a margin below a header that is 0.2 card heights
		// tall.
		alignmentY = headerHeight + TCard.getStandardHeight() + margin;
		alignmentX = tableauX;

		// Example: width 100, margin 10, three columns gives viewWidth 320 and extraWidth 120, so
		// the second foundation column sits at x+220, exactly the third tableau column.
		int viewWidth = (TCard.getStandardWidth() + margin) * columnCount - margin;
		extraWidth = viewWidth - TCard.getStandardWidth() * 2;

		if (columnCount == 3) {
			// With extraHeight of h+2·margin the lower foundation row lands on the third tableau
			// row, so the four foundations fill the corners of the cross.
			extraHeight = TCard.getStandardHeight() + margin * 2;
			tableauY = alignmentY;
			tableauX = (w - viewWidth) / 2;
			alignmentX = tableauX;
		} else {
			// In type "69" the foundation rows are two card rows plus three margins apart, and the
			// tableau starts 1.2 card heights below the first foundation row.
			extraHeight = (TCard.getStandardHeight() + margin) * 2 + margin;
			tableauY = alignmentY + (int) (TCard.getStandardHeight() * 1.2);
		}

		if (w > h) {
			// Landscape lifts everything by one card height; tablet-like "69" boards then move
			// back down by 1.4 or 0.9 card heights depending on open stock mode.
			alignmentY -= TCard.getStandardHeight();
			tableauY -= TCard.getStandardHeight();
			if (gameType.equals("69") && tabletLayout) {
				float ratio = (openStockMode) ? 1.4f : 0.9f;
				tableauY += (int) (TCard.getStandardHeight() * ratio);
				alignmentY += (int) (TCard.getStandardHeight() * ratio);
			}
			if (tabletLayout || h / (float) w < 0.8f) {
				float r = (gameType.equals("68")) ? 1.1f : 0.8f;
				int x = (int) (TCard.getStandardHeight() * r);
				// The sideways shift goes away from the header: left when the header is on the
				// right (hand mode 1).
				x *= (1 == handMode) ? -1 : 1;
				tableauX += x;
				alignmentX += x;
			}
		} else if (openStockMode) {
			// Portrait with open stock leaves room for the waste: type "68" moves the tableau down
			// half a card and puts foundations on the same line, while "69" moves both down 0.4
			// card heights.
			if (gameType.equals("68")) {
				tableauY += (int) (TCard.getStandardHeight() * 0.5f);
				alignmentY = tableauY;
			} else if (gameType.equals("69")) {
				tableauY += (int) (TCard.getStandardHeight() * 0.4f);
				alignmentY += (int) (TCard.getStandardHeight() * 0.4f);
			}
		}
	}

	protected boolean isSameSuitNext(TCard source, TCard target) {
		if (source.type == target.type) {
			// Foundations build up in suit and wrap: Q(12) then K(13), and K then A(1).
			if (source.no + 1 == target.no) {
				return true;
			}
			if (source.no == 13) {
				return (target.no == 1);
			}
		}
		return false;
	}

	protected boolean isDescendingStep(TCard low, TCard high) {
		if (gameMode == 3) return true;
		// Type -2 marks the base card of a pile, so any card may go on an empty pile.
		if (high.type == -2) return true;
		int minNo = low.no;
		// Treating a King as 0 lets it go on an Ace, so ranks wrap downward: K on A, A on 2.
		if (minNo == 13) {
			minNo = 0;
		}
		if (gameType.equals("68")) {
			return minNo + 1 == high.no;
		}
		// Type "68" ignores colour; the other type also requires red and black to alternate.
		return low.isRed() != high.isRed() && minNo + 1 == high.no;
	}

	protected void dealCards() {
		ArrayList<TCard> stockCards = new ArrayList<TCard>();
		stockCards.addAll(playCards);

		// Base cards go in first so each list's index 0 is its base, which restoreState and
		// checkWin rely on.
		for (int i = 0; i < tableauCount; i++) {
			TCard card = new TCard(0, -2);
			baseCards.add(card);
			tableauLists.get(i).add(card);
			card.touchable = true;
			card.setListTypeIndex(0, i);
			card.setPoint(getTableauPoint(i, 0));
		}

		for (int i = 0; i < alignmentCount; i++) {
			TCard card = new TCard(0, -2);
			baseCards.add(card);
			alignmentLists.get(i).add(card);
			card.setListTypeIndex(1, i);
			card.touchable = true;
			card.setPoint(getAlignmentPoint(i));
		}

		// One face-up card goes to each pile, taken from the front of the copied play list.
		for (int i = 0; i < tableauCount; i++) {
			TCard card = stockCards.remove(0);
			card.toOpen(false);
			card.touchable = true;
			placeOnTableau(card, i, 0, 0);
		}
		// The next card opens foundation 0, and its rank is stored on every foundation base as the
		// rank each foundation must start with.
		TCard card = stockCards.remove(0);
		card.toOpen(false);
		card.setListTypeIndex(1, 0);
		alignmentLists.get(0).add(card);
		card.setPoint(getAlignmentPoint(0));
		for (int i = 0; i < alignmentLists.size(); i++) {
			alignmentLists.get(i).get(0).setTableNo(card.no);
		}

		// All remaining cards go to the stock without animation before the deal animation starts.
		moveToLeftover(stockCards, false, 0, 3);
		startDealAnimation();
	}

	public synchronized ArrayList<TCard> getCardsAt(float x, float y) {
		ArrayList<TCard> list = super.findCardList(x, y);
		// Cards in foundations (list type 1) are never handed out for dragging.
		if (list == null || list.get(0).getListType() == 1) return null;
		return list;
	}

	public synchronized TCard findCardAt(TCard oneself, float x, float y) {
		// Foundation tops are checked first, so they win over a tableau card under the same point.
		for (int i = alignmentLists.size() - 1; i >= 0; i--) {
			ArrayList<TCard> list = alignmentLists.get(i);
			TCard card = list.get(list.size() - 1);
			if (card == oneself || card.isHidden()) {
				continue;
			}
			if (card.contains(x, y)) {
				return card;
			}
		}
		for (int i = tableauLists.size() - 1; i >= 0; i--) {
			ArrayList<TCard> list = tableauLists.get(i);
			TCard card = list.get(list.size() - 1);
			if (card == oneself || !card.isVisible() || !card.touchable) continue;
			// A card is not dropped back onto its own pile.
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
		if (!isGameActive()) {
			return false;
		}

		// Only a single card may go to a foundation, and only onto the foundation it was dropped
		// on.
		if (cards.size() == 1 && dropCard.getListType() == 1) {
			if (moveToAlignment(cards.get(0), dropCard.getListIndex(), true)) {
				return true;
			}
		}

		if (dropCard.getListType() == 0) {
			// A foundation drop that fails does not fall through here, because a foundation card
			// has list type 1.
			if (moveToTableau(cards, dropCard, 0.10f)) {
				AppBean.playSoundEffect("se_put_s");
				return true;
			}
		}

		return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard card) {
		// A tap the base class handles ends here; otherwise taps are swallowed while the timer is
		// stopped.
		if (super.onSingleTap(card)) return true;
		if (!isGameActive()) {
			return true;
		}

		switch (card.getListType()) {
		case 0:
			ArrayList<TCard> cards = tableauLists.get(card.getListIndex());
			// Only the top card of a pile reacts: face-down cards are turned, and others try a
			// foundation first, then any free spot.
			if (card == cards.get(cards.size() - 1)) {
				if (card.isClose()) {
					card.toOpen(true);
				} else if (card.no > 0) {
					// rank 0 is the base card of an empty place, which stays where it is
					if (!moveToAlignment(card, -1, true)) {
						moveToFreeSpot(card);
					}
				}
			}
			break;
		case 2:
			drawFromStock();
			break;
		case 3:
			if (card.no > 0) {
				if (!moveToAlignment(card, -1, true)) {
					moveToFreeSpot(card);
				}
			} else {
				// Tapping the waste's base card sends the waste cards back through moveToLeftover,
				// but only once the stock holds at most its base card.
				if (leftover.size() <= 1) {
					moveToLeftover(leftoverOpen, true, 0, 3);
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
		// Without a saved time, nothing is restored and the freshly dealt game stays.
		long time = savedInstanceState.getLong("time", -1);
		if (time < 0) {
			return;
		}
		elapsedTime = time;
		accumulatedTime = elapsedTime;
		super.restoreState(savedInstanceState);

		tableauLists = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("shuffle");
		alignmentLists = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("alignment");
		leftover = (ArrayList<TCard>) savedInstanceState.getSerializable("leftover");
		leftoverOpen = (ArrayList<TCard>) savedInstanceState.getSerializable("leftoverOpen");
		// The aliases were replaced by the deserialised lists, so the base-class fields are
		// pointed at the same objects again.
		tableau = tableauLists;
		foundations = alignmentLists;
		reserveCards = leftover;
		wasteCards = leftoverOpen;

		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if (undoManager != null) {
			undoManager.restore(savedInstanceState);
		}

		// Rebuilds baseCards and playCards from the restored lists: index 0 of each pile,
		// foundation and the stock is a base card, and every other card, including all waste
		// cards, is a play card.
		for (ArrayList<TCard> cards : tableauLists) {
			TCard openCard = cards.get(0);
			baseCards.add(openCard);
			for (int i = 1; i < cards.size(); i++) {
				TCard card = cards.get(i);
				playCards.add(card);
			}
		}
		for (ArrayList<TCard> cards : alignmentLists) {
			TCard openCard = cards.get(0);
			baseCards.add(openCard);
			for (int i = 1; i < cards.size(); i++) {
				TCard card = cards.get(i);
				playCards.add(card);
			}
		}
		baseCards.add(leftover.get(0));
		for (int i = 1; i < leftover.size(); i++) {
			TCard card = leftover.get(i);
			playCards.add(card);
		}
		for (int i = 0; i < leftoverOpen.size(); i++) {
			TCard card = leftoverOpen.get(i);
			playCards.add(card);
		}
	}

	@Override
	public void saveState(Bundle outState) {
		// Saves only while the timer runs, under the same keys restoreState reads.
		if (!isGameActive()) {
			return;
		}
		super.saveState(outState);
		outState.putSerializable("shuffle", tableauLists);
		outState.putSerializable("alignment", alignmentLists);
		outState.putSerializable("leftover", leftover);
		outState.putSerializable("leftoverOpen", leftoverOpen);

		MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
		if (undoManager != null) {
			undoManager.save(outState);
		}
	}

	protected Point getCardPoint(TCard card, int index, int step) {
		// Uses the super version because calcCardPoint is overridden to call this method; calling
		// the override would recurse.
		Point p = super.calcCardPoint(card, index, step);
		if (openStockMode) {
			p.y += TCard.getStandardHeight() * 0.15f;
		}
		return p;
	}

	public synchronized void resizeCards(int cardW, int cardH) {
		int row = 2, col = columnCount;
		// The cross needs four rows in portrait and three when the width exceeds the height; the
		// twelve-pile layout uses two rows of six.
		if (col == 3) {
			row = 4;
			if (cardW > cardH) {
				row = 3;
			}
		}

		int w = gameView.getViewWidth();
		int h = gameView.getViewHeight();

		// The shorter view side is divided by rows plus columns. For example, 1080 wide with the
		// cross layout gives 1080/7 = 154.
		int stdW = calcCardWidth(Math.min(w, h) / (row + col), cardW,
				cardH, 1.0f);

		if (gameType.equals("69") && isNarrowScreen(cardW, cardH)) {
			// The compound assignment truncates to int: 135 becomes 128.
			stdW *= 0.95f;
		}
		setCardWidth(stdW);
		relayout(cardW, cardH);
	}

	protected boolean isFirstFaceUp(TCard card) {
		// Serves as isMovable, so only a pile's top card can move.
		ArrayList<TCard> list = tableauLists.get(card.getListIndex());
		return (card == list.get(list.size() - 1));
	}

	@Override
	public boolean isRecyclable() {
		return true;
	}

	/**
	 * Returning null from findCardsNear means no group of cards is offered at a point.
	 */
	public ArrayList<TCard> getDragCards(float x, float y) {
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

	protected boolean allowsEmptyDrop() {
		return false;
	}

	protected boolean allowsRedeal() {
		return false;
	}

	protected int getPileType() {
		return 1;
	}

	// ゲーム固有の名前 (base and CardGame members under the names this game uses)
	int alignmentCount;
	int alignmentX;
	int alignmentY;
	int headerX;
	int handMode;
	int margin;
	int dealCount;
	int gameMode;
	long elapsedTime;
	boolean fixedLayout;
	boolean openStockMode;
	boolean tabletLayout;
	boolean stalled;
	String gameType = gameId;
	/**
	 * These initialisers run after the TableauBase constructor, so each name starts as an alias of
	 * the base list; reassigning either side breaks the link.
	 */
	ArrayList<ArrayList<TCard>> tableauLists = tableau;
	ArrayList<ArrayList<TCard>> alignmentLists = foundations;
	ArrayList<TCard> playCards = cards;
	ArrayList<TCard> baseCards = bottomCards;
	ArrayList<TCard> leftover = reserveCards;
	ArrayList<TCard> leftoverOpen = wasteCards;
	ArrayList<TCard> animatingCards = pendingMoves;
	Score headerGroup = scoreView;

	@Override
	public float getOverlapRatio() {
		return getStackRatio();
	}

	@Override
	protected void resetGame() {
		resetState();
	}

	@Override
	protected void refreshBoard() {
		layoutCards();
	}

	@Override
	protected boolean hasAvailableMove() {
		return checkAutoPlay();
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		// Records whether auto-play is running so that checkWin does not start auto-complete a
		// second time.
		stalled = isAutoPlaying;
		return checkWin();
	}

	@Override
	protected void layoutCards(int w, int h) {
		// handMode and tabletLayout must be copied before layoutBoard reads them; the header
		// position then becomes the base x.
		handMode = stockLocation;
		tabletLayout = nearSquare;
		layoutBoard(w, h);
		baseX = headerX;
	}

	@Override
	protected boolean isSequential(TCard source, TCard target) {
		return isSameSuitNext(source, target);
	}

	@Override
	protected boolean canStack(TCard low, TCard high) {
		return isDescendingStep(low, high);
	}

	@Override
	protected void setupCards() {
		// Refreshes the alias from the base's cards list before dealing, in case that list was
		// replaced.
		playCards = cards;
		dealCards();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		return getCardsAt(x, y);
	}

	@Override
	public synchronized TCard findCardNear(TCard oneself, float x, float y) {
		return findCardAt(oneself, x, y);
	}

	@Override
	protected Point calcCardPoint(TCard card, int index, int step) {
		return getCardPoint(card, index, step);
	}

	@Override
	public synchronized void updateLayoutForSize(int cardW, int cardH) {
		resizeCards(cardW, cardH);
	}

	@Override
	protected boolean isMovable(TCard card) {
		return isFirstFaceUp(card);
	}

	@Override
	public ArrayList<TCard> findCardsNear(float x, float y) {
		return getDragCards(x, y);
	}

	@Override
	protected boolean allowsEmptyMove() {
		return allowsEmptyDrop();
	}

	@Override
	protected boolean isRedealAllowed() {
		return allowsRedeal();
	}

	@Override
	protected int getEmptyTableType() {
		return getPileType();
	}

	Point getStockPoint() {
		return getBaseOrigin();
	}

	void bringToFront(TCard card) {
		bringCardFront(card);
	}

	boolean isAutoPlayReady() {
		return canRedeal();
	}

	boolean needsDeal() {
		return isAutoStockMode();
	}

	void tapCard(TCard card, TCard matched) {
		collectHintCard(card, matched);
	}

	void markUnfinished() {
		handleNoMoves();
	}

	boolean isPlacedCorrectly(TCard card) {
		return isTopCard(card);
	}

	boolean isMoving() {
		return isBusy();
	}

	void notifyNoMoves() {
		startAutoComplete();
	}

	/**
	 * The piles stand in columnCount columns (two rows of six in 69), so the gap and the centring
	 * go by that many cards, not by one row of all piles.
	 */
	void setScreenWidth(int width) {
		computeCardSpacing(width, columnCount);
		margin = cardSpacing;
	}

	void placeOnTableau(TCard card, int column, int row, float delay) {
		placeTableauCard(card, column, row, delay);
	}

	void moveToLeftover(ArrayList<TCard> cards, boolean animate, float startXOffset, int fromType) {
		addToWaste(cards, animate, startXOffset, fromType);
	}

	/**
	 * onDrop, onSingleTap and saveState all check the running timer through this method.
	 */
	boolean isGameActive() {
		return isTimerRunning();
	}

	boolean moveToAlignment(TCard card, int index, boolean animate) {
		// Taps pass -1 as the index, and drops pass the foundation that was hit.
		return moveToFoundation(card, index, animate);
	}

	boolean moveToTableau(ArrayList<TCard> cards, TCard target, float duration) {
		return dropOnColumn(cards, target, duration);
	}

	boolean moveToFreeSpot(TCard card) {
		return moveToAnyColumn(card);
	}

	void drawFromStock() {
		redealStock();
	}

	int calcCardWidth(int size, int width, int height, float scale) {
		return scaleByRatio(size, width, height, scale);
	}

	boolean isNarrowScreen(int width, int height) {
		return isNearSquare(width, height);
	}

	void relayout(int width, int height) {
		updateLayout(width, height);
	}
}
