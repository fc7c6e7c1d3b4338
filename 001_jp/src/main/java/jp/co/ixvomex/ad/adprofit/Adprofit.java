package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.MRAIDPolicy;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.elvovia.ad.FiveAdErrorCode;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdInterstitial;
import com.elvovia.ad.FiveAdLoadListener;
import com.elvovia.ad.FiveAdState;
import com.elvovia.ad.FiveAdViewEventListener;
import com.elvovia.ad.b;
import com.elvovia.ad.d0;
import com.elvovia.ad.d;
import com.elvovia.ad.e;
import com.elvovia.ad.f1;
import com.elvovia.ad.i_2;
import com.elvovia.ad.m;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeObject;
import jp.co.imobile.sdkads.android.h_2;
import jp.co.ixvomex.ad.util.FileDownloader;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsInstance;
import jp.maio.sdk.android.MaioAdsListenerInterface;
import net.zucks.listener.AdBannerListener;
import net.zucks.listener.AdFullscreenInterstitialListener;
import net.zucks.listener.AdInterstitialListener;
import net.zucks.view.AdBanner;
import net.zucks.view.AdFullscreenInterstitial;
import net.zucks.view.AdInterstitial;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Loads ads for one numeric ad type per call, each type mapped to an SDK network. A failed load
 * hands the same type to disableAdTypeAndShowNext, which runs on the UI thread wherever the failure is reported
 * from a posted task.
 */
public class Adprofit {

    private static final String TAG = "Adprofit";
    public static final int DEFAULT_FLAG;
    /** Ad network names (lower case) mapped to their numeric ad type ids. */
    private static final HashMap<String, Integer> adTypeIds;
    private static int lastAdType;
    /**
     * Static, so it is shared by every instance. The banner timeout tasks do nothing while it is
     * false.
     */
    private static boolean adReady;
    /**
     * Static, so once any instance sets it, the type 12 interstitial setup branch is skipped for
     * all instances for the life of the process.
     */
    private static boolean initialized;
    private static boolean gmsInitStarted;
    private static Handler sHandler; //広告ローテーションの遅延実行用
    /**
     * When it fires, only the runnable last assigned here acts. Older posted ones see a mismatch and
     * return.
     */
    private static Runnable sharedRunnable;

    private Runnable primaryCallback; // setCallbacks(a, b): a
    private Runnable secondaryCallback; // setCallbacks(a, b): b
    private Handler timeoutHandler;
    /** The pending load timeout, posted by scheduleTimeout and removed by cancelTimeout. */
    private Runnable timeoutRunnable;
    /**
     * 0 means no recent load. runWhenLoadSettled waits until 10 seconds after a nonzero value.
     */
    long lastLoadTime;
    AdprofitCallback callback;
    private HashMap<String, Float> weightByAdType; //adType=>配信比率
    private HashMap<String, String> targetLocalesByAdType; //Locale_adType=>表示対象Locale
    private HashMap<String, String[]> adPriorityByLocale; //Locale=>adType優先順リスト
    /** Parse-time priority lists of onFinishDownload. */
    private HashMap<String, String[]> m_ad_priority;
    private int rotationIntervalSec; //広告ローテーション間隔(秒)
    private int loadTimeoutSec; //広告ロードのタイムアウト(秒)
    private Class<? extends MediationExtrasReceiver> mediationExtrasClass;
    private Bundle extras;
    private AdObjectParams tapAllTarget;
    protected InterstitialAds fallbackInterstitial;
    /**
     * Keyed by the decimal ad type as a string, for example "24". Key "999" is the item the type
     * -1 path requires before it shows anything.
     */
    private HashMap<String, MyListItem> adItems = new HashMap<>();
    private HashMap<String, String[]> defaultLocales = new HashMap<>();
    /**
     * Index of the next entry nextAdType will try. Only resetAdTypeFlags moves it back to 0.
     */
    private int nextPriorityIndex = 0;
    private String adTag = "";
    private String appId;
    private String adSpotId;
    private String mNotificationUrl;
    private boolean adEnabled = true;
    public InterstitialAds interstitialAds = new InterstitialAds();
    public AppOpenAds appOpenAds = new AppOpenAds();
    /**
     * The banners on screen. Web ads clear this holder before loading.
     */
    BannerAds bannerAds = new BannerAds();
    /**
     * The banner being loaded. Each network has separate first, second and third slots, so the
     * types of one network do not overwrite each other. showView makes it the current one.
     */
    BannerAds loadingBannerAds = new BannerAds();

    //-- adType ごとの無効フラグ (isAdTypeEnabled, resetAdTypeFlags) ------------------------

    boolean adType1Disabled; // ad_type1
    boolean adType24Disabled;
    boolean adType65Disabled; // ad_type65
    boolean adType12Disabled;
    boolean adType64Disabled;
    boolean adType21Disabled;
    boolean adType83Disabled; // ad_type83
    boolean adType22Disabled;
    boolean adType23Disabled;
    boolean adType25Disabled;
    boolean adType29Disabled;
    boolean adType45Disabled;
    boolean adType76Disabled;
    boolean adType77Disabled;
    boolean adType46Disabled;
    boolean adType47Disabled;
    boolean adType48Disabled;
    boolean adType49Disabled;
    boolean adType50Disabled;
    boolean adType51Disabled;
    boolean adType52Disabled;
    boolean adType53Disabled;
    boolean adType54Disabled;
    boolean adType55Disabled;
    boolean adType56Disabled;
    boolean adType68Disabled;
    boolean adType101Disabled;
    boolean adType112Disabled;
    boolean adType63Disabled;
    boolean adType96Disabled;
    boolean adType97Disabled;
    boolean adType73Disabled;
    boolean adType74Disabled;
    boolean adType75Disabled;
    boolean adType80Disabled;
    boolean adType81Disabled;
    boolean adType82Disabled;
    //adType87 の広告を一度だけ破棄するためのフラグ
    boolean ad87Closed;
    //adType89 の広告を一度だけ破棄するためのフラグ
    boolean ad89Closed;
    /**
     * Set by the type 63, 96 and 97 banner requests and read by loadRequestedBanners rather than
     * loading anything directly.
     */
    boolean adType63Requested;
    boolean adType96Requested;
    boolean adType97Requested;
    /**
     * Set by the type 80, 81 and 82 requests, which also go through loadRequestedBanners.
     */
    private boolean adType80Requested;
    private boolean adType81Requested;
    private boolean adType82Requested;

    //-- 設定が無い場合に使う adType ごとの既定値 --------------------------------------

    private float placementWeight1 = -1.0f;
    private float placementWeight24 = -1.0f;
    private float placementWeight65 = -1.0f;
    private float placementWeight56 = -1.0f;
    private float placementWeight12 = -1.0f;
    private float placementWeight64 = -1.0f;
    private float placementWeight21 = -1.0f;
    private float placementWeight83 = -1.0f;
    private float placementWeight22 = -1.0f;
    private float placementWeight23 = -1.0f;
    private float placementWeight25 = -1.0f;
    private float placementWeight29 = -1.0f;
    private float placementWeight45 = -1.0f;
    private float placementWeight76 = -1.0f;
    private float placementWeight77 = -1.0f;
    private float placementWeight46 = -1.0f;
    private float placementWeight47 = -1.0f;
    private float placementWeight48 = -1.0f;
    private float placementWeight49 = -1.0f;
    private float placementWeight50 = -1.0f;
    private float placementWeight51 = -1.0f;
    private float placementWeight52 = -1.0f;
    private float placementWeight53 = -1.0f;
    private float placementWeight54 = -1.0f;
    private float placementWeight55 = -1.0f;
    private float placementWeight63 = -1.0f;
    private float placementWeight96 = -1.0f;
    private float placementWeight97 = -1.0f;
    private float placementWeight68 = -1.0f;
    private float placementWeight101 = -1.0f;
    private float placementWeight112 = -1.0f;
    private float placementWeight73 = -1.0f;
    private float placementWeight74 = -1.0f;
    private float placementWeight75 = -1.0f;
    private float placementWeight80 = -1.0f;
    private float placementWeight81 = -1.0f;
    private float placementWeight82 = -1.0f;
    private float placementWeight87 = -1.0f;
    private float placementWeight89 = -1.0f;

    //-- adType ごとの表示対象Locale. "*"の場合は全て --------------------------------------

    private String targetLocales1 = "*";
    private String targetLocales24 = "*";
    private String targetLocales65 = "*";
    private String targetLocales56 = "*";
    private String targetLocales12 = "*";
    private String targetLocales64 = "*";
    private String targetLocales21 = "*";
    private String targetLocales83 = "*";
    private String targetLocales22 = "*";
    private String targetLocales23 = "*";
    private String targetLocales25 = "*";
    private String targetLocales29 = "*";
    private String targetLocales45 = "*";
    private String targetLocales76 = "*";
    private String targetLocales77 = "*";
    private String targetLocales46 = "*";
    private String targetLocales47 = "*";
    private String targetLocales48 = "*";
    private String targetLocales49 = "*";
    private String targetLocales50 = "*";
    private String targetLocales51 = "*";
    private String targetLocales52 = "*";
    private String targetLocales53 = "*";
    private String targetLocales54 = "*";
    private String targetLocales55 = "*";
    private String targetLocales63 = "*";
    private String targetLocales96 = "*";
    private String targetLocales97 = "*";
    private String targetLocales68 = "*";
    private String targetLocales101 = "*";
    private String targetLocales112 = "*";
    private String targetLocales73 = "*";
    private String targetLocales74 = "*";
    private String targetLocales75 = "*";
    private String targetLocales80 = "*";
    private String targetLocales81 = "*";
    private String targetLocales82 = "*";
    private String targetLocales87 = "*";
    private String targetLocales89 = "*";


    public interface AdprofitCallback {
        void onStartCalcPercentage(Adprofit adprofit);
    }

    static {
        DEFAULT_FLAG = 0;
        // An anonymous HashMap subclass fills the table once, during class initialization.
        adTypeIds = new HashMap<String, Integer>() {
            {
                // Every key is lowercased before it is stored, so that convertKey's lowercased
                // lookup matches. New entries must be added the same way.
                put("ADMOB".toLowerCase(), 1);
                put("ADMOB2".toLowerCase(), 24);
                put("ADMOB3".toLowerCase(), 65);
                put("IMOBILE".toLowerCase(), 12);
                put("IMOBILE_NATIVE".toLowerCase(), 64);
                put("DFP".toLowerCase(), 21);
                put("ADX".toLowerCase(), 83);
                put("IMOBILE_WEB".toLowerCase(), 22);
                put("NEND_WEB".toLowerCase(), 23);
                put("AMOAD_WEB".toLowerCase(), 25);
                put("MEDIBA_WEB".toLowerCase(), 29);
                put("ADGENERATION".toLowerCase(), 45);
                put("ADGENERATION2".toLowerCase(), 76);
                put("ADGENERATION3".toLowerCase(), 77);
                put("WEBVIEW1".toLowerCase(), 46);
                put("WEBVIEW2".toLowerCase(), 47);
                put("WEBVIEW3".toLowerCase(), 48);
                put("WEBVIEW4".toLowerCase(), 49);
                put("WEBVIEW5".toLowerCase(), 50);
                put("WEBVIEW6".toLowerCase(), 51);
                put("WEBVIEW7".toLowerCase(), 52);
                put("WEBVIEW8".toLowerCase(), 53);
                put("WEBVIEW9".toLowerCase(), 54);
                put("WEBVIEW10".toLowerCase(), 55);
                put("ZUCKS".toLowerCase(), 56);
                put("MAIO".toLowerCase(), 63);
                put("MAIO2".toLowerCase(), 96);
                put("MAIO3".toLowerCase(), 97);
                put("FIVE".toLowerCase(), 68);
                put("FIVE2".toLowerCase(), 101);
                put("FIVE3".toLowerCase(), 112);
                put("FAN".toLowerCase(), 73);
                put("FAN2".toLowerCase(), 74);
                put("FAN3".toLowerCase(), 75);
                put("FAN_N".toLowerCase(), 80);
                put("FAN_N2".toLowerCase(), 81);
                put("FAN_N3".toLowerCase(), 82);
                put("APS".toLowerCase(), 87);
                put("APS2".toLowerCase(), 89);
            }
        };
        lastAdType = -1;
        gmsInitStarted = false;
    }

    public Adprofit(String appId, String adTag) {
        this.appId = appId;
        this.adTag = adTag;
        // The library version is logged every time an instance is created.
        Log.i("Adprofit", String.format("ADPROFIT_VERSION=[%s]", "4.5.8"));
    }

    /**
     * This entry point always passes false. The done callbacks, by contrast, forward the flag they
     * receive.
     */
    static void recalculate(Adprofit adprofit) {
        adprofit.recalculatePercent(false);
    }

    static void onInterstitialDone(final Adprofit adprofit, Activity activity, final boolean z) {
        // The finished interstitial is released before its done flag is set. The recalculation is
        // then run on the UI thread.
        adprofit.interstitialAds.adUnitKey = null;
        adprofit.adType12Disabled = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adprofit.recalculatePercent(z);
                adprofit.showAd(activity, null);
            }
        });
    }

    private void cancelTimeout(boolean z) {
        Runnable runnable = timeoutRunnable;
        // When no timeout is pending, this does nothing. Clearing the field also makes a second
        // call do nothing.
        if (runnable != null) {
            timeoutHandler.removeCallbacks(runnable);
            timeoutRunnable = null;
        }
    }

    /** Releases the finished maio interstitial of the given ad type (96 = MAIO2, 97 = MAIO3, else MAIO). */
    static void onMaioInterstitialDone(final Adprofit adprofit, int adType, Activity activity, final boolean z) {
        // Only 96 and 97 have their own slots. Any other type, including 63, clears the MAIO slot
        // n.
        if (adType != 96) {
            if (adType != 97) {
                adprofit.interstitialAds.maioInterstitial = null;
                adprofit.adType63Disabled = true;
            } else {
                adprofit.interstitialAds.maioInterstitialThird = null;
                adprofit.adType97Disabled = true;
            }
        } else {
            adprofit.interstitialAds.maioInterstitialSecond = null;
            adprofit.adType96Disabled = true;
        }
        // The slot is cleared and the done flag is set before the recalculation is queued on the
        // UI thread, so the recalculation sees the updated state.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adprofit.recalculatePercent(z);
                adprofit.showAd(activity, null);
            }
        });
    }

    /**
     * Puts the show request back for the next interstitial: the one a failed interstitial still
     * had, or none after a close. The callers then request the next ad with showAd.
     */
    private void recalculatePercent(boolean showPending) {
        interstitialAds.pendingShow = showPending;
    }

    /** Returns a numeric key unchanged; converts an ad network name to its ad type id. */
    private String convertKey(String key) {
        try {
            // The parse is only a test. A numeric key such as "24" is returned as it was given,
            // and a name falls through to the catch.
            Integer.valueOf(key);
            return key;
        } catch (NumberFormatException e) {
            // Map keys are stored in lower case, so the name is trimmed and lowercased before
            // lookup. For example, " Fan2 " becomes "fan2" and maps to "74".
            String normalized = key.trim().toLowerCase();
            Integer typeId = adTypeIds.get(normalized);
            if (typeId == null) {
                // An unknown name is returned in its original form, not the trimmed and lowercased
                // one.
                return key;
            }
            String message = "convert key " + key + " --> " + typeId;
            // The id is returned as a decimal string, so both branches give callers the same kind
            // of key.
            return "" + typeId.intValue();
        }
    }

    /** Runs the given task after the configured timeout, if one is set. */
    private void scheduleTimeout(Runnable runnable) {
        // A zero or negative timeout turns the timeout off, and nothing is posted.
        if (loadTimeoutSec <= 0) {
            return;
        }
        // The Handler is created on first use and is bound to the Looper of the thread making that
        // call. That thread must have a Looper, or the no-argument constructor throws.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // The runnable is kept so that cancelTimeout can remove it from the handler.
        timeoutRunnable = runnable;
        // Multiplying by 1000L makes this a long multiplication, so a large loadTimeoutSec cannot
        // overflow int; for example, 30 seconds becomes a delay of 30000 ms.
        timeoutHandler.postDelayed(runnable, loadTimeoutSec * 1000L);
    }

    // ---------------------------------------------------------------------------------------
    // WebView that ignores NullPointerExceptions thrown by the platform
    // ---------------------------------------------------------------------------------------

    static class AdprofitWebView extends WebView {
        /**
         * Only NullPointerException is swallowed, and only from these two calls. Every other
         * exception, and every other method, behaves as in WebView.
         */
        public AdprofitWebView(Context context) {
            super(context);
        }

        @Override
        public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                        String historyUrl) {
            try {
                super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            } catch (NullPointerException ex) {
            }
        }

        @Override
        public void stopLoading() {
            try {
                super.stopLoading();
            } catch (NullPointerException ex) {
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // imobile
    // ---------------------------------------------------------------------------------------

    public static class MyImobileView extends FrameLayout {
        String spotId;

        public MyImobileView(Context context, String spotId) {
            super(context);
            this.spotId = spotId;
        }

        /**
         * Hands this view to h_2.s together with the spot id it was built with.
         */
        public void show(Activity activity) {
            h_2.s(activity, spotId, this);
        }
    }

    // =========================== Ad loading (main dispatcher) ===========================

    /** Load ad (by type); -1 shows the prefetched house interstitial. */
    private void loadAdByType(final int adType, final Activity activity, final ViewGroup parentView) {
        // Type -1 does something only when a show is pending, nothing is on screen, and a "999"
        // item exists. Otherwise it returns with no failover.
        if (adType == -1) {
            if (this.interstitialAds.pendingShow && !this.interstitialAds.isShowing
                    && this.adItems.get("999") != null) {
                // The banners are cleared before the interstitial activity starts.
                clearBannerAds(parentView, bannerAds, null);
                interstitialAds.pendingShow = false;
                // lastShownTime is static, so this show counts for every instance.
                InterstitialAds.lastShownTime = System.currentTimeMillis();
                syncInterstitialFlags(false);
                newInterstitialCallback(activity, 999);
                interstitialAds.lastRequestTime = System.currentTimeMillis();
                // The activity receives the interstitial through this static field, not through
                // the Intent, whose only extra is a null storeUrl.
                AdprofitInterstitial.currentInstance = interstitialAds.adprofitInterstitial;

                Intent intent = new Intent(activity, AdprofitInterstitialActivity.class);
                intent.putExtra("storeUrl", (String) null);
                activity.startActivity(intent);
            }
            return;
        }

        // Each case returns on its own. A type that matches no case falls to default and gets no
        // failover.
        switch (adType) {
            case 1:
            case 24:
            case 65: { // AdMob
                // An item must be registered under this type. A missing item throws
                // NullPointerException at the next get.
                final MyListItem item = this.adItems.get("" + adType);
                item.get("id");

                final String adDispType = item.get("adDispType");
                if ("INTERSTITIAL".equals(adDispType)) {
                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    AdRequest.Builder builder = new AdRequest.Builder();
                    // Boolean.valueOf treats a missing or non-"true" value as false. The mediation
                    // extras are added only when the flag is true and both the class and the
                    // bundle are set.
                    if (Boolean.valueOf(item.get("mediation")) && mediationExtrasClass != null
                            && extras != null) {
                        builder.addNetworkExtrasBundle(mediationExtrasClass, extras);
                    }
                    String apsSlotId = item.get("apsSlotId");
                    // The APS bundle is added only for a non-empty slot id. A null or "" id
                    // requests AdMob alone.
                    if (apsSlotId != null && apsSlotId.length() > 0) {
                        builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class,
                                DTBAdUtil.createAdMobInterstitialRequestBundle(apsSlotId));
                    }
                    AdRequest request = builder.build();
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, item.get("id"), request,
                            new MyAdMobInterstitialAdLoadCallback(adType, this, activity));
                } else if ("OPENAD".equals(adDispType)) {
                    loadAppOpenAd(adType, activity, item);
                } else {
                    // banner
                    final DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    AdSize size;
                    // A custom size needs both keys. If either is missing the size falls back to
                    // AdSize.BANNER. A value that is not a number throws NumberFormatException.
                    if (item.get("width") != null && item.get("height") != null) {
                        int width = Integer.valueOf(item.get("width")).intValue();
                        int height = Integer.valueOf(item.get("height")).intValue();
                        size = new AdSize(width, height);
                    } else {
                        size = AdSize.BANNER;
                    }

                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
                    adView.setAdUnitId(item.get("id"));
                    adView.setAdSize(size);

                    // The layout size is in pixels, from dp times density. For example, 320x50 at
                    // density 2.0 gives 640x100.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) (size.getWidth() * metrics.density), (int) (size.getHeight() * metrics.density));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    // Index 0 puts the banner below any children already in the container.
                    parentView.addView(adView, 0, params);

                    // Type 24 fills the second slot, 65 the third, and 1 the first.
                    if (adType == 24) {
                        loadingBannerAds.admobBannerSecond = adView;
                    } else if (adType == 65) {
                        loadingBannerAds.admobBannerThird = adView;
                    } else {
                        loadingBannerAds.admobBanner = adView;
                    }

                    AdRequest.Builder builder = new AdRequest.Builder();
                    String apsSlotId = item.get("apsSlotId");
                    if (apsSlotId != null && apsSlotId.length() > 0) {
                        // Only an exact 300x250 asks APS for a rectangle. Every other size, 728x90
                        // included, asks for 320x50.
                        if (size.getWidth() == 300 && size.getHeight() == 250) {
                            builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class,
                                    DTBAdUtil.createAdMobBannerRequestBundle(apsSlotId, 300, 250));
                        } else {
                            builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class,
                                    DTBAdUtil.createAdMobBannerRequestBundle(apsSlotId, 320, 50));
                        }
                    }
                    AdRequest request = builder.build();

                    adView.setAdListener(new MyAdMobListener(adType, this, activity, parentView, adView));

                    // If loadAd throws synchronously, the view is removed and the type fails over
                    // on the UI thread. The return also means no timeout is armed.
                    try {
                        adView.loadAd(request);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parentView.removeView(adView);
                                disableAdTypeAndShowNext(adType, activity, parentView, null);
                            }
                        });
                        return;
                    }

                    // The timeout is armed only after loadAd returned without throwing.
                    scheduleTimeout(new OnTimeoutCallbackAdmob(adType, this, activity, parentView, adView));
                }
            } return;
            case 12: { // imobile
                final MyListItem item = this.adItems.get("12");

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    final String publisherId = item.get("publiserId");
                    final String mediaId = item.get("mediaId");
                    final String spotId = item.get("spotId");

                    // An item flagged "initialized" makes this load skip the setup branch below,
                    // and the static flag stays set afterwards.
                    if (Boolean.valueOf(item.get("initialized"))) {
                        initialized = true;
                    }

                    // If this is the first call, the key is reset to null again before the setup
                    // branch returns.
                    interstitialAds.adUnitKey = spotId;

                    h_2.q(spotId, new MyImobileInterstitialListener(this, activity));

                    // The first imobile interstitial call only registers the spot and returns
                    // without showing anything. This instance then marks type 12 disabled.
                    if (!initialized) {
                        initialized = true;
                        Log.i("Adprofit", "imobile interstitial initialize spotId=" + spotId);

                        h_2.o(activity, publisherId, mediaId, spotId);

                        h_2.w(spotId);

                        // pendingShow is captured now because the runnable reads it later, after
                        // the field may have changed.
                        final boolean showImobile = interstitialAds.pendingShow;

                        interstitialAds.adUnitKey = null;

                        this.adType12Disabled = true;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The freshly registered spot cannot show yet, so a pending show fails over
                                if (showImobile) {
                                    disableAdTypeAndShowNext(12, activity, null, null);
                                }
                            }
                        });
                        return;
                    }

                    // The ad is shown only when a show is pending and no interstitial is on
                    // screen. Otherwise the spot stays loaded and the call returns.
                    if (interstitialAds.pendingShow && !interstitialAds.isShowing) {
                        interstitialAds.pendingShow = false;
                        InterstitialAds.lastShownTime = System.currentTimeMillis();

                        h_2.r(activity, spotId);

                        // lastLoadTime is zeroed only when a show actually started.
                        lastLoadTime = 0L;
                    }
                    return;
                }

                // banner
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final String publisherId = item.get("publiserId");
                final String mediaId = item.get("mediaId");
                final String spotId = item.get("spotId");

                loadingBannerAds.adUnitKey = spotId;

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    // The default is 320x50 dp when either dimension is missing. The native, Five,
                    // FAN, AdX and Amazon branches use the same default.
                    width = 320;
                    height = 50;
                }

                final Context ctxt = activity.getApplicationContext();
                final MyImobileView spotView = new MyImobileView(ctxt, spotId);

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density),
                        (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(spotView, 0, params);

                h_2.p(activity, publisherId, mediaId, spotId);

                h_2.q(spotId, new MyImobileListener(this, activity, parentView, spotView));

                h_2.w(spotId);

                h_2.s(activity, spotId, spotView);

                // The timeout is armed unconditionally. There is no synchronous failure path in
                // this branch.
                scheduleTimeout(new OnTimeoutCallbackImobile(this, activity, parentView, spotView));
            } return;
            case 21: { // DFP
                final MyListItem item = this.adItems.get("21");

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    AdManagerAdRequest amInterstitialRequest = new AdManagerAdRequest.Builder().build();
                    // The interstitial is built with the application context, and lastRequestTime
                    // is stamped before the request starts.
                    AdManagerInterstitialAd.load(activity.getApplicationContext(), item.get("id"),
                            amInterstitialRequest,
                            new MyDFPInterstitialAdLoadCallback(this, activity));
                    return;
                }

                // banner
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    width = 320;
                    height = 50;
                }

                final Context ctxt = activity.getApplicationContext();
                // The DFP banner is built on the application context, while AdX, at the same kind
                // of step, uses the activity.
                final AdManagerAdView adManagerBanner = new AdManagerAdView(ctxt);

                adManagerBanner.setAdUnitId(item.get("id"));

                adManagerBanner.setAdSizes(new AdSize(width, height));

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) (width * density), (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(adManagerBanner, 0, params);

                // DFP uses the first adManagerBanner slot and AdX uses adManagerBannerSecond, so
                // both can be alive at once.
                loadingBannerAds.adManagerBanner = adManagerBanner;

                AdManagerAdRequest amRequest = new AdManagerAdRequest.Builder().build();

                adManagerBanner.setAdListener(new MyDFPListener(this, activity, parentView, adManagerBanner));

                try {
                    adManagerBanner.loadAd(amRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(adManagerBanner);
                            disableAdTypeAndShowNext(21, activity, parentView, null);
                        }
                    });
                    return;
                }

                scheduleTimeout(new OnTimeoutCallbackDfp(this, activity, parentView, adManagerBanner));
            } return;
            case 22:
            case 23:
            case 25:
            case 29:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55: { // Web ad shown in a WebView
                final MyListItem item = this.adItems.get("" + adType);
                // Only bannerAds is cleared. Banners held in loadingBannerAds stay in the container.
                clearBannerAds(parentView, bannerAds, null);

                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // This branch has no default size. A missing width or height throws
                // NumberFormatException from Integer.valueOf.
                int width = (int) (Integer.valueOf(item.get("width")).intValue() * metrics.density);
                int height = (int) (Integer.valueOf(item.get("height")).intValue() * metrics.density);
                final String url = item.get("url");

                final Context ctxt = activity.getApplicationContext();
                final AdprofitWebView webView = new AdprofitWebView(ctxt);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.setVerticalScrollbarOverlay(true);
                webView.setBackgroundColor(0);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                DisplayMetrics metrics2 = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics2);

                FrameLayout.LayoutParams params;
                // Wrap-content is used only when both pixel sizes are non-positive. A single zero
                // passes through as a fixed 0-pixel dimension.
                if (width <= 0 && height <= 0) {
                    params = new FrameLayout.LayoutParams(-2, -2);
                } else {
                    params = new FrameLayout.LayoutParams(width, height);
                }
                params.gravity = Gravity.CENTER;
                // parentView may be null here. The WebView then loads without being attached to
                // any container.
                if (parentView != null) {
                    parentView.addView(webView, params);
                }

                AdprofitInterstitial.LoadedCallback loadedCallback;
                // Only interstitial web ads get the interstitial callback and the request time
                // stamp.
                if ("INTERSTITIAL".equals(this.adItems.get("" + adType).get("adDispType"))) {
                    loadedCallback = newInterstitialCallback(activity, adType);
                    interstitialAds.lastRequestTime = System.currentTimeMillis();
                } else {
                    loadedCallback = null;
                }

                final AdprofitNormalWebViewClient client = new AdprofitNormalWebViewClient(this, webView,
                        activity, parentView, adType);
                client.loadedCallback = loadedCallback;
                // A "Large" tagged banner gets the rectangle callback. An interstitial keeps its
                // own callback.
                if ("Large".equals(adTag) && loadedCallback == null) {
                    client.loadedCallback = new rectangleWebAdLoadedCallback(this);
                }
                webView.setWebViewClient(client);
                webView.setWebChromeClient(new AdprofitNormalWebChromeClient(this, client, url, activity));

                // A throwing loadUrl takes the same error path at once, and no timer is posted.
                try {
                    webView.loadUrl(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        webView.stopLoading();
                    } catch (NullPointerException ex2) {
                    }
                    client.onReceivedError(webView, -1, "timeout", url);
                    return;
                }
                // 10 s later, a page that has not finished is stopped and reported as error -1
                // "timeout".
                new Handler().postDelayed(new WebAdLoadTimeoutTask(this, client, webView, url), 10000L);
            } return;
            case 45:
            case 76:
            case 77: { // Ad Generation
                final MyListItem item = this.adItems.get("" + adType);
                item.get("locationId");

                // The interstitial is preloaded and kept by slot: 76 second, 77 third, 45 first.
                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    ADGInterstitial interstitial = new ADGInterstitial(activity);

                    interstitial.setLocationId(item.get("locationId"));
                    interstitial.setFullScreen(Boolean.valueOf(item.get("isFullScreen")));

                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    interstitial.setAdListener(new MyAdGenerationInterstitialListener(adType, this, activity));

                    interstitial.preload();

                    if (adType == 76) {
                        interstitialAds.adgInterstitialSecond = interstitial;
                    } else if (adType == 77) {
                        interstitialAds.adgInterstitialThird = interstitial;
                    } else {
                        interstitialAds.adgInterstitial = interstitial;
                    }
                    return;
                }

                // banner
                if (this.loadingBannerAds.adgBanner != null) { this.loadingBannerAds.adgBanner.stop(); }
                if (this.loadingBannerAds.adgBannerSecond != null) { this.loadingBannerAds.adgBannerSecond.stop(); }
                if (this.loadingBannerAds.adgBannerThird != null) { this.loadingBannerAds.adgBannerThird.stop(); }

                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    width = 320;
                    height = 50;
                }

                final Context ctxt = activity.getApplicationContext();
                final ADG adg = new ADG(ctxt);

                adg.setLocationId(item.get("locationId"));

                adg.setAdFrameSize(findAdgFrameSize(width, height));

                adg.setAdListener(new MyADGListener(adType, this, activity, parentView, adg));
                adg.setReloadWithVisibilityChanged(false);
                // Visibility reloads and filler retries are turned off, so refreshes and failover
                // stay under this class's control.
                adg.setFillerRetry(false);

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density),
                        (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(adg, 0, params);

                try {
                    adg.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(adg);
                            disableAdTypeAndShowNext(adType, activity, parentView, null);
                        }
                    });
                    return;
                }

                // The ADG view is stored only after start succeeded. AdMob, by contrast, stores
                // its view before loadAd.
                if (adType == 76) {
                    loadingBannerAds.adgBannerSecond = adg;
                } else if (adType == 77) {
                    loadingBannerAds.adgBannerThird = adg;
                } else {
                    loadingBannerAds.adgBanner = adg;
                }

                scheduleTimeout(new OnTimeoutCallbackAdgeneration(adType, this, activity, parentView, adg));
            } return;
            case 56: { // Zucks
                final MyListItem item = this.adItems.get("56");

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    // Only the text "true" chooses the fullscreen interstitial. A missing or other
                    // value uses the regular one.
                    if (Boolean.valueOf(item.get("isFullScreen"))) {
                        interstitialAds.zucksFullscreenInterstitial = new AdFullscreenInterstitial(activity,
                                item.get("mediaId"),
                                new MyZucksFullInterstitialListener(this, activity));
                        interstitialAds.lastRequestTime = System.currentTimeMillis();
                        interstitialAds.zucksFullscreenInterstitial.load();
                        return;
                    }
                    interstitialAds.zucksInterstitial = new AdInterstitial(activity, item.get("mediaId"),
                            new MyZucksInterstitialListener(this, activity));
                    interstitialAds.lastRequestTime = System.currentTimeMillis();
                    interstitialAds.zucksInterstitial.load();
                    return;
                }

                // banner
                clearBannerAds(parentView, bannerAds, null);

                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final String mediaId = item.get("mediaId");

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    width = 320;
                    height = 50;
                }

                final AdBanner zucksBanner = new AdBanner(activity.getApplicationContext(), mediaId,
                        new MyZucksAdListener(this, activity, parentView));

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density),
                        (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // Without an index the Zucks banner goes on top of existing children, unlike the
                // other banners, which use index 0.
                parentView.addView(zucksBanner, params);

                loadingBannerAds.zucksBanner = zucksBanner;

                try {
                    zucksBanner.load();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(zucksBanner);
                            disableAdTypeAndShowNext(56, activity, parentView, null);
                        }
                    });
                    return;
                }

                scheduleTimeout(new OnTimeoutCallbackZucks(this, activity, parentView, zucksBanner));
            } return;
            case 63:
            case 96:
            case 97: { // maio
                final MyListItem item = this.adItems.get("" + adType);
                final String adDispType = item.get("adDispType");

                if ("INTERSTITIAL".equals(adDispType)) {
                    MyMaioInterstitial interstitial = new MyMaioInterstitial();
                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    if (adType == 96) {
                        interstitialAds.maioInterstitialSecond = interstitial;
                    } else if (adType == 97) {
                        interstitialAds.maioInterstitialThird = interstitial;
                    } else {
                        interstitialAds.maioInterstitial = interstitial;
                    }
                    interstitial.load(activity, item, new MyMaioInterstitialListener(adType, this, activity));
                    return;
                }

                if ("OPENAD".equals(adDispType)) {
                    loadAppOpenAd(adType, activity, item);
                    return;
                }

                // A maio banner only records the request. loadRequestedBanners performs the load,
                // shared with types 80 to 82.
                if (adType == 96) {
                    adType96Requested = true;
                } else if (adType == 97) {
                    adType97Requested = true;
                } else {
                    adType63Requested = true;
                }
                loadRequestedBanners(activity, parentView);
            } return;
            case 64: { // imobile native
                final MyListItem item = this.adItems.get("64");

                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final String publisherId = item.get("publiserId");
                final String mediaId = item.get("mediaId");
                final String spotId = item.get("spotId");
                final String layout = item.get("layout");
                final String titleColor = item.get("titleColor");
                final String descriptionColor = item.get("descriptionColor");
                final String prTextColor = item.get("prTextColor");
                final String backgroundColor = item.get("backgroundColor");

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    height = 50;
                    width = 320;
                }

                // The layout is looked up by name. An unknown name yields id 0, and inflating id 0
                // throws Resources.NotFoundException.
                final ViewGroup nativeView = (ViewGroup) ((LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(activity.getResources().getIdentifier(layout, "layout",
                                activity.getPackageName()), null);

                if (titleColor != null) {
                    TextView titleView = (TextView) nativeView.findViewWithTag("adTitle");
                    if (titleView != null) {
                        // Colors are stored without '#'. For example, "FF0000" becomes "#FF0000".
                        // A malformed value makes parseColor throw IllegalArgumentException.
                        titleView.setTextColor(Color.parseColor("#" + titleColor));
                    }
                }
                if (descriptionColor != null) {
                    TextView descriptionView = (TextView) nativeView.findViewWithTag("adDescription");
                    if (descriptionView != null) {
                        descriptionView.setTextColor(Color.parseColor("#" + descriptionColor));
                    }
                }
                if (prTextColor != null) {
                    TextView prTextView = (TextView) nativeView.findViewWithTag("prText");
                    if (prTextView != null) {
                        prTextView.setTextColor(Color.parseColor("#" + prTextColor));
                    }
                }
                if (backgroundColor != null) {
                    ViewGroup nativeAdParent = (ViewGroup) nativeView.findViewById(activity.getResources()
                            .getIdentifier("nativeAdParent", "id", activity.getPackageName()));
                    if (nativeAdParent != null) {
                        nativeAdParent.setBackgroundColor(Color.parseColor("#" + backgroundColor));
                    }
                }

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) ((float) width * density),
                        (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(nativeView, 0, params);

                // Hidden until the native ad data arrives
                ViewGroup nativeAdParent = (ViewGroup) nativeView.findViewById(activity.getResources()
                        .getIdentifier("nativeAdParent", "id", activity.getPackageName()));
                if (nativeAdParent != null) {
                    nativeAdParent.setVisibility(View.INVISIBLE);
                }

                h_2.p(activity, publisherId, mediaId, spotId);
                // Two separate listener instances are created for the same native view, one per
                // registration call.
                h_2.q(spotId, new MyImobileNativeAdListener(this, activity, parentView, nativeView));
                h_2.w(spotId);
                h_2.m(activity, spotId, new MyImobileNativeAdListener(this, activity, parentView, nativeView));

                scheduleTimeout(new OnTimeoutCallbackImobileNative(this, activity, parentView, nativeView));
            } return;
            case 68:
            case 101:
            case 112: { // Five
                final MyListItem item = this.adItems.get("" + adType);

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    // A failed setup (initFiveCorp throws) skips the load. The type is then disabled
                    // on this instance and fails over.
                    boolean initFailed = false;
                    try {
                        initFiveCorp(activity.getApplicationContext(), item.get("appId"),
                                Boolean.valueOf(item.get("testMode")));
                    } catch (RuntimeException ex) {
                        initFailed = true;
                    }

                    i_2 fiveInterstitial = new i_2(activity, item.get("slotId"));

                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    final boolean fiveSoundEnable = Boolean.valueOf(item.get("sound"));

                    MyFiveAdInterstitialLoadListener loadListener = new MyFiveAdInterstitialLoadListener(adType,
                            this, activity, fiveSoundEnable);
                    fiveInterstitial.a.a_4.d_3.c.set(loadListener);

                    MyFiveAdInterstitialViewEventListener viewEventListener =
                            new MyFiveAdInterstitialViewEventListener(adType, this, activity);
                    fiveInterstitial.a.a_4.d_3.d.set(viewEventListener);

                    // The interstitial is kept only when setup did not fail: 112 third, 101
                    // second, 68 first.
                    if (!initFailed) {
                        fiveInterstitial.a.a_4.s();
                        if (adType == 112) {
                            interstitialAds.fiveInterstitialThird = fiveInterstitial;
                        } else if (adType == 101) {
                            interstitialAds.fiveInterstitialSecond = fiveInterstitial;
                        } else {
                            interstitialAds.fiveInterstitial = fiveInterstitial;
                        }
                        return;
                    }

                    // Each Five type disables only itself, and its failover runs on the UI thread.
                    if (adType == 68) {
                        this.adType68Disabled = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableAdTypeAndShowNext(68, activity, null, null);
                            }
                        });
                    }

                    if (adType == 101) {
                        this.adType101Disabled = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableAdTypeAndShowNext(101, activity, null, null);
                            }
                        });
                    }

                    if (adType == 112) {
                        this.adType112Disabled = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableAdTypeAndShowNext(112, activity, null, null);
                            }
                        });
                    }
                    return;
                }

                // banner
                initFiveCorp(activity.getApplicationContext(), item.get("appId"),
                        Boolean.valueOf(item.get("testMode")));

                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    width = 320;
                    height = 50;
                }

                String fiveSlotId = item.get("slotId");
                // The width goes in as pixels, for example 320 dp at density 3.0 gives 960.
                e fiveAdView = new e(activity, fiveSlotId, null, (int) (width * metrics.density), false);

                final boolean fiveSoundEnable = Boolean.valueOf(item.get("sound"));

                MyFiveAdLoadListener loadListener = new MyFiveAdLoadListener(adType, this, activity, parentView,
                        fiveAdView, fiveSoundEnable, width, height);
                fiveAdView.a.b.d_3.c.set(loadListener);

                MyFiveAdViewEventListener viewEventListener = new MyFiveAdViewEventListener(adType, this, activity);
                fiveAdView.a.b.d_3.d.set(viewEventListener);

                if (adType == 112) {
                    loadingBannerAds.fiveBannerThird = fiveAdView;
                } else if (adType == 101) {
                    loadingBannerAds.fiveBannerSecond = fiveAdView;
                } else {
                    loadingBannerAds.fiveBanner = fiveAdView;
                }

                fiveAdView.d();

                scheduleTimeout(new OnTimeoutCallbackFive(adType, this, activity, parentView, fiveAdView));
            } return;
            case 73:
            case 74:
            case 75: { // Facebook Audience Network
                final MyListItem item = this.adItems.get("" + adType);
                item.get("placementId");

                // Initialize and the debug flag run on every load, interstitial or banner.
                AudienceNetworkAds.initialize(activity.getApplicationContext());
                AdSettings.setDebugBuild(Boolean.valueOf(item.get("testMode")));

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    final Context ctxt = activity.getApplicationContext();
                    InterstitialAd facebookInterstitial = new InterstitialAd(ctxt, item.get("placementId"));

                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig()
                            .withAdListener(new MyFbAdInterstitialListener(adType, this, activity)).build());

                    if (adType == 74) {
                        interstitialAds.facebookInterstitialSecond = facebookInterstitial;
                    } else if (adType == 75) {
                        interstitialAds.facebookInterstitialThird = facebookInterstitial;
                    } else {
                        interstitialAds.facebookInterstitial = facebookInterstitial;
                    }
                    return;
                }

                // banner
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    width = 320;
                    height = 50;
                }

                final Context ctxt = activity.getApplicationContext();
                final String placementId = item.get("placementId");

                // FAN banner sizes with their width and height in dp
                HashMap<com.facebook.ads.AdSize, Integer[]> fanAdSizes =
                        new HashMap<com.facebook.ads.AdSize, Integer[]>() {{
                            put(com.facebook.ads.AdSize.BANNER_HEIGHT_50, new Integer[]{320, 50});
                            put(com.facebook.ads.AdSize.BANNER_HEIGHT_90, new Integer[]{728, 90});
                            put(com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250, new Integer[]{300, 250});
                        }};

                // A size with no exact match in the table falls back to a 320x50 ad. The layout
                // below still uses the configured size, so 320x100 gives a 320x50 ad in a 320x100
                // frame.
                com.facebook.ads.AdSize fanAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                for (Map.Entry<com.facebook.ads.AdSize, Integer[]> entry : fanAdSizes.entrySet()) {
                    Integer[] value = entry.getValue();
                    if (value[0].intValue() == width && value[1].intValue() == height) {
                        fanAdSize = entry.getKey();
                        break;
                    }
                }

                final AdView facebookBanner = new AdView(ctxt, placementId, fanAdSize);

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density),
                        (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(facebookBanner, 0, params);

                if (adType == 74) {
                    loadingBannerAds.facebookBannerSecond = facebookBanner;
                } else if (adType == 75) {
                    loadingBannerAds.facebookBannerThird = facebookBanner;
                } else {
                    loadingBannerAds.facebookBanner = facebookBanner;
                }

                try {
                    facebookBanner.loadAd(facebookBanner.buildLoadAdConfig()
                            .withAdListener(new MyFbAdListener(adType, this, activity, parentView, facebookBanner)).build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(facebookBanner);
                            disableAdTypeAndShowNext(adType, activity, parentView, null);
                        }
                    });
                    return;
                }

                scheduleTimeout(new OnTimeoutCallbackFAN(adType, this, activity, parentView, facebookBanner));
            } return;
            case 80:
            case 81:
            case 82: {
                // These types only set a request flag. The actual load is left to
                // loadRequestedBanners.
                if (adType == 81) {
                    adType81Requested = true;
                } else if (adType == 82) {
                    adType82Requested = true;
                } else {
                    adType80Requested = true;
                }
                loadRequestedBanners(activity, parentView);
            } return;
            case 83: { // AdX
                final MyListItem item = this.adItems.get("83");

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    AdManagerAdRequest amInterstitialRequest = new AdManagerAdRequest.Builder().build();
                    AdManagerInterstitialAd.load(activity.getApplicationContext(), item.get("id"),
                            amInterstitialRequest,
                            new MyAdXInterstitialAdLoadCallback(this, activity));
                    return;
                }

                // banner
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int width;
                final int height;
                if (item.get("width") != null && item.get("height") != null) {
                    width = Integer.valueOf(item.get("width")).intValue();
                    height = Integer.valueOf(item.get("height")).intValue();
                } else {
                    width = 320;
                    height = 50;
                }

                // AdX builds its banner on the activity, not on the application context as DFP
                // does.
                final AdManagerAdView adManagerBanner = new AdManagerAdView(activity);

                adManagerBanner.setAdUnitId(item.get("id"));

                adManagerBanner.setAdSizes(new AdSize(width, height));

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) (width * density), (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(adManagerBanner, 0, params);

                loadingBannerAds.adManagerBannerSecond = adManagerBanner;

                AdManagerAdRequest amRequest = new AdManagerAdRequest.Builder().build();

                adManagerBanner.setAdListener(new MyAdXListener(this, activity, parentView, adManagerBanner));

                try {
                    adManagerBanner.loadAd(amRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(adManagerBanner);
                            disableAdTypeAndShowNext(83, activity, parentView, null);
                        }
                    });
                    return;
                }

                scheduleTimeout(new OnTimeoutCallbackAdX(this, activity, parentView, adManagerBanner));
            } return;
            case 87:
            case 89: { // Amazon
                final MyListItem item = this.adItems.get("" + adType);
                item.get("appKey");
                item.get("slotId");

                final String slotId = item.get("slotId");
                final String appKey = item.get("appKey");

                // Both keys must be present and non-empty. Otherwise the type fails over at once,
                // synchronously, without touching the SDK.
                if (slotId == null || slotId.length() <= 0 ||
                        appKey == null || appKey.length() <= 0) {
                    disableAdTypeAndShowNext(adType, activity, parentView, null);
                    return;
                }

                AdRegistration.getInstance(item.get("appKey"), activity.getApplicationContext());

                AdRegistration.enableTesting(Boolean.valueOf(item.get("testMode")));
                // The MRAID versions are set together with the CUSTOM policy on every Amazon load.
                AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0" });
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    DTBAdRequest loader = new DTBAdRequest();
                    loader.setSizes(new DTBAdSize[] {
                            new DTBAdSize.DTBInterstitialAdSize(item.get("slotId"))
                    });
                    loader.loadAd(new MyDTBInterstitialAdCallback(adType, this, activity));
                    return;
                }

                // banner
                int w;
                int h;
                if (item.get("width") != null && item.get("height") != null) {
                    w = Integer.valueOf(item.get("width")).intValue();
                    h = Integer.valueOf(item.get("height")).intValue();
                } else {
                    w = 320;
                    h = 50;
                }

                DTBAdRequest loader = new DTBAdRequest();
                // DTBAdSize rejects some sizes with IllegalArgumentException. In that case the
                // type fails over synchronously and nothing is requested.
                try {
                    loader.setSizes(new DTBAdSize[] {
                            new DTBAdSize(w, h, item.get("slotId"))
                    });
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    disableAdTypeAndShowNext(adType, activity, parentView, null);
                    return;
                }
                // The pixel-free dp size w by h travels with the callback so the response can be
                // laid out at the requested size.
                loader.loadAd(new MyDTBAdCallback(adType, this, activity, parentView, w, h));
            } return;
            default:
                return;
        }
    }

  private static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
    static void initializeIfNeeded(Context context, boolean z) {
      // If the SDK is already initialized, the debug flag z is ignored.
      if (!AudienceNetworkAds.isInitialized(context)) {
        if (z) {
          AdSettings.turnOnSDKDebugger(context);
        }
        AudienceNetworkAds
            .buildInitSettings(context)
            .withInitListener(new AudienceNetworkInitializeHelper())
            .initialize();
      }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
      initResult.getMessage();
    }
  }

  private AdprofitInterstitial.LoadedCallback newInterstitialCallback(Activity ctx, int unusedLocale) {
    final AdprofitInterstitial adprofitInterstitial = new AdprofitInterstitial(this, ctx);
    MyListItem myListItem = this.adItems.get("" + unusedLocale);
    // The pending show request moves to this interstitial and is cleared, so one request applies
    // to one interstitial only.
    adprofitInterstitial.shouldShow = this.interstitialAds.pendingShow;
    this.interstitialAds.pendingShow = false;
    // Only adType 999 is kept as the current interstitial.
    if (unusedLocale == 999) {
      this.interstitialAds.adprofitInterstitial = adprofitInterstitial;
    }
    return new AdprofitInterstitial.LoadedCallback(adprofitInterstitial);
  }

  private void loadRemoteConfig(Context context, SharedPreferences preferences) {
    // loadLocalConfig always sets weightByAdType before calling back here, so this re-entry happens at
    // most once per call.
    if (weightByAdType == null) {
      loadLocalConfig(context);
    } else {
      if (preferences == null) {
        preferences = context.getSharedPreferences(new StringBuilder().append("adprofit").append(adTag).toString(), 0);
      }
      long prevDate = preferences.getLong("prevDate", 0L);
      long currentTimeMillis = System.currentTimeMillis();
      String deviceLocale = preferences.getString("deviceLocale", "ja_JP");
      //未取得(adEnabled時)、前回取得から1時間経過、または端末Localeが変わった場合に設定ファイルを取得し直す
      if (adEnabled && prevDate == 0L || prevDate > 0L && currentTimeMillis - prevDate > Constant.REFLASH_MSEC
          || !Locale.getDefault().toString().equals(deviceLocale)) {
        FileDownloader downloader = new FileDownloader();
        downloader.callbackTarget = this;
        Class[] cs = {String.class, Object.class};
        Method method;
        try {
          // getMethod finds only public methods, so onFinishDownload(String, Object) must stay
          // public with exactly these parameter types. Otherwise this throws a RuntimeException.
          method = getClass().getMethod("onFinishDownload", cs);
        } catch (SecurityException e1) {
          Log.e("ERROR",
              new StringBuilder().append("getMethod ").append(toString()).append(" ").append("onFinishDownload").toString(), e1);
          e1.printStackTrace();
          throw new RuntimeException("getDeclaredMethod error", e1);
        } catch (NoSuchMethodException e1) {
          e1.printStackTrace();
          throw new RuntimeException("getDeclaredMethod error", e1);
        }
        downloader.callbackAction = method;
        downloader.startDownloadWithUrl(String.format("https://adconfig.example/ad/%s.tsv", appId), context);
      }
    }
  }

  //ADGバナーの読み込み失敗: 種別を無効にして表示枠から外し、次の広告を表示する
  static void handleAdgBannerFailure(Adprofit adprofit, int adType, Activity activity, ViewGroup group, ADG adg) {
    activity.runOnUiThread(new AdgBannerFailedTask(adprofit, adType, group, adg, activity));
  }

  //幅と高さに合うADGの広告サイズ. 見つからない場合はSP
  private static ADG.AdFrameSize findAdgFrameSize(int width, int height) {
    // Only 300x250 (RECT) and 320x50 (SP) are recognized. Any other size, such as 728x90, yields
    // SP. The map is rebuilt on every call.
    for (Map.Entry<ADG.AdFrameSize, Integer[]> entry : new HashMap<ADG.AdFrameSize, Integer[]>() {
      {
        Integer[] integers = {300, 250};
        put(ADG.AdFrameSize.RECT, integers);
        Integer[] integers1 = {320, 50};
        put(ADG.AdFrameSize.SP, integers1);
      }
    }.entrySet()) {
      Integer[] value = entry.getValue();
      if (value[0].intValue() == width && value[1].intValue() == height) {
        return entry.getKey();
      }
    }
    return ADG.AdFrameSize.SP;
  }

  private void loadLocalConfig(Context context) {
    String string;
    SharedPreferences sharedPreferences = context.getSharedPreferences("adprofit" + this.adTag, 0);
    // With ads disabled, the stored settings are wiped synchronously by commit. The reads below
    // then see an empty store and fall back to the built-in defaults.
    if ((!adEnabled) && sharedPreferences.getAll().size() > 0) {
      SharedPreferences.Editor edit = sharedPreferences.edit();
      edit.clear();
      edit.commit();
    }
    HashMap<String, Float> hashMap = new HashMap<>();
    HashMap<String, String> hashMap2 = new HashMap<>();
    Locale.getDefault().toString();
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      string = telephonyManager.getNetworkOperatorName();
    } else {
      string = null;
    }
    // -10 and -1 are sentinels. A stored value equal to them leaves rotationIntervalSec or loadTimeoutSec
    // unchanged.
    int i = sharedPreferences.getInt("adprofitRotation", -10);
    if (i != -10) {
      rotationIntervalSec = i;
    }
    int i2 = sharedPreferences.getInt("adprofitTimeoutSec", -1);
    if (i2 != -1) {
      loadTimeoutSec = i2;
    }
    adPriorityByLocale = new HashMap<>();
    // adPriorityLocales is a comma list of locales, each with its own comma list under
    // "adPriority_<locale>". Locales without that entry are skipped. Without the list, adPriorityByLocale
    // becomes the defaultLocales map itself.
    String string2 = sharedPreferences.getString("adPriorityLocales", null);
    if (string2 != null) {
      for (String str : string2.split(",")) {
        String string3 = sharedPreferences.getString("adPriority_" + str, null);
        if (string3 != null) {
          String[] split = string3.split(",");
          adPriorityByLocale.put(str, split);
        }
      }
    } else {
      adPriorityByLocale = defaultLocales;
    }
    // Keys "1" to "112" hold weights and "Locale_<n>" holds a comma list of targets. A weight
    // below 0 leaves the adType out. A type is kept if its list names the carrier name, the
    // current locale such as "ja_JP", or "*".
    for (int i3 = 1; i3 <= 112; i3++) {
      String concatInt = "" + i3;
      float f;
      try {
        f = sharedPreferences.getFloat(concatInt, -1.0f);
      } catch (ClassCastException e) {
        //int で保存された値も受け付ける
        f = sharedPreferences.getInt(concatInt, -1);
      }
      String concatInt2 = "Locale_" + i3;
      String string4 = sharedPreferences.getString(concatInt2, "*");
      if (f >= 0.0f) {
        String[] split2 = string4.split(",");
        if (string != null && Arrays.asList(split2).indexOf(string) >= 0) {
          hashMap.put(concatInt, f);
          hashMap2.put(concatInt2, string4);
        } else if (Arrays.asList(split2).indexOf(Locale.getDefault().toString()) >= 0) {
          hashMap.put(concatInt, f);
          hashMap2.put(concatInt2, string4);
        } else if (Arrays.asList(split2).indexOf("*") >= 0) {
          hashMap.put(concatInt, f);
          hashMap2.put(concatInt2, string4);
        }
      }
    }
    // Defaults apply only when no stored adType matched at all. A single match drops every
    // default. The same holds for the locales below.
    if (hashMap.size() <= 0) {
      hashMap.put("1", placementWeight1);
      hashMap.put("12", placementWeight12);
      hashMap.put("21", placementWeight21);
      hashMap.put("83", placementWeight83);
      hashMap.put("22", placementWeight22);
      hashMap.put("23", placementWeight23);
      hashMap.put("24", placementWeight24);
      hashMap.put("25", placementWeight25);
      hashMap.put("29", placementWeight29);
      hashMap.put("45", placementWeight45);
      hashMap.put("76", placementWeight76);
      hashMap.put("77", placementWeight77);
      hashMap.put("46", placementWeight46);
      hashMap.put("47", placementWeight47);
      hashMap.put("48", placementWeight48);
      hashMap.put("49", placementWeight49);
      hashMap.put("50", placementWeight50);
      hashMap.put("51", placementWeight51);
      hashMap.put("52", placementWeight52);
      hashMap.put("53", placementWeight53);
      hashMap.put("54", placementWeight54);
      hashMap.put("55", placementWeight55);
      hashMap.put("56", placementWeight56);
      hashMap.put("64", placementWeight64);
      hashMap.put("65", placementWeight65);
      hashMap.put("63", placementWeight63);
      hashMap.put("96", placementWeight96);
      hashMap.put("97", placementWeight97);
      hashMap.put("68", placementWeight68);
      hashMap.put("101", placementWeight101);
      hashMap.put("112", placementWeight112);
      hashMap.put("73", placementWeight73);
      hashMap.put("74", placementWeight74);
      hashMap.put("75", placementWeight75);
      hashMap.put("80", placementWeight80);
      hashMap.put("81", placementWeight81);
      hashMap.put("82", placementWeight82);
      hashMap.put("87", placementWeight87);
      hashMap.put("89", placementWeight89);
    }
    if (hashMap2.size() <= 0) {
      hashMap2.put("Locale_1", targetLocales1);
      hashMap2.put("Locale_12", targetLocales12);
      hashMap2.put("Locale_21", targetLocales21);
      hashMap2.put("Locale_83", targetLocales83);
      hashMap2.put("Locale_22", targetLocales22);
      hashMap2.put("Locale_23", targetLocales23);
      hashMap2.put("Locale_24", targetLocales24);
      hashMap2.put("Locale_25", targetLocales25);
      hashMap2.put("Locale_29", targetLocales29);
      hashMap2.put("Locale_45", targetLocales45);
      hashMap2.put("Locale_76", targetLocales76);
      hashMap2.put("Locale_77", targetLocales77);
      hashMap2.put("Locale_46", targetLocales46);
      hashMap2.put("Locale_47", targetLocales47);
      hashMap2.put("Locale_48", targetLocales48);
      hashMap2.put("Locale_49", targetLocales49);
      hashMap2.put("Locale_50", targetLocales50);
      hashMap2.put("Locale_51", targetLocales51);
      hashMap2.put("Locale_52", targetLocales52);
      hashMap2.put("Locale_53", targetLocales53);
      hashMap2.put("Locale_54", targetLocales54);
      hashMap2.put("Locale_55", targetLocales55);
      hashMap2.put("Locale_56", targetLocales56);
      hashMap2.put("Locale_64", targetLocales64);
      hashMap2.put("Locale_65", targetLocales65);
      hashMap2.put("Locale_63", targetLocales63);
      hashMap2.put("Locale_96", targetLocales96);
      hashMap2.put("Locale_97", targetLocales97);
      hashMap2.put("Locale_68", targetLocales68);
      hashMap2.put("Locale_101", targetLocales101);
      hashMap2.put("Locale_112", targetLocales112);
      hashMap2.put("Locale_73", targetLocales73);
      hashMap2.put("Locale_74", targetLocales74);
      hashMap2.put("Locale_75", targetLocales75);
      hashMap2.put("Locale_80", targetLocales80);
      hashMap2.put("Locale_81", targetLocales81);
      hashMap2.put("Locale_82", targetLocales82);
      hashMap2.put("Locale_87", targetLocales87);
      hashMap2.put("Locale_89", targetLocales89);
    }
    // Both maps are set before the remote check, so loadRemoteConfig takes its fetch branch
    // instead of calling back here.
    weightByAdType = hashMap;
    targetLocalesByAdType = hashMap2;
    loadRemoteConfig(context, sharedPreferences);
  }

  public static void initAdMob(Context context) {
    MobileAds.initialize(context, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.i("Adprofit", "admob initialize ok");
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String str : statusMap.keySet()) {
          AdapterStatus adapterStatus = statusMap.get(str);
          new StringBuilder().append("admob initialize ").append(str).append(" status=").append(adapterStatus.getInitializationState()).toString();
        }
      }
    });
    // This runs right after initialize, without waiting for completion. 0.1f sets ad audio to 10%
    // of the device volume.
    MobileAds.setAppVolume(0.1f);
  }

  public static void initAudienceNetwork(Context context, boolean z) {
    AudienceNetworkInitializeHelper.initializeIfNeeded(context, z);
  }

  /**
   * FiveCorp SDKを初期化する. 初期化済みの場合はfalseを返す.
   */
  public static boolean initFiveCorp(Context context, String str, boolean isDebug) {
    if (b.a()) {
      return false;
    }
    d dVar = new d(str);
    dVar.b = isDebug;
    // A null context fails here with IllegalArgumentException, after dVar is built but before
    // initialization starts.
    if (context == null) {
      throw new IllegalArgumentException("Context must be a non-null value.");
    }
    try {
      f1.c(context, dVar);
      return true;
    } catch (Throwable th) {
      d0.a(th);
      throw th;
    }
  }

  public static void initPangle(Context context, String str, int appIconResId) {
    PAGSdk.init(context, new PAGConfig.Builder().appId(str).appIcon(appIconResId).supportMultiProcess(false).build(), new PAGSdk.PAGInitCallback() {
      @Override
      public void fail(int i, String str) {
      }

      @Override
      public void success() {
      }
    });
  }

  private void registerFacebookAd(int locale, String placementId, boolean z, int width, int widthNoSize, String str2) {
    Log.i("Adprofit", String.format("FAN library load OK %s", AdView.class.toString()));
    String num = "" + locale;
    MyListItem myListItem = new MyListItem();
    // One item per adType string key, so registering again replaces the earlier item. Width and
    // height are stored only when both are positive.
    adItems.put(num, myListItem);
    myListItem.put("placementId", placementId);
    myListItem.put("testMode", Boolean.toString(z));
    if (width > 0 && widthNoSize > 0) {
      myListItem.put("width", "" + width);
      myListItem.put("height", "" + widthNoSize);
    }
    myListItem.put("adDispType", str2);
  }

  //adType 1, 24, 65 はAdMob、63, 96, 97 はPangleのアプリオープン広告を読み込む
  private void loadAppOpenAd(int unusedLocale, Activity ctx, MyListItem item) {
    // Nothing loads while an app open ad is already held. AdMob types read their unit from "id"
    // and Pangle types from "zoneId". Other adTypes return without loading.
    if (AppOpenAds.hasAppOpenAd(this.appOpenAds)) {
      return;
    }
    if (unusedLocale != 1 && unusedLocale != 24 && unusedLocale != 65) {
      if (unusedLocale != 63 && unusedLocale != 96 && unusedLocale != 97) {
        return;
      }
      PAGAppOpenAd.loadAd(item.get("zoneId"), new PAGAppOpenRequest(), new PangleAppOpenLoadListener(this, unusedLocale, ctx));
      return;
    }
    AppOpenAd.load(ctx, item.get("id"), new AdRequest.Builder().build(), new AdmobAppOpenLoadCallback(this, ctx, unusedLocale));
  }

  //Fiveバナーの読み込み失敗: 種別を無効にして表示枠から外し、次の広告を表示する
  static void handleFiveBannerFailure(Adprofit adprofit, int locale, Activity activity, ViewGroup viewGroup, com.elvovia.ad.h_2 fiveAd) {
    activity.runOnUiThread(new FiveBannerFailedTask(adprofit, locale, viewGroup, fiveAd, activity));
  }

  //読み込みに失敗したadTypeを無効にして、次の広告を表示する. adType87/89 の広告は一度だけ破棄する
  private void disableAdTypeAndShowNext(final int adType, final Activity activity, final ViewGroup container, final ADG adg) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // adType 89 and 87 are each torn down only while their flag is false. Later calls do
        // nothing until the flag is cleared.
        if (adType == 89 && !Adprofit.this.ad89Closed) {
          Adprofit.this.ad89Closed = true;
          if (adg != null) {
            container.removeView(adg);
            // The listener is detached before destroyAdView, so the destroyed view no longer
            // reports to it. Clearing the stored reference below keeps showAd from reusing it.
            adg.setAdListener(null);
            adg.destroyAdView();
          }
          Adprofit.this.loadingBannerAds.adgNativeSecond = null;
          Adprofit.this.showAd(activity, container);
        } else if (adType == 87 && !Adprofit.this.ad87Closed) {
          Adprofit.this.ad87Closed = true;
          if (adg != null) {
            container.removeView(adg);
            adg.setAdListener(null);
            adg.destroyAdView();
          }
          Adprofit.this.loadingBannerAds.adgNative = null;
          Adprofit.this.showAd(activity, container);
        } else if (adType != 87 && adType != 89) {
          switch (adType) {
            case 1: adType1Disabled = true; break;
            case 24: adType24Disabled = true; break;
            case 65: adType65Disabled = true; break;
            case 12: adType12Disabled = true; break;
            case 21: adType21Disabled = true; break;
            case 83: adType83Disabled = true; break;
            case 45: adType45Disabled = true; break;
            case 76: adType76Disabled = true; break;
            case 77: adType77Disabled = true; break;
            case 56: adType56Disabled = true; break;
            case 68: adType68Disabled = true; break;
            case 101: adType101Disabled = true; break;
            case 112: adType112Disabled = true; break;
            case 73: adType73Disabled = true; break;
            case 74: adType74Disabled = true; break;
            case 75: adType75Disabled = true; break;
          }
          Adprofit.this.showAd(activity, container);
        }
      }
    });
  }

  //adTypeの配信比率を取得. 無効または未設定の場合は0.
  private float getPlacementWeight(int unusedLocale) {
    String concatInt;
    // weightByAdType must already be loaded. A disabled or absent type gives 0, and any other stored
    // weight is returned unchanged.
    return isAdTypeEnabled(unusedLocale) && (weightByAdType.get((concatInt = "" + unusedLocale)) != null) ? weightByAdType.get(concatInt) : 0;
  }

  private void scheduleTapTimeout() {
    if (sHandler == null) {
      // Handler() binds to the calling thread's Looper. The first call must come from a thread
      // that has one, and later posts run on that same thread.
      sHandler = new Handler();
    }
    // sharedRunnable is static, so each call replaces the runnable that earlier posts compare
    // against. Only the most recently scheduled one acts, across all Adprofit instances.
    sharedRunnable = new Runnable() {
      @Override
      public void run() {
        //後から予約された処理があれば、こちらは何もしない
        if (this != Adprofit.sharedRunnable) {
          return;
        }
        if (!Adprofit.adReady) {
          return;
        }
        if (Adprofit.this.tapAllTarget != null) {
          Activity activity = Adprofit.this.tapAllTarget.activityRef.get();
          ViewGroup viewGroup = Adprofit.this.tapAllTarget.containerRef.get();
          // Cleared before showing, so a stored activity and container are used at most once.
          Adprofit.this.tapAllTarget = null;
          if (activity != null && viewGroup != null) {
            Adprofit adprofit = Adprofit.this;
            adprofit.resetAdTypeFlags();
            AdprofitAnalyzeAds.logEvent(activity.getApplicationContext(), "AdsTapAll");
            adprofit.showAd(activity, viewGroup);
          }
        }
      }
    };
    // rotationIntervalSec is in seconds, so 30 gives 30000 ms. The long literal makes the product a long.
    sHandler.postDelayed(sharedRunnable, rotationIntervalSec * 1000L);
  }

  //前回のロードから10秒経っていなければ1秒後に確認し直し、経っていればrunnableを実行する
  static void runWhenLoadSettled(Adprofit adprofit, Activity activity, Runnable runnable) {
    long currentTimeMillis = System.currentTimeMillis();
    long lastLoad = adprofit.lastLoadTime;
    // A lastLoadTime of 0 means there is no load to wait for. Example: after a load at T, a call
    // at T+3s re-checks every second and runs the runnable once T+10s has passed, about seven
    // checks later.
    if (lastLoad > 0L && currentTimeMillis - lastLoad < 10000L) {
      // Like scheduleTapTimeout, this needs a Looper on the calling thread.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          runWhenLoadSettled(adprofit, activity, runnable);
        }
      }, 1000L);
    } else {
      // Reset so the next call runs at once until another load sets lastLoadTime.
      adprofit.lastLoadTime = 0L;
      if (runnable != null) {
        runnable.run();
      }
    }
  }

    final void clearBannerAds(ViewGroup adContainer, BannerAds bannerAds, ViewGroup exceptView) {
        try {
            if (bannerAds.admobBanner != null) {
                // The listener is detached before destroy, and the field is nulled so a second
                // call skips this slot.
                bannerAds.admobBanner.setAdListener(null);
                bannerAds.admobBanner.destroy();
                bannerAds.admobBanner = null;
            }
            if (bannerAds.admobBannerSecond != null) {
                bannerAds.admobBannerSecond.setAdListener(null);
                bannerAds.admobBannerSecond.destroy();
                bannerAds.admobBannerSecond = null;
            }
            if (bannerAds.admobBannerThird != null) {
                bannerAds.admobBannerThird.setAdListener(null);
                bannerAds.admobBannerThird.destroy();
                bannerAds.admobBannerThird = null;
            }
            if (bannerAds.adManagerBanner != null) {
                bannerAds.adManagerBanner.setAdListener(null);
                bannerAds.adManagerBanner.destroy();
                bannerAds.adManagerBanner = null;
            }
            if (bannerAds.adManagerBannerSecond != null) {
                bannerAds.adManagerBannerSecond.setAdListener(null);
                bannerAds.adManagerBannerSecond.destroy();
                bannerAds.adManagerBannerSecond = null;
            }
            if (bannerAds.adUnitKey != null) {
                bannerAds.adUnitKey = null;
            }
            if (bannerAds.zucksBanner != null) {
                bannerAds.zucksBanner.destroy();
                bannerAds.zucksBanner = null;
            }
            if (bannerAds.adgBanner != null) {
                bannerAds.adgBanner.setAdListener(null);
                bannerAds.adgBanner.destroyAdView();
                bannerAds.adgBanner = null;
            }
            if (bannerAds.adgBannerSecond != null) {
                bannerAds.adgBannerSecond.setAdListener(null);
                bannerAds.adgBannerSecond.destroyAdView();
                bannerAds.adgBannerSecond = null;
            }
            if (bannerAds.adgBannerThird != null) {
                bannerAds.adgBannerThird.setAdListener(null);
                bannerAds.adgBannerThird.destroyAdView();
                bannerAds.adgBannerThird = null;
            }
            if (bannerAds.fiveBanner != null) {
                bannerAds.fiveBanner.b(null);
                bannerAds.fiveBanner.c(null);
                bannerAds.fiveBanner = null;
            }
            if (bannerAds.fiveBannerSecond != null) {
                bannerAds.fiveBannerSecond.b(null);
                bannerAds.fiveBannerSecond.c(null);
                bannerAds.fiveBannerSecond = null;
            }
            if (bannerAds.fiveBannerThird != null) {
                bannerAds.fiveBannerThird.b(null);
                bannerAds.fiveBannerThird.c(null);
                bannerAds.fiveBannerThird = null;
            }
            if (bannerAds.facebookBanner != null) {
                bannerAds.facebookBanner.destroy();
                bannerAds.facebookBanner.loadAd(bannerAds.facebookBanner.buildLoadAdConfig().withAdListener(null).build());
                bannerAds.facebookBanner = null;
            }
            if (bannerAds.facebookBannerSecond != null) {
                bannerAds.facebookBannerSecond.destroy();
                bannerAds.facebookBannerSecond.loadAd(bannerAds.facebookBannerSecond.buildLoadAdConfig().withAdListener(null).build());
                bannerAds.facebookBannerSecond = null;
            }
            if (bannerAds.facebookBannerThird != null) {
                bannerAds.facebookBannerThird.destroy();
                bannerAds.facebookBannerThird.loadAd(bannerAds.facebookBannerThird.buildLoadAdConfig().withAdListener(null).build());
                bannerAds.facebookBannerThird = null;
            }
            if (bannerAds.facebookNative != null) {
                bannerAds.facebookNative.destroy();
                bannerAds.facebookNative.loadAd(bannerAds.facebookNative.buildLoadAdConfig().withAdListener(null).build());
                bannerAds.facebookNative = null;
            }
            if (bannerAds.facebookNativeSecond != null) {
                bannerAds.facebookNativeSecond.destroy();
                bannerAds.facebookNativeSecond.loadAd(bannerAds.facebookNativeSecond.buildLoadAdConfig().withAdListener(null).build());
                bannerAds.facebookNativeSecond = null;
            }
            if (bannerAds.facebookNativeThird != null) {
                bannerAds.facebookNativeThird.destroy();
                bannerAds.facebookNativeThird.loadAd(bannerAds.facebookNativeThird.buildLoadAdConfig().withAdListener(null).build());
                bannerAds.facebookNativeThird = null;
            }
            if (bannerAds.adgNative != null) {
                bannerAds.adgNative.setAdListener(null);
                bannerAds.adgNative.destroyAdView();
                bannerAds.adgNative = null;
            }
            if (bannerAds.adgNativeSecond != null) {
                bannerAds.adgNativeSecond.setAdListener(null);
                bannerAds.adgNativeSecond.destroyAdView();
                bannerAds.adgNativeSecond = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // With a null container only the SDK objects are torn down.
        if (adContainer != null) {
            if (exceptView != null) {
                // Keep exceptView, remove and release every other child.
                int childCount = adContainer.getChildCount();
                // Children are collected first because removing inside the index loop would shift
                // later children down and skip some of them.
                ArrayList<View> views = new ArrayList<>();
                for (int index = 0; index < childCount; index++) {
                    View childAt = adContainer.getChildAt(index);
                    if (childAt != exceptView) {
                        views.add(childAt);
                    }
                }
                for (View view : views) {
                    adContainer.removeView(view);
                    MyHelpers.releaseView(view);
                }
            } else {
                // Each child is released while still attached, and then all are removed in one
                // call.
                int childCount = adContainer.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    MyHelpers.releaseView(adContainer.getChildAt(index));
                }
                adContainer.removeAllViews();
            }
        }
    }

    // false: hand the current interstitials over to fallbackInterstitial;
    // true: mark the type of each held one as failed (its disabled flag) and destroy them.
    private void syncInterstitialFlags(boolean destroy) {
        // In both modes interstitialAds.clearReferences() runs at the end. With destroy false the
        // ads survive only through fallbackInterstitial. With destroy true they have already been
        // destroyed.
        if (!destroy) {
            // Type flags are reset before the hand-off, so they never describe the batch being
            // moved to the fallback.
            resetAdTypeFlags();
            // The fallback holder is created once and reused. Each hand-off overwrites every slot,
            // including with nulls.
            if (this.fallbackInterstitial == null) {
                this.fallbackInterstitial = new InterstitialAds();
            }
            InterstitialAds target = this.fallbackInterstitial;
            InterstitialAds source = this.interstitialAds;
            target.admobInterstitial = source.admobInterstitial;
            target.admobInterstitialSecond = source.admobInterstitialSecond;
            target.admobInterstitialThird = source.admobInterstitialThird;
            target.adManagerInterstitial = source.adManagerInterstitial;
            target.adManagerInterstitialSecond = source.adManagerInterstitialSecond;
            target.adUnitKey = source.adUnitKey;
            target.maioInterstitial = source.maioInterstitial;
            target.maioInterstitialSecond = source.maioInterstitialSecond;
            target.maioInterstitialThird = source.maioInterstitialThird;
            target.zucksInterstitial = source.zucksInterstitial;
            target.zucksFullscreenInterstitial = source.zucksFullscreenInterstitial;
            target.adgInterstitial = source.adgInterstitial;
            target.adgInterstitialSecond = source.adgInterstitialSecond;
            target.adgInterstitialThird = source.adgInterstitialThird;
            target.fiveInterstitial = source.fiveInterstitial;
            target.fiveInterstitialSecond = source.fiveInterstitialSecond;
            target.fiveInterstitialThird = source.fiveInterstitialThird;
            target.facebookInterstitial = source.facebookInterstitial;
            this.fallbackInterstitial.facebookInterstitialSecond = this.interstitialAds.facebookInterstitialSecond;
            this.fallbackInterstitial.facebookInterstitialThird = this.interstitialAds.facebookInterstitialThird;
            InterstitialAds target2 = this.fallbackInterstitial;
            InterstitialAds source2 = this.interstitialAds;
            target2.adgInterstitialAlt = source2.adgInterstitialAlt;
            target2.adgInterstitialAlt2 = source2.adgInterstitialAlt2;
            target2.adprofitInterstitial = source2.adprofitInterstitial;
        } else {
            InterstitialAds current = this.interstitialAds;
            if (current.admobInterstitial != null) {
                adType1Disabled = true;
            }
            if (current.admobInterstitialSecond != null) {
                adType24Disabled = true;
            }
            if (current.admobInterstitialThird != null) {
                adType65Disabled = true;
            }
            if (current.adManagerInterstitial != null) {
                adType21Disabled = true;
            }
            if (current.adManagerInterstitialSecond != null) {
                adType83Disabled = true;
            }
            if (current.adUnitKey != null) {
                adType12Disabled = true;
            }
            if (current.maioInterstitial != null) {
                adType63Disabled = true;
            }
            if (current.maioInterstitialSecond != null) {
                adType96Disabled = true;
            }
            if (current.maioInterstitialThird != null) {
                adType97Disabled = true;
            }
            if (current.zucksInterstitial != null) {
                adType56Disabled = true;
            }
            // Both Zucks interstitial kinds map to the single adType56Disabled flag.
            if (current.zucksFullscreenInterstitial != null) {
                adType56Disabled = true;
            }
            if (current.adgInterstitial != null) {
                adType45Disabled = true;
            }
            if (current.adgInterstitialSecond != null) {
                adType76Disabled = true;
            }
            if (current.adgInterstitialThird != null) {
                adType77Disabled = true;
            }
            if (current.fiveInterstitial != null) {
                adType68Disabled = true;
            }
            if (current.fiveInterstitialSecond != null) {
                adType101Disabled = true;
            }
            if (current.fiveInterstitialThird != null) {
                adType112Disabled = true;
            }
            if (current.facebookInterstitial != null) {
                adType73Disabled = true;
            }
            if (this.interstitialAds.facebookInterstitialSecond != null) {
                adType74Disabled = true;
            }
            if (this.interstitialAds.facebookInterstitialThird != null) {
                adType75Disabled = true;
            }
            InterstitialAds latest = this.interstitialAds;
            if (latest.adgInterstitialAlt != null) {
                ad87Closed = true;
            }
            if (latest.adgInterstitialAlt2 != null) {
                ad89Closed = true;
            }
            // The flags are set before destroyAll, so they reflect what existed before teardown.
            // resetAdTypeFlags clears them again.
            latest.destroyAll();
        }
        this.interstitialAds.clearReferences();
    }

    // FAN banner failed or timed out: flag the type, remove the view and show the next ad, on the
    // UI thread, so these helpers can be called from an SDK callback thread.
    static void handleFanBannerFailure(Adprofit adprofit, int adType, Activity activity, ViewGroup group, AdView view) {
        activity.runOnUiThread(new FanBannerFailedTask(adprofit, adType, group, view, activity));
    }

    static void loadApsBanner(Adprofit adprofit, int adType, Activity activity, ViewGroup group, int width, int height,
            DTBAdResponse response) {
        // The entry is looked up by the decimal string of adType. If nothing was registered under
        // that key, item is null and getString throws.
        MyListItem item = adprofit.adItems.get("" + adType);
        item.get("adgeneId");
        // Both APS ADG banners are stopped before a new one is built, whatever adType is being
        // loaded.
        if (adprofit.bannerAds.adgNative != null) {
            adprofit.bannerAds.adgNative.stop();
        }
        if (adprofit.bannerAds.adgNativeSecond != null) {
            adprofit.bannerAds.adgNativeSecond.stop();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ADG adg = new ADG(activity.getApplicationContext());
        adg.setLocationId(item.get("adgeneId"));
        adg.setAdFrameSize(findAdgFrameSize(width, height));
        adg.setAdListener(new MyAPSListener(adType, adprofit, activity, group, adg));
        adg.setReloadWithVisibilityChanged(false);
        if (response != null) {
            adg.addHeaderBiddingParamsWithAmznAdResponse(response);
        }
        float density = metrics.density;
        // The frame size is in dp and is converted to pixels. Example: 320x50 at density 2.0 gives
        // 640x100 px. The cast truncates, so 1.5 x 50.5 gives 75, not 76.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density),
                (int) (height * density));
        // A value of 1 is Gravity.CENTER_HORIZONTAL.
        params.gravity = 1;
        // Index 0 puts the new view first in drawing order, beneath any existing children of
        // group.
        group.addView(adg, 0, params);
        try {
            adg.start();
        } catch (Exception e) {
            e.printStackTrace();
            // If start() fails, the banner is treated as closed. It is left added to group but is
            // not stored, and no timeout is posted for it.
            adprofit.disableAdTypeAndShowNext(adType, activity, group, adg);
            return;
        }
        // adType 89 uses the second slot; every other adType shares the first slot and overwrites
        // it.
        if (adType != 89) {
            adprofit.loadingBannerAds.adgNative = adg;
        } else {
            adprofit.loadingBannerAds.adgNativeSecond = adg;
        }
        // The timeout is posted only after a successful start.
        adprofit.scheduleTimeout(new OnTimeoutCallbackAPS(adType, adprofit, activity, group, adg));
    }

    private void registerMaio(int adType, String mediaId, String zoneId, boolean testMode, String adDispType) {
        // The log line refers to MaioAds.class, so reaching it shows the maio class resolved at
        // runtime.
        Log.i("Adprofit", String.format("maio library load OK %s", MaioAds.class.toString()));
        String key = "" + adType;
        MyListItem item = new MyListItem();
        // Registering the same adType again replaces the earlier entry. All values are stored as
        // strings, testMode as "true" or "false".
        adItems.put(key, item);
        item.put("mediaId", mediaId);
        item.put("zoneId", zoneId);
        item.put("testMode", Boolean.toString(testMode));
        item.put("adDispType", adDispType);
    }

    static void loadApsInterstitial(Adprofit adprofit, int adType, Activity activity, DTBAdResponse response) {
        MyListItem item = adprofit.adItems.get("" + adType);
        item.get("adgeneId");
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId(item.get("adgeneId"));
        interstitial.setFullScreen(true);
        // lastRequestTime is stamped before preload, so it measures from the request, not from the
        // response.
        adprofit.interstitialAds.lastRequestTime = System.currentTimeMillis();
        interstitial.setAdListener(new MyAPSInterstitialListener(adType, adprofit, activity));
        // Header-bidding parameters are attached only when an APS response exists; with null the
        // interstitial loads without them.
        if (response != null) {
            interstitial.addHeaderBiddingParamsWithAmznAdResponse(response);
        }
        interstitial.preload();
        // As with banners, adType 89 fills the second slot and any other value replaces the first.
        if (adType != 89) {
            adprofit.interstitialAds.adgInterstitialAlt = interstitial;
        } else {
            adprofit.interstitialAds.adgInterstitialAlt2 = interstitial;
        }
    }

    // AdMob banner failed or timed out: the same failover as the Facebook helper.
    static void handleAdmobBannerFailure(Adprofit adprofit, int adType, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView view) {
        activity.runOnUiThread(new AdmobBannerFailedTask(adprofit, adType, group, view, activity));
    }

    public void setFilter7(String filter) {
        targetLocales74 = filter;
    }

    public void setThreshold2(float value) {
        placementWeight76 = value;
    }

    public void registerZucksBanner(String mediaId, int width, int height, boolean isFullScreen, String adDispType) {
        Log.i("Adprofit", String.format("zucks library load OK %s", AdBanner.class.toString()));
        MyListItem item = new MyListItem();
        // Zucks always registers under the fixed key "56", so a later call replaces the earlier
        // settings.
        adItems.put("56", item);
        item.put("mediaId", mediaId);
        item.put("isFullScreen", Boolean.toString(isFullScreen));
        item.put("adDispType", adDispType);
        // Width and height are stored only when both are positive. Otherwise neither key is
        // present, and readers must handle their absence.
        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
    }

    public void setFilter8(String filter) {
        targetLocales75 = filter;
    }

    public void setThreshold3(float value) {
        placementWeight77 = value;
    }

    /**
     * This only stores the flag. Ads that are already loaded or attached are not touched.
     */
    public void setShowAds(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setFilter1(String targetLocales81) {
        this.targetLocales81 = targetLocales81;
    }

    public void setThreshold4(float placementWeight73) {
        this.placementWeight73 = placementWeight73;
    }

    /**
     * Both values are stored as given, and null is accepted for either.
     */
    public void setMediationExtras(Class<? extends MediationExtrasReceiver> mediationExtrasClass, Bundle extras) {
        this.mediationExtrasClass = mediationExtrasClass;
        this.extras = extras;
    }

    public void setFilter2(String filter) {
        targetLocales82 = filter;
    }

    public void setThreshold5(float placementWeight74) {
        this.placementWeight74 = placementWeight74;
    }

    // Shows the first ready interstitial; returns false if none could be shown.
    public boolean showInterstitial(Activity activity, boolean ignoreInterval) {
        m loaded = m.LOADED;
        // Nothing is done while an interstitial is already on screen; the remote config is not
        // even loaded.
        if (this.interstitialAds.isShowing) {
            return false;
        }
        // The config load happens before the interval check, so it runs even on calls that return
        // false for the interval.
        loadRemoteConfig(activity, null);
        long currentTimeMillis = System.currentTimeMillis();
        // lastShownTime is static, so the interval is shared by every Adprofit instance. Example:
        // intervalMillis 60000, last show at 100000 ms, call at 130000 ms gives 30000 < 60000, so
        // this returns false unless ignoreInterval is true.
        if (!ignoreInterval && currentTimeMillis - InterstitialAds.lastShownTime < this.interstitialAds.intervalMillis) {
            return false;
        }
        InterstitialAds ads = this.interstitialAds;
        // Priority runs AdMob, Ad Manager, i-mobile, maio, adprofitInterstitial, Zucks, ADG, Five,
        // Facebook, then APS ADG. AdMob, Ad Manager, i-mobile and plain ADG are shown on a
        // non-null reference alone; the others are skipped unless their ready or loaded check
        // passes.
        if (ads.admobInterstitial != null) {
            // The timestamp is taken before show(), so the interval starts even if the network
            // then fails to display.
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.admobInterstitial.show(activity);
            // Every successful branch ends here. The shown ad's references move to
            // fallbackInterstitial before interstitialAds is cleared, so the next show cannot pick
            // the same object again.
            syncInterstitialFlags(false);
        } else if (ads.admobInterstitialSecond != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.admobInterstitialSecond.show(activity);
            syncInterstitialFlags(false);
        } else if (ads.admobInterstitialThird != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.admobInterstitialThird.show(activity);
            syncInterstitialFlags(false);
        } else if (ads.adManagerInterstitial != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.adManagerInterstitial.show(activity);
            syncInterstitialFlags(false);
        } else if (ads.adManagerInterstitialSecond != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.adManagerInterstitialSecond.show(activity);
            syncInterstitialFlags(false);
        } else if (ads.adUnitKey != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            h_2.r(activity, this.interstitialAds.adUnitKey);
            syncInterstitialFlags(false);
        } else {
            MyMaioInterstitial maio = ads.maioInterstitial;
            if (maio != null && maio.isReady()) {
                InterstitialAds.lastShownTime = currentTimeMillis;
                this.interstitialAds.maioInterstitial.show();
                syncInterstitialFlags(false);
            } else {
                MyMaioInterstitial maioSecond = this.interstitialAds.maioInterstitialSecond;
                if (maioSecond != null && maioSecond.isReady()) {
                    InterstitialAds.lastShownTime = currentTimeMillis;
                    this.interstitialAds.maioInterstitialSecond.show();
                    syncInterstitialFlags(false);
                } else {
                    MyMaioInterstitial maioThird = this.interstitialAds.maioInterstitialThird;
                    if (maioThird != null && maioThird.isReady()) {
                        InterstitialAds.lastShownTime = currentTimeMillis;
                        this.interstitialAds.maioInterstitialThird.show();
                        syncInterstitialFlags(false);
                    } else {
                        InterstitialAds current = this.interstitialAds;
                        AdprofitInterstitial adprofitInterstitial = current.adprofitInterstitial;
                        if (adprofitInterstitial != null && adprofitInterstitial.adView != null) {
                            InterstitialAds.lastShownTime = currentTimeMillis;
                            AdprofitInterstitial.launchInterstitialActivity(this.interstitialAds.adprofitInterstitial);
                            syncInterstitialFlags(false);
                        } else {
                            AdInterstitial zucks = current.zucksInterstitial;
                            if (zucks != null && zucks.isLoaded()) {
                                InterstitialAds.lastShownTime = currentTimeMillis;
                                this.interstitialAds.zucksInterstitial.show();
                                syncInterstitialFlags(false);
                            } else {
                                AdFullscreenInterstitial zucksFullscreen = this.interstitialAds.zucksFullscreenInterstitial;
                                if (zucksFullscreen != null && zucksFullscreen.isLoaded()) {
                                    InterstitialAds.lastShownTime = currentTimeMillis;
                                    this.interstitialAds.zucksFullscreenInterstitial.show();
                                    syncInterstitialFlags(false);
                                } else {
                                    InterstitialAds adgAds = this.interstitialAds;
                                    if (adgAds.adgInterstitial != null) {
                                        InterstitialAds.lastShownTime = currentTimeMillis;
                                        // runPrimaryCallback fires only when ADG reports that
                                        // show() succeeded. The method still returns true when
                                        // show() returns false.
                                        if (this.interstitialAds.adgInterstitial.show()) {
                                            runPrimaryCallback();
                                        }
                                        syncInterstitialFlags(false);
                                    } else if (adgAds.adgInterstitialSecond != null) {
                                        InterstitialAds.lastShownTime = currentTimeMillis;
                                        if (this.interstitialAds.adgInterstitialSecond.show()) {
                                            runPrimaryCallback();
                                        }
                                        syncInterstitialFlags(false);
                                    } else if (adgAds.adgInterstitialThird != null) {
                                        InterstitialAds.lastShownTime = currentTimeMillis;
                                        if (this.interstitialAds.adgInterstitialThird.show()) {
                                            runPrimaryCallback();
                                        }
                                        syncInterstitialFlags(false);
                                    } else {
                                        i_2 five = adgAds.fiveInterstitial;
                                        // Five ads count as ready only when d() equals the value
                                        // captured in loaded at the top of this method.
                                        if (five != null && five.d() == loaded) {
                                            InterstitialAds.lastShownTime = currentTimeMillis;
                                            this.interstitialAds.fiveInterstitial.e();
                                            syncInterstitialFlags(false);
                                        } else {
                                            i_2 fiveSecond = this.interstitialAds.fiveInterstitialSecond;
                                            if (fiveSecond != null && fiveSecond.d() == loaded) {
                                                InterstitialAds.lastShownTime = currentTimeMillis;
                                                this.interstitialAds.fiveInterstitialSecond.e();
                                                syncInterstitialFlags(false);
                                            } else {
                                                i_2 fiveThird = this.interstitialAds.fiveInterstitialThird;
                                                if (fiveThird != null && fiveThird.d() == loaded) {
                                                    InterstitialAds.lastShownTime = currentTimeMillis;
                                                    this.interstitialAds.fiveInterstitialThird.e();
                                                    syncInterstitialFlags(false);
                                                } else if (this.interstitialAds.facebookInterstitial != null && this.interstitialAds.facebookInterstitial.isAdLoaded()) {
                                                    InterstitialAds.lastShownTime = currentTimeMillis;
                                                    this.interstitialAds.facebookInterstitial.show();
                                                    syncInterstitialFlags(false);
                                                } else if (this.interstitialAds.facebookInterstitialSecond != null && this.interstitialAds.facebookInterstitialSecond.isAdLoaded()) {
                                                    InterstitialAds.lastShownTime = currentTimeMillis;
                                                    this.interstitialAds.facebookInterstitialSecond.show();
                                                    syncInterstitialFlags(false);
                                                } else if (this.interstitialAds.facebookInterstitialThird != null && this.interstitialAds.facebookInterstitialThird.isAdLoaded()) {
                                                    InterstitialAds.lastShownTime = currentTimeMillis;
                                                    this.interstitialAds.facebookInterstitialThird.show();
                                                    syncInterstitialFlags(false);
                                                } else {
                                                    ADGInterstitial interstitial = this.interstitialAds.adgInterstitialAlt;
                                                    if (interstitial != null && interstitial.isReady()) {
                                                        InterstitialAds.lastShownTime = currentTimeMillis;
                                                        if (this.interstitialAds.adgInterstitialAlt.show()) {
                                                            runPrimaryCallback();
                                                        }
                                                        syncInterstitialFlags(false);
                                                    } else {
                                                        ADGInterstitial interstitialSecond = this.interstitialAds.adgInterstitialAlt2;
                                                        if (interstitialSecond == null || !interstitialSecond.isReady()) {
                                                            // While lastLoadTime is positive, nothing is torn
                                                            // down. The loaded or pending ads stay in place and
                                                            // the caller just gets false.
                                                            if (lastLoadTime > 0L) {
                                                                return false;
                                                            }
                                                            // Nothing ready: drop pending loads and fall back.
                                                            this.interstitialAds.cancelLoading();
                                                            System.currentTimeMillis();
                                                            long lastRequestTime = this.interstitialAds.lastRequestTime;
                                                            this.interstitialAds.destroyAll();
                                                            syncInterstitialFlags(false);
                                                            this.interstitialAds.tapAllShown = true;
                                                            resetAdTypeFlags();
                                                            AdprofitAnalyzeAds.logEvent(activity.getApplicationContext(),
                                                                    "AdsTapAll");
                                                            showAd(activity, null);
                                                            return false;
                                                        }
                                                        InterstitialAds.lastShownTime = currentTimeMillis;
                                                        if (this.interstitialAds.adgInterstitialAlt2.show()) {
                                                            runPrimaryCallback();
                                                        }
                                                        syncInterstitialFlags(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public void setFilter3(String filter) {
        targetLocales112 = filter;
    }

    public void setThreshold6(float placementWeight75) {
        this.placementWeight75 = placementWeight75;
    }

    public void handleTapAll(Activity activity, ViewGroup group) {
        // Flags are reset and the event is logged before showAd, matching the tap-all fallback in
        // showInterstitial.
        resetAdTypeFlags();
        AdprofitAnalyzeAds.logEvent(activity.getApplicationContext(), "AdsTapAll");
        showAd(activity, group);
    }

    /** Same as handleTapAll (Option screens). */
    public void show(Activity activity, ViewGroup group) {
        handleTapAll(activity, group);
    }

    /** Same as handleTapAll (Option screens). */
    public void start(Activity activity, ViewGroup group) {
        handleTapAll(activity, group);
    }

    /** Same as showInterstitial. */
    public boolean show(Activity activity, boolean ignoreInterval) {
        return showInterstitial(activity, ignoreInterval);
    }

    /** Same as hasReadyInterstitial. */
    public boolean isReady() {
        return hasReadyInterstitial();
    }

    /** Same as release. */
    public void pause() {
        release();
    }

    /** The store URL a "#--notification" directive opens when it has no url= token. */
    public void setMarketUrl(String url) {
        mNotificationUrl = url;
    }

    /**
     * Runs on the UI thread after a Google (19 = AdX, 14 = DFP) or i-mobile (15) banner failed or
     * timed out: flags the type, removes the view and shows the next ad.
     */
    void clearAdOnUi(int code, Activity activity, ViewGroup group, View view, boolean showNext) {
        if (code == 19) {
            new AdManagerBannerFailedTask(this, group, (AdManagerAdView) view, activity).run();
        } else if (code == 15) {
            new ImobileBannerFailedTask(this, group, (ViewGroup) view, activity).run();
        } else if (code == 14 && !adType21Disabled) {
            adType21Disabled = true;
            group.removeView(view);
            ((AdManagerAdView) view).destroy();
            ((AdManagerAdView) view).setAdListener(null);
            loadingBannerAds.adManagerBanner = null;
            showAd(activity, group);
        }
    }

    /** Runs on the UI thread once a banner is shown: it becomes the current banner. */
    void showView(ViewGroup group, View view) {
        new SwitchBannerTask(this, group, (ViewGroup) view).run();
    }

    /**
     * Loads the banners that loadAdByType only requested. maio (63, 96, 97) has no banner, so
     * those types fail over at once. FAN native (80, 81, 82) loads the NativeAd of the item
     * registered by registerFanNative; a failed load flags the type and shows the next ad.
     */
    private void loadRequestedBanners(final Activity activity, final ViewGroup parentView) {
        if (adType63Requested || adType96Requested || adType97Requested) {
            adType63Disabled |= adType63Requested;
            adType96Disabled |= adType96Requested;
            adType97Disabled |= adType97Requested;
            adType63Requested = adType96Requested = adType97Requested = false;
            showAd(activity, parentView);
            return;
        }
        final int adType = adType81Requested ? 81 : adType82Requested ? 82 : 80;
        adType80Requested = adType81Requested = adType82Requested = false;
        MyListItem item = adItems.get("" + adType);
        AudienceNetworkAds.initialize(activity.getApplicationContext());
        final NativeAd nativeAd = new NativeAd(activity.getApplicationContext(), item.get("placementId"));
        if (adType == 81) {
            loadingBannerAds.facebookNativeSecond = nativeAd;
        } else if (adType == 82) {
            loadingBannerAds.facebookNativeThird = nativeAd;
        } else {
            loadingBannerAds.facebookNative = nativeAd;
        }
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                cancelTimeout(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adType == 81) {
                            adType81Disabled = true;
                            loadingBannerAds.facebookNativeSecond = null;
                        } else if (adType == 82) {
                            adType82Disabled = true;
                            loadingBannerAds.facebookNativeThird = null;
                        } else {
                            adType80Disabled = true;
                            loadingBannerAds.facebookNative = null;
                        }
                        nativeAd.destroy();
                        showAd(activity, parentView);
                    }
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                cancelTimeout(true);
                resetAdTypeFlags();
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adTag);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    //-- 配信比率 (adType ごとの既定値) --------------------------------------

    public void setRatioM(float ratio) {
        placementWeight23 = ratio;
    }

    public void setRatioS(float ratio) {
        placementWeight64 = ratio;
    }

    public void setRatioT(float ratio) {
        placementWeight83 = ratio;
    }

    public void setRatioU(float ratio) {
        placementWeight101 = ratio;
    }

    public void setRatioR0(float ratio) {
        placementWeight112 = ratio;
    }

    public void setRatioS0(float ratio) {
        placementWeight81 = ratio;
    }

    public void setRatioL0(float ratio) {
        placementWeight82 = ratio;
    }

    public void setRatioM0(float ratio) {
        placementWeight21 = ratio;
    }

    public void setRatioN0(float ratio) {
        placementWeight25 = ratio;
    }

    public void setRatioQ(float ratio) {
        placementWeight45 = ratio;
    }

    public void setWebView5Weight(float per) {
        placementWeight50 = per;
    }

    public void setApsEcpm(float ecpm) {
        placementWeight87 = ecpm;
    }

    public void setZucksEcpm(float ecpm) {
        placementWeight56 = ecpm;
    }

    public void setMaioWeight(float ecpm) {
        placementWeight63 = ecpm;
    }

    public void setFiveCornerEcpm(float ecpm) {
        placementWeight68 = ecpm;
    }

    public void setImobileEcpm(float ecpm) {
        placementWeight12 = ecpm;
    }

    public void setAdmobEcpm(float ecpm) {
        placementWeight1 = ecpm;
    }


    //-- 表示対象Locale (adType ごとの既定値) --------------------------------------

    public void setAdmobTargeting(String target) {
        targetLocales1 = target;
    }

    public void setAdmob2Locales(String target) {
        targetLocales24 = target;
    }

    public void setAdgeneTargeting(String target) {
        targetLocales45 = target;
    }

    public void setApsTargeting(String target) {
        targetLocales87 = target;
    }

    public void setZucksTargeting(String target) {
        targetLocales56 = target;
    }

    public void setImobileTargeting(String target) {
        targetLocales12 = target;
    }

    public void setImobileWebTarget(String target) {
        targetLocales22 = target;
    }

    public void setAdUnitC(String adt) {
        targetLocales48 = adt;
    }


    public void setFilter6(String filter) {
        targetLocales73 = filter;
    }

    public void setThreshold7(float placementWeight89) {
        this.placementWeight89 = placementWeight89;
    }

    private static class AdObjectParams {
        public WeakReference<Activity> activityRef;
        public WeakReference<ViewGroup> containerRef;

        private AdObjectParams() {}
    }

    /**
     * Stores APS settings under the ad type as a string key, so a second call with the same type
     * replaces the earlier entry. apsCanVideo is stored under "testMode" and slotIdUuid under
     * "adgeneId".
     */
    public void addApsParams(int adType, String appKey, String slotId, String slotIdUuid, boolean apsCanVideo, int apsWidth, int apsHeight, String adDispType) {
        // Referencing DTBAdRequest.class requires the APS classes at run time, so this line fails
        // before logging if they are absent.
        Log.i("Adprofit", String.format("APS library load OK %s",DTBAdRequest.class.toString()));

        MyListItem persistParams = new MyListItem();
        String adItemNum = "" + adType;
        adItems.put(adItemNum, persistParams);
        persistParams.put("appKey", appKey);
        persistParams.put("slotId", slotId);
        persistParams.put("adgeneId", slotIdUuid);
        persistParams.put("testMode", Boolean.toString(apsCanVideo));
        persistParams.put("adDispType", adDispType);
        // Size is kept only when both dimensions are positive; otherwise no width or height keys
        // are written.
        if (apsWidth > 0 && apsHeight > 0) {
            persistParams.put("width", "" + apsWidth);
            persistParams.put("height", "" + apsHeight);
        }
    }

    /**
     * Always stored under key "999", so only the latest direct ad is kept.
     */
    public void addDirectAd(String imageUrl, String adDispType) {
        MyListItem persistParams = new MyListItem();
        String adItemNum = "" + 999;
        adItems.put(adItemNum, persistParams);
        persistParams.put("adDispType", adDispType);
        persistParams.put("url", imageUrl);
    }

    /**
     * Each tag reads its own preferences file, "adprofitc" + adTag, opened in private mode (0).
     * Returns null when the key is missing.
     */
    public String readAppParam(Context context, String key) {
        String name = "adprofitc" + adTag;
        return context.getSharedPreferences(name, 0).getString("app-params-" + key, null);
    }

    /**
     * a is run by runPrimaryCallback and b by runSecondaryCallback; either may be null.
     */
    public void setCallbacks(Runnable a, Runnable b) {
        primaryCallback = a;
        secondaryCallback = b;
    }

    /**
     * Stored in rotationIntervalSec. Any value above 0 turns on the locked-screen handling and the
     * tap-timeout scheduling in showAd.
     */
    public void setPriority(int p) {
        rotationIntervalSec = p;
    }

    /**
     * Does nothing when no callback was set.
     */
    protected void runPrimaryCallback() {
        @SuppressWarnings("all")
        Runnable task = primaryCallback;

        if (null != primaryCallback) {
            primaryCallback.run();
        }
    }

    /**
     * Does nothing when no callback was set.
     */
    protected void runSecondaryCallback() {
        Runnable task = secondaryCallback;

        if (null != secondaryCallback) {
            secondaryCallback.run();
        }
    }

    public void loadConfig(Context c) {
        loadRemoteConfig(c, null);
    }

    public void requestAd(int itemNumber, String id_, int id_2, int id_3, String placementType) {
        registerAdGeneration(itemNumber, id_, id_2, id_3, false, placementType);
    }

    public void setAdUnitA(String adt) {
        targetLocales46 = adt;
    }
    public void setAdUnitB(String adt) {
        targetLocales47 = adt;
    }
    public void setAdUnitD(String adt) {
        targetLocales49 = adt;
    }
    public void setAdUnitE(String adt) {
        targetLocales50 = adt;
    }
    public void setAdUnitF(String adt) {
        targetLocales51 = adt;
    }
    public void setAdUnitG(String adt) {
        targetLocales53 = adt;
    }
    public void setAdUnitJ(String adt) {
        targetLocales63 = adt;
    }
    public void setAdUnitK(String adt) {
        targetLocales96 = adt;
    }
    public void setAdUnitL(String adt) {
        targetLocales101 = adt;
    }

    public void setZucksWeight(float placementWeight) {
        placementWeight56 = placementWeight;
    }
    public void setInterstitialInterval(long millis) {
        interstitialAds.intervalMillis = millis;
    }

    public void setInterstitialEnabled(boolean enabled) {
        interstitialAds.pendingShow = enabled;
    }


    /**
     * Picks and loads one ad per call. It uses the fixed type from nextAdType if there is one,
     * otherwise a weighted random draw over 39 networks.
     */
    protected void showAd(Activity activity, ViewGroup adContainer) {
        KeyguardManager mKeyguard;
        String exinfo;
        // This is set first, so it is true even when the locked-screen path returns early.
        adReady = true;

        // This runs before the locked-screen check, so it happens on every call.
        loadLocalConfig(activity);

        mKeyguard = (KeyguardManager) activity.getSystemService(
                Context.KEYGUARD_SERVICE);
        // With a positive priority and the screen locked, banners already loaded are resumed or
        // restarted instead of loading a new ad. lastAdType and tapAllTarget are left untouched, and
        // the method returns after scheduling the tap timeout.
        if (this.rotationIntervalSec > 0 && null != mKeyguard && mKeyguard.inKeyguardRestrictedInputMode()) {
            // recover banners
            if (bannerAds.admobBanner != null) {
                bannerAds.admobBanner.resume();
            }
            if (bannerAds.admobBannerSecond != null) {
                bannerAds.admobBannerSecond.resume();
            }
            if (bannerAds.admobBannerThird != null) {
                bannerAds.admobBannerThird.resume();
            }
            if (bannerAds.adManagerBanner != null) {
                bannerAds.adManagerBanner.resume();
            }
            if (bannerAds.adManagerBannerSecond != null) {
                bannerAds.adManagerBannerSecond.resume();
            }
            if (bannerAds.adUnitKey != null) {
                h_2.w(bannerAds.adUnitKey);
            }
            if (interstitialAds != null) {
                if (interstitialAds.adUnitKey != null) {
                    h_2.w(interstitialAds.adUnitKey);
                }
            }
            if (bannerAds.adgBanner != null) {
                bannerAds.adgBanner.start();
            }
            if (bannerAds.adgBannerSecond != null) {
                bannerAds.adgBannerSecond.start();
            }
            if (bannerAds.adgBannerThird != null) {
                bannerAds.adgBannerThird.start();
            }

            scheduleTapTimeout();
            return;
        }

        int adgId;

        clearBannerAds(null, loadingBannerAds, null);

        // Only index 0 is removed, and only one view per call, once the container holds two or
        // more children.
        if (null != adContainer && adContainer.getChildCount() > 1) {
            adContainer.removeViewAt(0);
        }

        adgId = nextAdType();

        // -1 from nextAdType means no fixed type is pending, so one is drawn from the configured
        // weights.
        if (adgId == -1) {

            // With no registered ad items nothing is drawn, and -1 is passed on.
            if (adItems.size() > 0) {
                // The order here is positional. The unpacking below and the selection chain read
                // these entries by index, and the loop bound assumes exactly 39 of them. A network
                // must sit at the same position in the array, the unpacking and the chain.
                float[] adTypeRatiosPercentage = {
                        getPlacementWeight(1), // AdMob
                        getPlacementWeight(24), // AdMob2
                        getPlacementWeight(65), // AdMob3
                        getPlacementWeight(12), // i-mobile
                        getPlacementWeight(64), // i-mobile native
                        getPlacementWeight(21), // DFP
                        getPlacementWeight(22), // imobileWeb
                        getPlacementWeight(23), // Nend Web
                        getPlacementWeight(25), // Amoad Web
                        getPlacementWeight(29), // Mediba Web
                        getPlacementWeight(45), // AdGeneration
                        getPlacementWeight(76), // AdGeneration2
                        getPlacementWeight(77), // AdGeneration3
                        getPlacementWeight(46), // WebView1
                        getPlacementWeight(47), // WebView2
                        getPlacementWeight(48), // WebView3
                        getPlacementWeight(49), // WebView4
                        getPlacementWeight(50), // WebView5
                        getPlacementWeight(51), // WebView6
                        getPlacementWeight(52), // WebView7
                        getPlacementWeight(53), // WebView8
                        getPlacementWeight(54), // WebView9
                        getPlacementWeight(55), // WebView10
                        getPlacementWeight(56), // Zucks
                        getPlacementWeight(68), // Five
                        getPlacementWeight(73), // FAN
                        getPlacementWeight(74), // FAN2
                        getPlacementWeight(75), // FAN3
                        getPlacementWeight(80), // FAN native
                        getPlacementWeight(81), // FAN native2
                        getPlacementWeight(82), // FAN native3
                        getPlacementWeight(83), // AdX
                        getPlacementWeight(87), // APS
                        getPlacementWeight(63), // maio
                        getPlacementWeight(96), // maio2
                        getPlacementWeight(97), // maio3
                        getPlacementWeight(89),  // APS2
                        getPlacementWeight(101), // Five2
                        getPlacementWeight(112) // Five3
                };


                // 38 is the last index of the 39-entry array.
                int G = 39 - 1;
                int availableCount = 0;
                float weightSum = 0;
                for (int i = 0; i <= G; i++) {
                    if (adTypeRatiosPercentage[i] > 0) {
                        weightSum += adTypeRatiosPercentage[i];
                        availableCount++;
                    }
                }

                // Scale the positive weights so they add up to 100; any rounding remainder goes to the largest one.
                int lastAvailable = 0;
                float lastValue = 0;
                // With no positive weight the array is left unscaled. Every "> 0" test below then
                // fails and the draw ends in the "NONE 2" branch.
                if (availableCount > 0) {
                    float remaining = 100 - weightSum;

                    float adjustedSum = 0;
                    for (int i = 0; i <= G; i++) {
                        if (adTypeRatiosPercentage[i] > 0) {
                            // Each positive weight w becomes w * 100 / weightSum, because w * (100
                            // - weightSum) / weightSum + w simplifies to that. With weights 30 and
                            // 20, weightSum is 50 and they become 60 and 40. weightSum counts
                            // only the positive entries, so unset (-1) and 0 weights do not
                            // change the shares.
                            adTypeRatiosPercentage[i] = adTypeRatiosPercentage[i] * remaining / weightSum + adTypeRatiosPercentage[i];
                            if (adTypeRatiosPercentage[i] < 0) adTypeRatiosPercentage[i] = 0;
                            adjustedSum += adTypeRatiosPercentage[i];
                            // The strict comparison means that on a tie the earliest index keeps
                            // the remainder.
                            if (lastValue < adTypeRatiosPercentage[i]) {
                                lastValue = adTypeRatiosPercentage[i];
                                lastAvailable = i;
                            }
                        }
                    }
                    // Float scaling rarely sums to exactly 100. The difference, positive or
                    // negative, is added to the largest entry so the slots span 0 to 100.
                    if (adjustedSum != 100) {
                        float newValue = 100 - adjustedSum + adTypeRatiosPercentage[lastAvailable];
                        adTypeRatiosPercentage[lastAvailable] = newValue;
                    }
                }

                G = 0;
                float AdMob = adTypeRatiosPercentage[G++];
                float AdMob2 = adTypeRatiosPercentage[G++];
                float AdMob3 = adTypeRatiosPercentage[G++];
                float ImobileBanner = adTypeRatiosPercentage[G++];
                float ImobileNative = adTypeRatiosPercentage[G++];
                float DFP = adTypeRatiosPercentage[G++];
                float imobileWeb = adTypeRatiosPercentage[G++];
                float NendWeb = adTypeRatiosPercentage[G++];
                float AmoadWeb = adTypeRatiosPercentage[G++];
                float MedibaWeb = adTypeRatiosPercentage[G++];

                float AdGeneration = adTypeRatiosPercentage[G++];
                float AdGeneration2 = adTypeRatiosPercentage[G++];
                float AdGeneration3 = adTypeRatiosPercentage[G++];
                float WebView1 = adTypeRatiosPercentage[G++];
                float WebView2 = adTypeRatiosPercentage[G++];
                float WebView3 = adTypeRatiosPercentage[G++];
                float WebView4 = adTypeRatiosPercentage[G++];
                float WebView5 = adTypeRatiosPercentage[G++];
                float WebView6 = adTypeRatiosPercentage[G++];
                float WebView7 = adTypeRatiosPercentage[G++];
                float WebView8 = adTypeRatiosPercentage[G++];
                float WebView9 = adTypeRatiosPercentage[G++];
                float WebView10 = adTypeRatiosPercentage[G++];

                float Zucks = adTypeRatiosPercentage[G++];
                float Five = adTypeRatiosPercentage[G++];
                float Fan = adTypeRatiosPercentage[G++];
                float Fan2 = adTypeRatiosPercentage[G++];
                float Fan3 = adTypeRatiosPercentage[G++];
                float FanNative = adTypeRatiosPercentage[G++];
                float FanNative2 = adTypeRatiosPercentage[G++];
                float FanNative3 = adTypeRatiosPercentage[G++];
                float AdX = adTypeRatiosPercentage[G++];
                float APS = adTypeRatiosPercentage[G++];
                float Maio = adTypeRatiosPercentage[G++];
                float Maio2 = adTypeRatiosPercentage[G++];
                float Maio3 = adTypeRatiosPercentage[G++];
                float APS2 = adTypeRatiosPercentage[G++];
                float Five2 = adTypeRatiosPercentage[G++];
                float Five3 = adTypeRatiosPercentage[G++];

                float accum = 0.0f;

                // num is uniform in [0, 100), the same range the scaled weights cover.
                float num = new Random().nextFloat() * 100.0f;
                exinfo = String.format("num=%f " +
                                "AdMob=%f AdMob2=%f AdMob3=%f " +
                                "AdGene=%f AdGene2=%f AdGene3=%f " +
                                "APS=%f APS2=%f " +
                                "FAN=%f FAN2=%f FAN3=%f FanNative=%f FanNative2=%f FanNative3=%f " +
                                "Five=%f Five2=%f Five3=%f " +
                                "i-mobile=%f imobileNative=%f " +
                                "Maio=%f Maio2=%f Maio3=%f " +
                                "DFP=%f AdX=%f " +
                                "Zucks=%f " +
                                "imobileWeb=%f NendWeb=%f AmoadWeb=%f MedibaWeb=%f " +
                                "WebView1=%f WebView2=%f WebView3=%f WebView4=%f WebView5=%f " +
                                "WebView6=%f WebView7=%f WebView8=%f WebView9=%f WebView10=%f ",
                        num,
                        AdMob, AdMob2, AdMob3,
                        AdGeneration, AdGeneration2, AdGeneration3,
                        APS, APS2,
                        Fan, Fan2, Fan3, FanNative, FanNative2, FanNative3,
                        Five, Five2, Five3,
                        ImobileBanner, ImobileNative,
                        Maio, Maio2, Maio3,
                        DFP, AdX,
                        Zucks,
                        imobileWeb, NendWeb, AmoadWeb, MedibaWeb,
                        WebView1, WebView2, WebView3, WebView4, WebView5,
                        WebView6, WebView7, WebView8, WebView9, WebView10
                );
                Log.i("Adprofit", exinfo);

                // This is a roulette draw over cumulative weights. Because of && short-circuiting,
                // accum only grows for positive weights. Example: with AdMob 60, DFP 40 and the
                // rest 0, num 75 fails AdMob (accum 60) and lands on DFP (accum 100), giving 21.
                if (AdMob > 0 && num < (accum += AdMob)) {
                    adgId = 1;
                    Log.i("Adprofit", "request ad AdMob " + adTag);
                } else if (AdMob2 > 0 && num < (accum += AdMob2)) {
                    adgId = 24;
                    Log.i("Adprofit", "request ad Admob2 " + adTag);
                } else if (AdMob3 > 0 && num < (accum += AdMob3)) {
                    adgId = 65;
                    Log.i("Adprofit", "request ad Admob3 " + adTag);
                } else if (ImobileBanner > 0 && num < (accum += ImobileBanner)) {
                    adgId = 12;
                    Log.i("Adprofit", "request ad i-mobile " + adTag);
                } else if (ImobileNative > 0 && num < (accum += ImobileNative)) {
                    adgId = 64;
                    Log.i("Adprofit", "request ad Imobile native " + adTag);
                } else if (DFP > 0 && num < (accum += DFP)) {
                    adgId = 21;
                    Log.i("Adprofit", "request ad DFP " + adTag);
                } else if (imobileWeb > 0 && num < (accum += imobileWeb)) {
                    adgId = 22;
                    Log.i("Adprofit", "request ad imobileWeb " + adTag);
                } else if (NendWeb > 0 && num < (accum += NendWeb)) {
                    adgId = 23;
                    Log.i("Adprofit", "request ad Nend Web " + adTag);
                } else if (AmoadWeb > 0 && num < (accum += AmoadWeb)) {
                    adgId = 25;
                    Log.i("Adprofit", "request ad Amoad Web " + adTag);
                } else if (MedibaWeb > 0 && num < (accum += MedibaWeb)) {
                    adgId = 29;
                    Log.i("Adprofit", "request ad Mediba Web " + adTag);
                } else if (AdGeneration > 0 && num < (accum += AdGeneration)) {
                    adgId = 45;
                    Log.i("Adprofit", "request ad AdGeneration " + adTag);
                } else if (AdGeneration2 > 0 && num < (accum += AdGeneration2)) {
                    adgId = 76;
                    Log.i("Adprofit", "request ad AdGeneration2 " + adTag);
                } else if (AdGeneration3 > 0 && num < (accum += AdGeneration3)) {
                    adgId = 77;
                    Log.i("Adprofit", "request ad AdGeneration3 " + adTag);
                } else if (WebView1 > 0 && num < (accum += WebView1)) {
                    adgId = 46;
                    Log.i("Adprofit", "request ad WebView 1 " + adTag);
                } else if (WebView2 > 0 &&  num < (accum += WebView2)) {
                    adgId = 47;
                    Log.i("Adprofit", "request ad WebView 2 " + adTag);
                } else if (WebView3 > 0 &&  num < (accum += WebView3)) {
                    adgId = 48;
                    Log.i("Adprofit", "request ad WebView 3 " + adTag);
                } else if (WebView4 > 0 &&  num < (accum += WebView4)) {
                    adgId = 49;
                    Log.i("Adprofit", "request ad WebView 4 " + adTag);
                } else if (WebView5 > 0 &&  num < (accum += WebView5)) {
                    adgId = 50;
                    Log.i("Adprofit", "request ad WebView 5 " + adTag);
                } else if (WebView6 > 0 &&  num < (accum += WebView6)) {
                    adgId = 51;
                    Log.i("Adprofit", "request ad WebView 6 " + adTag);
                } else if (WebView7 > 0 &&  num < (accum += WebView7)) {
                    adgId = 52;
                    Log.i("Adprofit", "request ad WebView 7 " + adTag);
                } else if (WebView8 > 0 &&  num < (accum += WebView8)) {
                    adgId = 53;
                    Log.i("Adprofit", "request ad WebView 8 " + adTag);
                } else if (WebView9 > 0 &&  num < (accum += WebView9)) {
                    adgId = 54;
                    Log.i("Adprofit", "request ad WebView 9 " + adTag);
                } else if (WebView10 > 0 &&  num < (accum += WebView10)) {
                    adgId = 55;
                    Log.i("Adprofit", "request ad WebView 10 " + adTag);
                } else if (Zucks > 0 &&  num < (accum += Zucks)) {
                    adgId = 56;
                    Log.i("Adprofit", "request ad Zucks " + adTag);
                } else if (Five > 0 &&  num < (accum += Five)) {
                    adgId = 68;
                    Log.i("Adprofit", "request ad Five " + adTag);
                } else if (Fan > 0 &&  num < (accum += Fan)) {
                    adgId = 73;
                    Log.i("Adprofit", "request ad FAN " + adTag);
                } else if (Fan2 > 0 &&  num < (accum += Fan2)) {
                    adgId = 74;
                    Log.i("Adprofit", "request ad FAN2 " + adTag);
                } else if (Fan3 > 0 &&  num < (accum += Fan3)) {
                    adgId = 75;
                    Log.i("Adprofit", "request ad FAN3 " + adTag);
                } else if (FanNative > 0 &&  num < (accum += FanNative)) {
                    adgId = 80;
                    Log.i("Adprofit", "request ad FAN native " + adTag);
                } else if (FanNative2 > 0 &&  num < (accum += FanNative2)) {
                    adgId = 81;
                    Log.i("Adprofit", "request ad FAN native2 " + adTag);
                } else if (FanNative3 > 0 &&  num < (accum += FanNative3)) {
                    adgId = 82;
                    Log.i("Adprofit", "request ad FAN native3 " + adTag);
                } else if (AdX > 0 &&  num < (accum += AdX)) {
                    adgId = 83;
                    Log.i("Adprofit", "request ad AdX " + adTag);
                } else if (APS > 0 &&  num < (accum += APS)) {
                    adgId = 87;
                    Log.i("Adprofit", "request ad APS " + adTag);
                } else if (Maio > 0 && num < (accum += Maio)) {
                    adgId = 63;
                    Log.i("Adprofit", "request ad maio " + adTag);
                } else if (Maio2 > 0 &&  num < (accum += Maio2)) {
                    adgId = 96;
                    Log.i("Adprofit", "request ad maio2 " + adTag);
                } else if (Maio3 > 0 &&  num < (accum += Maio3)) {
                    adgId = 97;
                    Log.i("Adprofit", "request ad maio3 " + adTag);
                } else if (APS2 > 0 &&  num < (accum += APS2)) {
                    adgId = 89;
                    Log.i("Adprofit", "request ad APS2 " + adTag);
                } else if (Five2 > 0 &&  num < 0.1f + (accum += Five2)) {
                    adgId = 101;
                    Log.i("Adprofit", "request ad Five2 " + adTag);
                } else if (Five3 > 0 &&  num < accum + Five3 + 0.1f) {
                    adgId = 112;
                    Log.i("Adprofit", "request ad Five3 " + adTag);
                }
                else {
                    Log.i("Adprofit", "request ad NONE 2 "+ adTag);
                    resetAdTypeFlags();
                    adgId = -1;
                }
            }
                else {
                Log.i("Adprofit", "request ad NONE");
                adgId = -1;
            }
        }

        // This is recorded before the connectivity check, which may overwrite it with -1.
        lastAdType = adgId;

        // For interstitials on an offline device, both adgId and lastAdType become -1 before
        // loading.
        if ("INTERSTITIAL".equals(adSpotId)) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // Any connected network other than Wi-Fi counts as CARRIER. Null or disconnected info
            // counts as NO_CONNECTION.
            MyHelpers.NetworkStatus connection = activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    ? activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? MyHelpers.NetworkStatus.WIFI : MyHelpers.NetworkStatus.CARRIER
                    : MyHelpers.NetworkStatus.NO_CONNECTION;
            if (connection == MyHelpers.NetworkStatus.NO_CONNECTION) {
                adgId = -1;
                lastAdType = -1;
            }
        }


        // This is called even when adgId is -1.
        loadAdByType(adgId, activity, adContainer);

        // Only the instance with an empty tag remembers its activity and container. Weak
        // references do not keep a finished Activity or its views from being collected.
        if (adTag.equals("")) {
            if (null == tapAllTarget) {
                // The holder is created once and reused; only its references are replaced.
                tapAllTarget = new AdObjectParams();
            }
            tapAllTarget.activityRef = new WeakReference<>(activity);
            tapAllTarget.containerRef = new WeakReference<>(adContainer);
        }

        // This is the same priority test as the locked-screen path, so a priority of 0 never
        // schedules the tap timeout.
        if (this.rotationIntervalSec > 0) {
            scheduleTapTimeout();
        }
    }

    /**
     *   ↓　ここから各広告ネットワーク関連のメソッド
     */

    public void registerAdGeneration(int priority, String locationId, int width, int height, boolean isFullScreen, String adDispType) {
        Log.i(TAG, String.format("AdGeneration library load OK %s", ADG.class.toString()));

        final MyListItem item = new MyListItem();
        // The key is the priority argument itself, so two AdGeneration registrations with the same
        // priority keep only the last one.
        adItems.put("" + priority, item);

        item.put("locationId", locationId);
        item.put("isFullScreen", Boolean.toString(isFullScreen));
        item.put("adDispType", adDispType);

        // Width and height are stored only when both are positive. Otherwise the item has no size
        // keys at all.
        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
    }

    public void setWebView9Locales(String key) {
        targetLocales54 = key;
    }

    public void registerAdMob(int adType, String adUnitId, String slotId, boolean hasTargeting, String adDispType,
                                 int width, int height) {
        Log.i(TAG, String.format("AdMob library load OK %s", com.google.android.gms.ads.AdView.class.toString()));

        final MyListItem item = new MyListItem();
        adItems.put("" + adType, item);

        item.put("id", adUnitId);
        item.put("mediation", Boolean.toString(hasTargeting));
        item.put("adDispType", adDispType);
        // apsSlotId is left out entirely when slotId is null, rather than stored as an empty
        // value.
        if (slotId != null)
            item.put("apsSlotId", slotId);

        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
    }

    public void setBannerSlotId(String slotId) {
        targetLocales55 = slotId;
    }

    public void registerAdMobBanner(String adUnitId, String slotId, int width, int height) {
        // Banner AdMob always registers under ad type 1 with no targeting, so it shares the slot
        // with any other registerAdMob(1, ...) call.
        registerAdMob(1, adUnitId, slotId, false, "BANNER", width, height);
    }

    public void setNativeSlotId(String id) {
        targetLocales52 = id;
    }

    public void registerAmoadWeb(String slotId, int width, int height) {
        Log.i(TAG, String.format("amoad web load OK"));
        final MyListItem item = new MyListItem();
        adItems.put("25", item);

        item.put("url", "" + slotId);
        // Unlike the other register methods, width and height are stored even when zero or
        // negative.
        item.put("width", "" + width);
        item.put("height", "" + height);
        item.put("adDispType", "BANNER");
    }

    /**
     * Returns true only if the type is registered and not switched off by its runtime flag.
     */
    public boolean isAdTypeEnabled(int adType) {
        String key = "" + adType;
        MyListItem item = adItems.get(key);

        // A missing item, or one whose j() is below 1, counts as disabled before any flag is
        // checked.
        if (item == null || item.size() < 1)
            return false;

        // Adding a new flag means touching three places: the field, this switch, and
        // resetAdTypeFlags. Otherwise the type can never be re-enabled.
        switch (adType) {
            case 1:
                return !this.adType1Disabled;
            case 12:
                return !adType12Disabled;
            case 21:
                return !adType21Disabled;
            case 22:
                return !adType22Disabled;
            case 23:
                return !adType23Disabled;
            case 24:
                return !adType24Disabled;
            case 25:
                return !adType25Disabled;
            case 29:
                return !adType29Disabled;
            case 45:
                return !adType45Disabled;
            case 46:
                return !adType46Disabled;
            case 47:
                return !adType47Disabled;
            case 48:
                return !adType48Disabled;
            case 49:
                return !adType49Disabled;
            // Type 50 is gated by adType50Disabled, not by a per-type disabled flag.
            case 50:
                return !adType50Disabled;
            case 51:
                return !adType51Disabled;
            case 52:
                return !adType52Disabled;
            case 53:
                return !adType53Disabled;
            case 54:
                return !adType54Disabled;
            case 55:
                return !adType55Disabled;
            case 56:
                return !adType56Disabled;
            case 63:
                return !adType63Disabled;
            case 64:
                return !adType64Disabled;
            case 68:
                return !adType68Disabled;
            case 73:
                return !adType73Disabled;
            case 74:
                return !adType74Disabled;
            case 75:
                return !adType75Disabled;
            case 76:
                return !adType76Disabled;
            case 77:
                return !adType77Disabled;
            case 80:
                return !adType80Disabled;
            case 81:
                return !adType81Disabled;
            case 82:
                return !adType82Disabled;
            case 87:
                return !ad87Closed;
            case 89:
                return !ad89Closed;
            case 96:
                return !adType96Disabled;
            case 97:
                return !adType97Disabled;
            case 101:
                return !adType101Disabled;
            case 112:
                return !adType112Disabled;
            case 65:
                return !adType65Disabled;
            case 83:
                return !adType83Disabled;
        }

        // Registered types with no case here are always enabled.
        return true;
    }

    public void setFiveSlotId(String slotId) {
        targetLocales68 = slotId;
    }

    public void registerDfp(String adUnitId, String adDispType, int width, int height) {
        Log.i(TAG, String.format("DFP library load OK %s", AdManagerAdView.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("21", item);

        item.put("id", adUnitId);
        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
        item.put("adDispType", adDispType);
    }

    /**
     * Compares by reference only. Passing null returns true whenever no delayed runnable is
     * stored.
     */
    public boolean isPendingTask(Runnable runnable) {
        return runnable == timeoutRunnable;
    }

    public void setImobileSlotId(String slotId) {
        targetLocales12 = slotId;
    }

    /**
     * True if any held interstitial can be shown now.
     */
    public boolean hasReadyInterstitial() {
        m adStatus = m.LOADED;
        InterstitialAds interstitialAds = this.interstitialAds;
        // && binds tighter than ||. The AdMob, Ad Manager and adUnitKey entries count as ready
        // just by being non-null, while each of the others also needs its own ready or loaded
        // check.
        if (interstitialAds.admobInterstitial != null
                || interstitialAds.admobInterstitialSecond != null
                || interstitialAds.admobInterstitialThird != null
                || interstitialAds.adManagerInterstitial != null
                || interstitialAds.adManagerInterstitialSecond != null
                || interstitialAds.adUnitKey != null
                || this.interstitialAds.maioInterstitial != null
                && this.interstitialAds.maioInterstitial.isReady()
                || this.interstitialAds.maioInterstitialSecond != null
                && this.interstitialAds.maioInterstitialSecond.isReady()
                || this.interstitialAds.maioInterstitialThird != null
                && this.interstitialAds.maioInterstitialThird.isReady()
                || this.interstitialAds.zucksInterstitial != null
                && this.interstitialAds.zucksInterstitial.isLoaded()
                || this.interstitialAds.zucksFullscreenInterstitial != null
                && this.interstitialAds.zucksFullscreenInterstitial.isLoaded()
                || this.interstitialAds.adgInterstitial != null
                && this.interstitialAds.adgInterstitial.isReady()
                || this.interstitialAds.adgInterstitialSecond != null
                && this.interstitialAds.adgInterstitialSecond.isReady()
                || this.interstitialAds.adgInterstitialThird != null
                && this.interstitialAds.adgInterstitialThird.isReady()
                || this.interstitialAds.fiveInterstitial != null
                && this.interstitialAds.fiveInterstitial.d() == adStatus
                || this.interstitialAds.fiveInterstitialSecond != null
                && this.interstitialAds.fiveInterstitialSecond.d() == adStatus
                || this.interstitialAds.fiveInterstitialThird != null
                && this.interstitialAds.fiveInterstitialThird.d() == adStatus
                || this.interstitialAds.facebookInterstitial != null
                && this.interstitialAds.facebookInterstitial.isAdLoaded()
                || this.interstitialAds.facebookInterstitialSecond != null
                && this.interstitialAds.facebookInterstitialSecond.isAdLoaded()
                || this.interstitialAds.facebookInterstitialThird != null
                && this.interstitialAds.facebookInterstitialThird.isAdLoaded()) {
            return true;
        }
        // The two alternate AdGeneration interstitials are checked last. They also need isReady().
        return this.interstitialAds.adgInterstitialAlt != null
                && this.interstitialAds.adgInterstitialAlt.isReady()
                || this.interstitialAds.adgInterstitialAlt2 != null
                && this.interstitialAds.adgInterstitialAlt2.isReady();
    }

    public void setAdgeneration2Locales(String id) {
        targetLocales76 = id;
    }

    public void loadBannerType73(String placementId, boolean balanced) {
        registerFacebookAd(73, placementId, balanced, 0, 0, "BANNER");
    }

    public void setPlacementWeight87(float ratio) {
        placementWeight87 = ratio;
    }

    public void loadBannerType73Sized(String placementId, boolean balanced, int width, int height) {
        registerFacebookAd(73, placementId, balanced, width, height, "BANNER");
    }

    public void setPlacementWeight89(float ratio) {
        placementWeight89 = ratio;
    }

    public void loadBannerType73Layout(String placementId, boolean balanced, int width, int height, String layout) {
        registerFacebookAd(73, placementId, balanced, width, height, layout);
    }

    /**
     * Pauses and stops ads without destroying them. destroy() does the full teardown.
     */
    public void release() {
        // adReady is static, so this clears readiness for every instance.
        this.adReady = false;
        // sHandler is static and is dereferenced here, so it must be set whenever sharedRunnable is
        // non-null.
        if (this.sharedRunnable != null) {
            sHandler.removeCallbacks(this.sharedRunnable);
            this.sharedRunnable = null;
        }

        if (this.interstitialAds != null && this.interstitialAds.adUnitKey != null) {
            h_2.y(this.interstitialAds.adUnitKey);
        }

        if (this.fallbackInterstitial != null && this.fallbackInterstitial.adUnitKey != null) {
            h_2.y(this.fallbackInterstitial.adUnitKey);
        }

        // Both banner holders are walked the same way. Each must be non-null, as set by the field
        // initializers.
        BannerAds[] bannerArr = {this.bannerAds, this.loadingBannerAds};
        for (BannerAds bannerAds : bannerArr) {
            if (bannerAds.admobBanner != null) {
                bannerAds.admobBanner.pause();
            }

            if (bannerAds.admobBannerSecond != null) {
                bannerAds.admobBannerSecond.pause();
            }

            if (bannerAds.admobBannerThird != null) {
                bannerAds.admobBannerThird.pause();
            }

            if (bannerAds.adManagerBanner != null) {
                bannerAds.adManagerBanner.pause();
            }

            if (bannerAds.adManagerBannerSecond != null) {
                bannerAds.adManagerBannerSecond.pause();
            }

            if (bannerAds.adUnitKey != null) {
                h_2.y(bannerAds.adUnitKey);
            }

            if (bannerAds.adgBanner != null) {
                bannerAds.adgBanner.stop();
            }

            if (bannerAds.adgBannerSecond != null) {
                bannerAds.adgBannerSecond.stop();
            }

            if (bannerAds.adgBannerThird != null) {
                bannerAds.adgBannerThird.stop();
            }
        }

    }

    public void setPlacementWeight45(float ratio) {
        placementWeight45 = ratio;
    }

    public void loadBannerType74(String placementId, boolean balanced) {
        registerFacebookAd(74, placementId, balanced, 0, 0, "BANNER");
    }

    public void setPlacementWeight76(float ratio) {
        placementWeight76 = ratio;
    }

    public void loadBannerType74Sized(String placementId, boolean balanced, int width, int height) {
        registerFacebookAd(74, placementId, balanced, width, height, "BANNER");
    }

    public void setPlacementWeight77(float ratio) {
        placementWeight77 = ratio;
    }

    public void loadBannerType74Layout(String placementId, boolean balanced, int width, int height, String layout) {
        registerFacebookAd(74, placementId, balanced, width, height, layout);
    }

    /**
     * Full teardown: interstitials of both holders, banner runnables, both banner holders, then
     * the delayed task.
     */
    public void destroy() {
        h_2.g();
        this.interstitialAds.destroyAll();
        if (this.fallbackInterstitial != null) {
            this.fallbackInterstitial.destroyAll();
        }
        // Dropping these references means no later banner task is reachable from this instance.
        this.primaryCallback = null;
        this.secondaryCallback = null;
        this.tapAllTarget = null;
        clearBannerAds(null, this.bannerAds, null);
        clearBannerAds(null, this.loadingBannerAds, null);
        cancelTimeout(false);
    }

    public void setMinIntervalSec(float interval) {
        // The value is stored in placementWeight1. This class has no other field for it.
        placementWeight1 = interval;
    }

    public void loadBannerType75(String placementId, boolean balanced) {
        registerFacebookAd(75, placementId, balanced, 0, 0, "BANNER");
    }

    public void setAdmob2Weight(float interval) {
        placementWeight24 = interval;
    }

    public void loadBannerType75Sized(String placementId, boolean balanced, int width, int height) {
        registerFacebookAd(75, placementId, balanced, width, height, "BANNER");
    }

    public void setAdmob3Weight(float interval) {
        placementWeight65 = interval;
    }

    public void loadBannerType75Layout(String placementId, boolean balanced, int width, int height, String layout) {
        registerFacebookAd(75, placementId, balanced, width, height, layout);
    }

    /**
     * Re-enables every type gated in isAdTypeEnabled and rewinds the priority walk, so the next
     * nextAdType starts from the head of the list.
     */
    public void resetAdTypeFlags() {
        this.adType1Disabled = false;
        this.adType24Disabled = false;
        this.adType65Disabled = false;
        this.adType56Disabled = false;
        this.adType12Disabled = false;
        this.adType64Disabled = false;
        this.adType21Disabled = false;
        this.adType83Disabled = false;
        this.adType22Disabled = false;
        this.adType23Disabled = false;
        this.adType25Disabled = false;
        this.adType29Disabled = false;
        this.adType45Disabled = false;
        this.adType76Disabled = false;
        this.adType77Disabled = false;
        this.adType46Disabled = false;
        this.adType47Disabled = false;
        this.adType48Disabled = false;
        this.adType49Disabled = false;
        this.adType50Disabled = false;
        this.adType51Disabled = false;
        this.adType52Disabled = false;
        this.adType53Disabled = false;
        this.adType54Disabled = false;
        this.adType55Disabled = false;
        this.adType63Disabled = false;
        this.adType96Disabled = false;
        this.adType97Disabled = false;
        this.adType68Disabled = false;
        this.adType101Disabled = false;
        this.adType112Disabled = false;
        this.adType73Disabled = false;
        this.adType74Disabled = false;
        this.adType75Disabled = false;
        this.adType80Disabled = false;
        this.adType81Disabled = false;
        this.adType82Disabled = false;
        this.ad87Closed = false;
        this.ad89Closed = false;
        // Without this rewind, nextAdType keeps returning -1 after one full pass.
        this.nextPriorityIndex = 0;
    }

    public void setPlacementWeight25(float ratio) {
        placementWeight25 = ratio;
    }

    public void registerFanNative(int adType, String placementId, String adFormat, String titleColor, String descriptionColor, String installButtonColor, String installButtonTextColor, String socialContextColor, String sponsoredTextColor, String backgroundColor, int width, int height) {
        Log.i(TAG, String.format("FAN native library load OK %s", NativeAd.class.toString()));

        final MyListItem item = new MyListItem();
        adItems.put("" + adType, item);

        item.put("placementId", placementId);
        item.put("layout", adFormat);

        if (titleColor != null)
            item.put("titleColor", titleColor);
        if (descriptionColor != null)
            item.put("descriptionColor", descriptionColor);
        if (installButtonColor != null)
            item.put("installButtonColor", installButtonColor);
        if (installButtonTextColor != null)
            item.put("installButtonTextColor", installButtonTextColor);
        if (socialContextColor != null)
            item.put("socialContextColor", socialContextColor);
        if (sponsoredTextColor != null)
            item.put("sponsoredTextColor", sponsoredTextColor);
        // The background colour argument is stored under the "backgroundFile" key.
        if (backgroundColor != null)
            item.put("backgroundFile", backgroundColor);

        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
        // FAN native items are always registered as BANNER, whatever the layout.
        item.put("adDispType", "BANNER");
    }

    /**
     * Walks the priority list for the current locale (or the "*" fallback) and returns the
     * next enabled ad type, or -1 when the list is exhausted.
     */
    public int nextAdType() {
        // Without a priority map, nothing is requested and the result is -1.
        if (adPriorityByLocale != null) {
            String locale = Locale.getDefault().toString();
            String[] priorities = adPriorityByLocale.get(locale);
            // Falls back to "*" only when the locale has no list or an empty one. A locale list
            // that has been fully used does not fall through to "*".
            if (priorities == null || priorities.length < 1) {
                priorities = adPriorityByLocale.get("*");
            }
            if (priorities != null && this.nextPriorityIndex < priorities.length) {
                Log.i(TAG, "ad priority " + this.nextPriorityIndex);
                int index = this.nextPriorityIndex;
                String name = priorities[index];
                // nextPriorityIndex advances before the entry is validated, so a rejected entry is
                // skipped for good until a reset. This also bounds the recursion by the list
                // length.
                this.nextPriorityIndex = index + 1;
                try {
                    // A name whose convertKey result is not a decimal integer ends up in the catch
                    // below.
                    int adType = Integer.valueOf(convertKey(name));
                    if (!isAdTypeEnabled(adType)) {
                        Log.i(TAG, "ad priority error invalid ad type=" + adType);
                        // Example: with three entries where the first two are disabled, one call
                        // recurses twice, returns the third type, and leaves nextPriorityIndex at 3. The
                        // next call returns -1.
                        return nextAdType();
                    }
                    Log.i(TAG, String.format("request ad %s %s", name, adTag));
                    return adType;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    Log.i(TAG, "ad priority error invalid name=" + name);
                    // A bad name is skipped the same way as a disabled type.
                    return nextAdType();
                }
            }
        }
        // -1 means the list is exhausted or no map is set.
        return -1;
    }

    public void setPlacementWeight21(float ratio) {
        placementWeight21 = ratio;
    }

    public void registerFiveType68(String appId, String unitId, boolean isTest, boolean hasSound, boolean isCustomLayout, int width, int height, String adDispType) {
        Log.i(TAG, String.format("FIVE library load OK %s", e.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("68", item);

        item.put("appId", appId);
        item.put("slotId", unitId);
        item.put("testMode", Boolean.toString(isTest));
        item.put("sound", Boolean.toString(hasSound));
        item.put("customLayout", Boolean.toString(isCustomLayout));

        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
        item.put("adDispType", adDispType);
    }

    public void setAppId(String str) {
        appId = str;
    }

    public void setPlacementWeight73(float ratio) {
        placementWeight73 = ratio;
    }

    public void registerFiveType101(String appId, String unitId, boolean isTest, boolean hasSound, boolean isCustomLayout, int width, int height, String adDispType) {
        Log.i(TAG, String.format("FIVE library load OK %s", e.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("101", item);

        item.put("appId", appId);
        item.put("slotId", unitId);
        item.put("testMode", Boolean.toString(isTest));
        item.put("sound", Boolean.toString(hasSound));
        item.put("customLayout", Boolean.toString(isCustomLayout));

        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
        item.put("adDispType", adDispType);
    }

    public void setInterstitialEnabled2(boolean enabled) {
        // Despite the setter's name, this writes skipReload on the primary interstitial holder
        // only.
        this.interstitialAds.skipReload = enabled;
    }

    public void setPlacementWeight74(float ratio) {
        placementWeight74 = ratio;
    }

    public void registerFiveType112(String appId, String unitId, boolean isTest, boolean hasSound, boolean isCustomLayout, int width, int height, String adDispType) {
        Log.i(TAG, String.format("FIVE library load OK %s", e.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("112", item);

        item.put("appId", appId);
        item.put("slotId", unitId);
        item.put("testMode", Boolean.toString(isTest));
        item.put("sound", Boolean.toString(hasSound));
        item.put("customLayout", Boolean.toString(isCustomLayout));

        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
        item.put("adDispType", adDispType);
    }

    public void setSpotId(String id) {
        adSpotId = id;
    }

    public void setPlacementWeight75(float ratio) {
        placementWeight75 = ratio;
    }

    public void registerIMobile(String publisherId, String mediaId, String spotId, int width, int height, String adDispType, boolean cacheEnabled) {
        Log.i(TAG, String.format("i-mobile library load OK %s", h_2.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("12", item);

        item.put("publiserId", publisherId);
        item.put("mediaId", mediaId);
        item.put("spotId", spotId);

        if (width > 0 && height > 0) {
            item.put("width", "" + width);
            item.put("height", "" + height);
        }
        item.put("adDispType", adDispType);

        // The cacheEnabled argument is stored under the "initialized" key.
        item.put("initialized", Boolean.toString(cacheEnabled));
    }

    public void setCallback(AdprofitCallback callback) {
        this.callback = callback;
    }

    public void setNativePercent(float per) {
        this.placementWeight80 = per;
    }

    /**
     * Registers the native item under key "64". Colors are stored only when non-null. Width and
     * height are stored only when both are positive, so a zero or negative size leaves them unset.
     */
    public void loadImobileNative(String pubId, String mediaId, String spotId,
                                  String adLayout, String strTitleColor, String strDescColor, String strPrTextColor, String strBackgroundColor,
                                  int width, int height) {
        Log.i("Adprofit", String.format("i-mobile native library load OK %s", h_2.class.toString()));
        MyListItem item = new MyListItem();
        // 広告ネットワークキーを設定
        adItems.put("64", item);
        // パラメータを設定
        item.put("publiserId", pubId);
        item.put("mediaId", mediaId);
        item.put("spotId", spotId);
        item.put("layout", adLayout);
        if (strTitleColor != null)
            item.put("titleColor", strTitleColor);
        if (strDescColor != null)
            item.put("descriptionColor", strDescColor);
        if (strPrTextColor != null)
            item.put("prTextColor", strPrTextColor);
        if (strBackgroundColor != null)
            item.put("backgroundColor", strBackgroundColor);
        if (width > 0 && height > 0) {
            item.put("width", width + "");
            item.put("height", height + "");
        }

        // 広告表示タイプを設定
        item.put("adDispType", "BANNER");
    }

    public void setMaio3Locales(String target) {
        this.targetLocales97 = target;
    }

    public void setImobileWeight(float per) {
        this.placementWeight12 = per;
    }

    /**
     * Registers under key "22" with display type BANNER.
     */
    public void loadImobileWeb(String script, int width, int height) {
        Log.i("Adprofit", "ImobileWeb load OK");
        MyListItem item = new MyListItem();
        // 広告ネットワークキーを設定
        adItems.put("22", item);
        // パラメータを設定
        item.put("url", "" + script);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", "BANNER");
    }

    public void setAps2Locales(String target) {
        this.targetLocales89 = target;
    }

    public void setMedibaWebPercent(float per) {
        this.placementWeight29 = per;
    }

    /**
     * The filter field numbers do not follow the WebView setter numbers. Each setter writes only
     * the field shown.
     */
    public void setWebView2Target(String target) {
        this.targetLocales22 = target;
    }

    public void setAdxWeight(float per) {
        this.placementWeight83 = per;
    }

    public void loadAdType63(String appId, String adUnitId, boolean isTest, String args4) {
        registerMaio(63, appId, adUnitId, isTest, args4);
    }

    public void setWebView3Target(String target) {
        this.targetLocales23 = target;
    }

    public void setWebView1Percent(float per) {
        this.placementWeight46 = per;
    }

    public void loadAdType96(String appId, String adUnitId, boolean isTest, String args4) {
        registerMaio(96, appId, adUnitId, isTest, args4);
    }

    public void setWebView4Target(String target) {
        this.targetLocales77 = target;
    }

    public void setWebView2Percent(float per) {
        this.placementWeight47 = per;
    }

    public void loadAdType97(String appId, String adUnitId, boolean isTest, String args4) {
        registerMaio(97, appId, adUnitId, isTest, args4);
    }


    public void setNativeTarget(String target) {
        this.targetLocales83 = target;
    }

    public void setWebView3Percent(float per) {
        this.placementWeight48 = per;
    }

    /**
     * Registers under key "29" with display type BANNER.
     */
    public void loadMedibaWeb(String script, int width, int height) {
        Log.i("Adprofit", "mediba web load OK");
        MyListItem item = new MyListItem();
        // 広告ネットワークキーを設定
        adItems.put("29", item);
        // パラメータを設定
        item.put("url", "" + script);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", "BANNER");

    }

    /**
     * Parses a downloaded tab-separated config in two passes: the first handles "#--" directives
     * and the rotation and timeout settings, the second fills per-network percentages. Everything
     * is then written to preferences. in1 must be a Context, and it must be an Activity whenever
     * the body carries a "#--alert" that gets shown.
     */
    public void onFinishDownload(String body, Object in1) {
        Context context;

        context = (Context)in1;

        // The maps are rebuilt on every download, so networks, params or priorities missing from
        // this body do not carry over from the previous one.
        weightByAdType = new HashMap<String, Float>();
        targetLocalesByAdType = new HashMap<String, String>();
        m_ad_priority = new HashMap<String, String[]>();

        {
            // ネットワークオペレーター名を取得
            String networkOperatorName = null;
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                networkOperatorName = tm.getNetworkOperatorName();
            }

            // アプリ定義外項目、優先順位の処理
            int lineNumber = -1;
            String[] lines = body.split("\n");
            for (String line : lines) {
                ++lineNumber;
                // 配信頻度(Rotation指定):要素１にadprofitRotation、要素２に配信指定秒数
                String[] items = line.split("\t");
                // Integer.valueOf throws NumberFormatException on a non-integer value, which ends
                // the whole parse before anything is saved.
                if (items.length >= 2 && "adprofitRotation".equals(items[0])) {
                    rotationIntervalSec = Integer.valueOf(items[1]);
                }
                // Timeout指定:要素１にadprofitTimeoutSec、要素２に配信指定秒数
                if (items.length >= 2 && "adprofitTimeoutSec".equals(items[0])) {
                    loadTimeoutSec = Integer.valueOf(items[1]);
                }
                // items[0] always exists because split returns at least one element, even for an
                // empty line.
                if (items[0].startsWith("#--")) {
                    // lineNumber tracks the for-each position, so lines[lineNumber] is the current
                    // line.
                    if (lines[lineNumber].startsWith("#--notification ") || lines[lineNumber].startsWith("#--alert ")) {
                        boolean isAlert = lines[lineNumber].startsWith("#--alert ");
                        // 共有設定
                        SharedPreferences prefs = context.getSharedPreferences("adprofitc", Context.MODE_PRIVATE);

                        // The first "#--alert" ever seen only sets the flag and is not shown.
                        // "#--notification" lines skip this gate.
                        boolean notificationExist = prefs.getBoolean("notification.exist", false);
                        if (isAlert && notificationExist == false) {
                            Log.i("adprofit", "error #--notification 初回起動時は無視");
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putBoolean("notification.exist", true);
                            ed.commit();
                        } else {
                            // With no stored revision this is -1. A directive shown once has its
                            // rev saved, so the same rev never shows again.
                            int savedRev = prefs.getInt("notification.rev", -1);
                            String items2[] = lines[lineNumber].split(" ");
                            if (items2.length >= 2) {
                                String urlText = isAlert ? null : mNotificationUrl;
                                String localizedUrlText = "";
                                String openText = null;
                                String cancelText = "Cancel";
                                boolean passed = true;
                                int rev = -1;
                                // Tokens are split on single spaces. The leading "#--alert" or
                                // "#--notification" token matches no prefix and is ignored. Any
                                // failing token stops the loop and rejects the whole directive.
                                for (String item : items2) {
                                    if (item.startsWith("rev.")) {
                                        // 指定されたリビジョンが既存と同じならアラートしない
                                        try {
                                            // A rev that does not parse rejects the directive
                                            // rather than showing it without a revision.
                                            rev = Integer.valueOf(item.substring(4));
                                            if (savedRev == rev) {
                                                passed = false;
                                                break;
                                            }
                                        } catch (Exception e) {
                                            passed = false;
                                            break;
                                        }
                                    } else
                                    if (item.startsWith("url=")) {
                                        urlText = item.substring(4);
                                    } else
                                    if (item.startsWith("target")) {
                                        // "target>=1.2" gives target ">=1.2", comparator ">=" and
                                        // version "1.2". "target<1.2" gives comparator "<". Every
                                        // target token must match.
                                        String target = item.substring(6);
                                        String appver = MyHelpers.getAppVersion(context);
                                        int targetVerIndex = target.length() > 2 && target.charAt(1) == '=' ? 2 : 1;
                                        String comparator = target.substring(0, targetVerIndex);
                                        String targetVer = target.substring(targetVerIndex);
                                        // 比較演算子が不明な場合も対象外とする
                                        int cmp = compareVersions(appver, targetVer);
                                        boolean matched = comparator.equals("<") ? cmp < 0
                                                : comparator.equals("<=") ? cmp <= 0
                                                : comparator.equals(">") ? cmp > 0
                                                : comparator.equals(">=") ? cmp >= 0
                                                : comparator.equals("=") && cmp == 0;
                                        if (!matched) {
                                            passed = false;
                                            break;
                                        }
                                    }
                                }
                                // A directive is shown only with a parsed rev. A notification also
                                // needs a URL, either mNotificationUrl or a url= token.
                                if (passed && (isAlert || urlText != null) && rev != -1) {
                                    if (isAlert) {
                                        openText = urlText != null && urlText.length() > 0 ? "Open" : null;
                                        // Japanese text is chosen only when the default locale is
                                        // exactly ja_JP. A plain "ja" locale gets the English
                                        // strings.
                                        if (Locale.JAPAN.toString().equals(Locale.getDefault().toString())) {
                                            if (urlText != null && urlText.length() > 0) {
                                                openText = "開く";
                                            }
                                        }
                                    }
                                    StringBuffer buf = new StringBuffer();
                                    String jsen, cTagStart, oTagStart, uTagStart;
                                    jsen = Locale.JAPAN.equals(Locale.getDefault()) ? "#ja " : "#en ";
                                    // For Japanese these become "#cancel#ja ", "#open#ja " and
                                    // "#url#ja ".
                                    cTagStart = String.format("#cancel%s", jsen);
                                    oTagStart = String.format("#open%s", jsen);
                                    uTagStart = String.format("#url%s", jsen);
                                    // Reads the block after the directive up to the first line
                                    // starting with "#-end-", or to the end of the body. Any
                                    // "#-end-..." marker, such as "#-end-app-params", also ends
                                    // this block. The block lines start with "#", so the second
                                    // pass skips them.
                                    for (int i = lineNumber + 1; i < lines.length ; ++i) {
                                        String line2 = lines[i];
                                        if (line2.startsWith("#-end-")) {
                                            break;
                                        } else
                                        if (line2.startsWith(jsen)) {
                                            // Alert message lines are joined with newlines.
                                            // Notification lines are joined with no separator.
                                            if (isAlert && buf.length() > 0) {
                                                buf.append("\n");
                                            }
                                            buf.append(line2.substring(jsen.length()));
                                        } else
                                        if (line2.startsWith(cTagStart)) {
                                            cancelText = line2.substring(cTagStart.length());
                                        } else
                                        if (line2.startsWith(oTagStart)) {
                                            openText = line2.substring(oTagStart.length());
                                        } else
                                        if (line2.startsWith(uTagStart)) {
                                            localizedUrlText = line2.substring(uTagStart.length());
                                        }
                                    }
                                    String messageText = buf.toString();
                                    // The revision is saved before the alert is shown. A directive
                                    // skipped because the activity is finishing is still marked as
                                    // seen. For notifications, only the revision is stored here.
                                    if (messageText.length() > 0 || localizedUrlText.length() > 0) {
                                        SharedPreferences.Editor ed = prefs.edit();
                                        ed.putInt("notification.rev", rev);
                                        ed.commit();
                                        if (isAlert) {
                                            // Throws ClassCastException if the context is not an
                                            // Activity.
                                            final Activity activity = (Activity) context;
                                            if (activity.isFinishing()) {
                                                // Moves on to the next body line of the outer loop.
                                                continue;
                                            }
                                            // Final copies are needed so the anonymous Runnable
                                            // and listeners can capture them.
                                            final String fUrlText = urlText;
                                            final String fLocalizedUrlText = localizedUrlText;
                                            final String fCancelText = cancelText;
                                            final String fOpenText = openText;
                                            final String fMessageText = messageText;
                                            // The dialog is built on the UI thread, whichever
                                            // thread delivered the download.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A localized URL from the "#url" line takes
                                                    // precedence over the url= token.
                                                    final String openUrl = fLocalizedUrlText.length() > 0 ? fLocalizedUrlText : fUrlText;
                                                    new AlertDialog.Builder(activity)
                                                            .setMessage(fMessageText)
                                                            .setNegativeButton(fCancelText, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                }
                                                            })
                                                            .setPositiveButton(fOpenText, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    if (openUrl != null && openUrl.length() > 0) {
                                                                        Intent urlCallIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                                                                        activity.startActivity(urlCallIntent);
                                                                    }
                                                                }
                                                            })
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } else
                    if (lines[lineNumber].startsWith("#--app-params ")) {
                        // Only "# " lines up to "#-end-app-params" count. Each has the prefix
                        // stripped and a newline appended.
                        String[] items2 = lines[lineNumber].split(" ");
                        if (items2.length >= 2) {
                            String key = items2[1];
                            StringBuffer buf = new StringBuffer();
                            for (int i = lineNumber + 1; i < lines.length; ++i) {
                                String line2 = lines[i];
                                if (line2.startsWith("#-end-app-params")) {
                                    break;
                                } else if (line2.startsWith("# ")) {
                                    buf.append(line2.substring(2));
                                    buf.append("\n");
                                }
                            }
                            String params = buf.toString();
                            // An empty block removes any stored params for the key instead of
                            // saving an empty string.
                            if (params.length() <= 0) {
                                // クリアする
                                SharedPreferences sp = context.getSharedPreferences(new StringBuilder().append("adprofitc").append(adTag).toString(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.remove("app-params-" + key);
                                ed.commit();
                            } else {
                                // 共有設定に保存
                                SharedPreferences sp = context.getSharedPreferences(new StringBuilder().append("adprofitc").append(adTag).toString(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("app-params-" + key, params);
                                ed.commit();
                            }
                        }
                    } else
                    if (lines[lineNumber].startsWith("#--ad-priority")) {
                        // 広告優先順位
                        HashMap<String, String[]> ad_priority = new HashMap<String, String[]>();

                        for (int i = lineNumber + 1; i < lines.length; ++i) {
                            String line2 = lines[i];
                            if (line2.startsWith("#-end-ad-priority")) {
                                break;
                            } else {
                                String[] items3 = line2.split(" ");
                                if (items3.length >= 2) {   // 少なくとも2つ要素がある行を有効とする（#ja ... とか）
                                    String adPriorityLocale = items3[0].substring(1);
                                    String[] arr = items3[1].split(",");
                                    ad_priority.put(adPriorityLocale, arr);
                                } else {
                                    break;
                                }
                            }
                        }
                        m_ad_priority = ad_priority;
                    }
                }
            }

            // 広告割合順次設定

            if (callback != null)
                callback.onStartCalcPercentage(this);

            for (String line : lines) {
                String[] items = line.split("\t");
                if (items[0].startsWith("#--"))
                    continue;

                // Rows need at least four tab fields: a network name in [1], comma-separated
                // percentages in [2], and comma-separated carrier or locale keys in [3].
                // Percentages and keys are parallel lists. A key with no percentage at the same
                // index throws ArrayIndexOutOfBoundsException.
                if (items.length >= 4 && !items[0].startsWith("#")) {
                    // 広告ネットワークキーを取得
                    String item2 = items[1];
                    String key = convertKey(item2);
                    String[] percentges = items[2].split(",");
                    Float percentge0 = Float.valueOf(percentges[0]);
                    String item4 = items[3];
                    // A negative first percentage drops the row whatever its keys say.
                    if (percentge0 >= 0) {
                        String[] keys = item4.split(",");
                        // Precedence is carrier name, then exact device locale, then "*". With
                        // keys "ja_JP,en_US,*" and percentages "30,50,10", en_US gets 50 and fr_FR
                        // gets 10. With no match and no "*", the network gets no entry. A later
                        // row for the same network overwrites an earlier one.
                        if (networkOperatorName != null) {
                            int pos = Arrays.asList(keys).indexOf(networkOperatorName);
                            if (pos >= 0) {
                                new StringBuilder().append("carrier percentage weightByAdType => ").append(Float.valueOf(percentges[pos])).toString();
                                targetLocalesByAdType.put("Locale_" + key, keys[pos]);
                                weightByAdType.put(key, Float.valueOf(percentges[pos]));
                                continue;
                            }
                        }

                        int pos = Arrays.asList(keys).indexOf(Locale.getDefault().toString());
                        if (pos >= 0) {
                            new StringBuilder().append("device percentage weightByAdType => ").append(Float.valueOf(percentges[pos])).toString();
                            targetLocalesByAdType.put("Locale_" + key, keys[pos]);
                            weightByAdType.put(key, Float.valueOf(percentges[pos]));
                        } else {
                            pos = Arrays.asList(keys).indexOf("*");
                            if (pos >= 0) {
                                new StringBuilder().append("* percentage weightByAdType => ").append(Float.valueOf(percentges[pos])).toString();
                                targetLocalesByAdType.put("Locale_" + key, keys[pos]);
                                weightByAdType.put(key, Float.valueOf(percentges[pos]));
                            }
                        }
                    }
                }
            }

            // clear() discards every previously saved percentage, so a network dropped from the
            // config stops being stored.
            SharedPreferences sp = context.getSharedPreferences("adprofit" + adTag, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.clear();
            ed.putLong("prevDate", System.currentTimeMillis());
            ed.putInt("adprofitRotation", rotationIntervalSec);
            ed.putInt("adprofitTimeoutSec", loadTimeoutSec);
            // Percentages are stored as floats under the bare network key. The matched carrier or
            // locale is stored as a string under "Locale_" plus the key.
            for (Map.Entry<String, Float> entry : weightByAdType.entrySet()) {
                ed.putFloat(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : targetLocalesByAdType.entrySet()) {
                ed.putString(entry.getKey(), entry.getValue());
            }
            // 広告優先順位
            StringBuffer buf = new StringBuffer();
            // Produces "adPriorityLocales" like "ja,en," and "adPriority_ja" like "46,47,22,",
            // both with a trailing comma. Locale order follows HashMap iteration and is
            // unspecified.
            for (Map.Entry<String, String[]> e : m_ad_priority.entrySet()) {
                String locale = e.getKey();
                buf.append(locale+",");
                StringBuffer buf2 = new StringBuffer();
                String[] adids = e.getValue();
                for (String adid : adids) {
                    buf2.append(adid+",");
                }
                String ss = buf2.toString();
                ed.putString("adPriority_"+locale, ss);
            }
            ed.putString("adPriorityLocales", buf.toString());
            ed.putString("deviceLocale", Locale.getDefault().toString());
            // commit() writes synchronously, so the values are on disk when this returns.
            ed.commit();
        }
    }

    /** Compares versions part by part, numerically where both parts are numbers ("1.10" > "1.9"). */
    private static int compareVersions(String v1, String v2) {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            int c = a.matches("\\d+") && b.matches("\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public void setAdmob3Locales(String target) {
        this.targetLocales65 = target;
    }

    public void setWebView5Percent(float per) {
        this.placementWeight22 = per;
    }

    /**
     * Registers under key "23" with display type BANNER.
     */
    public void loadNendWeb(String script, int width, int height) {
        Log.i("Adprofit", "nend web load OK");
        MyListItem item = new MyListItem();
        // 広告ネットワークキーを設定
        adItems.put("23", item);
        // パラメータを設定
        item.put("url", "" + script);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", "BANNER");
    }

    public void setDfpLocales(String target) {
        this.targetLocales21 = target;
    }

    public void setVideoPercent(float per) {
        this.placementWeight96 = per;
    }

    /**
     * WebView 1 through 10 register under keys "46" through "55" in order. The display type is
     * passed through as given.
     */
    public void loadWebView1(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 1 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("46", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setAmoadWebLocales(String target) {
        this.targetLocales25 = target;
    }

    public void setInterstitialPercent(float per) {
        this.placementWeight63 = per;
    }

    public void loadWebView10(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 10 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("55", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setFanLocales(String target) {
        this.targetLocales73 = target;
    }

    public void setWebView7Percent(float per) {
        this.placementWeight52 = per;
    }

    public void loadWebView2(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 2 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("47", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setVideoTarget(String target) {
        this.targetLocales29 = target;
    }

    public void setRewardPercent(float per) {
        this.placementWeight97 = per;
    }

    public void loadWebView3(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 3 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("48", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setImobileLocales(String target) {
        this.targetLocales12 = target;
    }

    public void setWebView4Percent(float per) {
        this.placementWeight49 = per;
    }

    public void loadWebView4(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 4 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("49", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setWebView8Target(String target) {
        this.targetLocales68 = target;
    }

    public void setWebView6Percent(float per) {
        this.placementWeight51 = per;
    }

    public void loadWebView5(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 5 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("50", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setFan3Locales(String target) {
        this.targetLocales75 = target;
    }

    public void setWebView8Percent(float per) {
        this.placementWeight53 = per;
    }

    public void loadWebView6(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 6 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("51", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setWebView10Target(String target) {
        this.targetLocales64 = target;
    }

    public void setBannerPercent(float per) {
        this.placementWeight55 = per;
    }

    public void loadWebView7(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 7 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("52", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setInterstitialTarget(String target) {
        this.targetLocales112 = target;
    }

    public void setWebView9Percent(float per) {
        this.placementWeight54 = per;
    }

    public void loadWebView8(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 8 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("53", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public void setFan2Locales(String target) {
        this.targetLocales74 = target;
    }

    public void setWebView10Percent(float per) {
        this.placementWeight55 = per;
    }

    public void loadWebView9(String urlString, String dispType, int width, int height) {
        Log.i("Adprofit", "WebView 9 ok");
        MyListItem item = new MyListItem();

        // 広告ネットワークキーを設定
        adItems.put("54", item);

        item.put("url", "" + urlString);
        item.put("width", "" + width);
        item.put("height", "" + height);
        // 広告表示タイプを設定
        item.put("adDispType", dispType);
    }

    public interface AdprofitOpenAdCallback {
        void onAdLoaded();

        void onFailedToLoadAd();

        void onComplete();
    }

    /**
     * Holds only weak references, so a pending load does not keep the Activity or Adprofit alive.
     * currentInstance is the instance handed to the interstitial activity.
     */
    protected static class AdprofitInterstitial {
        protected static AdprofitInterstitial currentInstance;

        protected View adView;
        private WeakReference<Adprofit> adprofitRef;
        private WeakReference<Activity> activityRef;
        private boolean shouldShow;

        /**
         * Keeps a weak reference to the interstitial, so a late WebView callback after it is gone
         * returns without effect.
         */
        private static class LoadedCallback {
            private WeakReference<AdprofitInterstitial> interstitialRef;

            public LoadedCallback(AdprofitInterstitial interstitial) {
                interstitialRef = new WeakReference<AdprofitInterstitial>(interstitial);
            }

            /** For a callback that is not an interstitial's (the "Large" web banner). */
            LoadedCallback() {
            }

            /**
             * The adType argument is not read here. The view is kept on the instance whether or
             * not it is shown now.
             */
            protected void onAdViewLoaded(View adView, int adType) {
                final AdprofitInterstitial interstitial = interstitialRef.get();
                if (interstitial == null) {
                    return;
                }
                String message = "loaded interstitial adView " + interstitial.adView;
                interstitial.adView = adView;
                if (interstitial.shouldShow) {
                    // lastShownTime is stamped before the activity is launched, so it is already
                    // set when the launch happens.
                    InterstitialAds.lastShownTime = System.currentTimeMillis();
                    AdprofitInterstitial.launchInterstitialActivity(interstitial);

                    final Adprofit adprofit = interstitial.adprofitRef.get();
                    final Activity activity = interstitial.activityRef.get();
                    if (adprofit == null || activity == null) {
                        return;
                    }
                    // skipReload is read after recalculate, so whatever recalculate leaves there
                    // decides whether a new ad is requested.
                    Adprofit.recalculate(adprofit);
                    if (!adprofit.interstitialAds.skipReload) {
                        // The reset has to come before showAd for it to affect that request.
                        adprofit.resetAdTypeFlags();

                        AdprofitAnalyzeAds.logEvent(activity.getApplicationContext(), "AdsTapAll");
                        adprofit.showAd(activity, null);
                    }
                }
            }

            protected void onLoadFailed() {
                final AdprofitInterstitial interstitial = interstitialRef.get();
                if (interstitial == null) {
                    return;
                }
                final Adprofit adprofit = interstitial.adprofitRef.get();
                final Activity activity = interstitial.activityRef.get();
                if (adprofit == null || activity == null) {
                    return;
                }
                // On failure the flags are synced with true before showAd, so the next request
                // sees them.
                adprofit.syncInterstitialFlags(true);
                adprofit.showAd(activity, null);
            }
        }

        AdprofitInterstitial(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        protected void notifyClosed() {
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            adprofit.runSecondaryCallback();
        }

        protected void notifyShown() {
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            adprofit.runPrimaryCallback();
        }

        /**
         * Both values stamp lastShownTime; only false releases currentInstance.
         */
        protected void setActive(boolean active) {
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            adprofit.interstitialAds.isShowing = active;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            if (!active) {
                currentInstance = null;
            }
        }

        /**
         * isShowing and currentInstance are set before startActivity so
         * AdprofitInterstitialActivity can pick up this instance when it starts. If either weak
         * reference is gone, nothing is launched and no state changes.
         */
        static void launchInterstitialActivity(AdprofitInterstitial interstitial) {
            final Activity activity = interstitial.activityRef.get();
            if (activity == null) {
                return;
            }
            final Intent intent = new Intent(activity, AdprofitInterstitialActivity.class);
            final Adprofit adprofit = interstitial.adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            adprofit.interstitialAds.isShowing = true;
            currentInstance = interstitial;
            activity.startActivity(intent);
        }
    }

    /**
     * With loadedCallback set, the page belongs to an AdprofitInterstitial and results go to that
     * callback. With it null, the view sits in group and errors are handled here.
     */
    static class AdprofitNormalWebViewClient extends WebViewClient {
        private WeakReference<View> viewRef;
        private WeakReference<Adprofit> adprofitRef;
        private WeakReference<Activity> activityRef;
        private WeakReference<ViewGroup> groupRef;
        private int adType;
        public AdprofitInterstitial.LoadedCallback loadedCallback;
        boolean pageFinished;

        public AdprofitNormalWebViewClient(Adprofit adprofit, View adView, Activity activity, ViewGroup group, int adType) {
            super();
            viewRef = new WeakReference<View>(adView);
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            this.adType = adType;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // pageFinished is set before either branch, even when the owner is already gone.
            pageFinished = true;
            if (loadedCallback != null) {
                // The loaded callback always receives 23, whatever adType this client was built
                // with.
                loadedCallback.onAdViewLoaded(view, 23);
            } else {
                final Adprofit adprofit = adprofitRef.get();
                if (adprofit == null) {
                    return;
                }
                adprofit.resetAdTypeFlags();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (loadedCallback != null && !(loadedCallback instanceof rectangleWebAdLoadedCallback)) {
                // With an interstitial loadedCallback, types -1 and 999 return without reporting
                // failure. Every other type reports it so the interstitial path can move on.
                if (adType != -1 && adType != 999) {
                    loadedCallback.onLoadFailed();
                }
                return;
            }
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The removal is posted to the UI thread because it changes the view tree. The
            // references are read again inside the task because they may be cleared before it
            // runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = activityRef.get();
                    final Adprofit adprofit = adprofitRef.get();
                    final View adView = viewRef.get();
                    final ViewGroup group = groupRef.get();
                    if (activity == null || adprofit == null || adView == null || group == null) {
                        return;
                    }
                    // The failed view is removed and destroyed before showAd, which receives the
                    // same group.
                    group.removeView(adView);
                    MyHelpers.destroyView(adView);

                    // -1 and 999 only reset the flags; other types are marked as failed
                    // before the next ad is shown.
                    switch (adType) {
                        case -1:
                        case 999:
                            adprofit.resetAdTypeFlags();
                            return;
                        case 22:
                            adprofit.adType22Disabled = true;
                            break;
                        case 23:
                            adprofit.adType23Disabled = true;
                            break;
                        case 25:
                            adprofit.adType25Disabled = true;
                            break;
                        case 29:
                            adprofit.adType29Disabled = true;
                            break;
                        case 46:
                            adprofit.adType46Disabled = true;
                            break;
                        case 47:
                            adprofit.adType47Disabled = true;
                            break;
                        case 48:
                            adprofit.adType48Disabled = true;
                            break;
                        case 49:
                            adprofit.adType49Disabled = true;
                            break;
                        case 50:
                            adprofit.adType50Disabled = true;
                            break;
                        case 51:
                            adprofit.adType51Disabled = true;
                            break;
                        case 52:
                            adprofit.adType52Disabled = true;
                            break;
                        case 53:
                            adprofit.adType53Disabled = true;
                            break;
                        case 54:
                            adprofit.adType54Disabled = true;
                            break;
                        case 55:
                            adprofit.adType55Disabled = true;
                            break;
                        // Other types set no flag but still reach showAd below.
                        default:
                            break;
                    }
                    adprofit.showAd(activity, group);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from navigating itself. The link goes to whatever
            // app handles ACTION_VIEW, and the click is logged only while both the activity and
            // Adprofit are still alive.
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            final Activity activity = activityRef.get();
            final Adprofit adprofit = adprofitRef.get();
            if (activity != null && adprofit != null) {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open this link.
                    return true;
                }

                AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
            }
            return true;
        }
    }

    /**
     * Success and failure both continue to loadApsBanner. Failure passes a null response instead
     * of stopping, so a failure does not end the load.
     */
    private static class MyDTBAdCallback implements DTBAdCallback {
        int adSlot;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<Adprofit> adprofitRef;
        int slotParamA;
        int slotParamB;

        public MyDTBAdCallback(final int adSlot, Adprofit adprofit, Activity activity, ViewGroup group, int slotParamA, int slotParamB) {
            super();
            this.adSlot = adSlot;
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            this.slotParamA = slotParamA;
            this.slotParamB = slotParamB;
        }

        @Override
        public void onSuccess(DTBAdResponse dtbAdResponse) {
            final int adCount = dtbAdResponse.getAdCount();

            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            final ViewGroup group = groupRef.get();
            if (adprofit == null || activity == null || group == null) {
                return;
            }

            loadApsBanner(adprofit, adSlot, activity, group, slotParamA, slotParamB, dtbAdResponse);
        }

        @Override
        public void onFailure(AdError adError) {
            adError.getMessage();

            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            final ViewGroup group = groupRef.get();
            if (adprofit == null || activity == null || group == null) {
                return;
            }

            loadApsBanner(adprofit, adSlot, activity, group, slotParamA, slotParamB, null);
        }
    }

    private static class OnTimeoutCallbackAPS implements Runnable {
        int adId;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;

        public OnTimeoutCallbackAPS(int adId, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            this.adId = adId;
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            adgRef = new WeakReference<ADG>(adg);
        }

        @Override
        public void run() {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            final ViewGroup group = groupRef.get();
            final ADG adg = adgRef.get();
            if (adprofit == null || activity == null || group == null || adg == null) {
                return;
            }
            // A timeout that is no longer the pending task was cancelled or replaced, so it
            // returns here and cannot start a second fallback for the same banner.
            if (!adprofit.isPendingTask(this)) {
                return;
            }
            // The static adReady must also be true; otherwise the timeout does nothing.
            if (!adReady) {
                return;
            }

            adprofit.disableAdTypeAndShowNext(adId, activity, group, adg);
        }
    }

    private static class MyAPSListener extends ADGListener {
        int adSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;

        public MyAPSListener(int adSlot, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            super();
            this.adSlot = adSlot;
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            adgRef = new WeakReference<ADG>(adg);
        }

        @Override
        public void onReceiveAd() {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            final ViewGroup group = groupRef.get();
            final ADG adg = adgRef.get();
            if (adprofit == null || activity == null || group == null || adg == null) {
                return;
            }

            // The pending delayed work is cancelled before anything else: with true on success and
            // with false on failure.
            adprofit.cancelTimeout(true);

            // Visibility is changed on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show the received banner.
                    group.setVisibility(View.VISIBLE);
                    adg.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode error) {
            String message = "MyAPSListener onFailedToReceiveAd error=" + error;
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            final ViewGroup group = groupRef.get();
            final ADG adg = adgRef.get();
            if (adprofit == null || activity == null || group == null || adg == null) {
                return;
            }

            adprofit.cancelTimeout(false);
            // Failure passes its own slot to the same fallback the timeout uses.
            adprofit.disableAdTypeAndShowNext(adSlot, activity, group, adg);
        }

        @Override
        public void onClickAd() {
            final Activity activity = activityRef.get();
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }
    }

    private static class MyAPSInterstitialListener extends ADGInterstitialListener {
        int adSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyAPSInterstitialListener(int adSlot, Adprofit adprofit, Activity activity) {
            super();
            this.adSlot = adSlot;
            this.adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceiveAd() { // 広告受信成功
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            final InterstitialAds interstitialAds = adprofit.interstitialAds;
            // Only a show that is still wanted and not already on screen goes ahead. pendingShow
            // is cleared before show(), so a second receive callback cannot display another
            // interstitial.
            if (!interstitialAds.pendingShow || interstitialAds.isShowing) {
                return;
            }
            interstitialAds.pendingShow = false;
            long timeNow = System.currentTimeMillis();

            // Slots other than 87 and 89 have already cleared pendingShow by this point and show
            // nothing.
            if (adSlot == 89 && adprofit.interstitialAds.adgInterstitialAlt2 != null) {
                final ADGInterstitial apsInterstitial = adprofit.interstitialAds.adgInterstitialAlt2;
                // lastShownTime is stamped before show() and again after a successful show. If
                // show() returns false, isShowing is left unchanged and no callback runs.
                InterstitialAds.lastShownTime = timeNow;
                if (apsInterstitial.show()) {
                    InterstitialAds.lastShownTime = System.currentTimeMillis();
                    adprofit.interstitialAds.isShowing = true;
                    adprofit.runPrimaryCallback();
                }
                return;
            }
            if (adSlot == 87 && adprofit.interstitialAds.adgInterstitialAlt != null) {
                final ADGInterstitial apsInterstitial = adprofit.interstitialAds.adgInterstitialAlt;
                InterstitialAds.lastShownTime = timeNow;
                if (apsInterstitial.show()) {
                    InterstitialAds.lastShownTime = System.currentTimeMillis();
                    adprofit.interstitialAds.isShowing = true;
                    adprofit.runPrimaryCallback();
                }
                return;
            }
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode error) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // ad89Closed and ad87Closed let each slot fall back only once. A repeated failure
            // report for the same slot is ignored instead of calling showAd again.
            if (adSlot == 89 && !adprofit.ad89Closed) {
                adprofit.interstitialAds.adgInterstitialAlt2 = null;
                adprofit.ad89Closed = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
                return;
            }
            if (adSlot == 87 && !adprofit.ad87Closed) {
                adprofit.interstitialAds.adgInterstitialAlt = null;
                adprofit.ad87Closed = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
                return;
            }
        }

        @Override
        public void onClickAd() {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onCloseInterstitial() {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            // Close order: mark not showing and stamp the time, notify the secondary callback,
            // then recalculate and request the next ad unless skipReload is set.
            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runSecondaryCallback();

            Adprofit.recalculate(adprofit);
            if (!adprofit.interstitialAds.skipReload) {
                adprofit.showAd(activity, null);
            }
        }
    }

    private static class MyFbAdInterstitialListener implements InterstitialAdListener {
        int adSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyFbAdInterstitialListener(int adSlot, Adprofit adprofit, Activity activity) {
            this.adSlot = adSlot;
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            adError.getErrorCode();
            adError.getErrorMessage();
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            // Once a slot fails, its interstitial is nulled and the slot is flagged, so a repeat
            // error for it does nothing. adSlot holds a single value, so at most one of these
            // branches runs.
            if (adSlot == 73 && !adprofit.adType73Disabled) {
                adprofit.interstitialAds.facebookInterstitial = null;
                adprofit.adType73Disabled = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
            }
            if (adSlot == 74 && !adprofit.adType74Disabled) {
                adprofit.interstitialAds.facebookInterstitialSecond = null;
                adprofit.adType74Disabled = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
            }
            if (adSlot == 75 && !adprofit.adType75Disabled) {
                adprofit.interstitialAds.facebookInterstitialThird = null;
                adprofit.adType75Disabled = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            final InterstitialAds interstitialAds = adprofit.interstitialAds;
            // Same gate as the ADG listener: pendingShow is cleared before showing, and a slot's
            // ad is shown only if its object is still set and reports loaded.
            if (!interstitialAds.pendingShow || interstitialAds.isShowing) {
                return;
            }
            interstitialAds.pendingShow = false;
            long timeNow = System.currentTimeMillis();

            if (adSlot == 73 && adprofit.interstitialAds.facebookInterstitial != null && adprofit.interstitialAds.facebookInterstitial.isAdLoaded()) {
                InterstitialAds.lastShownTime = timeNow;
                adprofit.interstitialAds.facebookInterstitial.show();
            }
            if (adSlot == 74 && adprofit.interstitialAds.facebookInterstitialSecond != null && adprofit.interstitialAds.facebookInterstitialSecond.isAdLoaded()) {
                InterstitialAds.lastShownTime = timeNow;
                adprofit.interstitialAds.facebookInterstitialSecond.show();
            }
            if (adSlot == 75 && adprofit.interstitialAds.facebookInterstitialThird != null && adprofit.interstitialAds.facebookInterstitialThird.isAdLoaded()) {
                InterstitialAds.lastShownTime = timeNow;
                adprofit.interstitialAds.facebookInterstitialThird.show();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runSecondaryCallback();

            Adprofit.recalculate(adprofit);
            if (!adprofit.interstitialAds.skipReload) {
                adprofit.showAd(activity, null);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // For these ads, isShowing is set when the SDK reports the display, not when show() is
            // called.
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) {
                return;
            }
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.interstitialAds.isShowing = true;
            adprofit.runPrimaryCallback();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Like the banner callback, success and failure both go to loadApsInterstitial, failure with
     * a null response.
     */
    private static class MyDTBInterstitialAdCallback implements DTBAdCallback {
        int adSlot;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyDTBInterstitialAdCallback(int adSlot, Adprofit adprofit, Activity activity) {
            this.adSlot = adSlot;
            this.adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onSuccess(DTBAdResponse dtbAdResponse) {
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            loadApsInterstitial(adprofit, adSlot, activity, dtbAdResponse);
        }

        @Override
        public void onFailure(AdError adError) {
            adError.getMessage();
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            loadApsInterstitial(adprofit, adSlot, activity, null);
        }
    }

  private static class MyFbAdListener implements AdListener {

    int adSlot = 0;
    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<AdView> adViewRef = null;

    /**
     * Only weak references are held, so the ad SDK, which keeps the listener, does not keep the
     * Activity, its views or this Adprofit alive. If any of them has been collected, each callback
     * returns without doing anything.
     */
    public MyFbAdListener(int adSlot, Adprofit adprofit, Activity activity, ViewGroup adContainer, AdView adView) {
      this.adSlot = adSlot;
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.containerRef = new WeakReference<ViewGroup>(adContainer);
      this.adViewRef = new WeakReference<AdView>(adView);
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
      String info = "MyFbAdListener onError code=" + adError.getErrorCode() +
              " msg=" + adError.getErrorMessage();

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      AdView adView = adViewRef.get();

      if (adprofit == null || activity == null || adContainer == null || adView == null) return;

      // After an error, the pending timeout is cancelled and the Facebook banner path is entered
      // again with the same slot and views. This is the same call an expired timeout makes.
      adprofit.cancelTimeout(false);
      handleFanBannerFailure(adprofit, adSlot, activity, adContainer, adView);

    }


    @Override
    public void onAdLoaded(Ad ad) {
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      AdView adView = adViewRef.get();

      if (adprofit == null || activity == null || adContainer == null || adView == null) return;

      // cancelTimeout gets true after a successful load and false after an error or failure.
      adprofit.cancelTimeout(true);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Clear other ads and show the loaded one
          adprofit.clearBannerAds(adContainer, adprofit.bannerAds, adView);
          // addView throws IllegalStateException for a view that already has a parent, so an
          // AdView still attached after clearBannerAds is left where it is.
          if (adView.getParent() == null) {
            adContainer.addView(adView);
          }
          adprofit.resetAdTypeFlags();
        }
      });
    }

    @Override
    public void onAdClicked(Ad ad) {
      Activity activity = activityRef.get();
      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null || activity == null) return;

      // Clicks are recorded under the instance's adTag as it stands when the click arrives.
      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
  }

  /**
   * Scheduled as the pending task while a Facebook banner loads. It acts only if no load or error
   * callback has cancelled it first.
   */
  private static class OnTimeoutCallbackFAN implements Runnable {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<AdView> adViewRef = null;
    int adSlot = 0;

    public OnTimeoutCallbackFAN(int adSlot, Adprofit adprofit, Activity activity, ViewGroup adContainer, AdView adView) {
      this.adSlot = adSlot;
      adprofitRef = new WeakReference<Adprofit>(adprofit);
      activityRef = new WeakReference<Activity>(activity);
      containerRef = new WeakReference<ViewGroup>(adContainer);
      adViewRef = new WeakReference<AdView>(adView);
    }

    @Override
    public void run() {

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      AdView adView = adViewRef.get();

      if (adprofit == null ||
              activity == null ||
              adContainer == null ||
              adView == null) return;

      // A timeout acts only while it is still the pending task. A load or error callback that
      // arrived first has already called cancelTimeout, so a stale timeout returns without
      // touching the banner.
      if (adprofit.isPendingTask(this) == false) return;

      // adReady is static, so it gates the timeouts of every Adprofit instance at once. While it
      // is false, an expired timeout does nothing and no fallback ad is tried.
      if(!adReady) return;
      handleFanBannerFailure(adprofit, adSlot, activity, adContainer, adView);

    }

  }

  private static class MyFiveAdInterstitialViewEventListener implements FiveAdViewEventListener {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;

    public MyFiveAdInterstitialViewEventListener(int adSlot, Adprofit adprofit,
                                                 Activity activity) {
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onFiveAdStart(@NonNull FiveAdInterface adEnvironment) {
      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null) return;
      // Opening an interstitial stamps the shared lastShownTime and marks it showing before the
      // primary callback runs.
      InterstitialAds.lastShownTime = System.currentTimeMillis();
      adprofit.interstitialAds.isShowing = true;
      adprofit.runPrimaryCallback();
    }

    @Override
    public void onFiveAdViewThrough(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdImpression(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdClick(@NonNull FiveAdInterface adEnvironment) {
      Activity activity = activityRef.get();

      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null || activity == null) return;

      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
    }

    @Override
    public void onFiveAdClose(@NonNull FiveAdInterface adEnvironment) {
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();

      if (adprofit == null || activity == null) return;

      // isShowing is cleared before showAd runs, so a reload that finishes later is not blocked by
      // the pendingShow && !isShowing check in the interstitial load listener.
      adprofit.interstitialAds.isShowing = false;
      InterstitialAds.lastShownTime = System.currentTimeMillis();
      adprofit.runSecondaryCallback();
      recalculate(adprofit);
      // With skipReload set, closing an interstitial is not followed by another showAd call.
      if(!adprofit.interstitialAds.skipReload) adprofit.showAd(activity, null);

    }

    @Override
    public void onFiveAdReplay(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdPause(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdResume(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdStall(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdRecover(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdViewError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
    }
  }

  private static class MyFiveAdInterstitialLoadListener implements FiveAdLoadListener {

    int adSlot = 0;
    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    boolean showAfterLoad;

    public MyFiveAdInterstitialLoadListener(int adSlot, Adprofit adprofit,
                                            Activity activity,
                                            boolean showAfterLoad) {
      this.adSlot = adSlot;
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.showAfterLoad = showAfterLoad;
    }

    @Override
    public void onFiveAdLoad(@NonNull FiveAdInterface adEnvironment) {
      FiveAdState loadedFlag = FiveAdState.LOADED;

      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null) return;

      // Each slot only reacts to the interstitial it belongs to
      if(adSlot == 68 &&
              adEnvironment != adprofit.interstitialAds.fiveInterstitial) return;
      if(adSlot == 101 &&
              adEnvironment != adprofit.interstitialAds.fiveInterstitialSecond) return;
      if(adSlot == 112 &&
              adEnvironment != adprofit.interstitialAds.fiveInterstitialThird) return;
      // pendingShow is cleared before showing, so a later load of another slot cannot show a
      // second interstitial for the same request. Nothing is shown while an interstitial is
      // already on screen.
      if(adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
        adprofit.interstitialAds.pendingShow = false;
        long currentTime = System.currentTimeMillis();

        if(adSlot == 68){
          // The interstitial is shown only if it is LOADED at this moment. Otherwise the request
          // is dropped, because pendingShow is already cleared.
          if(adprofit.interstitialAds.fiveInterstitial != null &&
                  adprofit.interstitialAds.fiveInterstitial.getState() == loadedFlag){
            // lastShownTime is static and shared by every instance and slot. It is stamped here
            // before show(), and again in onFiveAdStart and onFiveAdClose.
            InterstitialAds.lastShownTime = currentTime;
            // Sound is enabled only when the listener was built with showAfterLoad set.
            adprofit.interstitialAds.fiveInterstitial.enableSound(showAfterLoad);
            adprofit.interstitialAds.fiveInterstitial.show();
          }
        }
        if(adSlot == 101){
          if(adprofit.interstitialAds.fiveInterstitialSecond != null &&
                  adprofit.interstitialAds.fiveInterstitialSecond.getState() == loadedFlag){
            InterstitialAds.lastShownTime = currentTime;
            adprofit.interstitialAds.fiveInterstitialSecond.enableSound(showAfterLoad);
            adprofit.interstitialAds.fiveInterstitialSecond.show();
          }
        }

        if(adSlot == 112){
          if(adprofit.interstitialAds.fiveInterstitialThird != null &&
                  adprofit.interstitialAds.fiveInterstitialThird.getState() == loadedFlag){
            InterstitialAds.lastShownTime = currentTime;
            adprofit.interstitialAds.fiveInterstitialThird.enableSound(showAfterLoad);
            adprofit.interstitialAds.fiveInterstitialThird.show();
          }
        }
      }
    }

    @Override
    public void onFiveAdLoadError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
      String info = "MyFiveAdInterstitialListener onFiveAdError error=" + errorCategory;
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();

      if (adprofit == null || activity == null) return;

      // The disabled flag makes each slot fail over only once. A repeated error for a slot that is
      // already disabled does not null the interstitial again or trigger another showAd. The
      // failed interstitial is dropped and the slot marked before showAd is posted to the UI
      // thread.
      if(adSlot == 68 && !adprofit.adType68Disabled){
        adprofit.interstitialAds.fiveInterstitial = null;
        adprofit.adType68Disabled = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adprofit.showAd(activity, null);
          }
        });
      }

      if(adSlot == 101 && !adprofit.adType101Disabled){
        adprofit.interstitialAds.fiveInterstitialSecond = null;
        adprofit.adType101Disabled = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adprofit.showAd(activity, null);
          }
        });
      }

      if(adSlot == 112 && !adprofit.adType112Disabled){
        adprofit.interstitialAds.fiveInterstitialThird = null;
        adprofit.adType112Disabled = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adprofit.showAd(activity, null);
          }
        });
      }

    }


  }

  private static class MyFiveAdViewEventListener implements FiveAdViewEventListener {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;

    public MyFiveAdViewEventListener(int adSlot, Adprofit adprofit, Activity activity) {
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onFiveAdStart(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdViewThrough(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdImpression(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdClick(@NonNull FiveAdInterface adEnvironment) {
      Activity activity = activityRef.get();

      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null || activity == null) return;
      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);

    }

    @Override
    public void onFiveAdClose(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdReplay(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdPause(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdResume(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdStall(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdRecover(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdViewError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
    }
  }

  private static class MyFiveAdLoadListener implements FiveAdLoadListener {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<FiveAdInterface> fiveAdRef = null;
    int adSlot = 0;
    boolean autoPlay;
    int widthDp;
    int heightDp;

    public MyFiveAdLoadListener(int adSlot, Adprofit adprofit, Activity activity,
                                ViewGroup adContainer, FiveAdInterface fiveAd, boolean autoPlay,
                                int widthDp, int heightDp) {
      this.adSlot = adSlot;
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.containerRef = new WeakReference<ViewGroup>(adContainer);
      this.fiveAdRef = new WeakReference<FiveAdInterface>(fiveAd);
      this.autoPlay = autoPlay;
      this.widthDp = widthDp;
      this.heightDp = heightDp;
    }

    @Override
    public void onFiveAdLoad(@NonNull FiveAdInterface adEnvironment) {
      Adprofit adprofit = adprofitRef.get();
      final Activity activity = activityRef.get();
      final ViewGroup adContainer = containerRef.get();
      final FiveAdInterface fiveAd = fiveAdRef.get();


      if (adprofit == null || activity == null || adContainer == null || fiveAd == null) return;

      adprofit.cancelTimeout(true);
      // View changes are posted to the UI thread because Android views may only be touched from
      // it, whatever thread the SDK calls back on.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Clear other ads
          adprofit.clearBannerAds(adContainer, adprofit.bannerAds, null);

          DisplayMetrics metrics = new DisplayMetrics();
          Display display = activity.getWindowManager().getDefaultDisplay();
          display.getMetrics(metrics);

          FrameLayout.LayoutParams params = null;


          // Sizes are given in dp and converted to pixels with the screen density, truncating
          // toward zero. For example, 320 x 50 dp at density 2.75 gives 880 x 137 px (137.5
          // truncated).
          params = new FrameLayout.LayoutParams(
                  (int) (widthDp * metrics.density),
                  (int) (heightDp * metrics.density));
          params.gravity = Gravity.CENTER_HORIZONTAL;

          // The cast requires the Five ad object to be a ViewGroup; any other FiveAdInterface
          // implementation throws ClassCastException here.
          adContainer.addView((ViewGroup) fiveAd, params);

          fiveAd.enableSound(autoPlay);

          adprofit.resetAdTypeFlags();
        }
      });

    }

    @Override
    public void onFiveAdLoadError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
      String info = "MyFiveAdListener onFiveAdLoadError error=" + errorCategory;

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      FiveAdInterface fiveAd = fiveAdRef.get();

      if (adprofit == null || activity == null || adContainer == null || fiveAd == null) return;

      // A load error and an expired timeout both end in handleFiveBannerFailure with the same slot,
      // activity, container and view.
      adprofit.cancelTimeout(false);
      handleFiveBannerFailure(adprofit, adSlot, activity, adContainer, fiveAd);
    }
  }

  /**
   * Same role as the Facebook timeout, for a Five banner; on expiry it retries through
   * handleFiveBannerFailure.
   */
  private static class OnTimeoutCallbackFive implements Runnable {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<FiveAdInterface> fiveAdRef = null;
    int adSlot = 0;

    public OnTimeoutCallbackFive(int adSlot, Adprofit adprofit, Activity activity, ViewGroup adContainer, FiveAdInterface fiveAd) {
      this.adSlot = adSlot;
      adprofitRef = new WeakReference<Adprofit>(adprofit);
      activityRef = new WeakReference<Activity>(activity);
      containerRef = new WeakReference<ViewGroup>(adContainer);
      fiveAdRef = new WeakReference<FiveAdInterface>(fiveAd);
    }

    @Override
    public void run() {

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      FiveAdInterface fiveAd = fiveAdRef.get();


      if (adprofit == null ||
              activity == null ||
              adContainer == null ||
              fiveAd == null) return;

      if (adprofit.isPendingTask(this) == false) return;

      if(!adReady) return;
      handleFiveBannerFailure(adprofit, adSlot, activity, adContainer, fiveAd);

    }

  }

  private static class MyImobileNativeAdListener extends ImobileSdkAdListener {
    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<ViewGroup> nativeContainerRef = null;

    public MyImobileNativeAdListener(Adprofit adprofit, Activity activity,
                                     ViewGroup adContainer, ViewGroup layout) {
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.containerRef = new WeakReference<ViewGroup>(adContainer);
      this.nativeContainerRef = new WeakReference<ViewGroup>(layout);
    }

    @Override
    public void onAdShowCompleted() {
    }

    @Override
    public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeObject> nativeList) {
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      ViewGroup nativeContainer = nativeContainerRef.get();

      if (adprofit == null || activity == null || adContainer == null || nativeContainer == null) return;

      // The timeout is cancelled even if the list turns out to be empty, in which case the loop
      // never runs and nothing is shown.
      adprofit.cancelTimeout(true);
      // List of ad data received

      for (ImobileSdkAdsNativeObject nativeData : nativeList) {
        final String nativeImgTag = "adImage";
        final String nativeTitleTag = "adTitle";
        final String nativeDescriptionTag = "adDescription";
        final String nativeAdParentTag = "nativeAdParent";

        nativeData.getTitle();
        // The parent view is found by the resource name nativeAdParent in the app's own package,
        // while title, description and image are found by view tags. Any of them missing from the
        // layout is skipped, and the rest is still filled in.
        int adNativeParentId = activity.getResources().getIdentifier(nativeAdParentTag, "id", activity.getPackageName());
        ViewGroup nativeAdParent = (ViewGroup) nativeContainer.findViewById(adNativeParentId);
        if (nativeAdParent != null) {
          nativeAdParent.setVisibility(View.VISIBLE);
          // The click event is attached only when the parent view exists in the layout.
          nativeData.setClickEvent(nativeAdParent);
        }
        TextView title = nativeContainer.findViewWithTag(nativeTitleTag);
        if (title != null) title.setText(nativeData.getTitle());
        TextView description = nativeContainer.findViewWithTag(nativeDescriptionTag);
        if (description != null) description.setText(nativeData.getDescription());

        // The image arrives later through its own listener, which looks the ImageView up again by
        // tag when it does.
        nativeData.getAdImage(activity, new ImobileSdkAdListener() {

          @Override
          public void onNativeAdImageReciveCompleted(final Bitmap bitmap) {
            // Ad image data reception completion is notified
            ImageView imageView = nativeContainer.findViewWithTag(nativeImgTag);
            if (imageView != null) MyHelpers.setImageBitmap(imageView, bitmap);
          }

        });

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Clear other ads and show the native ad layout
            adprofit.clearBannerAds(adContainer, adprofit.bannerAds, nativeContainer);
            // The native layout may still be attached from an earlier ad, and adding it again
            // would throw.
            if (nativeContainer.getParent() == null) {
              adContainer.addView(nativeContainer);
            }
            adprofit.resetAdTypeFlags();
          }
        });
        break; // Only the first ad is used
      }
    }

    @Override
    public void onAdCliclkCompleted() {
      Activity activity = activityRef.get();
      if(activity == null) return;
      Adprofit adprofit = adprofitRef.get();
      if(adprofit == null) return;
      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);

    }

    @Override
    public void onAdCloseCompleted() {
      // Ad closing is notified
    }

    @Override
    public void onFailed(FailNotificationReason adError) {
      String info = "MyImobileNativeAdListener onFailed error=" + adError;

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      ViewGroup nativeContainer = nativeContainerRef.get();

      if (adprofit == null || activity == null || adContainer == null || nativeContainer == null)
        return;

      adprofit.cancelTimeout(false);
      // On failure the native view is removed and the next ad network is tried.
      activity.runOnUiThread(new ImobileNativeFailedTask(adprofit, adContainer, nativeContainer, activity));
    }

    @Override
    public void onAdReadyCompleted() {
    }
  }

  /**
   * Same role for an i-mobile native ad; on expiry it fails over like onFailed.
   */
  private static class OnTimeoutCallbackImobileNative implements Runnable {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<ViewGroup> nativeContainerRef = null;

    public OnTimeoutCallbackImobileNative(Adprofit adprofit, Activity activity, ViewGroup adContainer, ViewGroup nativeContainerRef) {
      adprofitRef = new WeakReference<Adprofit>(adprofit);
      activityRef = new WeakReference<Activity>(activity);
      containerRef = new WeakReference<ViewGroup>(adContainer);
      this.nativeContainerRef = new WeakReference<ViewGroup>(nativeContainerRef);
    }

    @Override
    public void run() {

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup container = containerRef.get();
      ViewGroup nativeContainer = nativeContainerRef.get();

      if (adprofit == null ||
              activity == null ||
              container == null ||
              nativeContainer == null) return;

      if (adprofit.isPendingTask(this) == false) return;

      if(!adReady) return;
      activity.runOnUiThread(new ImobileNativeFailedTask(adprofit, container, nativeContainer, activity));

    }

  }

    //adgenerationのバナー読み込みがタイムアウトした時の処理
    private static class OnTimeoutCallbackAdgeneration implements Runnable {
        /**
         * All references are weak because the runnable may still be queued after the Activity or
         * view is gone.
         */
        WeakReference<Adprofit> adprofitRef;
        int slotId;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;

        public OnTimeoutCallbackAdgeneration(int slotId, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            this.slotId = slotId;
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            adgRef = new WeakReference<>(adg);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            ADG adg = adgRef.get();

            if (adprofit == null || activity == null || group == null || adg == null) {
                return;
            }
            // Only the runnable that adprofit still reports as pending may act. A timeout that
            // lost the race to a receive or failure callback, which call cancelTimeout first, does
            // nothing.
            if (adprofit.isPendingTask(this) == false) {
                return;
            }
            if (adReady == false) {
                return;
            }
            // A timeout takes the same path as a load failure.
            handleAdgBannerFailure(adprofit, slotId, activity, group, adg);
        }
    }

    private static class rectangleWebAdLoadedCallback extends AdprofitInterstitial.LoadedCallback {
        private WeakReference<Adprofit> adprofitRef;

        public rectangleWebAdLoadedCallback(Adprofit adprofit) {
            adprofitRef = new WeakReference<>(adprofit);
        }

        @Override
        protected void onAdViewLoaded(View adObject, int id) {
            Adprofit adprofit = adprofitRef.get();
        }
    }

    //adgenerationのバナー広告のリスナー
    private static class MyADGListener extends ADGListener {
        /**
         * Banner listener for one ADG view. slotId is passed to handleAdgBannerFailure unchanged.
         */
        WeakReference<Adprofit> adprofitRef;
        int slotId;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;

        public MyADGListener(int slotId, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            this.slotId = slotId;
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            adgRef = new WeakReference<>(adg);
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode error) {
            String message = "MyADGListener onFailedToReceiveAd error=" + error;

            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            ADG adg = adgRef.get();

            if (adprofit == null || activity == null || group == null || adg == null) {
                return;
            }

            // Runs before the fallback so the pending timeout, whose run checks isPendingTask,
            // does not start a second one. The argument is false on failure and true on a
            // successful receive.
            adprofit.cancelTimeout(false);
            handleAdgBannerFailure(adprofit, slotId, activity, group, adg);
        }

        @Override
        public void onReceiveAd() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            ADG adg = adgRef.get();

            if (adprofit == null || activity == null || group == null || adg == null) {
                return;
            }

            adprofit.cancelTimeout(true);
            // View changes are posted to the UI thread because the SDK callback's thread is not
            // guaranteed to be it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // removeAllViews runs first so the group holds only this banner. It also
                    // detaches adg if it is already a child, because addView throws for a view
                    // that still has a parent.
                    group.removeAllViews();
                    group.addView(adg);
                }
            });
        }

        @Override
        public void onClickAd() {
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null || activity == null) {
                return;
            }
            // The click is reported with this instance's adTag. Every listener's click handler
            // makes the same call.
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }
    }

    //Zucksのバナー読み込みがタイムアウトした時の処理
    private static class OnTimeoutCallbackZucks implements Runnable {
        /**
         * Zucks banner timeout. On expiry it flags type 56, removes and destroys the banner and
         * calls showAd again with the same group.
         */
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdBanner> bannerRef;

        public OnTimeoutCallbackZucks(Adprofit adprofit, Activity activity, ViewGroup group, AdBanner banner) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            bannerRef = new WeakReference<>(banner);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdBanner banner = bannerRef.get();

            if (adprofit == null || activity == null || group == null || banner == null) {
                return;
            }
            if (adprofit.isPendingTask(this) == false) {
                return;
            }
            if (adReady == false) {
                return;
            }
            // Only this banner is removed, so other children of the group stay, unlike the ADG
            // path, which clears the group.
            activity.runOnUiThread(new ZucksBannerFailedTask(adprofit, group, banner, activity));
        }
    }

    //Zucksのバナー広告のリスナー
    private static class MyZucksAdListener extends AdBannerListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;

        /**
         * Kept per listener. Only the first onReceiveAd cancels the timeout and resets the flags;
         * later receives from the same banner return early.
         */
        private boolean receivedOnce = false;

        public MyZucksAdListener(Adprofit adprofit, Activity activity, ViewGroup group) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
        }

        @Override
        public void onReceiveAd(AdBanner adBanner) {
            // super is called before the guard so the base class sees every callback.
            super.onReceiveAd(adBanner);

            if (receivedOnce) {
                return;
            }
            receivedOnce = true;

            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();

            if (adprofit == null || activity == null || group == null || adBanner == null) {
                return;
            }

            adprofit.cancelTimeout(true);
            adprofit.resetAdTypeFlags();
        }

        @Override
        public void onBackApplication(AdBanner adBanner) {
            super.onBackApplication(adBanner);
        }

        @Override
        public void onTapAd(AdBanner ad) {
            super.onTapAd(ad);
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onFailure(AdBanner adBanner, Exception error) {
            String message = error.getMessage();

            super.onFailure(adBanner, error);

            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();

            if (adprofit == null || activity == null || group == null || adBanner == null) {
                return;
            }

            // On failure the banner is removed and showAd retries into the same group.
            adprofit.cancelTimeout(false);
            activity.runOnUiThread(new ZucksBannerFailedTask(adprofit, group, adBanner, activity));
        }
    }

    //Zucksのインタースティシャル広告のリスナー
    private static class MyZucksInterstitialListener extends AdInterstitialListener {
        /**
         * Listener for a Zucks interstitial. It shows the ad on load only if a show was requested
         * while it was loading.
         */
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyZucksInterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceiveAd() {
            super.onReceiveAd();

            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null) {
                return;
            }

            // pendingShow is cleared before show so a repeated onReceiveAd cannot show the ad
            // twice. Nothing is shown while another interstitial is on screen.
            if (adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
                adprofit.interstitialAds.pendingShow = false;

                long currentTime = System.currentTimeMillis();
                AdInterstitial zucksInterstitial = adprofit.interstitialAds.zucksInterstitial;
                if (zucksInterstitial != null && zucksInterstitial.isLoaded()) {
                    // lastShownTime is static and shared by every instance. It is stamped here and
                    // again in onShowAd and onCloseAd.
                    InterstitialAds.lastShownTime = currentTime;
                    adprofit.interstitialAds.zucksInterstitial.show();
                }
            }
        }

        /**
         * Shared by load and show failures. The flag check makes the fallback run once: the first
         * call drops the interstitial, sets adType56Disabled and posts showAd with a null group,
         * and any later failure returns at the check.
         */
        private void loadNext() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }
            if (adprofit.adType56Disabled) {
                return;
            }

            adprofit.interstitialAds.zucksInterstitial = null;
            // The flag is set before showAd is posted, so the posted call already sees it.
            adprofit.adType56Disabled = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showAd(activity, null);
                }
            });
        }

        @Override
        public void onLoadFailure(Exception error) {
            String message = error.getMessage();

            super.onLoadFailure(error);

            loadNext();
        }

        @Override
        public void onShowAd() {
            super.onShowAd();

            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null) {
                return;
            }

            // isShowing blocks the pendingShow path in every onReceiveAd until a close callback
            // clears it.
            adprofit.interstitialAds.isShowing = true;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            adprofit.runPrimaryCallback();
        }

        @Override
        public void onShowFailure(Exception error) {
            String message = error.getMessage();

            super.onShowFailure(error);

            loadNext();
        }

        @Override
        public void onCloseAd() {
            super.onCloseAd();

            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            // Order on close: clear isShowing, stamp the time, run the secondary callback,
            // recalculate, and only then reload through showAd unless skipReload is set.
            adprofit.runSecondaryCallback();

            recalculate(adprofit);

            if (adprofit.interstitialAds.skipReload == false) {
                adprofit.showAd(activity, null);
            }
        }

        @Override
        public void onTapAd() {
            super.onTapAd();

            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onCancelDisplayRate() {
            super.onCancelDisplayRate();
        }
    }

    //Zucksのフルスクリーンインタースティシャル広告のリスナー
    private static class MyZucksFullInterstitialListener extends AdFullscreenInterstitialListener {
        /**
         * Same flow as the Zucks interstitial listener, for the fullscreen variant. Both listeners
         * use adType56Disabled, so once either one fails, the other's loadNext returns early.
         */
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyZucksFullInterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceiveAd() {
            super.onReceiveAd();

            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null) {
                return;
            }

            if (adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
                adprofit.interstitialAds.pendingShow = false;

                long currentTime = System.currentTimeMillis();
                AdFullscreenInterstitial zucksFullscreenInterstitial = adprofit.interstitialAds.zucksFullscreenInterstitial;
                if (zucksFullscreenInterstitial != null && zucksFullscreenInterstitial.isLoaded()) {
                    InterstitialAds.lastShownTime = currentTime;
                    adprofit.interstitialAds.zucksFullscreenInterstitial.show();
                }
            }
        }

        private void loadNext() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }
            if (adprofit.adType56Disabled) {
                return;
            }
            adprofit.interstitialAds.zucksFullscreenInterstitial = null;
            adprofit.adType56Disabled = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showAd(activity, null);
                }
            });
        }

        @Override
        public void onLoadFailure(Exception error) {
            String message = error.getMessage();

            super.onLoadFailure(error);

            loadNext();
        }

        @Override
        public void onShowAd() {
            super.onShowAd();

            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null) {
                return;
            }

            adprofit.interstitialAds.isShowing = true;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            adprofit.runPrimaryCallback();
        }

        @Override
        public void onShowFailure(Exception error) {
            String message = error.getMessage();

            super.onShowFailure(error);

            loadNext();
        }

        @Override
        public void onCloseAd() {
            super.onCloseAd();

            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            adprofit.runSecondaryCallback();

            recalculate(adprofit);

            if (adprofit.interstitialAds.skipReload == false) {
                adprofit.showAd(activity, null);
            }
        }

        @Override
        public void onTapAd() {
            super.onTapAd();

            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onCancelDisplayRate() {
            super.onCancelDisplayRate();
        }
    }

    /**
     * Handles three ADG interstitials. slotId 45, 76 and 77 select adgInterstitial,
     * adgInterstitialSecond and adgInterstitialThird and the matching disabled flag; any other
     * slotId does nothing.
     */
    private static class MyAdGenerationInterstitialListener extends ADGInterstitialListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        int slotId;

        public MyAdGenerationInterstitialListener(int slotId, Adprofit adprofit, Activity activity) {
            this.slotId = slotId;
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceiveAd() {
            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null) {
                return;
            }

            if (adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
                adprofit.interstitialAds.pendingShow = false;

                ADGInterstitial adgInterstitial;
                long currentTime = System.currentTimeMillis();

                if (slotId == 45) {
                    adgInterstitial = adprofit.interstitialAds.adgInterstitial;
                    if (adgInterstitial != null) {
                        // lastShownTime is stamped before show() and again only if show() returns
                        // true. isShowing and the primary callback are set here because this
                        // listener handles no separate shown event.
                        InterstitialAds.lastShownTime = currentTime;
                        if (adgInterstitial.show()) {
                            InterstitialAds.lastShownTime = System.currentTimeMillis();
                            adprofit.interstitialAds.isShowing = true;
                            adprofit.runPrimaryCallback();
                        }
                    }
                }

                if (slotId == 76) {
                    adgInterstitial = adprofit.interstitialAds.adgInterstitialSecond;
                    if (adgInterstitial != null) {
                        InterstitialAds.lastShownTime = currentTime;
                        if (adgInterstitial.show()) {
                            InterstitialAds.lastShownTime = System.currentTimeMillis();
                            adprofit.interstitialAds.isShowing = true;
                            adprofit.runPrimaryCallback();
                        }
                    }
                }
                if (slotId == 77) {
                    adgInterstitial = adprofit.interstitialAds.adgInterstitialThird;
                    if (adgInterstitial != null) {
                        InterstitialAds.lastShownTime = currentTime;
                        if (adgInterstitial.show()) {
                            InterstitialAds.lastShownTime = System.currentTimeMillis();
                            adprofit.interstitialAds.isShowing = true;
                            adprofit.runPrimaryCallback();
                        }
                    }
                }
            }
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode error) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            // Each slot falls back only once: its disabled flag is checked, then set before showAd
            // is posted.
            if (slotId == 45) {
                if (adprofit.adType45Disabled) {
                    return;
                }

                adprofit.interstitialAds.adgInterstitial = null;
                adprofit.adType45Disabled = true;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });

            }

            if (slotId == 76) {
                if (adprofit.adType76Disabled) {
                    return;
                }

                adprofit.interstitialAds.adgInterstitialSecond = null;
                adprofit.adType76Disabled = true;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
            }
            if (slotId == 77) {
                if (adprofit.adType77Disabled) {
                    return;
                }

                adprofit.interstitialAds.adgInterstitialThird = null;
                adprofit.adType77Disabled = true;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adprofit.showAd(activity, null);
                    }
                });
            }
        }

        @Override
        public void onClickAd() {
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onCloseInterstitial() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            adprofit.runSecondaryCallback();

            recalculate(adprofit);

            if (adprofit.interstitialAds.skipReload == false) {
                adprofit.showAd(activity, null);
            }
        }
    }
    /**
     * Load callback for the Ad Manager interstitial. A loaded ad is stored in
     * adManagerInterstitialSecond.
     */
    private static class MyAdXInterstitialAdLoadCallback extends AdManagerInterstitialAdLoadCallback {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyAdXInterstitialAdLoadCallback(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            // Unlike the other interstitial listeners, this handler has no early-return flag
            // check, so each failure posts another showAd.
            adprofit.interstitialAds.adManagerInterstitialSecond = null;
            adprofit.adType83Disabled = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showAd(activity, null);
                }
            });

        }

        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            // The content callback is attached before the ad is stored or shown, so the shown,
            // dismissed and click events reach MyADXFullScreenContentCallback.
            interstitialAd.setFullScreenContentCallback(new MyADXFullScreenContentCallback(adprofit, activity));
            adprofit.interstitialAds.adManagerInterstitialSecond = interstitialAd;

            if (adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
                adprofit.interstitialAds.pendingShow = false;

                long currentTime = System.currentTimeMillis();

                com.google.android.gms.ads.interstitial.InterstitialAd adManagerInterstitial = adprofit.interstitialAds.adManagerInterstitialSecond;
                if (adManagerInterstitial != null) {
                    InterstitialAds.lastShownTime = currentTime;
                    adManagerInterstitial.show(activity);
                }
            }
        }
    }

    /**
     * isShowing is set when the ad is shown and cleared when it is dismissed. A failed show leaves
     * it unchanged.
     */
    private static class MyADXFullScreenContentCallback extends FullScreenContentCallback {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyADXFullScreenContentCallback(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<>(adprofit);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();

            if (adprofit == null || activity == null) {
                return;
            }

            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            adprofit.runSecondaryCallback();

            recalculate(adprofit);

            if (adprofit.interstitialAds.skipReload == false) {
                adprofit.showAd(activity, null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
            // Called when ad fails to show; nothing is done here.
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Adprofit adprofit = adprofitRef.get();

            if (adprofit == null) {
                return;
            }

            adprofit.interstitialAds.isShowing = true;
            InterstitialAds.lastShownTime = System.currentTimeMillis();

            adprofit.runPrimaryCallback();
        }
    }

    /**
     * The five events each interstitial adapter forwards. onAdLoaded and onFailedToLoadAd may be
     * called synchronously from load, for example by MyMaioInterstitial after the first
     * initialisation.
     */
    public interface MyInterstitialListener {
        public void onAdLoaded();
        public void onAdOpened();
        public void onAdClosed();
        public void onAdClicked();
        public void onFailedToLoadAd();
    }

    static private class OnTimeoutCallbackAdX implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdManagerAdView> viewRef;

        public OnTimeoutCallbackAdX(Adprofit adprofit, Activity activity, ViewGroup group, AdManagerAdView ads) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            viewRef = new WeakReference<AdManagerAdView>(ads);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdManagerAdView view = viewRef.get();
            // The SDK can keep this runnable after the screen is gone, so every target is held
            // weakly and the timeout does nothing once any of them has been collected.
            if (adprofit == null || activity == null || group == null || view == null) return;
            // only act if this is still the pending timeout task
            if (!adprofit.isPendingTask(this)) {
                return;
            }
            // adReady is static, so a timeout from any Adprofit instance only clears its view once
            // ads are flagged ready process-wide.
            if (!adReady) {
                return;
            }

            // Clearing touches the view hierarchy, so it is posted to the UI thread whatever
            // thread runs the timeout.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes 19, the same code MyAdXListener uses when the load fails, so a
                    // timeout and a load failure are cleared the same way.
                    adprofit.clearAdOnUi(19, activity, group, view, true);
                }
            });
        }
    }

    static private class OnTimeoutCallbackDfp implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdManagerAdView> viewRef;

        public OnTimeoutCallbackDfp(Adprofit adprofit, Activity activity, ViewGroup group, AdManagerAdView ads) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            viewRef = new WeakReference<AdManagerAdView>(ads);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdManagerAdView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            if (!adprofit.isPendingTask(this)) {
                return;
            }
            if (!adReady) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes 14, the same code MyDFPListener uses when the load fails.
                    adprofit.clearAdOnUi(14, activity, group, view, true);
                }
            });
        }
    }

    static private class OnTimeoutCallbackImobile implements Runnable {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<MyImobileView> viewRef;

        public OnTimeoutCallbackImobile(Adprofit adprofit, Activity activity, ViewGroup group, MyImobileView imobileView) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            viewRef = new WeakReference<MyImobileView>(imobileView);
        }

        @Override
        public void run() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            MyImobileView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            if (!adprofit.isPendingTask(this)) {
                return;
            }
            if (!adReady) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes 15, the same code MyImobileListener uses when the load fails.
                    adprofit.clearAdOnUi(15, activity, group, view, true);
                }
            });
        }
    }

    /**
     * Wraps the shared maio instance for one zone and forwards its events to a
     * MyInterstitialListener.
     */
    static private class MyMaioInterstitial implements MaioAdsListenerInterface {
        /**
         * Static, so maio is set up once per process and shared by the first, second and third
         * maio interstitials, whichever loads first.
         */
        private static MaioAdsInstance maioInstance;

        private WeakReference<String> zoneIdRef;
        private MyInterstitialListener listener;

        private MyMaioInterstitial() {
        }

        /**
         * load must have run first: zoneIdRef and maioInstance are only set there. If the zone id
         * string has been collected, this reports not ready and show does nothing.
         */
        public boolean isReady() {
            String zoneId = zoneIdRef.get();
            if (zoneId == null) {
                return false;
            }
            return maioInstance.canShow(zoneId);
        }

        public void load(Activity activity, MyListItem adItem, MyInterstitialListener listener) {
            String mediaId = adItem.get("mediaId");
            String zoneId = adItem.get("zoneId");
            this.zoneIdRef = new WeakReference<String>(zoneId);
            this.listener = listener;
            // Only the first load initialises the SDK. That call gives no direct result; readiness
            // arrives later through onChangedCanShow. The test mode flag is also read only on this
            // first load.
            if (maioInstance == null) {
                Log.i("Adprofit", "maio interstitial initialize");
                maioInstance = MaioAds.initWithNonDefaultMediaId(activity, mediaId, this);
                Boolean testMode =  Boolean.valueOf(adItem.get("testMode"));
                MaioAds.setAdTestMode(testMode);
            } else {
                // 既にある場合、同じゾーンかどうか？
                if (maioInstance.canShow(zoneId)) {
                    listener.onAdLoaded();
                } else {
                    listener.onFailedToLoadAd();
                }
            }
        }

        public void show() {
            String zoneId = zoneIdRef.get();
            if (zoneId == null) {
                return;
            }
            if (maioInstance.canShow(zoneId)) {
                maioInstance.show(zoneId);
            }
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onChangedCanShow(String zoneId, boolean newValue) {
            // Readiness is only reported when a zone turns showable and it is the zone of the most
            // recent load; other zones and changes to "not showable" are ignored.
            if (zoneId != null && newValue == true) {
                String loadingZoneId = this.zoneIdRef.get();
                if (listener != null && zoneId.equals(loadingZoneId)) {
                    listener.onAdLoaded();
                }
            }
        }

        @Override
        public void onStartedAd(String zoneId) {
        }

        @Override
        public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
        }

        @Override
        public void onClickedAd(String zoneId) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onOpenAd(String s) {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onFailed(jp.maio.sdk.android.FailNotificationReason reason, String zoneId) {
            String message = "MaioAdsListener onFailed zoneId=" + zoneId + " reason=" + reason;
        }
    }

    /**
     * Interstitialの管理
     */
    private static class MyMaioInterstitialListener implements MyInterstitialListener {
        int zoneType;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyMaioInterstitialListener(int zoneType, Adprofit adprofit, Activity activity) {
            this.zoneType = zoneType;
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if (adprofit == null || activity == null) return;

            // Shows only if a show was requested and nothing is on screen. pendingShow is cleared
            // before showing so that a second ready event cannot show a second ad.
            if (adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
                adprofit.interstitialAds.pendingShow = false;
                final long now = System.currentTimeMillis();
                // lastShownTime is stamped before show() as well as on open and close. The
                // interval then counts from the moment a show is attempted.
                if ((zoneType == 63) && adprofit.interstitialAds.maioInterstitial != null && adprofit.interstitialAds.maioInterstitial.isReady()) {
                    InterstitialAds.lastShownTime = now;
                    adprofit.interstitialAds.maioInterstitial.show();
                } else if ((zoneType == 96) && adprofit.interstitialAds.maioInterstitialSecond != null && adprofit.interstitialAds.maioInterstitialSecond.isReady()) {
                    InterstitialAds.lastShownTime = now;
                    adprofit.interstitialAds.maioInterstitialSecond.show();
                } else if ((zoneType == 97) && adprofit.interstitialAds.maioInterstitialThird != null && adprofit.interstitialAds.maioInterstitialThird.isReady()) {
                    InterstitialAds.lastShownTime = now;
                    adprofit.interstitialAds.maioInterstitialThird.show();
                } else {
                    // どれも読み込めていない場合他のインタースティシャルを出す
                    onMaioInterstitialDone(adprofit, zoneType, activity, true);
                }
            }
        }

        @Override
        public void onAdOpened() {
            Adprofit adprofit = this.adprofitRef.get();
            if (adprofit == null) return;
            adprofit.interstitialAds.isShowing = true;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            // The primary callback runs on open and the secondary one on close. The same pairing
            // holds in the DFP and i-mobile interstitial handlers.
            adprofit.runPrimaryCallback();
        }

        @Override
        public void onAdClosed() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if (adprofit == null || activity == null) return;

            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runSecondaryCallback();
            // Recalculation comes before the reload, so the next showAd starts from the updated
            // state. skipReload stops the chain of reloads after a close.
            recalculate(adprofit);
            if (!adprofit.interstitialAds.skipReload) {
                adprofit.showAd(activity, null);  // 再呼び出し
            }
        }

        @Override
        public void onAdClicked() {
            Activity activity = this.activityRef.get();
            Adprofit adprofit = this.adprofitRef.get();
            if (adprofit == null || activity == null) return;
            // The click is recorded under the adTag that is current when the event arrives, not
            // the one in use when the ad was loaded.
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onFailedToLoadAd() {
            Adprofit adprofit = this.adprofitRef.get();
            Activity activity = this.activityRef.get();
            if (adprofit == null || activity == null) return;
            onMaioInterstitialDone(adprofit, zoneType, activity, adprofit.interstitialAds.pendingShow);
        }
    }

    /**
     * Connects the show and dismiss events of an Ad Manager interstitial to the same isShowing,
     * lastShownTime and callback bookkeeping used for maio and i-mobile.
     */
    private static class MyDFPFullScreenContentCallback extends FullScreenContentCallback {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyDFPFullScreenContentCallback(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) return;
            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runSecondaryCallback();
            recalculate(adprofit);
            if (!adprofit.interstitialAds.skipReload) {
                adprofit.showAd(activity, null);  // 再呼び出し
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null) return;
            adprofit.interstitialAds.isShowing = true;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runPrimaryCallback();
        }
    }

    private static class MyDFPInterstitialAdLoadCallback extends AdManagerInterstitialAdLoadCallback {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyDFPInterstitialAdLoadCallback(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) return;
            // The stale interstitial is dropped and adType21Disabled is set before showAd runs
            // again, so the retry already sees both changes.
            adprofit.interstitialAds.adManagerInterstitial = null;
            adprofit.adType21Disabled = true;
            // The retry is posted to the UI thread because showAd creates and attaches ads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showAd(activity, null);
                }
            });
        }

        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) return;
            // The content callback is attached before the ad is stored or shown, so a show
            // triggered here or later still reports show and dismiss.
            interstitialAd.setFullScreenContentCallback(new MyDFPFullScreenContentCallback(adprofit, activity));
            adprofit.interstitialAds.adManagerInterstitial = interstitialAd;
            // Same rule as for maio: show only on a pending request with nothing on screen,
            // clearing pendingShow first.
            if (adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
                adprofit.interstitialAds.pendingShow = false;
                final long now = System.currentTimeMillis();
                com.google.android.gms.ads.interstitial.InterstitialAd interstitial = adprofit.interstitialAds.adManagerInterstitial;
                if (interstitial != null) {
                    InterstitialAds.lastShownTime = now;
                    interstitial.show(activity);
                }
            }
        }
    }

    /**
     * Banner listener for the AdX view. A load failure clears the ad with the same code that its
     * timeout uses.
     */
    private static class MyAdXListener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdManagerAdView> viewRef;

        public MyAdXListener(Adprofit adprofit, Activity activity, ViewGroup group, AdManagerAdView admobView) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            viewRef = new WeakReference<AdManagerAdView>(admobView);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError i) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdManagerAdView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            // The pending timeout is settled before the UI work: false on failure, true on load.
            adprofit.cancelTimeout(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.clearAdOnUi(19, activity, group, view, true);
                }
            });
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdManagerAdView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            adprofit.cancelTimeout(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showView(group, view);
                }
            });
        }

        /**
         * For these banners, opening the ad is what counts as a click. onAdClicked records
         * nothing, so moving the recording there would change the counts.
         */
        @Override
        public void onAdOpened() {
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) return;
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    /**
     * Banner listener for the DFP view. It mirrors MyAdXListener but uses clear code 14.
     */
    private static class MyDFPListener extends com.google.android.gms.ads.AdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<AdManagerAdView> viewRef;

        public MyDFPListener(Adprofit adprofit, Activity activity, ViewGroup group, AdManagerAdView admobView) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            viewRef = new WeakReference<AdManagerAdView>(admobView);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError i) {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdManagerAdView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            adprofit.cancelTimeout(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.clearAdOnUi(14, activity, group, view, true);
                }
            });
        }

        @Override
        public void onAdLoaded() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            AdManagerAdView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            adprofit.cancelTimeout(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showView(group, view);
                }
            });
        }

        @Override
        public void onAdOpened() {
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) return;
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    /**
     * i-mobile interstitial listener. A completed click is handled like a close: the showing state
     * is reset, the secondary callback runs and the next ad is loaded, with the click recorded as
     * well.
     */
    private static class MyImobileInterstitialListener extends ImobileSdkAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;

        public MyImobileInterstitialListener(Adprofit adprofit, Activity activity) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAdCliclkCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) return;
            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runSecondaryCallback();

            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
            recalculate(adprofit);
            if (!adprofit.interstitialAds.skipReload) {
                adprofit.showAd(activity, null);  // 再呼び出し
            }
        }

        @Override
        public void onAdCloseCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) return;
            adprofit.interstitialAds.isShowing = false;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runSecondaryCallback();
            recalculate(adprofit);
            if (!adprofit.interstitialAds.skipReload) {
                adprofit.showAd(activity, null);  // 再呼び出し
            }
        }

        @Override
        public void onAdReadyCompleted() {
            Log.i("Adprofit", "ImobileSdkAdListener onAdReadyCompleted");
        }

        @Override
        public void onAdShowCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            if (adprofit == null || activity == null) return;
            adprofit.interstitialAds.isShowing = true;
            InterstitialAds.lastShownTime = System.currentTimeMillis();
            adprofit.runPrimaryCallback();
        }

        @Override
        public void onFailed(jp.co.imobile.sdkads.android.FailNotificationReason error) {
            Log.i("Adprofit", "ImobileSdkAdListener onFailed error="+error);
            // Only AD_NOT_READY clears the pending interstitial. Other failure reasons are only
            // logged, and pendingShow stays as it is.
            if (error.equals(jp.co.imobile.sdkads.android.FailNotificationReason.AD_NOT_READY)) {
                Adprofit adprofit = adprofitRef.get();
                Activity activity = activityRef.get();
                if (adprofit == null || activity == null) return;

                // Passes the current pendingShow, so a show that was still waiting can be handled
                // by the clearing path.
                onInterstitialDone(adprofit, activity, adprofit.interstitialAds.pendingShow);
            }
        }
    }

    /**
     * i-mobile banner listener. A banner counts as loaded when it is shown, so onAdShowCompleted
     * does the work that onAdLoaded does for the Google views.
     */
    private static class MyImobileListener extends ImobileSdkAdListener {
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<MyImobileView> viewRef;

        public MyImobileListener(Adprofit adprofit, Activity activity, ViewGroup group, MyImobileView imobileView) {
            adprofitRef = new WeakReference<Adprofit>(adprofit);
            activityRef = new WeakReference<Activity>(activity);
            groupRef = new WeakReference<ViewGroup>(group);
            viewRef = new WeakReference<MyImobileView>(imobileView);
        }

        @Override
        public void onAdCliclkCompleted() {
            Activity activity = activityRef.get();
            Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) return;
            AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
        }

        @Override
        public void onAdCloseCompleted() {
        }

        @Override
        public void onAdReadyCompleted() {
        }

        @Override
        public void onAdShowCompleted() {
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            MyImobileView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            adprofit.cancelTimeout(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.showView(group, view);
                }
            });
        }

        @Override
        public void onFailed(jp.co.imobile.sdkads.android.FailNotificationReason error) {
            String message = "createImobile onFailed error=" + error;
            Adprofit adprofit = adprofitRef.get();
            Activity activity = activityRef.get();
            ViewGroup group = groupRef.get();
            MyImobileView view = viewRef.get();
            if (adprofit == null || activity == null || group == null || view == null) return;

            // lastAdType is static and holds the most recently requested type. A failure that
            // arrives after another ad type was requested is ignored, so it cannot clear a view
            // that has since been replaced.
            if (lastAdType != 12) {
                return;
            }
            adprofit.cancelTimeout(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.clearAdOnUi(15, activity, group, view, true);
                }
            });
        }
    }

	static class AppOpenAds {
		AppOpenAd appOpenAd;
		AppOpenAd appOpenAdSecond;
		AppOpenAd appOpenAdThird;
		PAGAppOpenAd pagAppOpenAd;
		PAGAppOpenAd pagAppOpenAdSecond;
		PAGAppOpenAd pagAppOpenAdThird;

		private AppOpenAds() {
		}

		/**
		 * True if any one of the six slots is filled.
		 */
		static boolean hasAppOpenAd(AppOpenAds appOpenAds) {
			return appOpenAds.appOpenAd != null || appOpenAds.appOpenAdSecond != null || appOpenAds.appOpenAdThird != null
					|| appOpenAds.pagAppOpenAd != null || appOpenAds.pagAppOpenAdSecond != null || appOpenAds.pagAppOpenAdThird != null;
		}

		/**
		 * Listeners are removed before each reference is dropped, so a late callback from a
		 * released ad no longer reaches them. Null slots are skipped.
		 */
		static void destroyAppOpenAds(AppOpenAds appOpenAds) {
			if (appOpenAds.appOpenAd != null) {
				appOpenAds.appOpenAd.setOnPaidEventListener(null);
				appOpenAds.appOpenAd.setFullScreenContentCallback(null);
				appOpenAds.appOpenAd = null;
			}
			if (appOpenAds.appOpenAdSecond != null) {
				appOpenAds.appOpenAdSecond.setOnPaidEventListener(null);
				appOpenAds.appOpenAdSecond.setFullScreenContentCallback(null);
				appOpenAds.appOpenAdSecond = null;
			}
			if (appOpenAds.appOpenAdThird != null) {
				appOpenAds.appOpenAdThird.setOnPaidEventListener(null);
				appOpenAds.appOpenAdThird.setFullScreenContentCallback(null);
				appOpenAds.appOpenAdThird = null;
			}
			if (appOpenAds.pagAppOpenAd != null) {
				appOpenAds.pagAppOpenAd.setAdInteractionListener(null);
				appOpenAds.pagAppOpenAd = null;
			}
			if (appOpenAds.pagAppOpenAdSecond != null) {
				appOpenAds.pagAppOpenAdSecond.setAdInteractionListener(null);
				appOpenAds.pagAppOpenAdSecond = null;
			}
			if (appOpenAds.pagAppOpenAdThird != null) {
				appOpenAds.pagAppOpenAdThird.setAdInteractionListener(null);
				appOpenAds.pagAppOpenAdThird = null;
			}
		}
	}

	static class InterstitialAds {
		public boolean skipReload;
		public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;  // ad_type1
		public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialSecond;
		public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialThird;

		public boolean isShowing;
		/**
		 * Static, so it is shared by every Adprofit instance. After a close it holds the dismissal
		 * time, not the show time.
		 */
		public static long lastShownTime;
		public long lastRequestTime;
		public boolean pendingShow;
		/**
		 * 60000 ms is 60 seconds.
		 */
		public long intervalMillis = 60000; // 1 minute
		public AdManagerInterstitialAd adManagerInterstitial;
		public AdManagerInterstitialAd adManagerInterstitialSecond;
		public String adUnitKey;
		public MyMaioInterstitial maioInterstitial;
		public MyMaioInterstitial maioInterstitialSecond;
		public MyMaioInterstitial maioInterstitialThird;

		public ADGInterstitial adgInterstitial;
		// ADG
		public ADGInterstitial adgInterstitialSecond;
		public ADGInterstitial adgInterstitialThird;

		public ADGInterstitial adgInterstitialAlt; // ADG
		public ADGInterstitial adgInterstitialAlt2;

		public i_2 fiveInterstitial;
		public i_2 fiveInterstitialSecond;
		public i_2 fiveInterstitialThird;

		public AdInterstitial zucksInterstitial;
		// Zucks
		public AdFullscreenInterstitial zucksFullscreenInterstitial;

		private InterstitialAd facebookInterstitial;
		private InterstitialAd facebookInterstitialSecond;
		private InterstitialAd facebookInterstitialThird;

		public AdprofitInterstitial adprofitInterstitial;
		/** Set when showInterstitial found nothing ready and requested a new ad instead. */
		public boolean tapAllShown;

		private InterstitialAds() {
		}

		/** Drops the request time of loads still under way. */
		public void cancelLoading() {
			lastRequestTime = 0;
		}

		/**
		 * A non-null adUnitKey alone counts as having an ad, even with every ad object null.
		 */
		public boolean hasAnyAd() {
			return admobInterstitial != null || admobInterstitialSecond != null || admobInterstitialThird != null
				|| adManagerInterstitial != null || adManagerInterstitialSecond != null
				|| adUnitKey != null
				|| maioInterstitial != null || maioInterstitialSecond != null || maioInterstitialThird != null
				|| adgInterstitial != null || adgInterstitialSecond != null || adgInterstitialThird != null
				|| adgInterstitialAlt != null || adgInterstitialAlt2 != null
				|| fiveInterstitial != null || fiveInterstitialSecond != null || fiveInterstitialThird != null
				|| zucksInterstitial != null || zucksFullscreenInterstitial != null
				|| facebookInterstitial != null || facebookInterstitialSecond != null || facebookInterstitialThird != null
				|| adprofitInterstitial != null;
		}

		/**
		 * Listeners are detached before dismiss() so the dismissal does not call back into this
		 * object. AdMob, Ad Manager and maio entries are only dropped by clearReferences.
		 */
		public void destroyAll() {
			if (adprofitInterstitial != null) {
				adprofitInterstitial.adView = null;
				// This clears the class-wide currentInstance as well as this ad's view.
				AdprofitInterstitial.currentInstance = null;
			}
			if (zucksInterstitial != null) {
				zucksInterstitial.dismiss();
			}
			if (zucksFullscreenInterstitial != null) {
				zucksFullscreenInterstitial.dismiss();
			}
			if (adgInterstitial != null) {
				adgInterstitial.setAdListener(null);
				adgInterstitial.dismiss();
			}
			if (adgInterstitialSecond != null) {
				adgInterstitialSecond.setAdListener(null);
				adgInterstitialSecond.dismiss();
			}
			if (adgInterstitialThird != null) {
				adgInterstitialThird.setAdListener(null);
				adgInterstitialThird.dismiss();
			}
			if (fiveInterstitial != null) {
				fiveInterstitial.b(null);
				fiveInterstitial.c(null);
			}
			if (fiveInterstitialSecond != null) {
				fiveInterstitialSecond.b(null);
				fiveInterstitialSecond.c(null);
			}
			if (fiveInterstitialThird != null) {
				fiveInterstitialThird.b(null);
				fiveInterstitialThird.c(null);
			}
			if (facebookInterstitial != null) {
				facebookInterstitial.destroy();
			}
			if (facebookInterstitialSecond != null) {
				facebookInterstitialSecond.destroy();
			}
			if (facebookInterstitialThird != null) {
				facebookInterstitialThird.destroy();
			}
			if (adgInterstitialAlt != null) {
				adgInterstitialAlt.setAdListener(null);
				adgInterstitialAlt.dismiss();
			}
			if (adgInterstitialAlt2 != null) {
				adgInterstitialAlt2.setAdListener(null);
				adgInterstitialAlt2.dismiss();
			}
			clearReferences();
		}

		/**
		 * This only drops references. skipReload, isShowing, pendingShow, lastRequestTime and
		 * intervalMillis keep their values.
		 */
		public void clearReferences() {
			admobInterstitial = null;
			admobInterstitialSecond = null;
			admobInterstitialThird = null;
			adManagerInterstitial = null;
			adManagerInterstitialSecond = null;
			adUnitKey = null;
			maioInterstitial = null;
			maioInterstitialSecond = null;
			maioInterstitialThird = null;
			zucksInterstitial = null;
			zucksFullscreenInterstitial = null;
			fiveInterstitial = null;
			fiveInterstitialSecond = null;
			fiveInterstitialThird = null;
			adgInterstitial = null;
			adgInterstitialSecond = null;
			adgInterstitialThird = null;
			adgInterstitialAlt = null;
			adgInterstitialAlt2 = null;
			facebookInterstitial = null;
			facebookInterstitialSecond = null;
			facebookInterstitialThird = null;
			adprofitInterstitial = null;
		}
	}

	static class BannerAds {
		com.google.android.gms.ads.AdView admobBanner;
		com.google.android.gms.ads.AdView admobBannerSecond;

		com.google.android.gms.ads.AdView admobBannerThird;
		AdManagerAdView adManagerBanner;
		AdManagerAdView adManagerBannerSecond;
		String adUnitKey;

		ADG adgBanner;         // ADG
		ADG adgBannerSecond;
		ADG adgBannerThird;

		AdBanner zucksBanner;  // Zucks

		com.elvovia.ad.h_2 fiveBanner;
		com.elvovia.ad.h_2 fiveBannerSecond;
		com.elvovia.ad.h_2 fiveBannerThird;

		private NativeAd facebookNativeThird;
		private NativeAd facebookNativeSecond;
		private NativeAd facebookNative;
		AdView facebookBannerThird;
		AdView facebookBannerSecond;
		AdView facebookBanner;
		private ADG adgNativeSecond;
		private ADG adgNative;

		BannerAds() {
		}
	}


	/**
	 * Holds the Adprofit and Activity weakly so the loaded ad does not keep them alive. Callbacks
	 * that need them return silently once either is collected.
	 */
	private static class MyAdMobFullScreenContentCallback extends FullScreenContentCallback {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;

		public MyAdMobFullScreenContentCallback(int adType, Adprofit adprofit, Activity activity) {
			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onAdClicked() {
			Activity activity = activityRef.get();
			Adprofit adprofit = adprofitRef.get();
			if (adprofit == null || activity == null) return;
			AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			if (adprofit == null || activity == null) return;
			adprofit.interstitialAds.isShowing = false;
			InterstitialAds.lastShownTime = System.currentTimeMillis();
			adprofit.runSecondaryCallback();
			Adprofit.recalculate(adprofit);
			if (adprofit.interstitialAds.skipReload) return;
			adprofit.showAd(activity, null);
		}

		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {

		}

		@Override
		public void onAdShowedFullScreenContent() {
			Adprofit adprofit = adprofitRef.get();
			// Only the Adprofit is needed here, so a collected Activity does not stop isShowing
			// from being set.
			if (adprofit == null) return;
			adprofit.interstitialAds.isShowing = true;
			InterstitialAds.lastShownTime = System.currentTimeMillis();
			adprofit.runPrimaryCallback();
		}
	}

	private static class MyAdMobInterstitialAdLoadCallback extends InterstitialAdLoadCallback {
		int adType;

		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;

		public MyAdMobInterstitialAdLoadCallback(int adType, Adprofit adprofit, Activity activity) {
			this.adType = adType;
			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);

		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			if (adprofit == null || activity == null) return;
			// Each slot falls back to showAd at most once. The first failure for adType 1, 24 or
			// 65 clears that slot and sets its flag, so a second failure of the same slot does not
			// trigger showAd again.
			if (adType == 1 && !adprofit.adType1Disabled) {
				adprofit.interstitialAds.admobInterstitial = null;
				adprofit.adType1Disabled = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adprofit.showAd(activity, null);
					}
				});
			}
			if (adType == 24 && !adprofit.adType24Disabled) {
				adprofit.interstitialAds.admobInterstitialSecond = null;
				adprofit.adType24Disabled = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adprofit.showAd(activity, null);
					}
				});
			}
			if (adType == 65 && !adprofit.adType65Disabled) {
				adprofit.interstitialAds.admobInterstitialThird = null;
				adprofit.adType65Disabled = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adprofit.showAd(activity, null);
					}
				});
			}
		}

		@Override
		public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAdLoaded) {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			if (adprofit == null || activity == null) return;
			Log.i("Adprofit", String.format("request ad admob %s onAdLoaded adnw=%s", adprofit.adTag,
				interstitialAdLoaded.getResponseInfo().getMediationAdapterClassName()));
			// The content callback is attached before the ad is stored or shown, so show and
			// dismiss events are never missed.
			interstitialAdLoaded.setFullScreenContentCallback(
				new MyAdMobFullScreenContentCallback(adType, adprofit, activity));

			// Any adType other than 24 or 65, including 1, is stored in the first slot.
			switch (this.adType) {
				case 24:
					adprofit.interstitialAds.admobInterstitialSecond = interstitialAdLoaded;
					break;
				case 65:
					adprofit.interstitialAds.admobInterstitialThird = interstitialAdLoaded;
					break;
				default:
					adprofit.interstitialAds.admobInterstitial = interstitialAdLoaded;
					break;
			}
			// The paid value is passed on in micros, unconverted.
			interstitialAdLoaded.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(AdValue adValue) {
					String.format("Paid event of value %d microcents in currency %s of precision %s%n"
						+ " occurred for ad unit %s from ad network %s.",
						adValue.getValueMicros(),
						adValue.getCurrencyCode(),
						adValue.getPrecisionType(),
						interstitialAdLoaded.getAdUnitId(),
						interstitialAdLoaded.getResponseInfo().getMediationAdapterClassName());
					AdprofitAnalyzeAds.analyze(activity.getApplicationContext(), adValue.getValueMicros());
				}
			});
			InterstitialAds interstitialAds = adprofit.interstitialAds;
			// A show that was requested before the ad loaded is served here. pendingShow is
			// cleared first, so later loads of other slots do not show too, and nothing is shown
			// while another ad is on screen.
			if (interstitialAds.pendingShow && !interstitialAds.isShowing) {
				interstitialAds.pendingShow = false;
				long now = System.currentTimeMillis();
				if (this.adType == 1) {
					com.google.android.gms.ads.interstitial.InterstitialAd ad = adprofit.interstitialAds.admobInterstitial;
					if (ad != null) {
						// The time is stamped before show(), and again by the content callback
						// when the ad appears and when it is dismissed.
						InterstitialAds.lastShownTime = now;
						ad.show(activity);
					}
				}
				if (this.adType == 24) {
					com.google.android.gms.ads.interstitial.InterstitialAd ad = adprofit.interstitialAds.admobInterstitialSecond;
					if (ad != null) {
						InterstitialAds.lastShownTime = now;
						ad.show(activity);
					}
				}
				if (this.adType == 65) {
					com.google.android.gms.ads.interstitial.InterstitialAd ad = adprofit.interstitialAds.admobInterstitialThird;
					if (ad != null) {
						InterstitialAds.lastShownTime = now;
						ad.show(activity);
					}
				}
			}
		}
	}

	private static class MyAdMobListener extends com.google.android.gms.ads.AdListener {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<com.google.android.gms.ads.AdView> viewRef;
		int adType;

		public MyAdMobListener(int adType, Adprofit adprofit, Activity activity, ViewGroup container, com.google.android.gms.ads.AdView adView) {
			this.adType = adType;
			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);
			this.groupRef = new WeakReference<>(container);
			this.viewRef = new WeakReference<>(adView);
		}

		@Override
		public void onAdLoaded() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup container = groupRef.get();
			com.google.android.gms.ads.AdView adView = viewRef.get();
			// If any weakly held object is gone, nothing is shown and the timeout is left as it
			// is.
			if (adprofit == null || activity == null || container == null || adView == null) return;
			Log.i("Adprofit", String.format("request ad admob %s onAdLoaded adnw=%s", adprofit.adTag,
				adView.getResponseInfo().getMediationAdapterClassName()));
			// The pending timeout is cancelled before the view is attached, and again with false
			// on failure.
			adprofit.cancelTimeout(true);
			adView.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(AdValue adValue) {
					String.format("Paid event of value %d microcents in currency %s of precision %s%n"
						+ " occurred for ad unit %s from ad network %s.",
						adValue.getValueMicros(),
						adValue.getCurrencyCode(),
						adValue.getPrecisionType(),
						adView.getAdUnitId(),
						adView.getResponseInfo().getMediationAdapterClassName());
					AdprofitAnalyzeAds.analyze(activity.getApplicationContext(), adValue.getValueMicros());
				}
			});
			// The container is changed on the UI thread. It is emptied first, so only this banner
			// remains in it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.removeAllViews();
					container.addView(adView);
				}
			});
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup container = groupRef.get();
			com.google.android.gms.ads.AdView adView = viewRef.get();
			if (adprofit == null || activity == null || container == null || adView == null) return;
			adprofit.cancelTimeout(false);
			// On failure, the same adType, container and view go to the fallback path.
			handleAdmobBannerFailure(adprofit, adType, activity, container, adView);
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClicked() {
			Activity activity = activityRef.get();
			Adprofit adprofit = adprofitRef.get();
			if (adprofit == null || activity == null) return;
			AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
		}
	}

	/**
	 * Banner load timeout for one AdMob view. When it fires, it takes the same fallback path as a
	 * load failure, handleAdmobBannerFailure with the same adType. Every reference is weak, so it also does
	 * nothing once the screen or view is gone.
	 */
	private static class OnTimeoutCallbackAdmob implements Runnable {
		int adType;

		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> container;
		WeakReference<com.google.android.gms.ads.AdView> adViewRef;

		public OnTimeoutCallbackAdmob(int adType, Adprofit adprofit, Activity activity, ViewGroup container, com.google.android.gms.ads.AdView adView) {
			this.adType = adType;

			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);
			this.container = new WeakReference<>(container);
			this.adViewRef = new WeakReference<>(adView);
		}

		@Override
		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup container = this.container.get();
			com.google.android.gms.ads.AdView adView = adViewRef.get();
			if (adprofit == null || activity == null || container == null || adView == null) return;
			// Runs only while this runnable is still the one Adprofit reports as pending, and only
			// once the static adReady flag is set. A timeout that was already handled or replaced
			// does nothing.
			if (!adprofit.isPendingTask(this)) return;
			if (!adReady) return;
			handleAdmobBannerFailure(adprofit, adType, activity, container, adView);
		}
	}
}
