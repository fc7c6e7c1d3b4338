package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Full-screen page for the house/web interstitial. It shows the view of
 * Adprofit.AdprofitInterstitial.currentInstance; when that has no view (the type -1 / "999"
 * direct ad), it shows the bundled backup page. Shown and closed are reported to the instance.
 */
public class AdprofitInterstitialActivity extends Activity {
    private Adprofit.AdprofitInterstitial interstitial;
    private View adView;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        interstitial = Adprofit.AdprofitInterstitial.currentInstance;
        if (interstitial == null) {
            finish();
            return;
        }

        adView = interstitial.adView;
        if (adView == null) {
            // Same file choice as Ad.applyInterstitialIds: ja only for a default of exactly ja_JP.
            WebView webView = new WebView(this);
            webView.loadUrl("file:///android_asset/ad/interstitial_backup_"
                    + (Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? "ja" : "en") + ".html");
            adView = webView;
        } else if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        Button closeButton = new Button(this);
        closeButton.setText("\u00d7");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);

        interstitial.setActive(true);
        interstitial.notifyShown();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        // Leaving by any other way (task removed, finish from outside) still reports closed once.
        close();
        super.onDestroy();
    }

    private void close() {
        if (closed || interstitial == null) {
            return;
        }
        closed = true;
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        interstitial.setActive(false);
        interstitial.notifyClosed();
        finish();
    }
}
