package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * admanager失敗（普通の行動）
 */
class AdManagerBannerFailedTask implements Runnable {
    final Adprofit owner;
    final ViewGroup container;
    final AdManagerAdView adView;
    final Activity activity;

    AdManagerBannerFailedTask(Adprofit owner, ViewGroup container, AdManagerAdView adView, Activity activity) {
        this.owner = owner;
        this.container = container;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Repeated failure callbacks return here, so the view is removed and showAd re-entered
        // only once until the flag is reset.
        if (owner.adType83Disabled) return;

        owner.adType83Disabled = true;
        container.removeView(adView);

        // Remove the reference to ad manager banner
        adView.destroy();
        adView.setAdListener(null);
        // Cleared before showAd runs so loadingBannerAds no longer holds the destroyed banner.
        owner.loadingBannerAds.adManagerBannerSecond = null;
        owner.showAd(activity, container);
    }
}
