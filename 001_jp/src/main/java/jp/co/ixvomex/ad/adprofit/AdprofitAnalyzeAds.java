package jp.co.ixvomex.ad.adprofit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Ad analytics: clicks, named events and paid-event revenue, sent to Firebase Analytics and
 * written to the log.
 */
public class AdprofitAnalyzeAds {
    private static final String TAG = "AdprofitAnalyzeAds";

    /** A click on an ad of the Adprofit instance with the given tag ("", "Large", "interstitial"). */
    public static void recordClick(Context context, String adTag) {
        Bundle params = new Bundle();
        params.putString("adTag", adTag);
        send(context, "AdsClick", params);
    }

    /** An event with no parameter, for example "AdsTapAll". */
    public static void logEvent(Context context, String event) {
        send(context, event, null);
    }

    /** An event with one text parameter under the event's own name, e.g. ("place", "dc"). */
    public static void logEvent(Context context, String event, String value) {
        Bundle params = new Bundle();
        params.putString(event, value);
        send(context, event, params);
    }

    /** Revenue of one paid event, in micros of the ad's currency. */
    public static void analyze(Context context, long valueMicros) {
        Bundle params = new Bundle();
        params.putLong("valueMicros", valueMicros);
        send(context, "AdsRevenue", params);
    }

    private static void send(Context context, String event, Bundle params) {
        Log.d(TAG, event + (params != null ? " " + params : ""));
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
