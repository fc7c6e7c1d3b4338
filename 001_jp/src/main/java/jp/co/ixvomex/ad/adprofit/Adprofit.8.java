package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.co.ixvomex.ad.util.MyHelpers;

/**
 * Chooses and shows banner and interstitial ads across several networks. Each ad type has a
 * Disabled flag; when a type fails, its flag is set before showAd is called again.
 */
public class Adprofit {
    private static boolean adReady;
    public static final int DEFAULT_FLAG;
    private static final HashMap<String, Integer> adTypeIds;
    private static int initCount;
    private static boolean initialized;
    private Runnable delayedTask;
    private boolean adType50Disabled;
    private Runnable timeoutTask;
    private boolean adType51Disabled;
    private boolean adType52Disabled;
    private boolean adType53Disabled;
    private boolean adType54Disabled;
    private boolean adType55Disabled;
    boolean adType73Disabled;
    boolean adType74Disabled;
    boolean adType75Disabled;
    private boolean ad87Closed;
    private boolean ad89Closed;
    AdprofitCallback callback;
    boolean adsActive;
    private boolean adType22Disabled;
    private boolean adType23Disabled;
    private boolean adType25Disabled;
    private Bundle configBundle;
    private boolean adType29Disabled;
    private boolean adType46Disabled;
    private boolean adType47Disabled;
    private boolean adType48Disabled;
    protected InterstitialAds altInterstitialAds;
    private boolean adType49Disabled;
    /**
     * adTag is sent with every click log; it starts empty.
     */
    private String adTag = "";
    public InterstitialAds interstitialAds = new InterstitialAds();
    public AppOpenAds appOpenAds = new AppOpenAds();
    private float primaryRatio = -1.0F;
    private float secondaryRatio = -1.0F;
    private String targetPattern = "*";
    private String deviceFilter = "*";
    private String osFilter = "*";
    private String versionFilter = "*";
    private String localeFilter = "*";
    private String countryFilter = "*";
    private String carrierFilter = "*";
    private String modelFilter = "*";
    private String appFilter = "*";

    public interface AdprofitOpenAdCallback {
        void onAdLoaded();

        void onFailedToLoadAd();

        void onComplete();
    }

    /**
     * WebView subclass whose load and stop calls catch a NullPointerException thrown inside
     * WebView and return normally. The caller gets no exception and may get no page callback.
     */
    static class AdprofitWebView extends WebView {
        public AdprofitWebView(Context context) {
            super(context);
        }

        @Override
        public void loadDataWithBaseURL(String baseUrl, String data,
                                        String mimeType, String encoding, String historyUrl) {
            try {
                super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            } catch (NullPointerException e) {
                // Swallow the NPE.
            }
        }

        @Override
        public void stopLoading() {
            try {
                super.stopLoading();
            } catch (NullPointerException e) {
                // Swallow the NPE.
            }
        }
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
            String.format("%d %s %s", errorCode, description, failingUrl);
            if (loadedCallback != null) {
                // With a loadedCallback, types -1 and 999 return without reporting failure. Every
                // other type reports it so the interstitial path can move on.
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
                activity.startActivity(intent);

                AdprofitAnalyzeAds.logAdClick(activity.getApplicationContext(), adprofit.adTag);
            }
            return true;
        }
    }

    /**
     * Success and failure both continue to loadAdgeBanner. Failure passes a null response instead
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

            loadAdgeBanner(adprofit, adSlot, activity, group, slotParamA, slotParamB, dtbAdResponse);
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

            loadAdgeBanner(adprofit, adSlot, activity, group, slotParamA, slotParamB, null);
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

            adprofit.handleApsBannerFallback(adId, activity, group, adg);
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
            adprofit.cancelDelayed(true);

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

            adprofit.cancelDelayed(false);
            // Failure passes its own slot to the same fallback the timeout uses.
            adprofit.handleApsBannerFallback(adSlot, activity, group, adg);
        }

        @Override
        public void onClickAd() {
            final Activity activity = activityRef.get();
            final Adprofit adprofit = adprofitRef.get();
            if (adprofit == null || activity == null) {
                return;
            }
            AdprofitAnalyzeAds.logAdClick(activity.getApplicationContext(), adprofit.adTag);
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
            AdprofitAnalyzeAds.logAdClick(activity.getApplicationContext(), adprofit.adTag);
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

            AdprofitAnalyzeAds.logAdClick(activity.getApplicationContext(), adprofit.adTag);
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
     * Like the banner callback, success and failure both go to loadAdgeInterstitial, failure with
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

            loadAdgeInterstitial(adprofit, adSlot, activity, dtbAdResponse);
        }

        @Override
        public void onFailure(AdError adError) {
            adError.getMessage();
            final Adprofit adprofit = adprofitRef.get();
            final Activity activity = activityRef.get();
            if (adprofit == null || activity == null) {
                return;
            }

            loadAdgeInterstitial(adprofit, adSlot, activity, null);
        }
    }
}
