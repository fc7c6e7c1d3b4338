// Stand-in for Ad Generation's ADGInterstitial (SDK not served here): preload() reports NO_AD to
// the listener on the main thread; it is never ready and show() shows nothing.
package com.socdm.d.adgeneration.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.ads.DTBAdResponse;
import com.socdm.d.adgeneration.ADGConsts;

public class ADGInterstitial {
    private ADGInterstitialListener listener;

    public ADGInterstitial(Context context) {
    }

    public void setLocationId(String locationId) {
    }

    public void setFullScreen(boolean fullScreen) {
    }

    public void setAdListener(ADGInterstitialListener listener) {
        this.listener = listener;
    }

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void dismiss() {
    }
}
