/*
 * Runs a Canfield-style solitaire board on top of TableauBase, adding a reserve pile to the
 * tableau columns, foundations (alignment lists), stock (leftover) and waste (leftoverOpen). The
 * constructor sizes the column and foundation lists by variant, and setupCards deals base cards,
 * one card per column, one foundation card and the reserve, then the rest to stock. Every card
 * transfer goes through moveCardTo, which keys lists by type: 0 tableau, 1 foundation, 2 stock, 3
 * waste, 4 reserve. After a successful foundation move or stack drop, reserveReady records whether
 * an empty column can be refilled; finishPendingMove and resetPendingMove hand it to refillPending
 * and then clear both. saveState and restoreState serialize every list, and restoreState rebuilds
 * cards and baseCards from them.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Bundle;
import android.util.SparseArray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import app.util.misc.MiscUtils;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Canfield extends TableauBase {
	/**
	 * Reserve pile; the last element is the top card, the only one findCardAt and findCardList
	 * will hit, and every card here carries list type 4.
	 */
	ArrayList<TCard> reserve = new ArrayList<TCard>();
	/**
	 * Set by moveToFoundation and tryDropStack from canRefillColumn, and consumed and reset by
	 * finishPendingMove and resetPendingMove.
	 */
	boolean reserveReady;

	/**
	 * Reserve origin, computed in layoutCards; getReservePoint fans the cards downward from it.
	 */
	int reserveX;
	int reserveY;
	/**
	 * Gap between foundation cards in getAlignmentPoint, kept apart from columnSpacing so the
	 * tableau spacing can be narrowed on its own.
	 */
	int cardSpacing;

	// コンストラクト
	public Canfield(CardGameView view,String gameType)
	{
		// 初期化
		super(view, gameType);

		allowAutoMove= true;

		// Defaults of 4 columns and 4 foundations; variant 2 games widen this to 5 columns and 8
		// foundations, and games 64 and 129 to 8 columns.
		tableauCount = 4;
		alignmentCount = 4;
		
		// 取り札をめくる設定
		stockOpenMode = GameOptions.getInstance().easyStockOpen;

		if( getVariant() == 2 )
		{
			tableauCount = 5;
			alignmentCount = 8;
			if( gameId.equals("64") || gameId.equals("129") )
			{
				tableauCount = 8;
			}
		}

		// 場札の列
		for(int i = 0; i < tableauCount; tableauLists.add(new ArrayList<TCard>()), i++);
		// 基礎の列
		for(int j = 0; j < alignmentCount; alignmentLists.add(new ArrayList<TCard>()), j++);
	}


	@Override
	public int getVariant()
	{
		if( gameId.equals("33")
				|| gameId.equals("34")
				|| gameId.equals("64")
				|| gameId.equals("129")
		)
		{
			// 特殊
			return 2;
		}
		return 1;
	}

	@Override
	public float getScaleFactor() {
		// Game 129 is checked before the variant test, so it gets 0.75 instead of the 0.7 its
		// variant 2 would give.
		if( gameId.equals("129") )
		{
			return 0.75f;
		}

		int variant = getVariant();
		if( 1 == variant )
		{
			return 0.65f;
		}
		
		if( 2 == variant )
		{
			return 0.7f;
		}
		
		return 0.8f;
	}

	/**
	 * True only when the reserve is non-empty and some column holds just its base card (size 1,
	 * i.e. no playing cards); for example, column sizes 3,1,4,2 with 5 reserve cards gives true.
	 */
	private boolean canRefillColumn() {
		// 空き欄を見る
		if (reserve.size() == 0)
		{
			// なにもない
			return false;
		}

		// リザーブが1枚でもある場合戻れる可能性あり
		for (int i = 0; i < tableauCount; i++) {
			if (tableauLists.get(i).size() == 1)
			{
				return true;
			}
		}
		return false;
	}
	
	/*
	 * 空き欄に移動
	 *
	 */
	private void fillEmptyColumn()
	{
		// Only the first column of size 1 or less is considered; the break after it means at most
		// one reserve card moves per call.
		for (int i = 0; i < tableauCount; i++) {
			if(tableauLists.get(i).size() > 1 )
			{
				// 枚数が1枚より多い場合は処理しない
				continue;
			}

			if (reserve.size() > 0) {
				// とりあえず1枚だけ
				final TCard dest = tableauLists.get(i).get(0);

				// 1枚だけリザーブから取り出す
				ArrayList<TCard> m = new ArrayList<TCard>();
				final TCard reserveCard = (TCard) MiscUtils.getReverseIndex(reserve,1);
				m.add(reserveCard);

				// 移動実行
				moveCards(m, dest, 0.17f);

				// 効果音
				AppBean.playSoundEffect("se_put_s");

				// The state update is posted to the libGdx render thread, so it runs after the
				// current frame's work rather than inside this call.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						updateCardState(reserveCard);
					}
				});
			}
			break;
		}

		// Runs even when no card moved, so the pending move is always finished.
		finishMove();
	}

	@Override
	protected boolean isMovable(TCard card)
	{
		return card.isVisible();
	}


	@Override
	protected int[] takeFromReserve(TCard h)
	{
		// For a reserve card, returns {0, position} and removes it from the reserve; position is
		// its index, read before removal, when anyReserveCard is set, else 0. Any other card gives
		// null.
		if (h.getListType() == 4) {
			// リザーブからの取り札の場合
			int[] ret = new int[2];
			ret[0] = 0;
			// 設定によりリザーブ内の位置を使う
			ret[1] = ruleOptions.anyReserveCard ? reserve.indexOf(h) : 0;
			reserve.remove(h);
			return ret;
		}
		return null;
	}

	@Override
	protected int[] takeFromReserveForDrag(TCard h)
	{
		// Same result as takeFromReserve, used on the drag path.
		if (h.getListType() == 4) {
			// リザーブからの取り札の場合
			int[] ret = new int[2];
			ret[0] = 0;
			// 設定によりリザーブ内の位置を使う
			ret[1] = ruleOptions.anyReserveCard ? reserve.indexOf(h) : 0;
			reserve.remove(h);
			return ret;
		}
		return null;
	}



	@Override
	protected void applyOptions() {
		super.applyOptions();

		// Applied after super.applyOptions so these redeal counts override it: game 42 gets none,
		// 84 two, 129 one.
		if( gameId.equals("42") )
		{
			redealsLeft = 0;
		}
		else if( gameId.equals("84") )
		{
			redealsLeft = 2;
		}
		else if( gameId.equals("129") )
		{
			redealsLeft = 1;
		}
	}


	@Override
	protected Point getAlignmentPoint(int i)
	{
		Point p = new Point();
		// All foundations share the row alignmentY; x comes from MiscUtils.scaleSum over card
		// width, cardSpacing, index i and alignmentX.
		p.x = MiscUtils.scaleSum( TCard.getStandardWidth(),cardSpacing,i, alignmentX);
		p.y = alignmentY;
		return p;
	}


	@Override
	void shiftBaseY()
	{
		super.shiftBaseY();

		if( getVariant() > 1 )
		{
			// Variant 2 boards raise the base by 15% of a card height.
			baseY -= TCard.getStandardHeight() * 0.15f;
		}
	}

	@Override
	protected void refreshBoard() {
		for(final TCard h : cards)
		{
			h.load();
		}
		for(final TCard h : baseCards)
		{
			h.load();
		}

		int i = -1;
		for (final ArrayList<TCard> list : tableauLists) {
			i++;
			// r starts at -2 and is clamped to 0, so the base card and the first playing card both
			// sit at row 0, the second card at row 1, and so on.
			int r = -2;
			for (final TCard c : list) {
				c.setPoint(getTableauPoint(i, ++r < 0 ? 0 : r));
			}
		}

		i = -1;
		for (final ArrayList<TCard> list : alignmentLists) {
			i++;
			for (final TCard c : list) {
				c.setPoint(getAlignmentPoint(i));
			}
		}

		for (final TCard h : leftover) {
			h.setPoint(getStockPoint());
		}
		// Waste cards are fanned from the stock point by calcCardPoint, using getStackCount (1 or
		// 3) and each card's value1.
		int sp = getStackCount();
		for (final TCard h : leftoverOpen) {
			Point p = getStockPoint();
			Vector2 v2 = calcCardPoint(h, sp, h.getValue1());
			p.x += v2.x;
			p.y += v2.y;
			h.setPoint(p);
			updateCardState(h);
		}

		i = -1;
		// Reserve cards take their place by reserve index, so the top card is drawn lowest.
		for (final TCard h : reserve) {
			h.setPoint(getReservePoint(++i));
		}

		for (int x = 0; x < tableauLists.size(); x++) {
			openColumnTop(x, false);
		}
	}

	@Override
	protected boolean isTableauMove(AutoPlayManager.PlayItem item)
	{
		// Only a reserve-to-column-1 move counts as a tableau move; everything else is false.
		if (item.from.type == 4)
		{
			AutoPlayManager.CardItem c = item.to;
			if (c.type == 0 && c.column == 1)
			{
				// リザーブから1列めへの移動は許可
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected boolean isInstantItem(AutoPlayManager.PlayItem item)
	{
		// The item is not inspected: with reserve cards left, the loop returns true on the first
		// column of size 1 or less, so the result is "reserve non-empty and some column empty".
		if(reserve.size() > 0 )
		{
			// 空きスペースあるならOK
			for (int i = 0; i < tableauCount; i++) {
				if(tableauLists.get(i).size() > 1 )
				{
					// 枚数が1枚より多い場合は対象外
					continue;
				}

				if (reserve.size() > 0) {
					// スペースがあるときはtrue
					return true;
				}
				break;
			}
		}
		
		return false;
	}
	
	@Override
	protected boolean hasNoMoves()
	{
		// With movesEnabled false this acts as a hint search and returns false at the first
		// reserve play found; with it true it performs the plays. It returns true only when a
		// foundation auto-move happened and no stock draw is needed.
		boolean find = false;
		
		int rs = reserve.size();
		if( rs > 0 )
		{
			// リザーブの一番上を基礎に持って行く
			TCard tmp = reserve.get(rs - 1);
			if (canMoveToAlignment(tmp))
			{
				if( !movesEnabled )
				{
					addHint(tmp, -1);
					return false;
				}
				moveCardAuto(tmp, null);
			}
		}
		
		if( autoMoveToAlignment() )
		{
			// 基礎に移動
			find = true;
		}

		// Re-read because the foundation move above may have taken the reserve's top card.
		rs = reserve.size();
		if( rs > 0 )
		{
			// リザーブの一番上を場札に持って行く
			TCard tmp = reserve.get(rs - 1);
			for (int i = 0; i < tableauCount; i++) {
				int c = tableauLists.get(i).size();
				// c - 1 is at least 0 because every column keeps its base card, so an empty column
				// is tested against its base, which canStack accepts.
				if (canStack(tmp, tableauLists.get(i).get(c - 1)))
				{
					if( !movesEnabled )
					{
						// ヒント時の処理
						return false;
					}

					moveCardAuto(tmp, null);
				}
			}
		}


		if( find )
		{
			if( needsStockDraw() )
			{
				if( pendingMoves.size() == 0 )
				{
					moveCardAuto((TCard) MiscUtils.getReverseIndex(leftover,1), null);
				}
				return false;
			}
			return true;
		}
		
		return false;
	}

	@Override
	protected boolean isSequential(TCard h1,TCard h2)
	{
		// Same suit, rank up by one, with King (13) wrapping to Ace (1); for example 12 then 13 is
		// true, 13 then 1 is true, 5 then 7 is false.
		if( h1.type == h2.type )
		{
			int v1 = h1.no;
			int v2 = h2.no;

			if( v1 + 1 == v2 )
			{
				return true;
			}


			if( v1 == 13 && v2 == 1 )
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean canStack(TCard h1,TCard h2)
	{
		// playMode 3 lets any card stack anywhere.
		if (playMode == 3) {
			return true;
		}

		// A base card (type -2) marks an empty column, which takes any card.
		if (h2.type == -2)
		{
			return true;
		}

		// h1 goes onto h2 when h2 is one rank higher; a King counts as 0 so it can sit on an Ace.
		// For example, 7 on 8 is true and 13 on 1 is true.
		int a = h1.no;

		// 13の次は1
		if (a == 13)
		{
			a = 0;
		}

		// Games 42 and 67 ignore colour and game 129 needs the same suit; every other game falls
		// through to alternating colours.
		if( gameId.equals("42") || gameId.equals("67"))
		{
			if( a + 1 == h2.no )
			{
				return true;
			}

			return false;
		}
		else if( gameId.equals("129"))
		{
			if( h1.type != h2.type )
			{
				return false;
			}
			
			if( a + 1 == h2.no )
			{
				return true;
			}

			return false;
		}


		if (h1.isRed() == h2.isRed()) {
			// 同じ色は重ねられない
			return false;
		}

		if(a + 1 == h2.no )
		{
			// 番号が一つ違い
			return true;
		}

		return false;
	}

	@Override
	public void finishPendingMove() {
		// refillPending mirrors reserveReady only for the duration of finishMove; both are cleared
		// afterward so a later move doesn't reuse the flag.
		refillPending=reserveReady;
		finishMove();
		refillPending=false;
		reserveReady = false;
	}

	@Override
	public void resetPendingMove() {
		// Same handoff as finishPendingMove, around the base reset.
		refillPending=reserveReady;
		super.resetPendingMove();
		refillPending=false;
		reserveReady = false;
	}


	@Override
	protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
		// The reserve is added under list type 4 only when it holds cards, so an empty reserve
		// offers no stack.
		SparseArray<ArrayList<ArrayList<TCard>>> array = super.getStackArrays();

		if (reserve.size() > 0) {
			ArrayList<ArrayList<TCard>> arrays = new ArrayList<ArrayList<TCard>>();
			arrays.add(reserve);
			array.put(4, arrays);
		}

		return array;
	}

	@Override
	protected void moveCardTo(TCard card,int listType,int i,boolean touchable) {
		// The card's current type selects the source list to remove it from, before
		// setListTypeIndex gives it the new type and index.
		int t = card.getListType();

		switch (t) {
			case 0:
				tableauLists.get(card.getListIndex()).remove(card);
				break;
			case 1:
				alignmentLists.get(card.getListIndex()).remove(card);
				break;
			case 2:
				leftover.remove(card);
				break;
			case 3:
				leftoverOpen.remove(card);
				break;
			case 4:
				reserve.remove(card);
				break;
		}

		card.setListTypeIndex(listType, i);
		
		// 移動元の種別は t のまま渡す
		int t1 = card.getListType();

		switch (t1) {
			case 0:
				ArrayList<TCard> p0 = tableauLists.get(card.getListIndex());
				p0.add(card);
				onCardAdded(t,p0,card);
				break;
			case 1:
				alignmentLists.get(card.getListIndex()).add(card);
				break;
			case 2:
				leftover.add(card);
				break;
			case 3:
				// The waste is padded with TCard(0, -1) placeholders until index i exists, so
				// add(i, card) cannot go past the end; for example, size 1 and i = 3 adds two
				// placeholders and then inserts at 3.
				while(i > leftoverOpen.size())
				{
					leftoverOpen.add(new TCard(0, -1));
				}
				leftoverOpen.add(i,card);
				card.touchable = true;
				onCardAdded(t,leftoverOpen,card);
				break;
			case 4:
				reserve.add(card);
				break;
		}
		// The touchable argument sets the final value, replacing the true set for waste cards
		// above.
		card.touchable = touchable;
		updateCardState(card);
	}


	protected Point getReservePoint(int i)
	{
		// Vertical step between reserve cards; by default 1/14 of a card height, for example 140 /
		// 14 = 10, putting card 3 at reserveY + 30. Game 129 spreads its 19 cards across the board
		// height left below reserveY, less 0.8 card heights, in 18 steps. Compact layouts use 2.
		int h = TCard.getStandardHeight() / 14;

		if( gameId.equals("129") )
		{
			h = (gameView.getBoardHeight() - reserveY - (int)(TCard.getStandardHeight() * 0.8f)) / 18;
			if( compactLayout )
			{
				h = 2;
			}
		}
		else if( compactLayout )
		{
			h = 2;
		}
		
		return new Point(reserveX, reserveY + i * h);
	}

	@Override
	protected synchronized boolean dealIfStuck()
	{
		// Returns true only after onDeadlock; any sign of a possible play clears the deadlock
		// state and returns false.
		if (playMode == 3) {
			return false;
		}

		// Index 0 of the stock is a base card, so more than one element means cards are still left
		// to draw.
		if( leftover.size() > 1 )
		{
			// 山札がある場合はまだできる
			clearDeadlock();
			return false;
		}

		if( leftoverOpen.size() != 0 )
		{
			// 山札の残り札があるならまだゲームできる可能性あり
			clearDeadlock();
			return false;
		}

		if( reserve.size() > 0 )
		{
			clearDeadlock();
			return false;
		}
			
		// ct counts playing cards in columns; a column ends the check as still playable if it has
		// more than 14 entries, or if a card above index 1 matches the rank of the card at index 1
		// or doesn't stack on the card below it.
		int ct = 0;
		for(int x = 0; x < tableauCount; x++)
		{
			int c = tableauLists.get(x).size();
			int i = 2;
			if( c > 14 )
			{
				clearDeadlock();
				return false;
			}
			else if( c > 1 )
			{

				// A column of base plus one card counts that card directly.
				if (c == 2)
				{
					ct++;
				}
				else
				{
					// 一番下のカードから順に並びを確認
					TCard dOnHandCard = tableauLists.get(x).get(1);
					int n = dOnHandCard.no;

					while(i < c)
					{
						TCard foundCard = tableauLists.get(x).get(i);
						if( foundCard.no == n)
						{
							clearDeadlock();
							return false;
						}

						if (!canStack(foundCard,dOnHandCard))
						{
							// 移動できない場合
							clearDeadlock();
							return false;
						}
						i++;
						dOnHandCard = foundCard;
					}
					// c - 1 leaves out the base card.
					ct += c - 1;
				}
			}
		}

		// Cards remain but every column is in stacking order: closed cards are opened first,
		// otherwise the whole stock is dealt unless skipStockDeal is set; either way the game
		// isn't declared stuck.
		if (ct > 0 )
		{
			if(openClosedCards())
			{
				// 開くカードがあった場合
				return false;
			}
			// 山札を全部出す
			if( !skipStockDeal )
			{
				dealAllStock();
			}
			return false;
		}


		// 詰み確定
		onDeadlock();
		return true;
	}

	@Override
	protected void layoutCards(int w,int h)
	{
		// Tableau cards overlap by half a card height.
		cardOverlap = (int)(TCard.getStandardHeight() * 0.5);

		computeColumnSpacing(w);

		// cardSpacing keeps the full spacing for the foundations; portrait boards with 8 or more
		// columns cut the tableau spacing to a quarter.
		cardSpacing = columnSpacing;
		if( w < h )
		{
			if( tableauCount >= 8 )
			{
				// 8列以上は詰める
				columnSpacing = cardSpacing / 4;
			}
		}
		
		// handMode 1 anchors the board near the right edge; other modes anchor at x = 10, and
		// landscape pushes either one 0.3 card widths inward.
		if(1==handMode)
		{
			baseX = MiscUtils.subtractCardWidth(w,10);

			scoreBoard.setPosition(0.0F,0.0F);

			if( w > h )
			{
				baseX -= TCard.getStandardWidth() * 0.3f;
			}
		}
		else
		{
			baseX = 10;

			if( w > h )
			{
				baseX += TCard.getStandardWidth() * 0.3f;
			}

			// スコアの位置を設定
			MiscUtils.setScorePosition(scoreBoard,w,0.0F);

			if( w < h )
			{
				if( tableauCount >= 8 )
				{
					// Portrait left-hand layouts with 8 or more columns shift the tableau right by
					// one card plus its spacing.
					tableauX += cardSpacing + TCard.getStandardWidth();
				}
			}
		}

		boolean s5 = false;
		if( getVariant() == 2 )
		{
			s5 = true;
		}
		
		alignmentY = baseY = computeLayoutBaseY(w,h);

		if( !s5 && w > h )
		{
			alignmentY += TCard.getStandardHeight() * 0.1f;
		}

		alignmentX = tableauX;

		if( s5 )
		{
			// Variant 2 has 8 foundations, packed 2 px apart so the row fits.
			cardSpacing = 2;
		}
		
		if( getWidthRows() > 1 )
		{
			// 上の段をずらす
			baseY += TCard.getStandardHeight() * 0.12f;

			if( w > h )
			{
				baseY += TCard.getStandardHeight() * 0.1f;
			}

			if( w < h || headAlign )
			{
				alignmentY +=  TCard.getStandardHeight() * 0.45f;
			}
		}

		// Full width of the foundation row; for example 4 foundations 100 wide with spacing 10
		// give 4*100 + 3*10 = 430.
		int yIndexWidth = TCard.getStandardWidth() * alignmentCount + cardSpacing * (alignmentCount - 1);

		float rate = (float)w / h;

		// Narrow boards centre the foundation row and drop it 1.2 card heights; for example w =
		// 1080 with the 430-wide row gives alignmentX = (1080 - 430) / 2 = 325.
		if( rate < 1.22 && w < h * 1.4)
		{
			// 基礎を真ん中に持ってくる
			alignmentY += (int)(TCard.getStandardHeight() * 1.2);
			alignmentX = (w - yIndexWidth) / 2;
		}
		else if( s5 )
		{
			alignmentY += Score.baseSize;

			if( 1 == handMode )
			{
				// In right-hand mode the foundations go left of the baseX column; if that would go
				// past the left edge they start at 0 with spacing 1.
				alignmentX = (int)(baseX - TCard.getStandardWidth() * 2.5 - yIndexWidth);
				if( alignmentX < 0 )
				{
					alignmentX = 0;
					cardSpacing = 1;
				}
			}
			else
			{
				alignmentX = (int)(baseX + TCard.getStandardWidth() * 3.5);
			}
		}
		else
		{
			if( getWidthRows() > 1 && w > h )
			{
				if( 1 == handMode )
				{
					alignmentX -=  TCard.getStandardWidth() * 0.8f;
				}
				else
				{
					alignmentX +=  TCard.getStandardWidth() * 0.8f;
				}
			}

			// Landscape boards with an aspect ratio from 1.22 to 1.5 move the foundations beside
			// the baseX column, and the tableau follows them.
			if( w > h && rate <= 1.5f )
			{
				if( 1 == handMode )
				{
					alignmentX = (int)(baseX - TCard.getStandardWidth() * 2.7f - yIndexWidth);
				}
				else
				{
					alignmentX = (int)(baseX + TCard.getStandardWidth() * 3.5f);
				}

				tableauX = alignmentX;
			}
		}

		// The tableau starts 1.2 card heights below the foundation row.
		tableauY = (int)(alignmentY + TCard.getStandardHeight() * 1.2);

		if( getWidthRows() > 1 )
		{
			if( w > h )
			{
				tableauY += TCard.getStandardHeight() * 0.15f;
				if( s5 )
				{
					tableauY  += TCard.getStandardHeight() * 0.23f;
				}
				else
				{
					tableauX = alignmentX;
				}

				if( tableauCount >= 8 )
				{
					if( 0 == handMode )
					{
						tableauX += TCard.getStandardWidth() * 1.1f;
					}
					else
					{
						tableauX -= TCard.getStandardWidth() * 1.1f;
					}
				}

				GameOptions.getInstance();
			}
			else
			{
				if( !s5 )
				{
					baseY += TCard.getStandardHeight() * 1.7f;
					if( 0 == handMode )
					{
						alignmentX += TCard.getStandardWidth() * 0.8f;
					}
					else
					{
						alignmentX -= TCard.getStandardWidth() * 0.8f;
					}

					tableauX = alignmentX;

					// Portrait multi-row non-variant-2 boards place the foundations just under the
					// score area and push the stock column down 1.7 card heights.
					alignmentY = (int)(Score.baseSize + 2);
					tableauY = (int)(alignmentY + TCard.getStandardHeight() * 1.2);
				}
			}
		}

		// The reserve shares the baseX column; in portrait it sits mul card heights below baseY
		// (3, or 2.3 for variant 1), in landscape 2 card heights below.
		reserveX = baseX;
		
		float mul = 3;
		if ( 1 == getVariant() )
		{
			mul = 2.3f;
		}
		
		if( w < h )
		{
			reserveY = baseY + (int)(TCard.getStandardHeight() * mul);
		}
		else
		{
			reserveY = (baseY + TCard.getStandardHeight() * 2);
		}

		// Game 129 in landscape uses a 1.1 card-height offset; otherwise compact variant 1 boards
		// use 1.2.
		if( gameId.equals("129"))
		{
			if( w > h )
			{
				reserveY = baseY + (int)(TCard.getStandardHeight() * 1.1f);
			}
		}
		else if( compactLayout )
		{
			if ( 1 == getVariant() )
			{
				reserveY = (int)(baseY + TCard.getStandardHeight() * 1.2f);
			}
		}

		if( tableauCount >= 8 && w > h )
		{
			if ( getWidthRows() > 1 )
			{
				tableauY += TCard.getStandardWidth() * 0.15f;
			}
		}

		if( headAlign && w > h )
		{
			if( gameId.equals("34")
					|| gameId.equals("33")
					|| gameId.equals("64")
			)
			{
				// headAlign landscape for games 33, 34 and 64 shifts the foundations 0.7 card
				// widths toward the hand side.
				alignmentX += TCard.getStandardWidth() * (1 == handMode ? -0.7f : 0.7f);

				if( tableauCount >= 8 )
				{
					// 間を縮めて表示する
					columnSpacing = 1;
					// With spacing 1, the tableau is centred on that width plus the same shift;
					// for example 8 cards 100 wide give 807.
					int yIndexWidth2 = TCard.getStandardWidth() * tableauCount + columnSpacing * (tableauCount - 1);
					tableauX = (w - yIndexWidth2) / 2 + (int)(TCard.getStandardWidth() * (1 == handMode ? -0.7f : 0.7f));
				}
			}
		}
	}

	/**
	 * ゲームを初期化.<br>
	 */
	@Override
	protected void setupCards() {
		
		// Dealing removes from the front of this copy, so cards itself keeps every card.
		ArrayList<TCard> srcList = new ArrayList<TCard>();
		
		srcList.addAll(cards);

		// Each column begins with a face-down type -2 base card at index 0, which other methods
		// rely on (size 1 means empty).
		for (int i = 0; i < tableauCount; i++) {

			// 場札の土台
			TCard dFcard = new TCard(0, -2);
			baseCards.add(dFcard);
			tableauLists.get(i).add(dFcard);
			dFcard.touchable = true;
			dFcard.setListTypeIndex(0, i);
			dFcard.setPoint(getTableauPoint(i, 0));
		}

		for (int i = 0; i < alignmentCount; i++) {

			// 基礎の土台
			TCard dFcard = new TCard(0, -2);
			baseCards.add(dFcard);
			alignmentLists.get(i).add(dFcard);
			dFcard.setListTypeIndex(1, i);
			dFcard.touchable = true;
			dFcard.setPoint(getAlignmentPoint(i));
		}


		TCard card;

		// 場札に割り振り
		for (int i = 0; i < tableauCount; i++) {
			// One face-up card per column.
			card = srcList.remove(0);
			card.toOpen(false);
			card.touchable = true;
			moveToTableau(card, i, 0, 0.0F);
		}

		// 最初の基礎札
		card = srcList.remove(0);
		// The next card starts the first foundation, and its rank is copied into every foundation
		// base through setTableNo.
		card.toOpen(false);
		card.setListTypeIndex(1, 0);
		alignmentLists.get(0).add(card);
		card.setPoint(getAlignmentPoint(0));

		for(int i=0;i<alignmentLists.size();i++)
		{
			alignmentLists.get(i).get(0).setTableNo(card.no);
		}

		// The reserve gets 13 cards, or 19 in game 129, dealt face up with list type 4.
		int c13 = 13;
		if( gameId.equals("129") )
		{
			c13 = 19;
		}
		
		for (int i = 0; i < c13; i++) {
			card = srcList.remove(0);
			card.toOpen(false);
			card.setListType(4);
			card.touchable = true;
			reserve.add(card);
			card.setPoint(getReservePoint(i));
		}
		
		// 山札
		dealToStock(srcList,false, 0.0F, 3);

		// The remaining cards go to the stock three at a time before onDealFinished is called.
		onDealFinished();
	}

	@Override
	protected boolean moveToFoundation(TCard sender, int moveTo, boolean check) {

		// Captured before super moves the card and changes its list type.
		boolean alignmentListMove = sender.getListType() == 1;
		
		boolean flag = super.moveToFoundation(sender, moveTo, check);

		if (flag) {
			// 移動できたとき

			reserveReady = canRefillColumn();

			// 10 extra points when the card didn't come from a foundation and scoreBoard.moveCount
			// is 1.
			if( !alignmentListMove && scoreBoard.moveCount == 1 )
			{
				addScore(10);
			}
		}

		return flag;
	}
	
	@Override
	protected boolean handleInvalidMove(TCard sender)
	{
		// Outside touchMode 2 an invalid move only plays the cancel sound; in mode 2 a reserve
		// card tries any column (index -1).
		if (GameOptions.getInstance().touchMode != 2) {
			// 無効音を出す
			AppBean.playSoundEffect("se_cancel");
			return false;
		}
		
		if (sender.getListType() == 4)
		{
			// リザーブからの場合
			return tryMoveToTableau(sender,-1);
		}
		
		return super.handleInvalidMove(sender);
	}

	@Override
	public synchronized ArrayList<TCard> findCardList(float x, float y) {
		// A hit on a foundation is ignored in favour of the top reserve card, and null comes back
		// when that card isn't hit either.
		ArrayList<TCard> list =  super.findCardList(x,y);

		if (list != null) {
			if( list.get(0).getListType() != 1 ) {
				return list;
			}
		}
		// リザーブ最後の札を持ってくる
		if (reserve.size() > 0) {
			ArrayList<TCard> rt = new ArrayList<TCard>();
			TCard h = reserve.get(reserve.size() - 1);
			if (h.contains(x, y)) {
				rt.add(h);

				return rt;
			}
		}
		return null;
	}

	@Override
	public boolean onDrop(ArrayList<TCard> sender, TCard dstList) {

		if (!isPlaying()) {
			return false;
		}

		// Tableau drops try a stack move; a single card dropped on a foundation tries that
		// foundation's index.
		if (dstList.getListType() == 0 && tryDropStack(sender, dstList)) {
			AppBean.playSoundEffect("se_put_s");
			return true;
		}

		// 単一かで切り分け
		if( sender.size() == 1 && dstList.getListType() == 1 )
		{
			return moveToFoundation(sender.get(0), dstList.getListIndex(), true);
		}

		return false;
	}

	@Override
	public synchronized boolean onSingleTap(TCard card) {
		// Once the base handler declines, every tap is reported as handled.
		if (super.onSingleTap(card)) {
			return true;
		}

		if (!isPlaying()) {
			return true;
		}

		switch (card.getListType()) {
			case 0:
				ArrayList<TCard> list = tableauLists.get(card.getListIndex());
				// Only a column's top card reacts: a closed card is flipped, an open one tries a
				// foundation.
				if (card == list.get(list.size() - 1)) {
					if (card.isClose()) {
						card.toOpen(true);
					} else if (!moveToFoundation(card, -1, true)) {
						handleInvalidMove(card);
					}
				}
				break;
			case 2:
				drawStock();
				break;
			case 3:
				// A real waste card (no > 0) tries a foundation; otherwise, once the stock holds
				// at most its base, the waste is dealt back into the stock.
				if (card.no > 0) {
					if (!moveToFoundation(card, -1, true)) {
						handleInvalidMove(card);
					}
				} else if (leftover.size() <= 1) {
					dealToStock(leftoverOpen, true, 0.0F, 3);
				}
				break;
			case 4:
				if (card.no > 0 && !moveToFoundation(card, -1, true)) {
					handleInvalidMove(card);
				}
				break;
		}
		return true;
	}

	@Override
	protected boolean tryDropStack(ArrayList<TCard> sender, TCard dstList) {
		// On success, reserveReady is refreshed for the pending-move handoff.
		boolean ret = moveCards(sender, dstList,0.1f);

		if (ret) {
			// 移動できたとき
			reserveReady = canRefillColumn();
		}
		return ret;
	}

	@Override
	public boolean onDragStart(TCard card) {
		// Dragging may always begin; legality is checked on drop.
		return true;
	}
	
	@Override
	protected void adjustBaseOrigin() {
		super.adjustBaseOrigin();

		reserveX += 0;
		reserveY += 0;
	}
	
	@Override
	public boolean isAutoMoveEnabled()
	{
		// 自動プレイ
		return true;
	}

	/**
	 * Falls back to the top reserve card only when the base search finds nothing.
	 */
	@Override
	public synchronized TCard findCardAt(float x, float y) {
		TCard h = super.findCardAt(x, y);
		if (h != null) {
			return h;
		}
		
		if (reserve.size() > 0) {
			// リザーブの一番上
			TCard reserveCard = reserve.get(reserve.size() - 1);
			if (reserveCard.contains(x, y)) {
				return reserveCard;
			}
		}
		return null;
	}

	@Override
	protected synchronized void onColumnChanged(int moveTo, boolean addScore)
	{
		// addScore also opens the column's top card before the empty-column refill.
		if (addScore) {
			openColumnTop(moveTo, true);
		}
		fillEmptyColumn();
	}

	@Override
	public synchronized void resetGame()
	{
		// Cleared before the base reset so no reserve cards from the old deal remain.
		if( reserve != null ) reserve.clear();
		super.resetGame();
	}

	@Override
	public void restoreState(Bundle bundle)
	{
		if( bundle == null )
		{
			return;
		}

		// Without a saved time (default -1) nothing is restored.
		long time = bundle.getLong("time", -1L);
		if( time >= 0L )
		{
			accumulatedTime = time;
			super.restoreState(bundle);
			// Keys match those written in saveState.
			tableauLists = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("shuffle");
			alignmentLists = (ArrayList<ArrayList<TCard>>) bundle.getSerializable("alignment");
			leftover = (ArrayList<TCard>) bundle.getSerializable("leftover");
			leftoverOpen = (ArrayList<TCard>) bundle.getSerializable("leftoverOpen");
			// leftover and leftoverOpen are CardGame's stock and waste under this game's names.
			reserveCards = leftover;
			wasteCards = leftoverOpen;
			reserve = (ArrayList<TCard>) bundle.getSerializable("reserve");
			redealsLeft = bundle.getInt("restLeftover", -1);

			MyUndoManager<CardGame.CardUndoItem> undo = CardGame.undoManager;
			if( undo != null )
			{
				undo.restore(bundle);
			}

			// 先頭は土台、それ以降がカード
			for (ArrayList<TCard> list : tableauLists) {
				// Index 0 of each tableau, foundation and stock list is a base card; the waste and
				// reserve hold playing cards only.
				baseCards.add(list.get(0));
				for (int i = 1; i < list.size(); i++) {
					cards.add(list.get(i));
				}
			}
			for (ArrayList<TCard> list : alignmentLists) {
				baseCards.add(list.get(0));
				for (int i = 1; i < list.size(); i++) {
					cards.add(list.get(i));
				}
			}
			baseCards.add(leftover.get(0));
			for (int i = 1; i < leftover.size(); i++) {
				cards.add(leftover.get(i));
			}
			for (int i = 0; i < leftoverOpen.size(); i++) {
				cards.add(leftoverOpen.get(i));
			}
			for (int i = 0; i < reserve.size(); i++) {
				cards.add(reserve.get(i));
			}
		}
	}

	@Override
	public void saveState(Bundle bundle)
	{
		// Nothing is written unless a game is in progress.
		if( !isPlaying() )
		{
			return;
		}

		super.saveState(bundle);
		bundle.putSerializable("shuffle", tableauLists);
		bundle.putSerializable("alignment", alignmentLists);
		bundle.putSerializable("leftover", leftover);
		bundle.putSerializable("leftoverOpen", leftoverOpen);
		bundle.putSerializable("reserve", reserve);
		bundle.putInt("restLeftover", redealsLeft);

		MyUndoManager<CardGame.CardUndoItem> undo = CardGame.undoManager;
		if( undo != null )
		{
			undo.save(bundle);
		}
	}

	@Override
	protected int getStackCount()
	{
		// Games 26, 33 and 64 fan the waste 3 deep; all others 1.
		if( !gameId.equals("26") && !gameId.equals("33") && !gameId.equals("64") )
		{
			return 1;
		}
		return 3;
	}

	@Override
	protected Point calcCardPoint(TCard card, int step, int index)
	{
		Point point = super.calcCardPoint(card, step, index);
		// Portrait variant 1 boards with multiple rows move waste cards 1.2 card widths left
		// (right in handMode 1) and 1.6 card heights up.
		if( gameView.getBoardWidth() < gameView.getBoardHeight() && getVariant() == 1 && getWidthRows() > 1 )
		{
			float dir = handMode == 1 ? -1.0f : 1.0f;
			point.x -= TCard.getStandardWidth() * 1.2f * dir;
			point.y -= TCard.getStandardHeight() * 1.6f;
		}
		return point;
	}

	@Override
	public synchronized void updateLayoutForSize(int w,int h)
	{
		int gw = gameView.getBoardWidth();
		int gh = gameView.getBoardHeight();
		
		if( gameId.equals("129") )
		{
			gw = gameView.getBoardWidth();
			gh = gameView.getBoardHeight();
		}
		
		gh += 0;

		float rowDiv = 4.0f;
		if( gw > gh )
		{
			rowDiv = 3.0f;
			GameOptions.getInstance();
		}
		
		int columns = tableauCount;
		if( columns >= 8 )
		{
			columns = gw > gh ? 5 : 6;
		}
		
		// Card height divides the short side by columns plus rows; for example a 1080x1920
		// portrait board with 4 columns gives 1080 / (4 + 4) = 135. Boards with 8 or more columns
		// count as 5 or 6, and wide landscape screens scale the result by 0.8.
		int height = (int)(Math.min(gw, gh) / (columns + rowDiv));
		
		applyCardSize(fitCardSize(gw > gh && isWideScreen(gw, gh) ? (int)(height * 0.8f) : height, gw, gh, 1.0f));

		// カードのサイズからポイントサイズを決める
		updateViewSize(gw,gh);
	}

}
