// Stand-in for Amazon APS's DTBAdSize (SDK not served here): a requested slot size.
package com.amazon.device.ads;

public class DTBAdSize {

    public DTBAdSize(int width, int height, String slotUUID) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }
    }
}
