package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Carpet ゲームクラス
 */
class Carpet extends KlondikeBase {

    /**
     * コンストラクタ
     *
     * @param gftv カードゲーム表示
     */
    public Carpet(final CardGameView gftv, final String game_code) {

        super(gftv, game_code);

        isAutoOpenCard = true;
        hasWaste = GameOptions.getInstance().easyStockOpen;

        tableauCount = 20;
        foundationCount = 4;

        for (int i = 0; i < tableauCount; i++) {
            // リスト初期化
            tableau.add(new ArrayList<TCard>());
        }

        for (int i = 0; i < foundationCount; i++) {
            // リスト初期化
            foundations.add(new ArrayList<TCard>());
        }

    }

    /**
     * ディール前の画面リセット
     */
    @Override
    protected void resetGame() {
        super.resetGame();
        // Each deal starts with no redeals counted, measured against the limit of one from
        // getRedealLimit.
        redealCount = 0;
    }

    /**
     * 組札のカード位置を計算する。
     *
     * @param ix
     * @return
     */
    @Override
    protected Point getCardPosition(final int ix) {

        final Point point = new Point();


        if (gameView.getViewWidth() < gameView.getViewHeight()) {
            // 縦長画面
            point.x = MiscUtils.computeCardOffset(2, ix, foundationX);
            point.y = foundationY;
        } else {
            // 横長画面
            point.x = MiscUtils.computeModulo(ix, 1, TCard.getStandardWidth() + 2, foundationX);
            point.y = MiscUtils.computeQuotient(ix, 1, TCard.getStandardHeight() + 2, foundationY);
        }

        return point;
    }

    /**
     * ドラッグできるかどうかを判定する。
     *
     * @param card
     *            ドラッグ対象のカード
     * @return ドラッグ対象のカード
     */
    @Override
    public ArrayList<TCard> getMovableCards(final TCard card,
                                         final boolean include_lower_cards, final boolean include_drawpile) {

        final ArrayList<TCard> cards = new ArrayList<TCard>();

        // Board cards with a non-negative type are never dragged. Any other card comes back alone,
        // even when lower cards are requested.
        if (card.getListType() == 0 && card.type >= 0) {
            // illegal case, can't drag those
        } else {
            card.toHighlight(include_lower_cards);
            cards.add(card);
        }
        return cards;
    }


    /**
     * 場札のカード位置を計算する。
     *
     * @param pileNo
     * @return
     */
    @Override
    protected Point getCardPosition(final TCard a_dummy_card, final int pileNo, final int a_dummy_pileNo) {
        // Twenty piles are laid out five per row. For example, pile 7 lands in column 2, and its
        // row comes from pileNo over 5.
        int column = pileNo % 5;
        float x = MiscUtils.scaleSum(TCard.getStandardWidth(),
                cardGap, column, tableauX);
        float y = MiscUtils.computeQuotient(pileNo,
                5, TCard.getStandardHeight() + cardGap, tableauY);
        return new Point(x, y);
    }

    /**
     * 自動でカードを移動する
     *
     * @return 処理を続ける場合は、true
     */
    @Override
    protected boolean hasNoMoves() {

        // Returns false once the stock is ready, after at most one move, and starts a move only
        // when nothing is moving. True keeps waiting while the stock is not ready.
        if (super.hasNoMoves()) {
            if (canRedeal()) {

                if (movingCards.size() == 0) {
                    // カードを自動で移動する。
                    final TCard cardTop = (TCard) MiscUtils.getReverseIndex(reserveCards, 1);
                    collectHintCard(cardTop, null);
                }
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected synchronized boolean dealIfStuck() {

        // Status 3 is never reported as won or stuck, so neither the clear nor the no-more-moves
        // handling runs for it.
        if (playMode == 3) {
            return false;
        }
        // One card may stay in the stock. A second card, or any waste card, means play is still
        // open.
        if (reserveCards.size() > 1) {
            handleNoMoves();
            return false;
        }
        if (wasteCards.size() != 0) {
            handleNoMoves();
            return false;
        }

        int red_count = 0;
        int dummy_count = 0;

        // Index 0 of every board pile is skipped, so only cards from index 1 on are checked; k - 1
        // is the count of those cards.
        for (int i = 0; i < tableauCount; i++) {
            int k = tableau.get(i).size();

            if (k > 1) {
                for (int j = 1; j < k; j++) {
                    final TCard card = tableau.get(i).get(j);
                    if (!card.isOpen()) {
                        handleNoMoves();
                        return false;
                    }
                    // A type 4 card is allowed only at index 1, or at index 2 when index 1 is also
                    // type 4. Anywhere else the game stays incomplete.
                    if (card.type == 4) {
                        if (j > 1) {
                            if (j != 2 || tableau.get(i).get(1).type != 4) {
                                handleNoMoves();
                                return false;
                            }
                        }
                        dummy_count++;
                    }
                }
                red_count += k - 1;
            }
        }
        // If cards remain and not all of them are type 4, play is stuck. No more moves is
        // reported, except during auto play, and true is still returned. An empty board, or one
        // holding only type 4 cards, falls through to a clear.
        if (red_count > 0 && red_count != dummy_count) {
            if (isBusy()) {
                return false;
            }

            if (!isAutoPlaying) {
                startAutoComplete();
            }

            return true;
        }
        onGameClear();
        // ゲーム成功

        return true;
    }

    /**
     * 画面サイズのリサイズを行う。
     *
     * @param A_dummy_width
     * @param B_dummy_height
     */
    @Override
    protected void layoutCards(final int A_dummy_width, final int B_dummy_height) {
        foundationY = calcSpacing(A_dummy_width, B_dummy_height);
        foundationX = MiscUtils.computeRightOffset(3, 4, A_dummy_width, 10);
        cardOverlap = (int) (TCard.getStandardHeight() * 0.5);

        // 山札と捨て札のピッチ
        cardGap = Math.min((int) (TCard.getStandardWidth() * 0.2f), (A_dummy_width - TCard.getStandardWidth() * 7) / 8);
        // The gap above is the smaller of a fifth of a card width and the room left by seven cards
        // split eight ways; this line floors it at 4. For example, width 720 and card 80 give
        // min(16, 20) = 16.
        cardGap = Math.max(4, cardGap);
        final int margin = Math.max(10, cardGap);

        // The board block is five cards wide and four high with gaps between, e.g. (80 + 16) * 5 -
        // 16 = 464, centred as (720 - 464) / 2 = 128.
        final int width1 = (TCard.getStandardWidth() + cardGap) * 5 - cardGap;
        final int height1 = (TCard.getStandardHeight() + cardGap) * 4 - cardGap;

        if (stockLocation == 1) {
            // 左利き
            foundationX = 10;
            baseX = MiscUtils.subtractCardWidth(A_dummy_width, margin);
        } else {
            baseX = margin;
        }

        tableauX = (A_dummy_width - width1) / 2;

        // Score.baseSize is added to foundationY before tableauY is derived from it.
        foundationY = (int) (foundationY + Score.baseSize);
        if (stockLocation == 1) {
            // 左利き
            scoreView.setPosition(0, 0);
        } else {
            MiscUtils.setScorePosition(scoreView, A_dummy_width, 0);
        }

        baseY = (int) (TCard.getStandardHeight() * 0.3f);

        if (A_dummy_width < B_dummy_height) {
            tableauY = (int) (foundationY + TCard.getStandardHeight() * 1.5 + Score.baseSize);
        } else {
            // In landscape the board is centred vertically, and the stock and foundations move to
            // the sides chosen by stockLocation. This overrides the values set above.
            tableauY = (B_dummy_height - height1) / 2;
            if (stockLocation == 0) {
                // 右利き
                baseX = (tableauX - TCard.getStandardWidth()) / 2;
                foundationX = tableauX + width1 + (A_dummy_width - (tableauX + width1 + TCard.getStandardWidth())) / 2;
            } else {
                // 左利き
                baseX = tableauX + width1 + (A_dummy_width - (tableauX + width1)) / 2 - TCard.getStandardWidth() / 2;
                foundationX = (tableauX - TCard.getStandardWidth()) / 2;
            }
            baseY = (int) (baseY + TCard.getStandardHeight() * 1.4f);
            if (hasWaste) {
                baseY = (int) (baseY + TCard.getStandardHeight() * 0.5f);
            }
        }
    }

    /**
     * カードを移動できるかどうかの判定を行う。
     *
     * @param card1
     *            移動先のカード
     * @param card2
     *            カード
     * @return 移動できる場合は、true
     */
    @Override
    protected boolean canStack(final TCard card1, final TCard card2) {

        // Only card2's type decides the result; card1 is not read.
        return card2.type < 0;
    }

    /**
     * カードをディールする。
     */
    @Override
    protected void setupCards() {
        final ArrayList<TCard> cards = createDeck();


        // For game code 110, each of the four foundations gets a card before the board is dealt,
        // so those cards never reach the board or stock.
        if (this.gameId.equals("110")) {
            // 組札
            final int [] base_nos = new int []{0,1,2,3};
            int j = -1;
            for (int i = 0; i < 4; i++) {
                int no = base_nos[i];
                j++;
                final TCard card = findCard(cards, 1, no);
                foundations.get(j).add(card);

                card.setListTypeIndex(1, j);
                card.setPoint(getCardPosition(j));
                card.touchable = true;

                card.toOpen(false);
            }
        }


        // 初期配置カード配置, カードを表示にする
        for (int i = 0; i < tableauCount; i++) {
            // A short deck leaves the later board piles empty instead of throwing.
            if (cards.size() <= 0) break;
            final TCard card = cards.remove(0);
            placeTableauCard(card, i, 0, 0);
            card.toOpen(false);
            card.touchable = true;
        }


        // 山札
        addToWaste(cards, false, 0, 3);

        // 操作可能座標を設定する。
        for (int i = 0; i < tableau.size(); i++) {
            // This runs after the stock is set up, so every column is refreshed with its final
            // cards.
            layoutColumn(i, false);
        }

        startDealAnimation();
    }

    /**
     * 会場にあるカードを見つける。
     *
     * @param x
     *            X座標
     * @param y
     *            Y座標
     * @return TCard 会場にあるカード
     */
    @Override
    public synchronized TCard findCardNear(final TCard a_dummy_drag, final float x, final float y) {

        // 組札
        for (int i = foundations.size()-1; i >= 0; i--) {
            // Foundations are tested before the board, highest index first. Every pile must hold
            // at least one card, since the top is read at size() - 1.
            final ArrayList<TCard> list = foundations.get(i);
            final TCard last_card = list.get(list.size()-1);

            if(last_card == a_dummy_drag) continue;

            if (last_card.isHidden()) continue;

            if( last_card.contains(x, y) ){
                return last_card;
            }

        }


        // 場札
        for (int i = tableau.size()-1; i >= 0; i--) {
            final ArrayList<TCard> list = tableau.get(i);
            final TCard last_card = list.get(list.size()-1);

            if( last_card == a_dummy_drag ) continue;
            if( !last_card.isVisible() ) continue;
            if( !last_card.touchable ) continue;
            // The dragged card's own board pile is never a target. a_dummy_drag must not be null
            // by this point.
            if( a_dummy_drag.getListType() == 0 && i == a_dummy_drag.getListIndex()) continue;

            if( last_card.contains(x, y) ){
                return last_card;
            }
        }

        // 見つからなかった場合は、nullを返す。
        return null;
    }


    /**
     * リサイズ処理
     */
    @Override
    public synchronized void updateLayoutForSize(final int width, final int height) {


        // カードの幅
        final int ww = gameView.getViewWidth();
        final int hh = gameView.getViewHeight();


        isLandscape = ww > hh;

        // The card size is capped at an eighth of the width. Landscape also caps it at height / 5
        // / 1.5, e.g. 1280x720 gives min(96, 160) = 96.
        int min_stock = gameView.getViewWidth()/8;
        if( ww > hh ){
            min_stock = Math.min( (int)(gameView.getViewHeight()/5/1.5f), min_stock );
        }

        final int w_rate = scaleByRatio( min_stock, ww, hh, 1.0f );
        setCardWidth(w_rate);

        updateLayout(ww,hh);
    }


    /**
     * カードを移動できるかどうかを返す。
     * @return 移動できる場合は、true
     */
    @Override
    protected boolean isMovable(final TCard card) {
        // Only face-up cards whose no is at least 1 can move.
        return !card.isClose() && card.no >= 1;
    }


    /**
     * ドラッグでカードをはじくときの係数
     * @return ドラッグでカードをはじくときの係数
     */
    @Override
    public float getOverlapRatio() {
        return 0.43f;
    }

    /**
     * 自動プレイをサポートする場合、true
     * @return 自動プレイをサポートする場合、true
     */
    @Override
    public boolean isAutoMoveEnabled() {
        return true;
    }

    /**
     * ドラッグできるカードの深さ
     * @return ドラッグできるカードの深さ
     */
    @Override
    public int getDragDepth() {
        return 1;
    }

    /**
     * Foundationにカードを移動した後の処理。
     * ここでは、何もしない
     */
    @Override
    protected void onCardMoved(final TCard card) {
        // 何もしない
    }

    /**
     * StockPile が空になる場合の処理
     *
     * @return Recycle するなら、true
     */
    @Override
    protected boolean isRedealAllowed() {
        return true;
    }

    /**
     * 再配布の回数
     *
     * @return 再配布の回数
     */
    @Override
    protected int getRedealLimit() {
        return 1;
    }

    /**
     * 空いた列に置くことができるかどうかの判定
     *
     * @param ix
     *            列番号
     * @return 置くことができる場合は、true
     */
    @Override
    protected boolean canPlaceOnEmptyColumn(final int ix) {
        return true;
    }

    /**
     * ギャップに置くことができることができるかどうかを判定する。
     *
     * @return ギャップに置くことができる場合は、true
     */
    @Override
    public boolean allowsEmptyMove() {
        return true;
    }


}
