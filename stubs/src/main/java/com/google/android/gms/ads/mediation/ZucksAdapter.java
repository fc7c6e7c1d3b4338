// Stand-in for the Zucks AdMob mediation adapter (not served here): only its class is used, as the key of the Zucks extras.
package com.google.android.gms.ads.mediation;

public final class ZucksAdapter implements MediationExtrasReceiver {
}
