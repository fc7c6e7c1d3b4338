/*
 * Handles a failed Zucks banner: it sets adType56Disabled, removes and destroys the banner, clears
 * loadingBannerAds.zucksBanner and calls showAd with the same container. Unlike the other failure
 * tasks, it checks no flag first, so every run repeats all of these steps.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import net.zucks.view.AdBanner;

/**
 * ＺＵＣＫＳ取得失敗
 */
class ZucksBannerFailedTask implements Runnable {
    final Adprofit owner;
    final ViewGroup container;
    final AdBanner banner;
    final Activity activity;

    ZucksBannerFailedTask(Adprofit owner, ViewGroup container, AdBanner banner, Activity activity) {
        this.owner = owner;
        this.container = container;
        this.banner = banner;
        this.activity = activity;
    }

    @Override
    public void run() {
        owner.adType56Disabled = true;
        container.removeView(banner);
        banner.destroy();
        owner.loadingBannerAds.zucksBanner = null;
        owner.showAd(activity, container);
    }
}
