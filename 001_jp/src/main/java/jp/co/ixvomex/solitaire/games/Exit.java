/*
 * Runs a pairing solitaire on eleven columns: each column gets a base card at row 0 and then five
 * dealt cards, and the player removes two exposed column tops at a time into one foundation pile
 * at the bottom-right corner. A pair is chosen either by drag and drop through findDropTarget and
 * onDrop, or in touch mode 2 by a single tap that searches every column top; both paths end in
 * movePairToFoundation. That method records undo data, moves the cards from the shared column
 * lists into foundationCards and queues follow-up actions on the view. A card's list type tracks
 * which list holds it: 0 for a column, 1 for the foundation. The game is won once every column is
 * back to its base card alone, and inherited hooks reach this code through the one-line overrides
 * near the end.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * 出口（Exit）
 */
class Exit extends TableauBase {
    /**
     * Removed pairs in removal order; all of them are drawn at the same discard point, and the
     * list is saved as "alignment" and registered under list type 1 by getCardLists.
     */
    ArrayList<TCard> foundationCards = new ArrayList<TCard>();

    public Exit(CardGameView v, String param) {
        super(v, param);
        // Eleven columns, each also counted as a tableau pile; the loop below adds one list per
        // column to the inherited tableau through the columns alias.
        columnCount = 11;
        tableauCount = columnCount;
        // 列ごとのリストを用意
        for(int i = 0; i < columnCount; i++){
            columns.add(new ArrayList<TCard>());
        }
    }

    @Override
    public float getOverlapRatio(){
        return 0.54f;
    }

    public boolean allowsAutoMove(){
        return true;
    }

    protected boolean isStockEnabled(){
        return false;
    }

    /**
     * Removes the card from the list its current type and index name, updates type and index, then
     * adds it to the new list, so the holding list matches the card's type and index afterwards. A
     * negative column index puts the card in no column, and types other than 0 or 1 touch neither
     * list.
     */
    protected void placeCard(TCard tcard, int ltype, int lindex, boolean touchable) {
        if (tcard.getListType() == 0) {
            if(tcard.getListIndex() >= 0) {
                columns.get(tcard.getListIndex()).remove(tcard);
            }
        } else if (tcard.getListType() == 1) {
            foundationCards.remove(tcard);
        }
        tcard.setListTypeIndex(ltype, lindex);
        if (tcard.getListType() == 0) {
            if(tcard.getListIndex() >= 0) {
                columns.get(tcard.getListIndex()).add(tcard);
            }
        } else if (tcard.getListType() == 1) {
            foundationCards.add(tcard);
        }
        tcard.touchable = touchable;
        refreshCard(tcard);
    }

    /**
     * Adds the foundation under key 1 to the inherited stack map, the same number placeCard uses
     * as the foundation list type.
     */
    protected SparseArray<ArrayList<ArrayList<TCard>>> getCardLists(){
        SparseArray<ArrayList<ArrayList<TCard>>> ret = super.getStackArrays();
        ArrayList<ArrayList<TCard>> cards = new ArrayList<>();
        cards.add(foundationCards);
        ret.put(1, cards);
        return ret;
    }

    /**
     * Places every card from the current lists: deck and base cards reload, foundation cards go to
     * the discard point, column cards go to their rows and stock cards to the stock point. Each
     * column is then laid out again without animation.
     */
    protected void relayoutCards(){
        for(TCard tcard : deckCards){
            tcard.load(null);
        }
        for(TCard tcard : this.baseCards){
            tcard.load(null);
        }
        int ind = -1;
        for(TCard tcard : foundationCards){
            ind++;
            tcard.setPoint(getDiscardPoint(ind));
        }

        ind = -1;
        for(ArrayList<TCard> list : columns){
            ind++;
            // Starting at -2 gives the base card at index 0 an n of -1, which is clamped to 0
            // below, while the first dealt card gets 0 and the next one 1.
            int n = -2;
            for(TCard tcard : list){
                n++;
                // 土台と1枚目は同じ位置
                tcard.setPoint(getColumnPoint(ind, n < 0 ? 0 : n));
            }
        }
        for(TCard tcard : stockCards){
            tcard.setPoint(getStockPoint());
        }
        for(int i=0; i< columns.size(); i++){
            layoutColumn(i, false);
        }
    }

    /**
     * Ignores the index: the whole foundation is one pile at (foundationX, foundationY), which
     * layoutBoard sets.
     */
    protected Point getDiscardPoint(int index){
        return new Point(foundationX, foundationY);
    }

    // 合計が11、Jどうし、またはスート違いのQとK
    protected boolean isPairable(TCard card1, TCard card2) {
        // Checked in order: a sum of 11, such as 4 and 7 or 1 and 10, pairs first, and two 11s
        // pair. Past that, both numbers must be 12 or more, must differ, and the two types must
        // differ, so a 12 and a 13 of different type pair while two 12s or a same-type 12 and 13
        // do not.
        int no1 = card1.no;
        int no2 = card2.no;
        if((no1 + no2)== 11){
            return true;
        }
        if(no1 == 11 && no2 == 11){
            return true;
        }
        if(no1 < 12 || no2 < 12){
            return false;
        }
        if(no1 == no2){
            return false;
        }
        if(card1.type == card2.type){
            return false;
        }
        return true;
    }

    /**
     * Returns true when no pair is available, which hasNoMoves passes on. Each column top is
     * tested against every other column top, and columns holding only their base card are skipped
     * because both sizes must exceed one. Outside hint collection the first pair found returns
     * false; while collecting, each pair found is added as a hint from both sides and the method
     * still returns true.
     */
    protected boolean searchMoves(){
        for(int i=0; i<columnCount; i++){
            int fromSize = columns.get(i).size();
            if(fromSize > 0){
                TCard fromTop = columns.get(i).get(fromSize - 1);
                for(int j=0; j<columnCount; j++){
                    int toSize = columns.get(j).size();
                    if(toSize > 0) {
                        TCard toTop = columns.get(j).get(toSize - 1);
                        if (j != i && fromSize > 1 && toSize > 1 && isPairable(fromTop, toTop)) {
                            if(!collectingHints){
                                return false;
                            }
                            addHint(fromTop, toTop);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns false with nothing changed when isPairable refuses the two cards. Otherwise it moves
     * both to the foundation and returns true, doing all list changes inside synchronized(this),
     * the same lock this class's synchronized methods hold.
     */
    private boolean movePairToFoundation(TCard card1, TCard card2){
        if(!isPairable(card1, card2)){
            return false;
        } else {
            int ind;
            Runnable proc;
            synchronized (this){
                // Undo data is taken before any removal, so both column positions and the
                // foundation slot refer to the board as it was; card1 lands at toInd and card2 at
                // toInd + 1.
                if(undoRecorder.recording){
                    int toInd = foundationCards.size();
                    ind = columns.get(card1.getListIndex()).indexOf(card1);
                    int ind2 = columns.get(card2.getListIndex()).indexOf(card2);
                    undoRecorder.addMove(0, card1.getListIndex(), ind, 0, card2.getListIndex(), ind2, 1, 0, toInd);
                }
                columns.get(card1.getListIndex()).remove(card1);
                card1.setListType(1);
                foundationCards.add(card1);
                columns.get(card2.getListIndex()).remove(card2);
                card2.setListType(1);
                foundationCards.add(card2);
                onCardsMoved();
                // afterMove is queued first, then tryAutoMove for card1 when the autoMove option
                // is on; the animation starts last.
                proc = new Runnable() {
                    @Override
                    public void run() {
                        afterMove();
                    }
                };
                gameView.queueAction(proc);

                ArrayList<TCard> moveCards = new ArrayList<>();
                moveCards.add(card1);
                moveCards.add(card2);
                Point toPoint = getDiscardPoint(0);
                // Both animation point entries are the foundation point, one for each moved card.
                ArrayList<Point> fromPoints = new ArrayList<>();
                fromPoints.add(toPoint);
                fromPoints.add(toPoint);
                refreshCard(card1);
                refreshCard(card2);
                AppBean.playSoundEffect("se_put_l");
                if(GameOptions.getInstance().autoMove){
                    final TCard dc = card1;
                    gameView.queueAction(new Runnable() {
                        @Override
                        public void run() {
                            tryAutoMove(dc, false);
                        }
                    });
                }
                gameView.animateCards(moveCards, fromPoints, 0.17f, 0.0f);
            }
            return true;
        }
    }

    /**
     * Tap pairing works only in touch mode 2: a column card is tried against each column top in
     * column order, skipping the card itself and columns that hold only their base card, and it
     * pairs with the first match. With no partner, or with a foundation card, the cancel sound
     * plays and the card wiggles; in other touch modes only the sound plays. Returns true only
     * when a pair moved.
     */
    protected boolean tryPairWithAny(TCard from) {
        if(GameOptions.getInstance().touchMode == 2) {
            if (from.getListType() == 0) {
                for (ArrayList<TCard> squeue : columns) {
                    int m = squeue.size();
                    if (m > 1) {
                        m--;
                        TCard to = squeue.get(m);
                        if (to != from && isPairable(from, to)) {
                            return movePairToFoundation(from, to);
                        }
                    }
                }
            }
            AppBean.playSoundEffect("se_cancel");
            cancelCard(from);
            return false;
        }
        AppBean.playSoundEffect("se_cancel");
        return false;
    }

    /**
     * Counts dealt cards still in columns by leaving out each column's base card: eleven bases
     * alone give 11 × (1 − 1) = 0 and a clear, while one leftover card gives 1 and leads to
     * handleNoMoves. With gameState 3 it returns false without calling either handler.
     */
    protected synchronized boolean checkWinCondition(){
        if(gameState == 3){
            return false;
        }
        boolean clear = true;
        int count = 0;
        for(int i=0; i<columnCount; i++) {
            int sn = columns.get(i).size();
            count += sn - 1;
        }

        if(count != 0){
            clear = false;
        }
        if(clear){
            onGameClear();
        } else{
            onGameNotClear();
        }
        return clear;
    }

    /**
     * Card overlap is half a card height. The tableau starts 15 from the top, or 6 below the score
     * height when that is larger, and the foundation sits 10 in from the bottom-right corner.
     */
    protected void layoutBoard(int width, int height){
        cardOverlap = (int) (TCard.getStandardHeight() * 0.5);
        updateBoardWidth(width);
        scoreView.setPosition(0, 0);
        tableauTop = Math.max(15, (int) Score.baseSize + 6);
        foundationX = width - TCard.getStandardWidth() - 10;
        foundationY = height - TCard.getStandardHeight() - 10;
    }

    @Override
    protected float getFadeDuration(){
        if(animDelay == 800){
            return 0.4f;
        }
        return 0.2f;
    }

    /**
     * Each column first gets a new base card at row 0, then up to five cards are dealt from a copy
     * of deckCards in list order, column 0 first; columns stay short once the copy runs out.
     */
    protected void dealCards(){
        ArrayList<TCard> dealPile = new ArrayList<>();
        dealPile.addAll(deckCards);
        // 各列の土台
        for(int i=0; i<columnCount; i++){
            TCard tcard = new TCard(0, -1);
            this.baseCards.add(tcard);
            columns.get(i).add(tcard);
            tcard.touchable = true;
            tcard.setListTypeIndex(0, i);
            tcard.setPoint(getColumnPoint(i, 0));
        }
        // 場札
        for(int i=0; i<columnCount; i++){
            for(int j=0; j<5; j++){
                if(dealPile.size() > 0){
                    TCard tcard = dealPile.remove(0);
                    tcard.touchable = true;
                    tcard.toOpen(false);
                    dealCardTo(tcard, i, j, 0.0f);
                }
            }
        }

        finishDeal();
    }

    /**
     * Pile width is the board width divided by a slot count: portrait gives 11 + (−11/2 + 2) = 11
     * − 3 = 8, landscape gives 14, and a square board (not portrait, not wider than tall) gives 11
     * + 1 = 12. The scale derived from it sets the card width before the layout is rebuilt.
     */
    public synchronized void adjustSpacing(int width, int height){
        boolean portrait = width < height;
        isPortrait = portrait;
        int extraColumns = 1;
        if(portrait) {
            extraColumns = -columnCount / 2 + 2;
        }
        int wPile = gameView.getBoardWidth() / (columnCount + extraColumns);
        if(width > height){
            wPile = gameView.getBoardWidth() / 14;
        }
        float dx = calcCardScale(wPile, width, height, 1.0f);
        applyCardScale(dx);
        onBoardResized(width, height);
    }

    /**
     * Only a stack whose first card lies in a column can be picked up; a hit on the foundation
     * returns null.
     */
    public synchronized ArrayList<TCard> getMovableStackAt(float x, final float y){
        ArrayList<TCard> ret = super.findCardList(x, y);
        if(ret != null && ret.get(0).getListType() == 0){
            return ret;
        }
        return null;
    }

    /**
     * Tries each column's top card in column order, skipping the dragged card, the dragged card's
     * own column and hidden or untouchable tops. It returns the first top whose column bottom lies
     * below y and whose width spans x. A column holding only its base card can match here, and
     * onDrop then rejects it.
     */
    public synchronized TCard findDropTarget(TCard draggingCard, float x, float y) {
        for(int i=0; i<columnCount; i++){
            final ArrayList<TCard> queue = columns.get(i);
            int n = queue.size() ;
            if(n > 0){
                n--;
                TCard tcard = queue.get(n);
                if(tcard != draggingCard && tcard.isVisible() && tcard.touchable){
                    if(draggingCard.getListType() == 0 && i == draggingCard.getListIndex()){
                        continue;
                    }
                    if(y < getColumnBottom(i) && tcard.containsX(x)){
                        return tcard;
                    }
                }
            }
        }
        return null;
    }

    protected int[] getHighlightRegion(TCard dragCard){
        return null;
    }

    /**
     * The column is always re-laid with animation, whatever loadWhenDone says.
     */
    protected synchronized void flipColumn(int column, final boolean loadWhenDone){
        layoutColumn(column, true);
    }

    @Override
    public synchronized void resetGame(){
        // The foundation is emptied before the inherited reset runs.
        if(foundationCards != null){
            foundationCards.clear();
        }
        super.resetGame();
    }

    @Override
    public boolean onDragStart(TCard tcard) {
        return true;
    }

    @Override
    public boolean onDrop(ArrayList<TCard> dragCards, TCard dropCard) {
        if(!isGameActive()){
            return false;
        }
        // Pairs are made only with a column card, never with the foundation or a base card.
        if(dropCard.getListType() != 0 || baseCards.contains(dropCard)){
            return false;
        }
        // Only the first dragged card is paired with the drop target.
        return movePairToFoundation(dragCards.get(0), dropCard);
    }

    /**
     * Once the inherited handler declines, the tap is reported as handled in every case, and only
     * column cards try a pair.
     */
    @Override
    public synchronized boolean onSingleTap(TCard tcard) {
        if(super.onSingleTap(tcard)){
            return true;
        }
        if(!isGameActive()){
            return true;
        }
        if(tcard.getListType() == 0){
            tryPairWithAny(tcard);
        }
        return true;
    }

    @Override
    public void restoreState(Bundle savedInstanceState){
        // Nothing is restored unless a non-negative "time" was saved; the timer values are set
        // before the inherited restore runs.
        if(savedInstanceState == null){
            return;
        }
        long t = savedInstanceState.getLong("time", -1);
        if(t < 0){
            return;
        }
        elapsedTime = t;
        accumulatedTime = elapsedTime;
        super.restoreState(savedInstanceState);
        score = (int) savedInstanceState.getLong("score", 0);

        // tableau is reassigned along with columns so both names keep referring to the restored
        // list.
        columns = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("shuffle");
        tableau = columns;
        foundationCards = (ArrayList<TCard>) savedInstanceState.getSerializable("alignment");

        MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
        if(undoManager != null){
            undoManager.restore(savedInstanceState);
        }

        // Rebuilds baseCards from index 0 of every restored column, and deckCards from the
        // remaining column cards plus the foundation.
        for(ArrayList<TCard> cards : columns){
            TCard tcard = cards.get(0);
            baseCards.add(tcard);
            for(int i=1; i<cards.size(); i++){
                tcard = cards.get(i);
                deckCards.add(tcard);
            }
        }
        if(foundationCards.size() > 0){
            for(int i=0; i<foundationCards.size(); i++){
                TCard tcard = foundationCards.get(i);
                deckCards.add(tcard);
            }
        }
    }

    protected void startNewDeal(){
        prepareDeal();
        afterMove();
    }

    @Override
    public void saveState(Bundle outState){
        // Saves only while the game timer runs, writing columns and foundation under the keys
        // restoreState reads.
        if(!isGameActive()){
            return;
        }
        super.saveState(outState);
        outState.putLong("score", score);
        outState.putSerializable("shuffle", columns);
        outState.putSerializable("alignment", foundationCards);
        MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
        if(undoManager != null){
            undoManager.save(outState);
        }
    }


    // ゲーム固有の名前 (base and CardGame members under the names this game uses)
    int columnCount;
    int tableauTop;
    int gameState;
    long elapsedTime;
    /**
     * These aliases take the inherited objects when the instance is built, so they share lists
     * with tableau, cards, bottomCards, reserveCards and autoPlayManager until one side is
     * reassigned; restoreState and setupCards reassign them to keep the pairs in step.
     */
    ArrayList<ArrayList<TCard>> columns = tableau;
    ArrayList<TCard> deckCards = cards;
    ArrayList<TCard> baseCards = bottomCards;
    ArrayList<TCard> stockCards = reserveCards;
    AutoPlayManager undoRecorder = autoPlayManager;

    /**
     * Each override from here on forwards an inherited hook to this game's method of another name.
     */
    @Override
    public boolean isAutoMoveEnabled() {
        return allowsAutoMove();
    }

    @Override
    protected boolean usesWaste() {
        return isStockEnabled();
    }

    @Override
    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
        placeCard(card, listType, listIndex, touchable);
    }

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        return getCardLists();
    }

    @Override
    protected void refreshBoard() {
        relayoutCards();
    }

    @Override
    protected Point getAlignmentPoint(int index) {
        return getDiscardPoint(index);
    }

    @Override
    protected boolean hasNoMoves() {
        return searchMoves();
    }

    @Override
    protected boolean handleInvalidMove(TCard card) {
        return tryPairWithAny(card);
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        return checkWinCondition();
    }

    @Override
    protected void layoutCards(int width, int height) {
        layoutBoard(width, height);
        // tableauY takes the tableauTop that layoutBoard has just computed, so the two calls must
        // run in this order.
        tableauY = tableauTop;
    }

    @Override
    protected void setupCards() {
        // deckCards is re-pointed at cards before dealing, so the deal copies the current deck
        // list.
        deckCards = cards;
        dealCards();
    }

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        adjustSpacing(width, height);
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        return getMovableStackAt(x, y);
    }

    @Override
    public synchronized TCard findCardNear(TCard card, float x, float y) {
        return findDropTarget(card, x, y);
    }

    @Override
    protected int[] getDropIndices(TCard card) {
        return getHighlightRegion(card);
    }

    @Override
    protected synchronized void onColumnChanged(int column, boolean moved) {
        flipColumn(column, moved);
    }

    @Override
    protected void onStockTapped() {
        startNewDeal();
    }

    /**
     * The package-level helpers below forward to inherited members under the names used above.
     */
    void refreshCard(TCard card) {
        bringCardFront(card);
    }

    Point getStockPoint() {
        return getBaseOrigin();
    }

    Point getColumnPoint(int column, int row) {
        return getTableauPoint(column, row);
    }

    void addHint(TCard card, TCard matched) {
        collectHintCard(card, matched);
    }

    void afterMove() {
        finishMove();
    }

    void cancelCard(TCard card) {
        wiggleCard(card);
    }

    void onGameNotClear() {
        handleNoMoves();
    }

    void updateBoardWidth(int width) {
        computeCardSpacing(width);
    }

    void dealCardTo(TCard card, int column, int row, float delay) {
        placeTableauCard(card, column, row, delay);
    }

    void finishDeal() {
        startDealAnimation();
    }

    float calcCardScale(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    void applyCardScale(float width) {
        setCardWidth((int) width);
    }

    void onBoardResized(int width, int height) {
        updateLayout(width, height);
    }

    int getColumnBottom(int column) {
        return getTableauBottom(column);
    }

    /**
     * A game counts as active while its timer runs; onDrop, onSingleTap and saveState check this.
     */
    boolean isGameActive() {
        return isTimerRunning();
    }

    void prepareDeal() {
        redealStock();
    }
}
