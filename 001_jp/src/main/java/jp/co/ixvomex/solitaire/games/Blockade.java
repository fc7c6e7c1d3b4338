/*
 * Runs a two-deck game with twelve columns and eight foundations by overriding KlondikeBase hooks.
 * setupCards lays one card per column and passes the rest to addToWaste. After that, both
 * dealToColumns and dealFromStock go through refillEmptyColumns. It fills only columns holding at
 * most one entry, drawing from wasteCards before reserveCards. Cards build down by one rank in the
 * same suit, as canStack and canStackCards check. dealIfStuck decides the end: when nothing is
 * left to deal and every column is an ordered run, it starts auto-complete, or it clears the game
 * when every column is empty.
 */
package jp.co.ixvomex.solitaire.games;

import com.badlogic.gdx.Gdx;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

//空列を手札で補充する、自由に動かせるタブロー持ち
class Blockade extends KlondikeBase {

    /**
     * The column and foundation counts must be set before the loops below, because each loop
     * creates one empty list per slot and later code indexes tableau and foundations by these
     * counts.
     */
    public Blockade(CardGameView view, String gameId) {
        super(view, gameId);

        //パラメータ
        completeRowMode = GameOptions.getInstance().completeRow;
        foundationCount = 8;
        columnCount = 12;

        //リスト初期化
        for(int i=0; i<columnCount; i++) {
            tableau.add(new ArrayList<>());
        }
        for(int i=0; i<foundationCount; i++) {
            foundations.add(new ArrayList<>());
        }
    }

    //空列を補充　手札を最優先で配る
    private ArrayList<TCard> refillEmptyColumns(final ArrayList<TCard> ret, ArrayList<Point> points) {
        // A column whose list holds zero or one entry counts as empty here, so each such column
        // receives at most one card per call, in column order, until both sources run dry.
        for(int i=0; i<columnCount; i++) {
            //空列かチェック
            if(tableau.get(i).size() <= 1) {
                TCard c = null;
                //手札から取り出す
                int nStock = wasteCards.size();
                boolean isWaste = false;
                if(nStock > 0) {
                    c = wasteCards.get(nStock - 1);
                    wasteCards.remove(nStock - 1);
                    isWaste = false;
                } else {
                    // The reserve is only drawn from while it holds more than one card, so its
                    // first element is never dealt. With exactly one reserve card left, the column
                    // stays empty.
                    nStock = reserveCards.size();
                    if (nStock > 1) {
                        c = reserveCards.get(nStock - 1);
                        reserveCards.remove(nStock - 1);
                        //カードを裏向きにする
                        c.toOpen(false);
                        isWaste = true;
                    }
                }

                if(c != null) {
                    // AutoPlayManagerに記録（タブローへの移動）
                    if (autoPlayManager.enabled) {
                        // nStock - 1 is the index the card had in its source list before removal,
                        // and tableau.get(i).size() is the slot it is about to take. This gives
                        // the recorded move both ends.
                        autoPlayManager.recordMove(c.getListType(), 0, nStock - 1,
                                                 1, 0, i, tableau.get(i).size());
                    }

                    tableau.get(i).add(c);
                    c.setListTypeIndex(0, i);
                    ret.add(c);
                    // The card and its target point are appended together, so ret and points stay
                    // index-aligned for the caller that animates the deal.
                    points.add(getTableauPoint(i, 0));
                    if(counterText != null) {
                        if(isWaste) {
                            updateCounter();
                        }
                    }
                    final TCard tgt = c;
                    // onCardDealt is posted to the libGDX application loop rather than called
                    // directly, so it runs later on the rendering thread, after this deal loop has
                    // finished.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onCardDealt(tgt);
                        }
                    });
                }
            }
        }

        return ret;
    }

    /**
     * The stack count shown for this game is the number of cards still to deal, not a per-column
     * value.
     */
    @Override
    protected int getStackCount() {
        return countCardsToDeal();
    }

    /**
     * Returns null unless the card has list type 2. Otherwise it returns a pair whose second value
     * is the card's reserve index when autoplay is recording, or 0 when it is not. The index must
     * be read before remove, or indexOf would no longer find the card.
     */
    @Override
    protected int[] takeFromReserve(TCard tgt) {
        int[] revert = null;
        if(tgt.getListType() == 2) {
            revert = new int[2];
            revert[0] = 0;
            revert[1] = autoPlayManager.enabled ? reserveCards.indexOf(tgt) : 0;
            reserveCards.remove(tgt);
        }
        return revert;
    }

    /**
     * moveCounter is cleared after super.resetGame(), so whatever the base reset leaves there is
     * overwritten with zero.
     */
    @Override
    protected void resetGame() {
        super.resetGame();
        moveCounter = 0;
    }

    @Override
    protected boolean isRedealAllowed() {
        return false;
    }

    /**
     * cols is the number of foundations per row before wrapping; the portrait y uses listIndex /
     * cols as the row. For example, foundation 5 in portrait sits in row 1, second slot. Compact
     * landscape uses two per row, and the classic layout puts all eight in a single row.
     */
    @Override
    protected Point getCardPosition(int listIndex) {
        Point point = new Point();

        //縦向き
        int cols = 4;
        if(view.getViewWidth() < view.getViewHeight()) {
            //xを計算する
            point.x = MiscUtils.computeModulo(listIndex, cols,
                    TCard.getStandardWidth() + 3, foundationX);

            //yを計算する
            point.y = MiscUtils.computeCardHeightOffset(1, listIndex / cols, foundationY);
        } else if(compactLayout) {
            //２列ずつ並べる
            cols = 2;
            //xを計算する
            point.x = MiscUtils.computeModulo(listIndex, cols,
                    TCard.getStandardWidth() + 2, foundationX);

            //yを計算する
            point.y = MiscUtils.computeQuotient(listIndex, cols,
                    TCard.getStandardHeight() + 2, foundationY);
        } else {
            point.x = MiscUtils.computeCardOffset(2, listIndex, foundationX);
            point.y = foundationY;
        }
        return point;
    }

    /**
     * Only a move from list type 2 into a column (type 0) counts, and a target row of 99 is
     * excluded even then.
     */
    @Override
    protected boolean isTableauMove(AutoPlayManager.PlayItem pi) {
        //捨て札から空列への移動かチェック
        boolean canDeal = (pi.from.type == 2 &&
                pi.to.type == 0 && pi.to.row != 99);
        if(canDeal) {
            return true;
        }

        return false;
    }

    /**
     * While a deal is possible, this returns true only outside auto-stock mode. In auto-stock mode
     * it instead queues the reserve's top card as a hint when nothing is pending, and reports
     * false.
     */
    @Override
    protected boolean hasAvailableMove() {
        //山札と捨て札と空列をチェック
        if(canDealFromStock()) {
            if (isAutoStockMode()) {
                if (pendingCards.size() == 0) {
                    //捨て札の一番上を動かす
                    collectHintCard((TCard) MiscUtils.getReverseIndex(reserveCards, 1), null);
                }
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Any card still waiting to be dealt ends the check with markDeadlock. Otherwise each column
     * from index 1 must be face-up and in order, each card one rank below the one above it in the
     * same suit. For example, a column holding a base plus 9, 8 and 7 adds 3 to nFree. A face-down
     * or out-of-order card marks a deadlock instead.
     */
    @Override
    protected synchronized boolean dealIfStuck() {
        if(gameState == 3) {
            return false;
        }

        //まず捨て札が２枚以上あるか？
        if(reserveCards.size() > 1) {
            markDeadlock();
            return false;
        }

        //手札が残っているか
        if(wasteCards.size() != 0) {
            markDeadlock();
            return false;
        }

        //自由移動可能なカード数を求める
        int nFree = 0;

        for(int i=0; i<columnCount; i++) {
            int num = tableau.get(i).size();
            if (num > 1) {
                TCard o = tableau.get(i).get(1);

                if (!o.isOpen()) {
                    markDeadlock();
                    return false;
                }

                if (num == 2) {
                    //カード一枚追加
                    nFree++;
                } else {
                    for (int j = 2; j < num; j++) {
                        TCard n = tableau.get(i).get(j);

                        if (!canStackCards(n, o)) {
                            markDeadlock();
                            return false;
                        }
                        o = n;
                    }
                    //列のカード数を加算
                    nFree += num - 1;
                }
            }
        }

        // Cards remain but all are in order, so the game can finish itself. If other automatic
        // moves are still pending, it returns false and waits for a later call.
        if(nFree > 0) {
            // 保留中の自動移動がある場合は終了しない
            if (isBusy()) {
                return false;
            }

            // 自動移動を開始する
            if (!isAutoPlaying) {
                startAutoComplete();
            }
            return true;
        }

        //勝利確認
        onGameClear();
        return true;
    }

    @Override
    protected void layoutCards(int width, int height) {
        // foundationX, tableauY and baseY set here are overwritten below for orientation and
        // layoutMode, so the final values depend on the order of these blocks.
        foundationY = computeBaseHeight(width, height);
        foundationX = MiscUtils.computeRightOffset(3, 4, width, 10);
        cardOverlap = (int)(TCard.getStandardHeight() * 0.5);
        computeCardSpacing(width);

        //セルの大きさ＋スコアの大きさ
        tableauY = (int)(foundationY + 1.1 * TCard.getStandardHeight() + Score.baseSize);

        //LANDモードの調整
        if(1 == layoutMode) {
            foundationX = 10;
            baseX = MiscUtils.subtractCardWidth(width, 10);
        } else {
            baseX = 10;
        }

        //topOffsetを設定
        baseY = (int)(computeBaseHeight(width, height) + Score.baseSize);

        // In portrait, the tableauY computed above is replaced with a fixed offset of 1.25 card
        // heights, which then gains one more card height plus 4 below.
        if(width < height) {
            //縦向き
            tableauY = (int)(TCard.getStandardHeight() * 1.25);
        }

        //行を開ける
        if(width < height) {
            //縦向き
            tableauY += TCard.getStandardHeight() + 4;
        } else {
            //横向きはスコアの分baseYを下げる
            foundationY += Score.baseSize;

            if(layoutMode == 0) {
                //横並びなのでbaseXを変更する
                foundationX = MiscUtils.computeRightOffset(2, 8, width, 10);
            }
        }

        // Orientation and layoutMode together pick the score corner. It goes to the
        // setScorePosition placement in portrait with layoutMode 1, or in landscape with any other
        // mode, and to 0,0 otherwise.
        if(width < height) {
            if(1 == layoutMode) {
                MiscUtils.setScorePosition(scoreView, width, 0);
            } else {
                scoreView.setPosition(0, 0);
            }
        } else {
            if(1 != layoutMode) {
                MiscUtils.setScorePosition(scoreView, width, 0);
            } else {
                scoreView.setPosition(0, 0);
            }
        }

        if(compactLayout) {
            //コンパクトレイアウト
            layoutLandscape(width, height);
        } else {
            //極力中央に寄せるためにｘを調整
            int nRows = 1;
            // Portrait splits the twelve columns and the eight foundations over two rows, so both
            // spans are computed for half the count.
            if(width < height) {
                nRows = 2;
            }

            //列数をもとにbaseXを算出
            int xSpace1 = MiscUtils.computeQuotientMinus(columnCount, nRows, TCard.getStandardWidth() + cardSpacing, cardSpacing);

            //列数をもとにbaseXを算出
            int xSpace2 = MiscUtils.computeQuotientMinus(foundationCount, nRows, TCard.getStandardWidth() + 2, 2);

            // Outside layoutMode 1, foundationX is moved from tableauX by the difference between
            // the tableau span xSpace1 and the foundation span xSpace2.
            if(1 == layoutMode) {
                foundationX = tableauX;
            } else {
                foundationX = tableauX + xSpace1 - xSpace2;
            }
        }
    }

    //空列に配れる札があるか
    @Override
    protected boolean isInstantItem(AutoPlayManager.PlayItem pi) {
        //手札か捨て札が残っているか？
        if(wasteCards.size() > 0 || reserveCards.size() > 1) {
            //空き列があるかチェック
            for(int i=0; i<columnCount; i++) {
                if(tableau.get(i).size() <= 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A target with a negative type stands for an empty column and accepts any card. Otherwise
     * both cards must be face-up, of the same suit, and the moving card exactly one rank lower, so
     * a 7 goes only on an 8 of its own suit. When gameState is 3, every check is skipped.
     */
    @Override
    protected boolean canStack(TCard card, TCard targetCard) {
        if(gameState == 3) {
            return true;
        }

        //空列チェック
        if(targetCard.type < 0) {
            return true;
        }

        if(!card.isOpen() || !targetCard.isOpen()) {
            return false;
        }
        //スート一致チェック
        if(card.type != targetCard.type) {
            return false;
        }

        //数チェック
        if(card.no + 1 != targetCard.no) {
            return false;
        }

        return true;
    }

    /**
     * Same rule as canStack but without the empty-column shortcut. dealIfStuck uses it to verify
     * that each column is an unbroken run.
     */
    @Override
    protected boolean canStackCards(TCard card, TCard targetCard) {
        if(gameState == 3) {
            return true;
        }

        if(!card.isOpen() || !targetCard.isOpen()) {
            return false;
        }
        //スート一致チェック
        if(card.type != targetCard.type) {
            return false;
        }

        //数チェック
        if(card.no + 1 != targetCard.no) {
            return false;
        }

        return true;
    }

    @Override
    protected void setupCards() {
        //カードをコピー
        ArrayList<TCard> list = copyStock();

        //タブロー
        for(int col=0; col<columnCount; col++) {
            // The bound of 1 gives each column exactly one card while the copy lasts. For two
            // decks of 52 cards, 12 are laid and 92 go to addToWaste.
            for(int i=0;i<1 && list.size() > 0;i++) {
                TCard c = list.remove(0);
                placeTableauCard(c, col, i, 0);
                c.toOpen(false);
                c.touchable = true;
            }
        }

        //残りをstockに
        addToWaste(list, false, 0, 3);

        //列のカードを配置
        for(int i=0; i<tableau.size(); i++) {
            layoutColumn(i, false);
        }

        //配り終わり
        onDealFinished();
    }

    /**
     * A deal does not spread a card over every column. It only fills empty ones, the same as
     * dealFromStock.
     */
    @Override
    protected ArrayList<TCard> dealToColumns(final ArrayList<TCard> ret, ArrayList<Point> points) {
        //まず空列を埋めるように配る
        refillEmptyColumns(ret, points);
        return ret;
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        return super.findCardList(x, y);
    }

    /**
     * For a move from list type 2 with a non-null item list, the base completion handling is
     * skipped entirely.
     */
    @Override
    protected void onMoveFinished(ArrayList<TCard> items, AutoPlayManager.PlayItem pi) {
        //捨て札からの移動ならsuperを呼ばない
        if(pi.from.type == 2 && items != null) {
            return;
        } else {
            super.onMoveFinished(items, pi);
        }
    }

    @Override
    protected ArrayList<TCard> dealFromStock(final ArrayList<TCard> ret, ArrayList<Point> points) {
        //まず空列を埋めるように配る
        refillEmptyColumns(ret, points);

        return ret;
    }

    @Override
    public synchronized boolean onSingleTap(TCard card) {
        if(!isInteractive()) {
            return true;
        }

        if(card.getListType() == 2) {
            //自動移動を試す
            autoMoveToFoundation();
            return true;
        }
        return super.onSingleTap(card);
    }

    @Override
    public boolean isAutoMoveEnabled() {
        return true;
    }

    @Override
    protected boolean isMovable(TCard card) {
        return super.isMovable(card);
    }

    @Override
    protected void onCardMoved(TCard card) {
    }

    /**
     * In portrait, cols is 2 - 12/2 = -4, so the card width comes from view width / 8. Any
     * landscape view uses / 17 instead. A square view falls through to / 13.
     */
    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        compactLayout = !GameOptions.getInstance().landscapeClassicLayout && (width > height);

        //縦向きフラグ
        splitTableau = (width < height) ? true : false;
        int cols = splitTableau ? (2 - columnCount / 2) : 1;
        int lateralSpeed = view.getViewWidth() / (columnCount + cols);
        if(width > height) {
            lateralSpeed = view.getViewWidth() / 17;
        }
        setCardWidth(scaleByRatio(lateralSpeed, width, height, 1.0f));
        updateLayout(width, height);
    }

    @Override
    protected int getRedealLimit() {
        return 1;
    }

    @Override
    protected boolean isFreeCellAllowed() {
        return true;
    }

    @Override
    public int deckCount() {
        return 2;
    }

    @Override
    public float getScaleFactor() {
        return 0.54f;
    }
}
