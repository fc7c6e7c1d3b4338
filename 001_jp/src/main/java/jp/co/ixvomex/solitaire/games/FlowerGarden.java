/*
 * Runs a Flower Garden solitaire on top of TableauBase. The board has six columns and four
 * alignment slots, each headed by a placeholder card, plus a face-up hand kept sorted by suit and
 * then by number. dealCards builds the placeholders, fills the columns and sends the rest of the
 * deck to the hand in sorted order. moveCard is the one place where a card leaves one list and
 * joins another, using list type 0 for columns, 1 for alignments and 4 for the hand. arrangeHand
 * then animates hand cards to the grid cells from getHandSlot, which relies on the values
 * layoutBoard sets. Most base-class hooks near the end delegate in one line to the local methods.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Flower Garden: six columns, four alignment slots, and the remaining
 * cards laid out face up as a hand below the columns.
 */
class FlowerGarden extends TableauBase {
	/**
	 * Cards still in the hand, sorted by type and then by no; moveCard's insertion and dealCards'
	 * lowest-first draw both keep that order.
	 */
	ArrayList<TCard> hand=new ArrayList<TCard>();
	public FlowerGarden(CardGameView givenView, String n) {
		super(givenView, n);
		columnCount=6;
		alignmentCount=4;
		tableauCount=columnCount;
		foundationCount=alignmentCount;
		for (int i=0; i<columnCount; i++) columns.add(new ArrayList<>());
		for (int i=0; i<alignmentCount; i++) alignments.add(new ArrayList<>());
	}

	// 手札をレイアウト
	int handColumns;
	/**
	 * handColumns, handBaseY and offsetX are set by layoutBoard, so getHandSlot gives usable
	 * points only after a layout pass.
	 */
	int handBaseY;
	int offsetX;

	// 手札の指定セルのポイントを返す
	protected Point getHandSlot(int slot) {
		// Fills the grid row by row: with 11 columns, slot 13 is row 1, column 2. Rows overlap
		// because each one sits only 1.1 stackOffset below the previous.
		int row = slot / handColumns;
		int col = slot % handColumns;
		return new Point(
				col * TCard.getStandardWidth() + offsetX,
				handBaseY + row * stackOffset * 1.1f);
	}

	private boolean arrangeHand() {
		if (hand.size()<=0) return false;
		int i=-1;
		ArrayList<TCard> Cards=new ArrayList<>();
		ArrayList<Vector2> points=new ArrayList<Vector2>();
		// Brings every hand card to the front in list order, so later cards draw over earlier ones
		// even when their position is unchanged.
		for (TCard C : hand) {
			refreshCardOrder(C);
			i++;
			Vector2 nextPoint = getHandSlot(i);
			// Cards already on their cell are skipped, so only displaced cards animate, all in one
			// batched moveCardsTo call.
			if (nextPoint.x==C.getPoint().x && nextPoint.y==C.getPoint().y) continue;
			Cards.add(C);
			points.add(nextPoint);
		}
		if (Cards.size()>0) {
			float delay = 0.0f;
			view.moveCardsTo(Cards, points, 0.1f, delay);
			return true;
		}
		return false;
	}

	private TCard takeLowestOfType(ArrayList<TCard> Cards, int type)
	{
		TCard lowCard=null;
		for (TCard C : Cards) {
			if (C.type==type) {
				// The strict comparison keeps the first card found when two share the same no. The
				// chosen card is removed from the passed list, and null is returned if the type is
				// absent.
				if (lowCard==null || lowCard.no>C.no) lowCard=C;
			}
		}
		if (lowCard!=null) {
			Cards.remove(lowCard);
			return lowCard;
		}
		return null;
	}

	public float getStackOffsetRatio()
	{
		// Game id "19" uses a slightly looser overlap than the default.
		if (gameId.equals("19")) return 0.58f;
		else return 0.55f;
	}

	protected
	int [] locateHandCard(TCard C) {
		if (C.getListType()==4) {
			// Besides locating the card, this removes it from the hand. The index is recorded only
			// when config.handIndexed is set and is 0 otherwise; cards outside the hand give null.
			int [] location = new int [] { 0, config.handIndexed ? hand.indexOf(C) : 0 } ;
			hand.remove(C);
			return location;
		}
		return null;
	}

	protected
	int [] locateHandCardForMove(TCard C) {
		if (C.getListType()==4) {
			// Same result and the same removal from the hand as locateHandCard, used for the drag
			// path.
			int [] location = new int [] { 0, config.handIndexed ? hand.indexOf(C) : 0 } ;
			hand.remove(C);
			return location;
		}
		return null;
	}

	protected
	Point getSlotPoint(int slot) {
		Point p=new Point();
		// Each slot is one card width plus cardSpacing to the right of the previous one, so slot 2
		// sits at topBoardX + 2*(cardSpacing + width).
		p.x=topBoardX+cardSpacing*slot + slot*TCard.getStandardWidth();
		p.y=topBoardY;
		return p;
	}

	protected
	void layoutCards() {
		for (TCard card : cards) card.load(null);
		for (TCard C : baseCards) {
			C.load(null);
		}
		int i=-1,j=-1;
		for (ArrayList<TCard> column : columns) {
			j++;
			// Starting at -2 clamps the placeholder to row 0, and the first real card also lands
			// on row 0, covering the placeholder.
			i=-2;
			for (TCard c : column) {
				c.setPoint(getColumnPoint(j, (++i < 0 ? 0 : i)));
			}
		}
		i=-1; for (ArrayList<TCard> alignment : alignments) {
			i++;
			for (TCard c : alignment) {
				// Every card in an alignment shares the slot point, so the slot shows a single
				// pile.
				c.setPoint(getSlotPoint(i));
			}
		}
		i=-1;
		for (TCard C : hand) {
			i++;
			C.setPoint(getHandSlot(i));
			refreshCardOrder(C);
		}
		for (i=0; i<columns.size(); i++) {
			layoutColumn(i, false);
		}
	}

	protected int getTopMargin(int column)
	{
		// Each column ends just above the hand grid, whatever the column index.
		return handBaseY-5;
	}

	/*
	 * Looks for possible moves: column tops and hand cards to the alignment
	 * slots, empty columns, hand cards onto columns and column tops onto
	 * other columns. Returns false as soon as a move is found, unless all
	 * hints are being collected.
	 */
	protected boolean hasAutoMoves()
	{
		//
		// Column tops to alignment slots
		//
		for (int colNo=0; colNo<columnCount; colNo++) {
			// Index 0 is the placeholder, so a column needs size above 1 to have a real top card.
			if (columns.get(colNo).size()>1) {
				TCard fromCard;
				fromCard = columns.get(colNo).get(columns.get(colNo).size()-1);
				TCard toCard;
				for (int alignNo=0; alignNo<alignmentCount; alignNo++) {
					toCard = alignments.get(alignNo).get(alignments.get(alignNo).size()-1);
					// A card fits on a slot of the same type whose top is one lower, or it is a 1
					// and the slot's top no is below 1.
					if ((toCard.type==fromCard.type && toCard.no+1==fromCard.no) ||
						(toCard.no<1 && fromCard.no==1)) {
						if (collectAllHints) {
							addHint(fromCard, null);
						} else {
							// Only this category queues an automatic move toward its slot before
							// reporting; the other categories just return false.
							setHintTarget(fromCard, alignNo);
							return false;
						}
					}
				}
			}
		}
		//
		// Hand cards to alignment slots
		//
		for (TCard fromCard : hand) {
			for (int alignNo=0; alignNo<alignmentCount; alignNo++) {
				// findAlignmentFor returns a negative value when the card cannot go to that slot.
				int cardTypeInAlignment_TempResult = findAlignmentFor(fromCard,alignNo);
				if (cardTypeInAlignment_TempResult>=0) {
					if (collectAllHints) {
						addHint(fromCard, null);
					} else {
						return false;
					}
				}
			}
		}
		//
		// Empty columns
		//
		if (collectAllHints && columns.get(0).get(0).tableNo==0) {
			int freeCount=0;
			for (int colNo=0; colNo<columnCount; colNo++) {
				if (columns.get(colNo).size()<=1) {
					freeCount++;
					TCard fromCard=columns.get(colNo).get(0);
					addHint(fromCard, null);
				}
			}
			if (freeCount>0) {
				return false;
			}
		}
		//
		// Hand cards onto column tops
		//
		for (TCard fromCard : hand) {
			for (int colNo=0; colNo<columnCount; colNo++) {
				// The placeholder of an empty column has type -2, which canStackOn accepts for any
				// card.
				TCard toCard=columns.get(colNo).get(columns.get(colNo).size()-1);
				if (canStackOn(fromCard, toCard)) {
					if (collectAllHints) {
						addHint(fromCard, null);
					} else {
						return false;
					}
				}
			}
		}
		//
		// Column tops onto other columns
		//
		for (int colNo=0; colNo<columnCount; colNo++) {
			if (columns.get(colNo).size()>1) {
				TCard fromCard=columns.get(colNo).get(columns.get(colNo).size()-1);
				for (int toColNo=0; toColNo<columnCount; toColNo++) {
					TCard toCard=columns.get(toColNo).get(columns.get(toColNo).size()-1);
					if (colNo!=toColNo && canStackOn(fromCard, toCard)) {
						if (collectAllHints) {
							addHint(fromCard, null);
						} else {
							return false;
						}
					}
				}
			}
		}
		//
		return true;
	}

	protected synchronized boolean checkWinState()
	{
		if (gameState==3) return false; // 終了入力待ち
		int cardsSequenced=0;
		// A nonempty hand means the game cannot be cleared yet.
		if (hand.size()>0) {
			markNotCleared();
			return false;
		}
		for (int colNo=0; colNo<columnCount; colNo++) {
			int size=columns.get(colNo).size();
			if (size>1) {
				// Each column after its first real card must descend by one in number, suit
				// ignored: 8,7,6 passes, while 8,6 marks the game not cleared.
				TCard lastCard=columns.get(colNo).get(1);
				if (size==2) {
					++cardsSequenced;
				} else {
					for (int i=2; i<size; i++) {
						TCard card=columns.get(colNo).get(i);

						if (canStackOn(card, lastCard)) {
							lastCard=card;
						} else {
							markNotCleared();
							return false;
						}
					}
					cardsSequenced+=size-1;
				}
			}
		}
		// Columns that are fully in sequence are finished by auto-complete, so the win is reported
		// only once every column is back to its placeholder.
		if (cardsSequenced>0) {
			if (isBusy()) return false;
			if (!isAutoPlaying) startAutoComplete();
			return false;
		}
		onGameCleared();
		return true;
	}

	protected void layoutBoard(int widthPixels, int heightPixels)
	{
		final int standardHalfHeight=(int)(TCard.getStandardHeight()*0.5);
		int viewHeight=view.getViewHeight();
		
		stackOffset=standardHalfHeight;
		layoutStatusBar(widthPixels);
		statusBar.setPosition(widthPixels -statusBar.getWidth(), 0);

		// Width of the four alignment slots with their spacing, used to center them horizontally.
		final int foremostWidth = TCard.getStandardWidth()*alignmentCount+cardSpacing*(alignmentCount-1);
		// 上部ボード開始位置
		topBoardY=5;
		// Landscape gets an extra tenth of a card height above the top row.
		if (widthPixels > viewHeight) {
			topBoardY+=(int)(TCard.getStandardHeight()*0.1f);
		}
		// 上部ボード左端位置
		topBoardX = (widthPixels-foremostWidth)/2;
		// 下部ボード開始位置
		bottomBoardY = (int)(topBoardY+1.15*TCard.getStandardHeight());
		// 手札の開始位置
		if (widthPixels> viewHeight) {
			// Landscape puts the hand 1.3 card heights above the bottom edge, and a portrait large
			// screen starts it at mid-height.
			handBaseY=viewHeight-(int)(TCard.getStandardHeight()*1.3);
		} else {
			if (largeScreen) {
				handBaseY = (int)(viewHeight * 0.5f);
			} else {
				handBaseY = viewHeight - (int)(TCard.getStandardHeight() * 1.7);
			}
		}
		// 手札の列数
		handColumns=Math.min(11, widthPixels/TCard.getStandardWidth());
		offsetX=(widthPixels-TCard.getStandardWidth()*handColumns)/2;
	}

	@Override
	protected
	boolean isSequential(TCard tCard, TCard tCard2) {
		return (tCard.type==tCard2.type && tCard.no + 1 == tCard2.no);
	}

	protected boolean canStackOn(TCard moveCard, TCard toCard) {
		// gameState 3 accepts every stack, so end-of-game moves are never refused.
		if (gameState==3) return true;
		if (toCard.type==-2) return true;
		// Only the numbers matter: a card goes on one exactly one higher, in any suit.
		if (moveCard.no+1 != toCard.no) return false;
		return true;
	}

	protected SparseArray<ArrayList<ArrayList<TCard>>> collectPiles()
	{
		SparseArray<ArrayList<ArrayList<TCard>>> movingPiles = super.getStackArrays();
		if (hand.size()>0) {
			ArrayList<ArrayList<TCard>> handPiles=new ArrayList<>();
			// The live hand list is exposed as the only pile under key 4.
			handPiles.add(hand);
			movingPiles.put(4, handPiles);
		}
		return movingPiles;
	}

	public synchronized void onCardsMoved(ArrayList<TCard> cards)
	{
		// The list type is read from the first card only; the hand is reflowed when that card now
		// belongs to it.
		TCard card = cards.get(0);
		int listType = card.getListType();
		switch (listType) {
		case 4:
			arrangeHand();
			break;
		}
	}

	protected
	void moveCard(TCard card, int toListType, int toListIndex, boolean touchable) {
		int fromListType = card.getListType();
		switch (fromListType) {
		case 0:
			// The card must leave its old list before setListTypeIndex overwrites the type and
			// index used to find that list.
			columns.get(card.getListIndex()).remove(card);
			break;
		case 1:
			alignments.get(card.getListIndex()).remove(card);
			break;
		case 4:
			hand.remove(card);
			break;
		}
		card.setListTypeIndex(toListType, toListIndex);
		switch (card.getListType()) {
		case 0: {
			ArrayList<TCard> columnList=columns.get(card.getListIndex());
			columnList.add(card);
			onCardAddedToColumn(fromListType, columnList, card);
			break;
		}
		case 1:
			alignments.get(card.getListIndex()).add(card);
			break;
		case 4: {
			// Keep the hand ordered by suit, then by number
			int i;
			// Scans from the end and inserts after the first card of the same type with a lower
			// no, or of a lower type. For example, with [t0 2, t0 5, t1 3], inserting t0 4 stops
			// at t0 2 and gives [t0 2, t0 4, t0 5, t1 3].
			for (i=hand.size(); --i>=0; ) {
				TCard targetCard = hand.get(i);
				if (card.type==targetCard.type) {
					if (targetCard.no < card.no) {
						hand.add(i+1, card);
						break;
					}
				} else if (card.type > targetCard.type) {
					hand.add(i+1, card);
					break;
				}
			}
			// No smaller card was found, so this card heads the hand.
			if (i<0) {
				hand.add(0, card);
			}
			break;
		}
		}
		card.touchable=touchable;
		refreshCardOrder(card);
	}

	protected
	void dealCards()
	{
		ArrayList<TCard> deck;
		deck=new ArrayList<>();
		deck.addAll(cards);
		for (int i=0; i<columnCount; i++) {
			// Each column gets a placeholder card at row 0 that stays under every dealt card.
			TCard card=new TCard(0, -2);
			baseCards.add(card);
			columns.get(i).add(card);
			card.touchable=true;
			card.setListTypeIndex(0, i);
			card.setPoint(getColumnPoint(i, 0));
		}
		for (int alignNo=0; alignNo<alignmentCount; alignNo++) {
			TCard card=new TCard(0, -2);
			baseCards.add(card);
			alignments.get(alignNo).add(card);
			card.setListTypeIndex(1, alignNo);
			card.touchable=true;
			card.setPoint(getSlotPoint(alignNo));
			// Alignment placeholders carry table number 1, while column placeholders keep the
			// default.
			card.setTableNo(1);
		}
		// Five rows per column, or six for game id "19", are taken from the front of the deck: 30
		// or 36 cards.
		int MAX_ROWS=(gameId.equals("19") ? 6 : 5);
		for (int i=0; i<columnCount; i++) {
			int j=0;
			for (; j<MAX_ROWS; j++) {
				TCard c=deck.remove(0);
				c.setListType(0);
				c.toOpen(false);
				c.touchable=true;
				placeCard(c, i, j, (float)0);
			}
		}
		int type=0;
		int j=-1;
		while (deck.size()>0) {
			j++;
			// Draws the lowest card of the current type; when that type runs out it moves on to
			// the next, so the hand fills type 0 first and then upward.
			TCard c = takeLowestOfType(deck,type);
			if (c==null) {
				c = takeLowestOfType(deck,++type);
				if (c==null) {
					c = takeLowestOfType(deck,++type);
					if (c==null) {
						c = takeLowestOfType(deck,++type);
					}
				}
			}
			// Moving the card to the end of cards keeps that list in hand order.
			cards.remove(c);
			cards.add(c);
			c.toOpen(false);
			c.setListType(4);
			c.touchable=true;
			hand.add(c);
			c.setPoint(getHandSlot(j));
		}
		for (j=0; j<columns.size(); j++) {
			layoutColumn(j, false);
		}
		onDealFinished();
	}

	@Override
	public synchronized TCard findCardAt(float tx, float ty)
	{
		TCard card = super.findCardAt(tx,ty);
		if (card!=null) return card;
		// Searched from the end because later hand cards are drawn on top.
		for (int i=hand.size()-1; i>=0; i--) {
			card = hand.get(i);
			if (card.contains(tx,ty)) return card;
		}
		return null;
	}

	public synchronized ArrayList<TCard> findCardsAt(float tx, float ty)
	{
		ArrayList<TCard> list = super.findCardList(tx,ty);
		// A hit in an alignment is not returned; only a hand card under the point can be picked up
		// there, otherwise the result is null.
		if (list!=null && list.get(0).getListType()!=1) return list;
		for (int i=hand.size()-1; i>=0; i--) {
			TCard card = hand.get(i);
			if (card.contains(tx,ty)) {
				list = new ArrayList<>();
				list.add(card);
				return list;
			}
		}
		return null;
	}
	@Override
	protected
	void onCardMoved(TCard movingCard)
	{
		arrangeHand();
		checkWinState();
	}

	public boolean allowsAutoPlay()
	{
		return true;
	}

	@Override
	protected synchronized
	void onColumnChanged(int listIndex, boolean dirty) {
		if (dirty) {
			layoutColumn(listIndex, true);
		}
	}
	public synchronized void reset() {
		// The super call matters: releaseView is overridden to call reset, so calling the override
		// here would loop.
		if (hand!=null) hand.clear();
		super.releaseView();
	}
	@Override
	public boolean onDragStart(TCard card) {
		return true;
	}

	@Override
	public boolean onSingleTapInCard(ArrayList<TCard> card) {
		return false;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> cardStack, TCard underCard)
	{
		if (!isPlayable()) return false;
		// Only single cards can be dropped; any stack of two or more is refused.
		if (cardStack.size()>1) return false;
		switch (underCard.getListType()) {
		case 0:
			// Waits 0.1 for the drop and plays the placing sound only on success.
			if (dropOnColumn(cardStack, underCard, 0.1f)) {
				AppBean.playSoundEffect("se_put_s");
				return true;
			}
			break;
		case 1:
			return (cardStack.size()==1 && moveToAlignment(cardStack.get(0), underCard.getListIndex(), true));
		}
		return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard tapCard) {
		if (super.onSingleTap(tapCard)) {
			return true;
		} else if (!isPlayable()) {
			// Taps are consumed while play is paused so that nothing else reacts.
			return true;
		} else switch (tapCard.getListType()) {
		case 4: {
			// Cards with no of 0 or less cannot be moved from the hand.
			if (tapCard.no<=0) return true;
			// -1 lets the move choose any fitting slot; failing that, any column is tried.
			boolean succeed=moveToAlignment(tapCard, -1, true);
			if (!succeed) {
 				succeed=moveToAnyColumn(tapCard);
			}
			if (!succeed) {
				// If no move is possible, the hand is reflowed so the card shows in its cell
				// again.
				arrangeHand();
			}
			break;
		}
		case 0:
			ArrayList<TCard> column=columns.get(tapCard.getListIndex());
			TCard lastCard=column.get(column.size()-1);
			// Only the top card of a column reacts: a closed one is turned over, and an open one
			// tries a slot and then a column.
			if (tapCard==lastCard) {
				if (tapCard.isClose()) {
					tapCard.toOpen(true);
				} else {
					boolean succeed = moveToAlignment(tapCard, -1, true);
					if (!succeed) {
						moveToAnyColumn(tapCard);
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void refreshState() {
		autoCheckEnabled = noMoveState;
		// The win check runs only when an undo manager exists and the no-move state is unset or
		// true.
		if (CardGame.undoManager!=null && (autoCheckEnabled==null || autoCheckEnabled)) {
			checkWinState();
		}
		arrangeHand();
	}

	public synchronized void onSizeChanged(int w, int h) {
		// The column count plus one spare column in landscape, or two in portrait. With six
		// columns and a 720-pixel short side in portrait, that gives 720/8 = 90, times 0.9, so 81.
		int maxCols=columnCount+(w>h ? 1 : 2);
		int fsize=(int)(Math.min(view.getViewWidth(),view.getViewHeight())/maxCols*0.9);
		applyCardSize(computeCardSize(fsize, w, h, 1.0f));
		relayout(w,h);
	}
    protected void onLayoutUpdated() {
    	arrangeHand();
		super.updateLayoutSize();
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
    	// Nothing is saved while play is paused.
    	if (!isPlayable()) return;
		super.saveState(savedInstanceState);
		savedInstanceState.putSerializable("shuffle", columns);
		savedInstanceState.putSerializable("alignment", alignments);
		savedInstanceState.putSerializable("hand", hand);
    	if (CardGame.undoManager!=null) CardGame.undoManager.save(savedInstanceState);
	}

    @Override
    @SuppressWarnings("unchecked")
	public void restoreState(Bundle savedInstanceState) {
    	if (savedInstanceState==null) return;
		long time = savedInstanceState.getLong("time", -1);
		// Without a saved "time" value, the restore stops before touching any list.
		if (time<0) return;
		playTime=time;
		accumulatedTime=playTime;
		super.restoreState(savedInstanceState);

		columns=(ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("shuffle");
		alignments=(ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("alignment");
		// Keeps the base class's tableau and foundations pointing at the restored lists.
		tableau=columns;
		foundations=alignments;
		hand=(ArrayList<TCard>)savedInstanceState.getSerializable("hand");
    	if (CardGame.undoManager!=null) CardGame.undoManager.restore(savedInstanceState);

		for (ArrayList<TCard> column : columns) {
			// Index 0 of every column and alignment is its placeholder and goes back into
			// baseCards. The remaining cards and the whole hand are appended to cards.
			TCard lastCard = column.get(0);
			baseCards.add(lastCard);
			for (int i=1; i<column.size(); i++) {
				TCard tCard = column.get(i);
				cards.add(tCard);
			}
		}
		for (ArrayList<TCard> stack : alignments) {
			TCard lastCard = stack.get(0);
			baseCards.add(lastCard);
			for (int i=1; i<stack.size(); i++) {
				TCard tCard = stack.get(i);
				cards.add(tCard);
			}
		}
		for (int i=0; i<hand.size(); i++) {
			TCard tCard = hand.get(i);
			cards.add(tCard);
		}
	}
	void adjustTopOffset() {
		super.shiftBaseY();
		// Lifts the top row by 15% of a card height after the base shift.
		topBoardY-=TCard.getStandardHeight()*0.15f;
	}
	protected void onAutoPlayMove(ArrayList<TCard> curDraggingCards, ArrayList<TCard> fromCards,
			AutoPlayManager.PlayItem item) {
		super.updateCardIndices(curDraggingCards, fromCards, item);
		// The hand is reflowed when an auto-play move takes its card from the hand.
		if (item.from.type==4) {
			arrangeHand();
		}
	}

	// ゲーム固有の名前 (base and CardGame members under the names this game uses)
	int columnCount;
	int alignmentCount;
	int gameState;
	int stackOffset;
	int topBoardX;
	int topBoardY;
	int bottomBoardY;
	long playTime;
	boolean largeScreen;
	boolean collectAllHints;
	Boolean autoCheckEnabled;
	/**
	 * Holds the same list object as tableau from construction on; the constructor fills it, and
	 * restoreState relinks both names.
	 */
	ArrayList<ArrayList<TCard>> columns = tableau;
	ArrayList<ArrayList<TCard>> alignments = foundations;
	CardGameView view = gameView;
	Score statusBar = scoreView;
	AutoPlayManager config = autoPlayManager;

	@Override
	public float getOverlapRatio() {
		return getStackOffsetRatio();
	}

	@Override
	protected int[] takeFromReserve(TCard card) {
		return locateHandCard(card);
	}

	@Override
	protected int[] takeFromReserveForDrag(TCard card) {
		return locateHandCardForMove(card);
	}

	@Override
	protected Point getAlignmentPoint(int slot) {
		return getSlotPoint(slot);
	}

	@Override
	protected void refreshBoard() {
		layoutCards();
	}

	@Override
	protected int getTableauBottom(int column) {
		return getTopMargin(column);
	}

	@Override
	protected boolean hasNoMoves() {
		// Passes the hint mode to hasAutoMoves, whose true result means no move was found.
		collectAllHints = collectingHints;
		return hasAutoMoves();
	}

	@Override
	protected synchronized boolean dealIfStuck() {
		return checkWinState();
	}

	@Override
	protected void layoutCards(int widthPixels, int heightPixels) {
		// Must be set before layoutBoard, whose portrait branch reads it. The computed positions
		// are then copied to the base fields.
		largeScreen = nearSquare;
		layoutBoard(widthPixels, heightPixels);
		foundationX = topBoardX;
		foundationY = topBoardY;
		tableauY = bottomBoardY;
		cardOverlap = stackOffset;
	}

	@Override
	protected boolean canStack(TCard moveCard, TCard toCard) {
		return canStackOn(moveCard, toCard);
	}

	@Override
	protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
		return collectPiles();
	}

	@Override
	public synchronized void onCardsSelected(ArrayList<TCard> cards) {
		onCardsMoved(cards);
	}

	@Override
	protected void moveCardTo(TCard card, int toListType, int toListIndex, boolean touchable) {
		moveCard(card, toListType, toListIndex, touchable);
	}

	@Override
	protected void setupCards() {
		dealCards();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float tx, float ty) {
		return findCardsAt(tx, ty);
	}

	@Override
	public boolean isAutoMoveEnabled() {
		return allowsAutoPlay();
	}

	@Override
	public synchronized void releaseView() {
		reset();
	}

	@Override
	public synchronized void updateLayoutForSize(int w, int h) {
		onSizeChanged(w, h);
	}

	@Override
	protected void updateLayoutSize() {
		onLayoutUpdated();
	}

	@Override
	void shiftBaseY() {
		adjustTopOffset();
		// Keeps the base foundation row in step with the adjusted topBoardY.
		foundationY = topBoardY;
	}

	@Override
	protected void updateCardIndices(ArrayList<TCard> curDraggingCards, ArrayList<TCard> fromCards,
			AutoPlayManager.PlayItem item) {
		onAutoPlayMove(curDraggingCards, fromCards, item);
	}

	void refreshCardOrder(TCard card) {
		bringCardFront(card);
	}

	Point getColumnPoint(int column, int row) {
		return getTableauPoint(column, row);
	}

	void addHint(TCard card, TCard matched) {
		collectHintCard(card, matched);
	}

	void setHintTarget(TCard card, int alignNo) {
		queueAutoMove(card, alignNo);
	}

	int findAlignmentFor(TCard card, int alignNo) {
		return findDropColumn(card, alignNo);
	}

	void markNotCleared() {
		handleNoMoves();
	}

	void onGameCleared() {
		onGameClear();
	}

	boolean moveToAlignment(TCard card, int alignNo, boolean animate) {
		return moveToFoundation(card, alignNo, animate);
	}

	void onCardAddedToColumn(int fromListType, ArrayList<TCard> list, TCard card) {
		onCardAdded(fromListType, list, card);
	}

	void placeCard(TCard card, int column, int row, float delay) {
		placeTableauCard(card, column, row, delay);
	}

	void onDealFinished() {
		startDealAnimation();
	}

	void layoutStatusBar(int width) {
		computeCardSpacing(width);
	}

	boolean isPlayable() {
		// Play counts as active only while the timer runs, and every input and save path checks
		// this.
		return isTimerRunning();
	}

	void applyCardSize(int width) {
		setCardWidth(width);
	}

	int computeCardSize(int size, int width, int height, float scale) {
		return scaleByRatio(size, width, height, scale);
	}

	void relayout(int width, int height) {
		updateLayout(width, height);
	}
}
