// Stand-in for the Google Mobile Ads SDK (not served here): no ad server, so every load fails through the callback given.
package com.google.android.gms.ads;

/** Value of a paid event; no paid event happens here. */
public final class AdValue {
    private long valueMicros;
    private String currencyCode = "";
    private int precisionType;

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }
}
