package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.view.ViewGroup;

import net.zucks.view.AdBanner;

/**
 * ＺＵＣＫＳ取得失敗
 */
class Adprofit$14 implements Runnable {
    final Adprofit this$0;
    final ViewGroup container;
    final AdBanner banner;
    final Activity activity;

    Adprofit$14(Adprofit this$0, ViewGroup container, AdBanner banner, Activity activity) {
        this.this$0 = this$0;
        this.container = container;
        this.banner = banner;
        this.activity = activity;
    }

    @Override
    public void run() {
        // There is no already-disabled check here, so every call removes and destroys the banner
        // and calls showAd again.
        this$0.adType56Disabled = true;
        container.removeView(banner);
        banner.destroy();
        this$0.loadingBannerAds.zucksBanner = null;
        this$0.showAd(activity, container);
    }
}
