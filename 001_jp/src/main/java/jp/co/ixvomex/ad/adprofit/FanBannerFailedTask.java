/*
 * Handles a failed Facebook banner for slots 73, 74 and 75. The first failure for a slot sets its
 * flag, removes and destroys the view, and clears the matching loadingBannerAds field. It then
 * calls showAd again with the same container. A repeat failure on a slot that is already disabled
 * does nothing, and any other slot number is ignored.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

/**
 * フェースブック取得失敗
 */
class FanBannerFailedTask implements Runnable {
    final Adprofit owner;
    final int slot;
    final ViewGroup container;
    final AdView adView;
    final Activity activity;

    FanBannerFailedTask(Adprofit owner, int slot, ViewGroup container, AdView adView, Activity activity) {
        this.owner = owner;
        this.slot = slot;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each slot has its own flag, so one slot failing leaves the other two free to load.
        if (slot == 73 && !owner.adType73Disabled) {
            owner.adType73Disabled = true;
            container.removeView(adView);
            adView.destroy();
            // After destroy, loadAd is called with a config whose listener is null. This is how
            // this code detaches the view's listener, where the other networks' tasks call
            // setAdListener(null).
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(null).build());
            // Each slot nulls only its own loadingBannerAds field before showAd runs again.
            owner.loadingBannerAds.facebookBanner = null;
            owner.showAd(activity, container);
        }
        if (slot == 74 && !owner.adType74Disabled) {
            owner.adType74Disabled = true;
            container.removeView(adView);
            adView.destroy();
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(null).build());
            owner.loadingBannerAds.facebookBannerSecond = null;
            owner.showAd(activity, container);
        }
        if (slot == 75 && !owner.adType75Disabled) {
            owner.adType75Disabled = true;
            container.removeView(adView);
            adView.destroy();
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(null).build());
            owner.loadingBannerAds.facebookBannerThird = null;
            owner.showAd(activity, container);
        }
    }
}
