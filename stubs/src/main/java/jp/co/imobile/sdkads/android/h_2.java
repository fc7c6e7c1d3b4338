// Stand-in for i-mobile's ImobileSdkAd under the minified name the app calls (SDK not served here):
// p/o register a spot, q sets its listener, w starts it, y stops it, r shows it full screen,
// s shows it inline, m requests native data, g releases. Starting a spot reports
// NOT_DELIVERY_AD, a full-screen show AD_NOT_READY and a native request NOT_DELIVERY_AD, each to
// the listener on the main thread; nothing is ever shown.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;

public class h_2 {
    private static final HashMap<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

    h_2() {
    }

    private static void fail(final ImobileSdkAdListener listener, final FailNotificationReason reason) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(reason);
            }
        });
    }

    /** registerSpotInline */
    public static void p(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    /** registerSpotFullScreen */
    public static void o(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    /** setImobileSdkAdListener */
    public static void q(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    /** start */
    public static void w(String spotId) {
        fail(listeners.get(spotId), FailNotificationReason.NOT_DELIVERY_AD);
    }

    /** stop */
    public static void y(String spotId) {
    }

    /** showAd (full screen) */
    public static void r(Activity activity, String spotId) {
        fail(listeners.get(spotId), FailNotificationReason.AD_NOT_READY);
    }

    /** showAd (inline, into the given view) */
    public static void s(Activity activity, String spotId, ViewGroup view) {
    }

    /** getNativeAdData */
    public static void m(Activity activity, String spotId, ImobileSdkAdListener listener) {
        fail(listener, FailNotificationReason.NOT_DELIVERY_AD);
    }

    /** activityDestroy */
    public static void g() {
        listeners.clear();
    }
}
