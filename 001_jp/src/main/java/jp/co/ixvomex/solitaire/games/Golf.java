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
 * Seven columns, each holding a blank card at index 0 under its play cards, so a size of 1 means
 * the column is empty.
 */
class Golf extends TableauBase{
	public Golf(CardGameView cardGameView, String gameMode){
		super(cardGameView, gameMode);

		customRules = true;
		tableauCount = 7;
		ArrayList<TCard> list;
		for(int i = 0;i < tableauCount;i++){
			list = new ArrayList<>();
			tableau.add(list);
		}
	}
	@Override
	protected void applyOptions(){
		super.applyOptions();
	}
	@Override
	protected void resetGame(){
		super.resetGame();
		redealsLeft = 0;
	}
	@Override
	protected void refreshBoard(){
		for(TCard card : cards){
			card.load(null);
		}
		for(TCard card : bottomCards){
			card.load(null);
		}

		int i = -1;
		int j;
		Iterator<TCard> it;
		for(ArrayList<TCard> l : tableau){
			i++;
			// Starting at -2 puts both the blank and the first play card at spread position 0. A
			// blank plus 5 cards gets positions 0,0,1,2,3,4.
			j = -2;
			it = l.iterator();
			while(it.hasNext()){
				it.next().setPoint(getTableauPoint(i,(++j < 0 ? 0 : j)));
			}
		}

		for(TCard card : reserveCards){
			card.setPoint(getBaseOrigin());
		}
		Point point;
		for(TCard card : wasteCards){
			point = getBaseOrigin();
			point.x += getCardX(1,0);
			card.setPoint(point);
		}
	}

	@Override
	protected boolean hasNoMoves(){
		int n;
		TCard card;
		for(int i = 0; i < tableauCount; i++){
			n = tableau.get(i).size();
			if(n > 1){
				card = tableau.get(i).get(n - 1);
				if(canPlayToWaste(card)){
					// If autoplay is off, a playable top card means the board is not finished, so
					// this returns false without queuing anything.
					if(!collectingHints)
						return false;
					collectHintCard(card, null);
				}
			}
		}
		// Index 0 of the leftover is its blank, so more than one card means stock remains. A draw
		// is queued only when no other auto move is pending.
		if(reserveCards.size() > 1){
			if(hintCards.size() == 0)
				collectHintCard((TCard) MiscUtils.getReverseIndex(reserveCards, 1),null);
			return false;
		}
		else
			return true;
	}

	@Override
	protected synchronized boolean dealIfStuck(){
		// The game is won only when every column is down to its blank card.
		for(int i=0; i<tableauCount; i++){
			if(tableau.get(i).size() > 1){
				handleNoMoves();
				return false;
			}
		}

		onGameClear();
		return true;
	}


	@Override
	protected void layoutCards(int screenWidth, int screenHeight){

  	    cardOverlap = (int) (TCard.getStandardHeight() * 0.5);	// spread interval

	  	computeCardSpacing(screenWidth);
		scoreView.setPosition(0,0);

		if(1 == stockLocation)
			baseX = screenWidth / 2 + TCard.getStandardWidth() / 2;
		else
			baseX = (int) (screenWidth / 2 - TCard.getStandardWidth() * 1.5);

		tableauY = Math.max(TCard.getStandardHeight(), (int)Score.baseSize + 6);
		if(compactLayout)
			tableauY = (int) (Score.baseSize * 0.5f);

		// Leaves room for five spread intervals below the tableau top. With card height 100:
		// spread 50, tableauY 100, bottom = 100 + 250 + 100 = 450.
		int tableauBottom = tableauY + cardOverlap * 5 + TCard.getStandardHeight();
		baseY = tableauBottom + (screenHeight-tableauBottom-TCard.getStandardHeight())/2 - TCard.getStandardHeight()/2;

		// If there is no room to center the leftover below the tableau, the top margin is cut to a
		// third and the leftover sits a pile spacing under the spread, clamped to the screen
		// bottom.
		if(baseY < tableauBottom){
			tableauY /= 3;
			tableauY = Math.max(calcSpacing(screenWidth, screenHeight), tableauY);
			baseY = tableauY + cardOverlap * 5 + TCard.getStandardHeight() + cardSpacing;
			if((baseY + TCard.getStandardHeight()) > screenHeight)
				baseY = screenHeight - TCard.getStandardHeight();
		}
		if(screenWidth > screenHeight){
			// 横置き
			if(smallGapMode){
				// カードを隠すように配置
				cardOverlap = (int) (cardOverlap * Constant.overlayAlpha);
			}
			calcSpacing(screenWidth, screenHeight);
			baseY = tableauY + cardOverlap * 4 + TCard.getStandardHeight();
			baseY = (screenHeight-baseY-TCard.getStandardHeight())/2 + baseY - (int) (TCard.getStandardHeight() * 0.1f);
		}
		if(compactLayout)
			baseY = (int) (screenHeight * 0.35f);

	}
	@Override
	protected void setupCards(){

		ArrayList<TCard> list = new ArrayList<TCard>();
		list.addAll(cards);
		TCard card;
		ArrayList<TCard> l;

		// A blank is created before any play card is added, so each column's index 0 is always its
		// blank.
		for(int i=0;i < tableauCount;i++){	// make blank card
			card = new TCard(0, -1);
			bottomCards.add(card);
			if(tableau.size() <= i)
				return;
			l = tableau.get(i);
			l.add(card);

			card.touchable = true;
			card.setListTypeIndex(0, i);

			card.setPoint(getTableauPoint(i, 0));
		}

		// Takes 7 × 5 = 35 cards from the front of the list. The rest go to the leftover.
		for(int i=0; i<tableauCount; i++)
			for(int j=0; j<5; j++){
				card = list.remove(0);
				placeTableauCard(card, i, j, 0);
				card.toOpen(false);
				card.touchable = true;
			}

		// Add the cards left in the list to the leftover pile
		addToWaste(list, false, 0, 3);
  		
  		startDealAnimation();
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float px, float py){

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

	@Override
	public synchronized TCard findCardNear(TCard dragCard, float wx, float wy){
		int size = wasteCards.size();

		if(size > 0){
			TCard card = wasteCards.get(size-1);
			if(card.contains(wx, wy))
				return card;
		}

		return null;
	}
	@Override
	protected void onMoveFinished(ArrayList<TCard> list, AutoPlayManager.PlayItem item) {
		// Moves out of the leftover (2) or the waste (3) refresh the waste piles before the move
		// is applied.
		if(item.from.type == 2 ||
				item.from.type == 3){
			// update the waste piles
			updateCounter();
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
	@Override
	protected void clearPending(){
		super.clearPending();
	}
	/**
	 * Under playMode 3 any card is accepted. Otherwise an empty waste accepts nothing, and a card
	 * is accepted only one rank away from the waste top, e.g. 6 or 8 on a 7. Game "18" blocks play
	 * on a K, and game "61" also links A and K.
	 */
	private boolean canPlayToWaste(TCard dragCard){
		if(playMode == 3)
			return true;

		int size = wasteCards.size();
		if(size > 0){
			TCard topCard = wasteCards.get(size-1);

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
	@Override
	public synchronized TCard findCardAt(float px, float py){

		for(ArrayList<TCard> cardList : tableau){
			TCard card = cardList.get(cardList.size()-1);
			if(card.isVisible() && card.touchable && card.isOpen() && card.type >= 0
					&& card.contains(px, py)){
				// If an open card is hit in the tableau line, return it immediately
				return card;
			}
		}

		// Only the stock card above the blank can be tapped.
		if(reserveCards.size() > 1){
			TCard card = reserveCards.get(reserveCards.size()-1);
			if(card.contains(px, py))
				return card;
		}

		return null;
	}
	private boolean moveToWaste(TCard card) {
		if(!canPlayToWaste(card)){
			AppBean.playSoundEffect("se_cancel");
			return false;
		}

		// Recording must happen before removal, because indexOf needs the card still in its
		// column.
		if(autoPlayManager.recording)
			autoPlayManager.add(0, card.getListIndex(),
					tableau.get(card.getListIndex()).indexOf(card), 1, 3, 0, wasteCards.size());
		// Only cards taken from the tableau score.
		if(card.getListType() == 0)
			addScore(10);

		tableau.get(card.getListIndex()).remove(card);
		card.setListTypeIndex(3,0);
		card.touchable = false;
		wasteCards.add(card);

		Vector2 point = getBaseOrigin();
		// Offset the card because of overlapped cards
		point.x += getCardX(1, 0);
		// The board refresh and the auto move are deferred until the animation started at the end
		// has finished.
		gameView.setOnAnimationEnd(new Runnable() {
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
			gameView.setOnAnimationEnd(new Runnable(){
				public void run(){
					tryAutoMove(card, false);
				}
			});
		}

		gameView.moveCard(card,point.x, point.y,0.17f);

		return true;
	}
	@Override
	public boolean onDragStart(TCard dragCard){
		return dragCard.type >= 0 && dragCard.isOpen();
	}
	@Override
	public boolean onDrop(ArrayList<TCard> list, TCard dropTarget){
		// cancel if animation playing
		if(!isTimerRunning())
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
		if(!isTimerRunning())
			return true;

		ArrayList<TCard> column;
		int type = targetCard.getListType();

		switch(type){
			case 0:
				column = tableau.get(targetCard.getListIndex());
				// Only the top card of a column can go to the waste.
				if(targetCard == column.get(column.size()-1)){

					if(!moveToWaste(targetCard))
						wiggleCard(targetCard);
				}
				break;
			case 2:
				redealStock();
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
		accumulatedTime = time;

		super.restoreState(savedState);

		tableau = (ArrayList<ArrayList<TCard>>)savedState.getSerializable("shuffle");
		reserveCards = (ArrayList<TCard>)savedState.getSerializable("leftover");
		wasteCards = (ArrayList<TCard>)savedState.getSerializable("leftoverOpen");
		if(undoManager != null)
			undoManager.restore(savedState);

		TCard blank;
		// Rebuild the blank card and play card lists
		for(ArrayList<TCard> column : tableau){
			// Index 0 of each column and of the leftover is a blank card, and all later entries
			// are play cards.
			blank = column.get(0);
			bottomCards.add(blank);
			for(int j=1; j<column.size(); j++){
				TCard body = column.get(j);
				cards.add(body);
			}
		}

		blank = reserveCards.get(0);
		bottomCards.add(blank);
		for(int j=1; j<reserveCards.size(); j++){
			TCard body = reserveCards.get(j);
			cards.add(body);
		}
		
		for(int j=0; j<wasteCards.size(); j++){
			TCard body = wasteCards.get(j);
			cards.add(body);
		}
	}

	@Override
	public void saveState(Bundle bundle){
		// While an animation is running nothing is written to the bundle.
		if(!isTimerRunning())	// cancel if animation playing
			return;

		super.saveState(bundle);
		bundle.putSerializable("shuffle", (ArrayList<ArrayList<TCard>>)tableau);
		bundle.putSerializable("leftover", (ArrayList<TCard>)reserveCards);
		bundle.putSerializable("leftoverOpen", (ArrayList<TCard>)wasteCards);
		if(undoManager != null)
			undoManager.save(bundle);
	}

	@Override
	public boolean supportsDrag(){
		return true;
	}
	@Override
	public boolean supportsActiveHint(){
		return false;
	}

	@Override
	public synchronized void updateLayoutForSize(int screenWidth, int screenHeight){
		int playWidth = gameView.getViewWidth();
		int playHeight = gameView.getViewHeight();
		// In portrait an extra column of width is reserved. Play area 720 × 1280 gives 720 / 8 =
		// 90.
		int cardWidth = Math.min(playWidth, playHeight) / (tableauCount + (playWidth <= playHeight ? 1 : 0));
		setCardWidth(scaleByRatio(cardWidth, playWidth, playHeight, 1.0f));
		updateLayout(playWidth, playHeight);
	}

	@Override
	void shiftBaseY(){
	}
}
