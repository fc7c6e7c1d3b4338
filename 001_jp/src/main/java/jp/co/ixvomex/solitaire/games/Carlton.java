/*
 * Sets up and lays out a two-deck KlondikeBase game with eight tableau columns and eight
 * foundations. setupCards deals i + 1 face-up cards to column i and sends the rest to the waste,
 * while layoutCards and getCardPosition place foundations, tableau and score view according to
 * orientation, wideLayout and deckPosition. Stacking needs alternating colours and a no one lower,
 * except in gameMode 3, and only a pile's top card can move. dealIfStuck checks whether every
 * column is an ordered run, then starts auto-completion or declares the game cleared.
 */
package jp.co.ixvomex.solitaire.games;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Random;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class Carlton extends KlondikeBase  {

  public Carlton(CardGameView view, String id) {
    super(view, id);
    completeRow = GameOptions.getInstance().completeRow;
    {
      // nextInt(2) yields 0 or 1, so randomFlag is set on roughly half of new games.
      int n = (new Random(System.currentTimeMillis())).nextInt(2);
      if (n < 1) {
        randomFlag = true;
      }
    }

    columnCount = 8;
    foundationCount = 8;

    int i = 0;
    // The loop body is empty: each loop ends only once addListAndSum returns a value of at least
    // the count.
    for (i = 0; i < columnCount; i = MiscUtils.addListAndSum(tableauPiles, i, 1)) ;
    for (i = 0; i < foundationCount; i = MiscUtils.addListAndSum(foundationPiles, i, 1)) ;
  }

  @Override
  protected int getStackCount() {
    return countCardsToDeal();
  }

  @Override
  protected void resetGame() {
    super.resetGame();
    undoCount = 0;
  }

  @Override
  protected Point getCardPosition(int n) {
    Point p = new Point();
    // Portrait uses row n / 4, so foundation 5 lands on the second row; the wide layout uses a
    // divisor of 2, and the remaining case keeps one row at foundationY.
    if (view.getViewWidth() < view.getViewHeight()) {
      p.x = MiscUtils.computeModulo(n, 4, TCard.getStandardWidth() + 3, foundationX);
      p.y = MiscUtils.computeCardHeightOffset(1, n / 4, foundationY);
    } else if (wideLayout) {
      p.x = MiscUtils.computeModulo(n, 2, TCard.getStandardWidth() + 2, foundationX);
      p.y = MiscUtils.computeQuotient(n, 2, TCard.getStandardHeight() + 2, foundationY);
    } else {
      p.x = MiscUtils.computeCardOffset(2, n, foundationX);
      p.y = foundationY;
    }
    return p;
  }

  @Override
  protected boolean canCollectCards() {
    return canCollectAll();
  }

  @Override
  protected synchronized boolean dealIfStuck() {
    if (gameMode == 3) {
      return false;
    }

    if (stockCards.size() > 1) {
      stopAutoComplete();
      return false;
    }

    int count = 0;
    // Card 0 of a column is never checked; from index 1 each card must be open and stack on the
    // one before. Sizes 1, 2 and 4 give count 0 + 1 + 3 = 4.
    for (int i = 0; i < columnCount; ++i) {
      int s = tableauPiles.get(i).size();
      if (s <= 1)
        continue;
      TCard before = tableauPiles.get(i).get(1);
      if (!before.isOpen()) {
        stopAutoComplete();
        return false;
      }
      if (s == 2) {
        ++count;
        continue;
      }
      for (int j = 2; j < s; ++j) {
        TCard card = tableauPiles.get(i).get(j);
        if (!canStack(card, before)) {
          stopAutoComplete();
          return false;
        }
        before = card;
      }
      count += s - 1;
    }

    if (count > 0) {
      if (isBusy()) {
        return false;
      }
      if (!isAutoPlaying)
        startAutoComplete();
      return true;
    } else {
      // count 0 means no column holds more than one card, so the game counts as cleared.
      onGameClear();
      return true;
    }
  }

  @Override
  protected void layoutCards(int w, int h) {
    foundationY = getTopMargin(w, h);
    foundationX = MiscUtils.computeRightOffset(3, 4, w, 5 * 2);

    cardOverlap = (int)(TCard.getStandardHeight() * 0.5);

    computeCardSpacing(w);

    // In portrait this is replaced below: with a card height of 100, tableauY becomes 125 and then
    // 100 + 4 + 125 = 229.
    tableauY = (int) (foundationY + (double)TCard.getStandardHeight() * 1.1 + Score.baseSize);
    if (1 == deckPosition) {
      foundationX = 5 * 2;
      baseX = MiscUtils.subtractCardWidth(w, 5 * 2);
    }
    else {
      baseX = 5 * 2;
    }

    baseY = (int) (getTopMargin(w, h) + Score.baseSize);

    if (w < h)
      tableauY = (int) ((double) TCard.getStandardHeight() * 1.25);

    if (w < h)
      tableauY = TCard.getStandardHeight() + 4 + tableauY;
    else {
      foundationY = (int) (foundationY + Score.baseSize);
      if (0 == deckPosition) {
        foundationX = MiscUtils.computeRightOffset(2, 8, w, 5 * 2);
      }
    }

    if (w < h) {
      if (1 == deckPosition)
        MiscUtils.setScorePosition(scoreView, w, 0f);
      else
        scoreView.setPosition(0, 0);
    } else {
      if (1 != deckPosition)
        MiscUtils.setScorePosition(scoreView, w, 0f);
      else
        scoreView.setPosition(0, 0);
    }

    if (wideLayout) {
      layoutLandscape(w, h);
    } else {
      int col = w < h ? 2 : 1;

      // Tableau span; with card width 60 and spacing 4 it is 64 * 8 - 4 = 508. foundationX is
      // overwritten in this branch, so earlier values only remain with the wide layout.
      int width = (TCard.getStandardWidth() + cardSpacing) * columnCount - cardSpacing;
      int x = MiscUtils.computeQuotientMinus(foundationCount, col, TCard.getStandardWidth() + 2, 2);

      if (1 == deckPosition) {
        foundationX = tableauX;
      } else {
        foundationX = tableauX + width - x;
      }
    }
  }

  @Override
  protected boolean canStack(TCard c, TCard src) {
    if (gameMode == 3)
      return true;  // 移動先すべて有効
    if (src.type < 0)
      return true; // 移動先すべて有効
    // c is the card laid on src, as dealIfStuck uses it; a src with negative type accepts
    // anything. Otherwise colours must differ and c.no must be src.no - 1, e.g. 6 onto 7.
    return c.isOpen() && src.isOpen() && c.isRed() != src.isRed()
        && c.no + 1 == src.no;
  }

  /**
   * Same rule as canStack, without the negative-type exception.
   */
  @Override
  protected boolean canStackCards(TCard c, TCard src) {
    if (gameMode == 3)
      return true;  // 移動先すべて有効
    return c.isOpen() && src.isOpen() && c.isRed() != src.isRed()
        && c.no + 1 == src.no;
  }

  @Override
  protected void setupCards() {
    ArrayList<TCard> minis = createShuffledCards();

    // tableau
    int idx = 0;
    for (int i = 0; i < columnCount; i++) {
      // idx equals i, so column i gets i + 1 cards, 36 over the eight columns.
      for (int j = 0; j < idx + 1; ++j) {
        TCard mc = minis.remove(0);
        placeTableauCard(mc, i, j, 0);
        mc.toOpen(false);
        mc.touchable = true;
      }
      idx++;
    }

    addToWaste(minis, false, 0, 3);

    for (int i = 0; i < tableauPiles.size(); i++) {
      layoutColumn(i, false);
    }
    afterDeal();
  }

  @Override
  protected void redealStock() {
    super.redealStock();
  }

  @Override
  public synchronized ArrayList<TCard> findCardList(float x2, float y2) {
    return super.findCardList(x2, y2);
  }

  @Override
  public synchronized void updateLayoutForSize(int width, int height) {
    wideLayout = !GameOptions.getInstance().landscapeClassicLayout && width > height;

    // Uses the view's width, not the width argument: 900 gives 100 in portrait (divided by 9) or
    // 69 in landscape (divided by 13).
    int cardWidth = view.getViewWidth() / (columnCount + 1);
    if (width > height)
      cardWidth = this.view.getViewWidth() / 13;
    setCardWidth(scaleByRatio(cardWidth, width, height, 1f));
    updateLayout(width, height);
  }

  @Override
  protected boolean isMovable(TCard card) {
    if (super.isMovable(card))
      return isTopCard(card);
    return false;
  }

  @Override
  public float getScaleFactor() {
    return 0.58f;
  }

  @Override
  public boolean hasStock() {
    return true;
  }

  @Override
  public int deckCount() {
    return 2;
  }

  @Override
  protected boolean supportsHint() {
    return false;
  }

  @Override
  protected void openCard(TCard card) {
  }
}
