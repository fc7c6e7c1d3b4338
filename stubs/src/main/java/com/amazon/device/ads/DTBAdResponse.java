// Stand-in for Amazon APS's DTBAdResponse (SDK not served here): never produced, since bids always fail.
package com.amazon.device.ads;

public class DTBAdResponse {
    DTBAdResponse() {
    }

    public int getAdCount() {
        return 0;
    }
}
