// Stand-in for maio's MaioAds (SDK not served here): starting reports AD_STOCK_OUT (no zone id)
// to the listener on the main thread, and the instance returned never has an ad to show.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MaioAds {

    public static MaioAdsInstance initWithNonDefaultMediaId(Activity activity, String mediaId,
            final MaioAdsListenerInterface listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(FailNotificationReason.AD_STOCK_OUT, null);
            }
        });
        return new MaioAdsInstance();
    }

    public static void setAdTestMode(boolean testMode) {
    }
}
