package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elvovia.ad.h_2;

/**
 * five取得失敗
 */
class Adprofit$16 implements Runnable {
    final Adprofit this$0;
    final int slot;
    final ViewGroup container;
    final h_2 ad;
    final Activity activity;

    Adprofit$16(Adprofit this$0, int slot, ViewGroup container, h_2 ad, Activity activity) {
        this.this$0 = this$0;
        this.slot = slot;
        this.container = container;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Slots 68, 101 and 112 share this handler, each with its own flag and loadingBannerAds field;
        // other slots do nothing.
        if (slot == 68 && !this$0.adType68Disabled) {
            this$0.adType68Disabled = true;
            // The cast requires the ad to be a View subclass; otherwise it throws
            // ClassCastException.
            container.removeView((View) ad);

            // Remove the reference to five banner
            ad.b(null);
            ad.c(null);
            this$0.loadingBannerAds.fiveBanner = null;
            this$0.showAd(activity, container);
        }
        if (slot == 101 && !this$0.adType101Disabled) {
            this$0.adType101Disabled = true;
            container.removeView((View) ad);

            // Remove the reference to five banner
            ad.b(null);
            ad.c(null);
            this$0.loadingBannerAds.fiveBannerSecond = null;
            this$0.showAd(activity, container);
        }
        if (slot == 112 && !this$0.adType112Disabled) {
            this$0.adType112Disabled = true;
            container.removeView((View) ad);

            // Remove the reference to five banner
            ad.b(null);
            ad.c(null);
            this$0.loadingBannerAds.fiveBannerThird = null;
            this$0.showAd(activity, container);
        }
    }
}
