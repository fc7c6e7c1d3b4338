package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * admob取得失敗（普通の行動）
 */
class AdmobBannerFailedTask implements Runnable {
    final Adprofit owner;
    final int slot;
    final ViewGroup container;
    final AdView adView;
    final Activity activity;

    AdmobBannerFailedTask(Adprofit owner, int slot, ViewGroup container, AdView adView, Activity activity) {
        this.owner = owner;
        this.slot = slot;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // remove the view if failed to load the first admob ad
        if (slot == 1 && !owner.adType1Disabled) {
            // The flag is set before removal so a second failure callback for slot 1 is ignored.
            owner.adType1Disabled = true;
            container.removeView(adView);

            // Remove the reference to admob banner
            adView.destroy();
            adView.setAdListener(null);
            // Each slot nulls only its own loadingBannerAds field, then showAd runs again with the same
            // container.
            owner.loadingBannerAds.admobBanner = null;
            owner.showAd(activity, container);
        }

        // remove the view if failed to load the second admob ad
        if (slot == 24 && !owner.adType24Disabled) {
            owner.adType24Disabled = true;
            container.removeView(adView);

            // Remove the reference to admob banner
            adView.destroy();
            adView.setAdListener(null);
            owner.loadingBannerAds.admobBannerSecond = null;
            owner.showAd(activity, container);
        }

        // remove the view if failed to load the third admob ad
        if (slot == 65 && !owner.adType65Disabled) {
            // Slot 65 is guarded by adType65Disabled, the same flag the app-open handler sets for
            // type 65, so one failure disables both.
            owner.adType65Disabled = true;
            container.removeView(adView);

            // Remove the reference to admob banner
            adView.destroy();
            adView.setAdListener(null);
            owner.loadingBannerAds.admobBannerThird = null;
            owner.showAd(activity, container);
        }
    }
}
