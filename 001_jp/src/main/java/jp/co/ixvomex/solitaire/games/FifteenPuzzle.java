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
        tableauCount = 15;
        reserveCount = 0;
        // 列ごとのリストを用意
        for(int i = 0; i < tableauCount; i++) {
            tableau.add(new ArrayList<TCard>());
        }
    }

    @Override
    public float getOverlapRatio(){
        return 0.7f;
    }

    @Override
    protected int getEmptyTableType(){
        return -2;
    }

    @Override
    public boolean isAutoMoveEnabled(){
        return true;
    }

    @Override
    public int deckCount(){
        return 1;
    }

    @Override
    protected boolean usesWaste(){
        return false;
    }

    /**
     * During state 3 any placement is allowed. A target whose type is below 0 accepts any card.
     * Otherwise the target column must hold fewer than 5 cards and the ranks must match.
     */
    @Override
    protected boolean canStack(TCard card1, TCard card2) {
        if(playMode == 3){
            return true;
        }
        if(card2.type < 0){
            return true;
        }
        final ArrayList<TCard> queue1 = tableau.get(card2.getListIndex());
        int n = queue1.size() ;
        if(n >= 5){
            return false;
        }
        if(card1.no != card2.no){
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasNoMoves(){
        int nour = 0;
        // Index 0 of every column is a slot card, so a size of 1 or less means the column holds no
        // playing cards. nour counts these only while hints are collected.
        if(collectingHints && tableau.get(0).get(0).tableNo == 0){
            for(int i=0; i<tableauCount; i++) {
                if (tableau.get(i).size() <= 1) {
                    nour++;
                    TCard from = tableau.get(i).get(0);
                    collectHintCard(from, null);
                }
            }
        }

        for(int k=0; k<tableauCount; k++) {
            int n = tableau.get(k).size();
            if (n > 1) {
                TCard from = tableau.get(k).get(n - 1);
                for(int j=0; j<tableauCount; j++) {
                    if(j == k){
                        continue;
                    }
                    int nt = tableau.get(j).size();
                    TCard to = tableau.get(j).get(nt - 1);
                    if (canStack(from, to)) {
                        if(!collectingHints){
                            return false;
                        }
                        // Moves onto an empty column are not hinted here; only targets that
                        // already hold cards are.
                        if(nt > 1) {
                            collectHintCard(from, null);
                        }
                    }
                }
            }
        }
        // Reports no move left only when no empty column was hinted.
        return nour <= 0;
    }

    @Override
    protected int getTableauSpacing(int columnNo, int qy){
        final int totalHeight = getTableauBottom(columnNo);
        int deltaY = totalHeight - tableauY;

        if(compactLayout){
            // The compound assignment truncates back to int. For example, a 500 px span gives 140
            // when compact and 250 otherwise.
            deltaY *= 0.28;
        } else {
            deltaY /= 2;
        }
        return deltaY;
    }

    @Override
    protected synchronized boolean dealIfStuck(){
        if(playMode == 3){
            return false;
        }
        boolean clear = true;
        int total = 0;
        for(int i=0; i<tableauCount; i++){
            final ArrayList<TCard> queue = tableau.get(i);
            int n = queue.size() ;
            if(n != 5){
                continue;
            }
            total++;
            // A full column is the slot plus four cards; all four must share the rank of the card
            // at index 1.
            int eno = queue.get(1).no;
            for(int j = 2; j < n; j++){
                if(eno != queue.get(j).no) {
                    clear = false;
                    handleNoMoves();
                    return false;
                }
            }
        }
        // A clear needs 13 full tableau of four equal ranks.
        if(total != 13){
            clear = false;
            handleNoMoves();
        } else {
            onGameClear();
        }
        return clear;
    }

    @Override
    protected void layoutCards(int width, int height){
        foundationY = 20;
        // Leaves room for four card widths plus a 5 px gap each, with a 10 px right margin.
        foundationX = width - (TCard.getStandardWidth() + 5) * 4 - 10;
        cardOverlap = (int) (TCard.getStandardHeight() * 0.5);
        computeCardSpacing(width);
        scoreView.setPosition(0, 0);
        tableauY = (int) (foundationY + Score.baseSize);
        if(width < height){
            // In portrait the tableau is moved down so the tableau sit around the middle of the
            // screen.
            tableauY = (int) (height / 2 - TCard.getStandardHeight() * 1.4 - cardOverlap * 4);
        }
    }

    @Override
    protected void setupCards(){
        ArrayList<TCard> dk = createDeck();
        for(int i=0; i<tableauCount; i++){
            // Four cards per column. When the deck runs out, the remaining tableau stay empty.
            for(int j=0; j<4; j++){
                if(dk.size() > 0){
                    final TCard tcard = dk.remove(0);
                    placeTableauCard(tcard, i, j, 0.0f);
                    tcard.toOpen(false);
                    tcard.touchable = true;
                }
            }
        }

        for(int i=0; i< tableau.size(); i++){
            layoutColumn(i, false);
        }

        startDealAnimation();
    }

    @Override
    public synchronized void updateLayoutForSize(int width, int height){
        splitTableau = true;
        int wPile = gameView.getViewWidth() / (tableauCount + 1);
        int addCount = 2;
        if(width > height){
            addCount = 6;
        }
        // The 15 tableau are laid out in two rows, and 15/2 is 7, so a pile is the board width
        // over 9 in portrait and over 13 in landscape.
        wPile = gameView.getViewWidth() / (tableauCount / 2 + addCount);
        int dx = scaleByRatio(wPile, width, height, 1.0f);
        setCardWidth(dx);
        updateLayout(width, height);
    }

    @Override
    protected void onCardMoved(final TCard tcard){
    }
}
