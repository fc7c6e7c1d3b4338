package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * admanager失敗（普通の行動）
 */
class Adprofit$10 implements Runnable {
    final Adprofit this$0;
    final ViewGroup container;
    final AdManagerAdView adView;
    final Activity activity;

    Adprofit$10(Adprofit this$0, ViewGroup container, AdManagerAdView adView, Activity activity) {
        this.this$0 = this$0;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Repeated failure callbacks return here, so the view is removed and showAd re-entered
        // only once until the flag is reset.
        if (this$0.adType83Disabled) return;

        this$0.adType83Disabled = true;
        container.removeView(adView);

        // Remove the reference to ad manager banner
        adView.destroy();
        adView.setAdListener(null);
        // Cleared before showAd runs so loadingBannerAds no longer holds the destroyed banner.
        this$0.loadingBannerAds.adManagerBannerSecond = null;
        this$0.showAd(activity, container);
    }
}
