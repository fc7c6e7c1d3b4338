/*
 * Runs the deal animation under the game's lock: every card not in stockCards is animated using
 * positions, and when that ends a completion step clears isDealing, shows the first stock card and
 * optionally opens card. After a 0.05-second delay it refreshes the layout if the view width
 * changed, clears the undo history and reports the deal finished. With more than one stock card an
 * extra stage runs in between, moving every stock card except the first to target over 0.3
 * seconds.
 */
package jp.co.ixvomex.solitaire.games;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

/**
 * 山札以外のカードを配置位置へ、山札のカードを指定位置へアニメーションで移動する
 */
class CardAnimationTask implements Runnable {
  final CardGame game;
  final boolean openCard;
  final TCard card;
  /**
   * View width when the deal began; a different width at the end triggers updateLayout with the
   * current size.
   */
  final int oldWidth;
  final Point target;
  final ArrayList positions;

  CardAnimationTask(
      CardGame game, boolean openCard, TCard card, int oldWidth, Point target, ArrayList positions) {
    this.game = game;
    this.openCard = openCard;
    this.card = card;
    this.oldWidth = oldWidth;
    this.target = target;
    this.positions = positions;
  }

  @Override
  public void run() {
    synchronized (game) {
      if (game.view == null) {
        // ゲームが終了してる
        return;
      }
      ArrayList<TCard> viewCards = new ArrayList<TCard>();

      Point p = new Point(
          game.view.getViewWidth() / 2 - TCard.getStandardWidth() / 2, game.view.getViewHeight() / 2 - TCard.getStandardHeight() / 2);
      for (TCard c : game.allCards) {
        if (game.stockCards != null && game.stockCards.indexOf(c) >= 0)
          continue;
        viewCards.add(c);
      }

      final Runnable onDone = new Runnable() {

        @Override
        public void run() {
          synchronized (game) {
            if (game.view == null) {
              // ゲームが終了してる
              return;
            }
            game.isDealing = false;

            if (game.stockCards != null && game.stockCards.size() > 0)
              game.stockCards.get(0).setVisible(true);

            if (openCard)
              card.toOpen(false);

            // The delayed action runs outside the lock, so it re-checks view before touching the
            // game.
            game.view.addAction(Actions.delay(0.05f, Actions.run(new Runnable() {

              @Override
              public void run() {
                if (game.view == null)
                  return;
                if (oldWidth != game.view.getViewWidth())
                  game.updateLayout(game.view.getViewWidth(), game.view.getViewHeight());
                // Clearing here keeps the deal itself out of the undo history.
                MyUndoManager<CardGame.CardUndoItem> undoManager = CardGame.undoManager;
                if (undoManager != null) {
                  undoManager.clear();
                }
                game.onDealFinished();
              }
            })));
          }
        }
      };

      // The first animation's end installs onDone as the next callback before starting the stock
      // move, so onDone runs only after that second animation.
      if (game.stockCards != null && game.stockCards.size() > 1) {
        game.view.setOnAnimationEnd(new Runnable() {
          public void run() {
            synchronized (game) {
              if (game.view == null) {
                // ゲームが終了してる
                return;
              }
              game.view.setOnAnimationEnd(onDone);
              ArrayList<TCard> cards = new ArrayList<TCard>();
              cards.addAll(game.stockCards);
              cards.remove(0);  // トップカードは除く
              game.view.moveCardsTo(cards, target.x, target.y, 0.3f);
            }
          }
        });
      }
      else {
        game.view.setOnAnimationEnd(onDone);
      }

      // With no cards to show, the duration is 0.
      game.view.animateCards(viewCards, positions, viewCards.size() > 0 ? 0.6f : 0, 0.01f);
    }
  }
}
