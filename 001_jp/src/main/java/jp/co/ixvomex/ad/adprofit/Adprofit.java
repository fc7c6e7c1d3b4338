package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import jp.co.ixvomex.ad.util.MyListItem;

public class Adprofit {

    /**
     * Weak references let these params point at an Activity and container without keeping them
     * alive after they are destroyed. Readers must expect get() to return null.
     */
    private static class AdObjectParams {
        public WeakReference<Activity> activity;
        public WeakReference<ViewGroup> container;

        private AdObjectParams() {}
    }

    public interface AdprofitCallback {
        void onStartCalcPercentage(Adprofit adprofit);
    }

    private static Handler sHandler;
    private static Runnable sRunnable;
    private static boolean initialized;
    public static final int DEFAULT_FLAG;
    /** Ad network names (lower case) mapped to their numeric ad type ids. */
    private static final HashMap<String, Integer> adTypeIds;
    private static int lastAdType;
    private static boolean gmsInitStarted;
    private Runnable reloadRunnable;
    private boolean option1;
    private Runnable retryRunnable;
    private boolean option2;
    private boolean option3;
    long startTime;
    private boolean option4;
    private boolean option5;
    private boolean option6;
    boolean loadDone1;
    boolean loadDone2;
    boolean loadDone3;
    boolean loadDone4;
    boolean maioInterstitialDone;
    boolean maio2InterstitialDone;
    boolean maio3InterstitialDone;
    boolean loadDone5;
    boolean loadDone6;
    boolean loadDone7;
    private boolean option7;
    private boolean option8;
    private boolean option9;
    private boolean option10;
    private boolean option11;
    AdprofitCallback callback;
    boolean loadDone8;
    private HashMap<String, Float> percentages;
    boolean loadDone9;
    private HashMap<String, String> keyMap;
    boolean loadDone10;
    private HashMap<String, String[]> adKeyLists;
    boolean interstitialDone;
    boolean loadDone11;
    boolean loadDone12;
    boolean loadDone13;
    private int reloadInterval;
    private boolean option12;
    private int timeoutSeconds;
    private boolean option13;
    private Class<? extends MediationExtrasReceiver> extrasClass;
    private boolean option14;
    private Bundle extrasBundle;
    private boolean option15;
    private AdObjectParams adObjectParams;
    boolean loadDone14;
    private Handler timeoutHandler;
    boolean loadDone15;
    private Runnable timeoutRunnable;
    boolean loadDone16;
    private String currentAdKey;
    private boolean option16;
    private String lastAdKey;
    private boolean option17;
    private boolean option18;
    protected InterstitialAds nextInterstitialAds;
    private boolean option19;
    private HashMap<String, MyListItem> adItems = new HashMap<>();
    private HashMap<String, String[]> defaultLocales = new HashMap<>();
    private int retryCount = 0;
    private String adTag = "";
    public InterstitialAds interstitialAds = new InterstitialAds();
    public AppOpenAds appOpenAds = new AppOpenAds();
    BannerAds bannerAds = new BannerAds();
    BannerAds secondBannerAds = new BannerAds();
    private float percent1 = -1.0F;
    private float percent2 = -1.0F;
    private float percent3 = -1.0F;
    private float percent4 = -1.0F;
    private float percent5 = -1.0F;
    private float percent6 = -1.0F;
    private float percent7 = -1.0F;
    private float percent8 = -1.0F;
    private float percent9 = -1.0F;
    private float percent10 = -1.0F;
    private float percent11 = -1.0F;
    private float percent12 = -1.0F;
    private float percent13 = -1.0F;
    private float percent14 = -1.0F;
    private float percent15 = -1.0F;
    private float percent16 = -1.0F;
    private float percent17 = -1.0F;
    private float percent18 = -1.0F;
    private float percent19 = -1.0F;
    private float percent20 = -1.0F;
    private float percent21 = -1.0F;
    private float percent22 = -1.0F;
    private float percent23 = -1.0F;
    private float percent24 = -1.0F;
    private float percent25 = -1.0F;
    private float percent26 = -1.0F;
    private float percent27 = -1.0F;
    private float percent28 = -1.0F;
    private float percent29 = -1.0F;
    private float percent30 = -1.0F;
    private float percent31 = -1.0F;
    private float percent32 = -1.0F;
    private float percent33 = -1.0F;
    private float percent34 = -1.0F;
    private float percent35 = -1.0F;
    private float percent36 = -1.0F;
    private float percent37 = -1.0F;
    private float percent38 = -1.0F;
    private float percent39 = -1.0F;
    private String keyPattern1 = "*";
    private String keyPattern2 = "*";
    private String keyPattern3 = "*";
    private String keyPattern4 = "*";
    private String keyPattern5 = "*";
    private String keyPattern6 = "*";
    private String keyPattern7 = "*";
    private String keyPattern8 = "*";
    private String keyPattern9 = "*";
    private String keyPattern10 = "*";
    private String keyPattern11 = "*";
    private String keyPattern12 = "*";
    private String keyPattern13 = "*";
    private String keyPattern14 = "*";
    private String keyPattern15 = "*";
    private String keyPattern16 = "*";
    private String keyPattern17 = "*";
    private String keyPattern18 = "*";
    private String keyPattern19 = "*";
    private String keyPattern20 = "*";
    private String keyPattern21 = "*";
    private String keyPattern22 = "*";
    private String keyPattern23 = "*";
    private String keyPattern24 = "*";
    private String keyPattern25 = "*";
    private String keyPattern26 = "*";
    private String keyPattern27 = "*";
    private String keyPattern28 = "*";
    private String keyPattern29 = "*";
    private String keyPattern30 = "*";
    private String keyPattern31 = "*";
    private String keyPattern32 = "*";
    private String keyPattern33 = "*";
    private String keyPattern34 = "*";
    private String keyPattern35 = "*";
    private String keyPattern36 = "*";
    private String keyPattern37 = "*";
    private String keyPattern38 = "*";
    private String keyPattern39 = "*";
    private boolean enabled = true;
    private String appId;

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
        adprofit.interstitialAds.m = null;
        adprofit.interstitialDone = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adprofit.recalculatePercent(z);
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
                adprofit.interstitialAds.n = null;
                adprofit.maioInterstitialDone = true;
            } else {
                adprofit.interstitialAds.p = null;
                adprofit.maio3InterstitialDone = true;
            }
        } else {
            adprofit.interstitialAds.o = null;
            adprofit.maio2InterstitialDone = true;
        }
        // The slot is cleared and the done flag is set before the recalculation is queued on the
        // UI thread, so the recalculation sees the updated state.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adprofit.recalculatePercent(z);
            }
        });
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
        if (timeoutSeconds <= 0) {
            return;
        }
        // The Handler is created on first use and is bound to the Looper of the thread making that
        // call. That thread must have a Looper, or the no-argument constructor throws.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // The runnable is kept so that cancelTimeout can remove it from the handler.
        timeoutRunnable = runnable;
        // Multiplying by 1000L makes this a long multiplication, so a large timeoutSeconds cannot
        // overflow int; for example, 30 seconds becomes a delay of 30000 ms.
        timeoutHandler.postDelayed(runnable, timeoutSeconds * 1000L);
    }
}
