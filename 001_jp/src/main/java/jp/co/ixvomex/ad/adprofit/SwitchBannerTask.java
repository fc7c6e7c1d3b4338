/*
 * Makes the newly loaded banner child the visible one and rotates the owner's banner sets.
 */
package jp.co.ixvomex.ad.adprofit;

import android.view.ViewGroup;

/**
 * 表示中のバナーを切り替える
 */
class SwitchBannerTask implements Runnable {
    final Adprofit owner;
    final ViewGroup container;
    final ViewGroup child;

    SwitchBannerTask(Adprofit owner, ViewGroup container, ViewGroup child) {
        this.owner = owner;
        this.container = container;
        this.child = child;
    }

    @Override
    public void run() {
        // When the container holds more than one child, clearBannerAds is given the current
        // bannerAds and the new child before the child is brought to the front.
        if (container.getChildCount() != 1) {
            owner.clearBannerAds(container, owner.bannerAds, child);
        }
        container.bringChildToFront(child);
        // The loading set becomes the shown set and a new BannerAds starts the next load.
        // resetAdTypeFlags runs only after this swap.
        owner.bannerAds = owner.loadingBannerAds;
        owner.loadingBannerAds = new Adprofit.BannerAds();
        owner.resetAdTypeFlags();
    }
}
