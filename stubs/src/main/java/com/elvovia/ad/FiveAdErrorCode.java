// Stand-in for the Five ad SDK's FiveAdErrorCode (SDK not served here): what a failed load reports.
package com.elvovia.ad;

public enum FiveAdErrorCode {
    NO_AD
}
