// Stand-in for i-mobile's ImobileSdkAd under its public name (SDK not served here): the same class
// as h_2, which the app calls under its minified names.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

public class ImobileSdkAd extends h_2 {
    private ImobileSdkAd() {
    }

    public static void showAd(Activity activity, String spotId, ViewGroup view) {
        s(activity, spotId, view);
    }
}
