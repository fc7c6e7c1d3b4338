/*
 * Handles a display-mode result. On failure it turns automatic dark mode off, recomputes and saves
 * the options, then restarts the game on the play screen with miscFlag set, or redraws the top
 * screen's background, button styles and balloon animation. On success only the top screen's
 * balloon animation plays. The GameUser argument is not kept.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.activities.TopActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class GameUserDisplayModeCallback implements MyHelpers.RunnableArgs{
    GameUserDisplayModeCallback(GameUser user) {}
    @Override
    public void onResult(boolean success, HashMap args){
        Activity activity = MyHelpers.currentActivity;
        if (!success) {
            GameOptions opt = GameOptions.getInstance();
            opt.darkModeAuto=false;
            // darkModeAuto is cleared before updateDarkMode, so the recomputed mode follows the
            // manual setting.
            opt.updateDarkMode();
            opt.saveAll(null);
            if (activity instanceof PlaySolitaireActivity) {
                GameOptions.getInstance().miscFlag=true;
                ((PlaySolitaireActivity) activity).resumeOrStartGame();
            } else if (activity instanceof TopActivity) {
                TopActivity topActivity=((TopActivity) activity);
                topActivity.refreshTopBackground();//バックグラウンド
                topActivity.applyButtonStyles();//アイコンなど
                topActivity.playBalloonAnimation();//バルーン
            }
        } else {
            if (activity instanceof TopActivity) {
                TopActivity topActivity=((TopActivity) activity);
                topActivity.playBalloonAnimation();//バルーン
            }
        }
    }
}
