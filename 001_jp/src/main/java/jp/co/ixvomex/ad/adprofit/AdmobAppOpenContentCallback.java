/*
 * Full-screen callback set on each loaded AdMob app-open ad. When the ad is dismissed or fails to
 * show, it releases the owner's app-open ads through AppOpenAds.destroyAppOpenAds. It reaches the
 * owner through the load callback that created it.
 */
package jp.co.ixvomex.ad.adprofit;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.Objects;

class AdmobAppOpenContentCallback extends FullScreenContentCallback {
    final AdmobAppOpenLoadCallback callback;
    /**
     * appOpen
     */
    AdmobAppOpenContentCallback(AdmobAppOpenLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Adprofit.AppOpenAds.destroyAppOpenAds(callback.owner.appOpenAds);
        Objects.requireNonNull(callback.owner);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The error message is read but not used, so a failure to show is handled the same way as
        // a dismissal.
        adError.getMessage();

        Adprofit.AppOpenAds.destroyAppOpenAds(callback.owner.appOpenAds);
        Objects.requireNonNull(callback.owner);
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
