/*
 * Plays a pyramid patience. dealCards lays out seven rows, with row r holding r+1 cards, and
 * passes the remaining cards to dealRest. A tap or a drop then removes either one free card worth
 * pairTotal on its own, or two free cards whose values add up to pairTotal, into foundation. Each
 * pyramid card keeps its row in value1 and its column in listIndex, and blocking, layout, hit
 * tests and hints all read those two numbers. Play removes cards only through moveCards, which
 * scores the move, records it for auto play, animates it and uncovers cards. The trailing
 * overrides map the CardGame hooks onto these methods, and game code 116 has its own waste rules.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class Pyramid extends CardGame {
	/**
	 * Pyramid cards, kept in row order and then column order: dealCards appends them that way and
	 * moveCardTo reinserts cards to keep it.
	 */
	ArrayList<TCard> pyramid = new ArrayList<TCard>();
	/**
	 * Every removed card, drawn at the rest position. tryComplete ignores this list and looks only
	 * at whether pyramid is empty.
	 */
	ArrayList<TCard> foundation = new ArrayList<TCard>();
	/**
	 * originX is the x of column 0 in the bottom row. originY is the y of the top row. Both are
	 * set by computeLayout.
	 */
	protected int originX, originY;
	/**
	 * Position of the pile of removed cards. This is the opposite corner from the stock.
	 */
	protected int restX, restY;
	/**
	 * Number of pyramid rows. Row r holds r+1 cards, so seven rows deal 28 cards.
	 */
	int rowCount = 7;
	/**
	 * Horizontal gap between cards in a row. computeLayout overwrites it with 2.
	 */
	int cardGap = 5;
	/**
	 * Set for codes 6, 8 and 116, where every pyramid card is dealt face up.
	 */
	boolean allFaceUp;
	/**
	 * Target sum. It is 13 by default and 14 for codes 7 and 8. With 13, a card numbered 13 goes
	 * alone, and a 6 with a 7 makes a pair.
	 */
	int pairTotal = 13;
	boolean pairMode;
	boolean portraitLayout;
	/**
	 * Vertical step between rows, half a card height, so each row overlaps the one above it.
	 */
	int rowSpacing;
	// 3 = 自由に動かせる
	int playMode;
	
	public Pyramid(CardGameView iv, String variation) {
		// view and gameCode duplicate CardGame members under this class's names, so they are set
		// here as soon as super returns.
		super(iv, variation);
		view = iv;
		gameCode = variation;
		instantMode = fromSelectGame;
		pairMode = true;
		// Code 116 ignores the easy stock option and keeps whatever stockOpen the base set.
		if ( !gameCode.equals( "116" ) ) {
			stockOpen = GameOptions.getInstance().easyStockOpen;
		}
		hasWaste = stockOpen;
		if ( gameCode.equals( "6" ) || gameCode.equals( "8" ) || gameCode.equals( "116" ) ) {
			allFaceUp = true;
		}
		if ( gameCode.equals( "7" ) || gameCode.equals( "8" ) ) {
			pairTotal = 14;
		}
	}
	
	/**
	 * Runs after each removal's animation. It calls toOpen(false) again on cards that
	 * updateCardStates flagged and opened.
	 */
	private void clearCloseForDisplay() {
        for ( TCard card : pyramid ) {
        	if ( card.isCloseForDisplay() && card.isOpen() ) {
        		card.toOpen( false );
        	}
        }
	}
	
	/**
	 * Makes every uncovered pyramid card touchable. A card that is still face down is also marked
	 * closeForDisplay and turned face up.
	 */
	private void updateCardStates() {
        for (TCard c : pyramid ) {
        	if ( !isBlocked( c ) ) {
        		if ( c.isClose() ) {
            		c.setCloseForDisplay( true );
            		c.toOpen( false );
        		}
        		c.touchable = true;
        	}
        }
	}
	
	/**
	 * Returns how many waste cards, counted from the top, can be played. This is normally 1. For
	 * code 116 it is 2 when the top waste card has value1 0, because recycleLeftover gives the new
	 * top 0 and the card beneath it 1.
	 */
	private int getAccessibleCount() {
		int kirisute = 1;
		if ( gameCode.equals( "116" ) ) {
			int openCount = leftoverOpen.size();
			if ( openCount > 0 && leftoverOpen.get(openCount - 1).getValue1() == 0 ) {
				kirisute = 2;
			}
		}
		return kirisute;
	}
	
	/**
	 * stride shifts shorter rows right by half a card per missing card, which centres the pyramid.
	 * With a card width of 100, a gap of 2 and an originX of 44, row 0 column 0 lands at x 344 and
	 * row 6 column 3 at x 350.
	 */
	private Point getCardPosition(int pileNo, int row) {
		int stride = rowCount - row - 1;
		int xx = (int)( stride * TCard.getStandardWidth() * 0.5 );
		Point point = new Point();
		point.x = ( TCard.getStandardWidth() + cardGap ) * pileNo + originX + xx;
		point.y = row * rowSpacing + originY;
		return point;
	}
	
	/**
	 * A card at row r and column c is covered by the cards at row r+1, columns c and c+1. It
	 * counts as blocked while either of those is still in pyramid.
	 */
	private boolean isBlocked(TCard c) {
		int row = c.getValue1() + 1;
		int pileNo = c.getListIndex();
		int pileNo2 = c.getListIndex() + 1;
		for ( TCard rowCard : pyramid ) {
			if ( rowCard.getValue1() == row ) {
				if ( pileNo == rowCard.getListIndex() || pileNo2 == rowCard.getListIndex() ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Counts the occupied neighbour slots in the card's own row. An edge card starts at 1, because
	 * its missing side counts as occupied. Example: row 6, column 0 gives leftPileNo -1, so depth
	 * starts at 1, and it rises to 2 if column 1 is still there.
	 */
	private int countBlockers(TCard targetCard) {
		int depth = 1;
		int r0 = targetCard.getValue1();
		int pileNo = targetCard.getListIndex();
		// The pre-decrement changes pileNo too, but pileNo is not read again after this.
		int leftPileNo = --pileNo;
		int rightPileNo = targetCard.getListIndex() + 1;
		if ( leftPileNo >= 0 && rightPileNo < r0 + 1 ) {
			depth = 0;
		}
		for ( TCard rowCard : pyramid ) {
			if ( rowCard.getValue1() == r0 ) {
				if ( rightPileNo == rowCard.getListIndex() || leftPileNo == rowCard.getListIndex() ) {
					depth++;
				}
			}
		}
		return depth;
	}
	
	private void moveCards(final TCard from, final TCard to) {
		boolean fromIsLeftover = from.getListType() == 3;
		boolean refreshLeftover = fromIsLeftover;
		int fromType = from.getListType();
		int fromPos = 0;
		// Source and target indexes must be read before the cards are removed below. Otherwise
		// indexOf would return -1.
		if ( autoPlay.recording ) {
			if ( fromType == 3 ) {
				fromPos = leftoverOpen.indexOf( from );
			}
			else {
				fromPos = pyramid.indexOf( from );
			}
		}
		int toType = 0;
		int toPos = 0;
		if ( to != null && autoPlay.recording ) {
			toType = to.getListType();
			if ( toType == 3 ) {
				toPos = leftoverOpen.indexOf( to );
			}
			else {
				toPos = pyramid.indexOf( to );
			}
		}
		// Each card taken from the pyramid, as opposed to the waste, scores 10, so a pyramid pair
		// scores 20.
		if ( from.getListType() == 0 ) {
			addScore( 10 );
		}
		if ( to != null && to.getListType() == 0 ) {
			addScore( 10 );
		}
		pyramid.remove( from );
		leftoverOpen.remove( from );
		from.setListType( 1 );
		foundation.add( from );
		if ( to != null ) {
			// The waste display is refreshed whenever either card came from the waste.
			refreshLeftover = fromIsLeftover || to.getListType() == 3;
			pyramid.remove( to );
			leftoverOpen.remove( to );
			to.setListType( 1 );
			foundation.add( to );
		}
		countMove();
		// This callback is registered before animateCards starts. The state check and flag
		// clearing wait for the animation.
		view.runAfterAnimation(new Runnable() {
			public void run() {
		        clearCloseForDisplay();
				checkGameState();
			}
		});
		if ( autoPlay.recording ) {
			// cno is the foundation index of the last card added, which is to when there is a
			// pair.
			int cno = foundation.size() - 1;
			if ( to == null ) {
				autoPlay.addMove(fromType, 0, fromPos, 1, 1, 0, cno);
			}
			else {
				autoPlay.addPairMove(fromType, 0, fromPos, toType, 0, toPos, 1, 0, cno);
			}
		}
		ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.add( from );
		Point restPoint = getRestPosition();
		ArrayList<Point> points = new ArrayList<Point>();
		points.add( restPoint );
		if ( to != null ) {
			cards.add( to );
			points.add( restPoint );
		}
		// When a waste card leaves, shiftLeftover appends to cards and points, so the remaining
		// waste cards animate together with the removed ones.
		if ( refreshLeftover ) {
			shiftLeftover( cards, points );
		}
		// Runs after the removal, so that cards uncovered by it become touchable and face up.
		updateCardStates();
		if ( GameOptions.getInstance().autoMove ) {
			// autoMoveCard calls moveCards on success, which queues another autoMoveCard. This
			// chain repeats until no lone pairTotal card is reachable.
			view.runAfterAnimation(new Runnable() {
				public void run() {
					autoMoveCard( from, false );
				}
			});
		}
		AppBean.playSoundEffect( "se_put_l" );
		view.animateCards( cards, points, 0.14f, 0 );
	}
	
	/**
	 * The auto move option: after a removal, the first reachable card that makes pairTotal on its
	 * own is removed as well, and moveCards comes back here after that removal. Pairs are left to
	 * the player. The arguments (the card just removed, false) do not change which card moves.
	 */
	private void autoMoveCard(TCard removedCard, boolean paired) {
		if ( gameView == null ) {
			return;
		}
		ArrayList<TCard> candidates = new ArrayList<TCard>();
		for ( TCard card : pyramid ) {
			if ( card.touchable && !card.isClose() && !isBlocked( card ) ) {
				candidates.add( card );
			}
		}
		int kirisute = getAccessibleCount();
		for ( int i = 0; i < kirisute; i++ ) {
			int idx = leftoverOpen.size() - i - 1;
			if ( idx >= 0 ) {
				candidates.add( leftoverOpen.get( idx ) );
			}
		}
		// Candidates are in pyramid row order first, then waste top first, so the topmost free row
		// wins.
		for ( TCard card : candidates ) {
			if ( card.no == pairTotal ) {
				moveCards( card, null );
				return;
			}
		}
	}
	
	private boolean tryMove(TCard from, TCard to) {
		if ( !isValidPair( from, to ) ) {
			return false;
		}
		moveCards( from, to );
		return true;
	}
	
	protected void initDealState() {
		// Value that resetGame copies into redealsLeft for each new deal.
		restLeftover = 2;
	}
	
	protected void layoutCards() {
		for ( TCard card : allCards ) {
			card.load();
		}
		// baseCards holds the stock's base card, which restoreState takes from leftover's first
		// element.
		for ( TCard card : baseCards ) {
			card.load();
		}
		for ( TCard card : pyramid ) {
			card.setPoint( getCardPosition( card.getListIndex(), card.getValue1() ) );
		}
		for ( TCard card : leftover ) {
			Point point = getLeftoverPosition();
			card.setPoint( point );
		}
		for ( TCard card : leftoverOpen ) {
			Point point = getLeftoverPosition();
			Vector2 offset = getCardOffset( card, 1, card.getValue1() );
			point.x += offset.x;
			point.y += offset.y;
			card.setPoint( point );
		}
		for ( TCard card : foundation ) {
			card.setPoint( getRestPosition() );
		}
	}
	
	/**
	 * With code 116, a single waste card counts as empty. Otherwise any waste card counts as a
	 * pending move.
	 */
	protected boolean isLeftoverEmpty() {
		if ( gameCode.equals( "116" ) ) {
			return leftoverOpen.size() < 2;
		}
		else {
			return leftoverOpen.size() < 1;
		}
	}
	
	/**
	 * Returns false as soon as a face-down free card exists, since turning it is a move. It then
	 * checks lone pairTotal cards and pairs among the free pyramid and waste cards.
	 */
	protected boolean isStuck() {
		for ( TCard card : pyramid ) {
			if ( card.isClose() && !isBlocked( card ) ) {
				addHint( card, null );
				return false;
			}
		}
		ArrayList<TCard> cards = new ArrayList<TCard>();
		for ( TCard c : pyramid ) {
			if ( !c.touchable || isBlocked( c ) ) continue;
			cards.add( c );
		}
		int kirisute = getAccessibleCount();
		for ( int i = 0; i < kirisute; i++ ) {
			int idx = leftoverOpen.size() - i - 1;
			if ( idx >= 0 ) {
				cards.add( leftoverOpen.get( idx ) );
			}
		}
		// Every ordered pair is checked, so in hint mode each match is offered several times and
		// the loops never return early. The result then rests only on canDeal.
		for ( TCard fromCard : cards ) {
			for ( TCard toCard : cards ) {
				if ( fromCard.no == pairTotal ) {
					if ( collectHints ) {
						addHint( fromCard, null );
					}
					else {
						return false;
					}
				}
				if ( toCard.no == pairTotal ) {
					if ( collectHints ) {
						addHint( toCard, null );
					}
					else {
						return false;
					}
				}
				if ( fromCard != toCard && fromCard.no + toCard.no == pairTotal ) {
					if ( collectHints ) {
						addHint( fromCard, toCard );
					}
					else {
						return false;
					}
				}
			}
		}
		// With no pair available but a deal possible, the stock top becomes the hint, and the game
		// is not stuck.
		if ( canDeal() ) {
			if ( hints.size() == 0 ) {
				addHint( leftover.get( leftover.size() - 1 ), null );
			}
			return false;
		}		
		return true;
	}
	
	/**
	 * The game is won exactly when pyramid is empty. The stock and waste do not need to be
	 * cleared.
	 */
	protected synchronized boolean tryComplete() {
		if ( pyramid.size() > 0 ) {
			onNotCleared();
			return false;
		}
		onCleared();
		return true;
	}
	
	protected void computeLayout(int w, int h) {
		layoutMode = GameOptions.getInstance().stockLocation;
		cardGap = 2;
		rowSpacing = (int)( 0.5 * TCard.getStandardHeight() );
		// Centres the bottom row. With w 800, a card width of 100 and a gap of 2, the row spans
		// 102*7-2 = 712, giving x 44.
		int x = ( w - ( ( TCard.getStandardWidth() + cardGap ) * rowCount - cardGap ) ) / 2;
		int y = ( h - ( ( rowCount * rowSpacing ) + TCard.getStandardHeight() ) ) / 2;
		originX = x;
		originY = y + TCard.getStandardHeight() / 2;
		stockY = (int)( getHeaderHeight( w, h ) + Score.baseSize );
		int f4 = 10;
		// When mirrored, the stock goes on the right and the rest pile on the left. Otherwise it
		// is the other way round.
		if ( isMirrored() ) {
			headerActor.setPosition( w - headerActor.getWidth(), 0 );
			stockX = (int)( w - TCard.getStandardWidth() * 1.2f - f4 );
			restX = f4;
		}
		else {
			headerActor.setPosition( 0, 0 );
			stockX = (int)( 10 + ( TCard.getStandardWidth() * 0.2f ) );
			restX = w - TCard.getStandardWidth() - f4;
		}
		restY = stockY;
		if ( Score.layoutVariant == 2 ) {
			originY = (int)( originY - TCard.getStandardHeight() * 0.3f );
			originX = (int)( ( 1 == layoutMode ? -TCard.getStandardWidth() : TCard.getStandardWidth() ) * 0.3f + originX );
		}
		else {
			originY = (int)( 0.3f * TCard.getStandardHeight() + originY );
		}
		// keep the bottom row inside the screen
		if ( originY + ( ( rowCount * rowSpacing ) + TCard.getStandardHeight() - rowSpacing ) > h ) {
			originY = (int)( h - ( ( rowCount * rowSpacing ) + TCard.getStandardHeight() - rowSpacing ) - TCard.getStandardHeight() * 0.2f );
		}
		portraitLayout = false;
		
        // Portrait with layoutMode 2 or 3 moves the stock to the bottom. Mode 3 places it right of
        // centre and mode 2 left of centre.
        if ( w < h && ( 3 == layoutMode || 2 == layoutMode ) ) {
			portraitLayout = true;
			stockY = (int)(h - TCard.getStandardHeight() - MyHelpers.getDensity() * 18 - MyHelpers.getDensity() * 0);
			if ( 3 == layoutMode ) {
	        	stockX = w / 2 + ( TCard.getStandardWidth() / 2 );
			}
			else if ( 2 == layoutMode ) {
	        	stockX = (int)(w / 2 - ( 1.5 * TCard.getStandardWidth() ));
			}
			originY = (int)(originY - TCard.getStandardHeight() * 0.5f);
			
			if ( instantMode ) {
				originY = (int)(h * 0.03f);
				stockY = (int)(h * 0.5f);
			}
		}
		// The base origin follows the stock, which is where getLeftoverPosition draws it.
		baseX = stockX;
		baseY = stockY;
	}
	
	/**
	 * Registers pyramid as stack key 0 and foundation as key 1, matching the list types used in
	 * moveCards and moveCardTo.
	 */
	protected SparseArray<ArrayList<ArrayList<TCard>>> getCardLists() {
		SparseArray<ArrayList<ArrayList<TCard>>> superMap = super.getStackArrays();
		if ( pyramid != null) {
			ArrayList<ArrayList<TCard>> iplane = new ArrayList<ArrayList<TCard>>();
			iplane.add( pyramid );
			superMap.put( 0, iplane );
		}
		if ( foundation != null ) {
			ArrayList<ArrayList<TCard>> column = new ArrayList<ArrayList<TCard>>();
			column.add( foundation );
			superMap.put( 1, column );
		}
		return superMap;
	}
	
	@Override
	protected void moveCardTo(TCard c, int listType2, int plane2, boolean s0) {
		int lt1 = c.getListType();
		switch ( lt1 ) {
		case 0: // pyramid
			pyramid.remove( c );
			break;
		case 1: // alignment
			foundation.remove( c );
			break;
		case 2: // leftover
			leftover.remove( c );
			break;
		case 3: // leftoverOpen
			leftoverOpen.remove( c );
			break;
		}
		c.setListTypeIndex( listType2, plane2 );
		int lt2 = c.getListType();
		switch ( lt2 ) {
		case 0: // pyramid
			// plane2 is the column in the card's row (value1): the card goes back before the first
			// card of a later row or column, so the list keeps the rows in order.
			int at = 0;
			while ( at < pyramid.size() && ( pyramid.get( at ).getValue1() < c.getValue1()
					|| pyramid.get( at ).getValue1() == c.getValue1() && pyramid.get( at ).getListIndex() < plane2 ) ) {
				at++;
			}
			pyramid.add( at, c );
			break;
		case 1: // alignment
			foundation.add( c );
			break;
		case 2: // leftover
			leftover.add( c );
			break;
		case 3: // leftoverOpen
			// Code 116 appends a card with value1 0. A card with value1 1 goes beneath the top
			// card, unless the waste is empty or the top already has value1 1, in which case it is
			// appended.
			if ( gameCode.equals( "116" ) ) {
				int siz = this.leftoverOpen.size();
				if ( c.getValue1() == 0 || siz <= 0 || this.leftoverOpen.get( siz - 1 ).getValue1() == 1 ) {
					this.leftoverOpen.add( c );
				}
				else {
					this.leftoverOpen.add( siz - 1, c );
				}
			}
			else {
				this.leftoverOpen.add( c );
			}
			break;
		}
		c.touchable = s0;
		bringToFront( c );
	}
	
	protected void dealCards() {
		ArrayList<TCard> cards = new ArrayList<TCard>();
		cards.addAll( allCards );
		int plane, col;
		int quoter = 1;
		// Takes cards from the front of allCards in order. Row r receives columns 0 to r, so the
		// pyramid list ends up in row order.
		for ( plane = 0; plane < rowCount; plane++ ) {
			for ( col = 0; col < quoter; col++ ) {
				TCard card = cards.remove( 0 );
				if ( allFaceUp ) {
					card.toOpen( false );
				}
				pyramid.add( card );
				card.setListTypeIndex( 0, col );
				card.setValue1( plane );
				Point point = getCardPosition( col, plane );
				point.x += 0;
				card.setPoint( point );
			}
			quoter++;
		}
        // Only the bottom row starts face up and touchable. Higher rows wait for updateCardStates
        // to uncover them.
        for ( TCard card : pyramid ) {
        	if ( card.getValue1() == rowCount - 1 ) {
        		card.touchable = true;
        		card.toOpen( false );
        	}
        }
        // The rest of the cards go to dealRest, with no animation and list type 3.
        dealRest( cards, false, 0, 3 );
        finishDeal();
	}
	
	/**
	 * Returns a new Point on each call, so callers can change it without moving the rest pile.
	 */
	protected Point getRestPosition() {
		Point point = new Point( restX, restY );
		return point;
	}
	
	protected void addAutoPlayCards(AutoPlayManager.PlayItem ai, ArrayList<TCard> cards, ArrayList<Point> points) {
		// For code 116, an auto play move into the waste also moves the card under the top to the
		// offset-1 slot, which mirrors what recycleLeftover does.
		if ( this.gameCode.equals( "116" ) ) {
			if ( ai.to.type == 3 ) {
				int openCount = leftoverOpen.size();
				if ( openCount > 1 ) {
					TCard head = leftoverOpen.get( openCount - 2 );
					cards.add( head );
					Point leftoverPoint = getLeftoverPosition();
					Vector2 offset = getCardOffset( head, 1, 1 );
					leftoverPoint.x += offset.x;
					leftoverPoint.y += offset.y;
					points.add( leftoverPoint );
				}
			}
		}
	}
	
	/**
	 * Codes other than 116, and a leftover of one card or less, use the base redeal.
	 */
	protected void recycleLeftover() {
		if ( !gameCode.equals( "116" ) ) {
			super.redealStock();
			return;
		}
		if ( leftover.size() <= 1 ) {
			super.redealStock();
			return;
		}
		
        ArrayList<TCard> cards2 = new ArrayList<TCard>();
        ArrayList<Point> points2 = new ArrayList<Point>();
		// The current top drops to slot 1 (value1 1), making room for the new card.
		int siz = leftoverOpen.size();
		if ( siz > 0 ) {
			TCard card1 = leftoverOpen.get( siz - 1 );
			bringToFront( card1 );
			Point leftoverPoint = getLeftoverPosition();
			card1.setValue1( 1 );
			Vector2 offset = getCardOffset( card1, 1, 1 );
			cards2.add( card1 );
			points2.add( new Point( leftoverPoint.x + offset.x, leftoverPoint.y + offset.y ) );
		}
		// The loop body runs once, with i 0. The size check above already guarantees more than one
		// stock card.
		for ( int i = 0; i < 1; i++ ) {
			int leftoverCount = leftover.size();
			if ( leftoverCount <= 1 ) {
				break;
			}
			TCard card = leftover.get( leftoverCount - 1 );
			leftover.remove( card );
			card.setListTypeIndexRev( 3, leftoverOpen.size() );
			leftoverOpen.add( card );
			card.setValue1( i );
			card.noAutoMove = false;
			card.toOpen( true );
			bringToFront( card );
			card.touchable = true;
			Vector2 offset = getCardOffset( card, 1, i );
			cards2.add( card );
			points2.add( new Point( card.getPoint().x + offset.x, card.getPoint().y + offset.y ) );
		}
		if ( cards2.size() <= 0) {
			return;
		}
		if ( autoPlay.recording ) {
			// leftover.size() is read after the removal, so it equals the moved card's former
			// index.
			autoPlay.addMove(2, 0, leftover.size(), 1, 3, 0, leftoverOpen.size() - 1);
		}

		// Instant mode places the cards directly and skips both the sound and countMove.
		if ( instantMode ) {
			int i2 = -1;
			for ( TCard card : cards2) {
				i2++;
				card.setPoint( points2.get(i2) );
			}
			updateLeftoverCount();
			checkGameState();
		}
		else {
			AppBean.playSoundEffect("se_undo");
			view.runAfterAnimation(new Runnable() {
				public void run() {
					updateLeftoverCount();
					Pyramid.this.checkGameState();
				}
			});
			view.animateCards(cards2, points2, instantMode ? 0 : 0.1f, 0);
			countMove();
		}
	}
	
	/**
	 * Hit test that returns a one-card list: first a free face-up pyramid card, then an accessible
	 * waste card. It returns null on a miss.
	 */
	public synchronized ArrayList<TCard> getTouchedCards(float x, float y) {
		ArrayList<TCard> cardsFound = null;
		for ( TCard card : pyramid ) {
			if ( card.touchable && card.isVisible() && !card.isClose() && !isBlocked( card ) ) {
				if ( card.contains( x, y ) ) {
					cardsFound = new ArrayList<TCard>();
					cardsFound.add( card );
					return cardsFound;
				}
			}
		}
		int kirisute = getAccessibleCount();
		for ( int i = 0; i < kirisute; i++ ) {
			int idx = leftoverOpen.size() - i - 1;
			if ( idx >= 0 ) {
				TCard card = leftoverOpen.get( idx );
				if ( card.touchable && card.isVisible() && !card.isClose() ) {
					if ( card.contains( x, y ) ) {
						cardsFound = new ArrayList<TCard>();
						cardsFound.add( card );
						return cardsFound;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * With playMode 3, any pair passes. Otherwise from plus to, with to counting 0 when null, must
	 * equal pairTotal.
	 */
	protected boolean isValidPair(TCard from, TCard to) {
		if ( playMode == 3 ) {
			return true;
		}
		int no0 = 0;
		if ( to != null ) {
			no0 = to.no;
		}
		if ( from.no + no0 != pairTotal ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Drop targets are free pyramid cards other than the dragged one, then accessible waste cards.
	 * The waste is checked only by position.
	 */
	public synchronized TCard findDropTarget(TCard fromCard, float dropX, float dropY) {
		for ( TCard card : pyramid ) {
			if (card.touchable && card.isVisible() && fromCard != card && !card.isClose() && !isBlocked(card)) {
                if (card.contains(dropX, dropY)) {
                    return card;
                }
			}
		}
		int kirisute = getAccessibleCount();
		for ( int i = 0; i < kirisute; i++ ) {
			int idx = leftoverOpen.size() - i - 1;
			if ( idx >= 0 ) {
				TCard card = leftoverOpen.get( idx );
	    		if ( ( fromCard != card ) && card.contains( dropX, dropY ) )
	                return card;
			}
		}
		return null;
	}
	
	protected void resetOffsets() {
		// Calls the base directly because adjustBaseOrigin is overridden to call this method.
		super.adjustBaseOrigin();
		originX += 0;
		originY += 0;
		restX += 0;
		restY += 0;
	}
	
	public synchronized TCard getCardAt(float x, float y) {
		for ( TCard card : pyramid ) {
			if ( card.touchable && card.isVisible() && !card.isClose() && !isBlocked( card ) ) {
				if ( card.contains( x, y ) ) {
					return card;
				}
			}
		}
		// Unlike getTouchedCards, this also returns the stock top, so a tap on the stock can deal.
		if ( leftover.size() > 0 ) {
			TCard topCard = leftover.get( leftover.size() - 1 );
			if ( topCard.touchable && !topCard.isHidden() ) {
				if ( topCard.contains( x, y ) ) {
					return topCard;
				}
			}
		}
		int kirisute = getAccessibleCount();
		for ( int i = 0; i < kirisute; i++ ) {
			int idx = leftoverOpen.size() - i - 1;
			if ( idx >= 0 ) {
				TCard card = leftoverOpen.get( idx );
				if ( card.touchable && card.isVisible() && !card.isClose() ) {
					if ( card.contains( x, y ) ) {
						return card;
					}
				}
			}
		}
		return null;
	}
	
	protected boolean tryAutoMove(TCard fromCard) {
		// Only touch mode 2 searches for a partner. Other modes just play the cancel sound.
		if ( GameOptions.getInstance().touchMode == 2 ) {
			TCard targetCard = null;
			int minBlocks = 0;
			int maxRow = -1;
			for ( TCard card : pyramid ) {
				if ( card.isOpen() && !isBlocked( card ) ) {
					if ( card != fromCard ) {
						if ( isValidPair( fromCard, card ) ) {
							// Prefers the lowest row, and within that row the card with the fewest
							// blockers. Example: if rows 6 and 5 both hold a partner, the row 6
							// card wins. Two row-6 partners are then compared by countBlockers,
							// and on a tie the first one stays.
							if ( card.getValue1() > maxRow ) {
								maxRow = card.getValue1();
								minBlocks = countBlockers( card );
								targetCard = card;
							}
							else if ( card.getValue1() == maxRow ) {
								int blocks = countBlockers( card );
								if ( blocks < minBlocks ) {
									maxRow = card.getValue1();
									targetCard = card;
									minBlocks = blocks;
								}
							}
						}
					}
				}
			}
			if ( targetCard != null ) {
				return tryMove( fromCard, targetCard );
			}
			else {
				// Waste cards are tried only when no pyramid partner exists.
				int kirisute = getAccessibleCount();
				for ( int i = 0; i < kirisute; i++ ) {
					int idx = leftoverOpen.size() - i - 1;
					if ( idx >= 0 ) {
						TCard card = leftoverOpen.get( idx );
						if ( card != fromCard ) {
							if ( isValidPair( fromCard, card ) ) {
								return tryMove( fromCard, card );
							}
						}
					}
				}
				AppBean.playSoundEffect( "se_cancel" );
				cancelMove( fromCard );
			}

			return false;
		}
		else {
			AppBean.playSoundEffect( "se_cancel" );
			return false;
		}
    }
	
	public synchronized void clearCardLists() {
		if (pyramid != null) {
			pyramid.clear();
		}
		if (foundation != null) {
			foundation.clear();
		}
		super.releaseView();
	}
	
	@Override
	public boolean onDrop(ArrayList<TCard> cards, TCard target) {
		if ( !isPlaying() ) {
			return false;
		}
		
        if ( target.getListType() == 0 ) {
        	if ( tryMove( cards.get( 0 ), target ) ) {
        		return true;
        	}
        }
		else if ( target.getListType() == 3 ) {
			if ( tryMove( cards.get( 0 ), target ) ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public synchronized boolean onSingleTap(TCard card) {
		if ( super.onSingleTap( card ) ) {
			return true;
		}
		if ( !isPlaying() ) {
			return true;
		}
        int listType = card.getListType();
        switch (listType) {
            case 0: // pyramid
            	// A tap removes the card alone if it makes pairTotal. Otherwise tryAutoMove looks
            	// for a partner.
            	if ( !tryMove( card, null ) ) {
            		tryAutoMove( card );
            	}
            	break;
            case 3: // leftoverOpen
                if ( isValidPair( card, null ) ) {
                    moveCards( card, null );
                }
                else {
                	tryAutoMove( card );
                }
                break;
            case 2: // leftover
            	recycleLeftover();
            	break;
        }
		return true;
	}
	
	@Override
	public void restoreState(Bundle b) {
		if ( b == null ) {
			return;
		}
		// A missing or negative "time" ends the restore with nothing changed.
		long time = b.getLong( "time", -1 );
		if ( time < 0 ) {
			return;
		}
		elapsedTime = time;
		super.restoreState( b );
		restLeftover = b.getInt("restLeftover");
        // Keys must match saveState: "shuffle" holds pyramid and "alignment" holds foundation.
        pyramid = (ArrayList<TCard>)b.getSerializable("shuffle");
        foundation = (ArrayList<TCard>)b.getSerializable("alignment");
        leftover = (ArrayList<TCard>)b.getSerializable("leftover");
        leftoverOpen = (ArrayList<TCard>)b.getSerializable("leftoverOpen");
		// Reassigning the aliases points them at the new lists, so the base fields are set to the
		// same lists again.
		reserveCards = leftover;
		wasteCards = leftoverOpen;
		redealsLeft = restLeftover;
		accumulatedTime = elapsedTime;
		if ( CardGame.undoManager != null ) {
			CardGame.undoManager.restore( b );
		}
		for ( TCard card : pyramid ) {
			allCards.add( card );
		}
		for ( TCard card : foundation ) {
			allCards.add( card );
		}
		// The first leftover card goes to baseCards instead of allCards.
		if ( leftover.size() > 0 ) {
			baseCards.add( leftover.get( 0 ) );
			for ( int i = 1; i < leftover.size(); i++ ) {
				TCard card = leftover.get( i );
	    		allCards.add( card );
	    	}
		}
		for ( int i = 0; i < leftoverOpen.size(); i++ ) {
			TCard card = leftoverOpen.get( i );
    		allCards.add( card );
    	}
	}
	
	@Override
	public void saveState(Bundle b) {
		// Saves nothing unless a game is in progress, which leaves restoreState without a "time"
		// to read.
		if ( !isPlaying() ) {
			return;
		}
		super.saveState( b );
		// redealsLeft is the live counter, so it is copied back before being stored.
		restLeftover = redealsLeft;
		b.putInt("restLeftover", restLeftover);
		b.putSerializable("shuffle", pyramid);
        b.putSerializable("leftover", leftover);
        b.putSerializable("leftoverOpen", leftoverOpen);
        b.putSerializable("alignment", foundation);
		if ( CardGame.undoManager != null ) {
			CardGame.undoManager.save( b );
		}
	}
	
	protected float getScaleFactor(int w, int h) {
		// Calls the base getCardX directly, since getCardX is overridden to call this method. For
		// code 116, a second argument h of 1 scales the result by 2.5 when mirrored and 1.5
		// otherwise.
		float factor = super.getCardX( w, h );
		if ( gameCode.equals( "116" ) ) {
			if ( h != 0 ) {
				if ( h == 1 ) {
					factor *= isMirrored() ? 2.5f : 1.5f;
				}
			}
		}
		return factor;
	}
	
	protected void refreshCardStates(ArrayList<TCard> targetCards, ArrayList<TCard> allDragCards, AutoPlayManager.PlayItem aplay) {
        updateCardStates();
        clearCloseForDisplay();
	}
	
	protected int mapIndex(int idx) {
		return idx;
	}
	
	protected Point getCardOffset(TCard card, int listKey, int n) {
		// listKey is wrapped in a one-element array so that adjustOffset can change it along with
		// n. The base calcCardPoint is then called directly to avoid the override.
		int[] planes = new int[] { listKey };
		n = adjustOffset( card, planes, n );
		return super.calcCardPoint( card, planes[ 0 ], n );
	}
	
	public synchronized void onResize(int w, int h) {
        int cardWidth;
        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingTop = 0;
        int paddingBottom = 0;
        int width = view.getViewWidth() + paddingLeft + paddingRight;
        int height = view.getViewHeight() + paddingTop + paddingBottom;
        // Portrait sizes cards from the width, one more than the row count. In landscape, with a
        // view of 1200 by 700 and a header of 100, the width is min(700/7, 600/9*2/1.5) = min(100,
        // 88.9), so 88.
        cardWidth = width / ( rowCount + 1 );
        if ( width > height ) {
			float h1 = getHeaderHeight( w, h );
			float hh = Math.min( view.getViewHeight() / rowCount, ( height - h1 ) / ( rowCount + 1 + 1 ) * 2 / 1.5f );
			cardWidth = (int)( hh );
        }												  
		applyCardWidth( computeCardWidth( cardWidth, width, height, 1 ) );
		layoutViews( width, height );
	}
	
	protected Point getDropPosition(TCard card, int type, int nCard, int nType) {
		// The base position wins when it returns one. Otherwise pyramid cards return to their row
		// and column slot, and foundation cards go to the rest pile.
		Point point = super.getTargetPoint( card, type, nCard, nType );
		if ( point != null ) {
			return point;
		}
		point = null;
		switch ( type ) {
		case 0:
			point = getCardPosition( card.getListIndex(), card.getValue1() );
			break;
		case 1:
			point = getRestPosition();
			break;
		}
		return point;
	}
	
	@Override
	public float getOverlapRatio() {
		return 0.58f;
	}
	
	public boolean supportsAutoMove() {
		return true;
	}
	
	@Override
	public boolean onDragStart(TCard card) {
		return true;
	}

	// CardGame の名前で呼ばれる口 (the game's own names for CardGame's members)
	ArrayList<TCard> allCards, baseCards, leftover, leftoverOpen, hints;
	Score headerActor;
	AutoPlayManager autoPlay;
	CardGameView view;
	String gameCode;
	boolean instantMode, stockOpen, collectHints;
	int stockX, stockY, restLeftover, layoutMode;
	long elapsedTime;

	@Override
	protected void bindAliases() {
		super.bindAliases();
		allCards = cards;
		baseCards = bottomCards;
		leftover = reserveCards;
		leftoverOpen = wasteCards;
		hints = hintCards;
		headerActor = scoreView;
		autoPlay = autoPlayManager;
	}

	/**
	 * initDealState runs before redealsLeft is copied, so each new deal starts with 2 redeals.
	 */
	@Override protected void resetGame() { super.resetGame(); initDealState(); redealsLeft = restLeftover; }
	@Override protected void refreshBoard() { layoutCards(); }
	@Override protected boolean noPendingMove() { return isLeftoverEmpty(); }
	/**
	 * Copies the base hint flag so that isStuck can collect every hint rather than stop at the
	 * first.
	 */
	@Override protected boolean hasNoMoves() { collectHints = collectingHints; return isStuck(); }
	@Override protected synchronized boolean dealIfStuck() { return tryComplete(); }
	@Override protected void layoutCards(int width, int height) { computeLayout(width, height); }
	@Override protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() { return getCardLists(); }
	@Override protected void setupCards() { dealCards(); }
	@Override protected void appendAutoMove(AutoPlayManager.PlayItem item, ArrayList<TCard> cards, ArrayList<Point> points) { addAutoPlayCards(item, cards, points); }
	@Override protected void redealStock() { recycleLeftover(); }
	@Override public ArrayList<TCard> findCardList(float x, float y) { return getTouchedCards(x, y); }
	@Override public TCard findCardNear(TCard card, float x, float y) { return findDropTarget(card, x, y); }
	@Override protected void adjustBaseOrigin() { resetOffsets(); }
	@Override public TCard findCardAt(float x, float y) { return getCardAt(x, y); }
	@Override public synchronized void releaseView() { clearCardLists(); }
	@Override protected float getCardX(int count, int index) { return getScaleFactor(count, index); }
	@Override protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem item) { refreshCardStates(fromList, toList, item); }
	@Override protected Point calcCardPoint(TCard card, int stackCount, int index) { return getCardOffset(card, stackCount, index); }
	@Override public void updateLayoutForSize(int width, int height) { onResize(width, height); }
	@Override protected Point getTargetPoint(TCard card, int type, int row, int index) { return getDropPosition(card, type, row, index); }

	void addHint(TCard card, TCard matched) { collectHintCard(card, matched); }
	boolean canDeal() { return canRedeal(); }
	void onNotCleared() { handleNoMoves(); }
	void onCleared() { onGameClear(); }
	int getHeaderHeight(int width, int height) { return calcSpacing(width, height); }
	boolean isMirrored() { return isCompactMode(); }
	void dealRest(ArrayList<TCard> rest, boolean animate, float offsetX, int fromType) { addToWaste(rest, animate, offsetX, fromType); }
	void finishDeal() { startDealAnimation(); }
	Point getLeftoverPosition() { return getBaseOrigin(); }
	void updateLeftoverCount() { updateCounter(); }
	void checkGameState() { finishMove(); }
	void bringToFront(TCard card) { bringCardFront(card); }
	void applyCardWidth(int width) { setCardWidth(width); }
	int computeCardWidth(int size, int width, int height, float scale) { return scaleByRatio(size, width, height, scale); }
	void layoutViews(int width, int height) { updateLayout(width, height); }
	void shiftLeftover(ArrayList<TCard> ret, ArrayList<Point> points) { addSavedCards(ret, points); }
	/**
	 * The card is ignored and the base cancel applies to the current move.
	 */
	boolean cancelMove(TCard card) { return cancelMove(); }
	int adjustOffset(TCard card, int[] visibleCount, int offset) { return getWasteOffset(card, visibleCount, offset); }
}
