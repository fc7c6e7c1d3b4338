/*
 * Runs a seven-column solitaire on the KlondikeBase engine, with a single reserve pile and four
 * foundations that only accept complete ace-to-king runs. Every tableau column, foundation and the
 * reserve starts with a placeholder base card at index 0, so "empty" is tested as size <= 1
 * throughout. Layout is computed into local fields by relayout and copied into the base class's
 * fields by setBaseLayout, which also hands them to layoutLandscape and back. Gameplay runs
 * through deal, the tap and drop handlers, moveListToReserve and collectCompletedRuns. The alias
 * fields at the end and the short wrapper overrides map the engine's hooks onto these methods.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/*
 * スパイダーウェブ
 */
class SpiderWeb extends KlondikeBase {
    /** リザーブエリアに置かれたカード */
    ArrayList<TCard> reserveCards = new ArrayList<TCard>();
    /**
     * コンストラクタ
     * @param view
     * @param category
     */
    public SpiderWeb(CardGameView view, String category) {
        // Field initializers, including the aliases declared at the end of the class such as
        // tableaux, run right after super returns, so the loops below already see tableaux and
        // foundations.
        super(view, category);
        completeRow = GameOptions.getInstance().completeRow;
        columnCount = 7;
        foundationCount = 4;
        redealCount = 0;
        int i;
        // The loop bodies are empty: MiscUtils.addListAndSum gets the list, the current index and
        // a step of 1, and returns the next i. The loop ends once the result reaches columnCount.
        for (i = 0; i < columnCount; i = MiscUtils.addListAndSum(tableaux, i, 1)) ;
        for (i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundations, i, 1)) ;
    }
    /** リザーブの位置座標 */
    protected int reserveY;
    /**
     * Together with reserveY, set in relayout; every reserve card is drawn at this one point, so
     * the pile is shown as a single stack.
     */
    protected int reserveX;
    private Point reservePoint() {
        return new Point(reserveX, reserveY);
    }
    /**
     * Picks the horizontal gap so that minCount cards fit across aWidth, capped at 0.3 card
     * widths, then centres the row. Example: card width 100, aWidth 1000, isWeb true gives
     * minCount 8; gap = min(30, (1000-800)/9 = 22) = 22; w = 800 + 22*7 = 954; tableauLeft =
     * (1000-954)/2 = 23.
     */
    protected void layoutSpacing(int aWidth, boolean isWeb) {
        int minCount = isWeb ? columnCount + 1 : columnCount;
        cardGapX = Math.min((int)(TCard.getStandardWidth() * 0.3f),
                (aWidth - (TCard.getStandardWidth() * minCount)) /
                        (minCount + 1));
        int w = TCard.getStandardWidth() * minCount + cardGapX * (minCount - 1);
        tableauLeft = (aWidth - w) / 2;
    }
    /**
     * 画面内のカードの配置座標を定義する
     * @param aWidth
     * @param aHeight
     */
    protected void relayout(int aWidth, int aHeight) {
        // Computes every layout field for the current size. The order matters: the spacing,
        // cabinet and reserve values are worked out first, and then in landscape the base class's
        // arrangement overrides most of them.
        foundationTop = computeFoundationTop(aWidth, aHeight);
        foundationLeft = aWidth - (TCard.getStandardWidth() + 3) * foundationCount - 10;
        // Vertical overlap of stacked tableau cards is half a card height (1.5/3).
        cardOffsetY = (int)(TCard.getStandardHeight() * 1.5 / 3);

        // 縦長の場合は1列分の余白を含めて間隔を計算する
        boolean isWeb = !isLandscape;
        layoutSpacing(aWidth, isWeb);  // カードの表示間隔を設定する

        topMargin = (int) (TCard.getStandardHeight() * 0.2f);
        tableauTop = (int)(TCard.getStandardHeight() * 0.1f + topMargin);
        if (!isLandscape) {
            // 縦長の場合は台札を画面下部に表示する
            foundationTop = (int)(aHeight - TCard.getStandardHeight() * 1.1f);
        }
        // The gap is narrowed by 1 or 2 pixels, and the same amount is added back per column when
        // placing the cabinet. Example: gap 22 > 4 gives width 2 and a gap of 20.
        int width = 1;
        if (cardGapX > 4) {
            width = 2;
        }
        cardGapX -= width;  //　カードの横の間隔

        /** キャビネットの位置調整 */
        if (isMenuOnLeft()) {
            sideMenu.setPosition(0, 0);
            // Menu on the left: the cabinet sits just right of the seven columns, past their
            // cards, their gaps and the pixels removed above.
            cabinetX = tableauLeft + (TCard.getStandardWidth() + cardGapX) * columnCount + width * columnCount;
        }
        else {
            if (isLandscape) {
                // 横長の場合
                cabinetX = (int)(tableauLeft - TCard.getStandardWidth() * 1.5f);
            }
            else {
                sideMenu.setPosition(aWidth - sideMenu.getWidth(), 0);
                cabinetX = tableauLeft;
                if (isWeb) {
                    // In portrait the cabinet takes the first column slot that layoutSpacing
                    // reserved through its extra count, so the tableau is pushed right by one card
                    // plus a gap.
                    tableauLeft = cabinetX + (TCard.getStandardWidth() + cardGapX) + width * columnCount;
                }
                foundationLeft = cabinetX + 10;
            }
        }
        // Four foundation cards with 2-pixel gaps, centred. Example: card width 100 gives w =
        // 102*4-2 = 406, so on aWidth 1000 the left edge is 297.
        int w = (TCard.getStandardWidth() + 2) * foundationCount - 2;  // 1ラインのカードの幅
        foundationLeft = (aWidth - w) / 2; // 台札を水平位置中央に表示する

        // The reserve sits in the cabinet column, two card heights below the top margin.
        this.reserveX = cabinetX;
        this.reserveY = topMargin + TCard.getStandardHeight() * 2;

        if (isLandscape) {
            // layoutLandscape copies its base Y values back into topMargin and tableauTop, so the
            // values computed above are saved here and restored afterwards. reserveX is then
            // re-read from the cabinetX that layoutLandscape set.
            int backupA = topMargin;
            int backupT0 = tableauTop;
            layoutLandscape(aWidth, aHeight);
            topMargin = backupA;
            tableauTop = backupT0;
            this.reserveX = cabinetX;
            foundationTop = topMargin;
        }
        else {
            // In portrait the foundation row either starts at the tableau's left edge or ends at
            // its right edge. Example: the right-aligned case with card width 100, gap 20 and 7
            // columns gives columnW 820 and standardW 406, so foundationLeft = tableauLeft + 414.
            int standardW = (TCard.getStandardWidth() + 2) * foundationCount - 2;  // 台札１セットの標準幅
            int columnW = (TCard.getStandardWidth() + cardGapX) * columnCount - cardGapX;  // 組ステック１セットの標準幅
            if (isFoundationRightAligned()) {
                foundationLeft = tableauLeft + columnW - standardW;  // 右に寄せて表示する
            }
            else {
                foundationLeft = tableauLeft;
            }
        }
    }

    /**
     * A recorded play item counts as a full run when it moved 13 cards, the length
     * collectCompletedRuns gathers from king to ace.
     */
    protected boolean isFullSuitRun(AutoPlayManager.PlayItem pitem) {
        return (pitem.targetCount == 13);
    }

    protected boolean isCompletedRun(AutoPlayManager.PlayItem pitem) {
        return (pitem.targetCount == 13);
    }

    /**
     * Rule for placing card1 onto card2 in the tableau: both face up and card1 one rank lower, in
     * any suit. Example: a 5 may go on a 6. When gameState is 3 every stack is allowed, and a
     * card2 with a negative type accepts any card.
     */
    @Override
    protected boolean canStack(TCard card1, TCard card2) {
        if (this.gameState == 3) return true;

        if (card2.type < 0) return true;

        boolean allow = (card1.isOpen() && card2.isOpen() &&
                (card1.no + 1 == card2.no));
        return allow;
    }

    /**
     * Same as canStack, but the suits (type) must also match. This is the rule the engine uses
     * through canStackCards.
     */
    protected boolean canStackSameSuit(TCard card1, TCard card2) {
        if (this.gameState == 3) return true;

        boolean allow = (card1.isOpen() && card2.isOpen() &&
                (card1.type == card2.type) &&
                (card1.no + 1 == card2.no));
        return allow;
    }

    /**
     * 組ステック／リザーブ／台札などに配置されたカードを収集する
     * @return
     */
    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        // The reserve is added under key 4, the same value moveCard uses for the reserve list
        // type, and only when it holds any card at all.
        SparseArray<ArrayList<ArrayList<TCard>>> mirror = super.getStackArrays();

        if (reserveCards.size() > 0) {
            ArrayList<ArrayList<TCard>> cardLists;

            cardLists = new ArrayList<ArrayList<TCard>>();
            cardLists.add(reserveCards);
            mirror.put(4, cardLists);
        }
        return mirror;
    }

    /**
     * Always 1; deckCount reports this value.
     */
    public int getMoveCount() {
        return 1;
    }

    @Override
    protected int getMaxMoveCount() {
        return computeMaxMoveCount();
    }

    @Override
    protected void initGame() {
        super.initGame();
    }

    /**
     * Lowest Y a column may extend to: the view height less the bonus margin and 2 pixels. In
     * portrait, when the foundations are drawn below the tableau, it stops 0.2 card heights above
     * them.
     */
    protected int getColumnBottomLimit(int index) {
        int bottom = gameView.getViewHeight() - CardGame.bonusScore - 2;
        if (!isLandscape) {
            if (foundationTop > tableauTop) {
                // 縦長の場合は台札の上までとする
                bottom = (int)(foundationTop - TCard.getStandardHeight() * 0.2f);
            }
        }
        return bottom;
    }

    /**
     * Gives the position of foundation pile index, starting from foundationLeft and foundationTop.
     * The landscape and portrait cases use different MiscUtils offset helpers. The foundation base
     * cards and the completed-run animation both use it.
     */
    protected Point columnPoint(int index) {
        Point point = new Point();
        if (isLandscape) {
            point.x = MiscUtils.maskedOffset(index, 1, TCard.getStandardWidth() + 2, foundationLeft);
            point.y = MiscUtils.shiftedOffset(index, 1, TCard.getStandardHeight() + 2, foundationTop);
        }
        else {
            point.x = MiscUtils.cardStepOffset(2, index, foundationLeft);
            point.y = foundationTop;
        }
        return point;
    }

    /**
     * カードを指定した移動先リスト種類・リスト番号に移動する
     * (1)カードを元リストから削除する
     * (2)カードのリスト種類・リスト番号を次のリスト種類・リスト番号に設定する
     * (3)カードを次リストに追加する
     * (4)カードのタッチ可否を設定する
     * @param card カード
     * @param nextListType 移動先リスト種類
     * @param nextListIndex 移動先リストのリスト番号
     * @param touchable タッチ可否
     */
    protected void moveCard(TCard card, int nextListType, int nextListIndex, boolean touchable) {
        // List types, from the switches: 0 tableau, 1 foundation, 2 stock, 4 reserve. Any other
        // type is neither removed nor added. The old type is kept in listType so onColumnCardAdded
        // can be told where the card came from.
        int listType = card.getListType();
        switch (listType) {
            case 2:
                stock.remove(card);
                break;
            case 0:
                tableaux.get(card.getListIndex()).remove(card);
                break;
            case 1:
                foundations.get(card.getListIndex()).remove(card);
                break;
            case 4:
                reserveCards.remove(card);
                break;
        }

        // The type and index must be set before the second switch, because that switch reads them
        // back from the card.
        card.setListTypeIndex(nextListType, nextListIndex);
        switch (card.getListType()) {
            case 2:
                stock.add(card);
                break;
            case 0:
                ArrayList<TCard> cardList = tableaux.get(card.getListIndex());
                cardList.add(card);
                onColumnCardAdded(listType, cardList, card);
                break;
            case 1:
                foundations.get(card.getListIndex()).add(card);
                break;
            case 4:
                reserveCards.add(card);
                break;
        }
        card.touchable = touchable;
        updateCardColor(card);
    }

    /**
     * collectDealCards has already put base cards on the foundations and columns; the reserve base
     * card is added here so it sits at index 0 of the reserve.
     */
    protected void deal() {
        ArrayList<TCard> cards = collectDealCards();
        {
            // ダミーカードをリザーブに追加
            TCard newCard = new TCard(0, -2);
            this.baseCards.add(newCard);
            reserveCards.add(newCard);
            newCard.touchable = true;
            newCard.setListTypeIndex(4, 0);
            newCard.setPoint(reservePoint());
        }
        /* 組ステックに配る */
        {
            // Columns 0 to 2 get 4 cards each, and the decrement after column 2 makes columns 3 to
            // 6 get 3 each: 24 face-up, touchable cards in all. Each card is taken from the front
            // of the list, and the rest go to the stock.
            int loopCount = 4;
            for (int x = 0; x < columnCount; x++) {
                for (int y = 0; y < loopCount; y++) {
                    TCard dealedCard = cards.remove(0);
                    placeTableauCard(dealedCard, x, y,
                            0);
                    dealedCard.toOpen(false);
                    dealedCard.touchable = true;
                }
                if (x == 2) {
                    // 4列目以降は3枚ずつ配る
                    loopCount--;
                }
            }
            placeStock(cards, false, 0, 3);
        }
        // The loop variable is just a column index; every column is laid out again before
        // finishDeal.
        for (int aWidth = 0; aWidth < tableaux.size(); aWidth++) {
            layoutColumn(aWidth, false);
        }
        finishDeal();
    }

    /**
     * Finds moves for hints. With findAllMoves it registers every candidate; otherwise it stops at
     * the first. Every path returns false, so callers learn about moves through registeredMoves.
     */
    protected boolean autoMoveAll() {
        {
            /* 空のコラムがある場合 */
            if (findAllMoves && (tableaux.get(0).get(0).tableNo == 0)) {
                // Only runs when collecting all moves and the first column's base card has tableNo
                // 0. A column with only its base card registers that base card, and the scan ends
                // so that empty columns are the only hints.
                int emptyCount = 0;
                for (int i = 0; i < columnCount; i++) {
                    if (tableaux.get(i).size() <= 1) {
                        emptyCount++;
                        // ダミー上に置けるカードを登録する
                        registerMove(tableaux.get(i).get(0), null);
                    }
                }
                if (emptyCount > 0) {
                    // 空のカラムがある場合、ここで終わる
                    return false;
                }
            }
        }

        /* 組ステックの移動可能なカード */
        for (int x = 0; x < columnCount; x++) {
            // tCard1 is the top of column x, which may be its base card when the column is empty.
            int pos1 = tableaux.get(x).size();

            TCard tCard1 = tableaux.get(x).get(pos1 - 1);
            for (int y = 0; y < columnCount; y++) {
                if (x != y) {
                    for (TCard card : tableaux.get(y)) {
                        if (isMovable(card)) {
                            boolean allow = canStack(card, tCard1);
                            if (allow) {
                                if (!findAllMoves) {
                                    // １件見つかった時点で終了
                                    return false;
                                }
                                registerMove(card, null);
                            }
                        }
                    }
                }
            }
        }
        /* リザーブのトップカードを組ステックへ移動 */
        {
            // Size > 1 means the reserve holds a real card above its base card; that top card is
            // checked against the top of every column.
            int pos1 = reserveCards.size();
            if (pos1 > 1) {
                TCard tCard1 = reserveCards.get(pos1 - 1);
                for (int y = 0; y < columnCount; y++) {
                    pos1 = tableaux.get(y).size();
                    boolean allow = canStack(tCard1, tableaux.get(y).get(pos1 - 1));
                    if (allow) {
                        if (!findAllMoves) {
                            // １件見つかった時点で終了
                            return false;
                        }
                        registerMove(tCard1, null);
                    }
                }
            }
        }

        /* 山札 */
        if (this.stock.size() > 1) {
            // The stock is offered as a hint only when no other move was found, and the reserve is
            // used as a last resort.
            if (registeredMoves.size() == 0) {
                registerMove((TCard) MiscUtils.getReverseIndex(this.stock, 1), null);
            }
            return false;
        }
        /* リザーブ */
        if (registeredMoves.size() == 0) {
            registerMove((TCard) MiscUtils.getReverseIndex(reserveCards, 1), null);
        }
        return false;
    }
    /**
     * Decides the end of the game. Cards left in the stock, or more than the base card in the
     * reserve or in any column, keep it going. The reserve and column cases also call
     * onGameContinues. Once all three hold only base cards, every real card has gone to a
     * foundation and onWin runs.
     */
    protected synchronized boolean checkWin() {
        if (gameState == 3) return false;

        if (this.stock.size() > 1) {
            // 山札が空でない場合は、ゲームはまだ終了していない
            return false;
        }

        if (reserveCards.size() > 1) {
            // リザーブにカードがある場合は、ゲームはまだ終了していない
            onGameContinues();
            return false;
        }

        boolean isAllClear = true;    // 全ての組ステックが空の場合true
        {
            for(int i = 0; i < columnCount; i++) {
                if (tableaux.get(i).size() > 1) {
                    // ダミー以外のカードが１枚以上あった場合
                    isAllClear = false;
                }
            }
            if (!isAllClear) {
                // 組ステックにカードがあるのでまだゲームは終わっていない
                onGameContinues();
                return false;
            }
        }

        // 全てのカードが台札に置かれた
        onWin();
        return true;
    }

    protected boolean canUndo() {
        return true;
    }

    @Override
    protected void checkAutoCollect() {
        collectCompletedRuns();
    }

    /**
     * While dragging a card that is not from the reserve, the reserve's top card is tested before
     * the base search, so it can be picked as a target. This relies on the reserve holding at
     * least its base card; an empty list would throw here.
     */
    @Override
    public synchronized TCard findCardNear(TCard card, float x, float y) {
        if (card.getListType() != 4) {
            // リザーブの最上カードの場合は特別に処理する
            int pos = reserveCards.size();
            TCard checkC = reserveCards.get(pos - 1);
            if (checkC.contains(x, y)) {
                return checkC;
            }
        }

        return super.findCardNear(card, x, y);
    }
    /**
     * 画面のタップ位置にあるカードのインスタンスを返す
     * @param x タップ位置
     * @param y タップ位置
     * @return
     */
    @Override
    public synchronized TCard findCardAt(float x, float y) {
        // Falls back to the reserve top only when the base search finds nothing and that card's no
        // is positive.
        TCard cardObject = super.findCardAt(x, y);
        if (cardObject != null) return cardObject;
        {
            int pos = reserveCards.size();
            if (pos > 0) {
                TCard checkC = reserveCards.get(pos - 1);
                if (checkC.no > 0) {
                    if (checkC.contains(x, y)) {
                        return checkC;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void releaseView() {
        // カードリストを初期化
        if (reserveCards != null) {
            // The reserve is emptied before the base class releases the rest.
            reserveCards.clear();
        }
        super.releaseView();
    }

    protected boolean isStackable() {
        return true;
    }

    @Override
    public boolean onDrop(ArrayList<TCard> fromCards, TCard toCard) {
        boolean result = false;
        // The do-while(false) lets each break skip the later steps. The base handling comes first,
        // and only a drop it rejects during play can go to the reserve.
        do {
            if (fromCards.size() <= 0) break;

            boolean allow = super.onDrop(fromCards, toCard);
            if (allow) {
                result = true;
                break;
            }
            if (!isPlaying()) {
                break;
            }
            switch (toCard.getListType()) {
                case 4:
                    allow = moveListToReserve(fromCards);
                    if (allow) {
                        result = true;
                        break;
                    }
                    break;
            }
        } while (false);
        return result;
    }

    @Override
    public synchronized boolean onSingleTap(TCard card) {
        if (!isPlaying()) {
            return true;
        }
        switch (card.getListType()) {
            case 0: {
                ArrayList<TCard> cardList = tableaux.get(card.getListIndex());
                // Only the top card of a column reacts: a face-down card is flipped, and a face-up
                // one tries a move.
                if (card == cardList.get(cardList.size() - 1)) {
                    if (card.isClose()) {
                        card.toOpen(true);
                    }
                    else {
                        moveTappedCard(card);
                    }
                }
                break;
            }
            case 2:
                onDealTap();
                break;
            case 4:
                // A reserve card first tries moveToFoundation with index -1. When that fails, the
                // result of the tap move is returned.
                if (!autoMoveCard(card, -1, true)) {
                    return moveTappedCard(card);
                }
                return true;
        }
        return true;
    }

    /**
     * The engine's reserve-move option is turned off, and the reserve is reached through
     * moveListToReserve instead.
     */
    @Override
    protected boolean allowsReserveMove() {
        return false;
    }

    @Override
    public boolean usesWaste() {
        return false;
    }

    @Override
    public boolean isSpiderType() {
        return true;
    }

    /**
     * 落下したカードのリストをリザーブに移動する
     * @param fromCards 落下したカードのリスト
     * @return リザーブに置いた場合、true
     */
    protected boolean moveListToReserve(ArrayList<TCard> fromCards) {
        {
            // A drop is refused only when the first card already lies in the reserve. The cards
            // are removed from tableaux at the first card's index, so the dropped cards are
            // expected to come from a tableau column.
            TCard dcard = fromCards.get(0);
            boolean allow = (dcard.getListType() != 4);
            if (allow) {
                AppBean.playSoundEffect("se_put_s");
                int fromListType = dcard.getListType();
                int fromListIndex = dcard.getListIndex();
                int fromListIndex0 = fromListIndex;
                int fromCardIndex0 = 0;

                // The card's index must be read before the removal below, which would make indexOf
                // return -1.
                if (autoPlayManager.recording) {
                    fromCardIndex0 = tableaux.get(fromListIndex0).indexOf(dcard);
                }

                for (TCard card : fromCards) {
                    tableaux.get(fromListIndex0).remove(card);
                }
                // 自動プレイの記録を更新する
                if (autoPlayManager.recording) {
                    // The target index is the reserve size before the new cards are added, i.e.
                    // the position the first of them will take.
                    autoPlayManager.record(
                            fromListType, fromListIndex0, fromCardIndex0,
                            fromCards.size(),
                            4, 0,
                            reserveCards.size());
                }

                // リザーブの既存カードの自動移動禁止を解除する
                for (TCard tcard : reserveCards) {
                    // Cards already in the reserve may be auto-moved again once something is
                    // placed on top of them.
                    tcard.noAutoMove = false;
                }
                // Cards are appended in their dragged order, so the last one becomes the reserve
                // top, and all get reserve type 4, index 0.
                for (TCard  card : fromCards) {
                    reserveCards.add(card);
                    card.setListTypeIndex(4, 0);
                }
                {
                    // 置くカードのポジションを計算
                    Point point = reservePoint();

                    // The source column is marked as changed at once; the action queued on the
                    // view lays it out again and resumes auto-play.
                    final int rem1 = fromListIndex0;
                    beginColumnUpdate(rem1);
                    gameView.queueAction(new Runnable() {
                        @Override
                        public void run() {
                            finishColumnUpdate(rem1, true);
                            continueAutoPlay();
                        }
                    });

                    bringToFront(fromCards);
                    ArrayList<TCard> movedCards = new ArrayList<TCard>();
                    movedCards.addAll(fromCards);

                    // Each moved card gets the same target point, so they animate onto one spot,
                    // the reserve pile.
                    ArrayList<Point> cardPoints = new ArrayList<Point>();
                    for (int i = 0; i < movedCards.size(); i++) {
                        cardPoints.add(point);
                    }
                    gameView.animateTo(movedCards, cardPoints, 0.1f, 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * リザーブにあるカードをリザーブから削除する
     * @param card
     * @return
     */
    protected int[] removeFromReserve(TCard card) {
        // For a reserve card, returns {0, position}, where the position is its index in the
        // reserve only while recording and 0 otherwise. Returns null for cards from other piles.
        if (card.getListType() == 4) {
            int[] listIndices = new int[2];
            listIndices[0] = 0;
            listIndices[1] = 0;

            listIndices[1] = 0;
            if (autoPlayManager.recording) {
                listIndices[1] = reserveCards.indexOf(card);
            }
            reserveCards.remove(card);
            return listIndices;
        }
        else {
            return null;
        }
    }
    /**
     * タップ位置がリザーブのトップカードの場合、カードを追加する
     * @param vx
     * @param vy
     * @param cards
     * @return
     */
    protected boolean hitReserveTop(float vx, float vy, ArrayList<TCard> cards) {
        int numCards = reserveCards.size();
        // Requires at least two cards so the base card at index 0 is never picked; only the top
        // card is tested against the point.
        if (numCards > 1) {
            // リザーブの先頭はダミーのため、２枚以上の場合のみ対象とする
            TCard card = reserveCards.get(numCards - 1);
            if (card.contains(vx, vy)) {
                cards.add(card);
                return true;
            }
        }
        return false;
    }
    /**
     * Dealing is refused while any column holds only its base card: a toast, the cancel sound, and
     * a wiggle on a stock card.
     */
    protected void onDealTap() {
        // 組ステックが空のリストがあるかをチェック
        for (int i = 0; i < tableaux.size(); i++) {
            if (tableaux.get(i).size() < 2) {
                // 空のリストを検出
                MyHelpers.showToast(R.string.parts_common_opration_notact_msg);
                AppBean.playSoundEffect("se_cancel");
                showCancel((TCard) MiscUtils.getAtSizeOffset(stock, -1));
                return;
            }
        }
        dealToColumns();
    }

    protected void onCardRemoved(TCard topCard) {
    }

    @Override
    protected void updateReservePoints() {
        // Every reserve card is put on the single reserve point, in keeping with
        // moveListToReserve.
        for (TCard reserveCard : reserveCards) {
            reserveCard.setPoint(reservePoint());
        }
    }

    /**
     * タップされたカードを移動可能な場所へ移動する
     * 移動先がない場合はリザーブに移動する
     * @param card カード
     * @param tapType
     * @return
     */
    protected boolean handleMoveTap(TCard card, int tapType) {
        // Only works with touchMode 2. It tries tryMoveCards with false and then with true. If
        // neither moves the card and it is not in the reserve, the card goes to the reserve and
        // true is returned right away, with moveListToReserve playing the put sound.
        if (GameOptions.getInstance().touchMode == 2) {
            ArrayList<TCard> cards = new ArrayList<TCard>();
            cards.add(card);
            boolean processed = false;
            do {
                if(tryMoveCards(cards, tapType, false)){
                    processed = true;
                    break;
                }
                if(tryMoveCards(cards, tapType, true)){
                    processed = true;
                    break;
                }
                boolean allow = (card.getListType() != 4);
                if (allow) {
                    cards = new ArrayList<TCard>();
                    cards.add(card);
                    TCard dcard = reserveCards.get(0);
                    moveListToReserve(cards);
                    return true;
                }
            } while (false);

            // Reached only when a move succeeded or the card is already in the reserve; the latter
            // gets the cancel sound and a wiggle.
            if (!processed) {
                AppBean.playSoundEffect("se_cancel");
                showCancel(card);
            }
            else {
                AppBean.playSoundEffect("se_put_s");
            }
            return processed;
        }
        AppBean.playSoundEffect("se_cancel");
        return false;
    }

    @Override
    public void restoreState(Bundle savedState) {
        // A missing bundle, or one whose "time" is negative or absent (default -1), leaves the
        // state as it is.
        if (savedState == null) {
            return;
        }
        if (!(savedState.getLong("time", -1) >= 0)) {
            return;
        }
        super.restoreState(savedState);

        // Reads the list written by saveState. Index 0 is the reserve base card and goes back to
        // baseCards; every later card rejoins deckCards.
        reserveCards = (ArrayList<TCard>)savedState.getSerializable("reserve");
        {
            for (int i = 0; i < reserveCards.size(); i++) {
                TCard card = reserveCards.get(i);
                if (i == 0) {
                    baseCards.add(card);
                }
                else {
                    deckCards.add(card);
                }
            }
        }
    }
    /**
     * タップ位置に存在するカードをすべて列挙する
     * @param tx タップ位置
     * @param ty タップ位置
     * @return
     */
    public synchronized ArrayList<TCard> findCardsAt(float tx, float ty) {
        // Thin wrapper over the base findCardList, reached through the findCardList override.
        return collectCardsAt(tx, ty);
    }

    /**
     * 組ステックに完成したランが存在する場合の処理
     */
    @Override
    protected void collectCompletedRuns() {
        // Looks for one complete same-suit run from king down to an open ace on top of a column
        // and moves it to an empty foundation. At most one run moves per call; otherwise auto-play
        // continues.
        boolean isMove = false;
        columnLoop:
        for (int i = 0; i < columnCount; i++) {
            final ArrayList<TCard> fromCards = tableaux.get(i);
            int topIndex = fromCards.size() - 1;
            int nextNo = -1;
            int nextType = -1;
            // Walks down from the top, stopping above index 0 so the base card is never read.
            // Example: the top is an open A of type t, so nextNo becomes 2; the cards below must
            // be open, of type t and numbered 2, 3 and so on, and reaching 13 completes the run.
            for (int c = topIndex; c > 0; c--) {  // ダミーは検索対象外
                final TCard card = fromCards.get(c);
                if (c == topIndex) {
                    if (!((card.no == 1) && (card.isOpen()))) {
                        // 最後のカードがエースでない場合
                        break;
                    }
                    nextNo = 2;
                    nextType = card.type;
                    continue;
                }
                if (!card.isOpen()) {
                    // 裏返しカードから先は処理しない
                    break;
                }
                if ((card.no != nextNo) || (card.type != nextType)) {
                    break;
                }
                if  (card.no == 13) {
                    // 完成したランが見つかった
                    final int fromListIndex = card.getListIndex();
                    int rListType = 1;
                    int pListIndex = -1;
                    {
                        for (int j = 0; j < foundationCount; j++) {
                            // A foundation holding only its base card (size 1) is free; the first
                            // free one is used.
                            if (foundations.get(j).size() == 1) {  ///  ダミーのみのリストがあったらそのインデックスを使う
                                pListIndex = j;
                                break;
                            }
                        }
                    }
                    if (pListIndex >= 0) {
                        // movedCards collects the king and every card above it in column order;
                        // fromPt is the king's position, from which all of them animate.
                        final Point listPt = columnPoint(pListIndex);
                        final ArrayList<TCard> movedCards = new ArrayList<TCard>();
                        ArrayList<Point> fromPoints = new ArrayList<Point>();
                        final ArrayList<Point> toPoints = new ArrayList<Point>();
                        Point fromPt = null;
                        for (TCard fcard : fromCards) {
                            if (movedCards.size() > 0) {
                                movedCards.add(fcard);
                            }
                            else {
                                if (fcard == card) {
                                    // 開始カードかの判定
                                    movedCards.add(fcard);
                                    fromPt = fcard.getPoint();
                                }
                            }
                        }

                        final ArrayList<TCard> rCards = foundations.get(pListIndex);
                        final int rListIndex = pListIndex;

                        // As in moveListToReserve, the king's index must be taken before the cards
                        // are removed from the column.
                        int fromCardIndex0 = 0;
                        if (autoPlayManager.recording) {
                            fromCardIndex0 = tableaux.get(fromListIndex).indexOf(card);
                        }
                        // The move happens in the lists at once: each card changes to foundation
                        // type 1 at rListIndex, becomes untouchable and is tinted. The queued
                        // actions below only update the display.
                        for (TCard rcard : movedCards) {
                            fromCards.remove(rcard);
                            rcard.setListTypeIndex(rListType, rListIndex);
                            rCards.add(rcard);
                            rcard.touchable = false;  // アニメーション中はタッチさせない
                            toPoints.add(listPt);
                            fromPoints.add(fromPt);
                            rcard.setColor(MyHelpers.toColor(-214767L));
                        }

                        final ArrayList<TCard> fCards = movedCards;
                        // When the queued action runs, it optionally queues a glow on the
                        // foundation's last card, then queues the cleanup, and starts the
                        // animation to the foundation point.
                        gameView.queueAction(new Runnable() {
                            @Override
                            public void run() {
                                if (GameOptions.getInstance().clearAnimation) {
                                    gameView.queueAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (SpiderWeb.this) {
                                                for (TCard mcard : fCards) {
                                                    mcard.setColor(MyHelpers.toColor(-1L));
                                                }
                                                final TCard lastCard = rCards.get(rCards.size() - 1);
                                                // The glow animates only when the foundation pile at
                                                // index 0 fits fully inside the view height.
                                                final boolean isAnimated = (SpiderWeb.this.columnPoint(0).y + TCard.getStandardHeight() < gameView.getViewHeight());
                                                if (isAnimated) {
                                                    gameView.queueAction(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            SpiderWeb.this.showFoundationCard(lastCard, false);
                                                        }
                                                    });
                                                }
                                                SpiderWeb.this.showFoundationCard(lastCard, isAnimated);
                                            }
                                        }
                                    });
                                }
                                gameView.queueAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (SpiderWeb.this) {
                                            refreshColumns(tableaux);

                                            // Size > 1 means a real card is left above the base
                                            // card; it becomes the new face-up, touchable top.
                                            if (fromCards.size() > 1) {
                                                // 残ったカードの一番上を表にする
                                                TCard fcard = fromCards.get(fromCards.size() - 1);
                                                fcard.touchable = true;
                                                fcard.toOpen(false);
                                            }
                                            updateTouchable();
                                            layoutColumn(fromListIndex, true);
                                            // The undo history is trimmed to two entries fewer
                                            // than its current count and listeners are told.
                                            // checkWin then checks whether this run was the last.
                                            if (CardGame.undoManager != null) {
                                                CardGame.undoManager.trimTo(CardGame.undoManager.getCount() - 2);
                                                CardGame.undoManager.notifyChanged();
                                            }
                                            checkWin();
                                        }
                                    }
                                });
                                gameView.animateTo(fCards, toPoints, 0.17f, 0);
                            }
                        });

                        // 自動プレイの記録を更新する
                        if (autoPlayManager.recording) {
                            // Recorded as a move of movedCards.size() cards from tableau 0 to
                            // foundation 1, with a target index of 1, just above the base card.
                            autoPlayManager.record(
                                    0, fromListIndex, fromCardIndex0,
                                    movedCards.size(),
                                    1, rListIndex,
                                    1);
                        }

                        AppBean.playSoundEffect("se_put_l");
                        gameView.animateFrom(movedCards, fromPoints, 0.085f, 0, true);
                    }
                    // isMove is set even when no foundation was free, so the column scan stops and
                    // continueAutoPlay is skipped in that case too.
                    isMove = true;
                    break columnLoop;
                }
                nextNo++;
            }
        }
        if (isMove) {
            // ２列同時に移動するのを防止する
            return;
        }
        continueAutoPlay();
    }
    @Override
    public void saveState(Bundle stateToSave) {
        // State is saved only during play, and the reserve goes under the "reserve" key that
        // restoreState reads.
        if (!isPlaying()) {
            return;
        }
        super.saveState(stateToSave);
        stateToSave.putSerializable("reserve", reserveCards);
    }
    /**
     * ダミーカードを設定して、配札の準備を行う
     * @return 配札に使用するカードリスト
     */
    protected ArrayList<TCard> collectDealCards() {
        ArrayList<TCard> cards = new ArrayList<TCard>();
        // A new list is returned, so deal can remove cards from its front without changing
        // deckCards.
        cards.addAll(this.deckCards);

        /* 台札にダミーカードを設定 */
        for (int i = 0; i < foundationCount; i++) {
            // Each foundation gets a base card at columnPoint(i), the same point completed runs
            // fly to; all base cards are also tracked in baseCards.
            TCard newCard = new TCard(0, -1);
            this.baseCards.add(newCard);
            foundations.get(i).add(newCard);
            newCard.setListTypeIndex(1, i);
            newCard.setPoint(columnPoint(i));
        }
        /* 組ステックにダミーカードを設定 */
        for (int i = 0; i < columnCount; i++) {
            // Column base cards are touchable so cards can be dropped on an empty column.
            TCard newCard = new TCard(0, -2);
            this.baseCards.add(newCard);
            tableaux.get(i).add(newCard);
            newCard.touchable = true;
            newCard.setListTypeIndex(0, i);
            newCard.setPoint(tableauPoint(i, 0));
        }
        return cards;
    }

    public synchronized void layoutBoard(int aWidth, int aHeight) {
        int boardLeft = 0;
        int boardTop = 0;
        int boardRight = 0;
        int boardBottom = 0;

        // All board margins are zero, so the board is the whole view.
        int bw = (gameView.getViewWidth() - boardLeft - boardRight);
        int bh = (gameView.getViewHeight() - boardTop - boardBottom);

        // Landscape is decided from the given size, not from the view size used for bw and bh.
        isLandscape = aWidth > aHeight;

        int fieldWidth;
        {
            if (aWidth > aHeight) {
                // This branch runs only when aWidth > aHeight, so isLandscape is true and the
                // divisor is 13; portrait divides by 10. Example: bw 1300 in landscape gives a
                // field width of 100.
                fieldWidth = bw / ((isLandscape ? 4 : 3) + 9);
            }
            else {
                fieldWidth = bw / (columnCount + 3);
            }
        }

        int point = computeCardSize(
                fieldWidth,
                bw, bh,
                1.0f);
        setCardSize(point);

        updateLayout(bw, bh);
    }

    @Override
    protected Point getTargetPoint(TCard toCard, int toListType, int toListIndex, int toCardIndex) {
        Point point = super.getTargetPoint(toCard, toListType, toListIndex, toCardIndex);
        // Positions the base class cannot resolve fall back to the reserve point for list type 4.
        if (point != null) return point;

        if (toListType == 4) {
            point = reservePoint();
        }
        return point;
    }

    // ------------------------------------------------------------------
    // SpiderWeb's names for the piles, positions and KlondikeBase / CardGame members
    // (its own reserveCards above is the reserve pile; CardGame's stock is `stock` here)

    ArrayList<ArrayList<TCard>> tableaux = tableau;
    /**
     * This is the base class's reserveCards list, used here as the stock; the unqualified
     * reserveCards in this class is the reserve pile.
     */
    ArrayList<TCard> stock = super.reserveCards;
    ArrayList<TCard> baseCards = bottomCards;
    ArrayList<TCard> registeredMoves = hintCards;
    /**
     * Has no initializer, so a value stored by bindAliases during superclass construction is not
     * reset by field initialization.
     */
    ArrayList<TCard> deckCards;
    Score sideMenu = scoreView;
    int cardGapX;
    int cardOffsetY;
    int tableauLeft;
    int tableauTop;
    int foundationLeft;
    int foundationTop;
    int topMargin;
    int cabinetX;
    /**
     * Set by hasNoMoves from collectingHints before autoMoveAll runs.
     */
    boolean findAllMoves;

    @Override
    protected void bindAliases() {
        super.bindAliases();
        deckCards = cards;
    }

    @Override
    protected void resetGame() {
        super.resetGame();
        initGame();
    }

    @Override
    protected void layoutCards(int aWidth, int aHeight) {
        // relayout writes only this class's fields; setBaseLayout then copies them into the base
        // class fields the drawing code reads.
        relayout(aWidth, aHeight);
        setBaseLayout();
    }

    /**
     * KlondikeBase's landscape arrangement, on SpiderWeb's layout fields.
     */
    @Override
    protected void layoutLandscape(int aWidth, int aHeight) {
        // The current values are pushed into the base fields first so the base arrangement starts
        // from them; its results are then copied back into this class's fields.
        setBaseLayout();
        super.layoutLandscape(aWidth, aHeight);
        tableauLeft = tableauX;
        tableauTop = tableauY;
        foundationLeft = foundationX;
        foundationTop = foundationY;
        cabinetX = baseX;
        topMargin = baseY;
    }

    /**
     * Maps the fields one to one: tableau, foundation and base positions, plus the gap to
     * cardSpacing and the vertical offset to cardOverlap.
     */
    private void setBaseLayout() {
        tableauX = tableauLeft;
        tableauY = tableauTop;
        foundationX = foundationLeft;
        foundationY = foundationTop;
        cardSpacing = cardGapX;
        cardOverlap = cardOffsetY;
        baseX = cabinetX;
        baseY = topMargin;
    }

    @Override
    protected boolean isTableauMove(AutoPlayManager.PlayItem pitem) {
        return isFullSuitRun(pitem);
    }

    @Override
    protected boolean isInstantItem(AutoPlayManager.PlayItem pitem) {
        return isCompletedRun(pitem);
    }

    @Override
    protected boolean canStackCards(TCard card1, TCard card2) {
        return canStackSameSuit(card1, card2);
    }

    @Override
    public int deckCount() {
        return getMoveCount();
    }

    @Override
    protected int getTableauBottom(int index) {
        return getColumnBottomLimit(index);
    }

    @Override
    protected Point getCardPosition(int index) {
        return columnPoint(index);
    }

    @Override
    protected void moveCardTo(TCard card, int nextListType, int nextListIndex, boolean touchable) {
        moveCard(card, nextListType, nextListIndex, touchable);
    }

    @Override
    protected void setupCards() {
        deal();
    }

    @Override
    protected ArrayList<TCard> createDeck() {
        return collectDealCards();
    }

    @Override
    protected boolean hasNoMoves() {
        // During hint collection every move is registered; otherwise autoMoveAll returns at the
        // first move it finds.
        findAllMoves = collectingHints;
        return autoMoveAll();
    }

    /**
     * Only runs checkWin; no cards are dealt here.
     */
    @Override
    protected synchronized boolean dealIfStuck() {
        return checkWin();
    }

    @Override
    public boolean isUndoEnabled() {
        return canUndo();
    }

    @Override
    protected boolean usesReserve() {
        return isStackable();
    }

    @Override
    protected int[] takeFromReserve(TCard card) {
        return removeFromReserve(card);
    }

    @Override
    protected boolean collectReserveCardAt(float vx, float vy, ArrayList<TCard> cards) {
        return hitReserveTop(vx, vy, cards);
    }

    @Override
    protected void onStockTapped() {
        onDealTap();
    }

    /**
     * onCardRemoved has an empty body, so this hook does nothing in this game.
     */
    @Override
    protected void setupTableNo(TCard card) {
        onCardRemoved(card);
    }

    @Override
    protected boolean tryTapMove(TCard card, int tapType) {
        return handleMoveTap(card, tapType);
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float tx, float ty) {
        return findCardsAt(tx, ty);
    }

    /**
     * Every size change goes through layoutBoard, which sets the card size before updateLayout.
     */
    @Override
    public synchronized void updateLayoutForSize(int aWidth, int aHeight) {
        layoutBoard(aWidth, aHeight);
    }

    private boolean isMenuOnLeft() {
        return isCompactMode();
    }

    private int computeFoundationTop(int width, int height) {
        return calcSpacing(width, height);
    }

    private boolean isFoundationRightAligned() {
        return isRightAligned();
    }

    private void onColumnCardAdded(int fromType, ArrayList<TCard> list, TCard card) {
        onCardAdded(fromType, list, card);
    }

    private void updateCardColor(TCard card) {
        bringCardFront(card);
    }

    /**
     * Puts the remaining deal cards on the stock without animation, with 3 passed as the
     * from-type.
     */
    private void placeStock(ArrayList<TCard> list, boolean animate, float x, int fromType) {
        addToWaste(list, animate, x, fromType);
    }

    /**
     * The target argument is passed as null by every caller here.
     */
    private void registerMove(TCard card, TCard target) {
        collectHintCard(card, target);
    }

    private void onGameContinues() {
        handleNoMoves();
    }

    private void onWin() {
        onGameClear();
    }

    private boolean moveTappedCard(TCard card) {
        return tryTapMove(card, 0);
    }

    /**
     * Index -1 is passed by the single caller, the reserve tap in onSingleTap.
     */
    private boolean autoMoveCard(TCard card, int index, boolean animate) {
        return moveToFoundation(card, index, animate);
    }

    /**
     * Called before the reserve animation is queued; finishColumnUpdate lays the column out again
     * once the queued action runs.
     */
    private void beginColumnUpdate(int col) {
        onTableauPileChanged(col);
    }

    private void finishColumnUpdate(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    private void continueAutoPlay() {
        finishMove();
    }

    private void showCancel(TCard card) {
        wiggleCard(card);
    }

    /**
     * Calls the base findCardList directly, bypassing this class's override, which itself routes
     * back here.
     */
    private ArrayList<TCard> collectCardsAt(float x, float y) {
        return super.findCardList(x, y);
    }

    private void showFoundationCard(TCard card, boolean rotate) {
        playCardGlow(card, rotate);
    }

    private void updateTouchable() {
        refreshView();
    }

    private Point tableauPoint(int col, int row) {
        return getTableauPoint(col, row);
    }

    /**
     * Example: field width 100 with scale 1.0f is passed with the board size to scaleByRatio,
     * whose result becomes the card width.
     */
    private int computeCardSize(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    private void setCardSize(int width) {
        setCardWidth(width);
    }
}
