/*
 * Runs a two-deck game on top of TableauBase with four shuffle piles, eight alignment piles, two
 * reserve piles and a leftover stock with an open row. Each card records its list type (0 shuffle,
 * 1 alignment, 2 leftover, 3 leftover open, 4 reserve) and its index, and moveCardTo rewrites both
 * whenever it moves a card between lists. Alignment piles 0–3 build upward from 1 and piles 4–7
 * build downward from 13, and a pile is marked fixed once 13 cards sit on its base card. A
 * successful moveToFoundation out of a shuffle pile sets stockMovePending, which the pending-move
 * hooks expose as stockMoved; each column change refills an empty shuffle pile from the leftover.
 * saveState and restoreState carry every pile through a Bundle and rebuild the cards and baseCards
 * lists from it.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class AcesAndKings extends TableauBase {

    /**
     * One list per reserve pile, with the last element as the top. Only that top card is
     * hit-tested, auto-moved or shown to the player as playable.
     */
    ArrayList<ArrayList<TCard>> reservePiles = new ArrayList<>();
    int firstPileX; // reservePiles.get(0)のx座標
    int otherPileX; // reservePiles.get(1)のx座標

    /**
     * Top y of both reserve piles. layoutCards sets it to the shuffle row's first y in portrait
     * and to alignmentY in landscape.
     */
    int alignmentBaseY;
    /**
     * Horizontal gap between alignment piles. It never exceeds a fifth of a card width.
     */
    int alignmentSpacing;
    /**
     * Set when a card leaves a shuffle pile through moveToFoundation. The pending-move hooks copy
     * it into stockMoved for the length of their refresh and then clear it.
     */
    boolean stockMovePending;
    /**
     * getReservePoint treats pile 0 as the left column and any other pile as the right one, and
     * isInstantItem reads piles 0 and 1 directly, so a different count needs those updated too.
     */
    private int reservePileCount = 2;

    public AcesAndKings(CardGameView view, String params) {
        super(view, params);
        useLeftover = true;
        useReserve = true;
        easyStockOpen = GameOptions.getInstance().easyStockOpen;
        shufflePileCount = 4;
        alignmentPileCount = 8;
        // Each of these loops has an empty body. addListAndSum is called with the counter and step
        // 1, and its return value becomes the next counter. The setup code later calls get(i) for
        // every pile, so one list per pile must exist when these loops finish.
        for (int i = 0; i < shufflePileCount; i = MiscUtils.addListAndSum(shufflePiles, i, 1)) {}
        for (int i = 0; i < alignmentPileCount; i = MiscUtils.addListAndSum(alignmentPiles, i, 1)) {}
        for (int i = 0; i < reservePileCount; i = MiscUtils.addListAndSum(reservePiles , i, 1)) {}
    }

    @Override
    public int deckCount() { return 2; }

    @Override
    protected int getStackCount() { return 1; }

    @Override
    public float getOverlapRatio() { return 1f / 2f; }

    @Override
    public void resetPendingMove() {
        // stockMoved is visible to the base reset only while the call runs. Both flags are cleared
        // afterwards so they do not carry into the next move.
        stockMoved = stockMovePending;
        super.resetPendingMove();
        stockMoved = false;
        stockMovePending = false;
    }

    @Override
    public void finishPendingMove() {
        // Uses the same flag handling as resetPendingMove but runs refreshState instead of the
        // base implementation.
        stockMoved = stockMovePending;
        refreshState();
        stockMoved = false;
        stockMovePending = false;
    }

    @Override
    protected void setupCards() {
        Objects.requireNonNull(gameView);
        // Works on a copy, so the remove(0) calls below consume dealt cards without shrinking the
        // cards list.
        ArrayList<TCard> deck = new ArrayList<>();
        deck.addAll(cards);

        // 4つのShuffle列にEmptyカードを配置
        for (int i = 0; i < shufflePileCount; i++) {
            // Every shuffle pile keeps an empty base card at index 0. refreshBoard,
            // fillEmptyShuffle and restoreState all rely on that position.
            TCard card = new TCard(0, -2);
            baseCards.add(card);
            shufflePiles.get(i).add(card);
            card.touchable = true;
            card.setListTypeIndex(0, i);
            card.setPoint(getShufflePoint(i, 0));
        }
        // 8つのAlignment列にEmptyカードを配置
        for (int i = 0; i < alignmentPileCount; i++) {
            TCard card = new TCard(0, -2);
            baseCards.add(card);
            alignmentPiles.get(i).add(card);
            card.setListTypeIndex(1, i);
            card.touchable = true;
            card.setPoint(getAlignmentPoint(i));
            // The base's tableNo is the value the first real card must match: 1 for piles 0–3 and
            // 13 for piles 4–7, through isSequential.
            card.setTableNo(i < alignmentPileCount / 2 ? 1 : 13);
        }
        // Shuffle列にカードを1枚ずつ配置
        for (int i = 0; i < shufflePileCount; i++) {
            // Deals one card onto each shuffle pile, on top of its base card.
            TCard card = deck.remove(0);
            card.toOpen(false);
            card.touchable = true;
            dealToShuffle(card, i, 0, 0f);
        }
        // Reserveカードを13枚ずつ配置
        int i = -1;
        for (ArrayList<TCard> pile : reservePiles) {
            i++;
            int row = -1;
            for (int j = 0; j < 13; j++) {
                TCard card = deck.remove(0);
                card.toOpen(false);
                card.setListTypeIndex(4, i);
                card.touchable = true;
                pile.add(card);
                row++;
                card.setPoint(getReservePoint(i, row));
            }
        }
        // 残りはleftover列
        dealToLeftover(deck, false, 0f, 3);
        // Starts the deal only after every pile has been filled and positioned.
        startDeal();
    }

    /**
     * The shuffle piles (getShufflePoint) are centred by updateCardGap, cardGapX apart, from
     * shuffleY down in steps of cardGapY.
     */
    @Override
    protected Point getTableauPoint(int col, int row) {
        return new Point(tableauX + (TCard.getStandardWidth() + cardGapX) * col, shuffleY + cardGapY * row);
    }

    protected Point getReservePoint(int pileNo, int row) {
        // Each reserve card sits 30% of a card height below the one before it. For a card height
        // of 100 the margin is 30, so row 3 lands at alignmentBaseY + 90.
        int margin = (int) (TCard.getStandardHeight() * 0.3f);
        return (pileNo == 0) ?new Point(firstPileX, alignmentBaseY + margin * row) :
                new Point(otherPileX ,alignmentBaseY + margin * row);
    }

    @Override
    protected void refreshBoard() {
        Objects.requireNonNull(gameView);

        Point p;
        for (TCard c : cards ) {
            // Reloads both the playing cards and the empty base cards before any of them is
            // repositioned.
            c.load(null);
        }
        for (TCard c : baseCards) {
            c.load(null);
        }
        // Shuffle列のカードのx,y座標を設定
        int row = -1;
        for (ArrayList<TCard> t : shufflePiles) {
            row++;
            // Starting at -2 puts both the base card (-1, clamped to 0) and the first real card
            // (0) at row 0. The base therefore lies under the first card, and later cards step
            // down rows 1, 2 and so on.
            int i = -2;
            for (TCard c : t) {
                p = getShufflePoint(row, ++i < 0 ?0 :i);
                c.setPoint(p);
            }
        }
        // Alignment列のカードのx,y座標を設定
        row = -1;
        for (ArrayList<TCard> t : alignmentPiles) {
            row++;
            for (TCard c : t) {
                p = getAlignmentPoint(row);
                c.setPoint(p);
            }
        }
        // Leftover列のカードのx,y座標を設定
        for (TCard c : leftover) {
            p = getLeftoverPoint();
            c.setPoint(p);
        }
        // Leftover Open列のカードのx,y座標を設定
        for (TCard c : leftoverOpen) {
            p = getLeftoverPoint();
            // Each open leftover card is shifted from the leftover position by an offset computed
            // from its value1.
            Vector2 v = getOpenCardOffset(c, 1, c.getValue1());
            p.x += v.x;
            p.y += v.y;
            c.setPoint(p);
            updateCardOrder(c);
        }
        // Reserve列のカードのx,y座標を設定
        row = -1;
        for (ArrayList<TCard> pile : reservePiles) {
            row++;
            int i = -1;
            for (TCard c : pile) {
                i++;
                c.setPoint(getReservePoint(row, i));
            }
        }

        for (int j = 0; j < shufflePiles.size(); j++){
            layoutShufflePile(j, false);
        }
    }

    @Override
    protected void layoutCards(int screenWidth, int screenHeight) {
        // cardGapY is set before updateCardGap runs, and alignmentSpacing is read from cardGapX
        // after it.
        cardGapY = (int) (TCard.getStandardHeight() * 0.5);
        updateCardGap(screenWidth);
        // For example, with a card width of 100 and cardGapX of 30, the spacing becomes min(30,
        // 20) = 20.
        alignmentSpacing = (int) Math.min(cardGapX, TCard.getStandardWidth() * 0.2f);
        // In layoutMode 1, baseX sits 1.5 card widths left of the right-edge card position and the
        // score goes to the origin. Otherwise baseX is 1.5 widths from the left edge and
        // setScorePosition places the score. In landscape, baseX moves a further 0.3 width toward
        // the middle.
        if (1 == layoutMode) {
            baseX = (int) (MiscUtils.subtractCardWidth(screenWidth, 10) - TCard.getStandardWidth() * 1.5f);
            scoreView.setPosition(0f, 0f);
            if (screenWidth > screenHeight) {
                baseX = (int) (baseX - TCard.getStandardWidth() * 0.3f);
            }
        } else {
            baseX = (int) (10 + TCard.getStandardWidth() * 1.5f);
            if (screenWidth > screenHeight) {
                baseX = (int) (baseX + TCard.getStandardWidth() * 0.3f);
            }
            MiscUtils.setScorePosition(scoreView, screenWidth, 0f);
        }

        // 上部パイルの座標を計算
        alignmentY = (int) (getHeaderHeight(screenWidth, screenHeight) + Score.baseSize);
        alignmentX = marginX;

        // Alignment列のx座標を設定
        alignmentX = (screenWidth - ((TCard.getStandardWidth() + alignmentSpacing) * alignmentPileCount - alignmentSpacing)) / 2;

        // Shuffle列の座標を計算
        shuffleY = (int)(alignmentY + TCard.getStandardHeight() * 1.2);

        // Reserve列の座標を計算
        firstPileX = 10;
        // Places the right reserve column with MiscUtils.subtractCardWidth, using a margin of 10
        // from the right edge.
        otherPileX = MiscUtils.subtractCardWidth(screenWidth, 10);

        // Reserve列のy座標を計算
        alignmentBaseY = shuffleY;
        if (screenWidth < screenHeight) {
            // 縦モードならShuffle列を下にずらす
            shuffleY = (int)(shuffleY + TCard.getStandardHeight() * 1.1f);
            baseY = (int)Math.min(shuffleY + TCard.getStandardHeight() * 2.5f,
                    screenHeight - TCard.getStandardHeight() * 1.2f);
        } else {
            baseY = (int)(alignmentBaseY + TCard.getStandardHeight() * 1.5f);
            alignmentBaseY = alignmentY;
            if (easyStockOpen) {
                shuffleY = (int)(shuffleY + TCard.getStandardHeight() * 0.4f);
            }
        }
    }

    @Override
    protected int[] takeFromReserve(TCard src) {
        // Handles reserve cards only and returns null for any other list type. The result is {pile
        // index, position in pile}, with the position reported as 0 when keepOrder is off. The
        // card is removed from its pile before the method returns.
        if (src.getListType() == 4) {
            ArrayList<TCard> pile = reservePiles.get(src.getListIndex());
            int[] fromIndexes = {src.getListIndex(), playOptions.keepOrder? pile.indexOf(src) :0};
            pile.remove(src);
            return fromIndexes;
        }
        return null;
    }

    @Override
    protected int[] takeFromReserveForDrag(TCard src) {
        if (src.getListType() == 4) {
            ArrayList<TCard> pile = reservePiles.get(src.getListIndex());
            int[] fromIndexes = {src.getListIndex(), playOptions.keepOrder ?pile.indexOf(src) : 0};
            pile.remove(src);
            return fromIndexes;
        }
        if (src.getListType() == 2) {
            // A leftover card always reports pile index 0, because there is only one leftover
            // list.
            int[] fromIndexes = {0, playOptions.keepOrder ? leftover.indexOf(src) :0};
            leftover.remove(src);
            return fromIndexes;
        }
        return null;
    }

    @Override
    protected void resetGame() {
        super.resetGame();
        // Runs after the base reset, so this game always starts with no redeals, whatever value
        // the base reset sets.
        redealsLeft = 0;
    }

    @Override
    protected int findDropColumn(TCard src, int dropTo) {
        return findDropColumn(alignmentPiles, src, dropTo);
    }

    @Override
    protected int findDropColumn(ArrayList<ArrayList<TCard>> dest, TCard card, int alignment) {
        // With a given pile, only that pile is tested. A matching first card needs the pile to
        // hold just its base card, and otherwise the top card must accept it. Every alignment pile
        // holds its base card, so lastIndex is at least 1.
        if (alignment >= 0) {
            int no = alignmentPiles.get(alignment).get(0).tableNo;
            if (card.no == no && dest.get(alignment).size() == 1) {
                return alignment;
            }
            int lastIndex = dest.get(alignment).size();
            if (isSequential(dest.get(alignment).get(lastIndex - 1), card)) {
                return alignment;
            }
        } else {
            // 基準札（tableNo）と一致するカードは空の列を優先する。
            for (int i = 0; i < alignmentPileCount; i++) {
                int no = alignmentPiles.get(i).get(0).tableNo;
                if (card.no == no && dest.get(i).size() == 1) {
                    return i;
                }
            }
            // The fallback scans piles 0–7 in order and returns the first pile whose top card
            // accepts the card.
            for (int i = 0; i < alignmentPileCount; i++) {
                int lastIndex = dest.get(i).size();
                if (lastIndex > 0) {
                    if (isSequential(dest.get(i).get(lastIndex - 1), card)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    protected Point getAlignmentPoint(int row) {
        Point p = new Point();
        // x comes from MiscUtils.scaleSum using the card width, alignmentSpacing, the pile index
        // and alignmentX. Every alignment pile shares alignmentY.
        p.x = MiscUtils.scaleSum(TCard.getStandardWidth(), alignmentSpacing, row, alignmentX);
        p.y = alignmentY;
        return p;
    }

    @Override
    protected synchronized boolean moveToFoundation(TCard card, int dest, boolean animation) {
        // The list type has to be read before the move, because the move overwrites it with the
        // destination's type.
        int orgIndex = card.getListType();
        boolean ret = super.moveToFoundation(card, dest, animation);
        if (ret && orgIndex == 0) {
            stockMovePending = true;
        }
        return ret;
    }

    @Override
    protected synchronized void onColumnChanged(int pileNo, boolean reverse) {
        if (reverse) {
            // A reverse change lays the pile out again first. After that, an empty shuffle pile is
            // refilled from the leftover.
            layoutShufflePile(pileNo, true);
        }
        fillEmptyShuffle();
    }

    private void fillEmptyShuffle() {
        // Shuffle列が空になったら Leftover列を1枚開いた状態でShuffle列移動
        for (int i = 0; i < shufflePileCount; i++) {
            // size > 1 means the pile holds a real card above its base card.
            if (shufflePiles.get(i).size() > 1) {
                continue;
            }
            int lastIndex = leftover.size();
            // Index 0 of leftover is its base card, so more than one entry means at least one real
            // card is available. The top card is opened and dropped onto the shuffle pile's base
            // card.
            if (lastIndex > 1) {
                TCard shuffle = shufflePiles.get(i).get(0);
                ArrayList<TCard> moveList = new ArrayList<>();
                TCard c = leftover.get(lastIndex - 1);
                c.toOpen(false);
                moveList.add(c);
                dropCardsOn(moveList, shuffle, 0.17f);
            }
            // Stops after the first empty shuffle pile, whether or not a card could be moved, so
            // each call refills at most one pile.
            break;
        }
        // Runs whether or not a card was dropped.
        refreshState();
    }

    @Override
    protected boolean hasNoMoves() {
        // Reserve列からの自動移動
        for (ArrayList<TCard> pile : reservePiles) {
            int lastIndex = pile.size();
            if (lastIndex > 0) {
                TCard lastCard = pile.get(lastIndex - 1);
                if (canAutoMove(lastCard)) {
                    // Without instantMove, only the first movable reserve top is queued, and the
                    // method returns false straight away. With instantMove, every movable top
                    // moves immediately and the scan continues.
                    if (!instantMove) {
                        queueAutoMove(lastCard, -1);
                        return false;
                    }
                    autoMoveCard(lastCard, null);
                }
            }
        }
        // テーブル内自動移動処理
        boolean ret = autoMoveTableau();

        // Shuffle列への移動
        for (ArrayList<TCard> pile : reservePiles) {
            int lastIndex = pile.size();
            if (lastIndex > 0) {
                TCard lastCard = pile.get(lastIndex - 1);
                // canStack only accepts an empty base card outside gameState 3. isColumnFull(1, i)
                // is also true once the pile holds a real card, so a reserve top can only go to an
                // empty shuffle pile.
                for (int i = 0 ; i < shufflePileCount; i++) {
                    int size = shufflePiles.get(i).size();
                    TCard topCard = shufflePiles.get(i).get(size - 1);
                    if (canStack(lastCard, topCard) && !isColumnFull(1, topCard.getListIndex())) {
                        if (!instantMove) {
                            return false;
                        }
                        autoMoveCard(lastCard, null);
                    }
                }
            }
        }
        // No moves are reported only when autoMoveTableau returned true and the leftover cannot be
        // drawn. While the leftover is drawable, the card returned by getReverseIndex(leftover, 1)
        // is auto-moved, but only when no moves are pending.
        if (ret) {
            if (canDrawLeftover()) {
                if (pendingMoves.size() == 0) {
                    autoMoveCard((TCard) MiscUtils.getReverseIndex(leftover, 1), null);
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void moveCardTo(TCard card, int function, int pileType, boolean touchable) {
        // The card is first removed from the list its current type and index point to. An
        // alignment card also loses its fixed flag here.
        int listType = card.getListType();
        switch (listType) {
            case 0:
                shufflePiles.get(card.getListIndex()).remove(card);
                break;
            case 1:
                alignmentPiles.get(card.getListIndex()).remove(card);
                card.toFixed(false);
                break;
            case 2:
                leftover.remove(card);
                break;
            case 3:
                leftoverOpen.remove(card);
                break;
            case 4:
                reservePiles.get(card.getListIndex()).remove(card);
                break;
        }
        // The new type and index are set before the card is added, so the alignment case reads the
        // destination pile back through getListIndex.
        card.setListTypeIndex(function, pileType);
        switch (function) {
            case 0:
                ArrayList<TCard> t = shufflePiles.get(pileType);
                t.add(card);
                onCardAdded(listType, t, card);
                break;
            case 1:
                t = alignmentPiles.get(card.getListIndex());
                t.add(card);
                // A size of 14 means the base card plus 13 cards, which makes the pile complete
                // and fixes its top card.
                boolean fix = t.size() == 14;
                card.toFixed(fix);
                break;
            case 2:
                leftover.add(card);
                break;
            case 3:
                // Pads leftoverOpen with TCard(0, -1) placeholders until pileType is a valid
                // insert index. For example, with a size of 1 and pileType 3, two placeholders are
                // added and the card is inserted at 3.
                while(pileType > leftoverOpen.size()) {
                    leftoverOpen.add(new TCard(0, -1));
                }
                leftoverOpen.add(pileType, card);
                onCardAdded(listType, leftoverOpen, card);
                break;
            case 4:
                reservePiles.get(card.getListIndex()).add(card);
        }
        card.touchable = touchable;
            updateCardOrder(card);
    }

    @Override
    protected boolean isSequential(TCard src, TCard dest) {
        // A base card accepts only its tableNo. Above that, the pile index decides the direction:
        // piles 0–3 accept one more (5 then 6) and piles 4–7 one less (5 then 4).
        if (src.type < 0) {
            return src.tableNo == dest.no;
        } else if (src.getListIndex() < alignmentPileCount / 2) {
            return src.no + 1 == dest.no;
        } else {
            return src.no - 1 == dest.no;
        }
    }

    @Override
    protected boolean canStack(TCard src, TCard dest) {
        // Outside gameState 3, a card can only be stacked on an empty pile's base card (type -2).
        return (gameState == 3)? true : dest.type == -2;
    }

    @Override
    protected boolean isInstantItem(AutoPlayManager.PlayItem sugg) {
        // True while any reserve card remains and some shuffle pile holds only its base card.
        if (reservePiles.get(0).size() > 0 || reservePiles.get(1).size() > 0) {
            for (int i = 0; i < shufflePileCount; i++) {
                if (shufflePiles.get(i).size() <= 1) {
                    return true;

                }
            }
        }
        return false;
    }

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        SparseArray<ArrayList<ArrayList<TCard>>> pileList = super.getStackArrays();
        if (reservePiles.size() > 0) {
            // Registers the reserve piles under key 4, which matches their list type.
            pileList.put(4, reservePiles);
        }
        return pileList;
    }

    @Override
    public boolean isUndoEnabled() {
        return true;
    }

    @Override
    protected boolean isMovable(TCard c) {
        return c.isVisible();
    }

    @Override
    protected boolean handleInvalidMove(TCard c) {
        // Unless touchMode is 2, an invalid move only plays the cancel sound. In touchMode 2,
        // reserve cards try moveToAnyPile, and every other card falls back to the base handling.
        if (GameOptions.getInstance().touchMode != 2) {
            AppBean.playSoundEffect("se_cancel");
            return false;
        }
        if (c.getListType() != 4) {
            return super.handleInvalidMove(c);
        }
        return moveToAnyPile(c, -1);
    }

    @Override
    protected boolean isTableauMove(AutoPlayManager.PlayItem suggestion) {
        // A suggestion counts as a tableau move only when it comes from type 2 and goes to type 0.
        return (suggestion.from.type == 2 && suggestion.to.type == 0);
    }

    @Override
    protected boolean isColumnFull(int size, int pile) {
        // 移動後に列へ2枚以上残るか調べる。
        int remaining = (shufflePiles.get(pile).size() + size) - 1;
        // For example, a pile with only its base card (size 1) receiving one card gives 1
        // remaining, so it is not full. A pile that already holds a real card (size 2) gives 2
        // remaining, so it is full.
        return (remaining > 1);
    }

    @Override
    protected synchronized boolean dealIfStuck() {
        if (gameState == 3) return false;
        // Any real leftover card beyond the base, any open card, or any reserve card means play
        // continues, and the method returns false.
        if (leftover.size() > 1) {
            resumePlay();
            return false;
        }
        if (leftoverOpen.size() != 0) {
            resumePlay();
            return false;
        }
        for (ArrayList<TCard> pile : reservePiles) {
            if (pile.size() > 0) {
                resumePlay();
                return false;
            }
        }
        // Once every source is exhausted outside the final round, no pending moves leads either to
        // finishing a cleared game or to resuming play. Pending moves lead to a redeal attempt,
        // and to game over if that fails. In the final round, only a cleared game finishes. True
        // is returned only when finishGame runs.
        if (!finalRound) {
            if (!hasPendingMoves()) {
                // ゲーム終了を判定
                if (isCleared()) {
                    finishGame();
                    return true;
                } else {
                    resumePlay();
                    return false;
                }
            } else {
                if (tryRedeal()) {
                    return false;
                }
                showGameOver();
            }
            return false;
        } else if (isCleared()) {
            finishGame();
            return true;
        }
        return false;
    }

    @Override
    protected void updateCardIndices(ArrayList<TCard> t, ArrayList<TCard> ft,
                                  AutoPlayManager.PlayItem sugg) {
        super.updateCardIndices(t, ft, sugg);
        // After the base update, the fixed flag on each alignment row touched by the move, as
        // source or destination, is brought back in line with that pile's size.
        if (sugg.from.type == 1) {
            updateAlignmentFixed(sugg.from.row);
        }
        if (sugg.to.type == 1) {
            updateAlignmentFixed(sugg.to.row);
        }
    }

    @Override
    protected boolean tryMoveToOtherAlignment(ArrayList<TCard> src,
                                              int dropTo, boolean fitDrop, boolean dropOnlyWhenFitAll) {
        TCard card = src.get(0);
        if (card.getListType() == 1) {
            // テーブル上からの移動の場合は他のテーブルへの直接移動を先に試す。
            int i = card.getListIndex();
            // Scans the other alignment piles cyclically, starting just after the card's own pile.
            // From pile 6 of 8 the order is 7, 0, 1 … 5, and the scan stops on reaching 6. The
            // first pile whose top card accepts the dragged group's first card receives it.
            int pos = i + 1;
            while (true) {
                if (pos >= alignmentPileCount) {
                    pos = 0;
                }
                if (pos == card.getListIndex()) {
                    break;
                }
                TCard topCard = (TCard) MiscUtils.getReverseIndex(alignmentPiles.get(pos), 1);
                if (isSequential(topCard, card)) {
                    return moveToFoundation(card, pos, true);
                }
                pos++;
            }
        }
        // 見つからなければ通常の処理
        return super.tryMoveToOtherAlignment(src, dropTo, fitDrop, dropOnlyWhenFitAll);
    }

    @Override
    protected void updateAlignmentFixed(int pile) {
        ArrayList<TCard> t = alignmentPiles.get(pile);
        // The base card keeps the pile non-empty, so index is never negative. Only the top card's
        // flag is set or cleared.
        int index = t.size() - 1;
        TCard fixCard = t.get(index);
        if (t.size() == 14) {
            fixCard.toFixed(true);
        } else if (fixCard.isFixed()) {
            fixCard.toFixed(false);
        }
    }

    @Override
    protected void onCardMoved(TCard card) {
        super.onCardMoved(card);
        // Any card that has moved stops being fixed, whichever pile it lands on.
        card.toFixed(false);
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        long time = bundle.getLong("time", -1);
        // A missing "time" entry defaults to -1, so a bundle without it restores nothing.
        if (time < 0) {
            return;
        }
        accumulatedTime = time;
        super.restoreState(bundle);
        shufflePiles = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("shuffle");
        alignmentPiles =(ArrayList<ArrayList<TCard>>) bundle.getSerializable("alignment");
        leftover = (ArrayList<TCard>) bundle.getSerializable("leftover");
        leftoverOpen = (ArrayList<TCard>) bundle.getSerializable("leftoverOpen");
        // leftover and leftoverOpen are CardGame's stock and waste under this game's names.
        reserveCards = leftover;
        wasteCards = leftoverOpen;
        reservePiles = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("reserve");
        if (undoManager != null) {
            undoManager.restoreState(bundle);
        }
        // カードリストを再構築
        for (ArrayList<TCard> t : shufflePiles) {
            // Entry 0 of each shuffle and alignment pile is its base card and goes back to
            // baseCards. Every later entry is a playing card.
            TCard emptyCard = t.get(0);
            baseCards.add(emptyCard);
            for (int i = 1; i < t.size(); i++) {
                TCard card = t.get(i);
                cards.add(card);
            }
        }
        for (ArrayList<TCard> t : alignmentPiles) {
            TCard emptyCard = t.get(0);
            baseCards.add(emptyCard);
            for (int i = 1; i < t.size(); i++) {
                TCard card = t.get(i);
                cards.add(card);
            }
        }
        // The leftover's first entry is likewise its base card. All open and reserve entries go to
        // cards.
        baseCards.add (leftover.get(0));
        for (int i = 1; i < leftover.size(); i++) {
            TCard card = leftover.get(i);
            cards.add(card);
        }
        for (int i = 0; i < leftoverOpen.size(); i++) {
            TCard card = leftoverOpen.get(i);
            cards.add(card);
        }

        for (ArrayList<TCard> pile : reservePiles) {
            for (int i = 0; i < pile.size(); i++) {
                TCard card = pile.get(i);
                cards.add(card);
            }
        }
        // The fixed flag is re-applied to the top card of each alignment pile holding 14 entries,
        // the base card plus 13.
        for (ArrayList<TCard> t : alignmentPiles) {
            int index = t.size();
            if (index == 14) {
                t.get(index - 1).toFixed(true);
            }
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // Nothing is written unless the game is playable. The key names must stay in step with
        // restoreState.
        if (!isPlayable()){
            return;
        }
        super.saveState(bundle);
        bundle.putSerializable("shuffle", shufflePiles);
        bundle.putSerializable("alignment", alignmentPiles);
        bundle.putSerializable("leftover", leftover);
        bundle.putSerializable("leftoverOpen", leftoverOpen);
        bundle.putSerializable("reserve", reservePiles);
        bundle.putInt("restLeftover", redealsLeft);
        if(undoManager != null) {
            undoManager.saveState(bundle);
        }
    }

    @Override
    public boolean onDrop(ArrayList<TCard> cards, TCard dest) {

        if (!isPlayable()) {
            return false;
        }

        int dropTo = dest.getListType();
        // A drop on a shuffle pile goes through dropCardsOn and plays a sound on success. Only a
        // single card can be dropped on an alignment pile, where it goes through moveToFoundation
        // for that pile. Any other drop returns false.
        if (dropTo == 0) {
            if (dropCardsOn(cards, dest, 0.1f)) {
                AppBean.playSoundEffect("se_put_s");
                return true;
            }
        } else if (cards.size() == 1 && dest.getListType() == 1) {
            TCard card = cards.get(0);
            return moveToFoundation(card, dest.getListIndex(), true);
        }
        return false;
    }

    @Override
    public synchronized boolean onSingleTap(TCard tc) {
        if (super.onSingleTap(tc)) return true;
        // The tap counts as handled even when the game is not playable.
        if (!isPlayable()) return true;
        switch (tc.getListType()) {
            case 0:
                // 表側なら動かす。
                ArrayList<TCard> t = shufflePiles.get(tc.getListIndex());
                // Only a shuffle pile's top card responds. A closed card is opened, and an open
                // one is sent to any alignment pile or handed to handleInvalidMove.
                boolean isTopCard = tc == t.get(t.size() - 1);
                if (!isTopCard) {
                    break;
                }
                if (tc.isClose()) {
                    tc.toOpen(true);
                } else {
                    if (!moveToFoundation(tc, -1, true)) {
                        handleInvalidMove(tc);
                    }
                }
                break;
            case 2:
                // Leftover列をめくる
                drawLeftover();
                break;
            case 3:
                // A card with no above 0 is played. Otherwise, once the leftover holds only its
                // base card, the whole open row is dealt back into the leftover.
                if (tc.no > 0) {
                    // Leftover Openカードは動かす。
                    if (!moveToFoundation(tc, -1, true)) {
                        handleInvalidMove(tc);
                    }
                } else if (leftover.size() <= 1) {
                    // Leftoverが空ならOpen列を戻す
                    dealToLeftover(leftoverOpen, true, 0f, 3);
                }
                break;
            case 4:
                if (tc.no > 0) {
                    if (!moveToFoundation(tc, -1, true)) {
                        handleInvalidMove(tc);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onDragStart(TCard tc) {
        // While busy, it returns true without the other checks. Otherwise, base cards (type < 0)
        // and unopened cards cannot be dragged.
        if (isBusy(null)) {
            return true;
        }
        if (tc.type < 0) {
            return false;
        }
        if (!tc.isOpen()) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y) {
        ArrayList<TCard> ts = super.findCardList(x, y);
        if (ts != null) {
            return ts;
        }
        // When the base lookup finds nothing, only the top of each reserve pile is hit-tested, and
        // it is returned as a one-card list.
        for (ArrayList<TCard> pile : reservePiles) {
            if (pile.size() > 0) {
                TCard c = pile.get(pile.size() - 1);
                if (c.contains(x, y)) {
                    ts = new ArrayList<>();
                    ts.add(c);
                    return ts;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized TCard findCardAt(float x, float y) {
        TCard card = super.findCardAt(x, y);
        if (card != null) {
            return card;
        }
        // Checks reserve tops after the base lookup, in the same way as findCardList.
        for (ArrayList<TCard> pile : reservePiles) {
            if (pile.size() > 0) {
                TCard c = pile.get(pile.size() - 1);
                if (c.contains(x, y)) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void releaseView() {
        if (reservePiles != null) {
            // The reserve lists are cleared before the base view release.
            reservePiles.clear();
        }
        super.releaseView();
    }

    @Override
    public synchronized void updateLayoutForSize(int screenWidth, int screenHeight) {
        // The margin divides the board size by the shuffle count plus 11 in landscape, or plus 6
        // in portrait. It is then cut to 90% in landscape. For a landscape board of 1500, that
        // gives 1500 / 15 = 100, then 90.
        int n = screenWidth > screenHeight ? 11 :6;
        int margin = gameView.getBoardSize() / (shufflePileCount + n);
        if (screenWidth > screenHeight) {
            margin = (int)(margin * 0.9f);
        }
        setCardSize(calcCardSize(margin, screenWidth, screenHeight, 1f));
        applyLayout(screenWidth, screenHeight);
    }
}
