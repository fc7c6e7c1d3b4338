package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADG;

/**
 * ADG取得失敗
 */
class Adprofit$13 implements Runnable {
    final Adprofit this$0;
    final int slot;
    final ViewGroup container;
    final ADG adView;
    final Activity activity;

    Adprofit$13(Adprofit this$0, int slot, ViewGroup container, ADG adView, Activity activity) {
        this.this$0 = this$0;
        this.slot = slot;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Slots 45, 76 and 77 each fail over once, guarded by their own flag; any other slot does
        // nothing.
        if (slot == 45 && !this$0.adType45Disabled) {
            this$0.adType45Disabled = true;
            container.removeView(adView);
            // The listener is detached before destroyAdView.
            adView.setAdListener(null);
            adView.destroyAdView();
            // Each slot clears only its own loadingBannerAds field before showAd runs again with the
            // same container.
            this$0.loadingBannerAds.adgBanner = null;
            this$0.showAd(activity, container);
        }
        if (slot == 76 && !this$0.adType76Disabled) {
            this$0.adType76Disabled = true;
            container.removeView(adView);
            adView.setAdListener(null);
            adView.destroyAdView();
            this$0.loadingBannerAds.adgBannerSecond = null;
            this$0.showAd(activity, container);
        }
        if (slot == 77 && !this$0.adType77Disabled) {
            this$0.adType77Disabled = true;
            container.removeView(adView);
            adView.setAdListener(null);
            adView.destroyAdView();
            this$0.loadingBannerAds.adgBannerThird = null;
            this$0.showAd(activity, container);
        }
    }
}
