/*
 * Plays a Gaps-style solitaire on a grid of 4 rows with 13 slots each. A card's list index is its
 * row and its value1 is its slot, so the per-row lists in columns have no order and slot lookups
 * go through findCardByValue. dealCards lays the deck out row by row and pulls the aces, leaving
 * four gaps. A tap or a drop moves a card into an empty slot that is either slot 0 (for a 2) or
 * just right of the same-suit card one rank lower. Tapping the undo card runs refillGaps, which
 * keeps each row's leading run and reshuffles the rest. Base-class hooks near the end forward to
 * the game's own methods, and the fields there alias base-class lists.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Random;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Gaps extends TableauBase {
	// gap, 隙間, 空き所

	private int visibleCount;
	/**
	 * Pile card with list type 8 drawn at pileX/pileY; tapping it triggers refillGaps, and it is
	 * marked NG once redealsLeft reaches 0.
	 */
	TCard undoCard; // 「やり直し」カード
	int pileX, pileY; // やり直しカード表示位置

	public Gaps(CardGameView view, String variant) {
		super(view, variant);
		columnCount = 4;
		tableauCount = columnCount;
		shuffled = false;
		// The loop body is empty, so the counter moves only by the value MiscUtils.addListAndSum
		// returns for columns and the current counter.
		for (int i = 0; i < columnCount; i = MiscUtils.addListAndSum(columns, i, 1)) {
		}
	}

	private TCard findCardByValue(ArrayList<TCard> cards, int value) {
		for (TCard c : cards) {
			if (c.getValue1() == value) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Scans rows top to bottom and slots left to right, and returns the first empty slot the card
	 * may take; foundSlot, when not null, receives {row, slot}. A non-null specifiedDropTarget
	 * limits the search to the slot that placeholder card names. For example, with 7♥ in row 1
	 * slot 4 and slot 5 empty, moving 8♥ yields {1, 5}.
	 */
	private boolean findFreeSlot(TCard cardToMove, TCard specifiedDropTarget, int[] foundSlot) {
		int index = -1;
		for (ArrayList<TCard> column : columns) {
			index++;
			// lastCard becomes null after an empty slot, so a slot that follows another gap never
			// qualifies through the same-suit rule.
			TCard lastCard = null;
			for (int j = 0; j < 13; j++) {
				TCard card = findCardByValue(column, j);
				if (card == null) {
					boolean canUse = true;
					if (specifiedDropTarget != null && (index != specifiedDropTarget.getListIndex() || j != specifiedDropTarget.getValue1())) {
						canUse = false;
					}
					if (canUse) {
						if (j == 0 && cardToMove.no == 2) {
							if (foundSlot != null) {
								foundSlot[0] = index;
								foundSlot[1] = j;
							}
							return true;
						}
						if (lastCard != null && lastCard.type == cardToMove.type && lastCard.no + 1 == cardToMove.no) {
							if (foundSlot != null) {
								foundSlot[0] = index;
								foundSlot[1] = j;
							}
							return true;
						}
						// Game mode 3 accepts any empty slot the scan reaches.
						if (gameMode == 3) {
							if (foundSlot != null) {
								foundSlot[0] = index;
								foundSlot[1] = j;
							}
							return true;
						}
					}
				}
				lastCard = card;
			}
		}
		return false;
	}

	/**
	 * Moves a card into the slot found by findFreeSlot, updating its row list, list index and
	 * value1 before the animation. The auto-play record is taken first, while the card still holds
	 * its old row and slot.
	 */
	private boolean moveToFreeSlot(TCard cardToMove, TCard specifiedDropTarget) {
		final int[] foundSlot = new int[2];
		if (!findFreeSlot(cardToMove, specifiedDropTarget, foundSlot)) {
			return false;
		}
		if (autoPlayManager.enabled) {
			autoPlayManager.recordMove(0, cardToMove.getListIndex(), cardToMove.getValue1(), 1, 0, foundSlot[0], foundSlot[1]);
		}
		columns.get(cardToMove.getListIndex()).remove(cardToMove);
		cardToMove.setListTypeIndex(0, foundSlot[0]);
		cardToMove.setValue1(foundSlot[1]);
		columns.get(foundSlot[0]).add(cardToMove);
		Vector2 pt = getSlotPosition(foundSlot[0], foundSlot[1]);
		view.post(new Runnable() {
			@Override
			public void run() {
				refreshBoard();
			}
		});
		refreshCardView(cardToMove);
		view.moveCard(cardToMove, pt.x, pt.y, 0.1f);
		return true;
	}

	/**
	 * Recreates the undo card and 52 touchable placeholder cards of type -2, one per slot.
	 * Placeholders stay out of columns and serve only as drop targets and as redeal gaps.
	 */
	private void buildBoard() {
		// The previous undo card is removed so allCards keeps a single one.
		if (undoCard != null) {
			allCards.remove(undoCard);
		}
		undoCard = new TCard(0, -4);
		undoCard.setListTypeIndex(8, 0);
		allCards.add(undoCard);
		undoCard.setPoint(pileX, pileY);
		if (redealsLeft == 0) {
			undoCard.toRedealNG(true);
		}
		for (int i = 0; i < columnCount; i++) {
			for (int j = 0; j < 13; j++) {
				TCard c = new TCard(0, -2);
				c.setListTypeIndex(0, i);
				c.setValue1(j);
				c.touchable = true;
				allCards.add(c);
				c.setPoint(getSlotPosition(i, j));
			}
		}
	}

	/**
	 * Redeals every card that is not part of a row's leading run. A -1 count is never decremented,
	 * so it never reaches the NG state and redeals stay unlimited.
	 */
	private void refillGaps() {
		// 隙間や空きを補充する
		if (redealsLeft > 0) {
			redealsLeft--;
		}
		if (redealsLeft == 0) {
			undoCard.toRedealNG(true);
		}
		ArrayList<TCard> unorderedList = new ArrayList<TCard>();
		for (ArrayList<TCard> column : columns) {
			int no = 2;
			boolean hasGap = false;
			int type = -1;
			for (int i = 0; i < 13; i++) {
				TCard c = findCardByValue(column, i);
				if (c == null) {
					hasGap = true;
					continue;
				}
				// The first card found fixes the row's suit. If that card is not a 2, the no check
				// fails at once and the whole row is collected.
				if (type < 0) {
					type = c.type;
				}
				// Once a gap or a mismatch is seen, every later card in the row is collected. For
				// example, 2♠ 3♠ _ 5♠ keeps 2♠ 3♠ and collects 5♠.
				if (hasGap || c.type != type || c.no != no) {
					unorderedList.add(c);
					hasGap = true;
				}
				no++;
			}
		}
		if (unorderedList.size() == 0) {
			return;
		}
		for (TCard c : unorderedList) {
			columns.get(c.getListIndex()).remove(c);
		}
		Random random = new Random(System.currentTimeMillis());
		if (!variant.equals("82")) {
			// mix four empty slots in among the cards to redeal
			int count = 0;
			for (TCard tc : allCards) {
				if (tc.type == -2) {
					unorderedList.add(random.nextInt(unorderedList.size()), tc);
					if (++count >= 4) {
						break;
					}
				}
			}
		}
		ArrayList<TCard> shuffledList = shuffleCards(random, unorderedList);
		shuffledList = shuffleCards(random, shuffledList);
		shuffledList = shuffleCards(random, shuffledList);

		ArrayList<Point> newPositions = new ArrayList<Point>();
		ArrayList<TCard> newCards = new ArrayList<TCard>();
		int index = -1;
		int listIndex = -1;
		for (ArrayList<TCard> column : columns) {
			listIndex++;
			// Kept cards always form a prefix starting at slot 0, so column.size() is the first
			// free slot. Variant 82 skips one more slot, leaving a gap after each run; that
			// variant has no placeholders, and its count of slots to fill equals the cards
			// removed.
			int i = column.size();
			if (variant.equals("82")) {
				i++;
			}
			for (int j = i; j < 13; j++) {
				index++;
				TCard toDrop = shuffledList.get(index);
				if (toDrop.type == -2) {
					continue;
				}
				if (autoPlayManager.enabled) {
					autoPlayManager.recordBoardFill(0, toDrop.getListIndex(), toDrop.getValue1(),
							1, 0, listIndex, j, 1);
				}
				column.add(toDrop);
				toDrop.setListTypeIndex(0, listIndex);
				toDrop.setValue1(j);
				newPositions.add(getSlotPosition(listIndex, j));
				newCards.add(toDrop);
			}
		}
		if (autoPlayManager.enabled) {
			autoPlayManager.recordBoardFill(0, 0, 0,
					0, 0, 0, 0, 1);
		}

		animateCardsTo(newCards);
		view.post(new Runnable() {
			@Override
			public void run() {
				// The undo history is cleared once the redeal has run, so undo never steps back
				// across a redeal.
				if (undoManager != null) {
					undoManager.clear();
				}
				refreshBoard();
			}
		});
		view.animateCards(newCards, newPositions, 0.17f, 0);
	}

	protected void animateUndo(Runnable afterAction) {
		AppBean.playSoundEffect("se_undo");
		animateReturn(undoCard, afterAction);
	}

	protected void autoFinishIfAllowed() {
		if (!isTablet) {
			super.startAutoComplete();
		}
	}

	/**
	 * Variant 71 gets unlimited redeals (-1); every other variant gets 2.
	 */
	protected void setRedealLimit() {
		super.applyOptions();
		if (variant.equals("71")) {
			redealsLeft = -1;
		} else {
			redealsLeft = 2;
		}
	}

	/**
	 * Positions row cards by row and slot, and the undo card at the pile.
	 */
	protected void restoreCardPoints() {
		for (TCard c : deck) {
			c.load(null);
		}
		for (TCard c : allCards) {
			c.load(null);
		}
		for (TCard c : allCards) {
			if (c.getListType() == 0) {
				c.setPoint(getSlotPosition(c.getListIndex(), c.getValue1()));
			} else if (c.getListType() == 8) {
				c.setPoint(pileX, pileY);
			}
		}
		int index = -1;
		for (ArrayList<TCard> column : columns) {
			index++;
			for (TCard c : column) {
				c.setPoint(getSlotPosition(index, c.getValue1()));
			}
		}
	}

	@Override
	protected void setCardValue(TCard boardCard, int cardValue) {
		boardCard.setValue1(cardValue);
	}

	@Override
	public ArrayList<TCard> highlightCard(TCard card, boolean primary, boolean enabled) {
		card.toHighlight(primary);
		ArrayList<TCard> result = new ArrayList<TCard>();
		result.add(card);
		return result;
	}

	protected Point getSlotPosition(int column, int value) {
		int traverse = 0;
		if (visibleCount < 13 && value >= visibleCount) {
			traverse = (int)(TCard.getStandardHeight() * 0.7f);
			value -= visibleCount;
			value += visibleCount - (13 - visibleCount);
		}
		float x = MiscUtils.scaleSum(TCard.getStandardWidth(), columnGap, value, leftOffset);
		float y = topOffset + column * rowHeight + traverse;
		return new Point(x, y);
	}

	/**
	 * Returns false as soon as any card has a legal slot, unless hints are being gathered
	 * (autoMoveAllowed), in which case every movable card is collected. With moves exhausted, a
	 * redeal count of exactly 0 ends the game. Otherwise, if no hint was queued, the undo card is
	 * queued so a redeal is offered.
	 */
	protected boolean isGameOver() {
		for (ArrayList<TCard> column : columns) {
			for (TCard c : column) {
				if (findFreeSlot(c, null, null)) {
					if (!autoMoveAllowed) {
						return false;
					}
					autoMoveCard(c, null);
				}
			}
		}
		boolean noRedealsLeft = (redealsLeft <= 0 && redealsLeft >= 0);
		if (noRedealsLeft) {
			return true;
		}
		if (pendingCards.size() == 0) {
			autoMoveCard(undoCard, null); // auto deal
		}
		return false;
	}

	/**
	 * Win means every row holds 2 through K of one suit in slots 0 to 11; slot 12 is not checked.
	 * Mode 3 never wins.
	 */
	protected synchronized boolean isGameWon() {
		if (gameMode == 3) {
			return false;
		}
		for (ArrayList<TCard> column : columns) {
			int no = 2;
			int type = -1;
			for (int i = 0; i < 12; i++) {
				TCard c = findCardByValue(column, i);
				if (c == null) {
					onNotWon();
					return false;
				}
				if (type < 0) {
					type = c.type;
				}
				if (c.type != type || c.no != no) {
					onNotWon();
					return false;
				}
				no++;
			}
		}
		onGameWon();
		return true;
	}

	/**
	 * Rows are centered vertically but kept below the pile plus 6 pixels. On near-square screens
	 * the pile is then moved to 1.2 card heights above the first row.
	 */
	protected void layoutBoard(int boardWidth, int boardHeight) {
		if (visibleCount == 13) {
			rowHeight = (int)(TCard.getStandardHeight() * 1.2f);
		} else {
			rowHeight = (int)(TCard.getStandardHeight() * 1.8f);
		}
		computeColumnSpacing(boardWidth);
		board.setPosition(0, 0);
		pileX = (boardWidth / 2) - (TCard.getStandardWidth() / 2);
		pileY = (int)(TCard.getStandardHeight() * 0.2f);
		topOffset = (boardHeight - rowHeight * columnCount) / 2;
		topOffset = Math.max(topOffset, pileY + TCard.getStandardHeight() + 6);
		if (isTablet) {
			pileY = (int)(topOffset - TCard.getStandardHeight() * 1.2f);
		}
	}

	/**
	 * Picks the first board card whose value1 equals the play item's from.column.
	 */
	protected ArrayList<TCard> findHintCards(AutoPlayManager.PlayItem playItem, ArrayList<TCard> board) {
		ArrayList<TCard> fromList = new ArrayList<TCard>();
		for (TCard c : board) {
			if (c.getValue1() == playItem.from.column) {
				fromList.add(c);
				break;
			}
		}
		return fromList;
	}

	protected SparseArray<ArrayList<ArrayList<TCard>>> getCardPiles() {
		SparseArray<ArrayList<ArrayList<TCard>>> cardPiles = super.getStackArrays();
		if (columns.size() > 0) {
			cardPiles.put(0, columns);
		}
		return cardPiles;
	}

	protected void setCardLocation(TCard tc, int listType, int listIndex, boolean touchable) {
		if (tc.getListType() == 0) {
			columns.get(tc.getListIndex()).remove(tc);
		}
		tc.setListTypeIndex(listType, listIndex);
		tc.touchable = touchable;
		if (tc.getListType() == 0) {
			columns.get(tc.getListIndex()).add(tc);
		}
		refreshCardView(tc);
	}

	protected void addCardToColumn(TCard card, int index, int row, float leftAdjust) {
		columns.get(index).add(card);
		card.setListTypeIndex(0, index);
		card.setValue1(row);
		Point p = getSlotPosition(index, row);
		p.x += leftAdjust;
		card.setPoint(p);
	}

	/**
	 * The deck must hold at least 52 cards, since 52 are removed from the front. Aces are pulled
	 * afterwards, scanning each row backwards so remove(i) skips nothing, and leave the four
	 * starting gaps.
	 */
	protected void dealCards() {
		ArrayList<TCard> unorderedList = new ArrayList<TCard>();
		unorderedList.addAll(deck);
		buildBoard();
		for (int i = 0; i < columnCount; i++) {
			for (int j = 0; j < 13; j++) {
				TCard c = unorderedList.remove(0);
				addCardToColumn(c, i, j, 0);
				c.toOpen(false);
				c.touchable = true;
			}
		}
		for (ArrayList<TCard> column : columns) {
			for (int i = column.size() - 1; i >= 0; i--) {
				TCard c = column.get(i);
				if (c.no == 1) {
					column.remove(i);
					deck.remove(c);
					c.getParent().removeActor(c);
				}
			}
		}

		finishDeal();
	}

	public synchronized ArrayList<TCard> getCardsAt(float x, float y) {
		for (ArrayList<TCard> column : columns) {
			for (TCard c : column) {
				if (!c.touchable) {
					continue;
				}
				if (c.contains(x, y)) {
					ArrayList<TCard> result = new ArrayList<TCard>();
					result.add(c);
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Only touchable placeholders (type -2) can be drop targets, so cards land only in slots.
	 */
	public synchronized TCard getDropTarget(TCard dragCard, float x, float y)
	{
		for (TCard dest : allCards)
		{
			if (dragCard == dest) {
				continue;
			}
			if (dest.type != -2) {
				continue;
			}
			if (!dest.touchable) {
				continue;
			}
			if (dest.contains(x, y)) {
				return dest;
			}
		}
		return null;
	}

	protected void playAutoMove(ArrayList<TCard> fromList, AutoPlayManager.PlayItem play) {
		if (play.animeTogether != 0) {
			return;
		}
		super.onMoveFinished(fromList, play);
	}

	public synchronized TCard getTouchedCard(float x, float y) {
		for (ArrayList<TCard> column : columns) {
			for (TCard c : column) {
				if (!c.touchable) {
					continue;
				}
				if (c.contains(x, y)) {
					return c;
				}
			}
		}
		// The undo card is hittable while any redeal remains, including the unlimited -1.
		if (redealsLeft != 0) {
			if (undoCard.contains(x, y)) {
				return undoCard;
			}
		}
		return null;
	}

	@Override
	public synchronized void resetGame() {
		// Clearing it keeps the next buildBoard from looking for the old card in allCards.
		undoCard = null;
		super.resetGame();
	}

	@Override
	public boolean isRedealAllowed() {
		return false;
	}

	public boolean isCardFlipAllowed() {
		return false;
	}

	public boolean isAutoPlayAllowed() {
		return true;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> draggedCards, TCard newTarget) {
		if (!isInputEnabled()) {
			return false;
		}
		// Only placeholder targets are accepted; passing the target restricts findFreeSlot to that
		// one slot.
		int listType = newTarget.type;
		if (listType == -2) {
			if (moveToFreeSlot(draggedCards.get(0), newTarget)) {
				AppBean.playSoundEffect("se_put_s");
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onDragStart(TCard card) {
		return true;
	}

	@Override
	public void onLongPress(TCard dragCard) {
	}

	protected void onAutoMoveDone(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem item) {}

	@Override
	public synchronized boolean onSingleTap(TCard tapCard)
	{
		if (super.onSingleTap(tapCard)) {
			return true;
		}
		if (! isInputEnabled()) {
			return true;
		}
		// A row card goes to the first legal slot in scan order, or is wiggled back. A tap on the
		// undo card (list type 8) redeals.
		switch (tapCard.getListType()) {
			case 0:
				if (moveToFreeSlot(tapCard, null)) {
					AppBean.playSoundEffect("se_put_s");
				} else {
					AppBean.playSoundEffect("se_cancel");
					returnCard(tapCard);
				}
				break;
			case 8:
				AppBean.playSoundEffect("se_undo");
				refillGaps();
				break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		// A negative or missing time means nothing was saved, so the default deal stays.
		long intime = savedInstanceState.getLong("time", -1);
		if (intime < 0) {
			return;
		}
		startTime = intime;
		accumulatedTime = startTime;

		super.restoreState(savedInstanceState);
		columns = (ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("shuffle");
		tableau = columns;
		// redealsLeft is set before buildBoard, so the rebuilt undo card shows NG when no redeals
		// remain.
		redealsLeft = savedInstanceState.getInt("restLeftover", -1);
		if (undoManager != null) {
			undoManager.restore(savedInstanceState);
		}

		buildBoard();
		for (ArrayList<TCard> column : columns) {
			for (int i = 0; i < column.size(); i++) {
				TCard c = column.get(i);
				deck.add(c);
			}
		}
	}

	@Override
	public void saveState(Bundle outState) {
		// State is saved only while the timer runs.
		if (! isInputEnabled()) {
			return;
		}
		super.saveState(outState);
		outState.putSerializable("shuffle", columns);
		outState.putInt("restLeftover", redealsLeft);
		if (undoManager != null) {
			undoManager.save(outState);
		}
	}

	/**
	 * The gap is at most 0.3 card widths and at most the free width shared over visibleCount + 1
	 * spaces, and the grid is then centered. For example, board 1400 and card 100 give min(30,
	 * 100/14 = 7) = 7 and a total of 107 * 13 - 7 = 1384, so leftOffset is 8.
	 */
	protected void computeColumnSpacing(int boardWidth) {
		int avail = (int) (TCard.getStandardWidth() * 0.3f);
		int mesh = boardWidth - (TCard.getStandardWidth() * visibleCount);
		columnGap = Math.min(avail, mesh / (visibleCount + 1));
		int total = (TCard.getStandardWidth() + columnGap) * visibleCount - columnGap;
		mesh = boardWidth - total;
		leftOffset = mesh / 2;
	}

	public synchronized void computeLayout(int boardWidth, int boardHeight) {
		// スクリーンタイプに依存する設定
		int viewWidth = view.getViewWidth();
		visibleCount = 13;
		int cardWidth = viewWidth / (13 + 1);
		// shrink the cards until five rows fit into the board height
		for (int test = 2; ; test++) {
			float cardHeight = (int)(cardWidth * 1.5f);
			if (!(1.2f * cardHeight * 5.0f - cardHeight * 0.15f > boardHeight)) {
				break;
			}
			cardWidth = viewWidth / (visibleCount + test);
		}
		setBoardLayout(createLayout(cardWidth, boardWidth, boardHeight, 1.0f));

		updateLayout(boardWidth, boardHeight);
	}

	protected Point getCardPosition(TCard card, int listType, int listIndex, int value) {
		return listType != 0 ? null : getSlotPosition(listIndex, value);
	}


	// ゲーム固有の名前 (base and CardGame members under the names this game uses)
	int columnCount;
	int columnGap;
	int leftOffset;
	int topOffset;
	int gameMode;
	long startTime;
	boolean isTablet;
	boolean autoMoveAllowed;
	String variant;
	/**
	 * These initializers run after the superclass constructor, so each captures the base list
	 * present at that point. restoreState later reassigns columns and tableau together.
	 */
	ArrayList<ArrayList<TCard>> columns = tableau;
	ArrayList<TCard> deck = cards;
	ArrayList<TCard> allCards = bottomCards;
	ArrayList<TCard> pendingCards = hintCards;
	CardGameView view = gameView;
	Score board = scoreView;

	@Override
	protected void runSafely(Runnable afterAction) {
		animateUndo(afterAction);
	}

	@Override
	protected void startAutoComplete() {
		autoFinishIfAllowed();
	}

	/**
	 * Runs from resetGame while CardGame's constructor runs, so variant is taken here.
	 */
	@Override
	protected void applyOptions() {
		variant = gameId;
		setRedealLimit();
	}

	@Override
	protected void refreshBoard() {
		restoreCardPoints();
	}

	@Override
	protected Point getTableauPoint(int column, int value) {
		return getSlotPosition(column, value);
	}

	@Override
	protected boolean hasNoMoves() {
		// Gathering hints sets autoMoveAllowed, so isGameOver collects every movable card instead
		// of stopping at the first.
		autoMoveAllowed = collectingHints;
		return isGameOver();
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		return isGameWon();
	}

	@Override
	protected void layoutCards(int boardWidth, int boardHeight) {
		isTablet = nearSquare;
		layoutBoard(boardWidth, boardHeight);
	}

	@Override
	protected ArrayList<TCard> collectFromItem(AutoPlayManager.PlayItem playItem, ArrayList<TCard> board) {
		return findHintCards(playItem, board);
	}

	@Override
	protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
		return getCardPiles();
	}

	@Override
	protected void moveCardTo(TCard tc, int listType, int listIndex, boolean touchable) {
		setCardLocation(tc, listType, listIndex, touchable);
	}

	@Override
	protected void placeTableauCard(TCard card, int index, int row, float leftAdjust) {
		addCardToColumn(card, index, row, leftAdjust);
	}

	@Override
	protected void setupCards() {
		// Re-aliasing picks up the current cards list before dealing.
		deck = cards;
		dealCards();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		return getCardsAt(x, y);
	}

	@Override
	public synchronized TCard findCardNear(TCard dragCard, float x, float y) {
		return getDropTarget(dragCard, x, y);
	}

	@Override
	protected void onMoveFinished(ArrayList<TCard> fromList, AutoPlayManager.PlayItem play) {
		playAutoMove(fromList, play);
	}

	@Override
	public synchronized TCard findCardAt(float x, float y) {
		return getTouchedCard(x, y);
	}

	@Override
	public boolean supportsFlip() {
		return isCardFlipAllowed();
	}

	@Override
	public boolean isAutoMoveEnabled() {
		return isAutoPlayAllowed();
	}

	@Override
	protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem item) {
		onAutoMoveDone(fromList, toList, item);
	}

	@Override
	protected void computeCardSpacing(int boardWidth) {
		computeColumnSpacing(boardWidth);
	}

	@Override
	public synchronized void updateLayoutForSize(int boardWidth, int boardHeight) {
		computeLayout(boardWidth, boardHeight);
	}

	@Override
	protected Point getTargetPoint(TCard card, int listType, int listIndex, int value) {
		return getCardPosition(card, listType, listIndex, value);
	}

	void refreshCardView(TCard card) {
		bringCardFront(card);
	}

	ArrayList<TCard> shuffleCards(Random random, ArrayList<TCard> list) {
		return shuffleWith(random, list);
	}

	void animateCardsTo(ArrayList<TCard> list) {
		bringToFront(list);
	}

	void animateReturn(TCard card, Runnable afterAction) {
		highlightThen(card, afterAction);
	}

	void returnCard(TCard card) {
		wiggleCard(card);
	}

	void autoMoveCard(TCard card, TCard matched) {
		collectHintCard(card, matched);
	}

	void onNotWon() {
		handleNoMoves();
	}

	void onGameWon() {
		onGameClear();
	}

	void finishDeal() {
		startDealAnimation();
	}

	boolean isInputEnabled() {
		return isTimerRunning();
	}

	void setBoardLayout(int width) {
		setCardWidth(width);
	}

	int createLayout(int size, int width, int height, float scale) {
		return scaleByRatio(size, width, height, scale);
	}
}
