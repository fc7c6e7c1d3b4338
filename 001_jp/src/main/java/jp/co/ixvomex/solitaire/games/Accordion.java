/*
 * Runs an Accordion-style patience on top of MonteCarloBase. Cards are drawn from the stock one at
 * a time onto the end of a single tableau list, which is shown row by row across columnCount
 * columns. Two cards pair when they match in rank or suit and sit next to each other or three
 * places apart. removePair sends the earlier card to removedCards and moves the later one into its
 * slot; animateAutoMoves then slides every card whose index changed into its grid cell and ends
 * with updateStatus. Hints reuse the same pair scan through tryAutoMove, and dealIfStuck ends the
 * game once the stock is down to one card or fewer.
 */
package jp.co.ixvomex.solitaire.games;

import android.util.Log;
import android.util.SparseArray;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Accordion extends MonteCarloBase {
	public Accordion(CardGameView view,String name) {
		super(view, name);
		// Eight is only a starting value, because onResize recomputes columnCount from the screen
		// width.
		columnCount = 8;
		layoutVariant = 0;
		compactLayout = true;
	}
	// Same rank or same suit, and either next to each other or three places apart
	private boolean isMatchingPair(TCard card1, TCard card2) {
		if (card1.no != card2.no && card1.type != card2.type) {
			return false;
		}
		// A card compared with itself passes the rank test but gets iDiff 0, so it never matches.
		// Cards at indices 4 and 7 give iDiff 3 and match, while 4 and 6 give 2 and do not.
		int iDiff = Math.abs(tableau.indexOf(card1) - tableau.indexOf(card2));
		if (iDiff == 1 || iDiff == 3) {
			return true;
		}
		return false;
	}
	private void tryMatchCard(TCard card2) {
		// Only touchMode 2 lets a tapped tableau card look for a partner; every other mode just
		// plays the cancel sound.
		if (GameOptions.getInstance().touchMode == 2) {
			// The partner that comes first in tableau order wins, even when another card would
			// also match.
			for (TCard card1 : tableau) {
				if (card1 == card2) {
					continue;
				}
				if (isMatchingPair(card1, card2)) {
					AppBean.playSoundEffect("se_put_l");
					removePair(card1, card2);
					return;
				}
			}
			AppBean.playSoundEffect("se_cancel");
			rejectCard(card2);
			return;
		}
		AppBean.playSoundEffect("se_cancel");
	}
	@Override
	protected void onUpdate() {
		super.onUpdate();
		// Up to 20 draws run per update. drawWasteCard returns at once when the stock holds one
		// card or fewer, so the extra iterations do nothing.
		if (skipAnimation) {
			for (int i = 0; i < 20; i++) {
				drawWasteCard();
			}
		}
	}
	@Override
	protected boolean isTableauMove(AutoPlayManager.PlayItem item) {
		return (item.from.type==0&&item.to.type==0);
	}
	protected boolean tryAutoMove() {
		boolean result;
		searchingMoves = true;
		try {
			int n = tableau.size();
			if (n > 1) {
				// The scan stops at the first matching pair and queues just that one move. The j
				// == i case is harmless because isMatchingPair rejects distance 0.
				for (int i = 0; i < n; ++i) {
					TCard card1 = tableau.get(i);
					for (int j = 0; j < n; j++) {
						TCard card2 = tableau.get(j);
						if (isMatchingPair(card1, card2)) {
							addCandidateMove(card1, card2);
							return true;
						}
					}
				}
			}
			// A stock draw is proposed only when no pair exists, the stock has more than one card
			// and no candidate is queued yet. The result also counts candidates that were queued
			// before this call.
			if (stock.size() > 1) {
				if (candidateMoves.size() == 0) {
					addCandidateMove(stock.get(stock.size() - 1), null);
				}
			}
			result = (candidateMoves.size() > 0);
		} finally {
			// Resetting the flag in finally keeps it from staying set if the scan throws.
			searchingMoves = false;
		}
		return result;
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		if (gameState == 3) {
			return false;
		}
		// The last stock card is never drawn (drawWasteCard stops at one too), so the game counts
		// as stuck only once the stock is down to that card.
		if (stock.size() > 1) {
			return false;
		}
		int n = tableau.size();
		// With two or more tableau cards and no pair the game is over; with one card or none it
		// counts as cleared.
		if (n > 1) {
			for (int i = 0; i < n; ++i) {
				TCard card1 = tableau.get(i);
				for (int j = 0; j < n; j++) {
					TCard card2 = tableau.get(j);
					if(isMatchingPair(card1, card2)) {
						return false;
					}
				}
			}
			onGameOver();
			return false;
		}
		onGameCleared();
		return true;
	}
	@Override
	protected void layoutCards(int width, int height) {
		scoreAlign = stockLocation;
		removedX = MiscUtils.subtractCardWidth(width, 10);
		removedY = height - TCard.getStandardHeight() - 10;
		headerHeight = (int)( TCard.getStandardHeight() * (width > height ? 0.3f : 0.1f));
		scoreX = 10;
		if (1 == scoreAlign) {
			scoreX = MiscUtils.subtractCardWidth(width, 10);
			scoreView.setPosition(0, 0);
			if (width > height) {
				scoreX = (int) (scoreX - 0.3f * TCard.getStandardWidth());
			}
		} else {
			MiscUtils.setScorePosition(scoreView, width, 0);
			scoreX = 10;
			if (width > height) {
				scoreX = (int) (10+0.3f * TCard.getStandardWidth());
			}
		}
		// Example: width 800, card width 80 and 8 columns give a gap of (800-640)/9 = 17 and a
		// block width of 97*8-17 = 759, so tableauLeft is 20.
		columnGap = (width-TCard.getStandardWidth()*columnCount)/(columnCount+1);
		int w = ((TCard.getStandardWidth() +columnGap)*columnCount)  -columnGap;

		// 52 cards laid out row by row
		int rows = 52/columnCount;
		// 52/8 is 6 with remainder 4, so a seventh, partly filled row is added.
		if((52%columnCount)>0) {
			rows += 1;
		}

		int h = ((TCard.getStandardHeight() +columnGap)*rows) -columnGap;
		tableauLeft = (width- w) /2;
		// Centering is used unless it would place the grid above the header plus 1.1 card heights.
		tableauTop = (int)Math.max((height-h)/2,headerHeight+TCard.getStandardHeight()* 1.1f);
		if(width<height) {
			tableauTop = (int)Math.max(tableauTop,Score.baseSize+10+ columnGap);
		}
		// removed cards are parked off screen
		removedX = -TCard.getStandardWidth();
		removedY = 0;
		tableauX = tableauLeft;
		tableauY = tableauTop;
		columnSpacing = columnGap;
	}
	@Override
	protected boolean isValidAutoMove(AutoPlayManager.PlayItem item) {
		return item.from.type == 0 && item.to.type == 0;
	}
	protected ArrayList<TCard> collectMoveCards(AutoPlayManager.PlayItem item, ArrayList<TCard> cards2) {
		ArrayList<TCard> moved = new ArrayList<>();
		// Takes targetCount consecutive cards starting at from.column. It returns null as soon as
		// the list is too short, so callers must handle null.
		for (int i =0;i<item.targetCount;i++){
			if (cards2.size() > item.from.column + i) {
				moved.add(cards2.get(item.from.column + i));
			} else {
				Log.i("autoPlay", String.format(Locale.US, "no data i=%d,%d %d", i, cards2.size(), item.from.column + i));
				return null;
			}
		}
		return moved;
	}
	protected SparseArray<ArrayList<ArrayList<TCard>>> getCardLists() {
		// Keys 0, 1 and 2 are the same list types moveCardTo uses for tableau, removedCards and
		// stock; the waste list is not exposed here.
		SparseArray<ArrayList<ArrayList<TCard>>> result = new SparseArray<>();
		ArrayList<ArrayList<TCard>> c = new ArrayList<>();
		c.add(tableau);
		result.put(0, c);
		c = new ArrayList<>();
		c.add(removedCards);
		result.put(1, c);
		c = new ArrayList<>();
		c.add(stock);
		result.put(2, c);
		return result;
	}
	@Override
	protected void moveCardTo(TCard card,int listType, int listIndex, boolean touchable) {
		// The card is taken out of the list its recorded type names before it is given its new
		// type and index.
		switch (card.getListType()) {
		case 0:
			tableau.remove(card);
			break;
		case 1:
			removedCards.remove(card);
			break;
		case 2:
			stock.remove(card);
			break;
		case 3:
			waste.remove(card);
			break;
		}
		card.setListTypeIndex(listType, listIndex);
		switch (card.getListType()) {
		case 0:
			// pad with placeholder cards up to the target index
			while(listIndex>tableau.size()){
				tableau.add(new TCard(0,-1));
			}
			tableau.add(listIndex, card);
			break;
		case 1:
			removedCards.add(card);
			break;
		case 2:
			stock.add(card);
			break;
		case 3:
			waste.add(card);
			break;
		}
		card.touchable = touchable;
		refreshCardState(card);
	}
	protected void dealFromStock() {
		ArrayList<TCard> target = new ArrayList<>();
		target.addAll(deck);
		dealCards(target, false, 0, 3);
		onDealFinished();
	}
	@Override
	protected void refreshTableau() {
		updateStatus();
	}
	@Override
	protected void appendAutoMove(AutoPlayManager.PlayItem bestItem, ArrayList<TCard> targetCards, ArrayList<Point> targetPoints){
		if (bestItem.from.type == 0 && bestItem.to.type == 0) {
			collectMisplacedCards(targetCards, targetPoints);
		}
	}

	protected void drawWasteCard() {
		if (stock.size() <= 1) {
			return;
		}
		ArrayList<TCard> dealtCards = new ArrayList<>();
		ArrayList<Point> dealtPoints = new ArrayList<>();
		int dealn = 0;
		// The loop body runs at most once, so each call draws a single card.
		for (int i=0;i<1;i++) {
			if (stock.size() <= 1) {
				break;
			}
			int idx = tableau.size();
			TCard cardz = stock.get(stock.size() - 1);
			stock.remove(cardz);
			cardz.setListTypeIndex(0, idx);
			tableau.add(cardz);
			refreshCardState(cardz);
			cardz.toOpen(false);
			cardz.touchable = true;
			dealtCards.add(cardz);
			// The new card takes the next tableau index, and its cell follows from it: index 10
			// with 8 columns is column 2, row 1.
			dealtPoints.add(getCardPosition(idx % columnCount, idx / columnCount));
			dealn = dealn + 1;
		}
		if(undoLog.enabled&&dealn>0) {
			// The undo record is written after the move, so src is the stock size after removal
			// and dst is the first new tableau index.
			int dst = tableau.size()-dealn;
			int src = stock.size();
			undoLog.record(2, 0, src, dealn, 0, 0, dst);
		}
		gameView.setOnAnimationEnd(() -> {
			updateStockView();
			updateStatus();
		});
		// Without animation the cards jump straight to their grid points.
		if (skipAnimation) {
			int i = -1;
			for (TCard card1 : dealtCards) {
				i++;
				card1.setPoint(dealtPoints.get(i));
			}
		} else {
			AppBean.playSoundEffect("se_undo");
			gameView.animateDeal(dealtCards, dealtPoints, 0.17f, 0);
			onCardsDrawn();
		}
	}
	@Override
	protected void onMoveFinished(final ArrayList<TCard> moved, AutoPlayManager.PlayItem track){
		if(track.from.type==2) {
			updateStockView();
		}
		// Cards arriving on the tableau are turned face up, and cards sent to the removed list
		// (type 1) are hidden.
		switch(track.to.type){
			case 0:AppBean.playSoundEffect("se_undo");
				for(TCard c:moved){
					if(c.isClose()) {
						c.toOpen(false);
					}
				}
				break;
			case 1:AppBean.playSoundEffect("se_put_l");
				for(TCard c:moved){
					c.setVisible(false);
				}
				break;
		}
	}
	@Override
	protected boolean canAutoPlay(){
		return true;
	}
	protected boolean canStackCards(TCard card,TCard dst){
		return isMatchingPair(card,dst);
	}
	@Override
	public synchronized TCard findCardAt(float px, float py) {
		int dn = stock.size();
		// The top stock card is checked first and can be picked only if it is visible, touchable
		// and has a non-negative type.
		TCard c = stock.get(dn - 1);
		if ((c.isVisible()) && c.touchable) {
			if (c.type >= 0) {
				if (c.contains(px, py)) {
					return c;
				}
			}
		}
		if (GameOptions.getInstance().touchMode == 2) {
			for (TCard card : tableau) {
				// Tableau cards are scanned in order, and the first card that is not touchable or
				// not visible ends the search with null.
				if (card.touchable && card.isVisible()) {
					if (card.contains(px, py)) {
						return card;
					}
				} else {
					return null;
				}
			}
		}
		return null;
	}
	@Override
	protected void removePair(TCard src,TCard dst){
		int idx1=tableau.indexOf(src);
		int idx2=tableau.indexOf(dst);
		int dstIdx=Math.min(idx1,idx2);
		// If either card is not in the tableau, the pair is ignored.
		if(dstIdx<0){return;}
		TCard cm1;TCard cm2;
		if(idx1<idx2) {
			cm1 = src;cm2=dst;
		}else{
			cm1 = dst;cm2=src;
		}
		if(undoLog.enabled) {
			int dst1 = removedCards.size();
			// Two undo steps are logged. The first sends the earlier card to removedCards; the
			// second moves the later card from z-1, its index once the earlier card is gone, to
			// dstIdx.
			undoLog.record(0, 0, dstIdx,1,1,0, dst1);
			int z=Math.max(idx1,idx2);
			undoLog.record(0, 0, z-1,1,0,0, dstIdx);
		}
		// the earlier card leaves the tableau, the later one takes its place
		tableau.remove(cm1);
		removedCards.add(cm1);
		tableau.remove(cm2);
		cm1.setListTypeIndex(1, 0);
		cm1.setPoint(removedX, removedY);
		// Example: pairing indices 2 and 5 in [a0,a1,X,a3,a4,Y,a6] gives [a0,a1,Y,a3,a4,a6]. The
		// list shrinks by one, and a6 shifts left.
		tableau.add(dstIdx, cm2);
		animateAutoMoves();
	}
	@Override
	protected void animateAutoMoves() {
		if (!isInputEnabled()) {
			return;
		}
		final ArrayList<TCard> targetCards = new ArrayList<>();
		final ArrayList<Point> targetPoints = new ArrayList<>();
		collectMisplacedCards(targetCards, targetPoints);
		// When nothing needs moving and the stock is spent, the status is refreshed directly
		// instead of after an animation.
		if (targetCards.size() <= 0) {
			if (stock.size() <= 1) {
				updateStatus();
				return;
			}
		}
		gameView.setOnAnimationEnd(
			Accordion.this::updateStatus
		);
		gameView.animateMove(targetCards, targetPoints, 0.17f, 0, true);
	}

	protected void collectMisplacedCards(ArrayList<TCard> targetCards, ArrayList<Point> targetPoints){
		ArrayList<TCard> tmp = new ArrayList<>();
		// The scan runs over a copy. A card whose stored index differs from its position gets its
		// new index and target point, unless it is already listed or already sits at that point.
		tmp.addAll(tableau);
		int i = -1;
		for (TCard card : tmp) {
			i++;
			if (card.getListIndex() != i && targetCards.indexOf(card) < 0) {
				Point point = getCardPosition(i % columnCount, i / columnCount);
				if(point.x==card.getPoint().x && point.y==card.getPoint().y) {
					continue;
				}
				card.setListTypeIndex(0, i);
				targetCards.add(card);
				targetPoints.add(point);
			}
		}
	}
	@Override
	public synchronized boolean onSingleTap(TCard tapped) {
		// The base class sees the tap first; a tap is always reported as handled, even while input
		// is disabled.
		if (super.onSingleTap(tapped)) {
			return true;
		}
		if (!isInputEnabled()) {
			return true;
		}
		// Tableau taps try to pair the card, stock taps draw a card, and taps on other list types
		// do nothing.
		switch(tapped.getListType()) {
			case 0:
			tryMatchCard(tapped);
			break;
		case 2:
			drawWasteCard();
			break;
		}
		return true;
	}
	@Override
	protected void updateCardIndices(ArrayList<TCard> targetCards, ArrayList<TCard> backup, AutoPlayManager.PlayItem bestItem) {
		if (bestItem.to.type == 0) {
			for (TCard card1 : targetCards) {
				// After a move onto the tableau, each moved card's stored index is synced with its
				// real position in the list.
				card1.setListTypeIndex(0, tableau.indexOf(card1));
			}
		}
	}
	public synchronized void onResize(int width, int height) {
		int baseCardWidth = Math.min(width,height);
		// The starting card width is the shorter side divided by 9 in landscape or 10 in portrait.
		// If calcCardWidth returns 108 for a 1080-wide portrait screen, columnCount becomes
		// 1080/109 = 9.
		if (width > height) {
			baseCardWidth = calcCardWidth(baseCardWidth / 9, width, height,1.0f);
		} else {
			baseCardWidth = calcCardWidth(baseCardWidth / 10, width, height,1.0f);
		}
		columnCount = width / (baseCardWidth + 1);
		setCardWidth(baseCardWidth);
		applyLayout(width, height);
	}
	protected void onDeckChanged(int deckindex) {
	}

	@Override
	protected void collectExtraMoves(ArrayList<TCard> targetCards, ArrayList<Point> targetPoints) {
	}

	// CardGame の名前で呼ばれる口
	@Override protected boolean collectHintCards() { collectingHints = true; boolean found = tryAutoMove(); collectingHints = false; return found; }
	/**
	 * These overrides forward the base class's hook calls to the helpers defined above.
	 */
	@Override protected ArrayList<TCard> collectFromItem(AutoPlayManager.PlayItem item, ArrayList<TCard> sourceList) { return collectMoveCards(item, sourceList); }
	@Override protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() { return getCardLists(); }
	@Override protected void dealToStock() { dealFromStock(); }
	@Override protected boolean canStack(TCard card1, TCard card2) { return canStackCards(card1, card2); }
	@Override public void updateLayoutForSize(int width, int height) { onResize(width, height); }

	/**
	 * Only handleNoMoves asks, and dealIfStuck calls it once no pair is left and the stock is
	 * down to its last card.
	 */
	@Override
	protected boolean hasNoMoves() {
		return true;
	}

	@Override
	public boolean supportsActiveHint() {
		return true;
	}
}
