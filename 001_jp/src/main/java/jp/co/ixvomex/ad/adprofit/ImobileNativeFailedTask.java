package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 広告取得失敗
 */
class ImobileNativeFailedTask implements Runnable {
    final Adprofit owner;
    final ViewGroup container;
    final ViewGroup child;
    final Activity activity;

    ImobileNativeFailedTask(Adprofit owner, ViewGroup container, ViewGroup child, Activity activity) {
        this.owner = owner;
        this.container = container;
        this.child = child;
        this.activity = activity;
    }

    @Override
    public void run() {
        // One-shot: after adType64Disabled is set, later failures return. Only the view is
        // removed; loadingBannerAds is untouched.
        if (owner.adType64Disabled) return;

        owner.adType64Disabled = true;
        container.removeView(child);
        owner.showAd(activity, container);
    }
}
