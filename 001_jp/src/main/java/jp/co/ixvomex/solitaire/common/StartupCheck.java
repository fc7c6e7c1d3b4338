/*
 * Runs a check at app startup. When dark mode is auto-enabled and active but off, and has never
 * been applied, it records that once and shows a notice. Otherwise, if the current activity is a
 * TopActivity, it plays the balloon animation.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;
import android.content.SharedPreferences;

import jp.co.ixvomex.solitaire.activities.TopActivity;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * アプリ起動時のチェック
 */
public final class StartupCheck implements Runnable {
    public final GameUser user;

    public StartupCheck(GameUser user) {
        this.user = user;
    }

    @Override
    public final void run() {
        SharedPreferences pref = GameOptions.getInstance().getPreferences();
        GameOptions options = GameOptions.getInstance();
        // "app.dap" lives in MyHelpers preferences, while "options.dmc" goes to the GameOptions
        // store.
        if (!options.darkMode && options.darkModeAuto && options.darkModeActive && !MyHelpers.getPreferences().getBoolean("app.dap", false)) {
            // ダークモードを初回だけ自動で適用する
            SharedPreferences.Editor editor = pref.edit();
            // The flag is committed before the notice, so later launches skip this branch.
            MyHelpers.getPreferences().edit().putBoolean("app.dap", true).commit(); // 自動適用済み
            editor.putBoolean("options.dmc", true);
            editor.commit();

            // 自動で切り替わった旨を通知する
            CommonPopup.showDarkModeNotice(new GameUserDisplayModeCallback(user));
            // On this launch, the balloon animation is skipped.
            return;
        }

        Activity activity = MyHelpers.currentActivity;
        if (activity instanceof TopActivity) {
            // バルーンのアニメーションをさせる
            ((TopActivity)activity).playBalloonAnimation();
        }
    }
}
