/*
 * When the current activity is a PlaySolitaireActivity, shows a message from a string resource
 * and, on cancel, gives the activity a callback that returns false for every message.
 */
package jp.co.ixvomex.solitaire.games;

import android.os.Handler;
import android.os.Message;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class MenuDialogTask implements Runnable {
  @Override
  public void run() {
    if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity))
      return;

    final PlaySolitaireActivity menuActivity = (PlaySolitaireActivity) MyHelpers.currentActivity;

    Runnable onCancelRun = new Runnable() {

      @Override
      public void run() {
        menuActivity.setCallback(new Handler.Callback() {
          @Override
          public boolean handleMessage(Message m) {
            return false;
          }
        });
      }
    };

    MyHelpers.showMessage(null, menuActivity.getString(2131886582), onCancelRun);
  }
}
