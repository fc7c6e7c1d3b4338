// Stand-in for Amazon APS's DTBAdRequest (SDK not served here): every bid request reports
// failure to its callback on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("Amazon APS is not available"));
            }
        });
    }
}
