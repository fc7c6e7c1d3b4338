package jp.co.ixvomex.solitaire.popup;

import android.app.Activity;

import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Clears the API config cache and key, then hides the popup on the UI thread.
 */
public final class DailyLoginResetTask implements Runnable {
    public final DailyLogin dailyLogin;
    public final Runnable onDone;

    public DailyLoginResetTask(DailyLogin dailyLogin, Runnable runnable) {
        this.dailyLogin = dailyLogin;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        DailyLogin dailyLogin = this.dailyLogin;
        Runnable runnable = this.onDone;
        AWapiConfig.cache = null;
        AWapiConfig.cacheKey = null;
        Activity activity = MyHelpers.currentActivity;
        // With no activity the popup is not hidden and onDone never runs.
        if (activity != null) {
            activity.runOnUiThread(new DailyLoginHidePopupTask(dailyLogin, runnable));
        }
    }
}
