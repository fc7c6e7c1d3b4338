/*
 * One-shot handler for a failed banner, guarded by adType12Disabled. It removes the child view
 * from the container, clears loadingBannerAds.adUnitKey and calls showAd again with the same
 * container. Once the flag is set, later runs return at once.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 広告取得失敗
 */
class ImobileBannerFailedTask implements Runnable {
    final Adprofit owner;
    final ViewGroup container;
    final ViewGroup child;
    final Activity activity;

    ImobileBannerFailedTask(Adprofit owner, ViewGroup container, ViewGroup child, Activity activity) {
        this.owner = owner;
        this.container = container;
        this.child = child;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (owner.adType12Disabled) return;

        owner.adType12Disabled = true;
        container.removeView(child);

        // Remove the reference to the banner
        owner.loadingBannerAds.adUnitKey = null;
        owner.showAd(activity, container);
    }
}
