/*
 * Runs a Bisley-style solitaire with eight foundations and 12 or 13 face-up tableau columns, dealt
 * from one deck with no redeal. The first four foundations get a card from the deck at deal time
 * and build up by suit; the other four build down by suit. Tableau cards move one rank up or down
 * within the same suit. hasNoMoves works either as a probe or as an auto-player, depending on
 * executeMoves. dealIfStuck decides between not cleared, starting auto-complete, and a win, and it
 * relies on canStack to check each column's order.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Bisley extends KlondikeBase
{
    public Bisley(CardGameView parent, String title)
    {
        super(parent, title);
        foundationCount = 8;
        if(gameId.equals("126") )
        {
            tableauCount =  13;
        }
        else
        {
            tableauCount =  12;
        }

        // The loop body is empty; each pass runs through addListAndSum, which takes the tableau
        // list, the running index and a step of 1, and its return value becomes the next index.
        for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableau, i, 1)) ;
        for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundations, i, 1)) ;
    }

    // ゲーム初期化
    @Override
    protected void resetGame()
    {
		super.resetGame();
    }

    @Override
    protected Point getCardPosition(int index) {
		Point pt = new Point();
		// The foundations are laid out in a row, with x taken from the shared foundationX and each
		// pile's index.
		pt.x = MiscUtils.computeCardOffset(3, index, foundationX);
		pt.y = foundationY;
		return pt;
	}

    @Override
    protected boolean hasNoMoves()
    {
        // Every column holds a placeholder at index 0, so a size above 1 means the column holds a
        // real card. For s == 1 the card read here is that placeholder, which is then never used.
        for (int i = 0; i < tableauCount; i++)
        {
            int s = tableau.get(i).size();
            TCard c = tableau.get(i).get(s - 1);
            if (s > 1)
            {
                if (!canMoveToFoundation(c))
                {
                    continue;
                }
                // In probe mode (executeMoves false), any move that is found returns false at
                // once. In execute mode the move is made and the scan goes on.
                if (!executeMoves)
                {
                    if (autoMoveToFoundation(c, -1))
                    {
                        return false;
                    }
                }
                else
                {
                    autoMoveCard(c, null);
                }
            }
        }

        int stockSize = wastePile.size();
        if (stockSize > 0)
        {
            TCard card = wastePile.get(stockSize - 1);
            if (canMoveToFoundation(card))
            {
                if (!executeMoves)
                {
                    autoMoveToFoundation(card, -1);
                    return false;
                }

                autoMoveCard(card, null);
            }
        }

        if (executeMoves)
        {
            // In execute mode, this step runs only when column 0's placeholder has tableNo 0 and a
            // type other than -1. It then auto-moves the placeholder of each column that holds no
            // real card.
            if (tableau.get(0).get(0).tableNo == 0
                    && tableau.get(0).get(0).type != -1)
            {
                for (int i = 0; i < tableauCount; i++)
                {
                    if (tableau.get(i).size() <= 1)
                    {
                        autoMoveCard(tableau.get(i).get(0), null);
                    }
                }
            }
        }

        for (int i = 0; i < tableauCount; i++)
        {
            int s = tableau.get(i).size();
            TCard _c = tableau.get(i).get(s - 1);
            for (int j = 0; j < tableauCount; j++)
            {
                int ss = tableau.get(j).size();
                if (j != i && canStack(_c, tableau.get(j).get(ss - 1)))
                {
                    if (!executeMoves)
                    {
                        return false;
                    }
                    // ss == 1 means the target column holds only its placeholder. canStack already
                    // rejects that case, because the placeholder's type is below 0.
                    if (ss != 1)
                    {
                        autoMoveCard(_c, null);
                    }
                }
            }
        }

        int size = wastePile.size();
        if (size > 0)
        {
            TCard card = wastePile.get(size - 1);
            for (int i = 0; i < tableauCount; i++)
            {
                int s = tableau.get(i).size();
                if (canStack(card, tableau.get(i).get(s - 1)))
                {
                    if (!executeMoves)
                    {
                        return false;
                    }
                    autoMoveCard(card, null);
                }
            }
        }

        if (executeMoves)
        {
            // A card is drawn from the stock only when nothing else was found to hint.
            if (canDrawFromStock() && hintCards.size() == 0)
            {
                autoMoveCard((TCard) MiscUtils.getReverseIndex(stockPile, 1), null);
            }
        }

        // The result is true only when the stock is down to at most one card.
        return stockPile.size() <= 1;
    }

    @Override
    protected synchronized boolean dealIfStuck()
    {
        // In gameMode 3, canStack accepts anything, so the order check below could not tell
        // whether the board is cleared; the method returns early instead.
        if (gameMode == 3)
        {
            return false;
        }
        if (stockPile.size() > 1)
        {
            onNotCleared();
            return false;
        }
        if (wastePile.size() != 0)
        {
            onNotCleared();
            return false;
        }
        // 場のカードが規則正しく並んでいるか
        int cc = 0;
        // A column of base plus one card counts 1. Longer columns must hold a single same-suit run
        // where each card is one rank from the card before it. For example, base, 5♠, 6♠, 7♠
        // passes and counts 3, while base, 5♠, 7♠ reports not cleared.
        for (int i = 0; i < tableauCount; i++)
        {
            int s = tableau.get(i).size();
            if (s > 1)
            {
                if (s == 2)
                {
                    ++cc;
                    continue;
                }

                TCard _c = tableau.get(i).get(1);
                for (int j = 2; j < s; j++)
                {
                    TCard c = tableau.get(i).get(j);
                    if (!canStack(c, _c))
                    {
                        onNotCleared();
                        return false;
                    }

                    _c = c;
                }

                cc += (s - 1);
            }
        }

        // If any card is still on the board in proper order, the method starts auto-complete,
        // unless an animation is running or auto-play is already under way, and it does not yet
        // declare a win.
        if (cc > 0)
        {
            if (isAnimating())
            {
                return false;
            }

            if (!isAutoPlaying)
            {
                startAutoComplete();
            }
            return false;
        }

        // 場にカードが残っていないので勝利
        onCleared();
        return true;
    }

    @Override
    protected void layoutCards(int width, int height)
    {
        foundationY = calcSpacing(width, height);

        foundationX = width - (TCard.getStandardWidth() + 5) * 4 - 10;

        cardOverlap = (int)(TCard.getStandardHeight() * 0.5);

        // 保存用の場を作成
        if (width < height)
        {
            foundationY = (int)(Score.baseSize + 2.0f);
        }
        else
        {
            // In portrait the foundation row sits just under the score; in landscape it is pushed
            // down by a tenth of a card height.
            foundationY += (int)(TCard.getStandardHeight() * 0.1f);
        }

        layoutScore(width);

        contentTop = foundationY;

        if (width < height)
        {
            tableauY = (int)(TCard.getStandardHeight() * 1.25);
        }
        tableauY = (int)(TCard.getStandardHeight() * 1.25);
        // Only this assignment is kept. For example, foundationY 20, card height 100 and
        // Score.baseSize 30 give 20 + 110 + 30 = 160.
        tableauY = (int)(foundationY + TCard.getStandardHeight() * 1.1 + Score.baseSize);

        // This centres the foundation row. For example, with width 1000, card width 60, 8
        // foundations and cardSpacing 4: (1000 - (63 * 8 - 4)) / 2 = 250.
        foundationX = (width - ((TCard.getStandardWidth() + 3) * foundationCount - cardSpacing)) / 2;

        cornerActor.setPosition(0, 0);
    }

    @Override
	protected boolean isSequential(TCard prev, TCard next)
    {
        // A placeholder (type below 0) accepts only the rank stored in its tableNo, which
        // assignTableNo sets to 1 or 13.
        if (prev.type < 0)
        {
            return (prev.tableNo == next.no);
        }

        // Foundations 0–3 build up and 4–7 build down, each in one suit. For example, 5♥ then 6♥
        // fits an up pile, and Q♥ on K♥ fits a down pile.
        if (prev.getListIndex() < foundationCount / 2)
        {
            return (prev.no + 1 == next.no && prev.type == next.type);
        }
        return (prev.no - 1 == next.no && prev.type == next.type);
    }

    @Override
	protected boolean canStack(TCard card, TCard bottomCard)
    {
        if (gameMode == 3)
        {
            return true;
        }

        if (bottomCard.type < 0)
        {
            return false;
        }

        // Ranks do not wrap, so K and A never stack. An empty column (placeholder bottom) takes
        // nothing.
        if (card.no + 1 == bottomCard.no || card.no - 1 == bottomCard.no)
        {
            return (card.type == bottomCard.type);
        }
        return false;
    }

    // カードを配る
    @Override
    protected void setupCards()
    {
        ArrayList<TCard> arrayList = createDeck();

        // シェルフにカードを置く
        for (int i = 0; i < foundationCount / 2; i++)
        {
            TCard c = findCard(arrayList, 1, -1);
            c.toOpen(false);
            c.touchable = true;
            c.setListTypeIndex(1, i);
            foundations.get(i).add(c);
            Point pt = getCardPosition(i);
            c.setPoint(pt);
        }

        int colCount = 4;
        if (tableauCount == 13)
        {
            colCount = 3;
        }

        // 場のカードを配る
        for (int k = 0; k < tableauCount; k++)
        {
            for (int i = 0; i < colCount && arrayList.size() > 0; i++)
            {
                // With 13 columns, colCount changes before the first card of column 4 is dealt.
                // Columns 0–3 get 3 cards and 4–12 get 4, for 48 cards in all, the same as 12 × 4.
                if (tableauCount == 13 && k == 4)
                {
                    colCount = 4;
                }

                TCard c = arrayList.remove(0);
                placeTableauCard(c, k, i, 0);
                c.toOpen(false);
                c.touchable = true;
            }
        }

        for (int i = 0; i < tableau.size(); i++)
        {
            layoutColumn(i, false);
        }

        startDealAnimation();
    }

    @Override
	public float getScaleFactor() {
		return 0.52f;
	}

    @Override
    public synchronized void updateLayoutForSize(int width, int height)
    {
        portrait = false;
        if (width < height)
        {
            portrait = true;
        }

        // This divisor makes the card width. For example, with 12 columns in portrait and game
        // width 720, 720 / (12 / 2 + 3) = 80. In landscape, 1300 / (12 + 1) = 100.
        int newH = gameView.getGameWidth() / (tableauCount + 1);

        if (portrait)
        {
            newH = gameView.getGameWidth() / (tableauCount / 2 + 3);
        }
        else
        {
            if (tableauCount < 18 && width > height)
            {
                int n = 1;
                // n is 2 only for 10 or fewer columns; Bisley's 12 or 13 columns use 1.
                if (tableauCount <= 10)
                {
                    n = 2;
                }
                newH = gameView.getGameWidth() / (tableauCount + n);
            }
        }

        newH = scaleByRatio(newH, width, height, 1.0f);
        setCardWidth(newH);

        updateLayout(width, height);
	}

    @Override
    public boolean isUndoEnabled()
    {
        return true;
    }

    @Override
    protected int getEmptyTableType()
    {
        return -1;
    }


    @Override
    protected void assignTableNo(TCard c)
    {
        int index = c.getListIndex();
        // Foundations 0–3 get tableNo 1 and 4–7 get 13, which is the rank their placeholder
        // accepts in isSequential.
        c.setTableNo((index < foundationCount / 2) ? 1 : 13);
    }


    @Override
    protected void onCardMoved(TCard c)
    {
        // 特に処理なし
    }


    @Override
    protected void onSaveExtra(Bundle outState)
    {
    }

    @Override
    public int deckCount()
    {
        return 1;
    }

    @Override
    protected int getRedealLimit()
    {
        return 1;
    }

    @Override
    protected boolean isRedealAllowed()
    {
        return false;
    }
}
