/*
 * Plays a one-deck game where foundation i starts with rank i+1 and grows by steps of i+1,
 * wrapping after 13. setupCards seeds the four foundations and sends the other cards to the waste
 * list. findDropColumn enforces the step rule, and tryAutoMove and hasAvailableMove use it to move
 * or hint cards. canStack lets only list type 3 cards be placed elsewhere. The game is cleared
 * when the stock empties or when dealIfStuck finds every card placed. restoreState rebuilds the
 * card lists and the bottomCards and cards lists from a Bundle.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

//組札ごとに１〜４ずつ増える数で積み上げるゲーム
class Calculation extends KlondikeBase {

    /**
     * fixedLayout is set here before any layout pass. The four columns and four foundations each
     * start as an empty list.
     */
    public Calculation(CardGameView view, String gameId) {
        super(view, gameId);

        //パラメータ
        fixedLayout = true;
        columnCount = 4;
        foundationCount = 4;
        moveCounter = 0;

        //リスト初期化
        for(int i=0; i<columnCount; i++) {
            tableau.add(new ArrayList<>());
        }
        for(int i=0; i<foundationCount; i++) {
            foundations.add(new ArrayList<>());
        }
    }

    //指定カードを指定列に移動できるか？
    @Override
    protected int findDropColumn(TCard card, int col) {
        if(col < 0) {
            //エリア外
            return -1;
        }

        ArrayList<TCard> list = foundations.get(col);
        int nIndex = list.get(list.size() - 1).no;
        int nNext = nIndex + col + 1;
        if(nIndex == 13 || (nNext > 13 ? nNext - 13 : nNext) != card.no) {
            return -1;
        }
        return col;
    }

    /**
     * Foundations sit in a single row at foundationY, one card width plus cardSpacing apart,
     * starting at foundationX.
     */
    @Override
    protected Point getCardPosition(int listIndex) {
        Point point = new Point();

        point.x = MiscUtils.scaleSum(TCard.getStandardWidth(), cardSpacing, listIndex,
                foundationX);
        point.y = foundationY;

        return point;
    }

    @Override
    protected boolean isRedealAllowed() {
        return false;
    }

    /**
     * When autoDeal is off, any waste card or any tableau card with a legal foundation target ends
     * the check with false. With autoDeal on, those cards are queued as hints instead. Reading the
     * last card of each column assumes no column list is empty. The inner loop uses columnCount as
     * the foundation count, and both are 4.
     */
    @Override
    protected boolean hasAvailableMove() {
        //山札と捨て札と空列をチェック
        if(wasteCards.size() != 0) {
            if(!autoDeal) {
                return false;
            }
            collectHintCard((TCard) MiscUtils.getReverseIndex(wasteCards, 1), null);
        }

        for(int i=0; i<columnCount; i++) {
            int listIndex = tableau.get(i).size();

            TCard c = tableau.get(i).get(listIndex - 1);

            //組札の一番上チェック
            for(int j=0; j<columnCount; j++) {
                if(c.no > 0 && findDropColumn(c, j) >= 0) {
                    //組札を自動的に移動
                    if(!autoDeal) {
                        return false;
                    }
                    collectHintCard(c, null);
                }
            }
        }

        //捨て札が２枚以上あるか？
        if(reserveCards.size() > 1) {
            if(pendingCards.size() == 0) {
                //捨て札の一番上を動かす
                collectHintCard((TCard) MiscUtils.getReverseIndex(reserveCards, 1), null);
            }
            return false;
        }

        return true;
    }

    /**
     * Cards still waiting in the waste list or the reserve end the check without a deadlock. A
     * foundation with two or fewer entries, or any column holding more than its first entry, marks
     * a deadlock. Only when all of these pass is the game cleared.
     */
    @Override
    protected synchronized boolean dealIfStuck() {
        if(gameState == 3) {
            return false;
        }

        //手札が残っているか
        if(wasteCards.size() > 0) {
            return false;
        }

        //まず捨て札が２枚以上あるか？
        if(reserveCards.size() > 1) {
            return false;
        }

        //組札が２枚以下の列があれば終わらない
        for(int i=0; i<columnCount; i++) {
            if(foundations.get(i).size() <= 2) {
                markDeadlock();
                return false;
            }
        }

        int nFree = 0;
        for(int i=0; i<columnCount; i++) {
            int nSize = tableau.get(i).size();
            nFree += nSize - 1;
        }
        if(nFree > 0) {
            markDeadlock();
            return false;
        }

        //勝利確認
        onGameClear();
        return true;
    }

    /**
     * Landscape drops foundationY by a tenth of a card height. tableauY then sits 1.1 card heights
     * below it.
     */
    @Override
    protected void layoutCards(int width, int height) {
        foundationY = 10;
        cardOverlap = (int)(TCard.getStandardHeight() * 0.5);
        computeCardSpacing(width);

        if(width > height) {
            foundationY += (int)(TCard.getStandardHeight() * 0.1f);
        }

        //手札とfoundation、タブローなどの間
        tableauY = (int)(foundationY + 1.1 * TCard.getStandardHeight());

        // In layoutMode 1, the tableau is centred and then shifted left by 1.2 card widths. baseX
        // is placed columnCount+2 slots to its right, but kept at least one card width plus 10
        // from the right edge.
        if(1 == layoutMode) {
            //LAND時
            tableauX = (int)((width - (TCard.getStandardWidth() + cardSpacing) * columnCount) / 2
                    - TCard.getStandardWidth() * 1.2);
            MiscUtils.setScorePosition(scoreView, width, 0);

            //セルなどの右側（必ず余裕を開ける）
            baseX = MiscUtils.scaleSum(columnCount, 2, TCard.getStandardWidth() + cardSpacing, tableauX);
            baseX = Math.min(baseX, width - TCard.getStandardWidth() - 10);
        } else {
            //PORT時
            tableauX = (int)((width - (TCard.getStandardWidth() + cardSpacing) * columnCount) / 2
                    + TCard.getStandardWidth() * 1.2);
            scoreView.setPosition(0,  0);

            //必ず余裕を開ける
            baseX = (int)Math.max(tableauX - (TCard.getStandardWidth() + cardSpacing )* 2.5f
                    , 10);
        }

        //baseXを設定
        foundationX = tableauX;

        //topOffsetを設定
        baseY = (int)(Score.baseSize + 10);
        if(width > height) {
            baseY += (int) (TCard.getStandardHeight() * 0.1f);
        }
    }

    /**
     * Only cards with list type 3 may be stacked; the target card is not checked.
     */
    @Override
    protected boolean canStack(TCard card, TCard targetCard) {
        return card.getListType() == 3;
    }

    @Override
    protected void setupCards() {
        //カードをコピー
        ArrayList<TCard> list = copyStock();

        //foundations最初の一枚
        for (int i=0; i<foundationCount; i++) {
            // Each foundation gets the card found with rank i+1 and -1, so the piles start at 1,
            // 2, 3 and 4, matching the steps in findDropColumn. No tableau cards are dealt here.
            TCard c = findCard(list, i + 1, -1);
            c.setListTypeIndex(1, i);
            c.toOpen(false);
            c.touchable = true;

            foundations.get(i).add(c);

            Point pt = getCardPosition(i);
            c.setPoint(pt);
        }

        //残カードをstockに
        addToWaste(list, false, 0, 3);

        //配り終わり
        onDealFinished();
    }

    /**
     * Every rejected drop plays the cancel sound and returns only the first card of the dragged
     * list. It reports false.
     */
    @Override
    protected boolean onDropRejected(ArrayList<TCard> cards, int prevListType, boolean withEffect, boolean isMulti) {
        AppBean.playSoundEffect("se_cancel");

        //カードを戻す
        returnCard(cards.get(0));

        return false;
    }

    /**
     * With at most one reserve card, or exactly one waste card, the reserve's top card is returned
     * with a sound. Otherwise the base cancel runs.
     */
    @Override
    protected void onCancel() {
        //捨て札が１枚以下か手札が１枚なら効果音を鳴らして戻す
        if(reserveCards.size() <= 1 || wasteCards.size() == 1) {
            AppBean.playSoundEffect("se_cancel");
            returnCard((TCard) MiscUtils.getReverseIndex(reserveCards, 1));
        } else {
            super.onCancel();
        }
    }

    //自動的に移動する。組み札に移動できればtrueを返す
    @Override
    protected boolean tryAutoMove(TCard card) {
        int nType = card.getListType();

        //tableauかstockから自動に移動だけしか行わない
        if(nType == 0 || nType == 3) {
            //単独カードを移動
            int col;
            for (int i = 0; i < foundationCount; i++) {
                col = findDropColumn(card, i);
                if(col >= 0) {
                    moveToFoundation(card, col, true);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A missing bundle or a missing "time" entry (read as -1) leaves the current state untouched.
     */
    @Override
    public void restoreState(Bundle b) {
        if(b == null) {
            return;
        }

        long time = b.getLong("time", -1);
        if(time < 0) {
            return;
        }

        accumulatedTime = time;
        super.restoreState(b);

        // These lists are assigned after super.restoreState, so the bundle's copies are what the
        // fields hold afterwards.
        tableau = (ArrayList<ArrayList<TCard>>)b.getSerializable("shuffle");
        foundations = (ArrayList<ArrayList<TCard>>)b.getSerializable("alignment");
        reserveCards = (ArrayList<TCard>)b.getSerializable("leftover");
        wasteCards = (ArrayList<TCard>)b.getSerializable("leftoverOpen");

        //アンドゥ情報を復帰
        if(undoManager != null) {
            undoManager.restoreFromBundle(b);
        }

        //アニメとプレビュー用にリストをセット
        for(ArrayList<TCard> list : tableau) {
            bottomCards.add(list.get(0));

            for(int i = 1; i < list.size(); i++) {
                TCard card = list.get(i);
                cards.add(card);
            }
        }

        for(ArrayList<TCard> list : foundations) {
            bottomCards.add(list.get(0));

            for(int i = 1; i < list.size(); i++) {
                TCard card = list.get(i);
                cards.add(card);
            }
        }

        //捨て札を復帰
        if(reserveCards.size() > 0) {
            bottomCards.add(reserveCards.get(0));

            for (int i = 1; i < reserveCards.size(); i++) {
                TCard card = reserveCards.get(i);
                cards.add(card);
            }
        }

        for (int i = 0; i < wasteCards.size(); i++) {
            TCard card = wasteCards.get(i);
            cards.add(card);
        }
    }

    /**
     * Running out of stock clears the game immediately, with no further checks.
     */
    @Override
    protected void onEmptyStock() {
        onGameClear();
    }

    /**
     * State is not saved while the game is not accepting input.
     */
    @Override
    public void saveState(Bundle b) {
        if(!isInteractive()) {
            return;
        }

        super.saveState(b);
    }

    /**
     * After the base shift, the foundations move up by a further 0.15 card heights.
     */
    @Override
    void shiftBaseY() {
        super.shiftBaseY();
        foundationY -= TCard.getStandardHeight() * 0.15f;
    }

    /**
     * Spacing is sized for six card slots (four columns plus two). For example, a width of 700
     * with 100-pixel cards gives (700-600)/7 = 14, and the 10% cap then makes it 10.
     */
    @Override
    protected void computeCardSpacing(int width) {
        //カード間の間隔（列数に２を足して計算）
        int colNum = columnCount + 2;
        cardSpacing = Math.min((int)(TCard.getStandardWidth() * 0.1f)
                    , (width - TCard.getStandardWidth() * colNum) / (colNum + 1));
    }

    /**
     * Portrait divides the view width by 8 (four columns plus four), and landscape by 12, to get
     * the card width.
     */
    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        int unitX = view.getViewWidth() / (columnCount + 4);
        if(width > height) {
            unitX = view.getViewWidth() / 12;
        }
        setCardWidth(scaleByRatio(unitX, width, height, 1.0f));
        updateLayout(width, height);
    }

    @Override
    public float getScaleFactor() {
        return 1.0f;
    }

    @Override
    public boolean isAutoMoveEnabled() {
        return true;
    }

    @Override
    public int deckCount() {
        return 1;
    }

    @Override
    protected boolean isFreeCellAllowed() {
        return false;
    }

    @Override
    protected int getRedealLimit() {
        return 1;
    }

    @Override
    protected void onCardSelected(TCard card) {
    }

    @Override
    protected void onCardMoved(TCard card) {
    }
}
