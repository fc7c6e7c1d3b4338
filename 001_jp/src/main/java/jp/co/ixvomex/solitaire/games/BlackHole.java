/*
 * Runs a Black Hole-style solitaire: 17 fan columns of three face-up cards, with one card already
 * on the single central foundation at the start. A card moves to the foundation when its rank is
 * one above or below the foundation's top card, and ranks wrap between A and K. Each tableau and
 * foundation list starts with a placeholder card that is kept in baseCards. getTableauPoint places
 * the columns in rows around the foundation's centre slot, and refreshBoard and setupCards use it
 * for every position. A single tap or a drop on the foundation calls moveToFoundation, moveCardTo
 * keeps the lists and each card's list type and index in step, and dealIfStuck declares a win once
 * every column holds only its placeholder.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class BlackHole extends TableauBase
{
    /**
     * This is the vertical gap between tableau rows, set to 1.25 card widths in layoutCards.
     */
    protected int rowSpacing;

	public BlackHole(CardGameView parent, String title)
	{
		super(parent, title);

		specialRules = true;

        stockOpen = GameOptions.getInstance().easyStockOpen;

        tableauCount =  17;
        foundationCount =  1;
        for (int i = 0; i < tableauCount; i = MiscUtils.addListAndSum(tableau, i, 1)) ;
        for (int i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundations, i, 1)) ;

	}

    @Override
	protected boolean isMovable(TCard card)
	{
		return card.isVisible();
	}

    // ゲーム初期化
    @Override
    protected void resetGame()
    {
		super.resetGame();
    }


    @Override
    protected int findDropColumn(TCard srcCard, int idx)
    {
        // Returns the foundation index that accepts srcCard, or -1. A negative idx searches every
        // foundation; otherwise only the given one is checked.
        if (foundations.size() <= 0)
        {
            return -1;
        }

        if (idx < 0)
        {
            for (int i = 0; i < foundationCount; i++)
            {
                TCard _sc = (TCard) MiscUtils.getAtSizeOffset(foundations.get(i), -1);
                if (isSequential(_sc, srcCard))
                {
                    idx = i;
                    return idx;
                }
            }
            return -1;
        }

        TCard sc = (TCard) MiscUtils.getAtSizeOffset(foundations.get(idx), -1);
        if (!isSequential(sc, srcCard))
        {
            return -1;
        }
        return idx;
    }

    @Override
    protected Point getAlignmentPoint(int index)
    {
        // Every foundation shares one spot, so the index is ignored.
        return new Point(foundationX, foundationY);
    }

    @Override
    protected void refreshBoard()
    {
        for(TCard c : cards)
        {
            c.load(null);
        }

        for(TCard c : this.baseCards)
        {
            c.load(null);
        }

        int i = -1;
        Point pt;
        for(ArrayList<TCard> column : tableau)
        {
            ++i;
            // j starts at -2, so the placeholder and the first real card both get row 0, and each
            // later card moves down one overlap step.
            int j = -2;
            for(TCard card : column )
            {
                ++j;
                pt = getTableauPoint(i, (j >= 0) ? j : 0);
                card.setPoint(pt);
            }
        }

        int r = -1;
        for(ArrayList<TCard> column : foundations )
        {
            ++r;
            for(TCard card : column )
            {
                pt = getAlignmentPoint(r);
                card.setPoint(pt);
            }
        }
    }

    @Override
    protected Point getTableauPoint(int idX, int idY)
    {
		Point pt = new Point();

        int width = gameView.getGameWidth();
        int height = gameView.getGameHeight();

        if( width < height )
        {
            // Portrait layout: columns 0–4 form row 0. Columns 5–12 fill rows 1 and 2, four per
            // row, in slots 0, 1, 3 and 4, so the centre slot stays empty. For example, idX 11
            // gives col 6 % 4 = 2, which becomes 3. Columns 13–16 form row 3, shifted half a slot
            // so the four are centred.
            if (idX < 5)
            {
                pt.x = MiscUtils.scaleSum(TCard.getStandardWidth(), spacingX, idX, tableauX);
                pt.y = tableauY;
            }
            else if (idX < 13)
            {
                int h = (idX > 8) ? 2 : 1;

                int col = (idX - 5) % 4;
                if (col >= 2)
                {
                    ++col;
                }

                pt.x = MiscUtils.scaleSum(TCard.getStandardWidth(), spacingX, col, tableauX);
                pt.y = MiscUtils.scaleSum(TCard.getStandardHeight(), rowSpacing, h, tableauY);
            }
            else
            {
                pt.x = MiscUtils.scaleSum(TCard.getStandardWidth(), spacingX, idX - 13, tableauX)
                        +
                        (TCard.getStandardWidth()+ spacingX) / 2;

                pt.y = MiscUtils.scaleSum(TCard.getStandardHeight(), rowSpacing, 3, tableauY);
            }

            pt.y += overlapY*idY;
        }
        else
        {
            // Landscape layout: columns 0–4 form row 0. Columns 5–10 use slots 0–2 and 4–6, and
            // are then shifted left one slot to -1–1 and 3–5, leaving centre slot 2 free. Columns
            // 11–16 take slots 0–5 shifted left half a slot, which centres the six cards.
            if (idX < 5)
            {
                pt.x = MiscUtils.scaleSum(TCard.getStandardWidth(), spacingX, idX, tableauX);
                pt.y = tableauY;
            }
            else if (idX < 11)
            {
                int col = (idX - 5) % 6;
                if (col >= 3)
                {
                    ++col;
                }

                pt.x = MiscUtils.scaleSum(TCard.getStandardWidth(), spacingX, col, tableauX);
                pt.x -= (TCard.getStandardWidth()+ spacingX);
                pt.y = MiscUtils.scaleSum(TCard.getStandardHeight(), rowSpacing, 1, tableauY);
            }
            else
            {
                pt.x = MiscUtils.scaleSum(TCard.getStandardWidth(), spacingX, idX - 11, tableauX);
                pt.x -= (TCard.getStandardWidth() + spacingX) / 2;
                pt.y = MiscUtils.scaleSum(TCard.getStandardHeight(), rowSpacing, 2, tableauY);
            }

            pt.y += overlapY*idY;
        }

		return pt;
    }

    @Override
    protected boolean canRefill(int index) {
        return false;
    }

    @Override
    protected boolean hasNoMoves()
    {
        // Only tableau-to-foundation moves are looked for. In probe mode, the first one found
        // returns false; in execute mode each one is made, and the method then returns true.
        for(int i = 0; i < tableauCount; ++i)
        {
            int s = tableau.get(i).size();
            TCard c;
            if (s > 1)
            {
                c = tableau.get(i).get(s - 1);
                if (canMoveToFoundation( c))
                {
                    if (!executeMoves)
                    {
                        return false;
                    }
                    autoMoveCard(c, null);
                }
            }
        }

        return true;
    }

    @Override
    protected void layoutColumn(int idx, boolean fillGap)
    {
    }

    @Override
    protected void onColumnEmptied(int idx)
    {
        // 特に処理なし
    }

    @Override
    protected synchronized boolean dealIfStuck()
    {
        for (int i = 0; i < tableauCount; i++)
        {
            // A column larger than 1 still holds a real card. The board is cleared only when all
            // 17 columns are down to their placeholders.
            if (tableau.get(i).size() > 1)
            {
                onNotCleared();
                return false;
            }
        }
        onCleared();
        return true;
    }

    @Override
    public int deckCount()
    {
        return 1;
    }

    @Override
    protected boolean isRedealAllowed()
    {
        return false;
    }


    @Override
    protected int[] getMovableIndices(TCard card) {
        return null;
    }

    @Override
    protected int[] getDropIndices(TCard card) {
        return null;
    }

    @Override
    public boolean isUndoEnabled()
    {
        return true;
    }

    @Override
	public float getOverlapRatio() {
		return 0.41f;
	}

    @Override
    protected void layoutCards(int width, int height)
    {
        overlapY = (int)(TCard.getStandardHeight() * 0.5);

        layoutScore(width);

        cornerActor.setPosition(width - cornerActor.getWidth(), 0);

        // テーブル上のカードの重なり
        overlapY = TCard.getStandardHeight() / 3;
        spacingX = TCard.getStandardWidth() / 4;
        rowSpacing = spacingX * 5;

        tableauY = (int)(Score.baseSize + 3);
        // This centres five columns. For example, width 600 and card width 80 give spacingX 20 and
        // (600 - 500 + 20) / 2 = 60.
        tableauX = ( width - ( TCard.getStandardWidth() + spacingX ) * 5 + spacingX ) / 2;

        foundationY = ( height - TCard.getStandardHeight() ) / 2;

        // 保存用の場を作成
        if (width < height)
        {
			// In portrait the foundation sits two row steps below tableauY, each step being
			// rowSpacing plus 0.7 of a card height; in landscape it is centred vertically.
			foundationY = (int)(tableauY + (rowSpacing + TCard.getStandardHeight() - TCard.getStandardHeight() * 0.3f) * 2);
        }

        foundationX = (width - TCard.getStandardWidth()) / 2;
    }


    // カードが順列に並んでいるか
    @Override
	protected boolean isSequential(TCard prev, TCard next)
    {
        int pv = prev.no;
        int nv = next.no;
        // Ranks match if they are one apart, and A and K also match each other. For example, 5
        // accepts 4 or 6, and 13 accepts 1.
        if ((pv - 1 == nv) || (pv + 1 == nv))
        {
            return true;
        }

        if (pv == 1 && nv == 13)
        {
            return true;
        }

        if (pv == 13 && nv == 1)
        {
            return true;
        }
        return false;
    }

    // カードを配る
    @Override
    protected void setupCards()
    {
        ArrayList<TCard> arrayList = new ArrayList<TCard>();
        arrayList.addAll(cards);

        int i;

        // Each column gets a placeholder (rank 0, type -1) first, so later code can always read
        // index 0 and treat size 1 as empty.
        for (i = 0; i < tableauCount; i++)
        {
            TCard card = new TCard(0, -1);
            this.baseCards.add(card);
            tableau.get(i).add(card);
            card.touchable = true;
            card.setListTypeIndex(0, i);
            card.setPoint(getTableauPoint(i, 0));
        }

        // シェルフにカードを置く
        for (i = 0; i < foundationCount; i++)
        {
            // The foundation placeholder has type -2 and tableNo 1. The card from
            // pickCard(arrayList, 1, 0) is put on top of it and opened, so play starts from that
            // card.
            TCard card0 = new TCard(0, -2);
            this.baseCards.add(card0);
            foundations.get(i).add(card0);
            card0.setListTypeIndex(1, i);
            card0.touchable = true;
            card0.setPoint(getAlignmentPoint(i));
            card0.setTableNo(1);

            TCard card = pickCard(arrayList, 1, 0);
            foundations.get(0).add(card);
            card.setListTypeIndex(1, 0);
            card.setPoint(getAlignmentPoint(0));
            card.touchable = true;
            card.toOpen(false);
        }

        // Three rounds over 17 columns deal 51 cards, which is all that is left once the
        // foundation card has been taken.
        for (i = 0; i < 3; i++)
        {
            for (int k = 0; k < tableauCount; k++)
            {
                TCard c = arrayList.remove(0);
                c.toOpen(false);
                c.touchable = true;
                placeTableauCard(c, k, i, 0);
            }
        }

        setupPiles();
    }

    @Override
    public synchronized ArrayList<TCard> findCardList(float x, float y)
    {
        return super.findCardList(x, y);
    }

    @Override
    public  synchronized TCard findCardNear(TCard srcCard, float x, float y)
    {
        // Only foundation indices are walked, so just tableau column 0 is also checked. A hit on
        // that column's top card returns the foundation card c, not the tableau card.
        for (int i = foundations.size() - 1; i >= 0; i--)
        {
            ArrayList<TCard> list = foundations.get(i);
            TCard c = list.get(list.size() - 1);
            if (c != srcCard && c.isVisible())
            {
                if (c.contains(x, y))
                {
                    return c;
                }

                {
                    list = tableau.get(i);
                    TCard _c = list.get(list.size() - 1);
                    if (_c == srcCard || !_c.isVisible())
                    {
                        continue;
                    }

                    if (_c.contains(x, y))
                    {
                        return c;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public synchronized TCard findCardAt(float _x, float _y)
    {
        TCard topCard = super.findCardAt(_x, _y);
        if (topCard != null)
        {
            return topCard;
        }

        return null;
    }


    @Override
    protected synchronized  boolean onTableauChanged(int type, int col, boolean swap)
    {
        ArrayList<TCard> column = tableau.get(col);
        if (column.size() > 1)
        {
            // After a column changes, its new top real card is opened, and then the win check
            // runs.
            TCard _c = column.get(column.size() - 1);
            _c.toOpen(false);
        }
        dealIfStuck();
        return true;
    }


    @Override
    protected boolean flipTopCard(int type, int col)
    {
        ArrayList<TCard> column = tableau.get(col);
        if (column.size() > 1)
        {
            TCard _c = (TCard) MiscUtils.getReverseIndex(column, 1);
            _c.setOpenAndCloseForDisplay();
        }



        return true;
    }


    @Override
    public boolean onDragStart(TCard card)
    {
        return true;
    }

    @Override
    public boolean onDrop(ArrayList<TCard> arrayList, TCard targetCard)
    {
        if (!isPlayable())
        {
            return false;
        }

        // 場へのドロップ
        if (targetCard.getListType() == 0)
        {
            if (dropOnTableau(arrayList, targetCard, 0.1f))
            {
                AppBean.playSoundEffect("se_put_s");
                return true;
            }

            return false;
        }

        // 保存用の場に対してのみでドロップを許可
        if (arrayList.size() == 1)
        {
            if (targetCard.getListType() == 1)
            {
                return moveToFoundation(arrayList.get(0), targetCard.getListIndex(), true);
            }
        }
        return false;
    }


    @Override
    public synchronized boolean onSingleTap(TCard card)
    {
        if ( super.onSingleTap(card) )
        {
            return true;
        }

        if (!isPlayable())
        {
            return true;
        }

        // Tapping the open top card of a column sends it to whichever foundation accepts it. If
        // none does, a cancel sound plays and the card is rejected. The tap is always reported as
        // handled.
        if (card.getListType() == 0)
        {
            ArrayList<TCard> column = tableau.get(card.getListIndex());
            if (card == column.get(column.size() - 1))
            {
                if (!card.isClose())
                {
                    if (!moveToFoundation(card, -1, true))
                    {
                        AppBean.playSoundEffect("se_cancel");
                        rejectCard(card);
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected void moveCardTo(TCard card, int type, int index, boolean touchable)
    {
        // List type 0 is the tableau and 1 the foundations. A card of any other type is neither
        // removed nor added; only its type and index are updated.
        switch (card.getListType())
        {
        case 0:
            tableau.get(card.getListIndex()).remove(card);
            break;
        case 1:
            foundations.get(card.getListIndex()).remove(card);
            break;
        }

        card.setListTypeIndex(type, index);

        switch (card.getListType())
        {
        case 0:
            tableau.get(card.getListIndex()).add(card);
            break;
        case 1:
            foundations.get(card.getListIndex()).add(card);
            break;
        }

        card.touchable = touchable;
        refreshCard(card);
    }


    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return;
        }

        long time = savedInstanceState.getLong("time", -1);
        // If no "time" entry is present, nothing is restored, and the freshly dealt game is kept.
        if (time < 0)
        {
            return;
        }

        accumulatedTime = time;

        super.restoreState(savedInstanceState);

        // The saved lists replace the live ones, so baseCards and cards are rebuilt from them
        // below. Index 0 of each list is its placeholder, and the rest are play cards.
        tableau = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("shuffle");
        foundations = (ArrayList<ArrayList<TCard>>) savedInstanceState.getSerializable("alignment");

        if (CardGame.undoManager != null)
        {
            CardGame.undoManager.restoreFromBundle(savedInstanceState);
        }

        for(ArrayList<TCard> column : tableau)
        {
            TCard rootCard = column.get(0);
            this.baseCards.add(rootCard);

            for(int i = 1; i < column.size(); ++i)
            {
                TCard card = column.get(i);
                cards.add(card);
            }
        }

        for(ArrayList<TCard> column : foundations)
        {
            TCard rootCard = column.get(0);
            this.baseCards.add(rootCard);

            for(int i = 1; i < column.size(); ++i)
            {
                TCard card = column.get(i);
                cards.add(card);
            }
        }
    }


    @Override
    public void saveState(Bundle outState)
    {
        // Nothing is written unless the game is playable. restoreState then finds no "time" entry
        // and keeps a fresh deal.
        if (!isPlayable())
        {
            return;
        }
        super.saveState(outState);

        outState.putSerializable("shuffle", tableau);
        outState.putSerializable("alignment", foundations);

        if (CardGame.undoManager != null)
        {
            CardGame.undoManager.saveToBundle(outState);
        }
    }


    @Override
    public synchronized void updateLayoutForSize(int width, int height)
    {
        // The size comes from the game view, not from the parameters. For example, a 1080×1920
        // portrait view gives min(144, 1920 / 7.5 / 1.5 = 170) = 144, and 1920×1080 landscape
        // gives min(256, 1080 / 5.7 / 1.5 = 126) = 126.
        int w = this.gameView.getGameWidth();
        int h = this.gameView.getGameHeight();

        int newH = (int)((float)w / 7.5);

        if( w > h )
        {
            newH = Math.min( newH, (int)(h / 5.7 / 1.5) );
        }
        else
        {
            newH = Math.min( newH, (int)(h / 7.5 / 1.5) );
        }

        setCardSize(newH);

        applyLayout(w, h);
    }
}
