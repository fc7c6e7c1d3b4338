/*
 * Shows the pending web alerts and, when WebAlert calls back, passes the result to
 * GameUser.WebAlertCallback for navigation, then resumes the game or refreshes the top screen's
 * user views, depending on the activity captured at construction. onDone runs last, after that
 * screen update.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.activities.TopActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.webalert.WebAlert;

class GameUserWebAlertRunnable implements Runnable {
    final Activity activity;
    final Runnable onDone;

    GameUserWebAlertRunnable(GameUser user, Activity activity, Runnable onDone) {
        this.activity=activity;
        this.onDone=onDone;
    }
    @Override
    public void run(){
        WebAlert.showAlerts(new MyHelpers.RunnableArgs2() {
            @Override
            public void run(Object param1, Object param2) {
                new GameUser.WebAlertCallback().run(param1, param2);

                if (activity instanceof PlaySolitaireActivity) {
                    ((PlaySolitaireActivity) activity).resumeGame();
                } else if (activity instanceof TopActivity){
                    ((TopActivity) activity).refreshUserViews();
                }
                onDone.run();
            }
        });
    }
}
