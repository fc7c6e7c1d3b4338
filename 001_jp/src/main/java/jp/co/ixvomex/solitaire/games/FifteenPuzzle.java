/*
 * Runs a sorting solitaire on fifteen columns: a shuffled pile is dealt four cards per column, and
 * cards move onto a top card of the same number until a column is full. The game is won when 13
 * columns each hold five entries whose cards from index 1 onward share one number. canPlaceOn
 * decides each placement, searchMoves uses it to find moves and hints, and checkWinCondition
 * judges the board. The forwarding overrides near the end connect these to the KlondikeBase hooks,
 * and layout always splits the columns into two rows, spacing each column by its own height.
 */
package jp.co.ixvomex.solitaire.games;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * 15 Puzzle
 */
class FifteenPuzzle extends KlondikeBase {

     public FifteenPuzzle(CardGameView v, String param) {
        super(v, param);
        // No reserve piles; one list per column is added to the inherited tableau through the
        // columns alias.
        columnCount = 15;
        tableauCount = columnCount;
        reserveCount = 0;
        // 列ごとのリストを用意
        for(int i = 0; i < columnCount; i++) {
            columns.add(new ArrayList<TCard>());
        }
    }

    @Override
    public float getOverlapRatio(){
        return 0.7f;
    }

    protected int getDefaultSlotIndex(){
        return -2;
    }

    public boolean allowsAutoMove(){
        return true;
    }

    public int getBoardType(){
        return 1;
    }

    protected boolean isStockEnabled(){
        return false;
    }

    /**
     * With gameState 3 every placement passes, and a target with a negative type accepts any card.
     * Otherwise the target's column must hold fewer than five entries and the numbers must match:
     * a 7 onto a 7 in a column of four entries passes, but onto a column of five it fails.
     */
    protected boolean canPlaceOn(TCard card1, TCard card2) {
        if(gameState == 3){
            return true;
        }
        if(card2.type < 0){
            return true;
        }
        final ArrayList<TCard> queue1 = columns.get(card2.getListIndex());
        int n = queue1.size() ;
        if(n >= 5){
            return false;
        }
        if(card1.no != card2.no){
            return false;
        }
        return true;
    }

    /**
     * Returns true when no move is found, as hasNoMoves expects. While collecting hints on a board
     * whose first index-0 card has tableNo 0, each column with at most one entry is hinted and
     * counted in nour, which makes the result false.
     */
    protected boolean searchMoves(){
        int nour = 0;
        if(collectingHints && columns.get(0).get(0).tableNo == 0){
            for(int i=0; i<columnCount; i++) {
                if (columns.get(i).size() <= 1) {
                    nour++;
                    TCard from = columns.get(i).get(0);
                    addHint(from, null);
                }
            }
        }

        // Each column with cards above index 0 tries its top against every other column's top;
        // outside hint collection the first legal move returns false, and during collection a hint
        // is added only when the target column holds more than one entry.
        for(int k=0; k<columnCount; k++) {
            int n = columns.get(k).size();
            if (n > 1) {
                TCard from = columns.get(k).get(n - 1);
                for(int j=0; j<columnCount; j++) {
                    if(j == k){
                        continue;
                    }
                    int nt = columns.get(j).size();
                    // Each column is read at nt - 1 without a size check, so every column must
                    // hold at least one entry.
                    TCard to = columns.get(j).get(nt - 1);
                    if (canPlaceOn(from, to)) {
                        if(!collectingHints){
                            return false;
                        }
                        if(nt > 1) {
                            addHint(from, null);
                        }
                    }
                }
            }
        }
        return nour <= 0;
    }

    /**
     * The offset comes from the column's own bottom minus tableauTop: the compact layout keeps 28
     * percent and the other keeps half, so a span of 200 gives 56 or 100.
     */
    protected int getSpacingOffset(int columnNo, int qy){
        final int totalHeight = getColumnBottom(columnNo);
        int deltaY = totalHeight - tableauTop;

        if(compactLayout){
            // The compound assignment truncates back to int, so 200 * 0.28 = 56.0 becomes 56.
            deltaY *= 0.28;
        } else {
            deltaY /= 2;
        }
        return deltaY;
    }

    /**
     * Only columns of exactly five entries are counted; in each, the cards at indices 2 to 4 must
     * match the number at index 1, and any mismatch ends the check as not clear. The board clears
     * only when exactly 13 such columns are found, and gameState 3 returns false at once.
     */
    protected synchronized boolean checkWinCondition(){
        if(gameState == 3){
            return false;
        }
        boolean clear = true;
        int total = 0;
        for(int i=0; i<columnCount; i++){
            final ArrayList<TCard> queue = columns.get(i);
            int n = queue.size() ;
            if(n != 5){
                continue;
            }
            total++;
            int eno = queue.get(1).no;
            for(int j = 2; j < n; j++){
                if(eno != queue.get(j).no) {
                    clear = false;
                    onGameNotClear();
                    return false;
                }
            }
        }
        if(total != 13){
            clear = false;
            onGameNotClear();
        } else {
            onGameClear();
        }
        return clear;
    }

    /**
     * The foundation spans four card widths plus 5-pixel gaps from the right edge, 20 down. In
     * portrait the tableau top moves toward mid-height: height/2 less 1.4 card heights and four
     * half-card overlaps, about height/2 − 3.4 card heights.
     */
    protected void layoutBoard(int width, int height){
        foundationY = 20;
        foundationX = width - (TCard.getStandardWidth() + 5) * 4 - 10;
        cardOverlap = (int) (TCard.getStandardHeight() * 0.5);
        updateBoardWidth(width);
        scoreView.setPosition(0, 0);
        tableauTop = (int) (foundationY + Score.baseSize);
        if(width < height){
            tableauTop = (int) (height / 2 - TCard.getStandardHeight() * 1.4 - cardOverlap * 4);
        }
    }

    /**
     * Deals four cards to each column in turn while the shuffled pile lasts, so a pile of 52 fills
     * columns 0 to 12 and leaves columns 13 and 14 empty.
     */
    protected void dealCards(){
        ArrayList<TCard> dk = shuffledDeck();
        for(int i=0; i<columnCount; i++){
            for(int j=0; j<4; j++){
                if(dk.size() > 0){
                    final TCard tcard = dk.remove(0);
                    dealCardTo(tcard, i, j, 0.0f);
                    tcard.toOpen(false);
                    tcard.touchable = true;
                }
            }
        }

        for(int i=0; i< columns.size(); i++){
            layoutColumn(i, false);
        }

        finishDeal();
    }

    /**
     * isPortrait is always set to true, so layoutCards always sets splitTableau. The pile width
     * divides the board width by 15/2 + 2 = 9 slots unless the view is wider than tall, when it
     * divides by 15/2 + 6 = 13.
     */
    public synchronized void adjustSpacing(int width, int height){
        isPortrait = true;
        int wPile = gameView.getBoardWidth() / (columnCount + 1);
        int addCount = 2;
        if(width > height){
            addCount = 6;
        }
        wPile = gameView.getBoardWidth() / (columnCount / 2 + addCount);
        float dx = calcCardScale(wPile, width, height, 1.0f);
        applyCardScale(dx);
        onBoardResized(width, height);
    }

    /**
     * Overridden with an empty body, so moving a card triggers no per-card action.
     */
    @Override
    protected void onCardMoved(final TCard tcard){
    }

    // ------------------------------------------------------------------
    // FifteenPuzzle's names for KlondikeBase / CardGame members

    ArrayList<ArrayList<TCard>> columns = tableau;
    int tableauTop;
    // the 15 columns lie in two rows (KlondikeBase's splitTableau)
    boolean isPortrait;

    @Override
    protected int getEmptyTableType() {
        return getDefaultSlotIndex();
    }

    @Override
    public boolean isAutoMoveEnabled() {
        return allowsAutoMove();
    }

    @Override
    public int deckCount() {
        return getBoardType();
    }

    @Override
    protected boolean usesWaste() {
        return isStockEnabled();
    }

    @Override
    protected boolean canStack(TCard card, TCard target) {
        return canPlaceOn(card, target);
    }

    @Override
    protected boolean hasNoMoves() {
        return searchMoves();
    }

    @Override
    protected int getTableauSpacing(int col, int index) {
        return getSpacingOffset(col, index);
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        return checkWinCondition();
    }

    @Override
    protected void layoutCards(int width, int height) {
        splitTableau = isPortrait;
        layoutBoard(width, height);
        tableauY = tableauTop;
    }

    @Override
    protected void setupCards() {
        dealCards();
    }

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        adjustSpacing(width, height);
    }

    /**
     * The private helpers below forward to inherited members under the names this class uses.
     */
    private void addHint(TCard card, TCard target) {
        collectHintCard(card, target);
    }

    private int getColumnBottom(int col) {
        return getTableauBottom(col);
    }

    private void onGameNotClear() {
        handleNoMoves();
    }

    private void updateBoardWidth(int width) {
        computeCardSpacing(width);
    }

    private void dealCardTo(TCard card, int col, int row, float delay) {
        placeTableauCard(card, col, row, delay);
    }

    private int calcCardScale(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    private void applyCardScale(float width) {
        setCardWidth((int) width);
    }

    private void onBoardResized(int width, int height) {
        updateLayout(width, height);
    }
}
