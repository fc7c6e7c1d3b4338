// Stand-in for Amazon APS's DTBAdUtil (SDK not served here): the AdMob extras bundles are empty.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {

    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        return new Bundle();
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        return new Bundle();
    }
}
