// Stand-in for Zucks' AdBannerListener (SDK not served here): every callback is optional.
package net.zucks.listener;

import net.zucks.view.AdBanner;

public class AdBannerListener {
    public void onReceiveAd(AdBanner banner) {
    }

    public void onBackApplication(AdBanner banner) {
    }

    public void onTapAd(AdBanner banner) {
    }

    public void onFailure(AdBanner banner, Exception exception) {
    }
}
