package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.amazon.device.ads.DTBAdResponse;
import com.facebook.ads.AdView;
import com.elvovia.ad.i_2;
import com.elvovia.ad.m;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.imobile.sdkads.android.h_2;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.maio.sdk.android.MaioAds;
import net.zucks.view.AdBanner;
import net.zucks.view.AdFullscreenInterstitial;
import net.zucks.view.AdInterstitial;

public class Adprofit {
    private static int sharedCounter;
    private boolean statusFlag1;
    private Runnable pendingRunnable;
    private boolean statusFlag2;
    private boolean statusFlag3;
    long pendingDelay;
    private boolean statusFlag4;
    private boolean statusFlag5;
    private boolean statusFlag6;
    boolean hadZucksInterstitial;
    boolean hadFiveInterstitial;
    boolean hadFiveInterstitialSecond;
    boolean hadFiveInterstitialThird;
    boolean hadMaioInterstitial;
    boolean hadMaioInterstitialSecond;
    boolean hadMaioInterstitialThird;
    boolean hadFacebookInterstitial;
    boolean hadFacebookInterstitialSecond;
    boolean hadFacebookInterstitialThird;
    private boolean hadApsAdgInterstitial;
    private boolean hadApsAdgInterstitialSecond;
    boolean hadAdmobInterstitial;
    boolean hadAdmobInterstitialSecond;
    boolean hadAdmobInterstitialThird;
    private HashMap<String, String[]> adParamLists;
    boolean hadImobileInterstitial;
    boolean hadAdManagerInterstitial;
    boolean hadAdManagerInterstitialSecond;
    private int primaryCount;
    private int secondaryCount;
    private Class<? extends MediationExtrasReceiver> mediationExtrasClass;
    private Bundle extras;
    private AdObjectParams adObjectParams;
    boolean hadAdgInterstitial;
    private Handler handler;
    boolean hadAdgInterstitialSecond;
    boolean hadAdgInterstitialThird;
    private String statusText;
    private String extraText;
    private boolean statusFlag7;
    protected InterstitialAds fallbackInterstitial;
    private boolean statusFlag8;
    /**
     * Keys are adType values written as decimal strings, for example "89". Zucks uses "56".
     */
    private HashMap<String, MyListItem> adItems = new HashMap<>();
    private int adIndex = 0;
    public InterstitialAds interstitialAds = new InterstitialAds();
    public AppOpenAds appOpenAds = new AppOpenAds();
    BannerAds bannerAds = new BannerAds();
    /**
     * Every threshold starts at -1.0 until its setter runs. The setters store any value without a
     * range check.
     */
    private float threshold1 = -1.0F;
    private float threshold2 = -1.0F;
    private float threshold3 = -1.0F;
    private float threshold4 = -1.0F;
    private float threshold5 = -1.0F;
    private float threshold6 = -1.0F;
    private float threshold7 = -1.0F;
    private float threshold8 = -1.0F;
    private float threshold9 = -1.0F;
    /**
     * Every filter starts as "*" until its setter runs. The setters store the argument as given,
     * null included.
     */
    private String filter1 = "*";
    private String filter2 = "*";
    private String filter3 = "*";
    private String filter4 = "*";
    private String filter5 = "*";
    private String filter6 = "*";
    private String filter7 = "*";
    private String filter8 = "*";
    private String filter9 = "*";
    private String filter10 = "*";
    private String filter11 = "*";
    private String filter12 = "*";
    private boolean adEnabled = true;

    // Fires when an APS-backed ADG banner did not respond in time.
    private static class OnTimeoutCallbackAPS implements Runnable {
        int adType;
        WeakReference<Adprofit> adprofitRef;
        WeakReference<Activity> activityRef;
        WeakReference<ViewGroup> groupRef;
        WeakReference<ADG> adgRef;

        /**
         * Only weak references are held, so a queued timeout does not keep the activity, container
         * or view alive.
         */
        public OnTimeoutCallbackAPS(int adType, Adprofit adprofit, Activity activity, ViewGroup group, ADG adg) {
            this.adType = adType;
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
            // If the Adprofit, activity, container or ADG view has already been collected, the
            // timeout silently does nothing.
            if (adprofit != null && activity != null && group != null && adg != null) {
                // The timeout acts only if this exact instance is still the pending task. An older
                // timeout that was superseded by a newer one becomes a no-op.
                if (!adprofit.isPendingTask(this)) {
                    return;
                }
                // The timeout also does nothing while adReady is false.
                if (!Adprofit.adReady) {
                    return;
                }
                adprofit.onAdClosed2(adType, activity, group, adg);
            }
        }
    }

    /**
     * Holds only weak references, so these parameters never keep the activity or container alive.
     */
    private static class AdObjectParams {
        public WeakReference<Activity> activityRef;
        public WeakReference<ViewGroup> groupRef;

        private AdObjectParams() {}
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
            if (bannerAds.apsAdgBanner != null) {
                bannerAds.apsAdgBanner.setAdListener(null);
                bannerAds.apsAdgBanner.destroyAdView();
                bannerAds.apsAdgBanner = null;
            }
            if (bannerAds.apsAdgBannerSecond != null) {
                bannerAds.apsAdgBannerSecond.setAdListener(null);
                bannerAds.apsAdgBannerSecond.destroyAdView();
                bannerAds.apsAdgBannerSecond = null;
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
    // true: remember which ones existed and destroy them.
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
            target.imobileSpotId = source.imobileSpotId;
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
            target2.apsAdgInterstitial = source2.apsAdgInterstitial;
            target2.apsAdgInterstitialSecond = source2.apsAdgInterstitialSecond;
            target2.adprofitInterstitial = source2.adprofitInterstitial;
        } else {
            InterstitialAds current = this.interstitialAds;
            if (current.admobInterstitial != null) {
                hadAdmobInterstitial = true;
            }
            if (current.admobInterstitialSecond != null) {
                hadAdmobInterstitialSecond = true;
            }
            if (current.admobInterstitialThird != null) {
                hadAdmobInterstitialThird = true;
            }
            if (current.adManagerInterstitial != null) {
                hadAdManagerInterstitial = true;
            }
            if (current.adManagerInterstitialSecond != null) {
                hadAdManagerInterstitialSecond = true;
            }
            if (current.imobileSpotId != null) {
                hadImobileInterstitial = true;
            }
            if (current.maioInterstitial != null) {
                hadMaioInterstitial = true;
            }
            if (current.maioInterstitialSecond != null) {
                hadMaioInterstitialSecond = true;
            }
            if (current.maioInterstitialThird != null) {
                hadMaioInterstitialThird = true;
            }
            if (current.zucksInterstitial != null) {
                hadZucksInterstitial = true;
            }
            // Both Zucks interstitial kinds map to the single hadZucksInterstitial flag.
            if (current.zucksFullscreenInterstitial != null) {
                hadZucksInterstitial = true;
            }
            if (current.adgInterstitial != null) {
                hadAdgInterstitial = true;
            }
            if (current.adgInterstitialSecond != null) {
                hadAdgInterstitialSecond = true;
            }
            if (current.adgInterstitialThird != null) {
                hadAdgInterstitialThird = true;
            }
            if (current.fiveInterstitial != null) {
                hadFiveInterstitial = true;
            }
            if (current.fiveInterstitialSecond != null) {
                hadFiveInterstitialSecond = true;
            }
            if (current.fiveInterstitialThird != null) {
                hadFiveInterstitialThird = true;
            }
            if (current.facebookInterstitial != null) {
                hadFacebookInterstitial = true;
            }
            if (this.interstitialAds.facebookInterstitialSecond != null) {
                hadFacebookInterstitialSecond = true;
            }
            if (this.interstitialAds.facebookInterstitialThird != null) {
                hadFacebookInterstitialThird = true;
            }
            InterstitialAds latest = this.interstitialAds;
            if (latest.apsAdgInterstitial != null) {
                hadApsAdgInterstitial = true;
            }
            if (latest.apsAdgInterstitialSecond != null) {
                hadApsAdgInterstitialSecond = true;
            }
            // The had* flags are recorded before destroyAll, so they reflect what existed before
            // teardown. The flags are only ever set to true here, never cleared.
            latest.destroyAll();
        }
        this.interstitialAds.clearReferences();
    }

    static void attachFacebookBanner(Adprofit adprofit, int adType, Activity activity, ViewGroup group, AdView view) {
        // Adding the view is posted to the UI thread, so these helpers can be called from an SDK
        // callback thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parent check makes a repeated attach a no-op. A view that already has a
                // parent cannot be added again.
                if (view.getParent() == null) {
                    group.addView(view, 0);
                }
            }
        });
    }

    static void loadApsBanner(Adprofit adprofit, int adType, Activity activity, ViewGroup group, int width, int height,
            DTBAdResponse response) {
        // The entry is looked up by the decimal string of adType. If nothing was registered under
        // that key, item is null and getString throws.
        MyListItem item = adprofit.adItems.get("" + adType);
        item.getString("adgeneId");
        // Both APS ADG banners are stopped before a new one is built, whatever adType is being
        // loaded.
        if (adprofit.bannerAds.apsAdgBanner != null) {
            adprofit.bannerAds.apsAdgBanner.stop();
        }
        if (adprofit.bannerAds.apsAdgBannerSecond != null) {
            adprofit.bannerAds.apsAdgBannerSecond.stop();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ADG adg = new ADG(activity.getApplicationContext());
        adg.setLocationId(item.getString("adgeneId"));
        adg.setAdFrameSize(frameSizeFor(width, height));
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
            adprofit.onAdClosed2(adType, activity, group, adg);
            return;
        }
        // adType 89 uses the second slot; every other adType shares the first slot and overwrites
        // it.
        if (adType != 89) {
            adprofit.bannerAds.apsAdgBanner = adg;
        } else {
            adprofit.bannerAds.apsAdgBannerSecond = adg;
        }
        // The timeout is posted only after a successful start.
        adprofit.postDelayed2(new OnTimeoutCallbackAPS(adType, adprofit, activity, group, adg));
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
        item.getString("adgeneId");
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId(item.getString("adgeneId"));
        interstitial.setFullScreen(true);
        // loadStartTime is stamped before preload, so it measures from the request, not from the
        // response.
        adprofit.interstitialAds.loadStartTime = System.currentTimeMillis();
        interstitial.setAdListener(new MyAPSInterstitialListener(adType, adprofit, activity));
        // Header-bidding parameters are attached only when an APS response exists; with null the
        // interstitial loads without them.
        if (response != null) {
            interstitial.addHeaderBiddingParamsWithAmznAdResponse(response);
        }
        interstitial.preload();
        // As with banners, adType 89 fills the second slot and any other value replaces the first.
        if (adType != 89) {
            adprofit.interstitialAds.apsAdgInterstitial = interstitial;
        } else {
            adprofit.interstitialAds.apsAdgInterstitialSecond = interstitial;
        }
    }

    static void attachAdmobBanner(Adprofit adprofit, int adType, Activity activity, ViewGroup group, com.google.android.gms.ads.AdView view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same guard as the Facebook helper: a view that is already attached is not added
                // a second time.
                if (view.getParent() == null) {
                    group.addView(view, 0);
                }
            }
        });
    }

    public void setFilter7(String filter) {
        filter7 = filter;
    }

    public void setThreshold2(float value) {
        threshold2 = value;
    }

    public void registerZucks(String mediaId, int width, int height, boolean isFullScreen, String adDispType) {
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
        filter8 = filter;
    }

    public void setThreshold3(float value) {
        threshold3 = value;
    }

    /**
     * This only stores the flag. Ads that are already loaded or attached are not touched.
     */
    public void setShowAds(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setFilter1(String filter1) {
        this.filter1 = filter1;
    }

    public void setThreshold4(float threshold4) {
        this.threshold4 = threshold4;
    }

    /**
     * Both values are stored as given, and null is accepted for either.
     */
    public void setMediationExtras(Class<? extends MediationExtrasReceiver> mediationExtrasClass, Bundle extras) {
        this.mediationExtrasClass = mediationExtrasClass;
        this.extras = extras;
    }

    public void setFilter2(String filter) {
        filter2 = filter;
    }

    public void setThreshold5(float threshold5) {
        this.threshold5 = threshold5;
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
        // showInterval 60000, last show at 100000 ms, call at 130000 ms gives 30000 < 60000, so
        // this returns false unless ignoreInterval is true.
        if (!ignoreInterval && currentTimeMillis - InterstitialAds.lastShownTime < this.interstitialAds.showInterval) {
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
            this.interstitialAds.admobInterstitial.show(null);
            // Every successful branch ends here. The shown ad's references move to
            // fallbackInterstitial before interstitialAds is cleared, so the next show cannot pick
            // the same object again.
            syncInterstitialFlags(false);
        } else if (ads.admobInterstitialSecond != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.admobInterstitialSecond.show(null);
            syncInterstitialFlags(false);
        } else if (ads.admobInterstitialThird != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.admobInterstitialThird.show(null);
            syncInterstitialFlags(false);
        } else if (ads.adManagerInterstitial != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.adManagerInterstitial.show(null);
            syncInterstitialFlags(false);
        } else if (ads.adManagerInterstitialSecond != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            this.interstitialAds.adManagerInterstitialSecond.show(null);
            syncInterstitialFlags(false);
        } else if (ads.imobileSpotId != null) {
            InterstitialAds.lastShownTime = currentTimeMillis;
            h_2.r(activity, this.interstitialAds.imobileSpotId);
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
                        if (adprofitInterstitial != null && adprofitInterstitial.loadedAd != null) {
                            InterstitialAds.lastShownTime = currentTimeMillis;
                            AdprofitInterstitial.show(this.interstitialAds.adprofitInterstitial);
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
                                                    ADGInterstitial interstitial = this.interstitialAds.apsAdgInterstitial;
                                                    if (interstitial != null && interstitial.isReady()) {
                                                        InterstitialAds.lastShownTime = currentTimeMillis;
                                                        if (this.interstitialAds.apsAdgInterstitial.show()) {
                                                            runPrimaryCallback();
                                                        }
                                                        syncInterstitialFlags(false);
                                                    } else {
                                                        ADGInterstitial interstitialSecond = this.interstitialAds.apsAdgInterstitialSecond;
                                                        if (interstitialSecond == null || !interstitialSecond.isReady()) {
                                                            // While pendingDelay is positive, nothing is torn
                                                            // down. The loaded or pending ads stay in place and
                                                            // the caller just gets false.
                                                            if (pendingDelay > 0L) {
                                                                return false;
                                                            }
                                                            // Nothing ready: drop pending loads and fall back.
                                                            this.interstitialAds.cancelLoading();
                                                            System.currentTimeMillis();
                                                            long loadStartTime = this.interstitialAds.loadStartTime;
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
                                                        if (this.interstitialAds.apsAdgInterstitialSecond.show()) {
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
        filter3 = filter;
    }

    public void setThreshold6(float threshold6) {
        this.threshold6 = threshold6;
    }

    public void showTapAllAd(Activity activity, ViewGroup group) {
        // Flags are reset and the event is logged before showAd, matching the tap-all fallback in
        // showInterstitial.
        resetAdTypeFlags();
        AdprofitAnalyzeAds.logEvent(activity.getApplicationContext(), "AdsTapAll");
        showAd(activity, group);
    }

    public void setFilter6(String filter) {
        filter6 = filter;
    }

    public void setThreshold7(float threshold7) {
        this.threshold7 = threshold7;
    }
}
