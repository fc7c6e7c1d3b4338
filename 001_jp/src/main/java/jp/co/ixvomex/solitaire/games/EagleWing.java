/*
 * Runs a solitaire game with eight tableau columns, four alignment piles, a 13-card reserve and a
 * leftover stock and waste. Each column and pile starts with a placeholder base card at index 0,
 * so a list of size 1 counts as empty. setupCards deals one open card per column and one card onto
 * alignment pile 0; that card's number becomes the tableNo shared by every alignment base and
 * checked in findDropColumn. The reserve uses list type 4, and the overrides add it to hit tests,
 * moves, layout and save/restore. A successful move to the foundation or drop onto the tableau
 * sets pendingReveal when a column is empty and the reserve has cards; finishPendingMove or
 * resetPendingMove then passes the flag on as deferredRefill, and onColumnChanged moves the top
 * reserve card into one empty column.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class EagleWing extends TableauBase {

	/**
	 * Reserve cards in deal order; the last element is the top card and the only one findCardAt,
	 * findCardList and the refill logic use.
	 */
	ArrayList<TCard> reserve = new ArrayList<TCard>();
	
	boolean pendingReveal;	// Set when a move leaves a column with only its base card; handled in finishPendingMove/resetPendingMove
	/**
	 * Set by layoutCards and read back through getReservePoint; every reserve card shares this one
	 * position.
	 */
	int reserveX;
	int reserveY;
	
	/**
	 * Copy of columnSpacing taken in layoutCards, used to space the alignment piles.
	 */
	int cardSpacing;
	
	public EagleWing(CardGameView cgv, String wallPaper) {
		super(cgv, wallPaper);
		canUndo = true;
		easyStockOpen = GameOptions.getInstance().easyStockOpen;
		altLayout = false;
		tableauCount = 8;
		alignmentCount = 4;
		// One empty list per tableau column and per alignment pile
		for (int i = 0; i < tableauCount; i = MiscUtils.addEmptyList(shuffleLists, i, 1)) {}
		for (int i = 0; i < alignmentCount; i = MiscUtils.addEmptyList(alignmentLists, i, 1)) {}
	}

	// Check if any column is exactly 1 card (just became empty)
	private boolean canRefillFromReserve() {
		// An empty reserve has nothing to refill with, so no column scan is done.
		if (reserve.size() == 0) {
			return false;
		}
		for (int i = 0; i < tableauCount; i++) {
			// Size 1 means the column holds only its base card.
			if (shuffleLists.get(i).size() == 1) {
				return true;
			}
		}
		return false;
	}

	// Fill an empty column with a reserve card
	private void fillEmptyColumn() {
		// Find and fill just one empty column
		for (int i = 0; i < tableauCount; i++) {
			// Unlike canRefillFromReserve this tests size <= 1, so it also matches a column
			// missing its base card; get(0) below would then fail on a size-0 list.
			if (shuffleLists.get(i).size() <= 1) {
				int reserveSize = reserve.size();
				if (reserveSize > 0) {
					// Index 0 is the column's base card, so the reserve card is placed onto the
					// base.
					TCard targetCard = shuffleLists.get(i).get(0);
					ArrayList<TCard> cards = new ArrayList<TCard>();
					cards.add(reserve.get(reserveSize - 1));
					moveCardsOnto(cards, targetCard, 0.17f);	// Move the top reserve card to the column
				}
				break;	// Fill only one column even if there are multiple
			}
		}
		// Runs even when no column was empty or the reserve was empty.
		checkColumns();
	}

	@Override
	protected boolean isMovable(TCard card) {
		// Face-down cards cannot be picked up; open cards in any list can.
		return !card.isHidden();
	}

	@Override
	protected int[] takeFromReserve(TCard card) {
		// List type 4 is the reserve. The result is {column, row}: column is always 0, and row is
		// the card's reserve index only when keepIndex is set. Any other list type returns null.
		if (card.getListType() == 4) {
			// Column 0, row = index of the card in the reserve (or 0)
			int[] indices = {0, moveSettings.keepIndex ? reserve.indexOf(card) : 0};
			// The card leaves the reserve here, so the caller takes it over; the index is read
			// before removal.
			reserve.remove(card);
			return indices;
		}
		return null;
	}

	@Override
	protected int[] takeFromReserveForDrag(TCard card) {
		if (card.getListType() == 4) {
			// Same rule as takeFromReserve, used on the drag path.
			int[] indices = {0, moveSettings.keepIndex ? reserve.indexOf(card) : 0};
			reserve.remove(card);
			return indices;
		}
		return null;
	}

	@Override
	protected void resetGame() {
		super.resetGame();
		// Set after super.resetGame so this count replaces any value the base reset leaves.
		redealsLeft = 2;
	}

	@Override
	protected Point getAlignmentPoint(int align_no) {
		Point point = new Point();
		// The x offset grows with align_no from alignmentX using the card width and cardSpacing;
		// every pile shares alignmentY.
		point.x = MiscUtils.scaleSum(jp.co.ixvomex.solitaire.gameparts.TCard.getStandardWidth(), cardSpacing, align_no, alignmentX);
		point.y = alignmentY;
		return point;
	}
	
	@Override
	protected void refreshBoard() {
		for (TCard card : deckCards) {
			card.load(null);
		}
		for (TCard card : baseCards) {
			card.load(null);
		}

		int tab_no = -1;
		for (ArrayList<TCard> shuffle : shuffleLists) {
			tab_no++;
			// Starting at -2 gives the base card and the first real card the same row 0. Example:
			// base plus three cards gets rows 0, 0, 1, 2.
			int r_no = -2;
			for (TCard card : shuffle) {
				card.setPoint(getTableauPoint(tab_no, ++r_no<0?0:r_no));
			}
		}
		int al_no = -1;
		for (ArrayList<TCard> alignment : alignmentLists) {
			al_no++;
			for (TCard card : alignment) {
				card.setPoint(getAlignmentPoint(al_no));
			}
		}
		for (TCard card : leftover) {
			card.setPoint(getLeftoverPoint());
		}
		for (TCard card : leftoverOpen) {
			Point point = getLeftoverPoint();
			// Offset each open leftover card from the leftover position
			Vector2 vector = getStackOffset(card, 1, card.getValue1());
			point.x += vector.x;
			point.y += vector.y;
			card.setPoint(point);
			refreshCard(card);
		}
		// 手持ちカードを配置
		for (TCard card : reserve) {
			card.setPoint(getReservePoint());
		}
		// Each column is laid out again after every card position above has been set.
		int i=0;
		for (ArrayList<TCard> list : shuffleLists) {
			layoutColumn(i, false);
			i++;
		}
	}

	@Override
	protected boolean isTableauMove(AutoPlayManager.PlayItem item) {
		// Only a move from the reserve (type 4) onto tableau column 1 is treated as a tableau
		// move.
		return (item.from.type == 4 && item.to.type == 0 && item.to.column == 1);
	}

	@Override
	protected Point getTableauPoint(int listIdx, int row) {
		int mod;
		int yGap;
		// Columns form a V: left columns drop rowGap per index and right columns mirror them.
		// Example with 8 columns: columns 0 and 7 get yGap 0; columns 3 and 4 get 3*rowGap; row 2
		// of column 5 gets tableauY + 2*rowGap + 2*rowGap.
		final int half = tableauCount / 2;
		if (listIdx < half) {
			mod = listIdx;
			yGap = rowGap * mod;
		} else {
			mod = (tableauCount-1-listIdx);
			yGap = rowGap * mod;
		}
		float dx = MiscUtils.scaleSum(jp.co.ixvomex.solitaire.gameparts.TCard.getStandardWidth(), columnSpacing, listIdx, tableauX);
		float dy = tableauY + yGap + rowGap * row;
		return new Point(dx, dy);
	}
	
	@Override
	protected int findDropColumn(ArrayList<ArrayList<TCard>> tabLists, TCard dropCard, int targetIdx) {
		int result;
		// Reads tableNo from the base of alignment pile 0, which setupCards and restoreState keep
		// filled.
		int tab_no = alignmentLists.get(0).get(0).tableNo;	// tableNo held by the alignment base cards
		if (targetIdx >= 0) {
			// A card that is not the tableNo card, or any card dropped on a non-empty column, must
			// continue the sequence from the column's top card.
			if (dropCard.no != tab_no || tabLists.get(targetIdx).size() != 1) {
				int size = tabLists.get(targetIdx).size();
				result = canStackOnto(tabLists.get(targetIdx).get(size-1), dropCard) ? targetIdx : -1;
			} else {
				result = targetIdx;	// A tableNo card may go onto an empty column
			}
		} else {
			// With no target, a card whose number equals tableNo goes to the first list (of the
			// first alignmentCount) that holds only its base.
			if (dropCard.no == tab_no) {
				result = -1;
				// First column holding only its base card
				for (int i = 0; i < alignmentCount; i++) {
					if (tabLists.get(i).size() == 1) {
						result = i;
						break;
					}
				}
			} else {
				result = -1;
			}
		}
		// No target given: try any column whose top card continues the sequence
		if (result < 0 && targetIdx < 0) {
			for (int i = 0; i < alignmentCount; i++) {
				// Returns the first match, so lower indices win when more than one top card fits.
				if (tabLists.get(i).size() > 0 && canStackOnto(tabLists.get(i).get(tabLists.get(i).size()-1), dropCard)) {
					return i;
				}
			}
		}

		return result;
	}

	/**
	 * Argument order matters: s is the card already there and t the card being added.
	 */
	private boolean canStackOnto(TCard s, TCard t) {
		return isSequential(s, t);
	}

	@Override
	protected boolean hasNoMoves() {
		int reserveSize = reserve.size();
		// Outside auto-running, a top reserve card that can go to the foundation is queued and the
		// method reports moves left; during auto-running it is moved at once.
		if (reserveSize > 0) {
			TCard card = reserve.get(reserveSize - 1);
			if (canMoveToAlignment(card)) {
				if (!autoRunning) { queueAutoMove(card, -1); return false; }
				autoMoveCard(card, null);
			}
		}

		// Saved before the reserve-to-tableau pass, and alone decides the result below.
		boolean isShuffle = runAutoMoves();

		reserveSize = reserve.size();
		if (reserveSize > 0) {
			TCard card = reserve.get(reserveSize - 1);
			for (int i = 0; i < tableauCount; i++) {
				int lastColSize = shuffleLists.get(i).size();
				// Uses size - 1 without a check, which relies on each column keeping its base
				// card.
				TCard fcard = shuffleLists.get(i).get(lastColSize - 1);
				// isColumnFull(1, ...) is true once the column holds base plus three cards. The
				// loop does not break, so during auto-running it may call autoMoveCard for several
				// columns.
				if (canStack(card, fcard) && !isColumnFull(1, fcard.getListIndex())) {
					if (!autoRunning) { return false; }
					autoMoveCard(card, null);
				}
			}
		}

		if (isShuffle) {
			// When more leftover deals are possible the game is not stuck; the top leftover card
			// is moved only when moveQueue is empty.
			if (canRedeal()) {
				if (moveQueue.size() == 0) {
					// Nothing queued: move the top leftover card
					autoMoveCard((TCard) MiscUtils.getReverseIndex(leftover, 1), null);
				}
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		// In auto-play state 3 this returns without stopping auto-finish.
		if (autoPlayState == 3) {
			return false;
		}
		// restoreState registers leftover index 0 as a base card, so more than one entry means the
		// stock still has cards to deal.
		if (leftover.size() > 1) {
			stopAutoFinish();
			return false;
		}
		if (leftoverOpen.size() != 0) {
			stopAutoFinish();
			return false;
		}
		// Auto-finish is stopped while any card remains in the waste or reserve.
		if (reserve.size() > 0) {
			stopAutoFinish();
			return false;
		}
		// Without a finish request, auto-finish starts only when no moves are pending and
		// canFinishAll agrees; while busy nothing is queued.
		if (!finishRequested) {
			if (!hasPendingMoves()) {
				if (canFinishAll()) {
					startAutoFinish();
					return true;
				}
				stopAutoFinish();
				return false;
			}
			if (isBusy()) {
				return false;
			}
			queueAutoPlay();
			return false;
		}
		if (!canFinishAll()) {
			return false;
		}
		startAutoFinish();
		return true;
	}

	@Override
	protected void layoutCards(int w, int h) {
		// The vertical step between rows, and between adjacent column starts in getTableauPoint,
		// is half a card height.
		rowGap = (int)(TCard.getStandardHeight() * 0.5);
		computeColumnSpacing(w);
		cardSpacing = columnSpacing;

		int margin = 10;
		// Score
		if (1 == scoreAlign) {
			scoreLabel.setPosition(0.0f, 0.0f);
			baseX = MiscUtils.subtractCardWidth(w, margin);
			if (w > h) {
				baseX = (int)(baseX - TCard.getStandardWidth() * 0.3f);
			}
		} else {
			baseX = margin;
			if (w > h) {
				baseX += (int)(TCard.getStandardWidth() * 0.3f);
			}
			MiscUtils.setScorePosition(scoreLabel,w,0.0f);
		}
		alignmentY = getTopMargin(w, h);
		if (w > h) {
			alignmentY += (int) (TCard.getStandardHeight() * 0.1f);		// Landscape: lower the Y coordinate a little
		}
		alignmentX = tableauX;
		// Centers the four piles across the width. Example: card width 100, spacing 10, w 1080:
		// 4*110 - 10 = 430, so alignmentX = (1080 - 430) / 2 = 325.
		alignmentX = ((w-(((jp.co.ixvomex.solitaire.gameparts.TCard.getStandardWidth()+cardSpacing)*alignmentCount)-cardSpacing) ) / 2);
		// Tableau area starts below the alignment row
		tableauY = (int)(alignmentY + (TCard.getStandardHeight() * 1.2));
		if (overlapReserve) {
			tableauY += (int)(TCard.getStandardHeight() * 0.5f);
		}

		// Reserve (hand cards)
		reserveX = (w - TCard.getStandardWidth()) / 2;	// Center horizontally
		// Computed before the landscape easyStockOpen shift below, so that extra tableau offset
		// does not move the reserve.
		reserveY = overlapReserve?(int)(tableauY-(TCard.getStandardHeight()*0.3f)):tableauY;	// Top of the Tableau area
		if (w < h) {
			// In portrait baseY is the lower of 3.5 card heights below the tableau and 1.2 card
			// heights above the bottom edge.
			baseY = (int)(Math.min(tableauY+TCard.getStandardHeight()*3.5f, h-TCard.getStandardHeight()*1.2f));
		} else {
			baseY = (int)(alignmentY + TCard.getStandardHeight() * 0.1f);	// リーフスペースの上部のY座標
			if (easyStockOpen) {
				tableauY += (int)(TCard.getStandardHeight() * 0.4f);
			}
		}
		if (overlapReserve) {
			baseY = (int)(baseY - TCard.getStandardHeight() * 1.5f);
		}

	}

	@Override
	protected boolean isInstantItem(AutoPlayManager.PlayItem mv) {
		// The play item is ignored; the answer depends only on a non-empty reserve and a column
		// with at most its base card.
		if (reserve.size() > 0) {
			for (int i = 0; i < tableauCount; i++) {
				if (shuffleLists.get(i).size() <= 1) {
					// An empty column can take the top reserve card
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean isSequential(TCard s, TCard t) {
		// Same type, ascending by one; a King is followed by an Ace
		return (s.type == t.type && ((s.no + 1) == t.no || (s.no == 13 && t.no == 1)));
	}

	/**
	 * In auto-play state 3 any stack is allowed, and a main card of type -2 accepts any card.
	 */
	@Override
	protected boolean canStack(TCard subCard, TCard mainCard) {
		if (autoPlayState == 3) {
			return true;
		}
		if (mainCard.type == -2) {	// Open space
			return true;
		}
		// A King maps to 0, so it may go onto an Ace; otherwise the sub card must be one below the
		// main card. Example: a 5 onto a 6 of the same type. Size < 4 allows at most three cards
		// above the base.
		int mainNo = subCard.no == 13 ? 0 : subCard.no;
		// Same type, ascending by one, at most three cards on a column
		return subCard.type == mainCard.type && ((mainNo + 1) == mainCard.no)
			&& shuffleLists.get(mainCard.getListIndex()).size() < 4;
	}

	@Override
	public void finishPendingMove() {
		// pendingReveal is exposed as deferredRefill only while checkColumns runs, then both are
		// cleared so the flag covers a single move.
		deferredRefill = pendingReveal;
		checkColumns();
		deferredRefill = false;
		pendingReveal = false;
	}
	
    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
    	// reserve
		SparseArray<ArrayList<ArrayList<TCard>>> saveData = super.getStackArrays();
    	// Saved under key 4, matching the reserve list type, and only when the reserve has cards;
    	// the reserve list itself is stored, not a copy.
    	if (reserve.size() > 0) {
    		ArrayList<ArrayList<TCard>> reserveData = new ArrayList<ArrayList<TCard>>();
    		reserveData.add(reserve);
    		saveData.put(4, reserveData);
    	}
        return saveData;
    }

	@Override
	protected boolean isColumnFull(int nums, int opt) {
		// Counts the base card. Example: base plus two cards (size 3) with nums 2 gives 3 + 2 - 1
		// = 4 > 3, so the column is full.
		return ((shuffleLists.get(opt).size() + nums - 1) > 3);
	}

	@Override
	protected void moveCardTo(TCard card, int moveListType, int moveListIndex, boolean pendulum) {
		int oldListType = card.getListType();
		// The card is removed from the list named by its current type before its type and index
		// change.
		switch (oldListType) {
		case 0:	shuffleLists.get(card.getListIndex()).remove(card); break;
		case 1:	alignmentLists.get(card.getListIndex()).remove(card); break;
		case 2: leftover.remove(card); break;
		case 3: leftoverOpen.remove(card); break;
		case 4: reserve.remove(card); break;
		}
		card.setListTypeIndex(moveListType, moveListIndex);
		switch (card.getListType()) {
		case 0: {
			ArrayList<TCard> ar = shuffleLists.get(card.getListIndex());
			ar.add(card);
			// onCardAdded is called only for tableau and waste targets.
			onCardAdded(oldListType, ar, card);
			break;
		}
		case 1:	alignmentLists.get(card.getListIndex()).add(card); break;
		case 2: leftover.add(card); break;
		case 3: {
			// Pads the waste with placeholder cards so add(index, card) stays in range. Example:
			// index 3 and size 1 adds two placeholders first.
			while (moveListIndex > leftoverOpen.size()) {	// サイズを合わせる
				leftoverOpen.add(new TCard(0, -1));
			}
			leftoverOpen.add(moveListIndex, card);
			onCardAdded(oldListType, leftoverOpen, card);
			break;
		}
		case 4: reserve.add(card); break;
		}
		// The touchable flag follows the pendulum argument for every destination.
		card.touchable = pendulum;
		refreshCard(card);
	}

	@Override
	public void resetPendingMove() {
		deferredRefill = pendingReveal;
		super.resetPendingMove();
		deferredRefill = false;
		pendingReveal = false;
	}
	
    @Override
    protected void setupCards() {
    	ArrayList<TCard> shuffle = new ArrayList<TCard>();
    	shuffle.addAll(deckCards);
    	// Base cards go in first so each list's index 0 is its placeholder.
    	for (int tab_no = 0; tab_no < tableauCount; tab_no++) {
			TCard card = new TCard(0, -2);
			baseCards.add(card);
			shuffleLists.get(tab_no).add(card);
			card.touchable = true;
			card.setListTypeIndex(0, tab_no);
			card.setPoint(getTableauPoint(tab_no, 0));
    	}
    	for (int al_no = 0; al_no < alignmentCount; al_no++) {
			TCard card = new TCard(0, -2);
			baseCards.add(card);
			alignmentLists.get(al_no).add(card);
			card.setListTypeIndex(1, al_no);
			card.touchable = true;
			card.setPoint(getAlignmentPoint(al_no));
    	}
    	// One open card per tableau column
    	for (int i = 0; i < tableauCount; i++) {
    		TCard card = shuffle.remove(0);
    		card.toOpen(false);
    		card.touchable = true;
    		placeOnTableau(card, i, 0, 0.0f);
    	}
    	// tableNo
    	TCard card = shuffle.remove(0);
    	card.toOpen(false);
    	card.setListTypeIndex(1, 0);
		alignmentLists.get(0).add(card);
    	card.setPoint(getAlignmentPoint(0));
    	for (int i = 0; i < alignmentLists.size(); i++) {
        	alignmentLists.get(i).get(0).setTableNo(card.no);
    	}
    	// Reserve (hand card) 13 cards
    	for (int i = 0;i < 13; i++) {
    		card = shuffle.remove(0);
    		card.toOpen(false);
    		card.setListType(4);
    		card.touchable = true;
    		reserve.add(card);
    		card.setPoint(getReservePoint());
    	}
		// leftover
		dealToLeftover(shuffle, false, 0.0f, 3);
		checkInitialState();
    }

	@Override
	protected boolean moveToFoundation(TCard card, int moveListIndex, boolean pendulum) {
		// pendingReveal is only updated on success, so a failed move keeps the earlier value.
		boolean moved = super.moveToFoundation(card, moveListIndex, pendulum);
		if (moved) {
			// Refill is done later, in flushPendingMoves/onPostAction
			pendingReveal = canRefillFromReserve();
		}
		return moved;
	}

	@Override
	protected boolean handleInvalidMove(TCard card) {
        // Unless touchMode is 2, an invalid move only plays the cancel sound and reports failure.
        if (GameOptions.getInstance().touchMode != 2) {
            AppBean.playSoundEffect("se_cancel");
        	return false;
        }
		if (card.getListType() == 4) {
			// In touchMode 2 a reserve card tries any destination instead of the base handling.
			return tryMoveAnywhere(card, -1);
		}
		return super.handleInvalidMove(card);
	}
	
	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		ArrayList<TCard> cards = super.findCardList(x, y);
		// A hit on an alignment pile, or no hit, is replaced by a hit test on the top reserve
		// card, so alignment cards are never returned as a drag list.
		if (cards == null || cards.get(0).getListType() == 1) {
			cards = null;
			if (reserve.size() > 0) {
				TCard card = reserve.get(reserve.size()-1);
				if (card.contains(x, y)) {
					cards = new ArrayList<TCard>();
					cards.add(card);
				}
			}
		}
		return cards;
	}
	
	@Override
	protected boolean tryDropStack(ArrayList<TCard> cards, TCard card) {
    	boolean result = moveCardsOnto(cards, card, 0.1f);
		if (result) {
			// Check if any column is now exactly 1 card (just emptied); refill is done later
			pendingReveal = canRefillFromReserve();
		}
		return result;
	}

	@Override
	public synchronized TCard findCardAt(float x, float y) {
		TCard card = super.findCardAt(x, y);
		// The reserve is tested only when no other card was hit, so overlapping cards take
		// priority over the reserve.
		if (card == null) {
			if (reserve.size() > 0) {
				card = reserve.get(reserve.size()-1);
				if (!card.contains(x, y)) {
					card = null;
				}
			}
		}
		return card;
	}

	// After a column is revealed, fill an empty column from the reserve
	@Override
	protected synchronized void onColumnChanged(int column, boolean isCountUp) {
		// Only a count-up re-lays the column, but a refill is tried on every change.
		if (isCountUp) {
			layoutColumn(column, true);
		}

		fillEmptyColumn();
	}

	@Override
	public synchronized void releaseView() {
		if (reserve != null) {
			reserve.clear();
		}
		super.releaseView();
	}

	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard card) {
		// Drops are refused outside active play.
		if (!isPlaying()) {
			return false;
		}
		if (card.getListType() == 0) {
			if (tryDropStack(cards, card)) {
                AppBean.playSoundEffect("se_put_s");
				return true;
			}
		} else if (cards.size() == 1 && card.getListType() == 1) {
			return moveToFoundation(cards.get(0), card.getListIndex(), true);
		}
		return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard card) {
		if (super.onSingleTap(card)) {
			return true;
		}
		// The tap is reported as handled even when not playing, so callers do no further
		// processing.
		if (!isPlaying()) {
			return true;
		}
		switch (card.getListType()) {
		case 2: {
			// Leftover
			drawLeftover();
			break;
		}
		case 3: {
			if (card.no > 0) {
				// super.moveToFoundation skips this class's override, so pendingReveal is set here
				// directly.
				boolean moved = super.moveToFoundation(card, -1, true);
				if (moved) {
					pendingReveal = canRefillFromReserve();
				}
				if (!moved) {
					handleInvalidMove(card);
				}
			} else if (leftover.size() <= 1) {
				dealToLeftover(leftoverOpen, true, 0.0f, 3);
			}
			break;
		}
		case 4: {
			if (card.no > 0) {
				boolean moved = super.moveToFoundation(card, -1, true);
				if (moved) {
					pendingReveal = canRefillFromReserve();
				}
				if (!moved) {
					handleInvalidMove(card);
				}
			}
			break;
		}
		case 0: {
			ArrayList<TCard> cards = shuffleLists.get(card.getListIndex());
			TCard fcard = cards.get(cards.size()-1);
			// Only the top card of a column reacts: a closed card flips open, an open one tries
			// the foundation.
			if (card == fcard) {
				if (card.isClose()) {
					card.toOpen(true);
				} else {
					boolean moved = super.moveToFoundation(card, -1, true);
					if (moved) {
						pendingReveal = canRefillFromReserve();
					}
					if (!moved) {
						handleInvalidMove(card);
					}
				}
			}
			break;
		}
		default: break;
		}
		return true;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		// A missing "time" key reads as -1 and the whole restore is skipped.
		long initTime = savedInstanceState.getLong("time", -1);
		if (initTime < 0) {
			return;
		}
		accumulatedTime = initTime;
		super.restoreState(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<TCard>> obj0 = (ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("shuffle");
		shuffleLists = obj0;
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<TCard>> obj1 = (ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("alignment");
		alignmentLists = obj1;
		@SuppressWarnings("unchecked")
		ArrayList<TCard> obj2 = (ArrayList<TCard>)savedInstanceState.getSerializable("leftover");
		leftover = obj2;
		@SuppressWarnings("unchecked")
		ArrayList<TCard> obj3 = (ArrayList<TCard>)savedInstanceState.getSerializable("leftoverOpen");
		leftoverOpen = obj3;
		// leftover and leftoverOpen are CardGame's stock and waste under this game's names.
		reserveCards = leftover;
		wasteCards = leftoverOpen;
		@SuppressWarnings("unchecked")
		ArrayList<TCard> obj4 = (ArrayList<TCard>)savedInstanceState.getSerializable("reserve");
		reserve = obj4;
		// Defaults to -1 when the key is missing.
		redealsLeft = savedInstanceState.getInt("restLeftover", -1);
		
		if (CardGame.undoManager != null) {
			CardGame.undoManager.restoreFrom(savedInstanceState);
		}
		
    	// Register card instances: base cards in baseCards, the rest in deckCards
		for (ArrayList<TCard> twenties : shuffleLists) {
			TCard card = twenties.get(0);
			baseCards.add(card);
			for (int i=1; i<twenties.size(); i++) {
				card = twenties.get(i);
				deckCards.add(card);
			}
		}
		for (ArrayList<TCard> alignment : alignmentLists) {
			TCard card = alignment.get(0);
			baseCards.add(card);
			for (int i=1; i<alignment.size(); i++) {
				card = alignment.get(i);
				deckCards.add(card);
			}
		}
		TCard card = leftover.get(0);
		baseCards.add(card);
		for (int i=1; i<leftover.size(); i++) {
			card = leftover.get(i);
			deckCards.add(card);
		}
		for (int i=0; i<leftoverOpen.size(); i++) {
			card = leftoverOpen.get(i);
			deckCards.add(card);
		}
		for (int i=0; i<reserve.size(); i++) {
			card = reserve.get(i);
			deckCards.add(card);
		}
	}

	@Override
	protected void onCardMoved(TCard card) {
		refreshCard(card);
	}
	
	@Override
	public void saveState(Bundle outState) {
		// Nothing is saved outside active play; the keys match those read in restoreState.
		if (!isPlaying()) {
			return;
		}
        super.saveState(outState);
        outState.putSerializable("shuffle", shuffleLists);
        outState.putSerializable("alignment", alignmentLists);
        outState.putSerializable("leftover", leftover);
        outState.putSerializable("leftoverOpen", leftoverOpen);
        outState.putSerializable("reserve", reserve);
        outState.putInt("restLeftover", redealsLeft);
		if (CardGame.undoManager != null) {
			CardGame.undoManager.saveTo(outState);
		}
	}
	
	protected Point getReservePoint() {
		return new Point(reserveX, reserveY);
	}

	@Override
	public synchronized void updateLayoutForSize(int tw, int th) {
		int size;
		// Landscape divides the base size by 13 and caps it at 0.22 of the height over 1.5.
		// Example: base 2600, height 1000: 2600/13 = 200, capped to 220/1.5, giving 146.
		if (tw > th) {
			size = gameView.getBaseSize() / (tableauCount+5);
			size = (int) Math.min(size, (int)(th*0.22f)/1.5f);
		} else {
			size = gameView.getBaseSize() / (tableauCount+1);
		}
		setCardSize(calcCardSize(size, tw, th, 1.0f));
		layoutTable(tw, th);
	}

	@Override
	protected Point getTargetPoint(TCard card, int list_type, int list_index, int row) {
		// A point from the base class wins; the reserve point is used only for list type 4 when
		// the base returns null.
		Point cp = super.getTargetPoint(card, list_type, list_index, row);
		if (cp != null) {
			return cp;
		}
		if (list_type == 4) {
			return getReservePoint();
		}
		return cp;
	}

	@Override
	public float getOverlapRatio() {
		return 0.6f;
	}
	
	@Override
	public boolean isAutoMoveEnabled() {
		return true;
	}

	@Override
	public boolean onDragStart(TCard card) {
		// Every drag start is accepted whatever the card.
		return true;
	}
	
	@Override
	public int deckCount() {
		return 1;
	}

	@Override
	protected int getStackCount() {
		return 1;
	}
}
