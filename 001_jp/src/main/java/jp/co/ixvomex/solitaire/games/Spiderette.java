/*
 * Runs a Spider-style solitaire on top of KlondikeBase. getSuitCount reads gameId and picks one or
 * two suits, which gives 7 columns and 4 foundations or 10 columns and 8. buildDealPile puts a
 * placeholder card at index 0 of every column and foundation, so the rest of the code treats a
 * pile of size 1 as empty and scans from index 1. The base hooks near the end lead to these
 * methods: taps, drops and collectCompletedRuns reach moveCompletedSequenceToFoundation, which
 * lifts a finished king-to-ace run onto an empty foundation and then calls tryRemoveCompletedSuits
 * to test for the win. layoutBoard fills local layout fields, and setBaseLayout must run after it
 * to copy them into KlondikeBase.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Random;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.util.MyHelpers;

//=============================================================================
/**
 * Spiderette
 *
 */
class Spiderette extends KlondikeBase {

//-----------------------------------------------------------------------------
//	Constructor
//-----------------------------------------------------------------------------
    /**
     * コンストラクタ
     * @param view_ view
     */
    public Spiderette(CardGameView view_, String id_) {
        // The instance field initializers at the end of the class run right after this call
        // returns and before the lines below. So the aliases wasteCards, stockPile, allCards and
        // autoPlay capture whatever the base constructor left in those fields, and gameId must
        // hold the game's id by the time getSuitCount is called below.
        super(view_, id_);
        completeRowOn = GameOptions.getInstance().completeRow;
        Random rnd = new Random(System.currentTimeMillis());
        // nextInt(4) returns 0 to 3, so randomStart is set on about one start in four; otherwise
        // it keeps the value it already had.
        if (rnd.nextInt(4) < 1) {
            randomStart = true;
        }
        columnCount = 7;
        foundationCount = 4;
        // One-suit ids keep 7 columns and 4 foundations; two-suit ids get 10 columns and 8
        // foundations, one foundation per 13-card run of two decks.
        if (getSuitCount() > 1) {
            columnCount = 10;
            foundationCount = 8;
        }
        startMode = 0;
        // The loop body is empty: each pass calls addListAndSum with the pile list and takes its
        // return value as the next i, so the loop ends only once that value reaches columnCount.
        for (int i=0; i < columnCount; i = MiscUtils.addListAndSum(tableauPiles , i, 1)) {
        }
        for (int i=0; i < foundationCount; i = MiscUtils.addListAndSum(foundationPiles, i, 1)) {
        }
    }
//-----------------------------------------------------------------------------
    protected void layoutColumns(int bw_, boolean adj_) {
        // Centres cn card columns in width bw_. The gap is the smaller of 30% of a card width and
        // an even share of the spare width among cn+1 gaps. Example: bw_ 1000, card 80, cn 10
        // gives min(24, 200/11=18) = 18, dist 98, colw 962 and boardX 19. With adj_ the span is
        // computed for one extra column, which layoutBoard later uses to shift the columns right
        // by one slot.
        int cn = columnCount;
        // 列の間隔
        if (adj_) {
            cn += 1;
        }
        gap = Math.min((int)(TCard.getStandardWidth() * 0.3f), (bw_ - TCard.getStandardWidth() * cn) / (cn + 1));
        int dist = TCard.getStandardWidth() + gap;
        int colw = dist * cn - gap;
        boardX = (bw_ - colw)/2;
    }
//-----------------------------------------------------------------------------
    /**
     * 総カード枚数
     */
    @Override
    protected int getTotalCardCount() {
        return getCardCount();
    }
//-----------------------------------------------------------------------------
    /**
     * カードを初期化
     */
    @Override
    protected void initializeState() {
        // 基本の初期化
        super.initializeState();
    }
//-----------------------------------------------------------------------------
    /**
     * grid位置を座標に変換
     * @param loc_ grid
     * @return 座標
     */
    protected Point getCardPoint(int loc_) {
        // Places foundation slot loc_. In landscape the slots form a grid getSuitCount() wide (1
        // or 2), with card size plus 2 pixels per step, through computeModulo and computeQuotient.
        // In portrait every slot shares the originY row and only x changes.
        Point spt = new Point();
        if (landscape) {
            int n = getSuitCount();
            spt.x = MiscUtils.computeModulo(loc_, n, (TCard.getStandardWidth() + 2), originX);
            spt.y = MiscUtils.computeQuotient(loc_, n, (TCard.getStandardHeight() + 2), originY);
        } else {
            spt.x = MiscUtils.computeCardOffset(2, loc_, originX);
            spt.y = originY;
        }
        return spt;
    }
//-----------------------------------------------------------------------------
    /**
     * 検索範囲の下限
     */
    protected int getPileBottomY(int d_) {
        // This is the lowest y a column search may reach: the view height less CardGame.bonusScore
        // and 2 pixels. In portrait, when the foundation row sits below the tableau top (originY
        // past thresholdY, as in the bottom-aligned layouts of layoutBoard), the limit moves up to
        // 20% of a card height above originY, so a column's cards stop short of that row.
        int y = view.getViewHeight() - CardGame.bonusScore + 0 - 2;

        if (!landscape && originY > thresholdY) {
            y = (int)(originY - (TCard.getStandardHeight() * 0.2f));
        }
        return y;
    }
//-----------------------------------------------------------------------------
    /**
     * カード組み込み
     * @return
     */
    public synchronized boolean autoMoveNoUndo() {
        // super undoes the last move. The -2 score penalty for it below is kept out of the
        // undo records.
        boolean b = super.autoMoveNoUndo();
        if (b) {
            // スコア変更はUndoに記録しない
            MyUndoManager<CardUndoItem> um = CardGame.undoManager;
            CardGame.undoManager = null;
            // addScore still clamps the total at zero and does nothing while moveCount is 0, so
            // the penalty can be smaller than 2 or absent.
            addScore(-2);
            CardGame.undoManager = um;
        }
        return b;
    }
//-----------------------------------------------------------------------------
    /**
     * ゲームオーバー検索
     */
    protected boolean isNoMovePossible() {
        // Returns true only when no move is found; false means play can go on. In hint mode
        // (autoEnabled, which hasNoMoves copies from collectingHints) with column 0's placeholder
        // at tableNo 0, each empty column is hinted through autoMoveCard. Finding any such column
        // ends the search with false.
        if (tableauPiles.size() > 0 && tableauPiles.get(0).size() > 0) {
            if (autoEnabled && tableauPiles.get(0).get(0).tableNo == 0) {
                int chkcnt = 0;
                for (int i=0; i < columnCount; i++) {
                    if (tableauPiles.get(i).size() <= 1) {
                        chkcnt += 1;
                        autoMoveCard(tableauPiles.get(i).get(0), null);
                    }
                }
                if (chkcnt > 0) {
                    return false;
                }
            }
            // Tries every movable card t of every other column on the last card tc of column i.
            // canStack(t, tc) needs t one rank below tc, e.g. a 5 onto a 6. A column holding only
            // its placeholder yields that placeholder as tc, and its negative type accepts any
            // card. Outside hint mode the first match returns false; in hint mode each match is
            // hinted and the scan continues, so the result then comes from the stock check below.
            for (int i=0; i < columnCount; i++) {
                int n = tableauPiles.get(i).size();
                TCard tc = tableauPiles.get(i).get(n-1);
                for (int j=0; j < columnCount; j++) {
                    if (i != j) {
                        for (TCard t : tableauPiles.get(j)) {
                            if (isCardMovable(t)) {
                                if (canStack(t, tc)) {
                                    if (autoEnabled) {
                                        autoMoveCard(t, null);
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // More than one entry left in the stock means a deal is still possible, which counts
            // as a move. The card getReverseIndex(wasteCards, 1) picks is hinted only while the
            // hint list is still empty.
            if (wasteCards.size() > 1) {
                if (stockPile.size() == 0) {
                    autoMoveCard((TCard) MiscUtils.getReverseIndex(wasteCards, 1), null);
                }
                return false;
            }
            return true;
        }
        // A missing or empty first column gives false.
        return false;
    }
//-----------------------------------------------------------------------------
    /**
     * スーツそろい削除
     */
    protected synchronized boolean tryRemoveCompletedSuits() {
        // Declares the win when every column is either empty (placeholder only) or holds exactly
        // 14 entries: the placeholder plus 13 face-up cards, each one rank below the card above
        // it, so K at index 1 down to A at index 13. Suits are not checked here because canStack
        // ignores them. Each failing column calls clearSelection (handleNoMoves) and returns
        // false; phase 3 or a stock with more than one entry returns false at once, without
        // clearSelection.
        if (phase == 3) {
            return false;
        }
        if (wasteCards.size() > 1) {
            return false;
        }
        // sufok is 4 for one suit and 8 for two, the number of full runs the deck holds. cok
        // counts non-empty columns, and any non-empty column past that count fails. When every
        // column is empty the loop passes and the game is marked solved.
        int sufok = getSuitCount() * 4;
        int cok = 0;
        for (int i=0; i < columnCount; i++) {
            int n = tableauPiles.get(i).size();
            if (n > 1) {
                if (++cok <= sufok && n == 14) {
                    TCard tn = tableauPiles.get(i).get(1);
                    if (tn.isClose()) {
                        clearSelection();
                        return false;
                    }
                    // Walks down from the card at index 1. canStack(to, tn) holds only when to is
                    // one rank below tn, so a face-down card or a broken rank anywhere in the 13
                    // stops the win.
                    for (int v=2; v < n; v++) {
                        TCard to = tableauPiles.get(i).get(v);
                        if (to.isClose()) {
                            clearSelection();
                            return false;
                        }
                        if (!canStack(to, tn)) {
                            clearSelection();
                            return false;
                        }
                        tn = to;
                    }
                } else {
                    clearSelection();
                    return false;
                }
            }
        }
        markSolved();
        return true;
    }
//-----------------------------------------------------------------------------
    protected void layoutBoard(int w_, int h_) {
        // Computes every layout field for a w_ by h_ board, and layoutCards then copies them to
        // KlondikeBase. The defaults right-align the foundations with a 10-pixel margin at 3
        // pixels per slot, centre the columns through layoutColumns, and put thresholdY 1.1 card
        // heights plus the score height below originY. The branches below then override these per
        // orientation and suit count.
        int y = computeBoardTop(w_, h_);
        twoRowLayout = false;
        originY = y;
        originX = w_ - (TCard.getStandardWidth() + 3) * foundationCount - 10;
        halfCardHeight = (int)(TCard.getStandardHeight() * 0.5);

        boolean adj = false;
        // One suit in portrait: layoutColumns centres 8 slots for the 7 columns, and the portrait
        // branch below moves boardX one slot right, so the free slot lies at the left, where
        // fanOffset is 10.
        if (getSuitCount() == 1 && w_ < h_) {
            adj = true;
        }
        layoutColumns(w_, adj);
        thresholdY = (int)(originY + TCard.getStandardHeight() * 1.1 + Score.baseSize);

        // This branch follows isCompactMode() through isLandscape(), while the branch below
        // follows the landscape field that updateLayoutForSize sets from bw_ > bh_.
        if (isLandscape()) {
            // 左揃え
            originX = 10;
            fanOffset = MiscUtils.subtractCardWidth(w_, 10);
        } else {
            fanOffset = 10;
            if (adj) {
                boardX += TCard.getStandardWidth() + gap;
            }
        }
        // スタートY
        spy = (int)(y + Score.baseSize);
        // スコア位置
        scoreView.setPosition(0, 0);
        // Landscape hands placement to layoutLandscape and then overwrites spy, originY and
        // thresholdY with fixed fractions of a card height (0.2, 0.2 and 0.3). These overrides
        // reach the base only because layoutCards calls setBaseLayout again after layoutBoard
        // returns.
        if (landscape) {
            layoutLandscape(w_, h_);
            spy = (int)(TCard.getStandardHeight() * 0.2f);
            originY = (int)(TCard.getStandardHeight() * 0.2f);
            thresholdY = (int)(TCard.getStandardHeight() * 0.3f);
        } else {
            // fpw is the width of the foundation row at 2 pixels per gap; e.g. card 80 and 8
            // foundations give 82*8-2 = 654. colw is the tableau span, so when isTopAligned() the
            // foundations end flush with the last column, and otherwise they start at the first
            // column.
            int fpw = (TCard.getStandardWidth() + 2) * foundationCount - 2;
            int dist = TCard.getStandardWidth() + gap;
            int colw = dist * columnCount - gap;

            if (isTopAligned()) {
                originX = boardX + colw - fpw;
            } else {
                originX = boardX;
            }
            // Two suits put the 8 foundations in two rows (twoRowLayout). spy goes to 30% of the
            // height when topAligned, or else to one card height plus the score height and
            // bonusScore above h_, and the foundations sit one score height below spy.
            if (getSuitCount() == 2) {
                twoRowLayout = true;
                thresholdY = Math.max(y, (int)Score.baseSize + 6);
                spy = (int)(topAligned ? h_ * 0.3f : (int)(h_ - TCard.getStandardHeight() - Score.baseSize - CardGame.bonusScore));
                originY = (int)(spy + Score.baseSize);
            } else {
                // One suit: thresholdY sits 10% of a card height below spy. The foundations go one
                // score height below spy when topAligned, or else one card height plus bonusScore
                // above the bottom.
                thresholdY = (int)(spy + TCard.getStandardHeight() * 0.1f);
                originY = (topAligned ? (int)(spy + Score.baseSize) : (h_ - TCard.getStandardHeight() - CardGame.bonusScore));
            }
        }
    }
//-----------------------------------------------------------------------------
    /**
     * スーツがそろっている項目
     * @param tm_ 自動移動項目
     * @return
     */
    protected boolean isFullSuitItem(AutoPlayManager.PlayItem tm_) {
        // A play item counts as a full suit when it targets 13 cards, a whole king-to-ace run.
        return (tm_.targetCount == 13);
    }

//-----------------------------------------------------------------------------
    /**
     * カードが重ねられるか(スーツ不問)
     * @param cc1_ カード1
     * @param cc2_ カード2 重なるカード
     * @return
     */
    @Override
    protected boolean canStack(TCard cc1_, TCard cc2_) {
        // Builds ignore suit: cc1_ goes on cc2_ when both are face up and cc1_ is one rank lower,
        // e.g. 5 onto 6. A placeholder (negative type) takes any card, and phase 3 lifts every
        // rule.
        if (phase == 3) {
            return true;
        }
        // 削除済みの場合
        if (cc2_.type < 0) {
            return true;
        } else if (cc1_.isOpen() && cc2_.isOpen() && cc1_.no+1 == cc2_.no) {
            return true;
        }
        return false;
    }
//-----------------------------------------------------------------------------
    /**
     * カードを作成
     */
    @Override
    protected void createCards() {
        // getSuitCount() times 4 sets of ranks 1 to 13 are built, so ids 56 and 57 get 52 cards
        // and 43 and 44 get 104. For 56 and 43 every card has type 0. For 57 and 44 the four sets
        // of each pass take types 0, 1, 0, 1, so 57 has 26 of each type. Keys count up from 1, and
        // each card joins view.cardGroup at z-index 2. Other ids use the base's cards.
        int key = 1;
        if (gameId.equals("56") || gameId.equals("43")) {
            int sc = getSuitCount();
            for (int i=0; i < sc; i++) {
                for (int j=0; j < 4; j++) {
                    for (int k=1; k <= 13; k++) {
                        TCard c = new TCard(k, 0);
                        c.key = key++;
                        deckCards.add(c);
                        view.cardGroup.addActor(c);
                        c.setZIndex(2);
                    }
                }
            }
        } else if (gameId.equals("57") || gameId.equals("44")) {
            int sc = getSuitCount();
            for (int i=0; i < sc; i++) {
                for (int j=0; j < 4; j++) {
                    int ty = j;
                    if (j == 2) {
                        ty = 0;
                    } else if (j == 3) {
                        ty = 1;
                    }
                    for (int k=1; k <= 13; k++) {
                        TCard c = new TCard(k, ty);
                        c.key = key++;
                        deckCards.add(c);
                        view.cardGroup.addActor(c);
                        c.setZIndex(2);
                    }
                }
            }
        } else {
            super.createCards();
        }
    }
//-----------------------------------------------------------------------------
    /**
     * 同じスーツで重ねられるか
     * @param cc1_ カード1
     * @param cc2_ カード2 重なるカード
     * @return
     */
    protected boolean canStackSameSuit(TCard cc1_, TCard cc2_) {
        // Same test as canStack plus an equal type, e.g. a 5 onto a 6 of the same type; unlike
        // canStack it has no case for a placeholder target.
        if (phase == 3) {
            return true;
        }
        if (cc1_.isOpen() && cc2_.isOpen() && cc1_.type == cc2_.type && cc1_.no+1 == cc2_.no) {
            return true;
        }
        return false;
    }
//-----------------------------------------------------------------------------
    /**
     * 初期カードを配る
     */
    protected void dealInitialCards() {
        // buildDealPile places the placeholders and returns a copy of deckCards, and cards are
        // dealt by removing from its front.
        ArrayList<TCard> dealPile = buildDealPile();
        // カード配置
        if (getSuitCount() == 1) {
            // One suit: column i gets i+1 cards, 1 to 7, for 28 in all.
            int n = 1;
            for (int i=0; i < columnCount; i++) {
                for (int k=0; k < n; k++) {
                    placeCard(dealPile.remove(0), i, k, 0f);
                }
                n += 1;
            }
        } else {
            // Two suits: each row deals one card per column. On the sixth row the deal stops after
            // column 3, and setting n to 0 also ends the outer loop, so columns 0-3 get 6 cards
            // and 4-9 get 5, for 54 in all.
            int n = 6;
            for (int i=0; i < n; i++) {
                for (int j=0; j < columnCount && dealPile.size() > 0; j++) {
                    placeCard(dealPile.remove(0), j, i, 0f);
                    if (i == n-1 && j == 3) {
                        n = 0;
                        break;
                    }
                }
            }
        }
        // Moves each dealt card (k > 0 skips the placeholder) and then each undealt card to the
        // end of deckCards, which leaves deckCards in column order followed by the stock cards.
        for (int j=0; j < columnCount; j++) {
            ArrayList<TCard> list = tableauPiles.get(j);
            int k = -1;
            for (TCard t : list) {
                k += 1;
                if (k > 0) {
                    deckCards.remove(t);
                    deckCards.add(t);
                }
            }
        }
        for (TCard c : dealPile) {
            deckCards.remove(c);
            deckCards.add(c);
        }

        // In each column only the card getReverseIndex(..., 1) returns is turned face up and made
        // touchable; the rest keep their state.
        for (int j=0; j < columnCount; j++) {
            TCard tc = (TCard) MiscUtils.getReverseIndex(tableauPiles.get(j), 1);
            tc.toOpen(false);
            tc.touchable = true;
        }
        // The undealt cards go to addToWaste without animation, and then every column is laid out
        // before finishDeal.
        animateDeal(dealPile, false, 0.0f, 3);
        for (int j=0; j < tableauPiles.size(); j++) {
            refreshColumn(j, false);
        }
        finishDeal();
    }
//-----------------------------------------------------------------------------
    /**
     * ゲームをやり直す場合
     */
    @Override
    protected void onGameRestart() {
        super.onGameRestart();
    }
//-----------------------------------------------------------------------------
    /**
     * 山札をクリックした場合
     */
    @Override
    protected void onStockTapped() {
        // A deal needs every column to hold at least one card beyond its placeholder. Otherwise
        // the player sees a toast and hears a cancel sound, the stock's card from getAtSizeOffset
        // wiggles, and nothing is dealt.
        for (ArrayList<TCard> list : tableauPiles) {
            if (list.size() < 2) {
                MyHelpers.showToast(R.string.str_dtm);
                AppBean.playSoundEffect("se_cancel");
                highlightCard((TCard) MiscUtils.getAtSizeOffset(wasteCards, -1));
                return;
            }
        }
         // 配る。
        dealStock();
    }
//-----------------------------------------------------------------------------
    /**
     * 勝ちの場合ボーナス
     */
    protected void addWinBonus() {
        // Applies only when scoreView.moveCount is 1. The time bonus is 700000 divided by the
        // seconds, truncated: 350 s gives 2000, and 0 s gives none, which avoids dividing by zero.
        // Then 3000/(roundIndex+1) is added, where applyScoreBonus has set roundIndex to
        // undoCount: no undos give 3000, two give 1000.
        if (scoreView.moveCount == 1) {
            int time = scoreView.getTotalSeconds();
            // 端数自動切り捨て
            int sc = 0;
            if (time > 0) {
                sc = 700000/time;
            }
            addScore(sc);
            addScore(3000/(roundIndex+1));
        }
    }

//-----------------------------------------------------------------------------
    /**
     * クリックされたTCardを検索
     * @param x_ 位置
     * @param y_ 位置
     * @return 見つかったカードリスト
     */
    public synchronized ArrayList<TCard> getCardsAt(float x_, float y_) {
        return findCardsAt(x_, y_);
    }
//-----------------------------------------------------------------------------
    /**
     * カードがsetTouch後にチェックするもの
     */
    protected void checkCompletedSequences() {
        moveCompletedSequenceToFoundation();
    }
//-----------------------------------------------------------------------------
    /**
     * カードドロップ
     * @param array_ カード
     * @return ドロップできたか
     */
    @Override
    protected synchronized boolean onCardsDropped(ArrayList<TCard> array_, TCard ts_, float df_) {
        boolean b = super.onCardsDropped(array_, ts_, df_);
        if (b) {
            // 動かすと1点マイナス
            addScore(-1);
        }
        return b;
    }
//-----------------------------------------------------------------------------
    /**
     * スコアを加算
     * @param sc_ 加算する点数
     */
    @Override
    protected void addScore(int sc_) {
        // Score changes are dropped while moveCount is 0. Otherwise score and the view's override
        // time are rewritten from scoreTotal, since scoreTotal is a separate int and not the
        // base's score field.
        if (scoreView.moveCount != 0) {
            // Clamps so the total never goes below 0. Example: total 1, sc_ -2 becomes -1. The
            // clamped amount is what gets recorded for undo.
            if (scoreTotal + sc_ < 0) {
                sc_ = -scoreTotal;
            }
            CardGame.recordScoreUndo(sc_);
            scoreTotal += sc_;
            score = scoreTotal;
            scoreView.setOverrideTime(scoreTotal);
        }
    }
//-----------------------------------------------------------------------------
    /**
     * カードタップ
     * @param c_ タップされたカード
     * @return
     */
    @Override
    public synchronized boolean onSingleTap(TCard c_) {
        // While isInputEnabled (isTimerRunning) is false the tap is swallowed. Every path returns
        // true, so the tap always counts as handled. On the tableau only the column's last entry
        // reacts: a face-down card turns up, and a face-up card goes to tryTapMove. Foundation and
        // waste taps do nothing, and a stock tap tries to deal.
        if (!isInputEnabled()) {
            return true;
        }
        switch (c_.getListType()) {
        case 0: // Tableau
            ArrayList<TCard> list = tableauPiles.get(c_.getListIndex());
            int n = list.size();
            if (c_ == list.get(n-1)) {
                if (c_.isClose()) {
                    c_.toOpen(true);
                } else {
                    // ドラッグ開始カードセット
                    pickUpCard(c_);
                }
            }
            break;
        case 1: // Foundation
            break;
        case 2: // Stock
            onStockTapped();
            break;
        case 3: // Waste
            break;
        }
        return true;
    }
//-----------------------------------------------------------------------------
    /**
     * スーツがそろっているか
     */
    protected void moveCompletedSequenceToFoundation() {
        // Handles at most one finished run per call. For each column it scans from the end toward
        // index 1: the last card must be a face-up ace, and each card above it must be face up, of
        // the ace's type and one rank higher, up to a king. The first such run moves to the first
        // foundation that holds only its placeholder, scores 100, and ends the search. When no run
        // is found, checkNoMoves (finishMove) runs.
        boolean b=false;
        columnLoop: for (int k=0; k < columnCount; k++) {
            ArrayList<TCard> list = tableauPiles.get(k);
            int n = list.size();
            int b4n = -1;
            int b4t = -1;
            // ix stops before 0, so the placeholder is never read. b4n is the rank expected next
            // and b4t the type fixed by the ace.
            int ix = n - 1;
            scanLoop:
            while (ix > 0) {
                TCard t = list.get(ix);
                if (ix == n-1) {
                    if (t.no == 1 && t.isOpen()) {
                        b4t = t.type;
                        b4n = 2;
                        ix -= 1;
                        continue scanLoop;
                    }
                    break;
                } else if (t.isOpen() && t.no == b4n && t.type == b4t) {
                    // Example: a column [placeholder, 9, K, Q, ..., A] gives K to A as datarray
                    // and leaves [placeholder, 9]; the 9 is turned up later in the posted task.
                    if (t.no == 13) {
                        int listIndex = t.getListIndex();
                        // すべてそろっているとき
                        // foundationを探す
                        for (int z=0; z < foundationCount; z++) {
                            // Size 1 means only the placeholder, so only an empty foundation is
                            // chosen. When none is empty the run stays put, but b is still set,
                            // which ends the scan without calling checkNoMoves.
                            if (foundationPiles.get(z).size() == 1) {
                                // 向き先
                                Point pt = getCardPoint(z);

                                ArrayList<TCard> datarray = new ArrayList<TCard>();
                                ArrayList<Point> ptarray = new ArrayList<Point>();

                                for (TCard c : list) {
                                    if (datarray.size() > 0) {
                                        datarray.add(c);
                                        continue;
                                    }
                                    if (c == t) {
                                        datarray.add(c);
                                    }
                                }
                                // foundation
                                ArrayList<TCard> flist = foundationPiles.get(z);
                                int fromno = 0;
                                // fromno is the king's index in the source column, read before the
                                // cards are removed, for the move record below.
                                if (autoPlay.recording) {
                                    // 動かす前のindex
                                    fromno = tableauPiles.get(listIndex).indexOf(t);
                                }
                                for (TCard c : datarray) {
                                    // リストから削除
                                    list.remove(c);
                                    // 向き先を指定
                                    c.setListTypeIndex(1, z);
                                    // 移動先に配置
                                    flist.add(c);
                                    // 触らない。裏にはならない。
                                    c.touchable = false;
                                    ptarray.add(pt);
                                }
                                // Runs later from the view's task queue. It returns if the view is
                                // gone; otherwise it redraws, and turns up and enables the card
                                // now at the end of the source column when anything beyond the
                                // placeholder remains. It then moves the undo index back by two,
                                // commits, and tests for the win.
                                view.postTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized(Spiderette.this) {
                                            if (view == null) {
                                                return;
                                            }
                                            boolean animate = GameOptions.getInstance().autoMove;

                                            // The inner Runnable runs at once on the same thread,
                                            // and Java's reentrant monitor lets its synchronized
                                            // block nest inside the outer one on the same object.
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized(Spiderette.this) {
                                                        if (view == null) {
                                                            return;
                                                        }
                                                        refreshTableau(tableauPiles);

                                                        // タッチ可能に
                                                        ArrayList<TCard> srcList = list;
                                                        if (srcList != null && srcList.size() > 1) {
                                                            TCard c = srcList.get(srcList.size()-1);
                                                            if (c != null) {
                                                                c.touchable = true;
                                                                c.toOpen(false);
                                                            }
                                                        }
                                                        updateCardViews();
                                                        refreshColumn(listIndex, true);
                                                        MyUndoManager<CardUndoItem> um = CardGame.undoManager;
                                                        if (um != null) {
                                                            um.setIndex(um.getIndex() - 2);
                                                            CardGame.undoManager.commit();
                                                        }

                                                        // 勝ち判定
                                                        tryRemoveCompletedSuits();
                                                    }
                                                }
                                            }.run();
                                        }
                                    }
                                });
                                if (autoPlay.recording) {
                                    autoPlay.recordMove(0, listIndex, fromno, datarray.size(),
                                            1, z, 1);
                                }
                                AppBean.playSoundEffect("se_put_l");
                                // 移動実行
                                view.animateCardsTo(datarray, ptarray, 0.085f , 0.0f, true);
                                addScore(100);
                                break;
                            }
                        }
                        // b is set whenever a king completes a run, whether or not a foundation
                        // was free.
                        b=true;
                        break columnLoop;
                    }
                    b4n += 1;
                    ix -= 1;
                } else {
                    break;
                }
            }
        }
        if (b) {
            return;
        }
        checkNoMoves();
    }
//-----------------------------------------------------------------------------
    protected ArrayList<TCard> buildDealPile() {
        // Returns a copy of deckCards to deal from. First it gives each foundation a TCard(0,-1)
        // and each column a TCard(0,-2) as its index-0 placeholder, placed at its slot or row 0
        // and also added to allCards. These negative-type cards are what canStack accepts anything
        // onto and what the size > 1 and index > 0 checks elsewhere skip. If a pile list is
        // shorter than the count, the method returns early, with that last placeholder already in
        // allCards.
        ArrayList<TCard> dealPile = new ArrayList<TCard>();
        dealPile.addAll(deckCards);
        // 配置するカードを設定
        TCard tc;
        for (int i=0; i < foundationCount; i++) {
            tc = new TCard(0,-1);
            allCards.add(tc);
            if (foundationPiles.size() <= i) {
                return dealPile;
            }
            foundationPiles.get(i).add(tc);
            tc.setListTypeIndex(1, i);
            tc.setPoint(getCardPoint(i));
        }
        for (int i=0; i < columnCount; i++) {
            tc = new TCard(0,-2);
            allCards.add(tc);
            if (tableauPiles.size() <= i) {
                return dealPile;
            }
            tableauPiles.get(i).add(tc);
            tc.touchable = true;
            tc.setListTypeIndex(0, i);
            tc.setPoint(getPilePoint(i, 0));
        }
        return dealPile;
    }
//-----------------------------------------------------------------------------
    /**
     * カードハイライトクリア時
     */
    @Override
    protected void onCardHighlightCleared(TCard tc_) {
    }
//-----------------------------------------------------------------------------
    //  Controlled parameters
//-----------------------------------------------------------------------------
    public int getSuitCount() {
        // Ids 56, 57 and 40 are one-suit games and every other id counts as two. That choice sets
        // the column and foundation counts, the deck count, the deal and the layout.
        if (gameId.equals("56") || gameId.equals("57") || gameId.equals("40")) {
            return 1;
        }
        return 2;
    }
//-----------------------------------------------------------------------------
    @Override
    public boolean isUndoEnabled() {
        return true;
    }
//-----------------------------------------------------------------------------
    protected boolean allowsRedeal() {
        return false;
    }
//-----------------------------------------------------------------------------
    @Override
    public synchronized void updateLayoutForSize(int bw_, int bh_) {
        // Picks a card width from the view width w1, not bw_. In landscape the width splits into
        // 12 slots for one suit, or 15 for two (9+4+2, since landscape is always true inside that
        // branch). In portrait it splits into columnCount+2 = 9 or columnCount+1 = 11. Example:
        // 1200 pixels in landscape with two suits gives 80. lm and tb are zero margins.
        int w1 = view.getViewWidth();
        int h1 = view.getViewHeight();

        int lm = 0;
        int tb = 0;

        landscape = (bw_ > bh_);

        int cdw = 1;
        if (bw_ > bh_) {
            int div = 9;
            if (getSuitCount() == 1) {
                div += 3;
            } else {
                div += 4;
            }
            if (landscape && getSuitCount() == 2) {
                div += 2;
            }
            cdw = (w1 - lm - tb)/div;
        } else {
            if (getSuitCount() == 1) {
                cdw = (w1 - lm - tb)/(columnCount + 2);
            } else {
                cdw = (w1 - lm - tb)/(columnCount + 1);
            }
        }
        applyLayout(computeLayoutScale(cdw, w1, h1, 1.0f));
        positionBoard(w1, h1);
    }
//-----------------------------------------------------------------------------
    public float getCardScale() {
        return 0.95f;
    }
//-----------------------------------------------------------------------------
    @Override
    public boolean isAutoMoveEnabled() {
        return true;
    }
//-----------------------------------------------------------------------------
    @Override
    protected boolean allowsMultiMove() {
        return true;
    }
//-----------------------------------------------------------------------------
    // --------------------------------------------------------------
    // End of class

//-----------------------------------------------------------------------------
//	Spiderette's names for the piles, positions and KlondikeBase / CardGame members
//	(wasteCards here is the stock, CardGame's reserveCards; stockPile the hint list)
//-----------------------------------------------------------------------------
    ArrayList<TCard> wasteCards = super.reserveCards;
    /**
     * These initializers run once, after the base constructor and before the constructor body, so
     * each alias holds the list object the base field had then and does not follow a later
     * reassignment. wasteCards hides the inherited field of the same name.
     */
    ArrayList<TCard> stockPile = hintCards;
    ArrayList<TCard> allCards = bottomCards;
    ArrayList<TCard> deckCards;
    // the auto-play recorder (CardGame's autoPlay flag is not used here)
    AutoPlayManager autoPlay = autoPlayManager;
    boolean completeRowOn;
    /**
     * Set by hasNoMoves from collectingHints before each no-move check.
     */
    boolean autoEnabled;
    boolean landscape;
    int phase;
    int gap;
    int boardX;
    int originX;
    int originY;
    int thresholdY;
    int fanOffset;
    int spy;
    /**
     * Set to undoCount in applyScoreBonus just before addWinBonus divides by roundIndex+1.
     */
    int roundIndex;
    /**
     * Running score. bindAliases seeds it from score, and addScore writes it back to score after
     * each change.
     */
    int scoreTotal;

    @Override
    protected void bindAliases() {
        // deckCards and scoreTotal are taken here rather than in initializers; scoreTotal is a
        // copy of score as it stands at this call.
        super.bindAliases();
        deckCards = cards;
        scoreTotal = score;
    }

    @Override
    protected void resetGame() {
        super.resetGame();
        initializeState();
    }

    @Override
    public synchronized boolean undo() {
        // Undo goes through autoMoveNoUndo, so each successful undo also costs up to 2 points.
        return autoMoveNoUndo();
    }

    @Override
    protected Point getCardPosition(int loc_) {
        return getCardPoint(loc_);
    }

    @Override
    protected int getTableauBottom(int d_) {
        return getPileBottomY(d_);
    }

    @Override
    protected boolean hasNoMoves() {
        // Hint collection switches isNoMovePossible into hint mode, where found moves are reported
        // through autoMoveCard instead of ending the search.
        autoEnabled = collectingHints;
        return isNoMovePossible();
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        // For this game the stuck check is the win test.
        return tryRemoveCompletedSuits();
    }

    @Override
    protected void layoutCards(int w_, int h_) {
        // Order matters: layoutBoard fills the fields, including the landscape overrides it makes
        // after layoutLandscape, and setBaseLayout then publishes them.
        layoutBoard(w_, h_);
        setBaseLayout();
    }

    /**
     * KlondikeBase's landscape arrangement, on Spiderette's layout fields.
     */
    @Override
    protected void layoutLandscape(int w_, int h_) {
        // The base works from its own layout fields, so the current values are pushed first, and
        // its results are copied back into this class's fields afterwards.
        setBaseLayout();
        // the foundations' rows are fitted below the top that layoutBoard gives them afterwards
        foundationY = (int)(TCard.getStandardHeight() * 0.2f);
        super.layoutLandscape(w_, h_);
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
    protected boolean isTableauMove(AutoPlayManager.PlayItem tm_) {
        return isFullSuitItem(tm_);
    }

    @Override
    protected boolean canStackCards(TCard cc1_, TCard cc2_) {
        // Same-suit rule for canStackCards, while canStack ignores suit.
        return canStackSameSuit(cc1_, cc2_);
    }

    /**
     * No waste: the stock deals onto the columns (dealStock), so nothing draws it by itself.
     */
    @Override
    protected boolean usesWaste() {
        return false;
    }

    /**
     * A foundation takes only a full run (moveCompletedSequenceToFoundation), never a single card.
     */
    @Override
    protected boolean isSequential(TCard prev, TCard next) {
        return false;
    }

    @Override
    protected void setupCards() {
        dealInitialCards();
    }

    @Override
    protected ArrayList<TCard> createDeck() {
        // Each call also adds a fresh set of placeholders to the piles and allCards.
        return buildDealPile();
    }

    @Override
    protected void applyScoreBonus() {
        roundIndex = undoCount;
        addWinBonus();
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x_, float y_) {
        return getCardsAt(x_, y_);
    }

    @Override
    protected void checkAutoCollect() {
        checkCompletedSequences();
    }

    @Override
    protected void collectCompletedRuns() {
        moveCompletedSequenceToFoundation();
    }

    @Override
    protected boolean moveStack(ArrayList<TCard> array_, TCard ts_, float df_) {
        // Goes through onCardsDropped, so each successful stack move costs a point.
        return onCardsDropped(array_, ts_, df_);
    }

    @Override
    public int deckCount() {
        // 1 or 2 decks, matching getSuitCount.
        return getSuitCount();
    }

    @Override
    protected boolean isRedealAllowed() {
        return allowsRedeal();
    }

    @Override
    public float getScaleFactor() {
        return getCardScale();
    }

    /**
     * These private methods, down to the end of the class, each forward one call to a base method
     * under another name and add no logic.
     */
    private boolean isCardMovable(TCard card) {
        return isMovable(card);
    }

    private void clearSelection() {
        handleNoMoves();
    }

    private void markSolved() {
        onGameClear();
    }

    private int computeBoardTop(int width, int height) {
        return calcSpacing(width, height);
    }

    private boolean isLandscape() {
        return isCompactMode();
    }

    private boolean isTopAligned() {
        return isRightAligned();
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

    private void highlightCard(TCard card) {
        wiggleCard(card);
    }

    private void dealStock() {
        dealToColumns();
    }

    /**
     * Calls super.findCardList explicitly: findCardList is overridden above to go through
     * getCardsAt to here, so a plain call would recurse without end.
     */
    private ArrayList<TCard> findCardsAt(float x, float y) {
        return super.findCardList(x, y);
    }

    private boolean isInputEnabled() {
        return isTimerRunning();
    }

    private void pickUpCard(TCard card) {
        tryTapMove(card, 0);
    }

    private void refreshTableau(ArrayList<ArrayList<TCard>> lists) {
        refreshColumns(lists);
    }

    private void updateCardViews() {
        refreshView();
    }

    private void checkNoMoves() {
        finishMove();
    }

    private Point getPilePoint(int col, int row) {
        return getTableauPoint(col, row);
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
