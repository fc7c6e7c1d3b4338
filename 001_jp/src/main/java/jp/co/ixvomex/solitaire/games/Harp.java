/*
 * Plays a Harp-style Klondike variant with nine columns dealt one to nine cards, eight
 * foundations, a two-card stock draw and a redeal limit of three. Kings may be moved out of the
 * middle of a column, and cards of type 4 are treated as jokers both in stacking and in the win
 * check. The base class runs play and calls the overrides at the bottom, which forward to locally
 * named methods. The pile list fields share the base reserve, waste and hint lists.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Harp extends KlondikeBase{
	public Harp(CardGameView cardGameView, String gameMode){
		super(cardGameView, gameMode);

		customRules = true;

		autoFoundation = false;

		tableauCount = 9;
		foundationCount = 8;
		ArrayList<TCard> list;

		for(int i = 0;i < tableauCount;i++){
			list = new ArrayList<>();
			tableau.add(list);
		}

		for(int i = 0;i < foundationCount;i++){
			list = new ArrayList<>();
			foundations.add(list);
		}
	}
	@Override
	protected void resetTurnState(){
		super.resetTurnState();
		// getRedealLimit reports this value, so the stock can be turned three times.
		redealLimit = 3;
	}
	protected Point getPilePoint(int pile){
		Point point = new Point();
		point.x = MiscUtils.computeCardOffset(2, pile, foundationX);
		point.y = foundationY;

		return point;
	}
	/**
	 * The base auto-collect runs first. While a column is down to its base card (size 1 or less),
	 * every open king that is neither at index 1 nor on top is queued to move there. When the base
	 * pass is done and a redeal is possible, a stock turn is queued if nothing else is pending and
	 * false is returned; otherwise true is returned only if no king move was found.
	 */
	protected boolean autoCollect(){
		boolean isDone = collectCards();

		boolean isTemporalSpaceExists = false;
		for(ArrayList<TCard> list : tableau ){
			if(list.size() <= 1){
				isTemporalSpaceExists = true;
				break;
			}
		}
		boolean isProcessed = false;
		// Any open king that neither leads nor tops its column is queued to move into the free column.
		// isProcessed keeps the method from reporting done while those moves are pending.
		if(isTemporalSpaceExists){	// tableau pile has space
			for(ArrayList<TCard> cardList : tableau){
				for(TCard card : cardList){
					if(card.isClose())
						continue;

					if(!isKing(card))
						continue;

					int no = cardList.indexOf(card);
					if(no > 1 && no < cardList.size()-1){	// if the card neither leads nor tops its column
						if(autoPlayEnabled)
							requestAutoMove(card, null);	// put the card on temporal space
						isProcessed = true;
					}
				}
			}
		}

		if(isDone){
			if(canTurnLeftover()){
				if(autoMoves.size() == 0)	// turn over the leftover top card
					requestAutoMove((TCard) MiscUtils.getReverseIndex(leftover, 1),null);
				return false;
			}else
				return !isProcessed;
		}else
			return false;
	}

	/**
	 * Any card left in the stock beyond its base, or any waste card, means not cleared. Every
	 * tableau card must be open, and type 4 cards may sit only at index 1, or at index 2 directly
	 * on another type 4 card.
	 */
	protected synchronized boolean checkWin(){

		// this rule type cannot win
		if(ruleType == 3)
			return false;

		if(leftover.size() > 1){
			onNotCleared();
			return false;
		}

		// on waste
		if(leftoverOpen.size() != 0){
			onNotCleared();
			return false;
		}

		int empty = 0;
		int kings = 0;
		int size;
		TCard card;

		// check tableau piles
		for(int i=0; i<tableauCount; i++){
			size = tableau.get(i).size();

			if(size > 1){
				for(int j=1;j<size;j++){
					card = tableau.get(i).get(j);
					if(card.isOpen() == false){
						onNotCleared();
						return false;
					}
					if(card.type == 4){
						if(j > 1
								&&(j != 2 || tableau.get(i).get(1).type != 4)){	// If joker exists, allow placing in position 2
							onNotCleared();
							return false;
						}
						kings++;
					}
				}
				empty += size - 1;
			}
		}

		// When cards other than type 4 remain, the method does not call onGameWon. It returns
		// false while isBusy is true, and otherwise starts auto-complete (unless effects are off)
		// and returns true.
		if(empty > 0
				&& empty != kings){	// cards other than jokers remain on the tableau
			if(hasIllegalState()){
				// an illegal state(not all the cards on the tableau are open)
				return false;
			}

			if(!effectDisabled)
				showClearEffect();

			return true;
		}

		onGameWon();

		return true;
	}

	protected void layoutBoard(int screenWidth, int screenHeight){

		foundationY = getTopMargin(screenWidth, screenHeight);	// position of piled cards
		foundationX = MiscUtils.computeRightOffset(3,4,screenWidth, 10);

		spreadInterval = (int) (TCard.getStandardHeight() * 0.5);

		// Distance between tableau piles
		pileSpacing = Math.min((int)((float) TCard.getStandardWidth()*0.3f), (screenWidth - TCard.getStandardWidth() * (tableauCount + 2)) / ((tableauCount + 2) + 1));
		pileSpacing = Math.max(2, pileSpacing);

		// Continuing that example, the total width is 108 × 9 - 8 = 964 and adjust is 120, so
		// tableauX is 58 in mode 1 and 178 otherwise, which leaves room for the stock on the
		// chosen side.
		int totalCardsWidth = (TCard.getStandardWidth() + pileSpacing) * tableauCount - pileSpacing;
		int adjust = (int) (TCard.getStandardWidth() * 1.2f);
		if(1 == layoutMode)
			tableauX = (screenWidth - totalCardsWidth - adjust) / 2;
		else
			tableauX = (screenWidth - totalCardsWidth - adjust) / 2 + adjust;

		tableauY = (int) (foundationY + TCard.getStandardHeight() * 1.1 + Score.baseSize);

		int margin = 10;
		if(isWideLayout(screenWidth, screenHeight))
			margin = (int) (screenWidth * 0.05f);

		if(1 == layoutMode) {
			foundationX = margin;
			leftoverX = MiscUtils.subtractCardWidth(screenWidth, margin);
		}else{
			leftoverX = margin;
		}

		leftoverY = (int) (getTopMargin(screenWidth, screenHeight) + Score.baseSize);
		foundationY += Score.baseSize;

		if(0 == layoutMode)
			foundationX = MiscUtils.computeRightOffset(2,8,screenWidth, 10);

	
		if(screenWidth < screenHeight){
			if(1 == layoutMode)
				MiscUtils.setScorePosition(scoreView, screenWidth, 0);
			else
				scoreView.setPosition(0, 0);
		}else{
			if(1 == layoutMode) {
				scoreView.setPosition(0, 0);
			}else {
				MiscUtils.setScorePosition(scoreView, screenWidth, 0);
			}
		}

		// align the foundation row with the tableau
		int tableauExtent = MiscUtils.computeQuotientMinus(tableauCount, 1, TCard.getStandardWidth() + pileSpacing, pileSpacing);
		int wasteExtent = MiscUtils.computeQuotientMinus(foundationCount, 1, TCard.getStandardWidth() + 2, 2);
		// The final foundationX starts at the tableau's left edge in mode 1; otherwise it is
		// shifted right by the difference between the two extents.
		foundationX = (1 == layoutMode ? tableauX : tableauX + tableauExtent - wasteExtent);
	}
	/**
	 * ruleType 3 allows any stack. An empty column takes only a king. A joker accepts a card one
	 * rank lower, in either colour for a single joker (-1) and otherwise only in the colour
	 * opposite to the joker's (1 and 3 count as red). Normal cards need alternating colours and a
	 * rank one lower, e.g. a black 9 on a red 10.
	 */
	protected boolean canStackOn(TCard card, TCard targetCard){

		// canOverStack?
		if(ruleType == 3)
			return true;

		if(targetCard.type < 0){	// empty tableau
			return card.no == 13;	// is king?
		}else if(targetCard.type == 4){	// if target is a Joker
			if(card.no + 1 == targetCard.no ){
				int jokerNo = targetCard.getJokerType();
				if(jokerNo == -1)	// single Joker card
					return true;

				boolean isRed = (jokerNo == 1 || jokerNo == 3);

				// If opposing colors are paired, if the same color, do nothing
				if(card.isRed() != isRed)
					return true;
			}
		}else if(card.type == 4)	// a Joker cannot be stacked on a normal card
			return false;
		else{
			// Alternate colors and the numbers in the stack decrease by 1 at a time
			return card.isRed() != targetCard.isRed()
					&& card.no + 1 == targetCard.no;
		}

		return false;
	}
	protected void dealCards(){
		// examine cards
		ArrayList<TCard> list = prepareDeck();

		// deal to tableau
		int deals = 1;
		// Column i receives i + 1 cards, so 1 + 2 + … + 9 = 45 are dealt and the rest go to the
		// stock.
		for(int i=0;i < tableauCount;i++){
			for(int j=0; j<deals; j++)
				placeOnTableau(list.remove(0), i, j, 0);

			deals++;
		}

		// open top cards
		for(int i=0; i<tableauCount; i++){
			// Only the last card of each column is turned up.
			TCard top = (TCard) MiscUtils.getReverseIndex(tableau.get(i), 1);
			top.toOpen(false);
			top.touchable = true;
		}

		// Add the cards left in the list to the leftover pile
		addToLeftover(list, false, 0, 3);

		// make the cards touchable
		for(int i=0; i<tableau.size(); i++)
			updateTouchable(i, false);

		finishDeal();
	}

	@Override
	protected boolean isKingPileOpen(int column){
		ArrayList<TCard> pile = tableau.get(column);

		for(int i=1; i<pile.size(); i++){
			TCard card = pile.get(i);
			if(card.isOpen())	// first open card must be king
				return card.no == 13;
		}

		return false;
	}

	protected Point getWastePoint(TCard wastePile, int listIndex, int cardIndex){
		int pos = leftoverOpen.indexOf(wastePile);
		// The waste fans downward from 1.3 card heights, 2 px per card.
		return new Point(0, 1.3f * TCard.getStandardHeight() + pos * 2);	// Slightly spread out
	}

	@Override
	public boolean supportsDrag(){
		return true;
	}
	/**
	 * The card width splits the play width into 11 slots (nine columns plus two) in portrait and
	 * into 14 in landscape.
	 */
	public synchronized void onLayoutChanged(int screenWidth, int screenHeight){
		int cardWidth = gameView.getPlayWidth() / (tableauCount + 2);

		// Fit to horizontal screen
		if(screenWidth > screenHeight){
			cardWidth = gameView.getPlayWidth() / 14;
		}
		setCardSize(computeCardSize(cardWidth, screenWidth, screenHeight, 1.0f));

		applyLayout(screenWidth, screenHeight);
	}

	@Override
	protected boolean isKing(TCard card){
		return card.no == 13;
	}
	/**
	 * Face-down cards and those with rank below 1 never move; the top card always can, and a
	 * buried open card only if it is a king.
	 */
	protected boolean canMoveFromPile(TCard releasedCard){
		if(releasedCard.isClose() || releasedCard.no < 1)
			return false;

		ArrayList<TCard> pileList = tableau.get(releasedCard.getListIndex());
		if(releasedCard == MiscUtils.getReverseIndex(pileList, 1))
			return true;
		else
			return isKing(releasedCard);
	}
	protected void placeAsKing(TCard card){
		card.setTableNo(13);
	}
	/**
	 * These constants set the card scale, a draw count of 2, one visible waste card, and stock and
	 * waste recycling.
	 */
	public float getCardScale(){
		return 0.95f;
	}
	public int getStockDrawCount(){
		return 2;
	}
	protected int getWasteVisibleCount(){
		return 1;
	}
	protected boolean isStockRecyclable(){
		return true;
	}
	protected boolean isWasteRecyclable(){
		return true;
	}

	// ------------------------------------------------------------------
	// Harp's names for the piles, positions and KlondikeBase / CardGame members

	ArrayList<TCard> leftover = reserveCards;
	ArrayList<TCard> leftoverOpen = wasteCards;
	ArrayList<TCard> autoMoves = hintCards;
	int redealLimit;
	int ruleType;
	boolean effectDisabled;
	boolean autoPlayEnabled;
	int spreadInterval;
	int pileSpacing;
	int leftoverX;
	int leftoverY;

	/**
	 * super.resetGame runs first so the redeal limit of 3 set afterwards is not overwritten.
	 */
	@Override
	protected void resetGame(){
		super.resetGame();
		resetTurnState();
	}

	@Override
	protected int getRedealLimit(){
		return redealLimit;
	}

	@Override
	protected Point getCardPosition(int pile){
		return getPilePoint(pile);
	}

	@Override
	protected boolean hasNoMoves(){
		// autoPlayEnabled must be set before autoCollect, which reads it when queuing king moves.
		autoPlayEnabled = collectingHints;
		return autoCollect();
	}

	@Override
	protected synchronized boolean dealIfStuck(){
		return checkWin();
	}

	@Override
	protected void layoutCards(int screenWidth, int screenHeight){
		layoutBoard(screenWidth, screenHeight);
		cardOverlap = spreadInterval;
		cardSpacing = pileSpacing;
		baseX = leftoverX;
		baseY = leftoverY;
	}

	@Override
	protected boolean canStack(TCard card, TCard target){
		return canStackOn(card, target);
	}

	@Override
	protected void setupCards(){
		dealCards();
	}

	@Override
	protected Point calcCardPoint(TCard card, int listIndex, int cardIndex){
		return getWastePoint(card, listIndex, cardIndex);
	}

	@Override
	public synchronized void updateLayoutForSize(int screenWidth, int screenHeight){
		onLayoutChanged(screenWidth, screenHeight);
	}

	@Override
	protected boolean isMovable(TCard card){
		return canMoveFromPile(card);
	}

	@Override
	protected void setupTableNo(TCard card){
		placeAsKing(card);
	}

	@Override
	public float getScaleFactor(){
		return getCardScale();
	}

	@Override
	public int deckCount(){
		return getStockDrawCount();
	}

	@Override
	protected int visibleWasteCount(){
		return getWasteVisibleCount();
	}

	@Override
	protected boolean isRedealAllowed(){
		return isStockRecyclable();
	}

	@Override
	protected boolean usesWaste(){
		return isWasteRecyclable();
	}

	private boolean collectCards(){
		return super.hasNoMoves();
	}

	private void requestAutoMove(TCard card, TCard target){
		collectHintCard(card, target);
	}

	private boolean canTurnLeftover(){
		return canRedeal();
	}

	private boolean hasIllegalState(){
		return isBusy();
	}

	private void showClearEffect(){
		startAutoComplete();
	}

	private void onGameWon(){
		onGameClear();
	}

	private ArrayList<TCard> prepareDeck(){
		return createDeck();
	}

	private void placeOnTableau(TCard card, int col, int row, float delay){
		placeTableauCard(card, col, row, delay);
	}

	private void addToLeftover(ArrayList<TCard> list, boolean animate, float x, int fromType){
		addToWaste(list, animate, x, fromType);
	}

	private void updateTouchable(int col, boolean touchable){
		layoutColumn(col, touchable);
	}

	private int computeCardSize(int size, int width, int height, float scale){
		return scaleByRatio(size, width, height, scale);
	}

	private void setCardSize(int width){
		setCardWidth(width);
	}

	private void applyLayout(int width, int height){
		updateLayout(width, height);
	}
}
