// Stand-in for maio's FailNotificationReason (SDK not served here): what a failed start reports.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    AD_STOCK_OUT
}
