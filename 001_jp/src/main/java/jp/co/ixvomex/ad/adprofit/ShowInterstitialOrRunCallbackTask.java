/*
 * Tries to show an interstitial. If showInterstitial returns false, the callback is passed to
 * runWhenLoadSettled. If it returns true, lastLoadTime is reset to 0 and the callback is not run
 * here.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

class ShowInterstitialOrRunCallbackTask implements Runnable {
    final Adprofit owner;
    final Activity activity;
    final  Runnable callback;

    ShowInterstitialOrRunCallbackTask(Adprofit owner, Activity activity, Runnable callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        if(!owner.showInterstitial(activity, true)) {
            Adprofit.runWhenLoadSettled(owner, activity, callback);
        } else {
            owner.lastLoadTime = 0L;
        }
    }
}
