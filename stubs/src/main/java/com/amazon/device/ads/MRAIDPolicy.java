// Stand-in for Amazon APS's MRAIDPolicy (SDK not served here).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
