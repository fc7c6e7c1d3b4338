package jp.co.ixvomex.solitaire.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.ixvomex.ad.adprofit.AdprofitAnalyzeAds;
import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

import jp.co.ixvomex.solitaire.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends WebActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Fetched on the first updateHeader call, not in onCreate, and cleared in onDestroy.
     */
    ImageButton backButton;

    ImageButton historyBackButton;

    WebView webView;

    TextView titleView;

    /** Price and charge flag (1 charges) of each exchange by item key, read when its download finishes. */
    private static final HashMap<String, int[]> exchangeCharges = new HashMap<>();

    /**
     * URL of the last finished page, compared in updateHeader to decide whether a title change
     * plays a sound.
     */
    private String lastUrl;

    /**
     * Number of purchases applied in this activity; when above zero, onClickBack opens the
     * settings screen on its way out.
     */
    private int purchaseCount;

    /**
     * The "toArgs" intent extra; onClickHisBack checks its "&type=list" or "&type=detail" ending,
     * and clears it once it has sent the user back to the gallery top.
     */
    private String toArgs;

    /**
     * Set by onReceivedError for a main-frame failure so that onPageFinished does not reveal the
     * failed page; cleared on each finished page.
     */
    private boolean loadError;

    /**
     * Starts true, so the first finished page gets the downloaded keys; set true again whenever
     * the gallery top is reloaded.
     */
    private boolean needsRefresh = true;

    private boolean hasTitle = false;

    /**
     * Set by applyPurchase, whose reload adds one history entry; the next history back steps back
     * twice to pass over that entry.
     */
    private boolean extraBackPending;


    /**
     * Handles the coin popup's watch-video button by running ConfirmCallback directly.
     */
    private static class WatchVideoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            (new ConfirmCallback()).run();
        }
    }

    private static class ConfirmCallback implements Runnable {
        /**
         * Does nothing once the popup or its window is gone. Otherwise it loads a reward video
         * into the popup's content view. A non-null error message from the load is shown as an
         * alert after 100 ms.
         */
        @Override
        public void run() {
            if (PopupHelpers.currentPopup == null || PopupHelpers.currentPopup.window == null)
                return;
            AppBean.playSoundEffect("se_ok_s");
            ViewGroup view = (ViewGroup) PopupHelpers.currentPopup.window.getContentView();
            RewardVideoManager.getInstance().load(new RewardCallback(), view, new MyHelpers.RunnableArgs2() {
                @Override
                public void run(Object message, Object args) {
                    final Object data = message;
                    // 広告異常終了時は0.1秒待ってから異常を通知する
                    MyHelpers.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                // 広告読み込み失敗の場合
                                MyHelpers.showAlert(null, (String) data);
                            }
                        }
                    }, 100);
                }
            }, false);
        }
    }

    private static class RewardCallback implements Runnable {
        /**
         * Turns the coin popup into its reward state: it hides the watch button, shows
         * reward_result and writes 20 into that group's fourth child. The later OK and gallery
         * buttons check reward_result's visibility to decide whether to grant the coins.
         */
        @Override
        public void run() {
            ViewGroup view = (ViewGroup) PopupHelpers.currentPopup.window.getContentView();
            view.findViewById(R.id.btn_watch_video).setVisibility(View.GONE);
            ViewGroup reward = (ViewGroup) view.findViewById(R.id.reward_result);
            reward.setVisibility(View.VISIBLE);
            TextView text = (TextView) reward.getChildAt(3);
            text.setText(String.format("%d", 20));
        }
    }
    
    /**
     * Sets the header for a page. With no '#' in the URL, or a fragment ending in #/, #/set, #/cf,
     * #/cb, #/bg or #/aer, the close button shows and history back hides; any other fragment does
     * the reverse. For example, ".../#/set" shows close and ".../#/list?id=3" shows history back.
     */
    static void updateHeader(GalleryActivity self, WebView view, String url) {
        // ボタンは初回のみ取得する
        if (self.backButton == null) {
            self.backButton = (ImageButton) self.findViewById(R.id.gallery_back);
            self.historyBackButton = (ImageButton) self.findViewById(R.id.gallery_history_back);
        }

        boolean backLabel = url.endsWith("#/") || url.endsWith("#/set") || url.endsWith("#/cf") ||
                url.endsWith("#/cb") || url.endsWith("#/bg") || url.endsWith("#/aer") || url.indexOf("#") < 0;
        self.backButton.setVisibility(backLabel?View.VISIBLE:View.INVISIBLE);
        self.historyBackButton.setVisibility(backLabel?View.INVISIBLE:View.VISIBLE);
        // ページのタイトルをヘッダーのテキストに反映する
        String title = view.getTitle();
        boolean newTitle = title != null && title.length() > 0 && !title.startsWith("https://");
        boolean lastTitle = self.hasTitle;
        if (newTitle) {
            if ("Gallery".equals(title) || "ギャラリー".equals(title)) title = self.getString(R.string.gallery_title);
            self.titleView.setText(title);
            self.hasTitle = true;
        } else {
            self.hasTitle = false;
        }

        // The sound plays only when both the previous and the new page had real titles and the URL
        // changed, so the first titled page loads silently.
        if (lastTitle && newTitle && !url.equals(self.lastUrl)) {
            AppBean.playSoundEffect("se_ok_s");
        }
        self.lastUrl = url;
        // The #/aer fragment marks a communication error. OK in its dialog reloads the gallery top
        // through GalleryDialogOkTask, and cancel does nothing more.
        if (url.endsWith("#/aer")) {
            MyHelpers.showConfirmDialog(self.getString(R.string.gallery_error_title),
                    self.getString(R.string.gallery_error_message),
                    self.getString(R.string.gallery_ok),
                    self.getString(R.string.gallery_cancel),
                    new GalleryDialogOkTask(self),
                    null);
        }
    }
    
    public static class MyWebViewClient extends DefaultWebViewClient {
        @Override
        @SuppressLint("NewApi")
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Transparent, so the activity's own background shows behind the page while it loads.
            view.setBackgroundColor(0); // 透明
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Looks up the activity through MyHelpers.currentActivity rather than activityRef, so
            // nothing happens while another activity is current.
            if (!(MyHelpers.currentActivity instanceof GalleryActivity)) return;
            GalleryActivity self = (GalleryActivity)MyHelpers.currentActivity;
            // リソース読み込み完了で表示する
            if (!self.loadError && view.getVisibility() == View.INVISIBLE) view.setVisibility(View.VISIBLE);
            self.loadError = false;

            // 更新済キーを送信する
            if (self.needsRefresh) {
                self.needsRefresh = false;
                if (view != null) self.runOnUiThread(new LoadDownloadedKeysTask(view));
            }

            updateHeader((GalleryActivity) MyHelpers.currentActivity, view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GalleryActivity self = ((GalleryActivity)activityRef.get());
            if (self == null) return false;
            if (url.startsWith("app://") || url.startsWith("unsafe:app://")) {
                if (url.indexOf("//exchange?") >= 0) {
                    // Only the text between the first and second '?' becomes the exchange query,
                    // with confirmation asked and force set.
                    String[] fields = url.split("\\?");
                    if (fields.length > 1) handleExchangeUrl(fields[1], true, true);
                }
                else if (url.indexOf("//max_downloaded") >= 0) {
                    AppBean.playSoundEffect("se_ok_s");
                    MyHelpers.showAlert(self.getString(R.string.gallery_max_downloaded_title),
                            self.getString(R.string.gallery_max_downloaded_message));
                }
                return true;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MyHelpers.currentActivity.startActivity(intent);
                } catch (Exception ex) {
                }
                return true;
            }
            view.loadUrl(new StringBuilder(url).append(String.format(Locale.US, url.indexOf('?') < 0 ? "?dummy=%s" : "&dummy=%s",
                    new StringBuilder("").append(System.currentTimeMillis()).toString())).toString());
            return true;
        }
        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            GalleryActivity self = (GalleryActivity) activityRef.get();
            if (self != null && self.url != null && host != null && host.equals(Uri.parse(self.url).getHost())) {
                handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
            } else {
                handler.cancel();
            }
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (view == null) return;
            // Subresource errors are ignored; only a failed main page switches to the error page.
            if (request.isForMainFrame()) {
                final GalleryActivity self = ((GalleryActivity) activityRef.get());
                if (self == null) return;
                self.loadError = true;
                // エラー画面を表示する
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final GalleryActivity self1 = ((GalleryActivity) activityRef.get());
                        if (self1 == null) return;
                        // Japanese is chosen only when the default locale equals Locale.JAPAN
                        // (ja_JP): ja_JP gives error_ja.html, while en_US or a plain ja with no
                        // country gives error_en.html.
                        view.loadUrl(String.format(Locale.US, "file:///android_asset/leader_board/html/error_%s.html",
                                Locale.JAPAN.equals(Locale.getDefault()) ? "ja" : "en"));
                    }
                });
            }
        }
    }

    /**
     * Redraws the coin count in the current activity's coin_group, which must exist in that
     * activity's layout.
     */
    static void refreshUserView() {
        Activity activity = MyHelpers.currentActivity;
        // ユーザー情報を更新する
        ViewGroup user = (ViewGroup) activity.findViewById(R.id.coin_group);
        GameUser.getInstance().updateCoinText(user);
    }

    /**
     * Parses the exchange query. For example, "k=c01&t=cf&p=30&n=Blue%20Sky" gives key c01, type
     * cf, price 30 and title "Blue Sky". Title n and keys the loop does not use directly go into
     * paramMap. "re=1" waives the charge. Pieces without '=' are skipped, and a non-numeric p
     * throws NumberFormatException out of this method.
     */
    public static void handleExchangeUrl(String param, boolean confirm, final boolean force) {
        Activity activity = MyHelpers.currentActivity;
        int price = 0;
        boolean chargeCoins = true;
        HashMap<String,String> paramMap = new HashMap<>();
        String[] params = param.split("&");
        String key = null;
        String finish = null;
        String title = "";
        String type = null;
        for (String param1 : params) {
            String[] fields = param1.split("=");
            if (fields.length < 2) continue;
            if (fields[0].equals("k")) key = fields[1];
            else if (fields[0].equals("f")) finish = fields[1];
            else if (fields[0].equals("t")) type = fields[1];
            else if (fields[0].equals("p")) price = Integer.parseInt(fields[1]);
            else if (fields[0].equals("re") && "1".equals(fields[1])) chargeCoins = false;
            else if (fields[0].equals("n")) {
                title = fields[1];
                try {
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                paramMap.put(fields[0], title);
            } else paramMap.put(fields[0], fields[1]);
        }
        // Without a key, or with a negative price, nothing happens.
        if (key == null || price < 0) return;

        // With price 30 and 20 owned coins the coin shop opens and nothing is exchanged; re=1
        // skips this check altogether.
        if (chargeCoins && price > GameUser.getInstance().ownCoins) {
            // コイン不足の時はコイン取得ポップアップを表示して終わる
            AppBean.playSoundEffect("se_ok_s");
            ((GalleryActivity)activity).showCoinPopup(false);
            return;
        }
        // Recorded before the download so that onDownloadedItem can charge this item's own price;
        // a later exchange of the same key replaces the entry.
        exchangeCharges.put(key, new int[]{price, chargeCoins ? 1 : 0});
        MyListItem item = GameUser.getInstance().findItemByKey(key);
        // Downloads without a dialog when confirm is false or the user already has the item with r
        // set to "r". Otherwise the confirm dialog passes type, key and finish to
        // GallerySubmitTask as its id, status and ctx.
        if (!confirm || (item != null && "r".equals(item.valueFor("r"))))
            GameUser.getInstance().downloadItem(type, key, finish, paramMap, force);
        else {
            final String finish1 = finish;
            final String key1 = key;
            final String type1 = type;
            final HashMap<String,String> paramMap1 = paramMap;
            String message = activity.getString(price == 0 ? R.string.gallery_exchange_message_free : R.string.gallery_exchange_message);
            message = String.format(message, title, GameUser.getTypeName(type));
            AppBean.playSoundEffect("se_ok_s");
            MyHelpers.showConfirmDialog(null, message,
                    activity.getString(price == 0 ? R.string.gallery_confirm_free : R.string.gallery_confirm_paid),
                    activity.getString(R.string.gallery_cancel),
                    new GallerySubmitTask(activity, type1, key1, finish1, paramMap1, force),
                    GallerySoundOkTask.INSTANCE);
        }
    }

    /**
     * Opens the coin shop popup over whichever activity is current, using the gallery layout only
     * inside GalleryActivity. The ad banner is hidden while the popup is open and shown again by
     * dismissAction. forMenu swaps in the menu title.
     */
    static void showCoinPopup(boolean forMenu) {
        Activity activity = MyHelpers.currentActivity;
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        CommonPopup.setBannerVisible(parent, false);
        int resId = activity instanceof GalleryActivity ? R.layout.popup_coin_shop_gallery : R.layout.popup_coin_shop;
        PopupHelpers.showConfirmPopup(resId, null);
        ViewGroup view = (ViewGroup) PopupHelpers.currentPopup.window.getContentView();
        ViewGroup user = (ViewGroup) view.findViewById(R.id.coin_group);
        GameUser.getInstance().updateCoinText(user);

        view.findViewById(R.id.coin_popup_hidden).setVisibility(View.GONE);
        // 動画広告の説明の表示
        String message = String.format(activity.getString(GameOptions.getInstance().darkModeActive ? R.string.coin_popup_video_offer_dark : R.string.coin_popup_video_offer), 20);
        TextView textView = (TextView) view.findViewById(R.id.video_offer_text);
        textView.setText(Html.fromHtml(message));
        // Run once right away to fit the popup to the current orientation. onConfigurationChanged
        // runs cancelAction again on each rotation.
        PopupHelpers.currentPopup.cancelAction = new CommonPopup.PopupOrientationCallbackDB(resId != R.layout.popup_coin_shop_gallery);
        PopupHelpers.currentPopup.cancelAction.run();
        Button button = (Button) view.findViewById(R.id.btn_watch_video);
        button.setOnClickListener(new WatchVideoClickListener());
        button = (Button) view.findViewById(R.id.btn_to_gallery);
        if (button != null) {
            button.setOnClickListener(new GalleryClickListener());
            if (GameOptions.getInstance().darkModeActive) {
                button.setBackgroundResource(R.drawable.gallery_button_dark);
                button.setTextColor(activity.getResources().getColorStateList(R.color.button_text_dark));
            }
        }

        // Shared by both OK buttons. If the reward was earned, it collects 20 coins through
        // GalleryVideoAdTask; otherwise it only closes the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppBean.playSoundEffect("se_ok_s");
                ViewGroup root = (ViewGroup) PopupHelpers.currentPopup.window.getContentView();
                ViewGroup result = (ViewGroup) root.findViewById(R.id.reward_result);
                if (result.getVisibility() == View.VISIBLE) {
                    CommonPopup.collectReward(root, 20, new GalleryVideoAdTask(this));
                } else {
                    PopupHelpers.dismissCurrent();
                }
            }
        };
        View v = view.findViewById(R.id.popup_ok_right);
        if (v != null) v.setOnClickListener(listener);
        v = view.findViewById(R.id.popup_ok);
        if (v != null) v.setOnClickListener(listener);
        if (forMenu) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(Html.fromHtml(activity.getString(R.string.coin_popup_menu_title)));
        }
        // Wraps the orientation callback so that every later run, including those from rotations,
        // also keeps the banner hidden.
        final Runnable previousCancel = PopupHelpers.currentPopup.cancelAction;
        PopupHelpers.currentPopup.cancelAction = new Runnable() {
            @Override
            public void run() {
                CommonPopup.setBannerVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), false);
                previousCancel.run();
            }
        };
        PopupHelpers.currentPopup.dismissAction = new Runnable() {
            @Override
            public void run() {
                CommonPopup.setBannerVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), true);
            }
        };
    }

    public static void showCoinShopWithAd() {
        AppBean.playSoundEffect("se_ok_s");
        AdprofitAnalyzeAds.logEvent(MyHelpers.currentActivity.getApplicationContext(), "place", "coin");
        showCoinPopup(true);
    }
    
    /**
     * Moves from the coin popup to the gallery. A pending reward is collected first, and the popup
     * is closed and GalleryActivity started only afterwards through BannerRestoreThenRunTask.
     */
    static class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppBean.playSoundEffect("se_ok_s");
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    // ポップアップを閉じる
                    if (PopupHelpers.currentPopup != null && PopupHelpers.currentPopup.dismissAction != null) {
                        // Runs dismissAction by hand so the banner comes back, then closes the
                        // popup.
                        PopupHelpers.currentPopup.dismissAction.run();
                    }
                    PopupHelpers.dismissCurrent();
                    Intent intent = new Intent(MyHelpers.currentActivity, GalleryActivity.class);
                    MyHelpers.currentActivity.startActivity(intent);
                }
            };
            ViewGroup root = (ViewGroup) PopupHelpers.currentPopup.window.getContentView();
            ViewGroup result = (ViewGroup) root.findViewById(R.id.reward_result);
            if (result.getVisibility() == View.VISIBLE) {
                CommonPopup.collectReward(root, 20, new GalleryRewardAdTask(this, action));
            } else {
                action.run();
            }
        }
    }

    public void onClickCoin(View v) {
        showCoinShopWithAd();
    }

    @Override
    public void onClickBack(View v) {
        AppBean.playSoundEffect("se_back");
        if (purchaseCount > 0 && getIntent().getStringExtra("to") == null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt("selectedSettingTab", 0);
            edit.commit();
            SolitaireBaseActivity.onSetting(this, false);
        }
        finish();
    }

    public void onClickHisBack(View v) {
        AppBean.playSoundEffect("se_back");
        hasTitle = false;

        // When the gallery was opened straight to a list or detail page and that page is still
        // showing, the gallery top is loaded instead of going back in history. toArgs is cleared
        // so that later presses use history.
        if (toArgs != null && toArgs.endsWith("&type=list") && webView.getUrl().indexOf("/list?") > 0) {
            toArgs = null;
            needsRefresh = true;
            webView.loadUrl(Constant.Gallery.getGalleryBaseUrl() + String.format(Locale.US, "?psav=%s&dummy=%s",
                    MyHelpers.getAppVersion(), new StringBuilder("").append(System.currentTimeMillis()).toString()));
        }
        else if (toArgs != null && toArgs.endsWith("&type=detail") && webView.getUrl().indexOf("/de?") > 0) {
            toArgs = null;
            needsRefresh = true;
            webView.loadUrl(Constant.Gallery.getGalleryBaseUrl() + String.format(Locale.US, "?psav=%s&dummy=%s",
                    MyHelpers.getAppVersion(), new StringBuilder("").append(System.currentTimeMillis()).toString()));
        }
        else {
            webView.goBack();
            if (extraBackPending) {
                extraBackPending = false;
                webView.goBack();
            }
        }
    }

    /**
     * Called with the key of a finished download. It resends the downloaded keys to the page and
     * charges that key's recorded price on the UI thread.
     */
    public void onDownloadedItem(String key) {
        WebView view = (WebView) findViewById(R.id.leader_web_view);
        if (view != null) runOnUiThread(new LoadDownloadedKeysTask(view));
        // The item's own exchange is charged: another exchange may have started since this one.
        final int[] charge = exchangeCharges.get(key);
        runOnUiThread(() -> applyPurchase(charge[0], charge[1] != 0));
    }

    /**
     * When charging, subtracts the price from owned coins and stores the new total as a long under
     * "app.ocoin". Either way it reloads the page with "&1=" appended, for example ".../de?id=5"
     * becomes ".../de?id=5&1=". It then counts the purchase and marks one extra history step for
     * onClickHisBack.
     */
    public void applyPurchase(int price, boolean chargeCoins) {
        if (chargeCoins) {
            // コイン消費処理(呼ばれたときは十分なりはず）
            GameUser user = GameUser.getInstance();
            user.ownCoins -= price;
            SharedPreferences sIre = MyHelpers.getPreferences();
            SharedPreferences.Editor editor = sIre.edit();
            editor.putLong("app.ocoin", user.ownCoins);
            editor.commit();
            Log.i("coin", String.format("use coin %d %s", price, "アイテム購入"));
        }
        // webView表示を更新する
        webView.loadUrl(webView.getUrl() + "&1=");

        ++purchaseCount;
        extraBackPending = true;
        // ユーザー所有コインの更新
        refreshUserView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationSetting(newConfig.orientation); //設定方向反映
        MyBaseActivity.updateIconVisibility(this, newConfig.orientation); // ヘッダのボタン表示切替
        SolitaireBaseActivity.setTopBackground(this, newConfig.orientation, jp.co.ixvomex.solitaire.R.id.back);

        // The popup is refitted by rerunning its cancelAction, which for the coin shop is the
        // orientation callback wrapped in showCoinPopup.
        if (PopupHelpers.currentPopup != null) {
            if (PopupHelpers.currentPopup.cancelAction != null) PopupHelpers.currentPopup.cancelAction.run();
            PopupHelpers.updateButtonVisibility((ViewGroup) PopupHelpers.currentPopup.window.getContentView(), getResources().getConfiguration());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first, because the web client and static helpers reach this activity through it.
        MyHelpers.currentActivity = this;
        if (getIntent().getBooleanExtra("mock", false)) url = "https://content.example/common_contents/gallery/top_set.html";
        else url = Constant.Gallery.getGalleryBaseUrl();
        // The gallery URL becomes base?psav=<app version>&dummy=<ms>, followed by "&to=..." and
        // "&toitem=..." when those extras are present.
        url = url + String.format(Locale.US, "?psav=%s&dummy=%s", MyHelpers.getAppVersion(), new StringBuilder("").append(System.currentTimeMillis()).toString());
        // to param
        String to = getIntent().getStringExtra("to");
        if (to != null) url = url + "&to=" + to;
        // toitem param
        if ((toArgs = getIntent().getStringExtra("toArgs")) != null) url = url + "&toitem=" + toArgs;
        // layoutId, webClient and url are all assigned before super.onCreate; views are looked up
        // only after it.
        layoutId = R.layout.activity_gallery;
        WebActivity.DefaultWebViewClient client = new MyWebViewClient();
        client.activityRef = new WeakReference<>(this);
        webClient = client;
        super.onCreate(savedInstanceState);
        webView = (WebView)findViewById(R.id.leader_web_view);

        if (MyHelpers.isDebug()) WebView.setWebContentsDebuggingEnabled(true);

        // まずは表示しない
        webView.setVisibility(View.INVISIBLE);
        loadError = false;

        titleView = (TextView) findViewById(R.id.headerTitle);
        titleView.setText(R.string.gallery_title);
        applyOrientationSetting(getResources().getConfiguration().orientation); //設定方向反映
        MyBaseActivity.updateIconVisibility(this, getResources().getConfiguration().orientation); // ヘッダのボタン表示切替
        SolitaireBaseActivity.setTopBackground(this, getResources().getConfiguration().orientation, jp.co.ixvomex.solitaire.R.id.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ユーザー情報を更新する
        refreshUserView();
        onStartAd();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops view references; updateHeader fetches the header buttons again if they are null.
        // The reward video manager is reset as the screen goes away.
        historyBackButton = null;
        backButton = null;
        webView = null;
        titleView = null;
        RewardVideoManager.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key only. A visible flutter_cover swallows the key. With no popup or overlay, it
        // acts as history back when that button shows and as close otherwise. With a popup, it
        // goes to the popup's click listener with a null view; with only an overlay, it is
        // consumed and nothing happens.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);

        View helpView = findViewById(R.id.flutter_cover);
        if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
            return true; // イベント消費
        }
        else if (PopupHelpers.currentPopup == null && PopupHelpers.currentOverlay == null) {
            if (historyBackButton != null && historyBackButton.getVisibility() == View.VISIBLE) {
                onClickHisBack(null);
                return true;
            }
            onClickBack(null);
            return true;
        }
        else {
            if (PopupHelpers.currentPopup != null && PopupHelpers.currentPopup.clickListener != null) {
                PopupHelpers.currentPopup.clickListener.onClick(null);
            }
            return true;
        }
    }

    /**
     * Runs after the video reward is granted. It shows the banner again and redraws the coin
     * count; the listener passed in is not kept.
     */
    static class BannerRestoreTask implements Runnable {
        BannerRestoreTask(View.OnClickListener listener) {
        }

        @Override
        public void run() {
            CommonPopup.setBannerVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), true);
            GalleryActivity.refreshUserView();
        }
    }

    /**
     * Same as BannerRestoreTask, then runs the stored action, which from GalleryClickListener
     * closes the popup and opens the gallery.
     */
    static class BannerRestoreThenRunTask implements Runnable {

    	final Runnable action;

        BannerRestoreThenRunTask(GalleryActivity.GalleryClickListener listener, Runnable runnable) {
        	action = runnable;
    	}

        @Override
        public void run() {
            CommonPopup.setBannerVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), true);
            GalleryActivity.refreshUserView();
            action.run();
        }
    }

    // ポップアップを閉じて動画視聴分のコインを付与する
    public static final class GalleryVideoAdTask implements Runnable {
        public final View.OnClickListener listener;

        public GalleryVideoAdTask(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            PopupHelpers.dismissCurrent();
            // Fixed reward of 20 coins with source "video". The callback is bound to the listener this
            // task was created with.
            GameUser.getInstance().addCoinsAndCheckRankUp(20, "video", null, new BannerRestoreTask(this.listener));
        }
    }

    public static final class GalleryRewardAdTask implements Runnable {
        public final GalleryActivity.GalleryClickListener listener;
        public final Runnable callback;

        public GalleryRewardAdTask(GalleryActivity.GalleryClickListener listener, Runnable callback) {
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public final void run() {
            final GalleryActivity.GalleryClickListener listener = this.listener;
            Runnable callback = this.callback;
            PopupHelpers.dismissCurrent();
            // The same 20-coin video reward as GalleryVideoAdTask. The callback goes to the completion
            // handler with the listener, after the current popup is dismissed.
            GameUser.getInstance().addCoinsAndCheckRankUp(20, "video", null, new BannerRestoreThenRunTask(listener, callback));
        }
    }

    public static final class GallerySoundOkTask implements Runnable {
        /**
         * Shared stateless instance that only plays the se_ok_s effect.
         */
        public static final GallerySoundOkTask INSTANCE = new GallerySoundOkTask();

        private GallerySoundOkTask() {
        }

        @Override
        public final void run() {
            AppBean.playSoundEffect("se_ok_s");
        }
    }

    public static final class GallerySubmitTask implements Runnable {
        public final Activity activity;
        public final String id;
        public final String status;
        public final String ctx;
        public final HashMap attrs;
        public final boolean useHttp;

        public GallerySubmitTask(Activity activity, String id, String status, String ctx, HashMap attrs, boolean useHttp) {
            this.activity = activity;
            this.id = id;
            this.status = status;
            this.ctx = ctx;
            this.attrs = attrs;
            this.useHttp = useHttp;
        }

        @Override
        public final void run() {
            String id = this.id;
            // status and ctx are passed on as the second and third downloadItem arguments.
            String name = this.status;
            String ts = this.ctx;
            HashMap attrs = this.attrs;
            boolean useHttp = this.useHttp;

            Activity activity = this.activity;

            AppBean.playSoundEffect("se_ok_s");

            // The progress bar is shown only for a GalleryActivity. Other activities still get the
            // download.
            if (activity instanceof GalleryActivity) {
                GalleryActivity galleryActivity = (GalleryActivity) activity;
                Runnable progressTask = new GalleryProgressVisibilityTask(galleryActivity, true);
                // runOnUiThread runs at once on the UI thread and queues otherwise, so the bar may
                // appear after the download has started.
                galleryActivity.runOnUiThread(progressTask);
            }

            GameUser.getInstance().downloadItem(id, name, ts, attrs, useHttp);
        }
    }

    // プログレス表示の切り替え
    public static final class GalleryProgressVisibilityTask implements Runnable {
        public final GalleryActivity activity;
        public final boolean visible;

        public GalleryProgressVisibilityTask(GalleryActivity activity, boolean visible) {
            this.activity = activity;
            this.visible = visible;
        }

        @Override
        public final void run() {
            GalleryActivity activity = this.activity;
            boolean visible = this.visible;
            View progress = activity.findViewById(R.id.progressBar);
            if (progress != null) {
                // Hiding uses GONE, not INVISIBLE, so the bar gives up its layout space. A missing
                // progress view is ignored.
                progress.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }
    }

    // ダウンロード済みアイテムのキーをWebView側に渡す
    public static final class LoadDownloadedKeysTask implements Runnable {
        /**
         * Held directly by the task, so the view passed in must still be usable when the task runs
         * on the UI thread.
         */
        public final WebView webView;

        public LoadDownloadedKeysTask(WebView webView) {
            this.webView = webView;
        }

        @Override
        public final void run() {
            WebView webView = this.webView;
            GameUser user = GameUser.getInstance();
            HashMap downloadedItemMap = new HashMap();
            // Builds a map from item key to "a" or "r" for every item without a ps value. For a
            // set, its card-front, card-back and background keys (cfk, cbk, bgk) get the same
            // state.
            Iterator items = user.items.iterator();

            while (items.hasNext()) {
                MyListItem item = (MyListItem) items.next();
                // Items that have a ps value are left out of the map.
                if (item.valueFor("ps") == null) {
                    String log = item.valueFor("r");
                    // Only two states are sent. A missing r, or r equal to "a", becomes "a"; any other
                    // r becomes "r". For example, r=null gives "a" and r="x" gives "r".
                    log = log != null && !"a".equals(log) ? "r" : "a";
                    // A later item with the same key overwrites the earlier entry.
                    downloadedItemMap.put(item.valueFor("k"), log);
                    // A set also registers its cfk, cbk and bgk parts under the same state. Every item
                    // reaching here needs a non-null t value.
                    if (item.valueFor("t").equals("set")) {
                        downloadedItemMap.put(item.valueFor("cfk"), log);
                        downloadedItemMap.put(item.valueFor("cbk"), log);
                        downloadedItemMap.put(item.valueFor("bgk"), log);
                    }
                }
            }

            JSONObject downloadedItemMapJsonObject = new JSONObject();
            Iterator downloadedItemMapEntries = downloadedItemMap.entrySet().iterator();
            String downloadedKeysJson;

            do {
                if (!downloadedItemMapEntries.hasNext()) {
                    try {
                        // Added after all item keys, so an item keyed MAX_DOWNLOAD_ITEM ends up as
                        // 1000.
                        downloadedItemMapJsonObject.put("MAX_DOWNLOAD_ITEM", 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    downloadedKeysJson = downloadedItemMapJsonObject.toString();
                    break;
                }

                Map.Entry downloadedItemMapEntry = (Map.Entry) downloadedItemMapEntries.next();
                // Null keys are skipped, so a set missing one of its cfk, cbk or bgk values simply
                // loses that entry.
                if (downloadedItemMapEntry.getKey() == null) continue;

                try {
                    downloadedItemMapJsonObject.put((String) downloadedItemMapEntry.getKey(), downloadedItemMapEntry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                    downloadedKeysJson = null;
                    break;
                }
            } while (true);

            // Double quotes are escaped so the JSON fits inside the single-quoted script argument. For
            // example, {"a":"r"} becomes {\"a\":\"r\"}.
            webView.loadUrl("javascript:setDownloadedKeys('" + downloadedKeysJson.replaceAll("\"", "\\\\\"") + "')");
        }
    }

    // 通信エラー(#/aer)のダイアログでOK: ギャラリーのトップを読み直す
    static final class GalleryDialogOkTask implements Runnable {
        /**
         * Used when the error dialog's OK runs. If webView is null by then, because onDestroy has
         * cleared it, the reload is skipped.
         */
        final GalleryActivity activity;

        GalleryDialogOkTask(GalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.webView == null) return;
            activity.toArgs = null;
            activity.needsRefresh = true;
            activity.webView.loadUrl(Constant.Gallery.getGalleryBaseUrl() + String.format(Locale.US, "?psav=%s&dummy=%s",
                    MyHelpers.getAppVersion(), new StringBuilder("").append(System.currentTimeMillis()).toString()));
        }
    }
}
