/*
 * Implements Clock solitaire on TableauBase with thirteen tableau piles and thirteen foundations
 * on a clock face: twelve positions around the edge and one in the centre. setupCards puts a
 * placeholder at index 0 of every pile and tags each foundation placeholder with the number it
 * accepts. It then deals 52 cards, four to a pile, with only the last one face up. A face-up top
 * card moves to the foundation whose placeholder tableNo equals its no. onTableauChanged then
 * turns up the next card, and dealIfStuck clears the game once each tableau pile holds only its
 * placeholder.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * Clock ゲームクラス
 */
class Clock extends TableauBase {

    /** 使いやすい幅、高さ、横変更、縦変更 */
    int usableWidth;
    int usableHeight;
    /**
     * layoutCards gives this pair the same values as usableWidth and usableHeight. getTableauPoint
     * measures the tableau clock with this pair, and getAlignmentPoint measures the foundation
     * clock with the other.
     */
    int pileSpacingX;
    int pileSpacingY;

    /**
     * コンストラクタ
     *
     * @param gftv カードゲーム表示
     */
    public Clock(final CardGameView gftv, final String game_code) {

        super(gftv, game_code);

        isAutoOpenCard = true;
        isEasyMode = GameOptions.getInstance().easyStockOpen;

        // There is one pile per clock position 0 to 11, plus the centre at 12, for both the
        // tableau and the foundations.
        nBoard = 13;

        nBase = 13;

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
     * 時計の文字盤上の座標を計算する
     *
     * @param left
     * @param top
     * @param usableWidth
     * @param usableHeight
     * @param position : 0-11 は時刻の位置、12 は中央
     * @return
     */
    private Point computePilePoint(final int left, final int top,
                                   final int usableWidth, final int usableHeight,
                                   final int position){

        final Point point = new Point();
        final int cw = TCard.getStandardWidth()/2;

        // The points form a diamond. Position k from 1 to 5 sits k sixths of the height down and
        // min(k, 6 - k) sixths of the width right of centre, and positions 7 to 11 mirror them to
        // the left. Example: a 600 by 600 area at 0,0 gives centre 300,300 and steps of 100, so
        // position 2 is at (500 + wh, 200) and position 3 at (600, 300).
        final int center_x = left + usableWidth/2 ;
        final int center_y = top + usableHeight/2;

        final float distance_x = usableWidth/6.0f;
        final float distance_y = usableHeight/6.0f;

        // wh is a quarter card width in a portrait area and 0 otherwise. It pushes positions 1, 2,
        // 4 and 5 right and positions 7, 8, 10 and 11 left.
        final int wh = usableWidth < usableHeight ? cw/2 : 0;
        switch(position){
            case 0:
                point.x = center_x;
                point.y = top;
                break;
            case 1:
                point.x = center_x + distance_x + wh;
                point.y = top + distance_y;
                break;
            case 2:
                point.x = center_x + distance_x*2 + wh;
                point.y = top + distance_y*2;
                break;
            case 3:
                point.x = center_x + distance_x*3;
                point.y = top + distance_y*3;
                break;
            case 4:
                point.x = center_x + distance_x*2 + wh;
                point.y = top + distance_y*4;
                break;
            case 5:
                point.x = center_x + distance_x  + wh;
                point.y = top + distance_y*5;
                break;
            case 6:
                point.x = center_x;
                point.y = top + distance_y*6;
                break;
            case 7:
                point.x = center_x - distance_x  - wh;
                point.y = top + distance_y*5;
                break;
            case 8:
                point.x = center_x - distance_x*2 - wh;
                point.y = top + distance_y*4;
                break;
            case 9:
                point.x = center_x - distance_x*3;
                point.y = top + distance_y*3;
                break;
            case 10:
                point.x = center_x - distance_x*2 - wh;
                point.y = top + distance_y*2;
                break;
            case 11:
                point.x = center_x - distance_x  - wh;
                point.y = top + distance_y;
                break;
            case 12:
                // 中央
                point.x = center_x;
                point.y = center_y;
                break;
            // Any position outside 0 to 12 returns the point exactly as new Point() created it.
            default:
                break;
        }
        return point;
    }



    /**
     * カードが見えるカードかどうかを判定する
     *
     * @param card
     * @return
     */
    @Override
    protected boolean isMovable(final TCard card) {
        return !card.isHidden();
    }


    /**
     * ディール前の画面リセット
     */
    @Override
    protected void resetGame() {
        super.resetGame();

    }

    @Override
    protected int findDropColumn(final TCard card, final int baseCol) {

        // A negative baseCol tries every foundation in index order, and the first match wins;
        // otherwise only baseCol is tested. The test compares the card with the placeholder of the
        // foundation holding toCard, and -1 means no foundation accepts it.
        if (basePiles.size() <= 0)
            return -1;

        // 組札からの検索
        int i=0;
        if( baseCol < 0 ){
            while(i < nBase){
                final TCard toCard = (TCard) MiscUtils.getAtSizeOffset( basePiles.get(i), -1 );
                if( isSequential( toCard, card ) ){
                    return i;
                }
                i++;
            }
        }else {
            final TCard toCard = (TCard) MiscUtils.getAtSizeOffset( basePiles.get(baseCol), -1 );
            if( isSequential( toCard, card ) ){
                return baseCol;
            }
        }

        return -1;
    }

    /**
     * 組札のカード位置を計算する。
     *
     * @param ix
     * @return
     */
    @Override
    protected Point getAlignmentPoint(final int ix) {

        // ix 12 lands in the centre of the foundation clock.
        return computePilePoint(baseX, baseY, usableWidth, usableHeight, ix);
    }

    @Override
    protected void refreshBoard() {
        // カードに対して、再配置する。

        for(TCard card : deckCards ) {
            // Each deck and placeholder card reloads with load(null) before the positions are
            // recomputed.
            card.load(null);
        }
        for(TCard card : this.placeholderCards) {
            card.load(null);
        }

        // 再配置開始
        int i, no;
        // 場にあるカードに対して再配置を行う。
        i = -1;
        for(ArrayList<TCard> list : boardPiles ) {
            i++;
            // no starts at -2 and is clamped at 0. The placeholder and the first dealt card
            // therefore share level 0, the next card gets 1, and so on. Example: a placeholder
            // plus four cards gets levels 0, 0, 1, 2, 3.
            no = -2;
            for(TCard card : list ) {
                no++;
                final int no2 = no < 0 ? 0 : no;
                final Point p = getTableauPoint(i, no2);
                card.setPoint(p);
            }
        }

        // base にある数字のカードに対して再配置を行う。
        i = -1;
        for(ArrayList<TCard> list : basePiles ) {
            i++;
            for(TCard card : list ) {
                card.setPoint(getAlignmentPoint(i));
            }
        }
    }


    /**
     * 場札のカード位置を計算する。
     *
     * @param pileNo
     * @return
     */
    @Override
    protected Point getTableauPoint(final int pileNo, final int pileLevel) {

        // The spacing area matches the foundation area, boardX = baseX + card width + 2, and
        // boardY = baseY. So tableau pile i sits two pixels right of foundation i at the same
        // height.
        final Point point = computePilePoint(boardX, boardY, pileSpacingX, pileSpacingY, pileNo);

        // 間隔を空けておく。
        final int yy = cardGap * pileLevel;

        // The level offset is added to x, fanning each pile sideways. Example: cardGap 7 at level
        // 3 shifts the card 21 pixels right.
        point.x += yy;

        return point;
    }


    /**
     * 表になっている場のカードを自動で移動する
     *
     * @return 移動するカードがない場合は、true
     */
    @Override
    protected boolean hasNoMoves() {

        // Each call makes at most one auto-move. The first pile in index order whose top card
        // above the placeholder is face up goes to autoMoveCard, and false is returned. true means
        // no such card remains.
        for (int i = 0; i < nBoard; i++) {
            final int k = boardPiles.get(i).size();
            if (k <= 1) {
                continue;
            } else {
                final TCard card = boardPiles.get(i).get(k-1);
                if (card.isOpen()) {
                    // カードを自動で移動する。
                    autoMoveCard(card, null);
                    return false;
                }
            }
        }

        return true;
    }


    @Override
    protected synchronized boolean dealIfStuck() {

        int i;

        // A pile holding more than its placeholder still has cards, so markIncomplete runs and the
        // game is not cleared.
        for (i = 0; i < nBoard; i++) {
            // 場のカード数が１以上の場合、残っているので抜ける。
            if( boardPiles.get(i).size() > 1 )  {
                markIncomplete();
                return false;
            }
        }

        onGameClear();
        // ゲーム成功

        return true;
    }


    /**
     * 画面サイズのリサイズを行う。
     *
     * @param width_full
     * @param height
     */
    @Override
    protected void layoutCards(final int width_full, final int height) {

        // The height comes from the view, not from the height argument.
        final int viewHeight = view.getViewHeight();
        overlapOffset = (int) (TCard.getStandardHeight() * 0.5);

        layoutControls(width_full);
        scoreView.setPosition( width_full - scoreView.getWidth(), 0);

        // 山札と捨て札のピッチ
        cardGap = TCard.getStandardWidth() / 14;
        // 山札の座標

        int top = 2 + 13;
        if( width_full > viewHeight ){
            top += (int)(TCard.getStandardHeight()*0.15f);
        }

        boardY = top;
        boardX = 2 + TCard.getStandardWidth() + top;

        // Horizontally the clock area leaves out both margins, two card widths and four gaps.
        // Vertically it leaves out both margins and one card height, so the bottom position at top
        // + usableHeight still fits a card. Example: width 1000 with 100-pixel cards in portrait
        // gives cardGap 7, top 15 and 1000 - 30 - 200 - 28 = 742.
        usableWidth = width_full - top*2 - TCard.getStandardWidth()*2 - cardGap*4;
        usableHeight = viewHeight - top*2 - TCard.getStandardHeight();


        pileSpacingX = width_full - top*2 - TCard.getStandardWidth()*2 - cardGap*4;
        pileSpacingY = viewHeight - top*2 - TCard.getStandardHeight();

        baseY = top;
        baseX = top;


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
    protected boolean isSequential(final TCard card1, final TCard card2) {
        // 組札と一致しているかどうかで判断する。
        return basePiles.get(card1.getListIndex()).get(0).tableNo == card2.no;
    }

    /**
     * 操作対象カードを指定したリストに移動する。
     *
     * @param card 操作対象カード
     * @param list_type 移動先のリスト種別
     * @param list_index 移動先のリスト番号
     * @param bTouch 移動後に操作可能にする場合は、true
     */
    @Override
    protected void moveCardTo(final TCard card, final int list_type, final int list_index, boolean bTouch) {

        // 元のリストから削除する
        int fromListType = card.getListType();

        // The card is removed using its old list type and index, so setListTypeIndex must come
        // after this switch. List types other than 0 and 1 are neither removed from nor added to
        // any list.
        switch(fromListType) {
            case 1:
                basePiles.get(card.getListIndex()).remove(card);
                break;
            case 0:
                boardPiles.get(card.getListIndex()).remove(card);
                break;
        }
        card.setListTypeIndex(list_type, list_index);

        // 新しいリストに挿入する。
        final int toListType = card.getListType();
        switch(toListType) {
            case 1:
                basePiles.get(card.getListIndex()).add(card);
                break;
            case 0:
                boardPiles.get(card.getListIndex()).add(card);
                break;
        }
        card.touchable = bTouch;
        refreshCard(card);
    }



    /**
     * カードをディールする。
     */
    @Override
    protected void setupCards() {

        // This works on a copy, so deckCards keeps every card while dealt cards are removed from
        // the copy. At least 52 cards are needed, or remove(0) throws.
        final ArrayList<TCard> cards = new ArrayList<TCard>();
        cards.addAll(deckCards);

        // 場の土台カードを準備（１３列）
        for (int i = 0; i < nBoard; i++) {

            // Each tableau pile gets its placeholder at index 0 and level 0. Later checks skip it
            // through size > 1 tests and loops that start at 1.
            final TCard card = new TCard(0, -1);
            this.placeholderCards.add(card);

            boardPiles.get(i).add(card);
            card.touchable = true;

            card.setListTypeIndex(0, i);
            card.setPoint(getTableauPoint(i, 0));
        }


        // foundation のカード領域を準備
        for (int i = 0; i < nBase; i++) {
            final TCard card = new TCard(0, -2);
            this.placeholderCards.add(card);
            basePiles.get(i).add(card);

            card.setListTypeIndex(1, i);
            card.touchable = true;
            card.setPoint(getAlignmentPoint(i));

            // Index 0, the top position, accepts 12; index 12, the centre, accepts 13; every other
            // index i accepts i. isSequential compares a card's no with this tableNo, so each
            // foundation collects only cards of one number.
            card.setTableNo(i == 0 ? 12 : ( i == nBase-1 ? 13 : i ));
        }


        // 初期配置カード配置（５２枚）
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < nBoard; j++) {
                final TCard card = cards.remove(0);
                // Dealing is round-robin with four rounds over all piles. Only the final card,
                // round 3 on pile 12 (the centre), starts face up.
                if( i == 3 && j == nBoard-1 ){
                    card.toOpen(false);
                }else {
                    card.toClose(false);
                }
                card.touchable = true;

                placeOnBoard(card, j, i, 0.0f);
            }
        }

        onDealFinished();
    }




    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {

        return super.findCardList(x, y);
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

        // 組札からの検索
        for (int i=basePiles.size()-1; i>=0; i--) {
            final ArrayList<TCard> list = basePiles.get(i);
            final TCard card1 = list.get(list.size()-1);
            if(card1 == a_dummy_drag) continue; // ドラッグカード
            if( !isMovable(card1) ) continue;

            if( card1.contains(x,y) ){
                return card1;
            }else {
                // 場のカードを検索する。
                final ArrayList<TCard> list2 = boardPiles.get(i);
                final TCard card2 = list2.get(list2.size()-1);
                if(card2 == a_dummy_drag) continue; // ドラッグカード
                if( !isMovable(card2) ) continue;

                if( card2.contains(x,y) ){
                    return card1;
                }
            }
        }
        return null;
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
    public synchronized TCard findCardAt(final float x, final float y) {

        final TCard card = super.findCardAt(x, y);
        if(card != null) {
            return card;
        }

        return null;
    }



    /**
     * カードを取り除いた後の調整処理を行う。
     * @param listType
     * @param listIndex
     */
    @Override
    protected synchronized boolean onTableauChanged(final int listType, final int listIndex, boolean isUserOperation) {

        // カードを取り除いた後の処理
        final ArrayList<TCard> list = boardPiles.get(listIndex);
        // listIndex is used as a tableau index whatever listType is. The new top card is turned up
        // only when it lies above the placeholder, and then dealIfStuck checks for a clear.
        if( list.size() > 1 ){
            list.get(list.size()-1).toOpen(false);
        }

        dealIfStuck();

        return true;

    }

    /**
     * 列の最後のカードの表示を調整する。
     * @param listType
     * @param listIndex
     * @return
     */
    @Override
    protected boolean flipTopCard(final int listType, final int listIndex){

        final ArrayList<TCard> cards = boardPiles.get(listIndex);
        if( cards.size() > 1 ){
            ((TCard) MiscUtils.getReverseIndex(cards, 1)).setOpenAndCloseForDisplay();
        }

        return true;
    }


    // ドロップ
    @Override
    public boolean onDrop(final ArrayList<TCard> cards, final TCard baseCard){

        // A drop on a tableau card tries tryDropOnBoard first. Only a single card may land on a
        // foundation, through moveToBase with that foundation's index.
        if( !isPlaying() ) return false;

        if( baseCard.getListType() == 0 ){
            if( tryDropOnBoard(cards, baseCard, 0.1f) ){
                AppBean.playSoundEffect("se_put_s");
                return true;
            }
        }

        if( cards.size() == 1 ){
            // 1枚のカードのみドロップ受付
            if( baseCard.getListType() == 1 ){
                if( moveToBase(cards.get(0), baseCard.getListIndex(), true) ){
                    return true;
                }
            }
        }

        return false;
    }


    // タップでFoundationへの自動移動（カード１枚）
    @Override
    public synchronized boolean onSingleTap(final TCard tapped_card) {
        // The inherited tap handling wins. Otherwise the tap is always consumed, and a face-up top
        // tableau card goes to moveToBase with -1 instead of a fixed foundation index.
        if( super.onSingleTap(tapped_card) ) return true;

        if( !isPlaying() ) return true;

        if( tapped_card.getListType() == 0 ){
            final ArrayList<TCard> list = boardPiles.get(tapped_card.getListIndex());
            if( tapped_card == list.get(list.size()-1) ){
                // 閉じてないカードか？
                if( !tapped_card.isClose() ){
                    moveToBase(tapped_card, -1, true);
                }
            }
        }
        return true;
    }





    /**
     * インスタンスの状態を復元
     *
     * @param bundle 復元元
     */
    @Override
    public void restoreState(final Bundle bundle) {

        // 復元データ無
        if( bundle == null ) return;

        // A missing "time" key reads as -1, so restoring stops before the superclass restore runs.
        final long time = bundle.getLong("time", -1);
        // 値不正
        if( time < 0 ) return;

        //ゲーム開始時間
        accumulatedTime = time;

        super.restoreState(bundle);

        // The deserialized lists replace those built in the constructor. Index 0 of each goes to
        // placeholderCards and the rest go to deckCards, matching the layout setupCards creates.
        boardPiles = (ArrayList) bundle.getSerializable("shuffle");
        basePiles = (ArrayList) bundle.getSerializable("alignment");

        if( CardGame.undoManager != null ){
            CardGame.undoManager.restore(bundle);
        }

        for(ArrayList<TCard> list : boardPiles) {

            // 最初のカードは、土台カード。
            final TCard hidden = list.get(0);
            this.placeholderCards.add(hidden);

            for(int i=1; i<list.size(); i++){
                final TCard card = list.get(i);
                deckCards.add(card);
            }
        }
        for(ArrayList<TCard> list : basePiles) {

            // 最初のカードは、土台カード。
            final TCard hidden = list.get(0);
            this.placeholderCards.add(hidden);

            for(int i=1; i<list.size(); i++){
                final TCard card = list.get(i);
                deckCards.add(card);
            }
        }
    }

    /**
     * インスタンスの状態を保持 <code>bundle.put**(key, value)</code> の形式で保持すること
     *
     * @param bundle 保持先
     */
    @Override
    public void saveState(final Bundle bundle) {

        if( !isPlaying() ) return;

        // The pile lists are stored under the same "shuffle" and "alignment" keys that
        // restoreState reads.
        super.saveState(bundle);

        // Tableau Pile のカードリストの保存
        bundle.putSerializable("shuffle", boardPiles);


        // Foundation のカードリスト
        bundle.putSerializable("alignment", basePiles);

        if( CardGame.undoManager != null ){
            CardGame.undoManager.save(bundle);
        }

    }



    /**
     * 自動プレイの1手ごとの処理。
     *
     * @param list
     * @param cards
     * @param play
     */
    @Override
    protected void updateCardIndices(final ArrayList<TCard> list, final ArrayList<TCard> cards, final AutoPlayManager.PlayItem play) {

        // 移動先の列の最後のカードを表にする。
        if( play.from.type == 0 ){
            // play.to.row is used as the tableau pile index, and only moves starting from list
            // type 0 reach here.
            final TCard visible_card = (TCard) MiscUtils.getAtSizeOffset(boardPiles.get(play.to.row), -1);
            if( visible_card.isClose() ){
                visible_card.toOpen(false);
            }
        }
    }



    /**
     * リサイズ処理
     */
    @Override
    public synchronized void updateLayoutForSize(final int width, final int height) {

        // The divisor starts at nBoard - 4 = 9 and grows by one until the card fits. Landscape
        // needs 17 card sizes within the width, and portrait needs 12 (1.5 * 8) within the height.
        // Example: 1280 by 720 gives 80 at divisor 9, which fails since 1360 > 1280. Divisor 10
        // then gives 72, and 1224 <= 1280 fits.
        int offset = -4;
        int card_size;

        // 画面に収まるカードサイズになるまで分割数を増やす
        while (true) {
            final int divisor = nBoard + offset;
            card_size = Math.min( width/divisor, height/divisor );

            if( width > height ? card_size*17 <= width : !(card_size*1.5f*8.0f > height) ){
                break;
            }
            offset++;
        }

        // Card のリサイズ
        setCardSize(card_size);

        relayout(width,height);
    }


    /**
     * ドラッグ時の処理
     * @param card 先頭のカード
     * @return ドラッグ可能なら、true。
     */
    @Override
    public boolean onDragStart(final TCard card) {
        // Drags are never refused here.
        return true;
    }

    /**
     * ドラッグでカードをはじくときの係数
     * @return ドラッグでカードをはじくときの係数
     */
    @Override
    public float getOverlapRatio(){
        return 0.4f;
    }

    /**
     * 自動プレイをサポートする場合、true
     * @return 自動プレイをサポートする場合、true
     */
    @Override
    public boolean isAutoMoveEnabled() { return true; }

    /**
     * ここでは対象なし
     * @return null
     */
    @Override
    protected int [] getMovableIndices(final TCard card){
        return null;
    }

    /**
     * ここでは対象なし
     * @return null
     */
    @Override
    protected int [] getDropIndices(final TCard card){
        return null;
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
     * ギャップに置くことができることができるかどうかを判定する。
     *
     * @return ギャップに置くことができる場合は、true
     */
    @Override
    protected boolean allowsEmptyMove() {
        return false;
    }


    /**
     * Emptied columns and stock slots need no handling, and layoutColumn moves nothing. Tableau
     * positions come from setupCards and refreshBoard through getTableauPoint.
     */
    @Override
    protected void onColumnEmptied(int listIndex) {
        // 何もしない。
    }

    /**
     * 場のカードの整列
     * @param listIndex 操作対象の列
     */
    @Override
    protected void layoutColumn(final int listIndex, boolean animate) {

        // 何もしない
    }

    /**
     * ここでは何もしない
     */
    @Override
    protected void clearStockSlots() {

    }

}
