/*
 * Shows ad HTML in a WebView, fetched by a background task, and sends ad clicks either to an
 * external activity or to a second, embedded WebView. The constructor runs init, which builds the
 * config, the click client, the Handler and the embedded view, so loadAd must come after
 * construction. AdViewTask fetches a list of banners and posts each loadData to the Handler. For
 * CPC configs with several banners it keeps rotating them until cancelled. Page-finished and error
 * callbacks update the shared flags, and listener calls go through the Handler because the task
 * thread can reach them too.
 */
package jp.co.dorvalio.smarti.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Properties;

import jp.co.dorvalio.smarti.android.util.AdBanner;
import jp.co.dorvalio.smarti.android.util.AdViewUtil;

public class AdView extends WebView {

	private static final String TAG = "AdView";

	public static final int AD_TYPE_NORMAL = 0;
	public static final int AD_TYPE_EXPAND = 1;

	private static final String AD_HTML_MIME_TYPE = "text/html";
	private static final String AD_HTML_CHARSET = "UTF-8";

	/**
	 * InteractiveWebView用のコンテキスト名
	 */
	private static final String JAVASCRIPT_INTERFACE = "expand";

	/**
	 * 読み込み中のダミー
	 */
	private static final String URL_BLANK = "about:blank";

	private boolean isAdLoaded = false;
	/**
	 * Starts true and is reset to true by updateAd and onException; only onAdLoaded sets it false.
	 */
	private boolean isAdNothing = true;
	private boolean isException = false;
	private boolean isCancelled = false;
	private boolean isExpandDisplayed = false;
	private boolean isCpc = false;

	private InteractiveAdView interactiveAdView = null;
	private AdViewListener listener = null;
	private AdViewTask task = null;
	private Handler handler = null;

	private Properties config = null;
	private ArrayList<AdBanner> adHtml = null;
	/**
	 * Index of the next banner in the CPC rotation; it wraps to 0 and keeps its value across
	 * updateAd.
	 */
	private int adPos = 0;
	/**
	 * Type of the banner last loaded; AdViewClient reads it to decide where a clicked URL opens.
	 */
	private int adType = AD_TYPE_NORMAL;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			init(context, attrs);
		} catch (Exception e) {
			onException(e);
		}
	}

	/**
	 * 広告を読み込みます。必ず最初に実行する必要があります。
	 */
	public AdView loadAd() {
		AdViewUtil.setPageid(config);

		task = new AdViewTask();
		// A thread pool is used because the CPC loop can run until cancelled, which would hold up
		// a serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);

		return this;
	}

	/**
	 * 広告を表示します。例外が発生した場合は表示されません。
	 */
	public AdView showAd() {
		// After an exception this does nothing until updateAd clears isException.
		if (!isException) {
			setVisibility(VISIBLE);
		}
		return this;
	}

	/**
	 * 広告を隠します。
	 */
	public AdView hideAd() {
		setVisibility(INVISIBLE);

		if (interactiveAdView != null) {
			interactiveAdView.setVisibility(INVISIBLE);
		}
		return this;
	}

	/**
	 * 広告の情報を更新して再度表示します。
	 */
	public AdView updateAd() {
		try {
			// cancel(true) interrupts the old task, so its rotation loop stops even though
			// isCancelled is reset just below.
			cancel();

			isAdLoaded = false;
			isAdNothing = true;
			isException = false;
			isCancelled = false;
			isExpandDisplayed = false;

			loadAd();
		} catch (Exception e) {
			onException(e);
		}
		return this;
	}

	/**
	 * この広告ビューの読み込みを停止します。
	 */
	public AdView cancel() {
		isCancelled = true;

		hideAd();

		if (task != null) {
			task.cancel(true);
		}
		return this;
	}

	public AdView setAdViewListener(AdViewListener listener) {
		this.listener = listener;
		return this;
	}

	public InteractiveAdView getInteractiveAdView() {
		return interactiveAdView;
	}

	public InteractiveAdView hideInteractiveAdView() {
		if (interactiveAdView != null) {
			interactiveAdView.setVisibility(INVISIBLE);

			// 読み込み停止
			interactiveAdView.loadDataWithBaseURL(null, null, AD_HTML_MIME_TYPE, AD_HTML_CHARSET, null);
			// Cleared so the next navigation inside the interactive view loads in place again.
			isExpandDisplayed = false;
		}
		return interactiveAdView;
	}

	public boolean isAdLoaded() {
		return isAdLoaded;
	}

	public boolean isAdNothing() {
		return isAdNothing;
	}

	public boolean isException() {
		return isException;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	private void init(Context context, AttributeSet attrs) throws Exception {
		AdViewUtil.initView(this);
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(false);

		config = AdViewUtil.getConfig();
		config = AdViewUtil.getAttributeSettings(attrs, config);
		AdViewUtil.setLang(this, config);
		AdViewUtil.setGms(context, config);
		AdViewUtil.setGUID(context, config);
		AdViewUtil.setUserAgent(getSettings());

		interactiveAdView = new InteractiveAdView(getContext());
		handler = new Handler();
		setWebViewClient(new AdViewClient());

		isCpc = AdViewUtil.isCpc(config);
	}

	private int getDpi() {
		// Half the configured ad width, e.g. 640 gives 320; getAdHtml receives it as its last
		// argument.
		return (AdViewUtil.getAdWidth(config) / 2);
	}

	private void onAdLoaded() {
		isAdLoaded = true;
		isAdNothing = false;

		if (listener != null) {
			// Posted because onAdNothing and onException can also run on the task thread; the
			// listener always runs on the Handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdLoaded();
				}
			});
		}
	}

	private void onAdNothing() {
		isAdNothing = true;

		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdNothing();
				}
			});
		}
	}

	/**
	 * 例外が発生した場合に呼び出されます。
	 * 
	 * @param e
	 */
	private void onException(final Exception e) {
		Log.e(TAG, e.getMessage(), e);

		isAdLoaded = false;
		isAdNothing = true;
		isException = true;
		// Setting isCancelled makes the rotation loop exit at its next check.
		isCancelled = true;

		hideAd();

		if (interactiveAdView != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					interactiveAdView.setVisibility(INVISIBLE);
				}
			});
		}

		if (task != null) {
			task.cancel(true);
		}

		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onException(e);
				}
			});
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return 0;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return 0;
	}

	public boolean isConnected(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the task returns without calling onAdNothing, so the listener
		// gets no callback.
		if (conMgr.getActiveNetworkInfo() != null) {
			Log.d(TAG, "isConnected On");
			return conMgr.getActiveNetworkInfo().isConnected();
		}
		Log.d(TAG, "isConnected Off");
		return false;
	}

	/*******************************************************
	 * 
	 * 広告取得
	 * 
	 *******************************************************/
	public class AdViewTask extends AsyncTask<Properties, Void, Void> {

		@Override
		protected Void doInBackground(Properties... params) {
			try {
				// Inside the task, isCancelled() is AsyncTask's own state, not AdView's method of
				// the same name.
				if (isCancelled()) {
					return null;
				}

				if (!isConnected(getContext())) {
					return null;
				}

				// 広告HTMLを取得
				adHtml = AdViewUtil.getAdHtml(
						AdViewUtil.getHttpClient(getSettings().getUserAgentString(), config),
						AdViewUtil.getRequestUrl(config),
						getDpi());

				if (isCancelled()) {
					return null;
				}

				// A null or empty list reports no ad and loads nothing.
				if (adHtml == null || adHtml.size() == 0) {
					// 広告表示なし
					onAdNothing();
					return null;
				}
				else if (isCpc && adHtml.size() > 1) {
					// CPC広告の表示
					final int interval = AdViewUtil.getRotationInterval(config);

					while (true) {
						// Checks AdView's fields, while the next check reads the task's own cancel
						// state, so an old task stops even after updateAd resets the fields.
						if (isCancelled || isException) {
							break;
						}

						if (isCancelled()) {
							break;
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								String html = null;

								// The runnable runs later on the Handler's thread, so adPos is
								// checked against the size again.
								if (adPos < adHtml.size()) {
									html = adHtml.get(adPos).html;
									adType = adHtml.get(adPos).adType;
								}

								if (html != null) {
									loadData(html, AD_HTML_MIME_TYPE, AD_HTML_CHARSET);
									Log.d(TAG, "loadData(" + adPos + "): " + adType + " / " + html);

									// With 3 banners adPos goes 0, 1, 2 and then wraps back to 0.
									adPos++;
									if (adPos >= adHtml.size()) {
										adPos = 0;
									}
								}
								else {
									// 現在の広告を再読み込み
									if (adPos > 0) {
										adPos--;
									}
								}
							}
						});

						try {
							// task.cancel(true) interrupts this sleep, and the exception ends the
							// loop.
							Thread.sleep(interval);
						} catch (Exception e) {
							break;
						}
					}
				}
				else {
					// 通常通りの表示を実施
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadData(adHtml.get(0).html, AD_HTML_MIME_TYPE, AD_HTML_CHARSET);
						}
					});
					// Set on the task thread right after posting the load, so clicks on this
					// banner see the right type.
					adType = adHtml.get(0).adType;
					Log.d(TAG, "loadData: " + adHtml.get(0).html);
				}
			} catch (Exception e) {
				onException(e);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			Log.w(TAG, "AdViewTask is cancelled");
		}
	}

	/*******************************************************
	 * 
	 * 広告表示
	 * 
	 *******************************************************/
	public class AdViewClient extends WebViewClient {

		public AdViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "PageFinished");
			// Also fires for each rotated banner, so onAdLoaded repeats once per load.
			onAdLoaded();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "ReceivedError");
			onException(new Exception(errorCode + ":" + description + " " + failingUrl));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Expand ads load the click URL into the hidden interactive view;
			// InteractiveAdViewClient shows it when that page finishes.
			if (adType == AD_TYPE_EXPAND) {
				Log.d(TAG, "InteractiveAd: " + url);
				interactiveAdView.loadUrl(url);
			}
			else {
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No activity for: " + url, e);
				}
			}
			// Returning true keeps the banner itself from navigating away.
			return true;
		}
	}

	/*******************************************************
	 * 
	 * 各種ビュークラス
	 * 
	 *******************************************************/
	public class InteractiveAdViewClient extends WebViewClient {

		public InteractiveAdViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Skips the about:blank page that hideInteractiveAdView loads.
			if (url != null && !url.equals(URL_BLANK)) {
				Log.d(TAG, "InteractivePageFinished");

				if (listener != null) {
					listener.onInteractiveAdExpand();
				}

				view.setVisibility(VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "ReceivedError");
			onException(new Exception(errorCode + ":" + description + " " + failingUrl));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!isExpandDisplayed) {
				// 未表示の場合は、ここから読み込み
				isExpandDisplayed = true;

				// The default returns false, so the WebView loads this first URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			else {
				// すでに読み込み済みの場合は次のアクティビティを表示する
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No activity for: " + url, e);
				}

				// 1秒後に自身を終了させる
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideInteractiveAdView();
					}
				}, 1000);
			}

			return true;
		}

	}

	/**
	 * Second WebView, created once in init, that holds pages opened from expand-type ads.
	 */
	public class InteractiveAdView extends WebView {

		public InteractiveAdView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public InteractiveAdView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public InteractiveAdView(Context context) {
			super(context);
			init();
		}

		/**
		 * All three constructors call this, so every instance gets the same client and script
		 * bridge.
		 */
		private void init() {
			AdViewUtil.initView(this);
			setWebViewClient(new InteractiveAdViewClient());
			// Pages call close() on the object exposed under JAVASCRIPT_INTERFACE; the call is
			// posted because script bridge calls do not arrive on the Handler's thread.
			addJavascriptInterface(new Object() {
				public void close() {
					// 独自ブラウザを終了
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideInteractiveAdView();
						}
					});
				}
			}, JAVASCRIPT_INTERFACE);
		}
	}
}
