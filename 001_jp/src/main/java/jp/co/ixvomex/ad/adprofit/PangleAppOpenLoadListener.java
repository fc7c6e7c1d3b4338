/*
 * Load listener for one Pangle app-open slot (adType 63, 96 or 97), built the same way as the
 * AdMob app-open load callback. A loaded ad gets an interaction listener and is stored in the
 * matching appOpenAds field. An error clears that field, sets the slot's flag once, and posts
 * PangleAppOpenRetryTask so that showAd runs again.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;

import java.util.Objects;

class PangleAppOpenLoadListener implements PAGAppOpenAdLoadListener {
    final Adprofit owner;
    final int adType;
    final Activity activity;
    /**
     * PangleAppOpenAd
     */
    PangleAppOpenLoadListener(Adprofit owner, int adType, Activity activity) {
        this.owner = owner;
        this.adType = adType;
        this.activity = activity;
    }

    /**
     * The error code and message are ignored.
     */
    @Override
    public void onError(int i, String s) {
        if(adType == 63 && !owner.adType63Disabled) {
            owner.appOpenAds.pagAppOpenAd = null;
            owner.adType63Disabled = true;
        }
        if(adType == 96 && !owner.adType96Disabled) {
            owner.appOpenAds.pagAppOpenAdSecond = null;
            owner.adType96Disabled = true;
        }
        if(adType == 97 && !owner.adType97Disabled) {
            owner.appOpenAds.pagAppOpenAdThird = null;
            owner.adType97Disabled = true;
        }
        // The retry is posted on every error, including a repeat error on a slot that is already
        // disabled.
        activity.runOnUiThread(new PangleAppOpenRetryTask(this));
    }

    @Override
    public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {
        pagAppOpenAd.setAdInteractionListener(new PangleAppOpenInteractionListener(this));
        if(adType == 63) owner.appOpenAds.pagAppOpenAd = pagAppOpenAd;
        if(adType == 96) owner.appOpenAds.pagAppOpenAdSecond = pagAppOpenAd;
        if(adType == 97) owner.appOpenAds.pagAppOpenAdThird = pagAppOpenAd;
        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        Objects.requireNonNull(owner);
    }
}
