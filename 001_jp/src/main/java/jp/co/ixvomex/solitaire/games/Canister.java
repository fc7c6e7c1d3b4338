/*
 * Plays a one-deck game with eight columns and four foundations that deals every card face-up at
 * the start. There is no waste list, so hasAvailableMove reports only whether a deal is possible.
 * Cards stack one rank lower on any suit, per canStack and canStackCards. dealIfStuck checks that
 * each column is an ordered run: a break marks a deadlock, ordered runs start auto-complete, and
 * empty columns clear the game. Layout places the foundations above the tableau and picks the
 * score corner from orientation and layoutMode.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

//自由に動かせるタブロー持ち
class Canister extends KlondikeBase {

    /**
     * completeRowMode comes from the global options at construction, so later option changes do
     * not reach an existing game. The lists are created one per column and per foundation.
     */
    public Canister(CardGameView view, String gameId) {
        super(view, gameId);

        //パラメータ
        completeRowMode = GameOptions.getInstance().completeRow;
        foundationCount = 4;
        columnCount = 8;

        //リスト初期化
        for(int i=0; i<columnCount; i++) {
            tableau.add(new ArrayList<TCard>());
        }
        for(int i=0; i<foundationCount; i++) {
            foundations.add(new ArrayList<TCard>());
        }
    }

    @Override
    protected void resetGame() {
        super.resetGame();
    }

    /**
     * In portrait, four foundations share a row. Compact landscape stacks them in one column,
     * since cols is 1 and row equals listIndex. The classic layout uses a single row.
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
            //１列に並べる
            cols = 1;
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

    @Override
    protected boolean isRedealAllowed() {
        return false;
    }

    @Override
    protected boolean hasAvailableMove() {
        //山札と捨て札と空列をチェック
        if(canDealFromStock()) {
            return true;
        }

        return false;
    }

    /**
     * Scans each column from index 1. Every card must be face-up and one rank below the card above
     * it, of any suit. For example, a column with a base plus 10, 9 and 8 adds 3 to nFree. Any
     * break marks a deadlock.
     */
    @Override
    protected synchronized boolean dealIfStuck() {
        if(gameState == 3) {
            return false;
        }

        //自由移動可能なカード数を求める
        int nFree = 0;

        for(int i=0; i<columnCount; i++) {
            int num = tableau.get(i).size();
            if (num > 1) {

                TCard o = tableau.get(i).get(1);

                if (!o.isOpen()) {
                    //裏向きカードがあるか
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

        // Ordered cards remain, so auto-complete is started unless other moves are pending. An
        // empty tableau (nFree of 0) clears the game.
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
        foundationY = computeBaseHeight(width, height);
        if(width > height) {
            foundationY += (int)(TCard.getStandardHeight() * 0.1f);
        }
        // Centres the four foundations horizontally, each slot one card width plus 3.
        foundationX = (width - (TCard.getStandardWidth() + 3) * foundationCount) / 2;
        cardOverlap = (int)(TCard.getStandardHeight() * 0.5);
        computeCardSpacing(width);

        //セルの大きさ
        tableauY = (int)(foundationY +  1.1 * TCard.getStandardHeight());

        //topOffset/rightMarginは-1にする
        baseY = -1;
        baseX = -1;

        //LANDモードの場合は右側のレイアウトをつめる
        if(width >= height) {
            if(compactLayout) {
                foundationY += Score.baseSize;
            }

            // In a landscape view with layoutMode 0, the foundations are moved right so that eight
            // slots of card width plus 2 end 10 from the right edge.
            if(layoutMode == 0) {
                foundationX = width - (TCard.getStandardWidth() + 2) * 8 - 10;
            }
        }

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
        }
    }

    /**
     * A negative target type means an empty column and accepts any card. Otherwise only rank
     * matters, one lower, of any suit, and gameState 3 skips all checks.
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
        //数チェック
        if(card.no + 1 != targetCard.no) {
            return false;
        }

        return true;
    }

    /**
     * Same as canStack without the empty-column case; dealIfStuck uses it to validate runs.
     */
    @Override
    protected boolean canStackCards(TCard card, TCard targetCard) {
        if(gameState == 3) {
            return true;
        }

        if(!card.isOpen() || !targetCard.isOpen()) {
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
        for(int i=0; i<7; i++) {
            for(int col=0; col<columnCount && list.size() > 0; col++) {
                TCard c = list.remove(0);
                placeTableauCard(c, col, i, 0);
                c.toOpen(false);
                c.touchable = true;
            }
        }

        //列のカードを配置
        for(int i=0; i<tableau.size(); i++) {
            layoutColumn(i, false);
        }

        //配り終わり
        onDealFinished();
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        return super.findCardList(x, y);
    }

    /**
     * After the base shift, the foundations move up by 0.15 card heights.
     */
    @Override
    void shiftBaseY() {
        super.shiftBaseY();
        foundationY -= TCard.getStandardHeight() * 0.15f;
    }

    /**
     * Card width comes from view width / 9 in portrait (eight columns plus one), or / 13 in
     * landscape.
     */
    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        compactLayout = !GameOptions.getInstance().landscapeClassicLayout && (width > height);

        int unitX = view.getViewWidth() / (columnCount + 1);
        if(width > height) {
            unitX = view.getViewWidth() / 13;
        }
        setCardWidth(scaleByRatio(unitX, width, height, 1.0f));
        updateLayout(width, height);
    }

    @Override
    protected boolean isMovable(TCard card) {
        return super.isMovable(card);
    }

    @Override
    protected void onCardMoved(TCard card) {
    }

    @Override
    public boolean isAutoMoveEnabled() {
        return true;
    }

    @Override
    protected boolean isFreeCellAllowed() {
        return true;
    }

    @Override
    public int deckCount() {
        return 1;
    }

    @Override
    public float getScaleFactor() {
        return 0.78f;
    }
}
