package jp.co.ixvomex.ranking;

import jp.co.ixvomex.solitaire.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.Locale;

import jp.co.ixvomex.solitaire.activities.SolitaireBaseActivity;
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
	public DefaultWebViewClient webClient;

	public static class DefaultWebViewClient extends WebViewClient {

		public WeakReference<WebActivity> activityRef;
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
			String er = String.format(Locale.US, "%d %s %s", errorCode, description, failingUrl);
			String msgErr = "ページを開けません。";
			MyHelpers.showMessage(null, msgErr);
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
		}

		// URLリンクの処理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://") || url.startsWith("market://")) {
				WebActivity me;
				if (null != activityRef) {
					me = activityRef.get();
				} else {
					me = null;
				}
				if (null == me) {
					return false;
				}
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				me.startActivity(intent);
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
			webClient.activityRef = new WeakReference<WebActivity>(this);
		}
		// Runs for both default and subclass clients, so the progress bar is bound only after
		// setContentView.
		webClient.progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);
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
