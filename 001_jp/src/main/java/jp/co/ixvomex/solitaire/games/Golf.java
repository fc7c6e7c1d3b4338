/*
 * Plays a Golf-style solitaire with seven columns, each holding a placeholder card at index 0 with
 * five face-up cards dealt on top of it, while the rest of the deck goes to the stock. The top
 * card of a column moves onto the open waste pile when its rank is one away from the waste's top
 * card, and tapping the stock draws a card. Overrides near the end route the base-class hooks to
 * locally named methods. The local list fields share the base lists (reserveCards, wasteCards and
 * others), so any code that replaces one of those lists must replace its partner as well.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Seven columns, no stock recycling, and only single top cards can be moved.
 */
class Golf extends TableauBase{
	public Golf(CardGameView cardGameView, String gameMode){
		super(cardGameView, gameMode);

		customRules = true;
		tableauCount = 7;
		ArrayList<TCard> list;
		// Columns start empty; dealCards puts the placeholder card at index 0 of each.
		for(int i = 0;i < tableauCount;i++){
			list = new ArrayList<>();
			tableau.add(list);
		}
	}
	protected void onReset(){
		super.applyOptions();
	}
	protected void resetTurnState(){
		super.resetGame();
		redealLimit = 0;
	}
	protected void layoutCards(){
		for(TCard card : playCards){
			card.load(null);
		}
		for(TCard card : blankCards){
			card.load(null);
		}

		int i = -1;
		int j;
		Iterator<TCard> it;
		for(ArrayList<TCard> l : tableau){
			i++;
			// j starts at -2 so the placeholder and the first dealt card both land on row 0. For a
			// column of placeholder plus three cards, the rows are 0, 0, 1, 2.
			j = -2;
			it = l.iterator();
			while(it.hasNext()){
				it.next().setPoint(getTableauPoint(i,(++j < 0 ? 0 : j)));
			}
		}

		for(TCard card : leftover){
			card.setPoint(getLeftoverPoint());
		}
		Point point;
		// Open waste cards are drawn one card offset to the right of the stock position.
		for(TCard card : leftoverOpen){
			point = getLeftoverPoint();
			point.x += getCardOffset(1,0);
			card.setPoint(point);
		}
	}

	/**
	 * Returns false as soon as a playable column top is found while autoPlayEnabled is off, and
	 * otherwise queues that card. It then queues a stock draw only if nothing else is queued. It
	 * returns true only when the stock holds nothing beyond its base card (size 1 or less).
	 */
	protected boolean autoCollect(){
		int n;
		TCard card;
		for(int i = 0; i < tableauCount; i++){
			n = tableau.get(i).size();
			// n > 1 means the column has at least one dealt card above its placeholder.
			if(n > 1){
				card = tableau.get(i).get(n - 1);
				if(canPlayToWaste(card)){
					if(!autoPlayEnabled)
						return false;
					requestAutoMove(card, null);
				}
			}
		}
		if(leftover.size() > 1){
			if(autoMoves.size() == 0)
				requestAutoMove((TCard) MiscUtils.getReverseIndex(leftover, 1),null);
			return false;
		}
		else
			return true;
	}

	/**
	 * The game is won only when every column is back to just its placeholder.
	 */
	protected synchronized boolean checkWin(){
		for(int i=0; i<tableauCount; i++){
			if(tableau.get(i).size() > 1){
				onNotCleared();
				return false;
			}
		}

		onGameWon();
		return true;
	}


	protected void layoutBoard(int screenWidth, int screenHeight){

  	    spreadInterval = (int) (TCard.getStandardHeight() * 0.5);	// spread interval

	  	layoutScore(screenWidth);
		scoreView.setPosition(0,0);

		if(1 == layoutMode)
			leftoverX = screenWidth / 2 + TCard.getStandardWidth() / 2;
		else
			leftoverX = (int) (screenWidth / 2 - TCard.getStandardWidth() * 1.5);

		tableauY = Math.max(TCard.getStandardHeight(), (int)Score.baseSize + 6);
		if(compactMode)
			tableauY = (int) (Score.baseSize * 0.5f);

		// With card height 100 and tableauY 100, the interval is 50, so tableauBottom = 100 + 250
		// + 100 = 450. On a 1000 px screen, leftoverY = 450 + (1000 - 450 - 100) / 2 - 50 = 625,
		// which centres the stock in the space below.
		int tableauBottom = tableauY + spreadInterval * 5 + TCard.getStandardHeight();
		leftoverY = tableauBottom + (screenHeight-tableauBottom-TCard.getStandardHeight())/2 - TCard.getStandardHeight()/2;

		// When the screen is too short, the top margin shrinks to a third (but not below
		// getTopMargin) and the stock sits pileSpacing below the columns, clamped so it stays on
		// screen.
		if(leftoverY < tableauBottom){
			tableauY /= 3;
			tableauY = Math.max(getTopMargin(screenWidth, screenHeight), tableauY);
			leftoverY = tableauY + spreadInterval * 5 + TCard.getStandardHeight() + pileSpacing;
			if((leftoverY + TCard.getStandardHeight()) > screenHeight)
				leftoverY = screenHeight - TCard.getStandardHeight();
		}
		if(screenWidth > screenHeight){
			// 横置き
			if(overlapMode){
				// カードを隠すように配置
				spreadInterval = (int) (spreadInterval * Constant.overlayAlpha);
			}
			getTopMargin(screenWidth, screenHeight);
			// In landscape the stock is re-centred below four spread intervals and nudged up by
			// 10% of a card height.
			leftoverY = tableauY + spreadInterval * 4 + TCard.getStandardHeight();
			leftoverY = (screenHeight-leftoverY-TCard.getStandardHeight())/2 + leftoverY - (int) (TCard.getStandardHeight() * 0.1f);
		}
		// Compact mode overrides every earlier stock position with 35% of the screen height.
		if(compactMode)
			leftoverY = (int) (screenHeight * 0.35f);

	}
	protected void dealCards(){

		// A copy is dealt from, so removing cards here leaves playCards holding the full deck.
		ArrayList<TCard> list = new ArrayList<TCard>();
		list.addAll(playCards);
		TCard card;
		ArrayList<TCard> l;

		for(int i=0;i < tableauCount;i++){	// make blank card
			card = new TCard(0, -1);
			blankCards.add(card);
			// If tableau has fewer lists than tableauCount, dealing stops here and nothing further
			// is placed.
			if(tableau.size() <= i)
				return;
			l = tableau.get(i);
			l.add(card);

			card.touchable = true;
			card.setListTypeIndex(0, i);

			card.setPoint(getTableauPoint(i, 0));
		}

		// Deals 7 × 5 = 35 cards from the front of the copy, all face up and touchable; the
		// remainder becomes the stock.
		for(int i=0; i<tableauCount; i++)
			for(int j=0; j<5; j++){
				card = list.remove(0);
				placeOnTableau(card, i, j, 0);
				card.toOpen(false);
				card.touchable = true;
			}

		// Add the cards left in the list to the leftover pile
		addToLeftover(list, false, 0, 3);
  		
  		finishDeal();
	}

	/**
	 * Only the top card of each column can be picked up, and cards with a negative type never
	 * match.
	 */
	public synchronized ArrayList<TCard> getCardsAt(float px, float py){

		for(ArrayList<TCard> cardList : tableau){
			TCard card = cardList.get(cardList.size()-1);
			if(card.isVisible() && card.touchable && card.isOpen() && card.type >= 0
					&& card.contains(px, py)){
				ArrayList<TCard> cards = new ArrayList<TCard>();

				// Returns only the top card in the column
				cards.add(card);
				return cards;
			}
		}

		return null;
	}

	/**
	 * The only drop target is the top card of the open waste pile.
	 */
	public synchronized TCard findWasteCardAt(TCard dragCard, float wx, float wy){
		int size = leftoverOpen.size();

		if(size > 0){
			TCard card = leftoverOpen.get(size-1);
			if(card.contains(wx, wy))
				return card;
		}

		return null;
	}
	/**
	 * Moves that come from the stock or waste (types 2 and 3) refresh the counter first. Moves
	 * into the waste are finished here, with each card opened and an undo sound when the move
	 * comes from the stock; every other destination goes to the base handler.
	 */
	protected void applyMoveItem(ArrayList<TCard> list, AutoPlayManager.PlayItem item) {
		if(item.from.type == 2 ||
				item.from.type == 3){
			// update the waste piles
			updateWaste();
		}

		if(item.to.type != 3){
			super.onMoveFinished(list, item);
		}
		else {
			if (item.from.type == 2) {
				for (TCard card : list) {
					card.toOpen(false);
				}
				AppBean.playSoundEffect("se_undo");
			}
			else
				AppBean.playSoundEffect("se_put_l");
		}
	}
	protected void onCleanup(){
		super.clearPending();
	}
	/**
	 * ruleType 3 accepts any card. Otherwise an empty waste rejects everything, and a rank
	 * difference of exactly one is needed, e.g. a 7 on a 6 or an 8. Game "18" blocks all plays on
	 * a king, and game "61" also lets king and ace wrap onto each other.
	 */
	private boolean canPlayToWaste(TCard dragCard){
		if(ruleType == 3)
			return true;

		int size = leftoverOpen.size();
		if(size > 0){
			TCard topCard = leftoverOpen.get(size-1);

			// nothing can be played on a K
			if(gameId.equals("18") && topCard.no == 13)	
				return false;

			if(Math.abs(dragCard.no - topCard.no) == 1)
				return true;
			else if(gameId.equals("61")
					&& ((dragCard.no == 13 && topCard.no == 1) || (dragCard.no == 1 && topCard.no == 13)))
				return true;
		}

		return false;
	}
	/**
	 * Checks the column tops first, then the stock's top card when the stock holds more than its
	 * base card.
	 */
	public synchronized TCard getTopCardAt(float px, float py){

		for(ArrayList<TCard> cardList : tableau){
			TCard card = cardList.get(cardList.size()-1);
			if(card.isVisible() && card.touchable && card.isOpen() && card.type >= 0
					&& card.contains(px, py)){
				// If an open card is hit in the tableau line, return it immediately
				return card;
			}
		}

		if(leftover.size() > 1){
			TCard card = leftover.get(leftover.size()-1);
			if(card.contains(px, py))
				return card;
		}

		return null;
	}
	/**
	 * The rank rule is checked before anything changes, so a refused move leaves the state
	 * untouched and only plays a cancel sound.
	 */
	private boolean moveToWaste(TCard card) {
		if(!canPlayToWaste(card)){
			AppBean.playSoundEffect("se_cancel");
			return false;
		}

		if(autoPlayManager.recording)
			autoPlayManager.recordMove(0, card.getListIndex(),
					tableau.get(card.getListIndex()).indexOf(card), 1, 3, 0, leftoverOpen.size());
		// Only cards taken from a column (list type 0) score 10.
		if(card.getListType() == 0)
			addScore(10);

		// The card leaves its column and joins the waste as list type 3, index 0, and can no
		// longer be touched. The target point is taken before the board refresh and the auto-move,
		// both of which wait for the animation to end.
		tableau.get(card.getListIndex()).remove(card);
		card.setListTypeIndex(3,0);
		card.touchable = false;
		leftoverOpen.add(card);

		Vector2 point = getLeftoverPoint();
		// Offset the card because of overlapped cards
		point.x += getCardOffset(1, 0);
		gameView.runAfterAnimation(new Runnable() {
			@Override
			public void run() {
				refreshBoard();
			}
		});

		AppBean.playSoundEffect("se_put_l");
		onCardMoved(card);

		// Try autoplay
		if(GameOptions.getInstance().autoMove){
			// wait while move animation playing
			gameView.runAfterAnimation(new Runnable(){
				public void run(){
					tryAutoMove(card, false);
				}
			});
		}

		gameView.animateCard(card,point.x, point.y,0.17f);

		return true;
	}
	@Override
	public boolean onDragStart(TCard dragCard){
		return dragCard.type >= 0 && dragCard.isOpen();
	}
	@Override
	public boolean onDrop(ArrayList<TCard> list, TCard dropTarget){
		// cancel if animation playing
		if(!isIdle())
			return false;

		// dropped in the waste pile
		if(dropTarget.getListType() == 3)
			return moveToWaste(list.get(0));
		else
			return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard targetCard){
		if(super.onSingleTap(targetCard))
			return true;

		// cancel if animation playing
		if(!isIdle())
			return true;

		ArrayList<TCard> column;
		int type = targetCard.getListType();

		switch(type){
			case 0:
				column = tableau.get(targetCard.getListIndex());
				if(targetCard == column.get(column.size()-1)){

					if(!moveToWaste(targetCard))
						onMoveFailed(targetCard);
				}
				break;
			case 2:
				drawLeftover();
				break;
		}

		return true;
	}

	@Override
	public void restoreState(Bundle savedState){
		if(savedState == null)
			return;

		long time = savedState.getLong("time", -1);	// check time here to detect empty bundle
		if(time < 0)
			return;
		elapsedTime = time;
		accumulatedTime = elapsedTime;

		// The base state is restored before the pile lists are replaced, then reserveCards and
		// wasteCards are pointed at the restored lists so both names refer to the same objects
		// again.
		super.restoreState(savedState);

		tableau = (ArrayList<ArrayList<TCard>>)savedState.getSerializable("shuffle");
		leftover = (ArrayList<TCard>)savedState.getSerializable("leftover");
		leftoverOpen = (ArrayList<TCard>)savedState.getSerializable("leftoverOpen");
		reserveCards = leftover;
		wasteCards = leftoverOpen;
		if(undoManager != null)
			undoManager.restoreFrom(savedState);

		TCard blank;
		// Rebuild the blank card and play card lists
		for(ArrayList<TCard> column : tableau){
			blank = column.get(0);
			blankCards.add(blank);
			for(int j=1; j<column.size(); j++){
				TCard body = column.get(j);
				playCards.add(body);
			}
		}

		blank = leftover.get(0);
		blankCards.add(blank);
		for(int j=1; j<leftover.size(); j++){
			TCard body = leftover.get(j);
			playCards.add(body);
		}
		
		for(int j=0; j<leftoverOpen.size(); j++){
			TCard body = leftoverOpen.get(j);
			playCards.add(body);
		}
	}

	@Override
	public void saveState(Bundle bundle){
		if(!isIdle())	// cancel if animation playing
			return;

		super.saveState(bundle);
		bundle.putSerializable("shuffle", tableau);
		bundle.putSerializable("leftover", leftover);
		bundle.putSerializable("leftoverOpen", leftoverOpen);
		if(undoManager != null)
			undoManager.saveTo(bundle);
	}

	@Override
	public boolean supportsDrag(){
		return true;
	}
	public boolean allowsHint(){
		return false;
	}

	/**
	 * The card width divides the shorter play dimension by 8 in portrait and by 7 in landscape,
	 * e.g. 1080 × 1920 gives 1080 / 8 = 135.
	 */
	public synchronized void onLayoutChanged(int screenWidth, int screenHeight){
		int playWidth = gameView.getPlayWidth();
		int playHeight = gameView.getPlayHeight();
		int cardWidth = Math.min(playWidth, playHeight) / (tableauCount + (playWidth <= playHeight ? 1 : 0));
		setCardSize(computeCardSize(cardWidth, playWidth, playHeight, 1.0f));
		applyLayout(playWidth, playHeight);
	}

	void setupExtras(){
	}

	// ゲーム固有の名前 (base and CardGame members under the names this game uses)
	int redealLimit;
	int spreadInterval;
	int pileSpacing;
	int leftoverX;
	int leftoverY;
	int layoutMode;
	int ruleType;
	long elapsedTime;
	boolean compactMode;
	boolean overlapMode;
	boolean autoPlayEnabled;
	/**
	 * These aliases take the base lists at construction; assigning a new list to either name later
	 * does not update the other.
	 */
	ArrayList<TCard> playCards = cards;
	ArrayList<TCard> blankCards = bottomCards;
	ArrayList<TCard> leftover = reserveCards;
	ArrayList<TCard> leftoverOpen = wasteCards;
	ArrayList<TCard> autoMoves = hintCards;

	@Override
	protected void applyOptions(){
		onReset();
	}

	@Override
	protected void resetGame(){
		resetTurnState();
		redealsLeft = redealLimit;
	}

	@Override
	protected void refreshBoard(){
		layoutCards();
	}

	@Override
	protected boolean hasNoMoves(){
		autoPlayEnabled = collectingHints;
		return autoCollect();
	}

	@Override
	protected synchronized boolean dealIfStuck(){
		return checkWin();
	}

	@Override
	protected void layoutCards(int screenWidth, int screenHeight){
		layoutMode = stockLocation;
		overlapMode = smallGapMode;
		layoutBoard(screenWidth, screenHeight);
		cardOverlap = spreadInterval;
		baseX = leftoverX;
		baseY = leftoverY;
	}

	@Override
	protected void setupCards(){
		playCards = cards;
		dealCards();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float px, float py){
		return getCardsAt(px, py);
	}

	@Override
	public synchronized TCard findCardNear(TCard dragCard, float wx, float wy){
		return findWasteCardAt(dragCard, wx, wy);
	}

	@Override
	protected void onMoveFinished(ArrayList<TCard> list, AutoPlayManager.PlayItem item){
		applyMoveItem(list, item);
	}

	@Override
	protected void clearPending(){
		onCleanup();
	}

	@Override
	public synchronized TCard findCardAt(float px, float py){
		return getTopCardAt(px, py);
	}

	@Override
	public boolean supportsActiveHint(){
		return allowsHint();
	}

	@Override
	public synchronized void updateLayoutForSize(int screenWidth, int screenHeight){
		onLayoutChanged(screenWidth, screenHeight);
	}

	@Override
	void shiftBaseY(){
		setupExtras();
	}

	/**
	 * Golf places the score itself; here the column gap and tableauX are set for the width.
	 */
	@Override
	protected void layoutScore(int width){
		computeCardSpacing(width);
		pileSpacing = cardSpacing;
	}

	/**
	 * From here down the methods only forward to base members under Golf's local names.
	 */
	Point getLeftoverPoint(){
		return getBaseOrigin();
	}

	float getCardOffset(int count, int index){
		return getCardX(count, index);
	}

	void requestAutoMove(TCard card, TCard matched){
		collectHintCard(card, matched);
	}

	void onNotCleared(){
		handleNoMoves();
	}

	void onGameWon(){
		onGameClear();
	}

	int getTopMargin(int width, int height){
		return calcSpacing(width, height);
	}

	void placeOnTableau(TCard card, int column, int row, float delay){
		placeTableauCard(card, column, row, delay);
	}

	void addToLeftover(ArrayList<TCard> cards, boolean animate, float startXOffset, int fromType){
		addToWaste(cards, animate, startXOffset, fromType);
	}

	void finishDeal(){
		startDealAnimation();
	}

	void updateWaste(){
		updateCounter();
	}

	boolean isIdle(){
		return isTimerRunning();
	}

	void onMoveFailed(TCard card){
		wiggleCard(card);
	}

	void drawLeftover(){
		redealStock();
	}

	void setCardSize(int width){
		setCardWidth(width);
	}

	int computeCardSize(int size, int width, int height, float scale){
		return scaleByRatio(size, width, height, scale);
	}

	void applyLayout(int width, int height){
		updateLayout(width, height);
	}
}
