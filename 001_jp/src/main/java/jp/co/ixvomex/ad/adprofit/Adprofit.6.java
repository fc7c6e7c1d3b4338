package jp.co.ixvomex.ad.adprofit;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.facebook.ads.NativeAd;
import com.elvovia.ad.e;
import com.elvovia.ad.m;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.socdm.d.adgeneration.ADG;
import java.util.HashMap;
import java.util.Locale;
import jp.co.imobile.sdkads.android.h_2;
import jp.co.ixvomex.ad.util.MyListItem;

/**
 * Holds per-network ad configuration and runtime state. adItems records what is registered,
 * adUnitIds holds the per-locale priority order, and the adType*Disabled flags drop entries from
 * that order until resetAdTypeFlags runs.
 */
public class Adprofit {
    private static final String TAG = "Adprofit";

    private String appId;
    private String adUnitId;
    private String adTag = "";
    private String adNetworkName;
    private String adgSlotId = "*";
    private String dfpSlotId = "*";
    private String amoadSlotId = "*";
    private String adUnitH = "*";
    private String adUnitI = "*";
    private String localeFilter52 = "*";
    private String fiveSlotId = "*";
    private String imobileSlotId = "*";
    private String fanPlacementId = "*";
    private String adUnitK = "*";
    private String adUnitL = "*";
    private String admobTargeting = "*";
    private String admobFilter = "*";
    private String adUnitO = "*";
    private String adUnitP = "*";
    private String amazonSlotId = "*";
    AdprofitCallback callback;

    protected InterstitialAds fallbackInterstitial;
    public InterstitialAds interstitialAds = new InterstitialAds();

    BannerAds bannerAds = new BannerAds();
    BannerAds bannerAds2 = new BannerAds();

    /**
     * Static, so this and the other static fields below are shared by every Adprofit instance.
     * release() on any instance clears them for all of them.
     */
    private static Runnable sharedRunnable;
    private Runnable bannerTaskA;
    private Runnable timeoutRunnable;

    private static Handler handler;

    private static boolean initialized;
    private static boolean adReady;
    private static int lastAdType;
    private boolean adLoadingPaused;

    private Bundle extras;
    /**
     * Maps a locale string such as "ja_JP" to an ordered list of ad names. The "*" entry is the
     * fallback list.
     */
    private HashMap<String, String[]> adUnitIds;

    private Runnable delayedRunnable;

    /**
     * Keyed by the decimal ad type as a string. Registering the same type again replaces the
     * earlier item.
     */
    private HashMap<String, MyListItem> adItems = new HashMap<>();
    /**
     * Index of the next entry nextAdType will try. Only resetAdTypeFlags moves it back to 0.
     */
    private int retryCount = 0;

    private boolean adEnabled = true;

    boolean adShown;
    boolean adType24Disabled;
    boolean adManagerLoaded;
    boolean adType12Disabled;
    boolean adType64Disabled;
    boolean adType21Disabled;
    boolean adManagerFailed;
    private boolean adType22Disabled;
    private boolean adType23Disabled;
    private boolean adType25Disabled;
    private boolean adType29Disabled;
    boolean adType45Disabled;
    boolean adType76Disabled;
    boolean adType77Disabled;
    private boolean adType46Disabled;
    private boolean adType47Disabled;
    private boolean adType48Disabled;
    private boolean adType49Disabled;
    private boolean adType51Disabled;
    private boolean adType52Disabled;
    private boolean adType53Disabled;
    private boolean adType54Disabled;
    private boolean adType55Disabled;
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
    private boolean adType80Disabled;
    private boolean adType81Disabled;
    private boolean adType82Disabled;
    private boolean ad87Closed;
    private boolean ad89Closed;

    /**
     * -1 means the setter has not been called yet.
     */
    private float adgeneEcpm = -1.0f;
    private float maxIntervalSec = -1.0f;
    private float fadeDurationSec = -1.0f;
    private float placementWeight21 = -1.0f;
    private float placementWeight25 = -1.0f;
    private float placementWeight45 = -1.0f;
    private float placementWeight76 = -1.0f;
    private float placementWeight77 = -1.0f;
    private float placementWeight73 = -1.0f;
    private float placementWeight74 = -1.0f;
    private float placementWeight75 = -1.0f;
    private float placementWeight87 = -1.0f;
    private float placementWeight89 = -1.0f;

    private HashMap<String, Float> ecpmByKey;

    /**
     *   ↓　ここから各広告ネットワーク関連のメソッド
     */

    public void registerAdGeneration(int priority, String locationId, int width, int height, boolean isFullScreen, String adDispType) {
        Log.i(TAG, String.format("AdGeneration library load OK %s", ADG.class.toString()));

        final MyListItem item = new MyListItem();
        // The key is the priority argument itself, so two AdGeneration registrations with the same
        // priority keep only the last one.
        adItems.put("" + priority, item);

        item.i("locationId", locationId);
        item.i("isFullScreen", Boolean.toString(isFullScreen));
        item.i("adDispType", adDispType);

        // Width and height are stored only when both are positive. Otherwise the item has no size
        // keys at all.
        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
    }

    public void setMediationKey(String key) {
        adUnitH = key;
    }

    public void registerAdMob(int adType, String adUnitId, String slotId, boolean hasTargeting, String adDispType,
                                 int width, int height) {
        Log.i(TAG, String.format("AdMob library load OK %s", com.google.android.gms.ads.AdView.class.toString()));

        final MyListItem item = new MyListItem();
        adItems.put("" + adType, item);

        item.i("id", adUnitId);
        item.i("mediation", Boolean.toString(hasTargeting));
        item.i("adDispType", adDispType);
        // apsSlotId is left out entirely when slotId is null, rather than stored as an empty
        // value.
        if (slotId != null)
            item.i("apsSlotId", slotId);

        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
    }

    public void setBannerSlotId(String slotId) {
        adUnitI = slotId;
    }

    public void registerAdMobBanner(String adUnitId, String slotId, int width, int height) {
        // Banner AdMob always registers under ad type 1 with no targeting, so it shares the slot
        // with any other registerAdMob(1, ...) call.
        registerAdMob(1, adUnitId, slotId, false, "BANNER", width, height);
    }

    public void setNativeSlotId(String id) {
        localeFilter52 = id;
    }

    public void registerAmoadWeb(String slotId, int width, int height) {
        Log.i(TAG, String.format("amoad web load OK"));
        final MyListItem item = new MyListItem();
        adItems.put("25", item);

        item.i("url", "" + slotId);
        // Unlike the other register methods, width and height are stored even when zero or
        // negative.
        item.i("width", "" + width);
        item.i("height", "" + height);
        item.i("adDispType", "BANNER");
    }

    /**
     * Returns true only if the type is registered and not switched off by its runtime flag.
     */
    public boolean isAdTypeEnabled(int adType) {
        String key = "" + adType;
        MyListItem item = adItems.get(key);

        // A missing item, or one whose j() is below 1, counts as disabled before any flag is
        // checked.
        if (item == null || item.j() < 1)
            return false;

        // Adding a new flag means touching three places: the field, this switch, and
        // resetAdTypeFlags. Otherwise the type can never be re-enabled.
        switch (adType) {
            case 1:
                return !this.adShown;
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
            // Type 50 is gated by adLoadingPaused, not by a per-type disabled flag.
            case 50:
                return !adLoadingPaused;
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
            // This gate is inverted: once adManagerLoaded is true, type 65 is no longer offered.
            case 65:
                return !adManagerLoaded;
            case 83:
                return !adManagerFailed;
        }

        // Registered types with no case here are always enabled.
        return true;
    }

    public void setFiveSlotId(String slotId) {
        fiveSlotId = slotId;
    }

    public void registerDfp(String adUnitId, String adDispType, int width, int height) {
        Log.i(TAG, String.format("DFP library load OK %s", AdManagerAdView.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("21", item);

        item.i("id", adUnitId);
        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
        item.i("adDispType", adDispType);
    }

    /**
     * Compares by reference only. Passing null returns true whenever no delayed runnable is
     * stored.
     */
    public boolean isPendingTask(Runnable runnable) {
        return runnable == delayedRunnable;
    }

    public void setImobileSlotId(String slotId) {
        imobileSlotId = slotId;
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

    public void setAdgSlotId(String id) {
        adgSlotId = id;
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
        // handler is static and is dereferenced here, so it must be set whenever sharedRunnable is
        // non-null.
        if (this.sharedRunnable != null) {
            handler.removeCallbacks(this.sharedRunnable);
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
        BannerAds[] bannerArr = {this.bannerAds, this.bannerAds2};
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
        this.bannerTaskA = null;
        this.timeoutRunnable = null;
        clearBannerAds(null, this.bannerAds, null);
        clearBannerAds(null, this.bannerAds2, null);
        cancelDelayed(false);
    }

    public void setMinIntervalSec(float interval) {
        // The value is stored in adgeneEcpm. This class has no other field for it.
        adgeneEcpm = interval;
    }

    public void loadBannerType75(String placementId, boolean balanced) {
        registerFacebookAd(75, placementId, balanced, 0, 0, "BANNER");
    }

    public void setMaxIntervalSec(float interval) {
        maxIntervalSec = interval;
    }

    public void loadBannerType75Sized(String placementId, boolean balanced, int width, int height) {
        registerFacebookAd(75, placementId, balanced, width, height, "BANNER");
    }

    public void setFadeDurationSec(float interval) {
        fadeDurationSec = interval;
    }

    public void loadBannerType75Layout(String placementId, boolean balanced, int width, int height, String layout) {
        registerFacebookAd(75, placementId, balanced, width, height, layout);
    }

    /**
     * Re-enables every type gated in isAdTypeEnabled and rewinds the priority walk, so the next
     * nextAdType starts from the head of the list.
     */
    public void resetAdTypeFlags() {
        this.adShown = false;
        this.adType24Disabled = false;
        this.adManagerLoaded = false;
        this.adType56Disabled = false;
        this.adType12Disabled = false;
        this.adType64Disabled = false;
        this.adType21Disabled = false;
        this.adManagerFailed = false;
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
        this.adLoadingPaused = false;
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
        this.retryCount = 0;
    }

    public void setPlacementWeight25(float ratio) {
        placementWeight25 = ratio;
    }

    public void registerFanNative(int adType, String placementId, String adFormat, String titleColor, String descriptionColor, String installButtonColor, String installButtonTextColor, String socialContextColor, String sponsoredTextColor, String backgroundColor, int width, int height) {
        Log.i(TAG, String.format("FAN native library load OK %s", NativeAd.class.toString()));

        final MyListItem item = new MyListItem();
        adItems.put("" + adType, item);

        item.i("placementId", placementId);
        item.i("layout", adFormat);

        if (titleColor != null)
            item.i("titleColor", titleColor);
        if (descriptionColor != null)
            item.i("descriptionColor", descriptionColor);
        if (installButtonColor != null)
            item.i("installButtonColor", installButtonColor);
        if (installButtonTextColor != null)
            item.i("installButtonTextColor", installButtonTextColor);
        if (socialContextColor != null)
            item.i("socialContextColor", socialContextColor);
        if (sponsoredTextColor != null)
            item.i("sponsoredTextColor", sponsoredTextColor);
        // The background colour argument is stored under the "backgroundFile" key.
        if (backgroundColor != null)
            item.i("backgroundFile", backgroundColor);

        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
        // FAN native items are always registered as BANNER, whatever the layout.
        item.i("adDispType", "BANNER");
    }

    /**
     * Walks the priority list for the current locale (or the "*" fallback) and returns the
     * next enabled ad type, or -1 when the list is exhausted.
     */
    public int nextAdType() {
        // Without a priority map, nothing is requested and the result is -1.
        if (adUnitIds != null) {
            String locale = Locale.getDefault().toString();
            String[] priorities = adUnitIds.get(locale);
            // Falls back to "*" only when the locale has no list or an empty one. A locale list
            // that has been fully used does not fall through to "*".
            if (priorities == null || priorities.length < 1) {
                priorities = adUnitIds.get("*");
            }
            if (priorities != null && this.retryCount < priorities.length) {
                Log.i(TAG, "ad priority " + this.retryCount);
                int index = this.retryCount;
                String name = priorities[index];
                // retryCount advances before the entry is validated, so a rejected entry is
                // skipped for good until a reset. This also bounds the recursion by the list
                // length.
                this.retryCount = index + 1;
                try {
                    // A name whose toAdTypeId result is not a decimal integer ends up in the catch
                    // below.
                    int adType = Integer.valueOf(toAdTypeId(name));
                    if (!isAdTypeEnabled(adType)) {
                        Log.i(TAG, "ad priority error invalid ad type=" + adType);
                        // Example: with three entries where the first two are disabled, one call
                        // recurses twice, returns the third type, and leaves retryCount at 3. The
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

        item.i("appId", appId);
        item.i("slotId", unitId);
        item.i("testMode", Boolean.toString(isTest));
        item.i("sound", Boolean.toString(hasSound));
        item.i("customLayout", Boolean.toString(isCustomLayout));

        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
        item.i("adDispType", adDispType);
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

        item.i("appId", appId);
        item.i("slotId", unitId);
        item.i("testMode", Boolean.toString(isTest));
        item.i("sound", Boolean.toString(hasSound));
        item.i("customLayout", Boolean.toString(isCustomLayout));

        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
        item.i("adDispType", adDispType);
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

        item.i("appId", appId);
        item.i("slotId", unitId);
        item.i("testMode", Boolean.toString(isTest));
        item.i("sound", Boolean.toString(hasSound));
        item.i("customLayout", Boolean.toString(isCustomLayout));

        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
        item.i("adDispType", adDispType);
    }

    public void setSpotId(String id) {
        adNetworkName = id;
    }

    public void setPlacementWeight75(float ratio) {
        placementWeight75 = ratio;
    }

    public void registerIMobile(String publisherId, String mediaId, String spotId, int width, int height, String adDispType, boolean cacheEnabled) {
        Log.i(TAG, String.format("i-mobile library load OK %s", h_2.class.toString()));
        final MyListItem item = new MyListItem();
        adItems.put("12", item);

        item.i("publiserId", publisherId);
        item.i("mediaId", mediaId);
        item.i("spotId", spotId);

        if (width > 0 && height > 0) {
            item.i("width", "" + width);
            item.i("height", "" + height);
        }
        item.i("adDispType", adDispType);

        // The cacheEnabled argument is stored under the "initialized" key.
        item.i("initialized", Boolean.toString(cacheEnabled));
    }

}
