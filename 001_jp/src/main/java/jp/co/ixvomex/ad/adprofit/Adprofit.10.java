package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.zucks.listener.AdBannerListener;
import net.zucks.listener.AdFullscreenInterstitialListener;
import net.zucks.listener.AdInterstitialListener;
import net.zucks.view.AdBanner;
import net.zucks.view.AdFullscreenInterstitial;
import net.zucks.view.AdInterstitial;

/**
 * Holds the state of one ad slot and the SDK listeners that drive it. Every nested listener keeps
 * only weak references, so an SDK callback that outlives the Activity or view keeps none of them
 * alive. When any referent is gone, the callback returns without doing anything.
 */
public class Adprofit {
    /**
     * Static, so one value is shared by every Adprofit. The timeout runnables return early while
     * it is false.
     */
    private static boolean adReady = false;
    public static int AD_CONSTANT;
    private static int globalIndex;
    private String adTag = "";

    public InterstitialAds interstitialAds = new InterstitialAds();

    private HashMap<String, String> customParams;

    /**
     * Set by the listeners when the matching network fails. Each listener returns early once its
     * flag is set, so its fallback runs only once until the flags are reset.
     */
    boolean adType45Disabled;
    boolean adType56Disabled;
    boolean adType76Disabled;
    boolean adType77Disabled;
    boolean otherAdDisabled;
    boolean adManagerFailed;

    private String dfpSlotId = "*";
    private String adUnitE = "*";
    private String adUnitF = "*";
    private String adUnitK = "*";
    private String admobFilter = "*";
    private String adUnitP = "*";
    private String amazonSlotId = "*";

    private Class<? extends MediationExtrasReceiver> mediationExtrasClass;

    private Bundle extras;

    private static boolean initialized = false;

    private int adSlotType;

    private AdObjectParams adParams2;

    private Handler handler2;

    private float density = -1;

    private Runnable timeoutRunnable;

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
            // lost the race to a receive or failure callback, which call cancelDelayed first, does
            // nothing.
            if (adprofit.isPendingTask(this) == false) {
                return;
            }
            if (adReady == false) {
                return;
            }
            // A timeout takes the same path as a load failure.
            postAdOnUiThread(adprofit, slotId, activity, group, adg);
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
         * Banner listener for one ADG view. slotId is passed to postAdOnUiThread unchanged.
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
            adprofit.cancelDelayed(false);
            postAdOnUiThread(adprofit, slotId, activity, group, adg);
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

            adprofit.cancelDelayed(true);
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
            AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
        }
    }

    //Zucksのバナー読み込みがタイムアウトした時の処理
    private static class OnTimeoutCallbackZucks implements Runnable {
        /**
         * Zucks banner timeout. On expiry it removes the banner and calls showAd again with the
         * same group.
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
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only this banner is removed, so other children of the group stay, unlike the
                    // ADG path, which clears the group.
                    group.removeView(banner);
                    adprofit.showAd(activity, group);
                }
            });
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

            adprofit.cancelDelayed(true);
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
            AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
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
            adprofit.cancelDelayed(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    group.removeView(adBanner);
                    adprofit.showAd(activity, group);
                }
            });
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
            AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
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
            AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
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
            AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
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
            adprofit.adManagerFailed = true;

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
                    adManagerInterstitial.show(null);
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
            AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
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
}
