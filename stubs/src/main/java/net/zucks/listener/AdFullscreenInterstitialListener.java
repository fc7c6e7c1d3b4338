// Stand-in for Zucks' AdFullscreenInterstitialListener (SDK not served here): every callback is optional.
package net.zucks.listener;

public class AdFullscreenInterstitialListener {
    public void onReceiveAd() {
    }

    public void onLoadFailure(Exception exception) {
    }

    public void onShowAd() {
    }

    public void onShowFailure(Exception exception) {
    }

    public void onCloseAd() {
    }

    public void onTapAd() {
    }

    public void onCancelDisplayRate() {
    }
}
