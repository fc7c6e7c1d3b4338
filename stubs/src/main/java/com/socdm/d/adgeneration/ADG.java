// Stand-in for Ad Generation's banner view ADG (SDK not served here): start() reports NO_AD to
// the listener on the main thread; nothing is ever shown.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;

public class ADG extends FrameLayout {
    private ADGListener listener;

    public enum AdFrameSize {
        SP,
        RECT
    }

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
    }

    public void setAdFrameSize(AdFrameSize size) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on delivery: one cleared by setAdListener(null) meanwhile hears nothing.
                if (listener != null) {
                    listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }
        });
    }

    public void stop() {
    }

    public void destroyAdView() {
    }
}
