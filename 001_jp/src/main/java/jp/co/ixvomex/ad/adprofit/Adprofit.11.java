package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsInstance;
import jp.maio.sdk.android.MaioAdsListenerInterface;

public class Adprofit {
    public static final int DEFAULT_FLAG;
    /**
     * initialized, lastAdType and adReady are static, so they are shared by every Adprofit
     * instance in the process.
     */
    private static boolean initialized = false;
    private static int lastAdType;
    private static boolean adReady = false;
    private HashMap<String, MyListItem> adItems = new HashMap<>();
    private int retryCount = 0;
    private int retryCount2;
    private String adTag = "";
    boolean adManagerFailed = false;
    boolean adType21Disabled = false;
    boolean adType24Disabled = false;
    private boolean adType29Disabled = false;
    private HashMap<String, Float> ecpmByKey;
    private float adgeneEcpm = -1;
    private String dfpSlotId = "*";
    private String adUnitE = "*";
    private String adUnitF = "*";
    private String adUnitK = "*";
    private Bundle extras;
    protected InterstitialAds fallbackInterstitial;
    public InterstitialAds interstitialAds = new InterstitialAds();
    BannerAds bannerAds2 = new BannerAds();
    private Runnable timeoutRunnable;
    private String admobFilter = "*";
    private String amazonTargeting = "*";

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
            String mediaId = adItem.getValue("mediaId");
            String zoneId = adItem.getValue("zoneId");
            this.zoneIdRef = new WeakReference<String>(zoneId);
            this.listener = listener;
            // Only the first load initialises the SDK. That call gives no direct result; readiness
            // arrives later through onChangedCanShow. The test mode flag is also read only on this
            // first load.
            if (maioInstance == null) {
                Log.i("Adprofit", "maio interstitial initialize");
                maioInstance = MaioAds.initWithNonDefaultMediaId(activity, mediaId, this);
                Boolean testMode =  Boolean.valueOf(adItem.getValue("testMode"));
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
        public void onFailed(FailNotificationReason reason, String zoneId) {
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
                    showNextInterstitial(adprofit, zoneType, activity, adprofit.interstitialAds.pendingShow);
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
            showNextInterstitial(adprofit, zoneType, activity, adprofit.interstitialAds.pendingShow);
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
                InterstitialAd interstitial = adprofit.interstitialAds.adManagerInterstitial;
                if (interstitial != null) {
                    InterstitialAds.lastShownTime = now;
                    // show gets null instead of an Activity.
                    interstitial.show(null);
                }
            }
        }
    }

    /**
     * Banner listener for the AdX view. A load failure clears the ad with the same code that its
     * timeout uses.
     */
    private static class MyAdXListener extends AdListener {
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
            adprofit.cancelDelayed(false);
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

            adprofit.cancelDelayed(true);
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
    private static class MyDFPListener extends AdListener {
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

            adprofit.cancelDelayed(false);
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

            adprofit.cancelDelayed(true);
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
                clearInterstitialOnUi(adprofit, activity, adprofit.interstitialAds.pendingShow);
            }
        }
    }

    /**
     * Container for an i-mobile banner. spotId is fixed at construction and show() renders that
     * spot into this view.
     */
    public static class MyImobileView extends FrameLayout {
        String spotId;

        public MyImobileView(Context context, String spotId) {
            super(context);
            this.spotId = spotId;
        }

        public void show(Activity activity) {
            ImobileSdkAd.showAd(activity, this.spotId, this);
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

            adprofit.cancelDelayed(true);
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
            adprofit.cancelDelayed(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adprofit.clearAdOnUi(15, activity, group, view, true);
                }
            });
        }
    }
}
