// Stand-in for the Google Mobile Ads SDK (not served here): no ad server, so every load fails through the callback given.
package com.google.android.gms.ads.mediation;

/** Marks a mediation adapter class, the key of its extras bundle in an AdRequest. */
public interface MediationExtrasReceiver {
}
