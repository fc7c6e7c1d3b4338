// Stand-in for Zucks' AdInterstitialListener (SDK not served here): every callback is optional.
package net.zucks.listener;

public class AdInterstitialListener {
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
