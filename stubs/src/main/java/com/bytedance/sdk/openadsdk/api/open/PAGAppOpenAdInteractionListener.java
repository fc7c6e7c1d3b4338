// Stand-in for Pangle's PAGAppOpenAdInteractionListener (SDK not served here).
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
