// Stand-in for the Amazon APS AdMob adapter's custom event class (not served here): the app only
// uses it as the key of AdMob network extras.
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class APSAdMobCustomEvent implements MediationExtrasReceiver {
}
