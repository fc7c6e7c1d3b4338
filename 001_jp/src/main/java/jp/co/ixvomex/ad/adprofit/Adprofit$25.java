package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

class Adprofit$25 implements Runnable {
    final Adprofit this$0;
    final Activity activity;
    final  Runnable callback;

    Adprofit$25(Adprofit this$0, Activity activity, Runnable callback) {
        this.this$0 = this$0;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If no interstitial was shown, the callback goes to runAfterCooldown. After a showing,
        // lastLoadTime resets to 0.
        if(!this$0.showInterstitial(activity, true)) {
            Adprofit.runWhenLoadSettled(this$0, activity, callback);
        } else {
            this$0.lastLoadTime = 0L;
        }
    }
}
