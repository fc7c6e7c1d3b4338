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
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Gaps extends TableauBase {
	// gap, 隙間, 空き所

	private int visibleCount;
	TCard undoCard; // 「やり直し」カード
	int pileX, pileY; // やり直しカード表示位置

	public Gaps(CardGameView view, String variant) {
		super(view, variant);
		tableauCount = 4;
		shuffled = false;
		for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableau, i, 1)) {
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

	private boolean findFreeSlot(TCard cardToMove, TCard specifiedDropTarget, int[] foundSlot) {
		int index = -1;
		for (ArrayList<TCard> column : tableau) {
			index++;
			TCard lastCard = null;
			for (int j = 0; j < 13; j++) {
				TCard card = findCardByValue(column, j);
				if (card == null) {
					boolean canUse = true;
					// With a drop target given, only that column and slot may be used.
					if (specifiedDropTarget != null && (index != specifiedDropTarget.getListIndex() || j != specifiedDropTarget.getValue1())) {
						canUse = false;
					}
					if (canUse) {
						// A free slot accepts a no 2 card in slot 0, or the next rank of the same
						// suit as its left neighbour. In playMode 3 it accepts any card. A slot
						// after another gap has no neighbour.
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
						if (playMode == 3) {
							if (foundSlot != null) {
								foundSlot[0] = index;
								foundSlot[1] = j;
							}
							return true;
						}
					}
				}
				// value1 is the slot index within the column, not the rank. A null lastCard marks
				// a gap.
				lastCard = card;
			}
		}
		return false;
	}

	private boolean moveToFreeSlot(TCard cardToMove, TCard specifiedDropTarget) {
		final int[] foundSlot = new int[2];
		if (!findFreeSlot(cardToMove, specifiedDropTarget, foundSlot)) {
			return false;
		}
		if (autoPlayManager.recording) {
			// Recorded before the card's list index and value1 are overwritten, so the old
			// location is logged.
			autoPlayManager.add(0, cardToMove.getListIndex(), cardToMove.getValue1(), 1, 0, foundSlot[0], foundSlot[1]);
		}
		tableau.get(cardToMove.getListIndex()).remove(cardToMove);
		cardToMove.setListTypeIndex(0, foundSlot[0]);
		cardToMove.setValue1(foundSlot[1]);
		tableau.get(foundSlot[0]).add(cardToMove);
		Vector2 pt = getTableauPoint(foundSlot[0], foundSlot[1]);
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				refreshBoard();
			}
		});
		bringCardFront(cardToMove);
		gameView.moveCard(cardToMove, pt.x, pt.y, 0.1f);
		return true;
	}

	private void buildBoard() {
		// Drops the previous redeal card so a rebuild does not leave two in bottomCards.
		if (undoCard != null) {
			bottomCards.remove(undoCard);
		}
		undoCard = new TCard(0, -4);
		undoCard.setListTypeIndex(8, 0);
		bottomCards.add(undoCard);
		undoCard.setPoint(pileX, pileY);
		if (redealsLeft == 0) {
			undoCard.toRedealNG(true);
		}
		for (int i = 0; i < tableauCount; i++) {
			for (int j = 0; j < 13; j++) {
				// One touchable type -2 card per slot acts as the drop target for that slot.
				TCard c = new TCard(0, -2);
				c.setListTypeIndex(0, i);
				c.setValue1(j);
				c.touchable = true;
				bottomCards.add(c);
				c.setPoint(getTableauPoint(i, j));
			}
		}
	}

	private void refillGaps() {
		// 隙間や空きを補充する
		if (redealsLeft > 0) {
			redealsLeft--;
		}
		if (redealsLeft == 0) {
			undoCard.toRedealNG(true);
		}
		ArrayList<TCard> unorderedList = new ArrayList<TCard>();
		for (ArrayList<TCard> column : tableau) {
			int no = 2;
			boolean hasGap = false;
			int type = -1;
			for (int i = 0; i < 13; i++) {
				TCard c = findCardByValue(column, i);
				if (c == null) {
					hasGap = true;
					continue;
				}
				if (type < 0) {
					type = c.type;
				}
				// A column keeps only its leading run of one suit starting at no 2 in slot 0. From
				// the first gap, suit change or rank break onward, every card goes back for
				// redealing.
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
			tableau.get(c.getListIndex()).remove(c);
		}
		Random random = new Random(System.currentTimeMillis());
		if (!gameId.equals("82")) {
			// mix four empty slots in among the cards to redeal
			int count = 0;
			// The slot cards of type -2 from buildBoard serve as gap markers. Inserting them at
			// random spots places the new gaps randomly. nextInt is safe because the list is
			// non-empty here.
			for (TCard tc : bottomCards) {
				if (tc.type == -2) {
					unorderedList.add(random.nextInt(unorderedList.size()), tc);
					if (++count >= 4) {
						break;
					}
				}
			}
		}
		ArrayList<TCard> shuffledList = shuffleWith(random, unorderedList);
		shuffledList = shuffleWith(random, shuffledList);
		shuffledList = shuffleWith(random, shuffledList);

		ArrayList<Point> newPositions = new ArrayList<Point>();
		ArrayList<TCard> newCards = new ArrayList<TCard>();
		// Each column is refilled from slot column.size(), right after its kept run. With four
		// gaps on the board, shuffledList holds exactly one entry per slot visited, including the
		// four placeholders outside "82", so index stays inside the list.
		int index = -1;
		int listIndex = -1;
		for (ArrayList<TCard> column : tableau) {
			listIndex++;
			int i = column.size();
			// Variant "82" leaves the slot right after each kept run empty instead of scattering
			// placeholders.
			if (gameId.equals("82")) {
				i++;
			}
			for (int j = i; j < 13; j++) {
				index++;
				TCard toDrop = shuffledList.get(index);
				// A placeholder stands for a gap, so its slot is left empty.
				if (toDrop.type == -2) {
					continue;
				}
				if (autoPlayManager.recording) {
					autoPlayManager.recordBoardFill(0, toDrop.getListIndex(), toDrop.getValue1(),
							1, 0, listIndex, j, 1);
				}
				column.add(toDrop);
				toDrop.setListTypeIndex(0, listIndex);
				toDrop.setValue1(j);
				newPositions.add(getTableauPoint(listIndex, j));
				newCards.add(toDrop);
			}
		}
		if (autoPlayManager.recording) {
			autoPlayManager.recordBoardFill(0, 0, 0,
					0, 0, 0, 0, 1);
		}

		bringToFront(newCards);
		gameView.setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				// A redeal clears the undo history, so it cannot be undone.
				if (undoManager != null) {
					undoManager.clear();
				}
				refreshBoard();
			}
		});
		gameView.moveCards(newCards, newPositions, 0.17f, 0);
	}

	@Override
	protected void runSafely(Runnable afterAction) {
		AppBean.playSoundEffect("se_undo");
		highlightThen(undoCard, afterAction);
	}

	@Override
	protected void startAutoComplete() {
		if (!nearSquare) {
			super.startAutoComplete();
		}
	}

	@Override
	protected void applyOptions() {
		super.applyOptions();
		if (gameId.equals("71")) {
			redealsLeft = -1;
		} else {
			redealsLeft = 2;
		}
	}

	@Override
	protected void refreshBoard() {
		for (TCard c : cards) {
			c.load(null);
		}
		for (TCard c : bottomCards) {
			c.load(null);
		}
		for (TCard c : bottomCards) {
			if (c.getListType() == 0) {
				c.setPoint(getTableauPoint(c.getListIndex(), c.getValue1()));
			} else if (c.getListType() == 8) {
				c.setPoint(pileX, pileY);
			}
		}
		int index = -1;
		for (ArrayList<TCard> column : tableau) {
			index++;
			for (TCard c : column) {
				c.setPoint(getTableauPoint(index, c.getValue1()));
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

	@Override
	protected Point getTableauPoint(int column, int value) {
		int traverse = 0;
		if (visibleCount < 13 && value >= visibleCount) {
			traverse = (int)(TCard.getStandardHeight() * 0.7f);
			value -= visibleCount;
			value += visibleCount - (13 - visibleCount);
		}
		float x = MiscUtils.scaleSum(TCard.getStandardWidth(), cardSpacing, value, tableauX);
		float y = tableauY + column * rowHeight + traverse;
		return new Point(x, y);
	}

	@Override
	protected boolean hasNoMoves() {
		for (ArrayList<TCard> column : tableau) {
			for (TCard c : column) {
				// A card that can move means the game continues. When auto moves are allowed, it
				// is moved and the scan goes on.
				if (findFreeSlot(c, null, null)) {
					if (!collectingHints) {
						return false;
					}
					collectHintCard(c, null);
				}
			}
		}
		// Zero means no redeals remain. Negative means unlimited; applyOptions stores -1 for
		// variant "71", and refillGaps never decrements it, so such a game never ends here.
		boolean noRedealsLeft = (redealsLeft <= 0 && redealsLeft >= 0);
		if (noRedealsLeft) {
			return true;
		}
		// While redeals remain and no move is pending, the next redeal is triggered automatically.
		if (hintCards.size() == 0) {
			collectHintCard(undoCard, null); // auto deal
		}
		return false;
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		if (playMode == 3) {
			return false;
		}
		for (ArrayList<TCard> column : tableau) {
			int no = 2;
			int type = -1;
			// Only slots 0 to 11 are checked. They must hold no 2 upward in one suit, and slot 12
			// may stay empty. playMode 3 never wins.
			for (int i = 0; i < 12; i++) {
				TCard c = findCardByValue(column, i);
				if (c == null) {
					handleNoMoves();
					return false;
				}
				if (type < 0) {
					type = c.type;
				}
				if (c.type != type || c.no != no) {
					handleNoMoves();
					return false;
				}
				no++;
			}
		}
		onGameClear();
		return true;
	}

	@Override
	protected void layoutCards(int boardWidth, int boardHeight) {
		if (visibleCount == 13) {
			rowHeight = (int)(TCard.getStandardHeight() * 1.2f);
		} else {
			rowHeight = (int)(TCard.getStandardHeight() * 1.8f);
		}
		computeCardSpacing(boardWidth);
		scoreView.setPosition(0, 0);
		pileX = (boardWidth / 2) - (TCard.getStandardWidth() / 2);
		pileY = (int)(TCard.getStandardHeight() * 0.2f);
		tableauY = (boardHeight - rowHeight * tableauCount) / 2;
		// Rows are centred vertically but never start above 6 pixels below the redeal card.
		tableauY = Math.max(tableauY, pileY + TCard.getStandardHeight() + 6);
		if (nearSquare) {
			pileY = (int)(tableauY - TCard.getStandardHeight() * 1.2f);
		}
	}

	@Override
	protected ArrayList<TCard> collectFromItem(AutoPlayManager.PlayItem playItem, ArrayList<TCard> board) {
		ArrayList<TCard> fromList = new ArrayList<TCard>();
		for (TCard c : board) {
			if (c.getValue1() == playItem.from.column) {
				fromList.add(c);
				break;
			}
		}
		return fromList;
	}

	@Override
	protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
		SparseArray<ArrayList<ArrayList<TCard>>> cardPiles = super.getStackArrays();
		if (tableau.size() > 0) {
			cardPiles.put(0, tableau);
		}
		return cardPiles;
	}

	@Override
	protected void moveCardTo(TCard tc, int listType, int listIndex, boolean touchable) {
		if (tc.getListType() == 0) {
			tableau.get(tc.getListIndex()).remove(tc);
		}
		tc.setListTypeIndex(listType, listIndex);
		tc.touchable = touchable;
		if (tc.getListType() == 0) {
			tableau.get(tc.getListIndex()).add(tc);
		}
		bringCardFront(tc);
	}

	@Override
	protected void placeTableauCard(TCard card, int index, int row, float leftAdjust) {
		tableau.get(index).add(card);
		card.setListTypeIndex(0, index);
		card.setValue1(row);
		Point p = getTableauPoint(index, row);
		p.x += leftAdjust;
		card.setPoint(p);
	}

	@Override
	protected void setupCards() {
		ArrayList<TCard> unorderedList = new ArrayList<TCard>();
		unorderedList.addAll(cards);
		buildBoard();
		for (int i = 0; i < tableauCount; i++) {
			for (int j = 0; j < 13; j++) {
				TCard c = unorderedList.remove(0);
				placeTableauCard(c, i, j, 0);
				c.toOpen(false);
				c.touchable = true;
			}
		}
		for (ArrayList<TCard> column : tableau) {
			// Runs backwards so removing by index does not skip a card. Each no 1 card leaves the
			// board, the deck and its parent, and its slot becomes a gap.
			for (int i = column.size() - 1; i >= 0; i--) {
				TCard c = column.get(i);
				if (c.no == 1) {
					column.remove(i);
					cards.remove(c);
					c.getParent().removeActor(c);
				}
			}
		}

		startDealAnimation();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		for (ArrayList<TCard> column : tableau) {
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

	@Override
	public synchronized TCard findCardNear(TCard dragCard, float x, float y)
	{
		for (TCard dest : bottomCards)
		{
			if (dragCard == dest) {
				continue;
			}
			// Only slot cards can be drop targets, never playing cards.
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

	@Override
	protected void onMoveFinished(ArrayList<TCard> fromList, AutoPlayManager.PlayItem play) {
		if (play.animeTogether != 0) {
			return;
		}
		super.onMoveFinished(fromList, play);
	}

	@Override
	public synchronized TCard findCardAt(float x, float y) {
		for (ArrayList<TCard> column : tableau) {
			for (TCard c : column) {
				if (!c.touchable) {
					continue;
				}
				if (c.contains(x, y)) {
					return c;
				}
			}
		}
		// The redeal card answers touches only while redeals remain or are unlimited.
		if (redealsLeft != 0) {
			if (undoCard.contains(x, y)) {
				return undoCard;
			}
		}
		return null;
	}

	@Override
	public synchronized void releaseView() {
		undoCard = null;
		super.releaseView();
	}

	@Override
	public boolean isRedealAllowed() {
		return false;
	}

	@Override
	public boolean supportsFlip() {
		return false;
	}

	@Override
	public boolean isAutoMoveEnabled() {
		return true;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> draggedCards, TCard newTarget) {
		if (!isTimerRunning()) {
			return false;
		}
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

	@Override
	protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem item) {}

	@Override
	public synchronized boolean onSingleTap(TCard tapCard)
	{
		if (super.onSingleTap(tapCard)) {
			return true;
		}
		if (! isTimerRunning()) {
			return true;
		}
		switch (tapCard.getListType()) {
			case 0:
				if (moveToFreeSlot(tapCard, null)) {
					AppBean.playSoundEffect("se_put_s");
				} else {
					AppBean.playSoundEffect("se_cancel");
					wiggleCard(tapCard);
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
		long intime = savedInstanceState.getLong("time", -1);
		// A missing or negative "time" means there is nothing to restore, so state is left
		// untouched.
		if (intime < 0) {
			return;
		}
		accumulatedTime = intime;

		super.restoreState(savedInstanceState);
		tableau = (ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("shuffle");
		// Defaults to -1, which counts as unlimited redeals.
		redealsLeft = savedInstanceState.getInt("restLeftover", -1);
		if (undoManager != null) {
			undoManager.restore(savedInstanceState);
		}

		buildBoard();
		for (ArrayList<TCard> column : tableau) {
			for (int i = 0; i < column.size(); i++) {
				TCard c = column.get(i);
				// Cards are re-added to deck so refreshBoard reloads them.
				cards.add(c);
			}
		}
	}

	@Override
	public void saveState(Bundle outState) {
		if (! isTimerRunning()) {
			return;
		}
		super.saveState(outState);
		outState.putSerializable("shuffle", tableau);
		outState.putInt("restLeftover", redealsLeft);
		if (undoManager != null) {
			undoManager.save(outState);
		}
	}

	@Override
	protected void computeCardSpacing(int boardWidth) {
		int avail = (int) (TCard.getStandardWidth() * 0.3f);
		int mesh = boardWidth - (TCard.getStandardWidth() * visibleCount);
		// The gap is capped at 0.3 card width. For example, with card width 60 and board 1000, the
		// cap is 18 and 220 / 14 = 15, so the gap is 15. The 13 columns then span 960, giving
		// tableauX 20.
		cardSpacing = Math.min(avail, mesh / (visibleCount + 1));
		int total = (TCard.getStandardWidth() + cardSpacing) * visibleCount - cardSpacing;
		mesh = boardWidth - total;
		tableauX = mesh / 2;
	}

	@Override
	public synchronized void updateLayoutForSize(int boardWidth, int boardHeight) {
		// スクリーンタイプに依存する設定
		int viewWidth = gameView.getViewWidth();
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
		setCardWidth(scaleByRatio(cardWidth, boardWidth, boardHeight, 1.0f));

		updateLayout(boardWidth, boardHeight);
	}

	@Override
	protected Point getTargetPoint(TCard card, int listType, int listIndex, int value) {
		return listType != 0 ? null : getTableauPoint(listIndex, value);
	}

}
