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
        // One foundation more than there are columns: 8.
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
        // Set after super.initializeState() so it overrides whatever value super assigned.
        startMode = 1;
    }
//-----------------------------------------------------------------------------
    /**
     * grid位置を座標に変換
     * @param loc_ grid
     * @return 座標
     */
    @Override
    protected Point getCardPoint(int loc_) {
        Point ptp = new Point();
        // Portrait places foundations on one row at originY. Landscape uses a grid parameter of 2.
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
    @Override
    protected boolean isNoMovePossible() {
        // Reports no moves only when a redeal is allowed but the stock cannot be dealt. Tableau
        // moves are not checked here.
        if (canRedeal()) {
            if (canStockDeal()) {
                if (stockPile.size() == 0) {
                    autoMoveCard((TCard) MiscUtils.getReverseIndex(wasteCards, 1), null);
                }
                return false;
            }
            return true;
        }
        return false;
    }

//-----------------------------------------------------------------------------
    /**
     * ステップ終了チェック
     */
    @Override
    protected synchronized boolean tryRemoveCompletedSuits() {
        if (phase == 3) {
            return false;
        }
        // Not finished while the waste or pending cards still hold cards.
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
                // A type-4 card is allowed only at index 1, or at index 2 directly on another
                // type-4 card. Example: [placeholder, 4, 4] passes, [placeholder, x, 4] fails. Any
                // face-down card also ends the check.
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
        // Not solved yet, but nothing is pending. Returns true after the win check, or without it
        // under autoFinish.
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
    @Override
    protected void layoutBoard(int bw_, int bh_) {
        int h = computeBoardTop(bw_, bh_);
        originY = h;
        originX = (bw_ - ((TCard.getStandardWidth() + 2) * foundationCount - 2))/2;
        halfCardHeight = (int)(TCard.getStandardHeight() * 0.5);
        // Two extra card widths are reserved. Example: bw_ 1000, card 100: (1000-900)/10 = 10,
        // min(30,10) = 10, margin 10, colw = 110*7-10 = 760.
        int cn = columnCount + 2;
        // 列の間隔
        gap = Math.min((int)(TCard.getStandardWidth() * 0.3f), (bw_ - TCard.getStandardWidth() * cn) / (cn + 1));
        // The gap is kept at least 2, even when the columns do not fit.
        if (gap < 2) gap = 2;
        int margin = Math.max(gap, 10);
        int dist = TCard.getStandardWidth() + gap;
        int colw = dist * columnCount - gap;
        // Layout mode 1 puts the fan on the right, with the board centred in the remaining width.
        // Otherwise the fan is on the left and the board is shifted right by a card width plus
        // fanOffset.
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
        // thresholdY uses originY before Score.baseSize is added on the next line, so the order
        // matters.
        thresholdY = (int)(originY + TCard.getStandardHeight() * 1.1 + Score.baseSize);
        originY = (int)(originY + Score.baseSize);
        // The score position swaps sides between portrait and landscape, depending on the layout
        // mode.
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
        if (phase == 3) {
            return true;
        }
        // 削除済みの場合
        if (c2_.type < 0) {
            return true;
        }
        // Cards must alternate colour and be one rank lower. A placeholder accepts any card.
        if (c1_.isRed() == c2_.isRed()) {
            return false;
        }
        return (c1_.no+1 == c2_.no);
    }
//-----------------------------------------------------------------------------
    /**
     * 初期カードを配る
     */
    @Override
    protected void dealInitialCards() {
        ArrayList<TCard> dealPile = buildDealPile();
        // カード配置
        int n = 1;
        // Column i gets i+1 cards, 28 in total. Only the last card of each is then turned up.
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
    @Override
    protected Point getStackOffset(TCard c_, int i_, int n_) {
        // The offset is 1.3 card heights, more than a card is tall, so cards in a column never
        // overlap.
        return new Point(0, TCard.getStandardHeight() * 1.3f);
    }
//-----------------------------------------------------------------------------
    @Override
    public synchronized void updateLayout(int bw_, int bh_) {
        landscape = (bw_ > bh_);

        // Portrait uses width/9 per card, landscape width/14.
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
    @Override
    protected boolean isDraggable(TCard c_) {
        // Rank >= 1 keeps the rank-0 placeholders from being dragged.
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
    @Override
    public int getSuitCount() {
        return 2;
    }
//-----------------------------------------------------------------------------
    /**
     * 再配りができるか
     */
    @Override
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
    @Override
    protected int getReserveCount() {
        return 1;
    }
//-----------------------------------------------------------------------------
    @Override
    protected boolean canDealToColumn(int idx) {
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
}
/* end of source */
