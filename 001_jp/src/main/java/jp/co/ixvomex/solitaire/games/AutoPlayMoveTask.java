/*
 * Performs one auto-play move while holding the game's lock. Each card in cards is taken out of
 * its source lists and placed either into destCards or, when destCards is null, into a pile picked
 * from piles by the destination type. Each card also gets a target point. The game is then told to
 * prepare and apply the move, and a completion step is built that removes the item from the
 * auto-play manager, finishes the move and chooses what runs next. When animeTogether is 0 that
 * step waits for the view's animation end; otherwise only the first card is queued for a batched
 * animation, and the step runs once the lock is released.
 */
package jp.co.ixvomex.solitaire.games;

import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

class AutoPlayMoveTask implements Runnable {
  final CardGame game;
  final AutoPlayManager.PlayItem playItem;
  /**
   * Cards being moved, in order; each one adds exactly one entry to targets, so targets lines up
   * with this list index for index.
   */
  final ArrayList cards;
  final ArrayList destCards;
  final ArrayList sourceCards;
  final ArrayList extraSource;
  final SparseArray piles;

  AutoPlayMoveTask(CardGame game, AutoPlayManager.PlayItem playItem,
                   ArrayList cards, ArrayList destCards, ArrayList sourceCards, ArrayList extraSource, SparseArray piles) {
    this.game = game;
    this.playItem = playItem;
    this.cards = cards;
    this.destCards = destCards;
    this.sourceCards = sourceCards;
    this.extraSource = extraSource;
    this.piles = piles;
  }

  @Override
  public void run() {
    Runnable r = null;
    synchronized (game) {
      if (game.view == null) {
        // ゲームが終了してる
        return;
      }

      ArrayList<Point> targets = new ArrayList<Point>();

      // Only the low 8 bits are kept, so 0x103 becomes 3; the value then grows by one for each
      // card placed.
      int column = playItem.to.column & 0xff;
      Point p = null;
      int idx = -1;
      for (TCard card : (ArrayList<TCard>)cards) {
        card.toHighlight(false);

        // Row 101 leaves the cards in their source lists, appends them to destCards and aims each
        // at the point it reports now; idx and column are not advanced on this path.
        if (playItem.to.row == 101) {
          destCards.add(card);
          p = card.getPoint();
          targets.add(p);
          continue;
        }
        if (playItem.animeTogether != 2)
          sourceCards.remove(card);

        // The identity check stops this from removing from sourceCards itself, which matters when
        // animeTogether is 2 and the card must stay there.
        if (extraSource != null && sourceCards != extraSource)
          extraSource.remove(card);

        ++idx;

        if (destCards == null) {
          int idx2 = game.getTargetPileIndex(playItem.targetCount, idx);
          ArrayList<TCard> target = (ArrayList<TCard>)((ArrayList) piles.get(playItem.to.type)).get(idx2);
          target.add(card);
          card.setListTypeIndex(playItem.to.type, idx2);
          if (card.getListType() == 3)
            card.setValue1(idx2);
          // The card was just appended, so its slot in the pile is size - 1.
          p = game.getPilePoint(card, playItem.to.type, idx2, target.size() - 1);
        }
        else {
          if (playItem.animeTogether == 2) {
            if (game.autoPlayAddItems == null)
              game.autoPlayAddItems = new ArrayList<CardGame.AutoPlayAddItem>();
            game.autoPlayAddItems.add(new CardGame.AutoPlayAddItem(destCards, card, sourceCards));
          }
          else {
            // Each card is inserted at the current column, so the moved cards keep their order.
            if (game.insertToColumn)
              destCards.add(column, card);
            else
              destCards.add(card);
          }

          card.setListTypeIndex(playItem.to.type, playItem.to.row);
          game.updateCardColumn(card, playItem.to.column);
          if (card.getListType() == 3) {
            card.setValue1(idx);
          }
          p = game.getAutoPlayPoint(playItem, column, p, card);
        }
        ++column;
        targets.add(p);
      }

      game.prepareAutoPlayMove(playItem, cards, targets);
      game.applyAutoPlayMove(playItem, cards);

      r = new Runnable() {
        @Override
        public void run() {
          synchronized (game) {
            if (game.view == null) {
              // ゲームが終了してる
              return;
            }
            game.autoPlayManager.removeItem(playItem);

            game.finishAutoPlayMove(sourceCards, destCards, playItem);

            if (game.autoPlayManager.getCount() <= 0) {
              game.finishAutoPlay();
            } else if (game.isClearRoute(game.autoPlayManager.getItems())) {
              game.startAutoPlay(false);
            } else if (playItem.animeTogether != 0) {
              game.startAutoPlay(true);
            } else {
              game.autoPlayNextStep();
            }
          }
        }
      };
      if (playItem.animeTogether == 0) {
        game.view.setOnAnimationEnd(r);
      }

      game.updateDestination(destCards, playItem);

      // Checked again after updateDestination; returning here also skips the immediate completion
      // run at the end of this method.
      if (game.view == null) {
        // ゲームが終了してる
        return;
      }

      // animeTogether = 0のときは上記
      if (playItem.animeTogether != 0) {
        // Both pending lists are created together, so card and point entries stay paired; only the
        // first card and its target are queued.
        if (game.pendingAnimCards == null) {
          game.pendingAnimCards = new ArrayList<>();
          game.pendingAnimPoints = new ArrayList<>();
        }
        game.pendingAnimCards.add((TCard)cards.get(0));
        game.pendingAnimPoints.add(targets.get(0));
      }
      else {
        game.view.animateCards(cards, targets, game.getMoveDuration(), 0);
      }
    }

    if (playItem.animeTogether != 0) {
      // まとめて動かす場合は後処理をすぐに実行する
      r.run();
    }
  }
}
