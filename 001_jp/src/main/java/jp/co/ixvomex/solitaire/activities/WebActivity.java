package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * WebViewを内包する基本Activity
 *
 */
public class WebActivity extends SolitaireBaseActivity {

	/**
	 * Subclasses set layoutId before calling onCreate. The layout must contain leader_web_view and
	 * web_progress_bar.
	 */
	public int layoutId;
	/** The page loaded once the layout is set; subclasses set it before calling onCreate, or leave it null. */
	public String url;
	public DefaultWebViewClient webClient;

	public static class DefaultWebViewClient extends WebViewClient {

		public WeakReference<? extends Activity> activityRef;
		public ProgressBar progressBar;

		@Override
		public void onPageFinished(WebView view, String url) {
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
		}

		// エラー時
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String msgErr = "ページを開けません。";
			MyHelpers.showMessage(null, msgErr);
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
		}

		// URLリンクの処理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Activity me;
			if (null != activityRef) {
				me = activityRef.get();
			} else {
				me = null;
			}
			// The screen's own links (app://, mailto: ...) go to its hook first.
			if (me instanceof WebActivity && ((WebActivity) me).onUrlIntercept(view, url)) {
				return true;
			}
			if (url.startsWith("http://") || url.startsWith("market://")) {
				if (null == me) {
					return false;
				}
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					me.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app can open this link.
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		WebView webView = (WebView)findViewById(R.id.leader_web_view);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		if (null == webClient) {
			webClient = new DefaultWebViewClient();
			webClient.activityRef = new WeakReference<>(this);
		}
		// Runs for both default and subclass clients, so the progress bar is bound only after
		// setContentView.
		webClient.progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);
		configureWebView(webView);
		if (null != url) {
			webView.loadUrl(url);
		}
	}

	/** Lets a screen set up its WebView further before the page loads. */
	void configureWebView(WebView webView) {
	}

	/** A screen's handling of a link; true when it took the link, false to let the default handling load it. */
	protected boolean onUrlIntercept(WebView view, String url) {
		return false;
	}

	@Override
	public void onDestroy() {
		if (null != webClient) {
			// The client callbacks null-check progressBar, so once it is cleared, late page events
			// leave the view alone.
			webClient.progressBar = null;
		}
		webClient = null;
		super.onDestroy();
	}
}
