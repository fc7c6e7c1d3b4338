// Stand-in for i-mobile's FailNotificationReason (SDK not served here): NOT_DELIVERY_AD is what a
// spot's start reports, AD_NOT_READY what a full-screen show reports.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    NOT_DELIVERY_AD,
    AD_NOT_READY
}
