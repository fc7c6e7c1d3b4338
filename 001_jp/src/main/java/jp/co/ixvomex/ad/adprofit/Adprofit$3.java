package jp.co.ixvomex.ad.adprofit;

import android.view.ViewGroup;

/**
 * 表示中のバナーを切り替える
 */
class Adprofit$3 implements Runnable {
    final Adprofit this$0;
    final ViewGroup container;
    final ViewGroup child;

    Adprofit$3(Adprofit this$0, ViewGroup container, ViewGroup child) {
        this.this$0 = this$0;
        this.container = container;
        this.child = child;
    }

    @Override
    public void run() {
        // Unless the container holds exactly one child, the previous banners are cleared, keeping
        // child.
        if (container.getChildCount() != 1) {
            this$0.clearBannerAds(container, this$0.bannerAds, child);
        }
        container.bringChildToFront(child);
        // The pending set becomes current, a fresh pending set starts, and the per-type flags
        // reset.
        this$0.bannerAds = this$0.loadingBannerAds;
        this$0.loadingBannerAds = new Adprofit.BannerAds();
        this$0.resetAdTypeFlags();
    }
}
