package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.MRAIDPolicy;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.elvovia.ad.e;
import com.elvovia.ad.i_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jp.co.imobile.sdkads.android.h_2;
import jp.co.ixvomex.ad.util.MyListItem;
import net.zucks.view.AdBanner;
import net.zucks.view.AdFullscreenInterstitial;
import net.zucks.view.AdInterstitial;

/**
 * Loads ads for one numeric ad type per call, each type mapped to an SDK network. A failed load
 * hands the same type to onAdClosed2, which runs on the UI thread wherever the failure is reported
 * from a posted task.
 */
public class Adprofit {

    /**
     * Static, so it is shared by every instance. The banner timeout tasks do nothing while it is
     * false.
     */
    private static boolean adReady;
    private static final HashMap<String, Integer> adTypeIds;
    private static int lastAdType;
    /**
     * Static, so once any instance sets it, the type 12 interstitial setup branch is skipped for
     * all instances for the life of the process.
     */
    private static boolean initialized;
    private Runnable delayedTask;
    long lastLoadTime;
    /**
     * Set when the Five interstitial setup for type 68, 101 or 112 reports failure, just before
     * that type fails over.
     */
    boolean adType68Disabled;
    boolean adType101Disabled;
    boolean adType112Disabled;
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
    AdprofitCallback callback;
    private HashMap<String, Float> floatParams;
    private HashMap<String, String> stringParams;
    private HashMap<String, String[]> adUnits;
    boolean adType12Disabled;
    private int retryCount2;
    private int retryCount3;
    private Class<? extends MediationExtrasReceiver> mediation_extras_class;
    private Bundle extras;
    private boolean suspended;
    private AdObjectParams adParams2;
    private Handler handler;
    private Runnable timeoutTask;
    private String adParams;
    private String adUnitId;
    protected InterstitialAds nextInterstitialAds;
    /**
     * Keyed by the decimal ad type as a string, for example "24". Key "999" is the item the type
     * -1 path requires before it shows anything.
     */
    private HashMap<String, MyListItem> adItems = new HashMap<String, MyListItem>();
    private int retryCount = 0;
    private String adTag = "";
    public InterstitialAds interstitialAds = new InterstitialAds();
    /**
     * Zucks and Five banners are stored here, and the web ads and Zucks banners clear this holder
     * before loading.
     */
    BannerAds bannerAds = new BannerAds();
    /**
     * AdMob, ADG, DFP, AdX and Audience Network banners go here. Each network has separate first,
     * second and third slots, so the types of one network do not overwrite each other.
     */
    BannerAds bannerAds2 = new BannerAds();
    private float adgeneEcpm = -1.0F;
    private String adUnitB = "*";
    private String adUnitC = "*";
    private String adUnitD = "*";
    private String adUnitE = "*";
    private String adUnitF = "*";
    private String adUnitG = "*";
    private String adUnitH = "*";
    private String adUnitI = "*";
    private String adUnitJ = "*";
    private String adUnitK = "*";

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
    // Listeners
    // ---------------------------------------------------------------------------------------

    private static class MyDTBInterstitialAdCallback implements DTBAdCallback {
        /**
         * Holds the owner and the activity weakly, so a slow bid does not keep either alive. If
         * either has been collected, the response is dropped and no failover happens.
         */
        int adType;
        WeakReference<Adprofit> parent_ref;
        WeakReference<Activity> activity_ref;

        public MyDTBInterstitialAdCallback(int adType, Adprofit parent, Activity activity) {
            this.adType = adType;
            parent_ref = new WeakReference<Adprofit>(parent);
            activity_ref = new WeakReference<Activity>(activity);
        }

        @Override
        public void onFailure(AdError adError) {
            adError.getMessage();
            Adprofit root = parent_ref.get();
            Activity activity = activity_ref.get();
            if (root != null && activity != null) {
                // A failed bid goes to the same handler as a success, with a null response.
                Adprofit.handleDTBInterstitialResponse(root, adType, activity, null);
            }
        }

        @Override
        public void onSuccess(DTBAdResponse response) {
            Adprofit root = parent_ref.get();
            Activity activity = activity_ref.get();
            if (root != null && activity != null) {
                Adprofit.handleDTBInterstitialResponse(root, adType, activity, response);
            }
        }
    }

    /**
     * Posted through postDelayed2 when a FAN banner load starts. Every reference is weak, so a
     * collected view or activity turns the timeout into a no-op.
     */
    private static class OnTimeoutCallbackFAN implements Runnable {
        int adType;
        WeakReference<Adprofit> parent_ref;
        WeakReference<Activity> activity_ref;
        WeakReference<ViewGroup> bannerView_ref;
        WeakReference<AdView> adView_ref;

        public OnTimeoutCallbackFAN(int adType, Adprofit parent, Activity activity, ViewGroup bannerView,
                                    AdView adView) {
            this.adType = adType;
            parent_ref = new WeakReference<Adprofit>(parent);
            activity_ref = new WeakReference<Activity>(activity);
            bannerView_ref = new WeakReference<ViewGroup>(bannerView);
            adView_ref = new WeakReference<AdView>(adView);
        }

        @Override
        public void run() {
            Adprofit root = parent_ref.get();
            Activity activity = activity_ref.get();
            ViewGroup bannerView_ = bannerView_ref.get();
            AdView adView = adView_ref.get();
            if (root != null && activity != null && bannerView_ != null && adView != null) {
                // The callback acts only while it is still the pending task, so a timeout that a
                // newer task has replaced, or that was cleared, does nothing.
                if (!root.isPendingTask(this)) { return; }
                // No failover is triggered while adReady is false.
                if (!Adprofit.adReady) { return; }
                Adprofit.handleFANTimeout(root, adType, activity, bannerView_, adView);
            }
        }
    }

    private static class OnTimeoutCallbackZucks implements Runnable {
        WeakReference<Adprofit> parent_ref;
        WeakReference<Activity> activity_ref;
        WeakReference<ViewGroup> bannerView_ref;
        WeakReference<AdBanner> zucksBanner_ref;

        public OnTimeoutCallbackZucks(Adprofit parent, Activity activity, ViewGroup bannerView,
                                      AdBanner zucksBanner) {
            parent_ref = new WeakReference<Adprofit>(parent);
            activity_ref = new WeakReference<Activity>(activity);
            bannerView_ref = new WeakReference<ViewGroup>(bannerView);
            zucksBanner_ref = new WeakReference<AdBanner>(zucksBanner);
        }

        @Override
        public void run() {
            final Adprofit root = parent_ref.get();
            final Activity activity = activity_ref.get();
            final ViewGroup bannerView_ = bannerView_ref.get();
            final AdBanner zucksBanner = zucksBanner_ref.get();
            if (root != null && activity != null && bannerView_ != null && zucksBanner != null) {
                if (!root.isPendingTask(this)) { return; }
                if (!Adprofit.adReady) { return; }

                // The view removal and the failover both touch views, so they are moved onto the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView_.removeView(zucksBanner);
                        // 56 is the Zucks type, and parentView is passed on so that the next
                        // network can use the same container.
                        root.onAdClosed2(56, activity, bannerView_, null);
                    }
                });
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
                createInterstitialCallback(activity, 999);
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
                    if (Boolean.valueOf(item.get("mediation")) && mediation_extras_class != null
                            && extras != null) {
                        builder.addNetworkExtrasBundle(mediation_extras_class, extras);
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
                        bannerAds2.admobBannerSecond = adView;
                    } else if (adType == 65) {
                        bannerAds2.admobBannerThird = adView;
                    } else {
                        bannerAds2.admobBanner = adView;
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
                                onAdClosed2(adType, activity, parentView, null);
                            }
                        });
                        return;
                    }

                    // The timeout is armed only after loadAd returned without throwing.
                    postDelayed2(new OnTimeoutCallbackAdmob(adType, this, activity, parentView, adView));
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
                                    onAdClosed2(12, activity, null, null);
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

                bannerAds2.adUnitKey = spotId;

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
                postDelayed2(new OnTimeoutCallbackImobile(this, activity, parentView, spotView));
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
                bannerAds2.adManagerBanner = adManagerBanner;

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
                            onAdClosed2(21, activity, parentView, null);
                        }
                    });
                    return;
                }

                postDelayed2(new OnTimeoutCallbackDfp(this, activity, parentView, adManagerBanner));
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
                // Only bannerAds is cleared. Banners held in bannerAds2 stay in the container.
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
                    loadedCallback = createInterstitialCallback(activity, adType);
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
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                                  Message resultMsg) {
                        // Links that open a new window are handed to the page's client
                        String link = view.getHitTestResult().getExtra();
                        // A hit-test with no link refuses the new window instead of opening an
                        // empty one.
                        if (link == null) {
                            return false;
                        }
                        return client.shouldOverrideUrlLoading(view, link);
                    }
                });
                // This timer is not cancelled here, so 10 s after every load it stops the WebView
                // and reports error -1 "timeout", including after a successful load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.stopLoading();
                        client.onReceivedError(webView, -1, "timeout", url);
                    }
                }, 10000L);

                // A throwing loadUrl takes the same error path at once, and the timer above still
                // fires later, so the client can see the error twice.
                try {
                    webView.loadUrl(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        webView.stopLoading();
                    } catch (NullPointerException ex2) {
                    }
                    client.onReceivedError(webView, -1, "timeout", url);
                }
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
                if (this.bannerAds2.adgBanner != null) { this.bannerAds2.adgBanner.stop(); }
                if (this.bannerAds2.adgBannerSecond != null) { this.bannerAds2.adgBannerSecond.stop(); }
                if (this.bannerAds2.adgBannerThird != null) { this.bannerAds2.adgBannerThird.stop(); }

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

                adg.setAdFrameSize(frameSizeFor(width, height));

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
                            onAdClosed2(adType, activity, parentView, null);
                        }
                    });
                    return;
                }

                // The ADG view is stored only after start succeeded. AdMob, by contrast, stores
                // its view before loadAd.
                if (adType == 76) {
                    bannerAds2.adgBannerSecond = adg;
                } else if (adType == 77) {
                    bannerAds2.adgBannerThird = adg;
                } else {
                    bannerAds2.adgBanner = adg;
                }

                postDelayed2(new OnTimeoutCallbackAdgeneration(adType, this, activity, parentView, adg));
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

                bannerAds.zucksBanner = zucksBanner;

                try {
                    zucksBanner.load();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(zucksBanner);
                            onAdClosed2(56, activity, parentView, null);
                        }
                    });
                    return;
                }

                postDelayed2(new OnTimeoutCallbackZucks(this, activity, parentView, zucksBanner));
            } return;
            case 63:
            case 96:
            case 97: { // maio
                final MyListItem item = this.adItems.get("" + adType);
                final String adDispType = item.get("adDispType");

                if ("INTERSTITIAL".equals(adDispType)) {
                    MyMaioInterstitial interstitial = new MyMaioInterstitial();
                    interstitialAds.lastRequestTime = System.currentTimeMillis();
                    interstitial.load(activity, item, new MyMaioInterstitialListener(adType, this, activity));

                    if (adType == 96) {
                        interstitialAds.maioInterstitialSecond = interstitial;
                    } else if (adType == 97) {
                        interstitialAds.maioInterstitialThird = interstitial;
                    } else {
                        interstitialAds.maioInterstitial = interstitial;
                    }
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

                postDelayed2(new OnTimeoutCallbackImobileNative(this, activity, parentView, nativeView));
            } return;
            case 68:
            case 101:
            case 112: { // Five
                final MyListItem item = this.adItems.get("" + adType);

                if ("INTERSTITIAL".equals(item.get("adDispType"))) {
                    // A true result skips the load. The type is then disabled on this instance and
                    // fails over.
                    boolean initFailed = initFiveCorp(activity.getApplicationContext(), item.get("appId"),
                            Boolean.valueOf(item.get("testMode")));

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
                                onAdClosed2(68, activity, null, null);
                            }
                        });
                    }

                    if (adType == 101) {
                        this.adType101Disabled = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAdClosed2(101, activity, null, null);
                            }
                        });
                    }

                    if (adType == 112) {
                        this.adType112Disabled = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAdClosed2(112, activity, null, null);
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
                    bannerAds.fiveBannerThird = fiveAdView;
                } else if (adType == 101) {
                    bannerAds.fiveBannerSecond = fiveAdView;
                } else {
                    bannerAds.fiveBanner = fiveAdView;
                }

                fiveAdView.d();

                postDelayed2(new OnTimeoutCallbackFive(adType, this, activity, parentView, fiveAdView));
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
                    InterstitialAd fanInterstitial = new InterstitialAd(ctxt, item.get("placementId"));

                    interstitialAds.lastRequestTime = System.currentTimeMillis();

                    fanInterstitial.loadAd(fanInterstitial.buildLoadAdConfig()
                            .withAdListener(new MyFbAdInterstitialListener(adType, this, activity)).build());
                    fanInterstitial.loadAd();

                    if (adType == 74) {
                        interstitialAds.fanInterstitialSecond = fanInterstitial;
                    } else if (adType == 75) {
                        interstitialAds.fanInterstitialThird = fanInterstitial;
                    } else {
                        interstitialAds.fanInterstitial = fanInterstitial;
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

                final AdView fanBanner = new AdView(ctxt, placementId, fanAdSize);
                fanBanner.loadAd(fanBanner.buildLoadAdConfig()
                        .withAdListener(new MyFbAdListener(adType, this, activity, parentView, fanBanner)).build());

                final float density = metrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density),
                        (int) (height * density));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                parentView.addView(fanBanner, 0, params);

                if (adType == 74) {
                    bannerAds2.fanBannerSecond = fanBanner;
                } else if (adType == 75) {
                    bannerAds2.fanBannerThird = fanBanner;
                } else {
                    bannerAds2.fanBanner = fanBanner;
                }

                try {
                    fanBanner.loadAd();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(fanBanner);
                            onAdClosed2(adType, activity, parentView, null);
                        }
                    });
                    return;
                }

                postDelayed2(new OnTimeoutCallbackFAN(adType, this, activity, parentView, fanBanner));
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

                bannerAds2.adManagerBannerSecond = adManagerBanner;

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
                            onAdClosed2(83, activity, parentView, null);
                        }
                    });
                    return;
                }

                postDelayed2(new OnTimeoutCallbackAdX(this, activity, parentView, adManagerBanner));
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
                    onAdClosed2(adType, activity, parentView, null);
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
                    onAdClosed2(adType, activity, parentView, null);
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

}
