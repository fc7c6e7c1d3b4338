/*
 * Shows a notice page full-screen in a dialog with a WebView. A link tap inside the page closes
 * the dialog, records an in-app action, or opens the link in another app. The static current
 * points at the open dialog, and dismissCurrent cancels it. The cancel listener then runs the
 * onClose runnable given to showUrl and detaches the WebView. A tap outside the page closes the
 * dialog only after a delay, counted from opening while the page loads and from load completion
 * afterwards.
 */
package jp.co.ixvomex.webalert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.solitaire.R;

public class WebAlertDialog extends Dialog {
    /**
     * True until onPageFinished; while it is true, an outside tap needs 5 seconds instead of 1.
     */
    boolean loading;
    /**
     * Start time for the outside-tap delay. It is set on opening and reset when the page finishes.
     */
    long openedAt;
    /**
     * The dialog now open, or null. Links handled by the WebViewClient act on it.
     */
    private static WebAlertDialog current;

    public static void dismissCurrent() {
        WebAlertDialog dialog = current;
        if (dialog != null) {
            // current is cleared before cancel, so a second call during cancelling does nothing.
            current = null;
            dialog.cancel();
        }
    }

    @SuppressLint("NewApi")
    private WebAlertDialog(Activity activity, int theme, String urlStr, final Runnable onClose) {
        super(activity, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトル非表示
        // The layout and view ids are found by name at run time from the activity's package.
        setContentView(activity.getResources().getIdentifier("adprofit_alert_web", "layout", activity.getPackageName()));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        current = this;
        final WebView webView = (WebView) this.findViewById(activity.getResources().getIdentifier("adpAlertWebView", "id", activity.getPackageName()));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        final AdprofitAlertWebViewClient client = new AdprofitAlertWebViewClient(new WeakReference<Activity>(activity));
        ProgressBar progressBar = (ProgressBar) this.findViewById(activity.getResources().getIdentifier("adpAlertProgressBar", "id", activity.getPackageName()));
        if (progressBar != null) {
            // The progress bar is optional. The client hides it on finish or on error and then
            // drops it.
            client.progressBar = progressBar;
        }
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loading = true;
        openedAt = System.currentTimeMillis();
        webView.loadUrl(urlStr);
        this.setCanceledOnTouchOutside(false);
        ((View)webView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap 3 seconds after opening is ignored while the page loads, but
                // closes the dialog once the page finished more than 1 second earlier.
                long currentTime = System.currentTimeMillis();
                if (loading == true){
                    if (currentTime - openedAt < 5000){
                        return;
                    }
                }else{
                    // 一定時間たたないと閉じないようにする
                    if (currentTime - openedAt < 1000){
                        return;
                    }
                }
                // cancel, not dismiss, is used so that the cancel listener runs onClose.
                cancel();
            }
        });

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // current is cleared before onClose runs, so code reached from onClose sees no
                // open dialog.
                current = null;

                if (onClose != null)
                    onClose.run();

                if (webView != null) {
                    ((View)webView.getParent()).setOnClickListener(null);
                    MyHelpers.destroyWebView(webView);
                }
                if (client != null) {
                    client.progressBar = null;
                }
            }
        });
    }

    private static class AdprofitAlertWebViewClient extends WebViewClient {
        private WeakReference<Activity> activityRef;
        public ProgressBar progressBar;

        public AdprofitAlertWebViewClient(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Acts on whichever dialog is current, restarting its close delay from load
            // completion.
            if (WebAlertDialog.current != null){
                WebAlertDialog.current.openedAt = System.currentTimeMillis();
                WebAlertDialog.current.loading = false;
            }

            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
                this.progressBar = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // An error hides the progress bar but leaves loading true, so the 5-second rule still
            // applies.
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
                this.progressBar = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true in each branch keeps the WebView from loading the link itself, and
            // every link ends by closing the dialog.
            if (url.indexOf("close:") != -1) {
                WebAlertDialog.dismissCurrent();
                return true;
            }

            if (url.startsWith("app://")) {
                WebAlert.pendingAction = url.substring(6);
                WebAlertDialog.dismissCurrent();
                return true;
            }

            if (url.startsWith("http://")
                    || url.startsWith("https://")
                    || url.startsWith("market://")) {

                if (this.activityRef != null) {
                    Activity activity = this.activityRef.get();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        // Opens the link in an external app through ACTION_VIEW.
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app can open this link; the dialog still closes below.
                    }
                }

            }

            // Reached both for opened links and for any other scheme.
            WebAlertDialog.dismissCurrent();

            return true;

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reference is cleared only if it still points to this dialog, so a newer dialog stays
        // tracked.
        if (current == this) {
            current = null;
        }
    }

    public static void showUrl(Activity activity, String urlStr, final Runnable onClose) {
        // The constructor starts loading and sets current before the dialog is shown.
        WebAlertDialog dlg = new WebAlertDialog(activity, R.style.WebAlertDialogTheme, urlStr, onClose);
        dlg.show();
    }
}
