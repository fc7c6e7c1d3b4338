/*
 * Interaction listener set on each loaded Pangle app-open ad. Only dismissal acts: it releases the
 * owner's app-open ads through AppOpenAds.destroyAppOpenAds, the same call the AdMob content
 * callback makes.
 */
package jp.co.ixvomex.ad.adprofit;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;

import java.util.Objects;

class PangleAppOpenInteractionListener implements PAGAppOpenAdInteractionListener {
    final PangleAppOpenLoadListener callback;
    /**
     * PangleAppOpenAd
     */
    PangleAppOpenInteractionListener(PangleAppOpenLoadListener callback) {
        this.callback = callback;
    }

    /**
     * Show and click events are ignored.
     */
    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissed() {
        Adprofit.AppOpenAds.destroyAppOpenAds(callback.owner.appOpenAds);
        Objects.requireNonNull(callback.owner);
    }
}
