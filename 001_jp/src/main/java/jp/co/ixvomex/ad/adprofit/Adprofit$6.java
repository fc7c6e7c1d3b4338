package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 広告取得失敗
 */
class Adprofit$6 implements Runnable {
    final Adprofit this$0;
    final ViewGroup container;
    final ViewGroup child;
    final Activity activity;

    Adprofit$6(Adprofit this$0, ViewGroup container, ViewGroup child, Activity activity) {
        this.this$0 = this$0;
        this.container = container;
        this.child = child;
        this.activity = activity;
    }

    @Override
    public void run() {
        // One-shot: after adType12Disabled is set, later failures return here.
        if (this$0.adType12Disabled) return;

        this$0.adType12Disabled = true;
        container.removeView(child);

        // Remove the reference to the banner
        this$0.loadingBannerAds.adUnitKey = null;
        // The child is only removed, not destroyed, before showAd runs again.
        this$0.showAd(activity, container);
    }
}
