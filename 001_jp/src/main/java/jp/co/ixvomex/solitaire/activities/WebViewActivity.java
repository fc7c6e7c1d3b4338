/*
 * Shows a web page whose address, title and optional close address come from the launching Intent.
 * An address ending with the close address acts like the back button, and mailto links go to the
 * app's mail sender. The page stays hidden until a load finishes without error, and a main-frame
 * error swaps in a bundled error page. The screen closes when automatic dark mode flips during a
 * configuration change.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * WebView表示Activity（引数のURLをWebViewで表示）
 */
public class WebViewActivity extends WebActivity {
    /**
     * Set by a main-frame load error and cleared at the end of onPageFinished, so it covers one
     * load only.
     */
    private boolean hasError;
    /**
     * Optional suffix from the Intent; null turns the close-on-navigate check off.
     */
    String closeUrl;

    @Override
    void configureWebView(WebView webView) {
    }

    @Override
    protected boolean onUrlIntercept(WebView view, String url) {
        // Any address sharing the suffix closes the screen; returning true reports the address as
        // handled here.
        if (closeUrl != null && url.endsWith(closeUrl)) {
            onClickBack(null);
            return true;
        } else if (url.startsWith("mailto:")) {
            MyHelpers.sendMail(this);
            return true;
        }
        return false;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 変更前の夜間モード状態を保持
        boolean wasDark = GameOptions.getInstance().darkModeActive;

        super.onConfigurationChanged(newConfig);

        applyOrientationSetting(newConfig.orientation);
        SolitaireBaseActivity.setTopBackground(this, newConfig.orientation, R.id.back);
        
        // 夜間モードの自動切替で状態が変わった場合は閉じる
        if (GameOptions.getInstance().darkModeAuto && wasDark != GameOptions.getInstance().darkModeActive) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // url, layoutId and webClient are assigned ahead of super.onCreate so they are in
        // place when the base class sets up the screen.
        url = intent.getStringExtra("url");
        closeUrl = intent.getStringExtra("closeUrl");

        layoutId = R.layout.activity_web_view;
        WebActivity.DefaultWebViewClient client = new HelpWebViewClient();
        client.activityRef = new WeakReference<>(this);
        webClient = client;

        super.onCreate(savedInstanceState);

        WebView webView = findViewById(R.id.leader_web_view);
        // Kept hidden until HelpWebViewClient.onPageFinished reveals it, so a failed page is not
        // shown.
        webView.setVisibility(View.INVISIBLE);

        hasError = false;

        TextView textView = findViewById(R.id.title_text);
        textView.setText(intent.getStringExtra("title"));

        applyOrientationSetting(getResources().getConfiguration().orientation);
        SolitaireBaseActivity.setTopBackground(this, getResources().getConfiguration().orientation, R.id.back);
        MyBaseActivity.updateIconVisibility(this, getResources().getConfiguration().orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ロード中はBackキーを無視する
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View progress = findViewById(R.id.web_progress_bar);

            // Returning true consumes the key, so back does nothing while the progress bar is
            // visible; a layout without the bar falls through to default handling.
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        onStartAd();
    }

    // 読込完了時にWebViewを表示し、メインフレームのエラー時はエラーページを表示する
    public static class HelpWebViewClient extends DefaultWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The activity is looked up through MyHelpers.currentActivity rather than activityRef,
            // so nothing happens unless the current activity is a WebViewActivity.
            Activity activity = MyHelpers.currentActivity;

            if (activity instanceof WebViewActivity) {
                WebViewActivity webViewActivity = (WebViewActivity) activity;

                if (!webViewActivity.hasError) {
                    if (view.getVisibility() == View.INVISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                // Reset after every finished load, so the next load is shown unless it fails too.
                webViewActivity.hasError = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (view == null) {
                return;
            } else if (request.isForMainFrame()) {
                WebViewActivity activity = (WebViewActivity) activityRef.get();

                if (activity == null) {
                    return;
                }

                activity.hasError = true;

                // The load is posted to the UI thread and the weak reference is read again there,
                // since the activity may be gone by then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final WebViewActivity webViewActivity = (WebViewActivity) activityRef.get();

                        if (webViewActivity == null) {
                            return;
                        }

                        // The suffix is ja only when the default locale equals Locale.JAPAN
                        // exactly (ja_JP); plain ja without a country picks en.
                        view.loadUrl(String.format(Locale.US, "file:///android_asset/leader_board/html/error_%s.html", (Locale.JAPAN.equals(Locale.getDefault()) ? "ja" : "en")));
                    }
                });
            }
        }
    }
}
