/*
 * Handles a failed ADG banner load for slots 45, 76 and 77. The first failure for a slot sets that
 * slot's disable flag on the owner, removes and destroys the view, and clears the matching
 * loadingBannerAds field. It then calls showAd again with the same container so the owner can try
 * another source. A later failure on a slot that is already disabled does nothing, and any other
 * slot number is ignored.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADG;

/**
 * ADG取得失敗
 */
class AdgBannerFailedTask implements Runnable {
    final Adprofit owner;
    final int slot;
    final ViewGroup container;
    final ADG adView;
    final Activity activity;

    AdgBannerFailedTask(Adprofit owner, int slot, ViewGroup container, ADG adView, Activity activity) {
        this.owner = owner;
        this.slot = slot;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checking the flag first makes this branch run once per slot until something clears
        // adType45Disabled.
        if (slot == 45 && !owner.adType45Disabled) {
            owner.adType45Disabled = true;
            container.removeView(adView);
            // The listener is cleared before destroyAdView, so the destroyed view no longer
            // reports to the owner's listener.
            adView.setAdListener(null);
            adView.destroyAdView();
            // Each slot clears only its own loadingBannerAds field before showAd runs again with the
            // same container.
            owner.loadingBannerAds.adgBanner = null;
            owner.showAd(activity, container);
        }
        if (slot == 76 && !owner.adType76Disabled) {
            owner.adType76Disabled = true;
            container.removeView(adView);
            adView.setAdListener(null);
            adView.destroyAdView();
            owner.loadingBannerAds.adgBannerSecond = null;
            owner.showAd(activity, container);
        }
        if (slot == 77 && !owner.adType77Disabled) {
            owner.adType77Disabled = true;
            container.removeView(adView);
            adView.setAdListener(null);
            adView.destroyAdView();
            owner.loadingBannerAds.adgBannerThird = null;
            owner.showAd(activity, container);
        }
    }
}
