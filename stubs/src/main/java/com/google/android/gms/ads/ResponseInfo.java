// Stand-in for the Google Mobile Ads SDK (not served here): no ad server, so every load fails through the callback given.
package com.google.android.gms.ads;

/** Facts about a served ad; since no ad is served here, callers get null instead of one. */
public final class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
