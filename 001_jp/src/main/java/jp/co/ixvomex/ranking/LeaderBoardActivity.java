/*
 * Shows the ranking service's leader board pages in a WebView and offers static helpers that fetch
 * a board or post a score to that service, passing each result to a Handler.Callback as a Message.
 * The activity sets its layout and its own WebViewClient before the base WebActivity builds the
 * WebView. It then builds the first page URL from the intent extras (board id, score, key) and the
 * stored ranking user id. Tab buttons, the up button and the client's page-finished hook all go
 * through loadPage and updateTabSelection, so the selected tab follows the loaded URL. When the
 * intent asks for it, a shared static interstitial ad may be shown first, gated by a stored
 * counter and a timeout; the showInterstitial flag, shared by the ad callbacks, the timer and the
 * page client, decides when the progress bar is hidden.
 */
package jp.co.ixvomex.ranking;

import jp.co.ixvomex.solitaire.R;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.misc.MiscUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.activities.OptionProfileActivity;
import jp.co.ixvomex.solitaire.activities.WebActivity;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONObject;

/**
 * リーダーボードを表示するActivity
 */
public class LeaderBoardActivity extends WebActivity {

	public static final int DEFAULT_VALUE = 0;

	/** 言語環境 */
	private String language = "en";

	/** ランキング参加済ユーザID */
	private String userId;

	/** リーダーボードのID。アプリ側から受け取ったIDか、gameIdから生成するIDのいずれかが格納される */
	private String leaderBoardId = null;

	/** URLに付加するキー */
	private String boardKey;

	/** インタースティシャル広告を表示するかどうか。表示する場合 true */
	private boolean showInterstitial;

	/** インタースティシャル広告 */
	private static Adprofit interstitialAd;

	/**
	 * Fetches a keyed board (board type "5", leader_board_f_key path) as JSON, sending the key and
	 * the cycle as curLimit; the language segment is "ja" only when the default locale is exactly
	 * Locale.JAPAN. The callback gets the JSONObject in msg.obj on success and null on error, so
	 * callers must test msg.obj before use.
	 */
	public static void requestLeaderBoardByKey(String rankingId, String key, final int cycle, final Handler.Callback callback) {
		// The response header map is handed to the downloader and not read again here.
		final HashMap<String, String> resHeaders = new HashMap<String, String>();
		AWapiRequestDownloader downloader = new AWapiRequestDownloader(resHeaders);
		String url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/%s/%s/leader_board_f_key/",
				(Locale.JAPAN.equals(Locale.getDefault())) ? "ja" : "en", MyHelpers.getPreferences().getString("rankingUserId", null), rankingId, "5");
		HashMap<String, String> params = MiscUtils.mapOfTwoPairs("app_id", "1", "access_key", "YOUR_ACCESS_KEY");
		params.put("key", key);
		params.put("curLimit", cycle + "");
		downloader.requestJson(url, params, new AWapiOnRequestResultListener<JSONObject>() {
			@Override
			public void onResponse(int status, JSONObject response) {
				String.format(Locale.US, "OK st=%d,res=%s", status, response.toString());
				Message msg = new Message();
				msg.obj = response;
				callback.handleMessage(msg);
			}

			@Override
			public void onError(int status, int resultCode) {
				Message msg = new Message();
				msg.obj = null;
				callback.handleMessage(msg);
			}
		});

	}

	/**
	 * ランキング参加済の場合、ユーザIDを返す。
	 * 未参加の場合、nullを返す。
	 * @return ランキング参加済の場合、ユーザID。未参加の場合null
	 */
	public static String getRankingUserId() {
		// The stored user id is returned only once the agreement flag is set; without agreement
		// this yields null even when an id is stored.
		SharedPreferences pref = MyHelpers.getPreferences();
		boolean agree = pref.getBoolean("rankingAgreement", false);
		if (!agree) {
			return null;
		}
		String userId = pref.getString("rankingUserId", null);
		return userId;
	}

	/**
	 * 規約を確認済かどうかを返す
	 * @return 規約を確認済の場合 true
	 */
	public static boolean isRankingAgreed() {
		SharedPreferences pref = MyHelpers.getPreferences();
		boolean agree = pref.getBoolean("rankingAgreement", false);
		return agree;
	}

	/** スコアを登録する
	 * @param rankingId
	 * @param key
	 * @param score
	 * @param callback
	 */
	public static void registerScoreWithKey(String rankingId, String key, String score, final Handler.Callback callback) {
		// Posts a score to the keyed board endpoint (type "5") with reg=1 and the key. On success
		// msg.obj holds the parsed response map; on error a fresh Message is sent whose obj stays
		// null, so null is the failure signal for callers.
		final HashMap<String, String> resHeaders = new HashMap<String, String>();
		AWapiRequestDownloader downloader = new AWapiRequestDownloader(resHeaders);
		String url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/%s/%s/leader_board_f_key/",
				(Locale.JAPAN.equals(Locale.getDefault())) ? "ja" : "en", MyHelpers.getPreferences().getString("rankingUserId", null), rankingId, "5");
		HashMap<String, String> params = MiscUtils.mapOfTwoPairs("app_id", "1", "reg", "1");
		params.put("access_key", "YOUR_ACCESS_KEY");
		params.put("score", score);
		params.put("key", key);
		downloader.requestMap(url, params, "",
				new AWapiOnRequestResultListener<HashMap<String, String>>() {
					@Override
					public void onResponse(int status, HashMap<String, String> response) {
						String.format(Locale.US, "st=%d,res=%s", status, response.toString());
						Message msg = new Message();
						msg.obj = response;
						callback.handleMessage(msg);
					}

					@Override
					public void onError(int status, int resultCode) {
						Message msg = new Message();
						callback.handleMessage(msg);
					}
				});
	}

	/** スコアを登録する
	 * @param rankingId
	 * @param score
	 * @param callback
	 */
	public static boolean registerRanking(String rankingId, String score, String playTime, String life, String retryCount, final Handler.Callback callback) {
		// スコア保存
		SharedPreferences pref = MyHelpers.getPreferences();
		// Registers a score on the plain leader board (type "1") with regonly=1, so the server
		// only stores it. The method returns true as soon as the request is handed off; the real
		// outcome arrives later through the callback.
		final HashMap<String, String> resHeaders = new HashMap<String, String>();
		AWapiRequestDownloader downloader = new AWapiRequestDownloader(resHeaders);
		String url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/%s/%s/leader_board/",
				(Locale.JAPAN.equals(Locale.getDefault())) ? "ja" : "en", pref.getString("rankingUserId", null), rankingId, "1");
		HashMap<String, String> params = MiscUtils.mapOfTwoPairs("app_id", "1", "reg", "1");
		params.put("regonly", "1");
		params.put("access_key", "YOUR_ACCESS_KEY");
		params.put("score", score);

		downloader.requestMap(url, params, "",
				new AWapiOnRequestResultListener<HashMap<String, String>>() {
					@Override
					public void onResponse(int status, HashMap<String, String> response) {
						String.format(Locale.US, "registRanking st=%d,res=%s", status, response.toString());
						// Both branches send the response map, so the callback must read "ret"
						// itself; "0" means stored, and any other value or a missing key means
						// failure.
						String ret = response.get("ret");
						if (null != ret && 0 == Integer.valueOf(ret)) {
							// 保存成功
							Message msg = new Message();
							msg.obj = response;
							callback.handleMessage(msg);
						} else {
							// 保存が失敗
							Message msg = new Message();
							msg.obj = response;
							callback.handleMessage(msg);
						}
					}

					@Override
					public void onError(int status, int resultCode) {
						// An error whose resultCode is 200 produces no callback at all; any other
						// resultCode sends a Message whose obj is null.
						if(200 != resultCode) {
							Message msg = new Message();
							callback.handleMessage(msg);
						}
					}
				});
		return true;
	}

	/**
	 * リーダーボード本体のURLを生成する
	 * @param leaderId
	 * @param score
	 * @return
	 */
	private String buildLeaderBoardUrl(String leaderId, String score) {
		String url;
		// Type "5" selects the keyed board whenever the intent carried a key, otherwise type "1".
		// For example, leaderId "X", score "120" and key "k" give
		// .../ranking/ja/uid/X/5/leader_board/?reg=1&...&score=120&key=k.
		String boardType = (boardKey != null) ? "5" : "1";
		// A null leaderId always gives the per-app board list, and score is then ignored; a null
		// userId is formatted into the path as the text "null".
		if (leaderId == null) {
			// App 別トップリーダーボード
			url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/%s/board_list/", language, userId, "1");
		} else {
			if (score == null) {
				// リーダーボード表示
				url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/%s/%s/leader_board/", language, userId, leaderId, boardType);
			} else {
				// スコアをpostしつつリーダーボードを表示
				url = String.format(Locale.US, MiscUtils.concatStrings(Constant.Ranking.getBaseUrl() + "ranking/%s/%s/%s/%s/leader_board/",
						"?reg=1&access_key=YOUR_ACCESS_KEY&score=%s"),
						language, userId, leaderId, boardType, score);
			}
		}
		// キーがある場合はURLに追加する
		if (boardKey != null) {
			// The key joins with "&" when the URL already has a query (the score case) and starts
			// one with "?" otherwise.
			url = MiscUtils.newBuilderTwo(url, (url.indexOf('?') >= 0) ? "&key=" : "?key=").append(boardKey).toString();
		}

		return url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (Locale.JAPAN.equals(Locale.getDefault())) {
			language = "ja";
		}

		// layoutId and webClient must be set before super.onCreate, because WebActivity.onCreate
		// inflates layoutId and creates a default client only when webClient is still null.
		layoutId = R.layout.leader_board;

		final DefaultWebViewClient myWebViewClient = new MyWebViewClient();
		// The weak reference lets the client reach this activity without keeping it alive;
		// onPageFinished and shouldOverrideUrlLoading return early once it is cleared.
		myWebViewClient.activityRef = new WeakReference<WebActivity>(this);
		webClient = myWebViewClient;
		super.onCreate(savedInstanceState);

		// リーダーボードに渡された引数を読み出す
		final Intent intent = getIntent();
		showInterstitial = intent.getBooleanExtra("showInterstitial", false);


		if (showInterstitial) {
			// インタースティシャル広告の準備
			if (interstitialAd == null) {
				interstitialAd = Ad.createInterstitialAd(true);
			} else {
				Ad.applyInterstitialIds(interstitialAd);
			}

			// インタースティシャル広告を表示するか確認する
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
			boolean showInst = false;
			if (pref.contains("inst_percentage")) {
				try {
					int percentage = Integer.valueOf(pref.getString("inst_percentage", "0"));
					if (0 < percentage) {
						// The counter yields roughly one ad per 100/percentage visits. With 25,
						// maxPassCount is 3, and the stored count goes 1, 2, 3, then 4 exceeds it,
						// so the ad shows and the count resets to 0. With 100 or more the ad shows
						// on every visit.
						int maxPassCount = (100 / percentage) - 1;
						int passCount = pref.getInt("inst_pass_count", 0) + 1;
						if (maxPassCount < passCount) {
							passCount = 0;
							showInst = true;
						}
						SharedPreferences.Editor ed = pref.edit();
						ed.putInt("inst_pass_count", passCount);
						ed.commit();
					}
				} catch (NumberFormatException e) {
				} finally {
				}
			}

			// インタースティシャル広告表示。※レスポンスがなければリーダーボードだけを出力
			if (showInst) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The Runnable reads MyHelpers.currentActivity rather than this, so it
						// does nothing if another screen has become current by the time it runs.
						if (MyHelpers.currentActivity instanceof LeaderBoardActivity) {
							LeaderBoardActivity me = (LeaderBoardActivity) MyHelpers.currentActivity;
							int timeoutSec = Ad.getInstTimeoutSec();
							View ads = me.findViewById(R.id.mainContainer);
							if (ads != null ) {
								// The main container is hidden and the progress bar shown while
								// waiting for the ad; either the timeout or the second ad callback
								// restores them.
								ads.setVisibility(View.INVISIBLE);
							}
							me.webClient.progressBar.setVisibility(View.VISIBLE);
							MyHelpers.handler.postDelayed(new Runnable() {
								public void run() {
									if (!(MyHelpers.currentActivity instanceof LeaderBoardActivity)) {
										// 既に別の Activity になっている場合は何もしない
										return;
									}
									LeaderBoardActivity me = (LeaderBoardActivity) MyHelpers.currentActivity;
									// The timeout only acts while showInterstitial is still true;
									// any earlier reset or close has already cleared it, so the ad
									// is not torn down twice.
									if (true != me.showInterstitial) {
										// 時間切れ状態チェック。既に次のActivityに遷移していれば showInterstitial はfalseになっているはず
										return;
									}
									me.closeInterstitialAd();
									MyHelpers.handler.post(new Runnable() {
										@Override
										public void run() {
											if (MyHelpers.currentActivity instanceof LeaderBoardActivity) {
												LeaderBoardActivity me = (LeaderBoardActivity) MyHelpers.currentActivity;
												View ads = me.findViewById(R.id.mainContainer);
												if (ads != null) {
													ads.setVisibility(View.VISIBLE);
												}
												if (me.webClient != null && me.webClient.progressBar != null) {
													me.webClient.progressBar.setVisibility(View.GONE);
												}
												return;
											}
										}
									});
								}
							}, 1000 * timeoutSec);
							// The first callback only clears the flag and keeps the ad object; the
							// second destroys the ad and restores the container and progress bar
							// on the handler.
							interstitialAd.setCallbacks(new Runnable() {
								@Override
								public void run() {
									if (!(MyHelpers.currentActivity instanceof LeaderBoardActivity)) {
										return;
									}
									LeaderBoardActivity me = (LeaderBoardActivity) MyHelpers.currentActivity;
									me.resetInterstitialState();
								}
							}, new Runnable() {
								@Override
								public void run() {
									if (!(MyHelpers.currentActivity instanceof LeaderBoardActivity)) {
										return;
									}
									LeaderBoardActivity me = (LeaderBoardActivity) MyHelpers.currentActivity;
									me.closeInterstitialAd();
									MyHelpers.handler.post(new Runnable() {
										@Override
										public void run() {
											if (MyHelpers.currentActivity instanceof LeaderBoardActivity) {
												LeaderBoardActivity me = (LeaderBoardActivity) MyHelpers.currentActivity;
												View ads = me.findViewById(R.id.mainContainer);
												if (ads != null) {
													ads.setVisibility(View.VISIBLE);
												}
												if (me.webClient != null && me.webClient.progressBar != null) {
													me.webClient.progressBar.setVisibility(View.GONE);
												}
												return;
											}
										}
									});
								}
							});
							interstitialAd.showInterstitial(me, true);
						}
					}
				});
			} else {
				// When this visit is not chosen for an ad, the prepared ad is destroyed at once
				// and the flag cleared, so onPageFinished can hide the progress bar normally.
				closeInterstitialAd();
			}
		}

		// リーダーボード表示対象となる Id
		// アプリ側から受け取った場合はそのIDを、ゲームプレイ中からの遷移時はゲームIDから生成したIDを使用
		String submittedId = intent.getStringExtra("leaderBoardId");
		// A board id from the intent wins; otherwise it is derived from the current game id, with
		// "0" used when no game is active.
		if (submittedId != null) {
			leaderBoardId = submittedId;
			String leaderLogMsg = String.format(Locale.US, "leader gameId=none,leaderId=%s", leaderBoardId);
		} else {
			String gameId = GameOptions.getInstance().currentGameId;
			if (null == gameId) {
				gameId = "0";
			}
			leaderBoardId = GameOptions.getOptionTitle(gameId);
			String leaderLogMsg = String.format(Locale.US, "leader gameId=%s,leaderId=%s", gameId, leaderBoardId);
		}
		// リーダーボードに渡されたスコア
		String score = intent.getStringExtra("score");
		// URLに付加するキー
		boardKey = intent.getStringExtra("key");

		TextView rankingName = (TextView) findViewById(R.id.RankingName);
		rankingName.setText("");

		// 各タブボタンを画面の向きにあったように調整
		updateTabsForOrientation(getResources().getConfiguration());

		// ユーザID
		SharedPreferences pref = MyHelpers.getPreferences();
		// Stored for the URL builders and tab handlers; it is read only here, so a user id
		// registered later needs the activity to be recreated.
		userId = pref.getString("rankingUserId", null);


		// リーダーボード規約確認済かどうかのフラグ
		boolean agree = pref.getBoolean("rankingAgreement", false);

		// リーダーボードを表示する
		String initUrl = buildLeaderBoardUrl(submittedId, score);
		// WebActivity's url field stays null, so its onCreate loads nothing and this call loads
		// the first page. The intent's raw board id is passed, so without one the board list opens
		// instead of the derived board.
		loadPage(initUrl);

	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onAdReadyHook is called on every resume.
		onAdReadyHook();
	}

	/**
	 * インタースティシャル広告で使用しているフラグをリセットする。
	 */
	protected void resetInterstitialState() {
		// Unlike closeInterstitialAd this keeps the static ad object alive for reuse.
		this.showInterstitial = false;
	}

	protected void closeInterstitialAd() {
		this.showInterstitial = false;
		// Clearing the static field makes the next onCreate that needs an ad create a fresh one.
		if (null != interstitialAd) {
			// 広告を破棄する
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateTabsForOrientation(newConfig);
	}

	@Override
	public void onClickBack(View v) {
		// インタースティシャル広告終了
        closeInterstitialAd();
		super.onClickBack(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// WebView の履歴があれば戻る
			WebView webView = (WebView) findViewById(R.id.leader_web_view);
			// Back first steps through the WebView history; only when there is none is the ad
			// closed and the key passed on to the default handling.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			closeInterstitialAd();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 縦横の向きに応じたタブと、タブ中で選択中のボタンの反映調整を行う
	 * @param config
	 */
	private void updateTabsForOrientation(Configuration config) {
		// 表示中のタブを選択状態を変更せずに切り替える
		ImageButton tabFrom[];
		View tabFromCont;
		View tabToCont;
		// Both tab containers exist in the layout; the one for the other orientation is the source
		// and the one for the new orientation becomes visible.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape
			tabFromCont = findViewById(R.id.leader_header_top_tab);
			tabToCont = findViewById(R.id.leader_header_top_tab_h);
			MyHelpers.setPortrait(false);
		} else {
			// Portrait
			tabFromCont = findViewById(R.id.leader_header_top_tab_h);
			tabToCont = findViewById(R.id.leader_header_top_tab);
			MyHelpers.setPortrait(true);
		}
		// view が生成されていなければ skip
		if (!(View.VISIBLE == tabFromCont.getVisibility() ||
				View.VISIBLE == tabToCont.getVisibility())) {
			return;
		}

		ImageButton tabToItems[] = new ImageButton[3];
		tabFrom = new ImageButton[3];
		tabToItems[0] = (ImageButton) tabToCont.findViewById(R.id.leadboard_nav_apps);
		tabToItems[1] = (ImageButton) tabToCont.findViewById(R.id.leadboard_nav_gaems);
		tabToItems[2] = (ImageButton) tabToCont.findViewById(R.id.leadboard_nav_rank);
		tabFrom[0] = (ImageButton) tabFromCont.findViewById(R.id.leadboard_nav_apps);
		tabFrom[1] = (ImageButton) tabFromCont.findViewById(R.id.leadboard_nav_gaems);
		tabFrom[2] = (ImageButton) tabFromCont.findViewById(R.id.leadboard_nav_rank);
		// 選択状態をコピー
		for (int i = 0; i < tabFrom.length; i++) {
			// Copying selection keeps the highlighted tab the same across a rotation; the three
			// buttons are matched by position.
			tabToItems[i].setSelected(tabFrom[i].isSelected());
		}
		// 表示ビューを変更
		tabFromCont.setVisibility(View.GONE);
		tabToCont.setVisibility(View.VISIBLE);
	}

	/**
	 * 新たにページを表示する
	 * @param url
	 */
	private void loadPage(String url) {
		// The progress bar is shown before the null checks, so a missing WebView or null URL
		// leaves it visible.
		if (null == webClient) {
			return;
		}

		webClient.progressBar.setVisibility(View.VISIBLE);
		WebView webView = (WebView) findViewById(R.id.leader_web_view);
		if (null == webView) {
			return;
		}
		if (url == null) {
			return;
		}
		webView.loadUrl(url);
		// Tabs are set here right away and again in onPageFinished with the final URL, so a
		// redirect can change the highlighted tab.
		updateTabSelection(url);
	}

	/**
	 * ロードするページのURLに対応したタブボタンを選択状態にする
	 * @param url
	 */
	private void updateTabSelection(String url) {
		// タブボタンの状態変更
		View tabs = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
				findViewById(R.id.leader_header_top_tab_h) :
				findViewById(R.id.leader_header_top_tab);
		ImageButton tabItems[] = new ImageButton[3];
		tabItems[0] = (ImageButton) tabs.findViewById(R.id.leadboard_nav_apps);
		tabItems[1] = (ImageButton) tabs.findViewById(R.id.leadboard_nav_gaems);
		tabItems[2] = (ImageButton) tabs.findViewById(R.id.leadboard_nav_rank);
		for (ImageButton item : tabItems) {
			item.setSelected(false);
		}
		// Order matters: a URL without /game_list/ or /board_list/ (a board, an error page or any
		// other page) selects the ranking tab.
		if (url.indexOf("/game_list/") >= 0) {
			tabItems[0].setSelected(true);
		} else if (url.indexOf("/board_list/") >= 0) {
			tabItems[1].setSelected(true);
		} else {
			tabItems[2].setSelected(true);
		}
	}

	/* Button click callbacks
	***********************************************************/

	/**
	 * [アプリ一覧] タブのクリックコールバック
	 * @param v
	 */
	public void onClickToApps(View v) {
		String url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/1/game_list/", language, userId);
		loadPage(url);
	}

	/**
	 * [ゲーム一覧] タブのクリックコールバック
	 * @param v
	 */
	public void onClickToGames(View v) {
		String url = buildLeaderBoardUrl(null, null);
		loadPage(url);
	}

	/**
	 * [ランキング] タブのクリックコールバック
	 * @param v
	 */
	public void onClickToRanking(View v) {
		String url = buildLeaderBoardUrl(leaderBoardId, null);
		loadPage(url);
	}

	/**
	 * (アプリ＞ゲーム)　戻るボタンのクリックコールバック
	 * @param v
	 */
	public void onClickUp(View v) {
		WebView webView = (WebView) findViewById(R.id.leader_web_view);
		String curUrl = webView.getUrl();
		if (null == curUrl) {
			return ;
		}
		// Up goes from a board to the board list, from the board list to the app list, and does
		// nothing on the app list.
		if (curUrl.indexOf("/game_list/") < 0) {
			// アプリ一覧画面に遷移させる
			if (curUrl.indexOf("/board_list/") >= 0) {
				String url = String.format(Locale.US, Constant.Ranking.getBaseUrl() + "ranking/%s/%s/1/game_list/", language, userId);
				loadPage(url);
			} else {
				String url = buildLeaderBoardUrl(null, null);
				loadPage(url);
			}
		}
	}

	/**
	 * [プロフィール] 設定ボタンのクリックコールバック
	 * @param v
	 */
	public void onClickToProfile(View v) {
		AppBean.playSoundEffect("se_ok_s");
		// The callback holds the activity weakly, so the static CommonPopup field does not keep a
		// finished activity alive.
		CommonPopup.onCloseCallback = new toProfileCallback(this);
		Intent prof = new Intent(this, OptionProfileActivity.class);
		startActivity(prof);
	}

	/**
	 * [プロフィール] のポップアップが閉じられた時のコールバック
	 *
	 */
	static class toProfileCallback implements MyHelpers.RunnableArgs {
		WeakReference<LeaderBoardActivity> activityRef;
		toProfileCallback(LeaderBoardActivity activity) {
			activityRef = new WeakReference<LeaderBoardActivity>(activity);
		}
		@Override
		public void onResult(boolean tapOk, HashMap h) {
			// Only an OK close reloads the board, and only when the ranking tab is selected, so
			// other tabs keep their current page.
			if (!tapOk || (null == activityRef.get())) {
				return ;
			}
			LeaderBoardActivity activity = activityRef.get();
			View portraitTabs = activity.findViewById(R.id.leader_header_top_tab);
			// The visible container is picked from the portrait one's visibility, which
			// updateTabsForOrientation keeps in step with the orientation.
			View tabs = (View.VISIBLE != portraitTabs.getVisibility()) ?
					activity.findViewById(R.id.leader_header_top_tab_h) :
					portraitTabs;
			ImageButton tabItem;
			tabItem = (ImageButton) tabs.findViewById(R.id.leadboard_nav_rank);
			if (tabItem.isSelected()) {
				activity.onClickToRanking(null);
			}
		}
	};

	/* WebViewClients
	********************************************************/


	/**
	 * WebViewClientの実装
	 */
	private static class MyWebViewClient extends DefaultWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (null != progressBar) {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
			if (null == activity) {
				return;
			}
			if (null != progressBar) {
				// While an interstitial is pending the progress bar stays up, covering the hidden
				// container until the ad is closed or times out.
				if (!activity.showInterstitial) {
					progressBar.setVisibility(View.GONE);
				}
			}

			WebView webView = (WebView) activity.findViewById(R.id.leader_web_view);
			String title = webView.getTitle();
			TextView rankingName = (TextView) activity.findViewById(R.id.RankingName);
			rankingName.setText(title);
			// 「結果を戻す」ボタンの表示/非表示を調整
			View backInResult = activity.findViewById(R.id.leader_back_in_result);
			// The back-to-result button shows only on remote board pages; the local error page
			// lives under /android_asset/ and so hides it.
			int contShow = ((url.indexOf("/leader_board/") >= 0) && (0 > url.indexOf("/android_asset/"))) ? View.VISIBLE : View.GONE;
			backInResult.setVisibility(contShow);
			// タブボタンの状態変更
			activity.updateTabSelection(url);
		}

		// エラー時
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (null == view) {
				return ;
			}
			LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
			if (null == activity) {
				return ;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
					if (null == activity) {
						return ;
					}
					// Loads the bundled error page for the current language, error_ja.html or
					// error_en.html. Because this replaces the base handling, no message is shown
					// and the progress bar is not hidden here.
					String errorUrl = String.format(Locale.US, "file:///android_asset/leader_board/html/error_%s.html", activity.language);
					view.loadUrl(errorUrl);
				}
			});
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Credentials are given only when the challenge's host matches the ranking base URL's
			// host, ignoring case; other hosts and a null host fall back to the default handling.
			String rankingHost = Uri.parse(Constant.Ranking.getBaseUrl()).getHost();
			if (null == host || null == rankingHost || !rankingHost.equalsIgnoreCase(host)) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				return;
			}
			String [] account = new String [] {"YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD"};
			handler.proceed(account[0], account[1]);
		}

		// URLリンクの処理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This replaces the base client's handling entirely, so WebActivity.onUrlIntercept is
			// never consulted for this screen.
			LeaderBoardActivity activity = (LeaderBoardActivity) activityRef.get();
			if (null == activity) {
				return false;
			}
			// market links are handed to another app, and a missing handler is silently ignored;
			// any other link stays inside the WebView.
			if (url.startsWith("market://")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app can open this link.
				}
			} else if(url.startsWith("mailto:")) {
				// お問い合わせ
				MyHelpers.sendMail(MyHelpers.currentActivity);
			} else if(url.startsWith("app://")) {
				if (url.equals("app://close")) {
		            GameUser.getInstance().recordFirstFlow("K1st2_WRcancel");
					activity.onClickBack(null);
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true tells the WebView the link was handled here; false is returned only
			// when the activity is gone, letting the WebView load it itself.
			return true;
		}
	};
}
