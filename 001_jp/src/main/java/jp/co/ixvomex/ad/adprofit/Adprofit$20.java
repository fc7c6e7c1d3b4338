package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

/**
 * フェースブック取得失敗
 */
class Adprofit$20 implements Runnable {
    final Adprofit this$0;
    final int slot;
    final ViewGroup container;
    final AdView adView;
    final Activity activity;

    Adprofit$20(Adprofit this$0, int slot, ViewGroup container, AdView adView, Activity activity) {
        this.this$0 = this$0;
        this.slot = slot;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Slots 73, 74 and 75 each fail over once, guarded by their own flag; other slots are
        // ignored.
        if (slot == 73 && !this$0.adType73Disabled) {
            this$0.adType73Disabled = true;
            container.removeView(adView);
            adView.destroy();
            // After destroy, the view is loaded with a null listener so it stops holding the old
            // listener.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(null).build());
            // Each slot nulls only its own loadingBannerAds field before showAd runs again.
            this$0.loadingBannerAds.facebookBanner = null;
            this$0.showAd(activity, container);
        }
        if (slot == 74 && !this$0.adType74Disabled) {
            this$0.adType74Disabled = true;
            container.removeView(adView);
            adView.destroy();
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(null).build());
            this$0.loadingBannerAds.facebookBannerSecond = null;
            this$0.showAd(activity, container);
        }
        if (slot == 75 && !this$0.adType75Disabled) {
            this$0.adType75Disabled = true;
            container.removeView(adView);
            adView.destroy();
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(null).build());
            this$0.loadingBannerAds.facebookBannerThird = null;
            this$0.showAd(activity, container);
        }
    }
}
