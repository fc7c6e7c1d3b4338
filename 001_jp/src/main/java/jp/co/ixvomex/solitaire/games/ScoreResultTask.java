/*
 * Finishes a cleared game under its lock: plays any pending sound once, hides the score view and
 * shows the clear dialog with the score text. When the dialog's callback runs, work is posted to
 * MyHelpers.handler that resets isClearing and isAutoCompleting and, for a positive score in a
 * known game, registers the score and starts a replay.
 */
package jp.co.ixvomex.solitaire.games;

import android.app.Activity;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * スコア結果がここへ集約される
 */
class ScoreResultTask implements  Runnable {
  final CardGame game;
  final int value;
  final int score;
  final int seconds;

  ScoreResultTask(CardGame game, int value, int score, int seconds) {
    this.game = game;
    this.value = value;
    this.score = score;
    this.seconds = seconds;
  }

  @Override
  public void run() {
    synchronized (game) {
      if (game.view == null) {
        // ゲームが終了してる
        return;
      }

      if (game.pendingSoundId != 0) {
        AppBean.playSoundEffectById(game.pendingSoundId);
        // Reset to 0 so a later run does not play the same sound again.
        game.pendingSoundId = 0;
      }
      game.scoreView.setVisible(false);

      final String text = game.scoreView.getTimeText();
      if (null == text)
        return;
      // Keeps the text after the first "Score:"; "Time 01:23 Score: 450" yields " 450" with its
      // leading space, and text without the marker is used whole.
      String[] strs = text.split("Score:");
      final String scoreStr = strs.length > 1 ? strs[1] : strs[0];
      if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
        PlaySolitaireActivity activity = (PlaySolitaireActivity) MyHelpers.currentActivity;
        activity.showGameClear(scoreStr, game.clearResult, new Runnable() {

          @Override
          public void run() {
            // The callback runs later and outside the lock, so view is checked here and again
            // under the lock in the posted work.
            if (game.view == null) {
              // ゲームが終了してる
              return;
            }
            MyHelpers.handler.post(new Runnable() {
              @Override
              public void run() {
                synchronized (game) {
                  if (game.view == null) {
                    return;
                  }
                  game.isClearing = false;
                  game.isAutoCompleting = false;
                  if (score > 0 && GameOptions.getGameItem(game.gameId) != null) {
                    Activity current = MyHelpers.currentActivity;
                    if (current instanceof PlaySolitaireActivity) {
                      PlaySolitaireActivity playActivity = (PlaySolitaireActivity) current;
                      playActivity.registerScore(score, score, seconds, true);
                      playActivity.replay();
                    }
                  }
                }
              }
            });
          }
        });
      }
    }
  }
}
