package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import jp.co.ixvomex.solitaire.R;

public class InfoActivity extends WebActivity {
	/**
	 * Set by the client on a main-frame error, cleared after the next page finishes.
	 */
	private boolean pageLoadFailed;
	/**
	 * True while the review flow is shown; the review callback clears it and then runs
	 * onAdReadyHook.
	 */
	private boolean reviewPending = false;
	
	// 画面回転時
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		MyBaseActivity.updateIconVisibility(this, newConfig.orientation);
	//////////////////////////////////////
		SolitaireBaseActivity.applyColorTheme(this);
	//////////////////////////////////////
		
	}

	@Override
	void configureWebView(WebView webView) {
		WebSettings webViewSettings = webView.getSettings();
		String userAgent = webViewSettings.getUserAgentString();

		////////////////////////////
		// dark mode
		if(GameOptions.getInstance().darkModeActive) {
			userAgent = userAgent + " /dark";
		}
		userAgent = userAgent + " /webalert";
		////////////////////////////

		webViewSettings.setUserAgentString(userAgent);
	}

	@Override
	protected boolean onUrlIntercept(WebView webView, String url) {
		// Returning true handles the link here instead of loading it.
		if(url.startsWith("app://webAlert")) {
			HelpActivity.showWebAlert();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Compares the string forms, so only an exact ja_JP default locale gets the Japanese page.
		if(Locale.JAPAN.toString().equals(Locale.getDefault().toString())) {
			url = "https://info.example/common_contents/appinfo/android/ja/index.html";
		} else {
			url = "https://info.example/common_contents/appinfo/android/en/index.html";
		}
		
		layoutId = R.layout.activity_web;
		MyWebViewClient webViewClient = new MyWebViewClient();
		// The weak reference lets the client reach the activity without keeping it alive.
		webViewClient.activityRef = new WeakReference<Activity>(this);
		this.webClient = webViewClient;
		super.onCreate(savedInstanceState);
		
		((WebView)findViewById(R.id.leader_web_view)).setVisibility(View.INVISIBLE);
		// Kept hidden until onPageFinished sees a load without error.
		this.pageLoadFailed = false;
		
		((TextView)findViewById(R.id.title_rank)).setText(R.string.title_information);
		((TextView)findViewById(R.id.InfoTxtVersion)).setText(
			new StringBuffer(getResources().getString(R.string.msg_title_information_version)).append(MyHelpers.getAppVersion()).toString());
		((TextView)findViewById(R.id.InfoTxtCopyright)).setText(
			getText(R.string.app_copyright));
	//////////////////////////////////////
		applyOrientationSetting(getResources().getConfiguration().orientation);
		MyBaseActivity.updateIconVisibility(this, this.getResources().getConfiguration().orientation);
		SolitaireBaseActivity.applyColorTheme(this);
	//////////////////////////////////////
	}
	
	@Override
	public void onDestroy() {
		webClient = null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				

		this.onAdReadyHook();
	}

	public void onClickLicense(View v) {
		AppBean.playSoundEffect("se_ok_l");

		startActivity(new Intent(this, OssLicensesMenuActivity.class));
	}
	
	public void onReview(View v) {
		MyHelpers.showReview(this, new Runnable() {
			@Override
			public void run() {
				reviewPending = false;
				onAdReadyHook();
			}
		});
		
		this.reviewPending = true;
	}
	
	public void onTapMarket(View v) {
		// Exceptions are ignored, for example when no app handles the market scheme.
		try{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample Games\"")));
		}catch(Exception e){
			;
		}
	}
	
	public void onTapWebSite(View v) {
		try{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/sp/")));
		}catch(Exception e){
			;
		}
	}

	public static class MyWebViewClient extends DefaultWebViewClient {
		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);

			// Acts only when the current activity is an InfoActivity. After an error, the failed
			// page's finish keeps the view hidden and clears the flag. The error page's own finish
			// then makes the view visible.
			Activity activity = MyHelpers.currentActivity;
			if(activity instanceof InfoActivity) {
				final InfoActivity infoActivity = (InfoActivity)activity;
				
				if(!infoActivity.pageLoadFailed) {
					if(view.getVisibility() == View.INVISIBLE) {
						view.setVisibility(View.VISIBLE);
					}
				}
				infoActivity.pageLoadFailed = false;
			}
		}
		
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			if(view == null) {
				return;
			}
			
			// Only main-frame errors swap in the error page; failed sub-resources are ignored.
			if(request.isForMainFrame()) {
				final InfoActivity infoActivity;
				if((infoActivity = (InfoActivity)this.activityRef.get()) == null) {
					return;
				}
				
				infoActivity.pageLoadFailed = true;
								
				infoActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread, since the activity may be gone by then.
						if(((InfoActivity)activityRef.get()) == null) {
							return;
						}
						
						view.loadUrl(String.format(Locale.US, "file:///android_asset/leader_board/html/error_%s.html", Locale.JAPAN.equals(Locale.getDefault()) ? "ja" : "en"));
					}
				});
			}
		}
	}
}
