package jp.co.ixvomex.solitaire.mygdx;

import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * What the libGDX side may ask of the Android app. PlaySolitaireActivity creates it and SolitaireV
 * stores it in MyHelpers.nativeHelpers.
 */
public class NativeHelpers {

    public NativeHelpers() {
    }

    /** Logs an analytics event with one value, e.g. ("play", game type). */
    public void sendAnalyticsEvent(String eventName, String value) {
        MyHelpers.logEventWithParam(eventName, "param", value);
    }
}
