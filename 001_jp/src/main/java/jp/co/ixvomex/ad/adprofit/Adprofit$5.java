package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * admob取得失敗（普通の行動）
 */
class Adprofit$5 implements Runnable {
    final Adprofit this$0;
    final int slot;
    final ViewGroup container;
    final AdView adView;
    final Activity activity;

    Adprofit$5(Adprofit this$0, int slot, ViewGroup container, AdView adView, Activity activity) {
        this.this$0 = this$0;
        this.slot = slot;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // remove the view if failed to load the first admob ad
        if (slot == 1 && !this$0.adType1Disabled) {
            // The flag is set before removal so a second failure callback for slot 1 is ignored.
            this$0.adType1Disabled = true;
            container.removeView(adView);

            // Remove the reference to admob banner
            adView.destroy();
            adView.setAdListener(null);
            // Each slot nulls only its own loadingBannerAds field, then showAd runs again with the same
            // container.
            this$0.loadingBannerAds.admobBanner = null;
            this$0.showAd(activity, container);
        }

        // remove the view if failed to load the second admob ad
        if (slot == 24 && !this$0.adType24Disabled) {
            this$0.adType24Disabled = true;
            container.removeView(adView);

            // Remove the reference to admob banner
            adView.destroy();
            adView.setAdListener(null);
            this$0.loadingBannerAds.admobBannerSecond = null;
            this$0.showAd(activity, container);
        }

        // remove the view if failed to load the third admob ad
        if (slot == 65 && !this$0.adType65Disabled) {
            // Slot 65 is guarded by adType65Disabled, the same flag the app-open handler sets for
            // type 65, so one failure disables both.
            this$0.adType65Disabled = true;
            container.removeView(adView);

            // Remove the reference to admob banner
            adView.destroy();
            adView.setAdListener(null);
            this$0.loadingBannerAds.admobBannerThird = null;
            this$0.showAd(activity, container);
        }
    }
}
