// Stand-in for Pangle's PAGAppOpenAd (SDK not served here): loadAd reports an error to the
// listener on the main thread, so no app-open ad ever exists.
package com.bytedance.sdk.openadsdk.api.open;

import android.os.Handler;
import android.os.Looper;

public abstract class PAGAppOpenAd {

    public static void loadAd(String placementId, PAGAppOpenRequest request, final PAGAppOpenAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(-1, "Pangle is not available");
            }
        });
    }

    public abstract void setAdInteractionListener(PAGAppOpenAdInteractionListener listener);
}
