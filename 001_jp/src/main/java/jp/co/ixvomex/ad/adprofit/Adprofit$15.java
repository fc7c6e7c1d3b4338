package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 広告取得失敗
 */
class Adprofit$15 implements Runnable {
    final Adprofit this$0;
    final ViewGroup container;
    final ViewGroup child;
    final Activity activity;

    Adprofit$15(Adprofit this$0, ViewGroup container, ViewGroup child, Activity activity) {
        this.this$0 = this$0;
        this.container = container;
        this.child = child;
        this.activity = activity;
    }

    @Override
    public void run() {
        // One-shot: after adType64Disabled is set, later failures return. Only the view is
        // removed; loadingBannerAds is untouched.
        if (this$0.adType64Disabled) return;

        this$0.adType64Disabled = true;
        container.removeView(child);
        this$0.showAd(activity, container);
    }
}
