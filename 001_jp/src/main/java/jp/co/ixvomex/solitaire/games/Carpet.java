/*
 * Implements the Carpet layout on KlondikeBase: twenty face-up tableau piles in a five-by-four
 * grid, four foundations, and a stock with a recycle limit of 1. The constructor sizes the pile
 * lists and dealCards fills them. onResize and layoutBoard compute the card size and the origins
 * that getFoundationPoint and getTableauPoint turn into positions. The overrides near the end map
 * KlondikeBase hook names onto the game methods above, and private helpers forward to inherited
 * methods under local names. boardPiles and basePiles refer to the same list objects as the
 * inherited tableau and foundations.
 */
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

        // Field initializers such as boardPiles = tableau and gameCode = gameId run as soon as
        // super returns, so the inherited lists must already exist or the add calls below fail.
        super(gftv, game_code);

        isAutoOpenCard = true;
        isEasyMode = GameOptions.getInstance().easyStockOpen;
        // hasWaste follows the easy-stock option; in landscape, layoutBoard also moves the stock
        // down an extra half card height when isEasyMode is set.
        hasWaste = isEasyMode;

        // getTableauPoint lays out the twenty piles as five columns by four rows, and
        // layoutBoard's width1 and height1 size that same grid.
        nBoard = 20;
        nBase = 4;

        for (int i = 0; i < nBoard; i++) {
            // リスト初期化
            boardPiles.add(new ArrayList<TCard>());
        }

        for (int i = 0; i < nBase; i++) {
            // リスト初期化
            basePiles.add(new ArrayList<TCard>());
        }

    }

    /**
     * ディール前の画面リセット
     */
    @Override
    protected void resetState() {
        super.resetState();
        // Clears redealCount after the inherited reset, so each deal starts counting recycles from
        // zero.
        redealCount = 0;
    }

    /**
     * 組札のカード位置を計算する。
     *
     * @param ix
     * @return
     */
    protected Point getFoundationPoint(final int ix) {

        final Point point = new Point();


        // In portrait the four foundations form a row at baseY starting from baseX. In landscape,
        // x and y are derived from ix with a divisor of 1 and a step of one card size plus 2
        // pixels, starting from baseX and baseY.
        if (view.getViewWidth() < view.getViewHeight()) {
            // 縦長画面
            point.x = MiscUtils.computeCardOffset(2, ix, baseX);
            point.y = baseY;
        } else {
            // 横長画面
            point.x = MiscUtils.computeModulo(ix, 1, TCard.getStandardWidth() + 2, baseX);
            point.y = MiscUtils.computeQuotient(ix, 1, TCard.getStandardHeight() + 2, baseY);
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
    public ArrayList<TCard> getDragCards(final TCard card,
                                         final boolean include_lower_cards, final boolean include_drawpile) {

        final ArrayList<TCard> cards = new ArrayList<TCard>();

        // A tableau card (list type 0) with a non-negative type yields an empty list and cannot be
        // dragged. Any other card is highlighted and returned alone, so a drag never holds more
        // than one card.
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
    protected Point getTableauPoint(final int pileNo, final int a_dummy_pileNo) {
        // Example: pileNo 13 falls in column 13 % 5 = 3. x is built from the column, card width,
        // cardGap and boardX. y is built from pileNo with divisor 5, card height plus cardGap, and
        // boardY. Together these give the 5-by-4 grid for piles 0 to 19.
        int column = pileNo % 5;
        float x = MiscUtils.scaleSum(TCard.getStandardWidth(),
                cardGap, column, boardX);
        float y = MiscUtils.computeQuotient(pileNo,
                5, TCard.getStandardHeight() + cardGap, boardY);
        return new Point(x, y);
    }

    /**
     * 自動でカードを移動する
     *
     * @return 処理を続ける場合は、true
     */
    protected boolean tryAutoMoveFromStock() {

        // A possible draw counts as a move (true). When the stock draws by itself, its top card
        // is hinted once instead and false is returned.
        if (canAutoMove()) {
            // This runs only when canRedeal holds. In auto-stock mode, the card
            // getReverseIndex(stockPile, 1) returns is auto-moved only while no hint cards are
            // pending, and false is returned whether or not it moved.
            if (isStockReady()) {

                if (hintCards.size() == 0) {
                    // カードを自動で移動する。
                    final TCard cardTop = (TCard) MiscUtils.getReverseIndex(stockPile, 1);
                    autoMoveCard(cardTop, null);
                }
                return false;
            }
            // Outside auto-stock mode, a possible redeal is reported as an available move.
            return true;
        } else {
            return false;
        }
    }

    protected synchronized boolean checkGameWon() {

        // gameStatus 3 returns false without changing any state.
        if (gameStatus == 3) {
            return false;
        }
        // A single remaining stock card does not block the check. Two or more stock cards, or any
        // waste card, call markIncomplete and stop the check.
        if (stockPile.size() > 1) {
            markIncomplete();
            return false;
        }
        if (wastePile.size() != 0) {
            markIncomplete();
            return false;
        }

        // red_count counts every card above index 0 in each tableau pile, and dummy_count counts
        // those with type 4. The game clears when the two counts are equal, including both being
        // zero.
        int red_count = 0;
        int dummy_count = 0;

        for (int i = 0; i < nBoard; i++) {
            int k = boardPiles.get(i).size();

            if (k > 1) {
                for (int j = 1; j < k; j++) {
                    final TCard card = boardPiles.get(i).get(j);
                    if (!card.isOpen()) {
                        markIncomplete();
                        return false;
                    }
                    if (card.type == 4) {
                        // A type-4 card is accepted at index 1, or at index 2 only when index 1 is
                        // also type 4. Example: a pile [x, 4, 4] adds 2 to both counters, while
                        // [x, 2, 4] ends the check here as incomplete.
                        if (j > 1) {
                            if (j != 2 || boardPiles.get(i).get(1).type != 4) {
                                markIncomplete();
                                return false;
                            }
                        }
                        dummy_count++;
                    }
                }
                red_count += k - 1;
            }
        }
        // Example: counts of 3 and 2 mean one card above index 0 is not type 4. Unless isBusy
        // reports true, auto-complete starts when not already auto-playing, and true is returned
        // without clearing the game.
        if (red_count > 0 && red_count != dummy_count) {
            if (isGameOver()) {
                return false;
            }

            if (!isAutoPlaying) {
                onNoMoreMoves();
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
    protected void layoutBoard(final int A_dummy_width, final int B_dummy_height) {
        baseY = computeBaseTop(A_dummy_width, B_dummy_height);
        baseX = MiscUtils.computeRightOffset(3, 4, A_dummy_width, 10);
        overlapOffset = (int) (TCard.getStandardHeight() * 0.5);

        // 山札と捨て札のピッチ
        cardGap = Math.min((int) (TCard.getStandardWidth() * 0.2f), (A_dummy_width - TCard.getStandardWidth() * 7) / 8);
        // cardGap has already been capped at 20% of a card width and at the space left by seven
        // card widths split into eight gaps. This floor of 4 pixels keeps piles apart on narrow
        // views.
        cardGap = Math.max(4, cardGap);
        final int margin = Math.max(10, cardGap);

        // Example: an 800-wide view with 100-pixel cards gives cardGap = min(20, (800 - 700) / 8)
        // = 12, width1 = 112 * 5 - 12 = 548, and boardX = (800 - 548) / 2 = 126.
        final int width1 = (TCard.getStandardWidth() + cardGap) * 5 - cardGap;
        final int height1 = (TCard.getStandardHeight() + cardGap) * 4 - cardGap;

        // handMode 1 puts the foundations at x 10 and derives the stock x from the view width,
        // card width and margin. Any other value keeps the stock at the left margin.
        if (handMode == 1) {
            // 左利き
            baseX = 10;
            stockX = MiscUtils.subtractCardWidth(A_dummy_width, margin);
        } else {
            stockX = margin;
        }

        boardX = (A_dummy_width - width1) / 2;

        // The foundations move down by Score.baseSize, leaving room for the score view placed at
        // the top.
        baseY = (int) (baseY + Score.baseSize);
        if (handMode == 1) {
            // 左利き
            scoreView.setPosition(0, 0);
        } else {
            MiscUtils.setScorePosition(scoreView, A_dummy_width, 0);
        }

        stockY = (int) (TCard.getStandardHeight() * 0.3f);

        // Portrait places the grid below the foundation row. Landscape centres the grid vertically
        // and centres the stock and foundations in the side margins. Example with boardX 126,
        // width1 548, 100-pixel cards and width 800: stockX = (126 - 100) / 2 = 13 and baseX = 674
        // + (800 - 774) / 2 = 687, each 13 pixels from its edge.
        if (A_dummy_width < B_dummy_height) {
            boardY = (int) (baseY + TCard.getStandardHeight() * 1.5 + Score.baseSize);
        } else {
            boardY = (B_dummy_height - height1) / 2;
            if (handMode == 0) {
                // 右利き
                stockX = (boardX - TCard.getStandardWidth()) / 2;
                baseX = boardX + width1 + (A_dummy_width - (boardX + width1 + TCard.getStandardWidth())) / 2;
            } else {
                // 左利き
                stockX = boardX + width1 + (A_dummy_width - (boardX + width1)) / 2 - TCard.getStandardWidth() / 2;
                baseX = (boardX - TCard.getStandardWidth()) / 2;
            }
            // In landscape the stock moves down 1.4 card heights, plus another half card height in
            // easy mode.
            stockY = (int) (stockY + TCard.getStandardHeight() * 1.4f);
            if (isEasyMode) {
                stockY = (int) (stockY + TCard.getStandardHeight() * 0.5f);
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
    protected boolean isValidStackTarget(final TCard card1, final TCard card2) {

        // canStack passes the target as the second argument, so a card may be placed only onto a
        // target with a negative type. The moving card is not consulted.
        return card2.type < 0;
    }

    /**
     * カードをディールする。
     */
    protected void dealCards() {
        final ArrayList<TCard> cards = createDeck();


        // Game code "110" first takes the card findCard(cards, 1, no) returns for each no from 0
        // to 3 and starts each foundation with one of them, face up. Other codes leave the
        // foundations empty.
        if (this.gameCode.equals("110")) {
            // 組札
            final int [] base_nos = new int []{0,1,2,3};
            int j = -1;
            for (int i = 0; i < 4; i++) {
                int no = base_nos[i];
                j++;
                final TCard card = takeCard(cards, 1, no);
                basePiles.get(j).add(card);

                card.setListTypeIndex(1, j);
                card.setPoint(getFoundationPoint(j));
                card.touchable = true;

                card.toOpen(false);
            }
        }


        // 初期配置カード配置, カードを表示にする
        for (int i = 0; i < nBoard; i++) {
            // Stops early if the deck runs out, so with fewer than 20 cards the later piles stay
            // empty.
            if (cards.size() <= 0) break;
            final TCard card = cards.remove(0);
            placeOnBoard(card, i, 0, 0);
            card.toOpen(false);
            card.touchable = true;
        }


        // 山札
        setupStock(cards, false, 0, 3);

        // 操作可能座標を設定する。
        for (int i = 0; i < boardPiles.size(); i++) {
            // Each tableau pile goes through layoutColumn with false only after dealing and stock
            // setup, and onDealFinished is called last.
            refreshColumn(i, false);
        }

        onDealFinished();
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
    public synchronized TCard findCardAt(final TCard a_dummy_drag, final float x, final float y) {

        // 組札
        for (int i = basePiles.size()-1; i >= 0; i--) {
            // Foundations are searched before the tableau, each from the last pile down, so a
            // foundation card wins over an overlapping tableau card. Only each pile's top card can
            // be hit, and the dragged card is skipped.
            final ArrayList<TCard> list = basePiles.get(i);
            final TCard last_card = list.get(list.size()-1);

            if(last_card == a_dummy_drag) continue;

            if (last_card.isHidden()) continue;

            if( last_card.contains(x, y) ){
                return last_card;
            }

        }


        // 場札
        for (int i = boardPiles.size()-1; i >= 0; i--) {
            final ArrayList<TCard> list = boardPiles.get(i);
            final TCard last_card = list.get(list.size()-1);

            if( last_card == a_dummy_drag ) continue;
            if( !last_card.isVisible() ) continue;
            if( !last_card.touchable ) continue;
            // A tableau drag never reports a hit on its own source pile.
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
    public synchronized void onResize(final int width, final int height) {


        // カードの幅
        final int ww = view.getViewWidth();
        // Sizes come from the view, not from the width and height arguments.
        final int hh = view.getViewHeight();


        isLandscape = ww > hh;

        // Example for a 1600 by 900 landscape view: min_stock = min(900 / 5 / 1.5 = 120, 1600 / 8
        // = 200) = 120. fitCardSize turns this into the card width that is set before relayout.
        int min_stock = view.getViewWidth()/8;
        if( ww > hh ){
            min_stock = Math.min( (int)(view.getViewHeight()/5/1.5f), min_stock );
        }

        final int w_rate = fitCardSize( min_stock, ww, hh, 1.0f );
        setCardSize(w_rate);

        relayout(ww,hh);
    }


    /**
     * カードを移動できるかどうかを返す。
     * @return 移動できる場合は、true
     */
    @Override
    protected boolean isMovable(final TCard card) {
        // Face-down cards and cards with no below 1 cannot move.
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
    public boolean supportsAutoPlay() {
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
    protected void onCardPlaced(final TCard card) {
        // 何もしない
    }

    /**
     * StockPile が空になる場合の処理
     *
     * @return Recycle するなら、true
     */
    protected boolean canRecycleStock() {
        return true;
    }

    /**
     * 再配布の回数
     *
     * @return 再配布の回数
     */
    protected int getMaxRecycles() {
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
    protected boolean canDropOnEmpty() {
        return true;
    }



    // ------------------------------------------------------------------
    // Carpet's names for the piles, positions and KlondikeBase / CardGame members

    ArrayList<ArrayList<TCard>> boardPiles = tableau;
    /**
     * These names share the inherited list objects, so changes made through either name are seen
     * by KlondikeBase.
     */
    ArrayList<ArrayList<TCard>> basePiles = foundations;
    int nBoard;
    int nBase;
    boolean isEasyMode;
    int gameStatus;
    int overlapOffset;
    int stockX;
    int stockY;
    int boardX;
    int boardY;
    /**
     * Holds gameId as it was during construction; dealCards compares it with "110".
     */
    String gameCode = gameId;

    @Override
    protected void resetGame() {
        super.resetGame();
        resetState();
    }

    /**
     * Each override from here on only forwards a KlondikeBase hook to the Carpet method above.
     * getCardPosition(card, col, row) passes col and row, and getTableauPoint uses only col.
     */
    @Override
    protected Point getCardPosition(int ix) {
        return getFoundationPoint(ix);
    }

    @Override
    protected Point getCardPosition(TCard card, int col, int row) {
        return getTableauPoint(col, row);
    }

    @Override
    protected Point getBaseOrigin() {
        return new Point(stockX, stockY);
    }

    @Override
    public ArrayList<TCard> getMovableCards(TCard card, boolean single, boolean ignoreOpen) {
        return getDragCards(card, single, ignoreOpen);
    }

    @Override
    protected boolean hasAvailableMove() {
        return tryAutoMoveFromStock();
    }

    /**
     * Completion checking runs under this hook, which returns checkGameWon's result.
     */
    @Override
    protected synchronized boolean dealIfStuck() {
        return checkGameWon();
    }

    @Override
    protected void layoutCards(int width, int height) {
        layoutBoard(width, height);
    }

    @Override
    protected boolean canStack(TCard card, TCard target) {
        return isValidStackTarget(card, target);
    }

    @Override
    protected void setupCards() {
        dealCards();
    }

    @Override
    public synchronized TCard findCardNear(TCard baseCard, float x, float y) {
        return findCardAt(baseCard, x, y);
    }

    @Override
    public synchronized void updateLayoutForSize(int width, int height) {
        onResize(width, height);
    }

    @Override
    public boolean isAutoMoveEnabled() {
        return supportsAutoPlay();
    }

    @Override
    protected void onCardMoved(TCard card) {
        onCardPlaced(card);
    }

    @Override
    protected boolean isRedealAllowed() {
        return canRecycleStock();
    }

    @Override
    protected int getRedealLimit() {
        return getMaxRecycles();
    }

    @Override
    public boolean allowsEmptyMove() {
        return canDropOnEmpty();
    }

    /**
     * The private helpers below rename inherited methods without adding logic. For example,
     * canAutoMove is canRedeal and markIncomplete is handleNoMoves.
     */
    private boolean canAutoMove() {
        return canRedeal();
    }

    private boolean isStockReady() {
        return isAutoStockMode();
    }

    private void markIncomplete() {
        handleNoMoves();
    }

    private boolean isGameOver() {
        return isBusy();
    }

    private void onNoMoreMoves() {
        startAutoComplete();
    }

    private int computeBaseTop(int width, int height) {
        return calcSpacing(width, height);
    }

    private TCard takeCard(ArrayList<TCard> list, int no, int type) {
        return findCard(list, no, type);
    }

    private void placeOnBoard(TCard card, int col, int row, float delay) {
        placeTableauCard(card, col, row, delay);
    }

    private void setupStock(ArrayList<TCard> list, boolean animate, float x, int fromType) {
        addToWaste(list, animate, x, fromType);
    }

    private void refreshColumn(int col, boolean touchable) {
        layoutColumn(col, touchable);
    }

    private int fitCardSize(int size, int width, int height, float scale) {
        return scaleByRatio(size, width, height, scale);
    }

    private void setCardSize(int width) {
        setCardWidth(width);
    }

    private void relayout(int width, int height) {
        updateLayout(width, height);
    }
}
