package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;
import com.amazon.device.ads.DTBAdRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import jp.co.imobile.sdkads.android.h_2;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;

public class Adprofit {
    /**
     * These are static, so they are shared by every Adprofit instance, and the latest showAd call
     * on any instance sets them.
     */
    private static boolean adReady;
    private static int lastAdType;
    private static boolean initialized;

    private Runnable bannerTaskA;
    private Runnable timeoutRunnable;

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

    private int retryCount2;
    private AdObjectParams adParams2;
    private String adNetworkName;

    private HashMap<String, MyListItem> adItems = new HashMap<>();

    private String adTag = "";

    public InterstitialAds interstitialAds = new InterstitialAds();

    BannerAds bannerAds = new BannerAds();
    BannerAds bannerAds2 = new BannerAds();

    private float placementWeight56 = -1.0f;

    private String adUnitA = "*";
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
    private String adUnitL = "*";
    private String adUnitM = "*";
    private String adUnitN = "*";
    private String adUnitO = "*";
    private String adUnitP = "*";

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
        persistParams.i("appKey", appKey);
        persistParams.i("slotId", slotId);
        persistParams.i("adgeneId", slotIdUuid);
        persistParams.i("testMode", Boolean.toString(apsCanVideo));
        persistParams.i("adDispType", adDispType);
        // Size is kept only when both dimensions are positive; otherwise no width or height keys
        // are written.
        if (apsWidth > 0 && apsHeight > 0) {
            persistParams.i("width", "" + apsWidth);
            persistParams.i("height", "" + apsHeight);
        }
    }

    /**
     * Always stored under key "999", so only the latest direct ad is kept.
     */
    public void addDirectAd(String imageUrl, String adDispType) {
        MyListItem persistParams = new MyListItem();
        String adItemNum = "" + 999;
        adItems.put(adItemNum, persistParams);
        persistParams.i("adDispType", adDispType);
        persistParams.i("url", imageUrl);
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
        bannerTaskA = a;
        timeoutRunnable = b;
    }

    /**
     * Stored in retryCount2. Any value above 0 turns on the locked-screen handling and the
     * tap-timeout scheduling in showAd.
     */
    public void setPriority(int p) {
        retryCount2 = p;
    }

    /**
     * Does nothing when no callback was set.
     */
    protected void runPrimaryCallback() {
        @SuppressWarnings("all")
        Runnable task = bannerTaskA;

        if (null != bannerTaskA) {
            bannerTaskA.run();
        }
    }

    /**
     * Does nothing when no callback was set.
     */
    protected void runSecondaryCallback() {
        Runnable task = timeoutRunnable;

        if (null != timeoutRunnable) {
            timeoutRunnable.run();
        }
    }

    public void initialize2(Context c) {
        loadRemoteConfig(c, null);
    }

    public void requestAd(int itemNumber, String id_, int id_2, int id_3, String placementType) {
        registerAdGeneration(itemNumber, id_, id_2, id_3, false, placementType);
    }

    public void setAdUnitA(String adt) {
        adUnitA = adt;
    }
    public void setAdUnitB(String adt) {
        adUnitB = adt;
    }
    public void setAdUnitD(String adt) {
        adUnitD = adt;
    }
    public void setAdUnitE(String adt) {
        adUnitE = adt;
    }
    public void setAdUnitF(String adt) {
        adUnitF = adt;
    }
    public void setAdUnitG(String adt) {
        adUnitG = adt;
    }
    public void setAdUnitJ(String adt) {
        adUnitJ = adt;
    }
    public void setAdUnitK(String adt) {
        adUnitK = adt;
    }
    public void setAdUnitL(String adt) {
        adUnitL = adt;
    }

    public void setRate(float placementWeight) {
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
        // restarted instead of loading a new ad. lastAdType and adParams2 are left untouched, and
        // the method returns after scheduling the tap timeout.
        if (this.retryCount2 > 0 && null != mKeyguard && mKeyguard.inKeyguardRestrictedInputMode()) {
            String.format("ignore locked*****************");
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
            if (bannerAds.anageBanner != null) {
                bannerAds.anageBanner.start();
            }
            if (bannerAds.anageBannerSecond != null) {
                bannerAds.anageBannerSecond.start();
            }
            if (bannerAds.anageBannerThird != null) {
                bannerAds.anageBannerThird.start();
            }

            scheduleTapTimeout();
            return;
        }

        int adgId;

        clearBannerAds(null, bannerAds2, null);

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
                    weightSum += adTypeRatiosPercentage[i];
                    if (adTypeRatiosPercentage[i] > 0) {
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
                            // every entry, zero and negative ones too. So with 30, 20 and -1 the
                            // divisor is 49, the scaled values come to about 61.2 and 40.8, and
                            // the excess over 100 is taken off the largest entry below.
                            adTypeRatiosPercentage[i] = adTypeRatiosPercentage[i] * remaining / weightSum + adTypeRatiosPercentage[i];
                            // A negative weightSum flips the scaled values negative. They are
                            // clamped to 0, so such an entry can never win a slot.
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
        if ("INTERSTITIAL".equals(adNetworkName)) {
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

        String.format("random AD %d*********************", adgId);

        // This is called even when adgId is -1.
        loadAdByType(adgId, activity, adContainer);

        // Only the instance with an empty tag remembers its activity and container. Weak
        // references do not keep a finished Activity or its views from being collected.
        if (adTag.equals("")) {
            if (null == adParams2) {
                // The holder is created once and reused; only its references are replaced.
                adParams2 = new AdObjectParams();
            }
            adParams2.activityRef = new WeakReference<>(activity);
            adParams2.containerRef = new WeakReference<>(adContainer);
        }

        // This is the same priority test as the locked-screen path, so a priority of 0 never
        // schedules the tap timeout.
        if (this.retryCount2 > 0) {
            scheduleTapTimeout();
        }
    }
}
