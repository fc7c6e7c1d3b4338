package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elvovia.ad.h_2;

/**
 * five取得失敗
 */
class FiveBannerFailedTask implements Runnable {
    final Adprofit owner;
    final int slot;
    final ViewGroup container;
    final h_2 ad;
    final Activity activity;

    FiveBannerFailedTask(Adprofit owner, int slot, ViewGroup container, h_2 ad, Activity activity) {
        this.owner = owner;
        this.slot = slot;
        this.container = container;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Slots 68, 101 and 112 share this handler, each with its own flag and loadingBannerAds field;
        // other slots do nothing.
        if (slot == 68 && !owner.adType68Disabled) {
            owner.adType68Disabled = true;
            // The cast requires the ad to be a View subclass; otherwise it throws
            // ClassCastException.
            container.removeView((View) ad);

            // Remove the reference to five banner
            ad.b(null);
            ad.c(null);
            owner.loadingBannerAds.fiveBanner = null;
            owner.showAd(activity, container);
        }
        if (slot == 101 && !owner.adType101Disabled) {
            owner.adType101Disabled = true;
            container.removeView((View) ad);

            // Remove the reference to five banner
            ad.b(null);
            ad.c(null);
            owner.loadingBannerAds.fiveBannerSecond = null;
            owner.showAd(activity, container);
        }
        if (slot == 112 && !owner.adType112Disabled) {
            owner.adType112Disabled = true;
            container.removeView((View) ad);

            // Remove the reference to five banner
            ad.b(null);
            ad.c(null);
            owner.loadingBannerAds.fiveBannerThird = null;
            owner.showAd(activity, container);
        }
    }
}
