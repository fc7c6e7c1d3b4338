/*
 * Receives the load result for one AdMob app-open slot, identified by adType 1, 24 or 65. On
 * success it attaches the content and paid-event listeners and stores the ad in the matching
 * appOpenAds field. On failure it clears that field, sets the slot's flag once, and posts
 * AdmobAppOpenRetryTask so that showAd runs again with no container. The banner failure task uses
 * the same flags for slots 1, 24 and 65.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Objects;

class AdmobAppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final Adprofit owner;
    final Activity activity;
    final int adType;
    /**
     * appOpen
     */
    AdmobAppOpenLoadCallback(Adprofit owner, Activity activity, int adType) {
        this.owner = owner;
        this.activity = activity;
        this.adType = adType;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError errors) {
        errors.getMessage();

        // Handle the error.
        if(adType == 1 && !owner.adType1Disabled) {
            owner.appOpenAds.appOpenAd = null;
            owner.adType1Disabled = true;
        }
        if(adType == 24 && !owner.adType24Disabled) {
            owner.appOpenAds.appOpenAdSecond = null;
            owner.adType24Disabled = true;
        }
        if(adType == 65 && !owner.adType65Disabled) {
            owner.appOpenAds.appOpenAdThird = null;
            owner.adType65Disabled = true;
        }
        // runOnUiThread runs the retry on the activity's UI thread, and runs it at once if the
        // caller is already on that thread.
        activity.runOnUiThread(new AdmobAppOpenRetryTask(this));
    }

    /**
     * Called when an app open ad has loaded.
     *
     * @param ad the loaded app open ad.
     */
    @Override
    public void onAdLoaded(AppOpenAd ad) {
        Log.i(
                "AppOpenAd",
                String.format(
                        "admob ad onAdLoaded adnw=%s", ad.getResponseInfo().getMediationAdapterClassName()));

        // Both listeners are attached before the ad is stored; the content callback reaches the
        // owner through this object when the ad closes.
        ad.setFullScreenContentCallback(new AdmobAppOpenContentCallback(this));
        ad.setOnPaidEventListener(new AdmobAppOpenPaidListener(this, ad));

        // An adType other than 1, 24 or 65 leaves all three fields unchanged.
        if(adType == 1) owner.appOpenAds.appOpenAd = ad;
        if(adType == 24) owner.appOpenAds.appOpenAdSecond = ad;
        if(adType == 65) owner.appOpenAds.appOpenAdThird = ad;
        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        Objects.requireNonNull(owner);
    }
}
