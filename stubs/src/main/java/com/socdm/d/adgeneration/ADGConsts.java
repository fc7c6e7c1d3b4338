// Stand-in for Ad Generation's ADGConsts (SDK not served here): the error code a failed load reports.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        NO_AD
    }
}
