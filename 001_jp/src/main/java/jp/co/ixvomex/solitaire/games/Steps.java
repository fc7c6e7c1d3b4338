/*
 * Runs a seven-column Klondike-style solitaire on KlondikeBase, with two decks, eight foundations,
 * builds down in alternating colours, and redeals allowed. dealInitialCards gives column i i+1
 * cards and turns up each column's top card; the remaining cards go to addToWaste.
 * tryRemoveCompletedSuits tests for the end once the stock and waste are spent and every tableau
 * card is face up: it declares the win when nothing, or only cards of type sk, remain, and
 * otherwise starts auto-complete. layoutBoard computes local layout fields that setBaseLayout
 * copies into KlondikeBase's fields, so layoutCards calls them in that order.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

//=============================================================================
/**
 * Steps
 *
 */
class Steps extends KlondikeBase {

//-----------------------------------------------------------------------------
//	コンストラクター
//-----------------------------------------------------------------------------
    /**
     * コンストラクタ
     * @param view_ view
     */
    public Steps(CardGameView view_, String id_) {
        super(view_, id_);
        keepOrder = true;
        skipAnimation = false;
        columnCount = 7;
        // Eight foundations, one per suit of the two decks.
        foundationCount = columnCount+1;
        for (int i=0; i < columnCount; i = MiscUtils.addListAndSum(tableauPiles, i, 1)) {
        }
        for (int i=0; i < foundationCount; i = MiscUtils.addListAndSum(foundationPiles, i, 1)) {
        }
    }
//-----------------------------------------------------------------------------
    /**
     * カード初期化
     */
    @Override
    protected void initializeState() {
        super.initializeState();
        // Set after super so it replaces whatever the base initialisation left in startMode.
        startMode = 1;
    }
//-----------------------------------------------------------------------------
    /**
     * grid位置を座標に変換
     * @param loc_ grid
     * @return 座標
     */
    protected Point getCardPoint(int loc_) {
        // Chooses by the view's own shape, not the landscape field. Portrait puts all 8 slots on
        // the originY row. Otherwise they form a grid two slots wide, 4 rows for 8 foundations,
        // stepping by card size plus 2.
        Point ptp = new Point();
        if (view.getViewWidth() < view.getViewHeight()) {
            ptp.x = MiscUtils.computeCardOffset(2, loc_, originX);
            ptp.y = originY;
        } else {
            int h = 2;
            ptp.x = MiscUtils.computeModulo(loc_, h, (TCard.getStandardWidth() + 2), originX);
            ptp.y = MiscUtils.computeQuotient(loc_, h, (TCard.getStandardHeight() + 2), originY);
        }
        return ptp;
    }
//-----------------------------------------------------------------------------
    /**
     * ゲームオーバー判定
     */
    protected boolean isNoMovePossible() {
        // A possible draw counts as a move (true). When the stock draws by itself, its top card
        // is hinted once instead and false is returned.
        if (canRedeal()) {
            if (canStockDeal()) {
                if (stockPile.size() == 0) {
                    autoMoveCard((TCard) MiscUtils.getReverseIndex(wasteCards, 1), null);
                }
                return false;
            }
            return true;
        }
        // With no redeal possible the answer is false and nothing is hinted.
        return false;
    }

//-----------------------------------------------------------------------------
    /**
     * ステップ終了チェック
     */
    protected synchronized boolean tryRemoveCompletedSuits() {
        // Tests for the end only once the stock has at most one entry and the waste is empty.
        // Every tableau card after index 0 must be face up. A card of type sk may sit at index 1,
        // or at index 2 only right above another sk card; anywhere else it fails. clearSelection
        // runs on each early false except phase 3 and pending tasks.
        if (phase == 3) {
            return false;
        }
        if (wasteCards.size() > 1) {
            clearSelection();
            return false;
        }
        // 山札は終わっていること
        if (pendingCards.size() != 0) {
            clearSelection();
            return false;
        }
        // 列の先頭にだけ置けるカードの種類
        int sk = 4;

        int ck = 0;
        int kc = 0;
        int n;
        for (int i=0; i < columnCount; i++) {
            n = tableauPiles.get(i).size();
            if (n > 1) {
                for (int c=1; c < n; c++) {
                    TCard t = tableauPiles.get(i).get(c);
                    if (! t.isOpen()) {
                        clearSelection();
                        return false;
                    } else if (t.type == sk) {
                        if (c > 1) {
                            if (c != 2 || tableauPiles.get(i).get(1).type != sk) {
                                clearSelection();
                                return false;
                            }
                        }
                        kc += 1;
                    }
                }
                // ck counts the cards after index 0 in every column, and kc counts those of type
                // sk.
                ck += n-1;
            }
        }
        // 残りがないか、その種類のカードだけなら終了
        if (ck == 0 || ck == kc) {
            markSolved();
            return true;
        }
        // タスクがあるか？
        if (hasPendingMoves()) {
            return false;
        }
        if (!autoFinish) {
            // 勝ち判定
            checkWin();
        }
        return true;
    }
//-----------------------------------------------------------------------------
    /**
     * 盤面レイアウト
     */
    protected void layoutBoard(int bw_, int bh_) {
        // Centres the 8-slot foundation row, then spaces the 7 columns as if 9 card widths must
        // fit, with gap at least 2 and margin at least 10. Example: bw_ 800, card 80: gap min(24,
        // 80/10) = 8, margin 10, colw 608, boardX 90+46 = 136 in mode 0 or 46 in mode 1.
        int h = computeBoardTop(bw_, bh_);
        originY = h;
        originX = (bw_ - ((TCard.getStandardWidth() + 2) * foundationCount - 2))/2;
        halfCardHeight = (int)(TCard.getStandardHeight() * 0.5);
        int cn = columnCount + 2;
        // 列の間隔
        gap = Math.min((int)(TCard.getStandardWidth() * 0.3f), (bw_ - TCard.getStandardWidth() * cn) / (cn + 1));
        if (gap < 2) gap = 2;
        int margin = Math.max(gap, 10);
        int dist = TCard.getStandardWidth() + gap;
        int colw = dist * columnCount - gap;
        // layoutMode 1 puts fanOffset at the right and centres the columns in the width left after
        // one card and two margins; otherwise fanOffset is the left margin and the columns start
        // past one card width.
        if (1 == layoutMode) {
            fanOffset = MiscUtils.subtractCardWidth(bw_, margin);
        } else {
            fanOffset = margin;
        }
        if (1 == layoutMode) {
            boardX = (bw_ - colw - TCard.getStandardWidth() - margin * 2)/2;
        } else {
            boardX = TCard.getStandardWidth() + fanOffset + (bw_ - colw - TCard.getStandardWidth() - margin * 2)/2;
        }
        // thresholdY lies below the foundation row plus the score height, and originY then moves
        // down by the score height as well.
        thresholdY = (int)(originY + TCard.getStandardHeight() * 1.1 + Score.baseSize);
        originY = (int)(originY + Score.baseSize);
        // Portrait starts spy at thresholdY and puts the score at (0,0) in mode 0, or through
        // setScorePosition with the board width in mode 1. Landscape starts spy at originY and
        // swaps the two placements.
        if (bw_ < bh_) {
            spy = thresholdY;
            if (1 == layoutMode) {
                MiscUtils.setScorePosition(scoreView, bw_, 0);
            } else {
                scoreView.setPosition(0, 0);
            }
        } else {
            spy = originY;
            if (1 == layoutMode) {
                scoreView.setPosition(0, 0);
            } else {
                MiscUtils.setScorePosition(scoreView, bw_, 0);
            }
        }
        // Landscape hands placement to layoutLandscape and then raises spy by 1.3 card heights;
        // the setBaseLayout call in layoutCards publishes that value.
        if (landscape) {
            layoutLandscape(bw_, bh_);
            spy = (int)(spy - TCard.getStandardHeight() * 1.3f);
        }
    }
//-----------------------------------------------------------------------------
    /**
     * カードスートチェック(交互色)
     * @param c1_ カード1
     * @param c2_ カード2 重なるカード
     */
    @Override
    protected boolean canStack(TCard c1_, TCard c2_) {
        // Alternating colours: c1_ goes on c2_ when their isRed values differ and c1_ is one rank
        // lower, e.g. a red 6 on a black 7. Face state is not checked here. A card of negative
        // type accepts anything, and phase 3 lifts every rule.
        if (phase == 3) {
            return true;
        }
        // 削除済みの場合
        if (c2_.type < 0) {
            return true;
        }
        if (c1_.isRed() == c2_.isRed()) {
            return false;
        }
        return (c1_.no+1 == c2_.no);
    }
//-----------------------------------------------------------------------------
    /**
     * 初期カードを配る
     */
    protected void dealInitialCards() {
        // Column i gets i+1 cards, 28 in all, from the front of createDeck's list. Only the card
        // getReverseIndex(..., 1) picks in each column is turned up and made touchable, and the
        // rest of the list goes to addToWaste without animation.
        ArrayList<TCard> dealPile = buildDealPile();
        // カード配置
        int n = 1;
        for (int i=0; i < columnCount; i++) {
            for (int k=0; k < n; k++) {
                placeCard(dealPile.remove(0), i, k, 0f);
            }
            n += 1;
        }
        for (int j=0; j < columnCount; j++) {
            TCard tc = (TCard) MiscUtils.getReverseIndex(tableauPiles.get(j), 1);
            tc.toOpen(false);
            tc.touchable = true;
        }
        animateDeal(dealPile, false, 0.0f, 3);
        for (int j=0; j < tableauPiles.size(); j++) {
            refreshColumn(j, false);
        }
        finishDeal();
    }
//-----------------------------------------------------------------------------
    /**
     * カードが被らないようにずらす
     * @param c_
     * @param i_
     * @param n_
     * @return ポイント
     */
    protected Point getStackOffset(TCard c_, int i_, int n_) {
        // calcCardPoint gets this same offset for every card and position: 1.3 card heights down
        // and none across.
        return new Point(0, TCard.getStandardHeight() * 1.3f);
    }
//-----------------------------------------------------------------------------
    @Override
    public synchronized void updateLayoutForSize(int bw_, int bh_) {
        landscape = (bw_ > bh_);

        // Card width comes from the view width split into 9 slots in portrait (7 columns plus 2)
        // or 14 in landscape; e.g. 900 pixels in portrait gives 100.
        int cdw = view.getViewWidth()/(columnCount + 2);
        if (bw_ > bh_) {
            cdw = view.getViewWidth()/14;
        }
        applyLayout(computeLayoutScale(cdw, bw_, bh_, 1.0f));
        positionBoard(bw_, bh_);
    }
//-----------------------------------------------------------------------------
    /**
     * ドラッグ可能判定
     * @param c_ ドラッグ開始されたカード
     * @return trueの場合、ドラッグ可能
     */
    protected boolean isDraggable(TCard c_) {
        // Used as isMovable: any face-up card of rank 1 or more can be picked up, and a rank 0
        // card never can.
        return (!c_.isClose() && c_.no >= 1);
    }

//-----------------------------------------------------------------------------
    /**
     * Undo系
     */
    @Override
    public boolean isUndoEnabled() {
        return true;
    }
//-----------------------------------------------------------------------------
    public int getSuitCount() {
        return 2;
    }
//-----------------------------------------------------------------------------
    /**
     * 再配りができるか
     */
    protected boolean allowsRedeal() {
        return true;
    }
//-----------------------------------------------------------------------------
    /**
     * 連続して多枚数が動かせるか
     */
    @Override
    protected boolean allowsMultiMove() {
        return true;
    }
//-----------------------------------------------------------------------------
    protected int getReserveCount() {
        // getStackCount reports 1.
        return 1;
    }
//-----------------------------------------------------------------------------
    @Override
    protected boolean canDealToColumn(int idx) {
        // Every column may receive a deal.
        return true;
    }
//-----------------------------------------------------------------------------
    /**
     * カードハイライトクリア時
     */
    @Override
    protected void onCardHighlightCleared(TCard tc_) {
    }
//-----------------------------------------------------------------------------
    // --------------------------------------------------------------
    // End of class

//-----------------------------------------------------------------------------
//	Steps' names for the piles, positions and KlondikeBase / CardGame members
//	(wasteCards here is the stock, CardGame's reserveCards; pendingCards the waste;
//	stockPile the hint list)
//-----------------------------------------------------------------------------
    ArrayList<TCard> wasteCards = super.reserveCards;
    /**
     * These initializers run once, after the base constructor and before the constructor body, so
     * each alias holds the list object the base field had then. wasteCards hides the inherited
     * wasteCards, which is reached here as pendingCards.
     */
    ArrayList<TCard> pendingCards = super.wasteCards;
    ArrayList<TCard> stockPile = hintCards;
    boolean autoFinish;
    boolean landscape;
    int phase;
    int gap;
    int boardX;
    int originX;
    int originY;
    int thresholdY;
    int fanOffset;
    int spy;

    @Override
    protected void resetGame() {
        super.resetGame();
        // initializeState runs after the reset so that startMode ends at 1.
        initializeState();
    }

    @Override
    protected Point getCardPosition(int loc_) {
        return getCardPoint(loc_);
    }

    @Override
    protected boolean hasAvailableMove() {
        // Returns isNoMovePossible directly; there, true means a redeal remains.
        return isNoMovePossible();
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        return tryRemoveCompletedSuits();
    }

    @Override
    protected void layoutCards(int bw_, int bh_) {
        // layoutBoard fills the local fields first, and setBaseLayout then publishes them,
        // including the landscape change to spy.
        layoutBoard(bw_, bh_);
        setBaseLayout();
    }

    /**
     * KlondikeBase's landscape arrangement, on Steps' layout fields.
     */
    @Override
    protected void layoutLandscape(int bw_, int bh_) {
        // The base works from its own layout fields, so the current values are pushed first and
        // its results are copied back afterwards.
        setBaseLayout();
        super.layoutLandscape(bw_, bh_);
        boardX = tableauX;
        thresholdY = tableauY;
        originX = foundationX;
        originY = foundationY;
        fanOffset = baseX;
        spy = baseY;
    }

    /**
     * Overwrites all nine base layout fields from the local ones, so it has to run after those are
     * final.
     */
    private void setBaseLayout() {
        tableauX = boardX;
        tableauY = thresholdY;
        foundationX = originX;
        foundationY = originY;
        cardSpacing = gap;
        cardOverlap = halfCardHeight;
        baseX = fanOffset;
        baseY = spy;
        isLandscape = landscape;
    }

    @Override
    protected void setupCards() {
        dealInitialCards();
    }

    @Override
    protected Point calcCardPoint(TCard c_, int i_, int n_) {
        return getStackOffset(c_, i_, n_);
    }

    @Override
    protected boolean isMovable(TCard c_) {
        return isDraggable(c_);
    }

    @Override
    public int deckCount() {
        return getSuitCount();
    }

    @Override
    protected boolean isRedealAllowed() {
        return allowsRedeal();
    }

    @Override
    protected int getStackCount() {
        return getReserveCount();
    }

    /**
     * These private methods, down to the end of the class, each forward one call to a base method
     * under another name and add no logic.
     */
    private boolean canStockDeal() {
        return isAutoStockMode();
    }

    private void clearSelection() {
        handleNoMoves();
    }

    private void markSolved() {
        onGameClear();
    }

    private boolean hasPendingMoves() {
        return isBusy();
    }

    private void checkWin() {
        startAutoComplete();
    }

    private int computeBoardTop(int width, int height) {
        return calcSpacing(width, height);
    }

    private ArrayList<TCard> buildDealPile() {
        return createDeck();
    }

    private void placeCard(TCard card, int col, int row, float delay) {
        placeTableauCard(card, col, row, delay);
    }

    private void animateDeal(ArrayList<TCard> list, boolean animate, float x, int fromType) {
        addToWaste(list, animate, x, fromType);
    }

    private void refreshColumn(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    private void applyLayout(int width) {
        setCardWidth(width);
    }

    private int computeLayoutScale(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    private void positionBoard(int width, int height) {
        updateLayout(width, height);
    }
}
/* end of source */
