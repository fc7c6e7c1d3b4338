package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Base of the games with a tableau ("shuffle"), foundations ("alignment"), a stock ("leftover",
 * CardGame's reserveCards) and a waste ("leftoverOpen", CardGame's wasteCards).
 * List types follow AutoPlayManager.CardItem: 0 tableau, 1 foundation, 2 stock, 3 waste.
 * Index 0 of every tableau and foundation list is a base card (type below 0) that stays put;
 * its tableNo tells which rank may start the pile (0 = any).
 */
abstract class KlondikeBase extends CardGame {
	// 場札
	protected ArrayList<ArrayList<TCard>> tableau = new ArrayList<>();
	// 組札
	protected ArrayList<ArrayList<TCard>> foundations = new ArrayList<>();
	protected int tableauCount;
	protected int foundationCount;
	/**
	 * 3 = free-move mode: every stack is allowed and the clear check is skipped.
	 */
	protected int playMode;
	protected int tableauX = 10;
	protected int tableauY = 10;
	protected int foundationX = 10;
	protected int foundationY = 10;
	// 場札の重なり幅
	protected int cardOverlap;
	protected int halfCardHeight;
	// 横向きで横長に並べるレイアウト
	protected boolean compactLayout;
	// 自動で組札へ移動中
	protected boolean isAutoPlaying;
	protected boolean completeRowMode;
	// 山札を戻した回数
	protected int redealCount;
	protected int moveCounter;
	protected boolean autoDeal;
	protected boolean randomFlag;
	protected boolean hasExtraPile;
	// スライドで表示しなおし
	protected boolean redrawOnSlide;
	protected boolean portrait;
	protected int contentTop;
	protected boolean fixedLayout;
	// restoreState filled the piles; prepareLayout rebuilds cards from them
	private boolean restored;

	// Klondike options
	protected boolean klondikeStyle;
	protected boolean vegasMode;
	protected int reverseMode;
	protected int startScore;
	protected boolean debugMode;
	protected boolean autoCompleteDisabled;
	protected boolean splitTableau;
	protected boolean stockAtBottom;
	// revealAllCards shows every card and ends play
	protected boolean allCardsShown;
	protected boolean playable = true;

	// The games' own spellings. Lists and views are the same objects as tableau, foundations and
	// CardGame's; restoreState refills the lists instead of replacing them.
	protected ArrayList<ArrayList<TCard>> tableauLists = tableau;
	protected ArrayList<ArrayList<TCard>> tableaus = tableau;
	protected ArrayList<ArrayList<TCard>> tableauPiles = tableau;
	protected ArrayList<ArrayList<TCard>> foundationLists = foundations;
	protected ArrayList<ArrayList<TCard>> foundationPiles = foundations;
	protected ArrayList<TCard> stockCards = reserveCards;
	protected ArrayList<TCard> stockPile = reserveCards;
	protected ArrayList<TCard> wastePile = wasteCards;
	protected ArrayList<TCard> pendingMoves = hintCards;
	protected ArrayList<TCard> pendingCards = hintCards;
	protected Score headerActor = scoreView;
	protected Score cornerActor = scoreView;
	protected CardGameView view;
	// counts, modes and flags under the games' names (the base itself uses tableau.size() and playMode)
	protected int columnCount;
	protected int gameState;
	protected int gameMode;
	protected int mode;
	protected int variation;
	protected boolean wideLayout;
	protected boolean landscapeLayout;
	protected boolean completeRow;
	// copied to CardGame's hasWaste in prepareLayout
	protected boolean easyStockOpen;
	// copies of CardGame's stockLocation, set in prepareLayout
	protected int stockLayout;
	protected int layoutMode;
	protected int handMode;
	protected int deckPosition;
	protected int alignMode;
	// true while collectHintCards runs (CardGame's collectingHints)
	protected boolean hintMode;
	protected boolean executeMoves;

	public KlondikeBase(CardGameView view, String id) {
		super(view, id);
		this.view = gameView;
	}

	// ---------------------------------------------------------------- rules (hook slots)

	/**
	 * Whether card may be dropped on target in the tableau. A target with type below 0 is an
	 * empty column's base: its tableNo is the rank that may start the column, 0 lets any card in.
	 * Default: one rank lower and the other colour.
	 */
	protected boolean canStack(TCard card, TCard target) {
		if (playMode == 3) {
			return true;
		}
		if (target.type < 0) {
			return target.tableNo == 0 || card.no == target.tableNo;
		}
		return card.isOpen() && target.isOpen() && card.isRed() != target.isRed()
				&& card.no + 1 == target.no;
	}

	/**
	 * Whether card may lie on target inside a run that is picked up together. By default the
	 * tableau rule.
	 */
	protected boolean canStackCards(TCard card, TCard target) {
		return canStack(card, target);
	}

	/**
	 * Whether next may go on prev, the top of a foundation. A base (type below 0) takes its
	 * tableNo, or an ace when tableNo is 0; otherwise the same suit one rank higher.
	 */
	protected boolean isSequential(TCard prev, TCard next) {
		if (prev.type < 0) {
			return next.no == (prev.tableNo == 0 ? 1 : prev.tableNo);
		}
		return prev.type == next.type && prev.no + 1 == next.no;
	}

	/**
	 * Whether the card may be picked up. By default an open card in the tableau, the top card
	 * of the waste or a foundation, or a card of the game's own pile.
	 */
	protected boolean isMovable(TCard card) {
		if (card.type < 0 || !card.isOpen()) {
			return false;
		}
		switch (card.getListType()) {
		case 0:
			return true;
		case 1: {
			ArrayList<TCard> list = foundations.get(card.getListIndex());
			return list.indexOf(card) == list.size() - 1;
		}
		case 3:
			return wasteCards.indexOf(card) == wasteCards.size() - 1;
		case 4:
			return usesReserve();
		default:
			return false;
		}
	}

	/**
	 * The cards picked up with card: card and everything above it in its column, or the card alone
	 * elsewhere. single takes only the top card; ignoreOpen skips the run check.
	 */
	public ArrayList<TCard> getMovableCards(TCard card, boolean single, boolean ignoreOpen) {
		ArrayList<TCard> ret = new ArrayList<>();
		if (card.getListType() != 0) {
			ret.add(card);
			return ret;
		}
		ArrayList<TCard> list = tableau.get(card.getListIndex());
		int index = list.indexOf(card);
		if (single && index != list.size() - 1) {
			return null;
		}
		for (int i = index; i < list.size(); i++) {
			TCard next = list.get(i);
			if (i > index && !ignoreOpen && !canStackCards(next, list.get(i - 1))) {
				return null;
			}
			ret.add(next);
		}
		return ret;
	}

	/**
	 * Sets the rank an empty column takes on its base card. 0 (unset) lets any card in.
	 */
	protected void setupTableNo(TCard card) {
	}

	/**
	 * Sets the rank an empty foundation takes on its base card: an ace.
	 */
	protected void assignTableNo(TCard card) {
		card.setTableNo(1);
	}

	/**
	 * Type of the base card under each column: -4 shows the tableau space image, -2 the plain
	 * space image, -1 nothing.
	 */
	protected int getEmptyTableType() {
		return -4;
	}

	/**
	 * The foundation that takes card: index itself when index is 0 or more, else the first one.
	 * -1 when none does.
	 */
	protected int findDropColumn(TCard card, int index) {
		for (int i = 0; i < foundations.size(); i++) {
			if (index >= 0 && i != index) {
				continue;
			}
			if (card.getListType() == 1 && card.getListIndex() == i) {
				continue;
			}
			ArrayList<TCard> list = foundations.get(i);
			if (playMode == 3 || isSequential(list.get(list.size() - 1), card)) {
				return i;
			}
		}
		return -1;
	}

	protected boolean canMoveToFoundation(TCard card) {
		ArrayList<TCard> from = getList(card.getListType(), card.getListIndex());
		if (from == null || from.indexOf(card) != from.size() - 1) {
			return false;
		}
		for (int i = 0; i < foundations.size(); i++) {
			if (findDropColumn(card, i) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves besides the tableau and waste search of hasNoMoves. By default a stock draw.
	 */
	protected boolean hasAvailableMove() {
		return canRedeal();
	}

	public boolean canAutoComplete() {
		return true;
	}

	/**
	 * Whether auto-complete may collect the cards (checked when it starts).
	 */
	protected boolean canCollectCards() {
		return true;
	}

	/**
	 * True when the stock and waste are empty and every column above its base is one open run.
	 */
	protected boolean canCollectAll() {
		if (reserveCards.size() > 1 || wasteCards.size() > 0) {
			return false;
		}
		for (ArrayList<TCard> list : tableau) {
			for (int i = 1; i < list.size(); i++) {
				if (!list.get(i).isOpen() || (i > 1 && !canStackCards(list.get(i), list.get(i - 1)))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Whether the card lies on top of its pile.
	 */
	protected boolean isTopCard(TCard card) {
		ArrayList<TCard> list = getList(card.getListType(), card.getListIndex());
		return list != null && list.indexOf(card) == list.size() - 1;
	}

	protected boolean supportsHint() {
		return true;
	}

	@Override
	public boolean supportsActiveHint() {
		return supportsHint();
	}

	public boolean hasStock() {
		return true;
	}

	/**
	 * Whether the game has its own pile of list type 4.
	 */
	protected boolean usesReserve() {
		return false;
	}

	public boolean allowsEmptyMove() {
		return true;
	}

	protected boolean isFreeCellAllowed() {
		return false;
	}

	protected int getFoundationCount() {
		return calcFoundationCount();
	}

	protected int calcFoundationCount() {
		return foundationCount;
	}

	/**
	 * A column that must stay empty; -1 for none.
	 */
	protected int getEmptyColumnIndex() {
		return -1;
	}

	/**
	 * The foundation a card belongs to by its suit; -1 when any will do.
	 */
	protected int getFoundationIndex(TCard card) {
		return -1;
	}

	/**
	 * The card's place in the waste fan; -1 when not fanned.
	 */
	protected int getWasteIndex(TCard card) {
		return -1;
	}

	/**
	 * Open cards of the columns touchable, closed ones not.
	 */
	protected void refreshTouchables() {
		for (ArrayList<TCard> list : tableau) {
			for (int i = 1; i < list.size(); i++) {
				list.get(i).touchable = list.get(i).isOpen();
			}
		}
	}

	protected void refreshTableau(int col) {
		layoutColumn(col, false);
	}

	/**
	 * The game's animation mode (Batsford 2).
	 */
	public int animationMode() {
		return 0;
	}

	/**
	 * Index offset of a list type's cards.
	 */
	protected int listOffset(int listType) {
		return 0;
	}

	/**
	 * Opens the top card of column col and lays the column out.
	 */
	protected void openTopCard(int col, boolean animate) {
		ArrayList<TCard> list = tableau.get(col);
		TCard top = list.get(list.size() - 1);
		if (top.type >= 0) {
			if (!top.isOpen()) {
				top.toOpen(animate);
			}
			top.touchable = true;
		}
		layoutColumn(col, false);
	}

	/**
	 * The top card of the foundation at the point, or else what findCardList picks up.
	 */
	protected ArrayList<TCard> findFoundationCardsAt(float x, float y) {
		for (ArrayList<TCard> list : foundations) {
			TCard top = list.get(list.size() - 1);
			if (top.type >= 0 && top.contains(x, y) && isMovable(top)) {
				ArrayList<TCard> ret = new ArrayList<>();
				ret.add(top);
				return ret;
			}
		}
		return pickUpCardsAt(x, y);
	}

	public boolean isTwoDeckGame() {
		return false;
	}

	public int getDeckCount() {
		return isTwoDeckGame() ? 2 : super.deckCount();
	}

	@Override
	public int deckCount() {
		return getDeckCount();
	}

	/**
	 * Cards one stock deal puts out: one per column while the stock lasts.
	 */
	protected int countCardsToDeal() {
		return Math.max(0, Math.min(tableau.size(), reserveCards.size() - 1));
	}

	/**
	 * Cards a stock tap deals straight into the columns, with their points; none by default.
	 */
	protected ArrayList<TCard> dealFromStock(ArrayList<TCard> ret, ArrayList<Point> points) {
		return ret;
	}

	/**
	 * Cards dealt into the columns after a move (refilling empty ones), with their points; none by
	 * default.
	 */
	protected ArrayList<TCard> dealToColumns(ArrayList<TCard> ret, ArrayList<Point> points) {
		return ret;
	}

	/**
	 * A card dealt into a column: touchable and on top.
	 */
	protected void onCardDealt(TCard card) {
		card.touchable = true;
		bringCardFront(card);
	}

	/**
	 * Sends the first top card of a column or the waste that fits to a foundation.
	 */
	protected boolean autoMoveToFoundation() {
		for (ArrayList<TCard> list : tableau) {
			if (list.size() > 1 && moveToFoundation(list.get(list.size() - 1), -1, true)) {
				saveUndoState();
				return true;
			}
		}
		if (wasteCards.size() > 0 && moveToFoundation(wasteCards.get(wasteCards.size() - 1), -1, true)) {
			saveUndoState();
			return true;
		}
		return false;
	}

	/**
	 * Takes card out of the game's own pile (list type 4). Returns {list index, card index}, or
	 * null when the card is not in such a pile.
	 */
	protected int[] takeFromReserve(TCard card) {
		return null;
	}

	protected int[] takeFromReserveForDrag(TCard card) {
		return takeFromReserve(card);
	}

	/**
	 * Adds the card of the game's own pile at the point to out; false when there is none.
	 */
	protected boolean collectReserveCardAt(float x, float y, ArrayList<TCard> out) {
		return false;
	}

	protected void updateReservePoints() {
	}

	/**
	 * Whether moving, a run headed by a joker, may go on target.
	 */
	protected boolean canStackOnJoker(ArrayList<TCard> moving, TCard target) {
		return false;
	}

	/**
	 * The rank a joker stands for on top of card; -1 when the game has no jokers.
	 */
	protected int getJokerNumber(TCard card) {
		return -1;
	}

	/**
	 * The colour a joker on top of card stands against (0 red, 1 black); -1 for none.
	 */
	protected int getJokerColor(TCard card) {
		return -1;
	}

	/**
	 * Whether the stock is drawn by itself (CardGame.refreshState), so it is hinted and not
	 * counted as a move.
	 */
	protected boolean isAutoStockMode() {
		return autoRedeal && (GameOptions.getInstance().autoOpenStock || fromSelectGame);
	}

	/**
	 * Foundations and score at the right edge (stock on the left).
	 */
	protected boolean isRightAligned() {
		return !isCompactMode();
	}

	public boolean isVegasScoring() {
		return false;
	}

	public int getFinalScore() {
		return 0;
	}

	public void setStartScore(int value) {
		startScore = value;
	}

	/**
	 * Shows every card face up; play ends.
	 */
	public boolean revealAllCards() {
		return false;
	}

	/**
	 * The open-card step of a column from the computed one.
	 */
	protected int getCardBlank(int blank) {
		return blank;
	}

	protected boolean isRedealAllowed() {
		return true;
	}

	/**
	 * How often the waste may go back to the stock; a negative value means no limit.
	 */
	protected int getRedealLimit() {
		return -1;
	}

	public boolean isUndoEnabled() {
		return true;
	}

	/**
	 * Whether a tap or double tap sends a card to a foundation or column by itself.
	 */
	public boolean isAutoMoveEnabled() {
		return true;
	}

	public boolean supportsDrag() {
		return true;
	}

	protected boolean usesWaste() {
		return true;
	}

	// ---------------------------------------------------------------- layout slots

	/**
	 * Top-left point of foundation index.
	 */
	protected Point getCardPosition(int index) {
		return new Point(foundationX + index * (TCard.getStandardWidth() + cardSpacing), foundationY);
	}

	/**
	 * Point of the card at row (list index; 0 is the base) of column col. Closed cards take
	 * closedCardGap and open ones cardGap, narrowed so the column fits in getTableauSpacing. A split
	 * tableau puts the second half of the columns in a lower row.
	 */
	protected Point getCardPosition(TCard card, int col, int row) {
		int x = col;
		int y = tableauY;
		if (splitTableau && col >= tableau.size() / 2) {
			x = col - tableau.size() / 2;
			y = (gameView.getViewHeight() - CardGame.bonusScore - tableauY) / 2 + tableauY;
		}
		Point point = new Point(tableauX + x * (TCard.getStandardWidth() + cardSpacing), y);
		ArrayList<TCard> list = col < tableau.size() ? tableau.get(col) : null;
		if (list == null) {
			return point;
		}
		int open = 0;
		int closed = 0;
		for (int i = 1; i < list.size() - 1; i++) {
			if (list.get(i).isOpen()) {
				open++;
			} else {
				closed++;
			}
		}
		int gap = cardGap;
		int closedGap = Math.min(closedCardGap, gap);
		int room = getTableauSpacing(col, row) - (y - tableauY) - TCard.getStandardHeight();
		if (closed * closedGap > room) {
			closedGap = Math.max(room / (closed + open), 2);
		}
		room -= closed * closedGap;
		if (open > 0) {
			if (open * gap > room) {
				gap = Math.max(room / open, 2);
			}
		}
		// index 0 is the base, the first real card lies on it
		for (int i = 1; i < row && i < list.size(); i++) {
			point.y += list.get(i).isOpen() ? gap : closedGap;
		}
		return point;
	}

	/**
	 * Height a column may take from the top of the tableau.
	 */
	protected int getTableauSpacing(int col, int index) {
		return getTableauBottom(col) - tableauY;
	}

	protected int getTableauBottom(int col) {
		return gameView.getViewHeight() - CardGame.bonusScore;
	}

	/**
	 * Point of the card at row of column col (0 = the first card on the base), whatever card
	 * lies there.
	 */
	protected Point getTableauPoint(int col, int row) {
		return getCardPosition(null, col, row + 1);
	}

	/**
	 * Gap between columns, at most a tenth of a card, and tableauX centring the columns.
	 */
	protected void computeCardSpacing(int width) {
		int w = TCard.getStandardWidth();
		// a split tableau puts its larger half in one row
		int count = tableau.size();
		int columns = splitTableau ? count - count / 2 : count;
		cardSpacing = Math.max(0, Math.min((int) (w * 0.1F), (width - w * columns) / (columns + 1)));
		tableauX = (width - ((w + cardSpacing) * columns - cardSpacing)) / 2;
	}

	/**
	 * Wide landscape arrangement: the stock on one side, the foundations stacked in columns of
	 * four on the other, the tableau between them (and clear of the waste's fan beside the stock)
	 * at the foundations' top. Cards narrow until the four rows of foundations fit the height, and
	 * until the stock with the waste's fan, the tableau and the foundations fit the width a margin
	 * apart.
	 */
	protected void layoutLandscape(int width, int height) {
		int columns = Math.max(1, (foundationCount + 3) / 4);
		int rows = (foundationCount + columns - 1) / columns;
		if (rows > 0) {
			int fit = (int) (((height - CardGame.bonusScore - foundationY) / rows - 2) / 1.5F);
			TCard.setStandardWidth(Math.min(TCard.getStandardWidth(), fit));
		}
		int w;
		int side = 10;
		int foundationWidth;
		int fan;
		int tableauWidth;
		for (;; TCard.setStandardWidth(w - 1)) {
			w = TCard.getStandardWidth();
			foundationWidth = (w + 2) * columns - 2;
			// how far the waste's fan reaches from the stock's near edge towards the tableau
			fan = !usesWaste() ? 0 : isCompactMode() ? (int) -getCardX(visibleWasteCount(), 0)
					: (int) getCardX(visibleWasteCount(), visibleWasteCount() - 1);
			tableauWidth = (w + cardSpacing) * tableau.size() - cardSpacing;
			if (w <= 1 || side * 4 + w + fan + tableauWidth + foundationWidth <= width) {
				break;
			}
		}
		tableauY = foundationY;
		baseY = foundationY;
		if (isCompactMode()) {
			foundationX = side;
			baseX = width - w - side;
			tableauX = foundationX + foundationWidth + (baseX - fan - foundationX - foundationWidth - tableauWidth) / 2;
		} else {
			baseX = side;
			foundationX = width - foundationWidth - side;
			tableauX = baseX + fan + w + (foundationX - baseX - fan - w - tableauWidth) / 2;
		}
	}

	/**
	 * The open-card step is cardOverlap scaled by getScaleFactor, set after the game's layout.
	 */
	@Override
	protected void adjustBaseOrigin() {
		super.adjustBaseOrigin();
		if (cardOverlap > 0) {
			cardGap = getCardBlank((int) (cardOverlap * getScaleFactor()));
		}
		// the base cards (and, before the deal, nothing else) take their places
		for (int i = 0; i < foundations.size(); i++) {
			for (TCard card : foundations.get(i)) {
				card.setPoint(getCardPosition(i));
			}
		}
		relayoutAll();
	}

	/**
	 * Lays out the cards of one column; touchable marks only the open cards as touchable when
	 * true.
	 */
	protected void layoutColumn(int col, boolean touchable) {
		ArrayList<TCard> list = tableau.get(col);
		int row = 0;
		for (TCard card : list) {
			card.setPoint(getCardPosition(card, col, row));
			if (row > 0) {
				bringCardFront(card);
				if (touchable) {
					card.touchable = card.isOpen();
				}
			}
			row++;
		}
	}

	/**
	 * Places a dealt card at row of column col (row 0 = first card on the base).
	 */
	protected void placeTableauCard(TCard card, int col, int row, float delay) {
		ArrayList<TCard> list = tableau.get(col);
		list.add(card);
		card.setListTypeIndex(0, col);
		card.setPoint(getCardPosition(card, col, list.size() - 1));
		bringCardFront(card);
	}

	/**
	 * The cards in dealing order: a copy of cards, which updateLayout has already shuffled. The
	 * piles get their base cards here (games that deal their own bases override this).
	 */
	protected ArrayList<TCard> createDeck() {
		createBaseCards();
		ArrayList<TCard> list = new ArrayList<>();
		list.addAll(cards);
		return list;
	}

	// ---------------------------------------------------------------- CardGame slots

	@Override
	protected void prepareLayout() {
		super.prepareLayout();
		stockLayout = layoutMode = handMode = deckPosition = alignMode = stockLocation;
		if (easyStockOpen) {
			hasWaste = true;
		}
		if (restored) {
			restored = false;
			rebuildCardLists();
			// restored cards get their actor state back and go on the stage
			for (TCard card : bottomCards) {
				card.load();
				gameView.stage.addActor(card);
			}
			for (TCard card : cards) {
				card.load();
				gameView.stage.addActor(card);
			}
		} else if (cards.size() == 0) {
			initGameRules();
		}
	}

	/**
	 * Game rules applied once before the first deal.
	 */
	protected void initGameRules() {
		redealsLeft = isRedealAllowed() ? getRedealLimit() : 0;
		allowUndo = isUndoEnabled();
		autoRedeal = usesWaste();
	}

	/**
	 * Puts a base card at index 0 of every tableau and foundation list that has none.
	 */
	private void createBaseCards() {
		for (int i = 0; i < tableau.size(); i++) {
			ArrayList<TCard> list = tableau.get(i);
			if (list.size() == 0 || list.get(0).type >= 0) {
				TCard base = new TCard(0, getEmptyTableType());
				base.setListTypeIndex(0, i);
				base.touchable = true;
				setupTableNo(base);
				list.add(0, base);
				bottomCards.add(base);
				base.setPoint(getCardPosition(base, i, 0));
			}
		}
		for (int i = 0; i < foundations.size(); i++) {
			ArrayList<TCard> list = foundations.get(i);
			if (list.size() == 0 || list.get(0).type >= 0) {
				TCard base = new TCard(0, -2);
				base.setListTypeIndex(1, i);
				base.touchable = true;
				assignTableNo(base);
				list.add(0, base);
				bottomCards.add(base);
				base.setPoint(getCardPosition(i));
			}
		}
	}

	@Override
	protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
		SparseArray<ArrayList<ArrayList<TCard>>> map = super.getStackArrays();
		map.put(0, tableau);
		map.put(1, foundations);
		return map;
	}

	@Override
	protected Point getTargetPoint(TCard card, int type, int row, int index) {
		if (type == 0) {
			return getCardPosition(card, row, index);
		} else if (type == 1) {
			return getCardPosition(row);
		}
		return super.getTargetPoint(card, type, row, index);
	}

	/**
	 * Undo slot: takes the card out of its list and appends it to the given one.
	 */
	@Override
	protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
		ArrayList<TCard> from = getList(card.getListType(), card.getListIndex());
		if (from != null) {
			from.remove(card);
		}
		card.setListTypeIndex(listType, listIndex);
		ArrayList<TCard> to = getList(listType, listIndex);
		if (to != null) {
			to.add(card);
		}
		card.touchable = touchable;
		bringCardFront(card);
	}

	protected ArrayList<TCard> getList(int listType, int listIndex) {
		switch (listType) {
		case 0:
			return listIndex >= 0 && listIndex < tableau.size() ? tableau.get(listIndex) : null;
		case 1:
			return listIndex >= 0 && listIndex < foundations.size() ? foundations.get(listIndex) : null;
		case 2:
			return reserveCards;
		case 3:
			return wasteCards;
		default:
			return null;
		}
	}

	@Override
	protected void refreshBoard() {
		for (int i = 0; i < foundations.size(); i++) {
			Point p = getCardPosition(i);
			for (TCard card : foundations.get(i)) {
				card.setPoint(p);
				bringCardFront(card);
			}
		}
		for (int i = 0; i < tableau.size(); i++) {
			layoutColumn(i, false);
		}
		for (TCard card : reserveCards) {
			card.setPoint(getBaseOrigin());
			bringCardFront(card);
		}
		updateReservePoints();
		// each waste card goes back to the slot its draw gave it (value1, as getTargetPoint reads it)
		for (TCard card : wasteCards) {
			Point p = getBaseOrigin();
			Point offset = calcCardPoint(card, getStackCount(), card.getValue1());
			p.x += offset.x;
			p.y += offset.y;
			card.setPoint(p);
			bringCardFront(card);
		}
	}

	@Override
	public synchronized TCard findCardAt(float x, float y) {
		for (int i = wasteCards.size() - 1; i >= 0; i--) {
			TCard card = wasteCards.get(i);
			if (card.touchable && card.contains(x, y)) {
				return card;
			}
		}
		if (reserveCards.size() > 0) {
			TCard top = reserveCards.get(reserveCards.size() - 1);
			if (top.contains(x, y)) {
				return top;
			}
		}
		for (ArrayList<TCard> list : tableau) {
			for (int i = list.size() - 1; i >= 0; i--) {
				TCard card = list.get(i);
				if (card.contains(x, y)) {
					return card;
				}
			}
		}
		for (ArrayList<TCard> list : foundations) {
			if (list.size() > 0 && list.get(list.size() - 1).contains(x, y)) {
				return list.get(list.size() - 1);
			}
		}
		return null;
	}

	/**
	 * The cards picked up at the point: a movable tableau card with everything above it when it
	 * forms a run, or a single waste or foundation card.
	 */
	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		return pickUpCardsAt(x, y);
	}

	private ArrayList<TCard> pickUpCardsAt(float x, float y) {
		if (!supportsDrag() || !playable) {
			return null;
		}
		ArrayList<TCard> ret = new ArrayList<>();
		if (usesReserve() && collectReserveCardAt(x, y, ret)) {
			return ret;
		}
		TCard card = findCardAt(x, y);
		if (card == null || card.type < 0 || card.getListType() == 2 || !isMovable(card)) {
			return null;
		}
		return getMovableCards(card, false, false);
	}

	/**
	 * The top card of the tableau column or foundation under the dragged card's point.
	 */
	@Override
	public synchronized TCard findCardNear(TCard baseCard, float dx, float dy) {
		for (ArrayList<TCard> list : tableau) {
			TCard top = list.get(list.size() - 1);
			if (top != baseCard && list.indexOf(baseCard) < 0 && top.contains(dx, dy)) {
				return top;
			}
		}
		for (ArrayList<TCard> list : foundations) {
			TCard top = list.get(list.size() - 1);
			if (top != baseCard && top.contains(dx, dy)) {
				return top;
			}
		}
		return null;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard last) {
		if (cards == null || cards.size() == 0 || last == null || !playable || !isTimerRunning()) {
			return false;
		}
		TCard card = cards.get(0);
		if (last.getListType() == 0 && (card.getListType() != 0 || last.getListIndex() != card.getListIndex())) {
			if (last.type < 0 && !allowsEmptyMove()) {
				return false;
			}
			if (canStack(card, last) || canStackOnJoker(cards, last)) {
				return moveStackOnto(cards, last);
			}
		} else if (last.getListType() == 1 && cards.size() == 1) {
			if (moveToFoundation(card, last.getListIndex(), true)) {
				return true;
			}
		}
		return onDropRejected(cards, card.getListType(), true, cards.size() > 1);
	}

	/**
	 * A drop nobody took; the view puts the cards back unless this returns true.
	 */
	protected boolean onDropRejected(ArrayList<TCard> cards, int prevListType, boolean withEffect, boolean isMulti) {
		return false;
	}

	@Override
	public boolean onDragStart(TCard card) {
		if (card == null || !playable || !supportsDrag() || !isTimerRunning() || !isMovable(card)) {
			return false;
		}
		onCardSelected(card);
		return true;
	}

	@Override
	public void onDragCancel(TCard card) {
		onCancel();
	}

	protected void onCardSelected(TCard card) {
	}

	/**
	 * After a drag was given up and the cards went back.
	 */
	protected void onCancel() {
		relayoutAll();
	}

	/**
	 * Puts a card back at its place in its pile.
	 */
	protected void returnCard(TCard card) {
		if (card == null) {
			return;
		}
		ArrayList<TCard> list = getList(card.getListType(), card.getListIndex());
		int index = list != null ? list.indexOf(card) : 0;
		Point p = getTargetPoint(card, card.getListType(), card.getListIndex(), index);
		if (p != null) {
			gameView.moveCard(card, p.x, p.y, 0.1F);
		}
	}

	/**
	 * Hook for a stock that ran out. Nothing in the base calls it: Calculation's override ends the
	 * game as cleared, which a tap on the empty stock must not do.
	 */
	protected void onEmptyStock() {
	}

	@Override
	public boolean onSingleTap(TCard card) {
		if (card == null || !playable || !isTimerRunning()) {
			return false;
		}
		if (card.getListType() == 2) {
			onStockTapped();
			return true;
		}
		if (GameOptions.getInstance().touchMode != 2 || !isAutoMoveEnabled() || !isMovable(card)) {
			return false;
		}
		return tryTapMove(card, 0);
	}

	@Override
	public void onDoubleTap(TCard card) {
		if (card != null && playable && isTimerRunning() && isAutoMoveEnabled() && isMovable(card)
				&& isTopCard(card)) {
			tryAutoMove(card);
		}
	}

	/**
	 * A tap on the stock: draws to the waste while drawing is possible.
	 */
	protected void onStockTapped() {
		ArrayList<Point> points = new ArrayList<>();
		ArrayList<TCard> dealt = dealFromStock(new ArrayList<TCard>(), points);
		if (dealt.size() > 0) {
			animateDealt(dealt, points);
			saveUndoState();
			return;
		}
		if (!canRedeal()) {
			return;
		}
		redealStock();
		saveUndoState();
	}

	private void animateDealt(ArrayList<TCard> dealt, ArrayList<Point> points) {
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				synchronized (KlondikeBase.this) {
					if (gameView == null) {
						return;
					}
					relayoutAll();
					updateCounter();
					finishMove();
				}
			}
		});
		gameView.moveCards(dealt, points, 0.1F, 0.0F);
	}

	/**
	 * One-tap move (touch mode 2): the card, with the cards above it, goes where it fits; a
	 * double tap (tapType 1) only tries the foundations.
	 */
	protected boolean tryTapMove(TCard card, int tapType) {
		ArrayList<TCard> moving = getMovableCards(card, false, false);
		if (moving == null || moving.size() == 0) {
			return false;
		}
		return tryMoveCards(moving, tapType, false) || tryMoveCards(moving, tapType, true);
	}

	/**
	 * Moves cards to a foundation (a single top card) or else onto the first column that takes
	 * them; toEmpty false tries the columns holding cards, true the empty ones.
	 */
	protected boolean tryMoveCards(ArrayList<TCard> cards, int tapType, boolean toEmpty) {
		TCard card = cards.get(0);
		if (!toEmpty && cards.size() == 1 && isTopCard(card) && tryAutoMove(card)) {
			return true;
		}
		if (tapType == 1) {
			return false;
		}
		for (int col = 0; col < tableau.size(); col++) {
			if (card.getListType() == 0 && card.getListIndex() == col) {
				continue;
			}
			ArrayList<TCard> target = tableau.get(col);
			TCard top = target.get(target.size() - 1);
			if ((top.type < 0) != toEmpty || (toEmpty && !allowsEmptyMove())) {
				continue;
			}
			if ((canStack(card, top) || canStackOnJoker(cards, top)) && moveStackOnto(cards, top)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A tapped top card goes to a foundation by itself when it can.
	 */
	protected boolean tryAutoMove(TCard card) {
		return moveToFoundation(card, -1, true);
	}

	/**
	 * Moves the card to foundation index, or to the first foundation that takes it when index is
	 * below 0. Without animate the card is put in place at once.
	 */
	protected synchronized boolean moveToFoundation(TCard card, int index, boolean animate) {
		ArrayList<TCard> from = getList(card.getListType(), card.getListIndex());
		if (from != null && from.indexOf(card) != from.size() - 1) {
			return false;
		}
		int to = -1;
		for (int i = 0; i < foundations.size() && to < 0; i++) {
			if (index < 0 || i == index) {
				to = findDropColumn(card, i);
			}
		}
		if (to < 0) {
			return false;
		}
		ArrayList<TCard> moving = new ArrayList<>();
		moving.add(card);
		return moveCards(moving, 1, to, animate);
	}

	/**
	 * Moves the cards onto the list; the source's new top card is opened. Records the move for
	 * playback, animates it and runs finishMove afterwards.
	 */
	protected boolean moveCards(final ArrayList<TCard> moving, int toType, int toIndex, boolean animate) {
		TCard first = moving.get(0);
		int fromType = first.getListType();
		int fromIndex = first.getListIndex();
		ArrayList<TCard> from = getList(fromType, fromIndex);
		ArrayList<TCard> to = getList(toType, toIndex);
		if (to == null) {
			return false;
		}
		int position;
		if (from != null) {
			position = from.indexOf(first);
		} else {
			// a card of the game's own pile leaves it through takeFromReserve
			int[] taken = takeFromReserve(first);
			if (taken == null) {
				return false;
			}
			position = taken[1];
		}
		if (autoPlayManager.recording) {
			autoPlayManager.add(fromType, fromIndex, position, moving.size(), toType, toIndex, to.size());
		}
		ArrayList<Point> points = new ArrayList<>();
		for (TCard card : moving) {
			moveCardTo(card, toType, toIndex, true);
		}
		if (fromType == 1) {
			onCardFromFoundation(first);
		} else if (fromType == 3) {
			onCardFromWaste(first);
			enableLastStockCard();
		}
		if (fromType == 0 && from != null && from.size() > 1) {
			TCard top = from.get(from.size() - 1);
			if (!top.isOpen()) {
				openCard(top);
			}
			top.touchable = true;
		}
		for (TCard card : moving) {
			onCardMoved(card);
			points.add(toType == 0 ? getCardPosition(card, toIndex, to.indexOf(card))
					: toType == 1 ? getCardPosition(toIndex) : getTargetPoint(card, toType, toIndex, to.indexOf(card)));
		}
		AppBean.playSoundEffect(toType == 1 ? "se_put_l" : "se_put_s");
		if (!animate) {
			for (int i = 0; i < moving.size(); i++) {
				moving.get(i).setPoint(points.get(i));
			}
			relayoutAll();
			checkAutoCollect();
			return true;
		}
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				synchronized (KlondikeBase.this) {
					if (gameView == null) {
						return;
					}
					ArrayList<Point> refillPoints = new ArrayList<>();
					ArrayList<TCard> refill = dealToColumns(new ArrayList<TCard>(), refillPoints);
					if (refill.size() > 0) {
						saveUndoState();
						animateDealt(refill, refillPoints);
						return;
					}
					relayoutAll();
					checkAutoCollect();
				}
			}
		});
		gameView.moveCards(moving, points, 0.1F, 0.0F);
		return true;
	}

	private void relayoutAll() {
		for (int i = 0; i < tableau.size(); i++) {
			layoutColumn(i, false);
		}
	}

	/**
	 * Opens a face-down card left on top of a column.
	 */
	protected void openCard(TCard card) {
		card.toOpen(true);
	}

	protected void onCardMoved(TCard card) {
	}

	protected void onCardFromFoundation(TCard card) {
	}

	protected void onCardFromWaste(TCard card) {
	}

	/**
	 * Called by the stuck check for a card that fits a foundation: with the auto-alignment option
	 * (and not while collecting hints or replaying) the card is sent there. True: a move exists.
	 */
	protected boolean autoMoveToFoundation(TCard card, int index) {
		if (!collectingHints && !autoPlay && GameOptions.getInstance().autoAlignment && !isBusy()) {
			if (moveToFoundation(card, index, true)) {
				saveUndoState();
			}
		}
		return true;
	}

	/**
	 * The score view at the top, on the side away from the stock.
	 */
	protected void layoutScore(int width) {
		if (isCompactMode()) {
			MiscUtils.setScorePosition(scoreView, width, 0.0F);
		} else {
			scoreView.setPosition(0, 0);
		}
	}

	/**
	 * Hint search: every movable card against every foundation and column. Returns true when no
	 * move is left; while collectingHints, each move found is passed to collectHintCard.
	 */
	@Override
	protected boolean hasNoMoves() {
		boolean found = false;
		// top cards that may go to a foundation, and the lowest card of each movable run
		ArrayList<TCard> tops = new ArrayList<>();
		ArrayList<TCard> runs = new ArrayList<>();
		for (ArrayList<TCard> list : tableau) {
			int size = list.size();
			if (size <= 1 || !list.get(size - 1).isOpen()) {
				continue;
			}
			tops.add(list.get(size - 1));
			int i = size - 1;
			while (i > 1 && list.get(i - 1).isOpen() && canStackCards(list.get(i), list.get(i - 1))) {
				i--;
			}
			runs.add(list.get(i));
		}
		if (wasteCards.size() > 0) {
			tops.add(wasteCards.get(wasteCards.size() - 1));
			runs.add(wasteCards.get(wasteCards.size() - 1));
		}
		for (TCard card : tops) {
			if (canMoveToFoundation(card)) {
				collectHintCard(card, null);
				found = true;
			}
		}
		for (TCard card : runs) {
			for (int col = 0; col < tableau.size(); col++) {
				if (card.getListType() == 0 && card.getListIndex() == col) {
					continue;
				}
				ArrayList<TCard> target = tableau.get(col);
				TCard top = target.get(target.size() - 1);
				// moving a whole column onto an empty one changes nothing
				if (top.type < 0 && (!allowsEmptyMove()
						|| card.getListType() == 0 && tableau.get(card.getListIndex()).indexOf(card) == 1)) {
					continue;
				}
				if (canStack(card, top)) {
					collectHintCard(card, top);
					found = true;
				}
			}
		}
		// a stock that opens by itself (Klondike's hasAvailableMove only hints it) still holds a move
		if (!found && (hasAvailableMove() || isAutoStockMode() && canRedeal())) {
			found = true;
			if (reserveCards.size() > 0) {
				collectHintCard(reserveCards.get(reserveCards.size() - 1), null);
			}
		}
		return !found;
	}

	// ---------------------------------------------------------------- the games' names for base and CardGame members

	@Override
	protected boolean collectHintCards() {
		hintMode = executeMoves = true;
		boolean canMove = super.collectHintCards();
		hintMode = executeMoves = false;
		return canMove;
	}

	protected void markHint(TCard card, TCard target) { collectHintCard(card, target); }
	protected void autoMoveCard(TCard card, TCard target) { collectHintCard(card, target); }
	protected void queueMove(TCard card, TCard target) { collectHintCard(card, target); }
	protected boolean markDeadlock() { return handleNoMoves(); }
	protected boolean onNotCleared() { return handleNoMoves(); }
	protected boolean resetClearState() { return handleNoMoves(); }
	protected void onCleared() { onGameClear(); }
	protected void clearAutoFinish() { stopAutoComplete(); }
	protected boolean isAnimating() { return isBusy(); }
	protected boolean isInteractive() { return isTimerRunning(); }
	protected boolean isLeftHanded() { return isCompactMode(); }
	protected int getTopMargin(int width, int height) { return calcSpacing(width, height); }
	protected int computeBaseHeight(int width, int height) { return calcSpacing(width, height); }
	protected void onDealFinished() { startDealAnimation(); }
	protected void finishDeal() { startDealAnimation(); }
	protected void afterDeal() { startDealAnimation(); }
	protected boolean canDeal() { return canRedeal(); }
	protected boolean canDealFromStock() { return canRedeal(); }
	protected boolean canDrawStock() { return canRedeal(); }
	protected boolean canDrawFromStock() { return canRedeal(); }
	protected ArrayList<TCard> copyStock() { return createDeck(); }
	protected ArrayList<TCard> getShuffledCards() { return createDeck(); }
	protected ArrayList<TCard> shuffledDeck() { return createDeck(); }
	protected ArrayList<TCard> createShuffledCards() { return createDeck(); }
	protected void dealToStock(ArrayList<TCard> sources, boolean animate, float x, int fromType) {
		addToWaste(sources, animate, x, fromType);
	}

	/**
	 * A replayed move (runAutoPlay) has put the cards into toList: they take its place, and the column they left
	 * opens its new top card, as a played move does.
	 */
	@Override
	protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem playItem) {
		if (toList != null) {
			for (TCard card : toList) {
				card.setListTypeIndex(playItem.to.type, playItem.to.row);
			}
		}
		if (playItem.from.type == 0 && fromList.size() > 0) {
			openTopCard(playItem.from.row, true);
		}
	}

	// ---------------------------------------------------------------- auto-complete

	/**
	 * Sends the cards to the foundations one by one until none moves.
	 */
	protected void startAutoComplete() {
		if (isAutoPlaying || !canCollectCards()) {
			return;
		}
		isAutoPlaying = true;
		autoCompleteStep();
	}

	private void autoCompleteStep() {
		if (!isAutoPlaying || gameView == null) {
			return;
		}
		TCard next = null;
		for (ArrayList<TCard> list : tableau) {
			if (list.size() > 1 && canMoveToFoundation(list.get(list.size() - 1))) {
				next = list.get(list.size() - 1);
				break;
			}
		}
		if (next == null && wasteCards.size() > 0 && canMoveToFoundation(wasteCards.get(wasteCards.size() - 1))) {
			next = wasteCards.get(wasteCards.size() - 1);
		}
		if (next == null) {
			stopAutoComplete();
			return;
		}
		// queued before the move starts, so it runs when this move ends
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				synchronized (KlondikeBase.this) {
					if (gameView == null) {
						return;
					}
					autoCompleteStep();
				}
			}
		});
		moveToFoundation(next, -1, true);
		saveUndoState();
	}

	protected void stopAutoComplete() {
		isAutoPlaying = false;
	}

	/**
	 * True while moved cards are still animating, so an auto-complete step is pending.
	 */
	protected boolean isBusy() {
		return gameView != null && gameView.isBusy();
	}

	// ---------------------------------------------------------------- save and restore

	@Override
	public void saveState(Bundle bundle) {
		if (!isTimerRunning()) {
			return;
		}
		super.saveState(bundle);
		bundle.putSerializable("shuffle", tableau);
		bundle.putSerializable("alignment", foundations);
		bundle.putSerializable("leftover", reserveCards);
		bundle.putSerializable("leftoverOpen", wasteCards);
		bundle.putInt("restLeftover", redealsLeft);
		if (undoManager != null) {
			undoManager.save(bundle);
		}
		onSaveExtra(bundle);
	}

	/**
	 * Game state of its own, saved after the piles.
	 */
	protected void onSaveExtra(Bundle bundle) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreState(Bundle bundle) {
		if (bundle == null || bundle.getLong("time", -1) < 0) {
			return;
		}
		accumulatedTime = bundle.getLong("time", 0);
		super.restoreState(bundle);
		refill(tableau, (ArrayList<ArrayList<TCard>>) bundle.getSerializable("shuffle"));
		refill(foundations, (ArrayList<ArrayList<TCard>>) bundle.getSerializable("alignment"));
		refill(reserveCards, (ArrayList<TCard>) bundle.getSerializable("leftover"));
		refill(wasteCards, (ArrayList<TCard>) bundle.getSerializable("leftoverOpen"));
		redealsLeft = bundle.getInt("restLeftover", redealsLeft);
		if (undoManager != null) {
			undoManager.restore(bundle);
		}
		gameView.stockCards = reserveCards;
		// PlayScreen checks isRestored (cards not empty) right after this
		rebuildCardLists();
		restored = true;
	}

	/**
	 * Puts the restored entries into the live list, so the games' aliases of it stay valid.
	 */
	private static <T> void refill(ArrayList<T> list, ArrayList<T> restored) {
		if (restored == null || restored == list) {
			return;
		}
		list.clear();
		list.addAll(restored);
	}

	/**
	 * cards and bottomCards again from every restored pile (getStackArrays, so a game's own piles
	 * count too), each card once, so the first layout refreshes the board instead of dealing.
	 */
	private void rebuildCardLists() {
		cards.clear();
		bottomCards.clear();
		SparseArray<ArrayList<ArrayList<TCard>>> piles = getStackArrays();
		for (int i = 0; i < piles.size(); i++) {
			for (ArrayList<TCard> list : piles.valueAt(i)) {
				for (TCard card : list) {
					ArrayList<TCard> to = card.type < 0 ? bottomCards : cards;
					if (to.indexOf(card) < 0) {
						to.add(card);
					}
				}
			}
		}
	}

	@Override
	public synchronized void releaseView() {
		super.releaseView();
		tableau.clear();
		foundations.clear();
	}

	// members for Carpet, EightOff, FifteenPuzzle, FifteenRush, FortyThieves, Harp, SpiderWeb, Spiderette, Steps (klondike-b)
	// hooks run by the games' resetGame (their names for the reset they extend)
	protected void resetState() {
	}

	protected void resetTurnState() {
	}

	protected void onGameReset() {
	}

	protected void reset() {
	}

	protected void initializeState() {
	}

	protected void initGame() {
	}

	/**
	 * FortyThieves' hook run by its shiftBaseY.
	 */
	void adjustFanOffset() {
	}

	/**
	 * FifteenRush's name for the auto-play step end (CardGame's onMoveFinished).
	 */
	protected void handleAutoPlayMove(ArrayList<TCard> cards, jp.co.ixvomex.solitaire.gameparts.AutoPlayManager.PlayItem playItem) {
		super.onMoveFinished(cards, playItem);
	}

	protected boolean isAutoOpenCard;
	protected boolean isLandscape;

	/**
	 * How many cards a drag may take from a column.
	 */
	public int getDragDepth() {
		return 0;
	}

	/**
	 * Whether a card may be put into the empty column ix.
	 */
	protected boolean canPlaceOnEmptyColumn(int ix) {
		return allowsEmptyMove();
	}

	// FifteenPuzzle
	protected int reserveCount;

	// FifteenRush
	protected boolean customRules;
	protected boolean verticalCells;

	/**
	 * Hook after cards left column col.
	 */
	protected void onTableauPileChanged(int col) {
	}

	/**
	 * After a move that emptied up to two columns (-1: none): lays them out and records the move.
	 */
	protected void onPilesChanged(int col1, int col2) {
		if (col1 >= 0) {
			layoutColumn(col1, true);
		}
		if (col2 >= 0) {
			layoutColumn(col2, true);
		}
		saveUndoState();
	}

	// FortyThieves
	protected boolean useTwoDecks;
	protected boolean twoRowLayout;

	protected void onNewGame() {
	}

	// Harp
	protected boolean autoFoundation;

	/**
	 * Wide screens keep a margin of 5% of the width at the sides.
	 */
	protected boolean isWideLayout(int width, int height) {
		return width > height;
	}

	/**
	 * Whether the card moves with the cards above it even when they do not form a run.
	 */
	protected boolean isKing(TCard card) {
		return false;
	}

	/**
	 * Whether column col is led by a card that isKing.
	 */
	protected boolean isKingPileOpen(int col) {
		return false;
	}

	// SpiderWeb, Spiderette
	/**
	 * Checks at the end of a move (completed runs in the spider games), then finishes it.
	 */
	protected void checkAutoCollect() {
		finishMove();
	}

	/**
	 * Sends one completed run to a foundation; without one the move is finished.
	 */
	protected void collectCompletedRuns() {
		finishMove();
	}

	/**
	 * Lays out every column of lists, the tableau.
	 */
	protected void refreshColumns(ArrayList<ArrayList<TCard>> lists) {
		for (int i = 0; i < lists.size(); i++) {
			layoutColumn(i, false);
		}
	}

	/**
	 * Most cards a drag may take; by default every card.
	 */
	protected int getMaxMoveCount() {
		return computeMaxMoveCount();
	}

	protected int computeMaxMoveCount() {
		return cards.size();
	}

	protected boolean allowsReserveMove() {
		return true;
	}

	/**
	 * Spider deal: one stock card face up onto every column, as one move.
	 */
	protected void dealToColumns() {
		ArrayList<TCard> dealt = new ArrayList<>();
		ArrayList<Point> points = new ArrayList<>();
		for (int col = 0; col < tableau.size() && reserveCards.size() > 1; col++) {
			ArrayList<TCard> list = tableau.get(col);
			TCard card = reserveCards.get(reserveCards.size() - 1);
			if (autoPlayManager.recording) {
				autoPlayManager.add(2, 0, reserveCards.size() - 1, 1, 0, col, list.size());
			}
			// recorded first, so that undo puts the cards back on the stock last dealt first
			reserveCards.remove(card);
			card.setListTypeIndexRev(0, col);
			list.add(card);
			card.toOpen(true);
			onCardDealt(card);
			dealt.add(card);
			points.add(getCardPosition(card, col, list.size() - 1));
		}
		if (dealt.size() == 0) {
			return;
		}
		saveUndoState();
		AppBean.playSoundEffect("se_put_s");
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				synchronized (KlondikeBase.this) {
					if (gameView == null) {
						return;
					}
					for (int col = 0; col < tableau.size(); col++) {
						layoutColumn(col, true);
					}
					updateCounter();
					checkAutoCollect();
				}
			}
		});
		gameView.moveCards(dealt, points, 0.1F, 0.0F);
	}

	public boolean isSpiderType() {
		return false;
	}

	// Spiderette, Steps
	protected boolean randomStart;
	protected int startMode;
	protected boolean topAligned;
	protected boolean keepOrder;
	protected boolean skipAnimation;

	protected int getTotalCardCount() {
		return getCardCount();
	}

	protected int getCardCount() {
		return cards.size();
	}

	protected void onGameRestart() {
	}

	/**
	 * Spiderette's name for CardGame's undo, which it extends with a score penalty.
	 */
	public synchronized boolean autoMoveNoUndo() {
		return super.undo();
	}

	protected void onCardHighlightCleared(TCard card) {
	}

	/**
	 * Whether a run of several cards may be moved at once.
	 */
	protected boolean allowsMultiMove() {
		return false;
	}

	protected boolean canDealToColumn(int col) {
		return false;
	}

	// EightOff
	protected boolean centerReserve;
	protected boolean layoutDone;

	protected boolean moveToFoundation(TCard card, int index) {
		return moveToFoundation(card, index, true);
	}

	/**
	 * Whether a tapped card may go to an empty column.
	 */
	protected boolean allowsEmptyColumnMove() {
		return allowsEmptyMove();
	}

	/**
	 * Hook for a card that lands in column list, coming from list type fromType.
	 */
	protected void onCardAdded(int fromType, ArrayList<TCard> list, TCard card) {
	}

	/**
	 * Drop of cards on target, a column's top card or base. The rule is checked by the caller.
	 */
	protected boolean moveStackOnto(ArrayList<TCard> cards, TCard target) {
		return moveStack(cards, target, 0.1F);
	}

	protected boolean moveStack(ArrayList<TCard> cards, TCard target, float duration) {
		return moveCards(cards, 0, target.getListIndex(), true);
	}

	/**
	 * Spiderette's name for moveStack; the same default move.
	 */
	protected synchronized boolean onCardsDropped(ArrayList<TCard> cards, TCard target, float duration) {
		return moveCards(cards, 0, target.getListIndex(), true);
	}

	/**
	 * After a stack moved from column from (-1: another pile) to column to.
	 */
	protected void onStackMoved(int from, int to) {
		if (from >= 0) {
			layoutColumn(from, true);
		}
		layoutColumn(to, true);
		finishMove();
	}

	/**
	 * Sends card to the first column that takes it.
	 */
	protected boolean tryMoveToTableau(TCard card) {
		ArrayList<TCard> moving = new ArrayList<>();
		moving.add(card);
		for (int col = 0; col < tableau.size(); col++) {
			if (card.getListType() == 0 && card.getListIndex() == col) {
				continue;
			}
			ArrayList<TCard> target = tableau.get(col);
			TCard top = target.get(target.size() - 1);
			if (top.type < 0 && !allowsEmptyColumnMove()) {
				continue;
			}
			if (canStack(card, top) && moveStackOnto(moving, top)) {
				saveUndoState();
				return true;
			}
		}
		return false;
	}
}
