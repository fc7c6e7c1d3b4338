/*
 * Runs a four-column discard solitaire. Each column, and the optional waste, starts with a
 * placeholder base card of type -2. Tapping a column's top card collects it onto the discard pile
 * when another column's top shows a higher card of the same suit, with the ace ranked high;
 * otherwise the card is moved. Tapping the stock deals one card onto each column. When ruleId is
 * "13", up to five non-ace cards may be dragged onto a waste pile. Cards live in tableaus,
 * alignmentCards, leftover, cellCards and wasteCards, selected by list type 0, 1, 2, 3 and 4
 * respectively. moveCardTo, getStackArrays and getTargetPoint all rely on that numbering. Each
 * move is recorded to autoPlayManager while it is recording, and queues revealColumn or revealAll
 * plus refreshState to run after its animation.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class AcesUp extends TableauBase {

    // ウェイストの位置
    int leftX;
    /**
     * Set by layoutCards to 1.2 standard card heights below tableauY; getWastePoint stacks waste
     * cards downward from here.
     */
    int wasteY;

    /**
     * When hasWaste is set, index 0 is the base placeholder added in setupCards, so real cards
     * start at index 1. onDrop refuses to add once the size reaches 6, which means at most five
     * real cards.
     */
    ArrayList<TCard> wasteCards = new ArrayList<TCard>(); // ウェイスト
    /**
     * Collected cards in collection order; each one's position comes from getAlignmentPoint with
     * its index.
     */
    ArrayList<TCard> alignmentCards = new ArrayList<TCard>(); // 集めたカード

    // ウェイストあり
    boolean hasWaste;

    public AcesUp(CardGameView view, final String param) {
        super(view, param);

        // ゲーム固有設定
        columnCount = 4;
        dealMode = 0;
        // The waste pile and every waste-related branch below exist only for ruleId "13".
        hasWaste = ruleId.equals("13");

        // 列作成
        for (int i = 0; i < columnCount; i = MiscUtils.addListAndSum(tableaus, i, 1))
            ;
    }

    // 場に残っているカード数（基準カードを除く）
    private int countTableauCards(final boolean isTopOnly)
    {
        // Starts from each column's size minus one, so the base card is left out. For example,
        // columns of sizes 3, 1, 2 and 1 give 2 + 0 + 1 + 0 = 3.
        int cost = 0;
        for (int i = 0; i < columnCount; i++) {
            cost += (tableaus.get(i).size() - 1);
            for (TCard card: tableaus.get(i)) {
                // Despite the parameter name, every ace in a column is subtracted, not only the
                // top one. A true argument therefore counts the non-ace cards left in the columns.
                if(isTopOnly)
                    if(card.no == 1)
                        cost--; // エースを除く
            }
        }
        return cost;
    }

    @Override
    protected int getWasteIndex() {
        return getTableauRestCount();
    }

    // 自動で集めるか判定
    private boolean canCollect(final TCard card)
    {
        // 列の一番上のカードのみ
        ArrayList<TCard> list = tableaus.get(card.getListIndex());
        // Collectable only when the column holds a real card (size above 1) and the card is the
        // element MiscUtils.getReverseIndex returns for index 1. Columns holding only their base
        // card are skipped in the comparison loop.
        boolean existAce = false;
        if(list.size() > 1)
            if(MiscUtils.getReverseIndex(list, 1) == card)
                existAce = true;
        if(!existAce)
            return false;

        // 他の列の一番上に同じスートのより強いカードがあるか
        int myColumn = card.getListIndex();
        for(int i = 0; i < columnCount; i++) {
            int size = tableaus.get(i).size();
            if(size > 1) {
                if(i != myColumn) {
                    TCard tail = tableaus.get(i).get(size - 1);
                    int tailNo = tail.no;
                    // Aces are ranked 14 on both sides of the comparison. For example, a tail ace
                    // of the same suit (14) beats a king (13), so the king is collectable, while
                    // an ace itself can never be beaten.
                    if(tailNo == 1)
                        tailNo = 14;
                    int no = card.no;
                    if(no == 1)
                        no = 14;
                    if(tail.type == card.type) {
                        if(tailNo > no)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    // 集める
    private void collectCard(final TCard card)
    {
        // アニメ：最前面に移動するので元の順番
        int beforeOrder = 0;
        // The column index is captured before the card is removed, because revealColumn needs it
        // after the animation and the card's own index changes once setListTypeIndex runs.
        final int beforeIndex = card.getListIndex();
        if(autoPlayManager.isRecording)
            beforeOrder = tableaus.get(beforeIndex).indexOf(card);

        // 列から外す
        tableaus.get(card.getListIndex()).remove(card);

        card.setListTypeIndex(1, 0);
        // Read before add, so targetOrder is the new card's index in alignmentCards and matches
        // the slot getAlignmentPoint places it at.
        int targetOrder = alignmentCards.size();
        alignmentCards.add(card);

        // アニメ用新規座標
        final ArrayList<TCard> targetCards = new ArrayList<TCard>();
        ArrayList<Point> points = new ArrayList<Point>();
        targetCards.add(card);
        points.add(getAlignmentPoint(targetOrder));
        if(autoPlayManager.isRecording) {
            autoPlayManager.addPlay(0,
                    beforeIndex, beforeOrder,
                    1, 1, 0, targetOrder);
        }
        // Both runnables are queued before animateCards starts the move, so the source column is
        // revealed and the state re-checked only after the card has landed.
        view.runAfterAnimation(new Runnable() {
            @Override
            public void run() {
                revealColumn(beforeIndex, true);
                refreshState();
            }
        });
        if(GameOptions.getInstance().clearAnimation) {
            view.runAfterAnimation(new Runnable() {
                @Override
                public void run() {
                    playCardEffect(card, false);
                }
            });
        }
        view.animateCards(targetCards, points, 0.1f, 0.0f);
    }

    @Override
    protected synchronized void onColumnChanged(
        int beforeIndex,
        boolean isDropped
    ) {
        // Drops between columns reuse the same reveal step that collectCard and onDrop queue after
        // their animations.
        revealColumn(beforeIndex, true);
    }

    @Override
    protected synchronized boolean dealIfStuck()
    {
        if(gameState == 3)
            return false; // クリア後

        // leftover keeps one element that redealStock never deals, so a size above 1 means a
        // redeal is still possible and the game is not judged yet.
        if(leftover.size() > 1)
            return false; // 配り直しなし
        // With the stock spent, any non-ace card still in a column ends the game as lost.
        if(countTableauCards(true) != 0) {
            gameOver();
            return false;
        }
        if (countTableauCards(false) == 0)
            return false; // 移動なし

        // クリア
        addScore(1000); // クリアボーナス
        // Time bonus is 300 minus the elapsed whole seconds, only under 300 seconds. For example,
        // 120 s gives 180 points on top of the 1000.
        long time = getElapsedMillis() / 1000;
        if(time < 300)
            addScore((int)((300 - time) * 1.0f));

        finishGame();
        return true;
    }

    @Override
    protected boolean hasNoMoves()
    {
        // 集められるカード、または空いた列と2枚以上ある列
        int emptySize = 0;
        // Counts columns holding more than one real card (size above 2), i.e. columns that could
        // give a card to an empty column.
        int maxSize = 0;
        for (int i = 0; i < columnCount; i++) {
            int size = tableaus.get(i).size();
            // size is at least 1 because each column keeps its base card, so size-1 is always a
            // valid index. The base card has no 0 and is excluded by the check below.
            TCard card = tableaus.get(i).get(size-1);
            if(card.no > 0) {
                if(canCollect(card)) {
                    if(!showHint)
                        return false;
                    addHint(card, null);
                }
            }
            // A size of 1 means only the base card remains, so the column is empty and accepts a
            // move through canStack.
            if(size == 1)
                emptySize++;
            if(size > 2)
                maxSize++;
        }
        // When hints are requested, the base card of each empty column is hinted as the place to
        // move to, instead of returning at once.
        if(emptySize > 0 && maxSize > 0) {
            if(!showHint)
                return false;
            for(int i = 0; i < columnCount; i++) {
                if(tableaus.get(i).size() == 1) {
                    addHint(tableaus.get(i).get(0), null);
                }
            }
        }

        // ウェイストから場へ
        boolean isAnyMoved = false;
        // With five or fewer entries (base plus at most four cards) the waste still has room, and
        // any column whose top is a real non-ace card can move there.
        if(hasWaste && wasteCards.size() <= 5) {
            for (int i = 0; i < columnCount; i++) {
                int no = tableaus.get(i).get(tableaus.get(i).size()-1).no;
                if(no <= 0 || no == 1)
                    continue;
                if(!showHint)
                    return false;
                if(stock.size() == 0) {
                    TCard wcard = (TCard) MiscUtils.getReverseIndex(wasteCards, 1);
                    addHint(wcard, null);
                    isAnyMoved = true;
                }
            }
        }

        // 残り
        if(leftover.size() > 1) {
            // The stock card is hinted when the stock is empty or a waste hint was just added. A
            // non-empty leftover always counts as a move available.
            if(stock.size() == 0 || isAnyMoved) {
                // ストックなしor上記移動があれば提示する
                TCard no1card = (TCard) MiscUtils.getReverseIndex(leftover, 1);
                addHint(no1card, null);
            }

            return false;
        }
        return true;
    }

    @Override
    protected Point getAlignmentPoint(final int idx)
    {
        // Each collected card sits 2 units below the previous one; for example, index 3 lands at
        // baseY + 6.
        return new Point(baseX, (idx * 2) + baseY);
    }

    /**
     * The stock (getLeftoverPoint) tops the side column, level with the columns; the waste and the
     * discards (getAlignmentPoint) lie below it.
     */
    @Override
    protected Point getBaseOrigin() {
        return new Point(leftX, tableauY);
    }

    @Override
    protected void refreshBoard()
    {
        // 伏せ
        for(TCard card: hiddenCards) {
            // Reloading every hidden and top card is what covers the alignment cards and the
            // placeholders, since restoreState and setupCards sort every card into one of these
            // two lists.
            card.load();
        }
        // めくり
        for (TCard card: topCards) {
            card.load();
        }

        // 収集パイル
        {
            int idx = -1;
            for (TCard card : alignmentCards) {
                idx++;
                card.setPoint(getAlignmentPoint(idx));
            }
        }

        // 場
        int idx = -1;
        for (ArrayList<TCard> list: tableaus) {
            idx++;
            // Starting at -2 puts the base card at -1, clamped to slot 0. The first real card also
            // gets slot 0, so it covers the base, and the third card gets slot 1.
            int inIdx = -2;
            for(TCard card: list) {
                Point pos = getTableauPoint(idx, ++inIdx < 0 ? 0: inIdx);
                card.setPoint(pos);
            }
        }

        // 残り
        for (TCard card: leftover) {
            // All stock cards share a single point and form one pile.
            card.setPoint(getLeftoverPoint());
        }

        // ドロー
        {
            int drawIdx = -1;
            for(TCard card: wasteCards) {
                drawIdx++;
                card.setPoint(getWastePoint(drawIdx));
            }
        }

        // めくり
        for(int i = 0; i < tableaus.size(); i++)
            revealColumn(i, false);
    }

    @Override
    protected int getTableauBottom(int beginDrawIndex) {
        // Depends only on the view height, less CardGame.bonusScore and 2; beginDrawIndex is not
        // used.
        return 0 + view.getViewHeight()-CardGame.bonusScore-2;
    }

    @Override
    protected int[] getMovableIndices(final TCard start) {
        return null;
    }

    // 配置計算
    @Override
    protected void layoutCards(final int screenW, final int screenH) {

        // Overlap between stacked column cards is half a standard card height.
        cardOverlap = (int)(TCard.getStandardHeight() * 0.5);

        computeContentWidth(screenW);

        tableauX -= TCard.getStandardWidth() * 0.5f;
        scoreDisplay.setPosition(0, 0);

        // Mode 1 puts the side column holding stock, waste and discards at the right edge, 10
        // units in; other modes put it at x = 10 and push the columns right by a card width plus
        // 10.
        if(1 == layoutMode) {
            baseX = MiscUtils.subtractCardWidth(
                    screenW, 10);
            // 横長の場合
            if(screenW > screenH) {
                baseX -= TCard.getStandardWidth() * 0.3f; // 少し詰める
            }
        } else {
            baseX = 10;
            tableauX = tableauX
                    + TCard.getStandardWidth()
                    + baseX;
            // 横長の場合
            if(screenW > screenH) {
                baseX += TCard.getStandardWidth() * 0.3f;
            }
        }

        // スコア・経過時間の下
        marginTop = (int)(Score.baseSize + 6f) ;

        tableauY = marginTop;

        // leftX is captured only after both layout branches have fixed baseX, so the stock and
        // waste share the side column's x.
        leftX = baseX;

        wasteY = (int)(tableauY + TCard.getStandardHeight() * 1.2);
        baseX = leftX;
        // The discard pile starts 1.6 card heights below the waste, leaving room for the waste
        // cards above it.
        baseY = (int)(wasteY + TCard.getStandardHeight() * 1.6);
    }

    @Override
    public synchronized void updateLayoutForSize(final int screeny, final int screenx) {

        // 列数に加える分（横長は2、縦長は3）
        int cardDevide = screeny > screenx ? columnCount + 2 : columnCount + 3;
        // With four columns the divisor is 6 when screeny exceeds screenx, and 7 otherwise. For
        // example, a short side of 1080 gives 1080 / 6 = 180 (integer division) as the card size
        // passed to computeScale.
        int shortSide = Math.min(view.getViewWidth(), view.getViewHeight());
        setScale(computeScale(
                shortSide / cardDevide,
                screeny,
                screenx,
                1.f));

        relayout(screeny, screenx);
    }

    @Override
    protected Point getTargetPoint(TCard card, int toType, int endIndex, int endOrder) {
        // Replayed moves aimed at type 1 or type 4 lists land where collectCard and onDrop placed
        // them; the other types use the base class's placement.
        if(toType == 1)
            return getAlignmentPoint(endOrder);
        else if(toType == 4)
            return getWastePoint(endOrder);

        return super.getTargetPoint(card, toType, endIndex, endOrder);
    }

    @Override
    protected ArrayList<TCard> collectFromItem(AutoPlayManager.PlayItem item, ArrayList<TCard> list) {
        // 配り直しは末尾から指定枚数
        if(item.to.row == 99) {
            // A to.row of 99 marks a stock deal, and cards are taken from the end of the list,
            // last first. For example, targetCount 4 with size 10 takes indices 9, 8, 7 and 6.
            ArrayList<TCard> playCards = new ArrayList<TCard>();
            int size = list.size();
            for(int i = 0; i < item.targetCount; i++) {
                playCards.add(list.get(size - i - 1));
            }
            return playCards;
        }
        return super.collectFromItem(item, list);
    }

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        // The keys 4 and 1 match the list-type numbers used by moveCardTo and getTargetPoint. The
        // waste entry is added only when the waste exists.
        SparseArray<ArrayList<ArrayList<TCard>>> array = super.getStackArrays();
        if(hasWaste) {
            ArrayList<ArrayList<TCard>> wasteList = new ArrayList<ArrayList<TCard>>();
            wasteList.add(wasteCards);
            array.put(4, wasteList);
        }
        ArrayList<ArrayList<TCard>> alignmentList = new ArrayList<ArrayList<TCard>>();
        alignmentList.add(alignmentCards);
        array.put(1, alignmentList);
        return array;
    }

    @Override
    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
        // 元のリストから外す
        switch(card.getListType()) {
            case 0:
                tableaus.get(card.getListIndex()).remove(card);
                break;
            case 1:
                alignmentCards.remove(card);
                break;
            case 2:
                leftover.remove(card);
                break;
            case 3:
                cellCards.remove(card);
                break;
            case 4:
                wasteCards.remove(card);
                break;
        }

        // The card is removed using its old list type before that type is overwritten; reversing
        // this order would leave the card in both lists.
        card.setListTypeIndex(listType, listIndex);

        // 新しいリストへ
        switch(card.getListType()) {
            case 0:
                tableaus.get(card.getListIndex()).add(card);
                break;
            case 1:
                alignmentCards.add(card);
                break;
            case 2:
                leftover.add(card);
                break;
            case 3:
                // 位置まで空きカードで埋める
                while(listIndex > cellCards.size())
                    cellCards.add(new TCard(0, -1));
                // Placeholder cards pad cellCards up to listIndex so the insert index is valid.
                // For example, listIndex 2 on an empty list adds two placeholders, then inserts
                // the card at 2.
                cellCards.add(listIndex, card);
                break;
            case 4:
                wasteCards.add(card);
                break;
        }
        card.touchable = touchable;
        // touchable is set on every destination, so callers decide whether a moved card can be
        // picked up again.
        updateCardOrder(card);
    }

    @Override
    protected void redealStock()
    {
        // めくり
        ArrayList<TCard> revealCards = new ArrayList<TCard>();
        ArrayList<Point> revealPoints= new ArrayList<Point>();
        // Computed before dealing, it equals the number of cards about to be dealt. For example, a
        // leftover of size 3 deals 2 cards, to columns 0 and 1.
        int revealPlayIndex = Math.min(columnCount, leftover.size()-1);
        for(int i = 0; i < columnCount; i++) {
            if(leftover.size() <= 1)
                break;
            // Cards come off the end of leftover; index 0 is never dealt because the loop stops
            // when the size reaches 1.
            int lastIdx = leftover.size();
            TCard add = leftover.get(lastIdx-1);
            leftover.remove(add);
            // Unlike setListTypeIndex elsewhere, the dealt card's index is set with
            // setListTypeIndexRev.
            add.setListTypeIndexRev(0, i);
            tableaus.get(i).add(add);
            add.toOpen(false);

            updateCardOrder(add);

            // タッチ可
            add.touchable = true;

            // アニメ用情報
            revealCards.add(add);
            // The size-2 slot matches refreshBoard's offset, where a column's base card and first
            // real card share slot 0.
            revealPoints.add(getTableauPoint(i, tableaus.get(i).size() - 2));
        }

        // With nothing dealt, no play is recorded and no reveal is queued, so tapping an empty
        // stock has no effect.
        if(revealCards.size() <= 0)
            return;

        if(autoPlayManager.isRecording) {
            // Recorded with 99 among its arguments, the value collectFromItem checks as to.row to
            // replay this deal.
            autoPlayManager.addPlay(2,
                    0, leftover.size(),
                    revealPlayIndex, 0, 99, 0);
        }

        // 列めくり
        view.runAfterAnimation(new Runnable() {
            @Override
            public void run() {
                revealAll();
                refreshState();
            }
        });

        view.animateCards(revealCards, revealPoints, 0.17f, 0.f);
    }

    @Override
    public boolean supportsDrag() {
        return true;
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float cursorX, float cursorY) {
        // Only column cards (list type 0) are returned, so drags can start only from the columns.
        ArrayList<TCard> found = super.findCardList(cursorX, cursorY);
        if (found != null) { // 場のカードのみ
            if (found.get(0).getListType() == 0) {
                return found;
            }
        }
        return null;
    }

    @Override
    public synchronized TCard findCardNear(TCard target, float cursorX, float cursorY) {
        TCard found;
        found = super.findCardNear(target, cursorX, cursorY);
        if (found != null) {
            return found;
        } else {
            // When nothing else is near, a cursor within the waste's first element horizontally
            // selects it. onDrop then sees a list type 4 target and moves the dragged card to the
            // waste.
            if (wasteCards.size() > 0) {
                TCard wasteTop = wasteCards.get(0);
                if (wasteTop.containsX(cursorX))
                    return wasteTop;
            }
        }
        return null;
    }

    @Override
    protected void addScore(int add) {
        // The score before the change is pushed as an undo item of moveType 7, so undo can restore
        // it. This covers both the 100-point collection and the clear bonus.
        int before = score;
        if (CardGame.undoManager != null) {
            // 元のスコアをundoに積む
            CardGame.CardUndoItemScore undoItem = new CardGame.CardUndoItemScore();
            undoItem.moveType = 7;
            undoItem.score = before;
            CardGame.undoManager.push(undoItem);
        }
        score += add;
        updateScore();
    }

    @Override
    public boolean onDrop(ArrayList<TCard> list, TCard upped)
    {
        // ゲームオーバーから処理しない
        if(!isPlaying()) return false;

        boolean isTapedMove = false;

        // Drops go either to the waste (list type 4, only when hasWaste) or onto a column through
        // dropOnColumn. Any other target returns false with no sound.
        if(upped.getListType() == 4 && hasWaste) {
            // 場 ==> ウェイストへ
            TCard target = list.get(0);
            // A waste of six entries is the base plus five cards and is full. Aces are refused so
            // they stay in the columns.
            if(!hasWaste || wasteCards.size() >= 6 || target.no == 1) {
                // 持ち枚数上限、エースは移動しない
                ;// 何もしない
            } else {
                final int beforeIndex = target.getListIndex();
                // アニメ用移動前順番
                int beforeOrder = 0;
                if(autoPlayManager.isRecording)
                    beforeOrder = tableaus.get(beforeIndex).indexOf(target);

                tableaus.get(target.getListIndex()).remove(target);

                // Waste cards take index 0; getWastePoint places them by their order in
                // wasteCards, not by this index.
                target.setListTypeIndex(4, 0);
                wasteCards.add(target);

                // アニメ
                ArrayList<TCard> anime = new ArrayList<TCard>();
                ArrayList<Point> points = new ArrayList<Point>();
                anime.add(target);
                points.add(getWastePoint(wasteCards.size()-1));
                if(autoPlayManager.isRecording) {
                    autoPlayManager.addPlay(0,
                            beforeIndex, beforeOrder,
                            1, 4, 0, wasteCards.size() - 1);
                }

                view.runAfterAnimation(new Runnable() {
                    @Override
                    public void run() {
                        revealColumn(beforeIndex, true);
                        refreshState();
                    }
                });

                view.slideCards(anime, points, 0.1f, 0);
                isTapedMove = true;
            }
        } else if(upped.getListType() == 0) {
            // canStack limits this to empty columns during play, since only a base card of type -2
            // accepts a stack.
            if(dropOnColumn(list, upped, 0.1f)) {
                isTapedMove = true;
            }
        }

        if (isTapedMove) {
            AppBean.playSoundEffect("se_put_s");
            return true;
        }

        return false;
    }

    @Override
    public boolean onDragStart(TCard startItem)
    {
        return true;
    }

    @Override
    protected boolean canStack(TCard from, TCard to) {
        // After a clear (state 3) any stack is accepted; during play only a column's base card,
        // meaning an empty column, accepts one.
        if (gameState == 3)
            return true; // クリア後
        if (to.type == -2)
            return true;
        return false;
    }

    @Override
    public synchronized void releaseView() {
        // Both lists are emptied before the base class releases the view.
        if(wasteCards != null)
            wasteCards.clear();
        if(alignmentCards != null)
            alignmentCards.clear();
        super.releaseView();
    }

    @Override
    public synchronized boolean onSingleTap(TCard tapped) // taped card or pile base card
    {
        // A tap the base class handles is not processed here, and once play has ended taps are
        // consumed with no effect.
        if(super.onSingleTap(tapped))
            return true;

        // ゲームオーバーから処理しない
        if(!isPlaying()) return true;

        switch(tapped.getListType()) {
            case 0: {
                // タブロー
                if(canCollect(tapped)) {
                    // 集める
                    AppBean.playSoundEffect("se_put_l");
                    // Score is added before collectCard, so its undo item is pushed before the
                    // move is recorded.
                    addScore(100); // 1枚集める毎に
                    collectCard(tapped);
                } else {
                    // 場所異動
                    moveTappedCard(tapped);
                }
                break;
            }
            case 2:
                // 配り直し
                if(leftover.size() > 1)
                    AppBean.playSoundEffect("se_undo");
                // The sound plays only when a card can be dealt, but redealStock is called either
                // way; it returns early when nothing is dealt.
                redealStock();
            break;
        }

        return true;
    }

    // 画面回転対応
    @Override
    public void saveState(Bundle outState)
    {
        // ゲームオーバーから処理しない
        if (!isPlaying()) return;

        // 基底
        super.saveState(outState);

        // 自クラス最終保存
        outState.putLong("score", score);
        // The columns are stored under "shuffle", the key restoreState reads them back from.
        // Nothing is saved once play has ended.
        outState.putSerializable("shuffle", tableaus);
        outState.putSerializable("alignment", alignmentCards);
        outState.putSerializable("leftover", leftover);
        outState.putSerializable("waste", wasteCards);

        if (CardGame.undoManager != null)
            CardGame.undoManager.save(outState); // undo保存
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null) return;

        // A missing or negative "time" value means nothing is restored and the board is left as it
        // is.
        long savedValue = savedInstanceState.getLong("time", -1);
        if (savedValue < 0)
            return;

        accumulatedTime = savedValue;

        // 基底
        super.restoreState(savedInstanceState);

        // 自クラス最終保存
        savedValue = savedInstanceState.getLong("score", 0);
        // The score was saved as a long and is narrowed back to an int.
        score = (int)savedValue;

        tableaus = (ArrayList<ArrayList<TCard>>)savedInstanceState.getSerializable("shuffle");
        alignmentCards = (ArrayList<TCard>)savedInstanceState.getSerializable("alignment");
        leftover = (ArrayList<TCard>)savedInstanceState.getSerializable("leftover");
        // leftover is CardGame's stock under this game's name.
        reserveCards = leftover;
        wasteCards = (ArrayList<TCard>)savedInstanceState.getSerializable("waste");

        if (CardGame.undoManager != null)
            CardGame.undoManager.restore(savedInstanceState); // undo復元

        // 各列の先頭は基準カード
        for(ArrayList<TCard> list: tableaus) {
            // Index 0 of each column is its base placeholder, so it goes back into topCards and
            // every card above it into hiddenCards. The rebuilt lists are what refreshBoard
            // reloads.
            topCards.add(list.get(0));
            for(int index = 1; index < list.size(); index++) {
                TCard card = list.get(index);
                hiddenCards.add(card);
            }
        }
        if(alignmentCards.size() > 0) {
            // Every collected card is restored as a hidden card.
            for(int index = 0; index < alignmentCards.size(); index++) {
                TCard card = alignmentCards.get(index);
                hiddenCards.add(card);
            }
        }
        if(leftover.size() > 0) {
            topCards.add(leftover.get(0));
            for(int index = 1; index < leftover.size(); index++) {
                TCard card = leftover.get(index);
                hiddenCards.add(card);
            }
        }
        if(wasteCards.size() > 0) {
            topCards.add(wasteCards.get(0));
            for(int index = 1; index < wasteCards.size(); index++) {
                TCard card = wasteCards.get(index);
                hiddenCards.add(card);
            }
        }
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        // Every update re-reveals all columns and then recomputes the game state.
        revealAll();
        refreshState();
    }

    @Override
    protected void setupCards() {

        // 基底（盤面上に出す分を除いて山に積む）
        ArrayList<TCard> dealVirtual = new ArrayList<TCard>();
        // hiddenCards is copied before the placeholders are created, so only real cards reach
        // dealStock. The placeholders go into topCards instead.
        dealVirtual.addAll(hiddenCards);

        // 各列に基準カードを置く
        for(int columnIdx = 0; columnIdx < columnCount; columnIdx++) {
            TCard tCard;
            // 終端カード
            tCard = new TCard(0, -2);
            Point p = getTableauPoint(columnIdx, 0);
            topCards.add(tCard);
            tableaus.get(columnIdx).add(tCard);
            // Base cards stay touchable so a tap or a drop can target an empty column.
            tCard.touchable = true;
            tCard.setListTypeIndex(0, columnIdx);
            tCard.setPoint(p);
        }

        // ウェイストの基準カード
        if(hasWaste){
            // The waste placeholder gets list type 4 at waste slot 0. getWastePoint maps slot 1 to
            // the same point, so the first real waste card covers it.
            TCard tCard = new TCard(0, -2); // 表示カード
            topCards.add(tCard);
            wasteCards.add(tCard);
            tCard.touchable = true;
            tCard.setListType(4);
            tCard.setPoint(getWastePoint(0));
        }

        // 山作成
        dealStock(dealVirtual, false, 0, 3);

        // 画像ロードとともに座標が確定されるので、直前
        loadImages();
    }

    // ドロー位置
    protected Point getWastePoint(final int drawIndex)
    {
        // Index 0 (the placeholder) and index 1 both map to logical index 0; later cards move down
        // one step each from wasteY through MiscUtils.computeScaled.
        int logicalIndex = drawIndex > 0 ? drawIndex-1 : drawIndex;
        float x = leftX;
        float y = MiscUtils.computeScaled(logicalIndex, cardSpacing, 2, wasteY); // ずらす
        return new Point(x, y);
    }
}
