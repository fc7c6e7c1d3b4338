/*
 * Runnable that calls showAd on the given Adprofit with the stored activity and a null container,
 * the same call the app-open retry tasks make.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

class Adprofit$19 implements Runnable {
    final Adprofit this$0;
    final Activity activity;

    Adprofit$19(Adprofit this$0, Activity activity) {
        this.this$0 = this$0;
        this.activity = activity;
    }

    @Override
    public void run() {
        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        this$0.showAd(activity, null);
    }
}
