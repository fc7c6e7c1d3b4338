/*
 * Timeout check for a web ad load. If the client has not set pageFinished when this runs, it stops
 * the WebView and reports error -1 with the description "timeout" to the client's onReceivedError.
 * The web chrome client takes the same path when progress stays below 100 for more than 10
 * seconds.
 */
package jp.co.ixvomex.ad.adprofit;

import android.webkit.WebView;

import java.util.Objects;

/**
 * 普通の行動3
 */
class WebAdLoadTimeoutTask implements Runnable {
    final Adprofit owner;
    final Adprofit.AdprofitNormalWebViewClient client;
    final WebView webView;
    final String url;

    WebAdLoadTimeoutTask(Adprofit owner, Adprofit.AdprofitNormalWebViewClient client, WebView webView, String url) {
        this.owner = owner;
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        if(!client.pageFinished) {
            int adType1Tmp = Adprofit.DEFAULT_FLAG;
            Objects.requireNonNull(owner);
            // A NullPointerException from stopLoading is caught so the timeout error below is
            // still reported.
            try {
                webView.stopLoading();
            } catch (NullPointerException e) {}
            client.onReceivedError(webView, -1, "timeout", url);
        }
    }
}
