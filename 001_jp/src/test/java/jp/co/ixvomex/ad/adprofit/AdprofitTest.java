/*
 * Drives Adprofit under Robolectric through five flows: banner failover across six networks, the
 * web ad shown for a locale before any config, parsing of downloaded weights and app params, a
 * stored priority list, and the interstitial house-ad page. The tests share one FrameLayout
 * container, whose hierarchy listener logs every child ever added, and counters that the shown and
 * closed callbacks bump. Each test configures an Adprofit first, may feed it a config through
 * onFinishDownload, then calls handleTapAll and drains the main looper with runMainLooper before
 * asserting. The default locale is forced to US per test and restored afterwards.
 */
package jp.co.ixvomex.ad.adprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Adprofit driven the way solitaire/ad/Ad.java and its screens drive it (stand-in SDKs always fail). */
@RunWith(RobolectricTestRunner.class)
public class AdprofitTest {

    /**
     * Read when each test instance is built, so tearDown restores whatever default was in place
     * before setUp changed it.
     */
    private final Locale savedLocale = Locale.getDefault();
    private Activity activity;
    private FrameLayout container;
    private int shown;
    private int closed;
    /**
     * Views removed after a failed load stay in this list, so it keeps the whole failover history
     * even when the container ends empty.
     */
    private final List<String> added = new ArrayList<>(); // class names of the views added to container

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Only additions are recorded. Removals are ignored on purpose so that failed ads still
        // count as tried.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { added.add(child.getClass().getName()); }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    /** Runs posted main-thread tasks one by one, failing instead of hanging if the chain never ends. */
    private static void runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A task may post the next one, so this runs them one at a time. It stops when the looper
        // is idle or after 500 tasks, and the assert below turns a cycle that never ends into a
        // failure.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the ad chain did not stop", looper.isIdle());
    }

    /** The config state of a fresh install whose first download has not come back: no fetch now. */
    private static void configNotYetDownloaded(Context context, String adTag) {
        // The file name is "adprofit" plus the tag, for example "adprofitLarge" for largeSlot.
        // commit() writes synchronously, so the values are stored before the Adprofit under test
        // reads them.
        context.getSharedPreferences("adprofit" + adTag, 0).edit()
                .putLong("prevDate", System.currentTimeMillis())
                .putString("deviceLocale", Locale.getDefault().toString()).commit();
    }

    /** Ad.loadBanner: the 300x250 slot, before any server config. */
    private Adprofit largeSlot(boolean japanese) {
        Adprofit ad = new Adprofit("pro_solitaire_princess_android_large.35", "Large");
        ad.setShowAds(true);
        // For japanese the two web-ad shares are 0 and 100, and the reverse otherwise. The locale
        // test expects ja_JP to show the imobile page and en_US the nend page.
        ad.setRatioM(japanese ? 0.f : 100.f);
        ad.setWebView5Percent(japanese ? 100.f : 0.f);
        ad.setMinIntervalSec(0.f); // AdMob's weight
        ad.setPriority(-1);
        ad.registerAdMobBanner("YOUR_ADMOB_LARGE_UNIT_ID", null, 300, 250);
        ad.loadImobileWeb("file:///android_asset/ad/imobile_test.html", 300, 250);
        ad.loadNendWeb("file:///android_asset/ad/nend_test.html", 300, 250);
        return ad;
    }

    @Test
    public void bannerFailsOverThroughEveryNetworkAndStopsWithAnEmptySlot() {
        // Ad.createBannerAd: AdMob weight 100 by default, the networks registered by the callback.
        Adprofit ad = new Adprofit("pro_solitaire_princess_android.51", "");
        ad.setShowAds(true);
        ad.setMinIntervalSec(100.f);
        ad.setPriority(-1);
        // Registers the six networks whose views the final assertion expects. It is set as the
        // callback and also invoked once here, so they exist before the config arrives.
        Adprofit.AdprofitCallback callback = a -> {
            a.registerAdMobBanner("YOUR_ADMOB_BANNER_UNIT_ID_EN", null, 320, 50);
            a.registerAdMob(24, "admob2", null, false, "BANNER", 320, 50);
            a.registerDfp("dfp", "BANNER", 0, 0);
            a.requestAd(45, "adg", 0, 0, "BANNER");
            a.loadBannerType73("fan", false);
            a.registerZucksBanner("zucks", 0, 0, false, "BANNER");
        };
        ad.setCallback(callback);
        callback.onStartCalcPercentage(ad);
        ad.setMarketUrl("market://details?id=com.example.solitaire");
        // The downloaded config gives all six networks a share and a 5 s load timeout.
        ad.onFinishDownload("adprofitTimeoutSec\t5\n"
                + "1\tADMOB\t30\t*\n1\tADMOB2\t10\t*\n1\tDFP\t10\t*\n"
                + "1\tADGENERATION\t20\t*\n1\tFAN\t20\t*\n1\tZUCKS\t10\t*\n", activity);

        ad.handleTapAll(activity, container);
        runMainLooper();
        // Timeouts of loads that already failed must not start another round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        runMainLooper();

        // Sorting makes the check independent of the order in which networks were tried. Two AdMob
        // views are expected, one each for ADMOB and ADMOB2.
        Collections.sort(added);
        assertEquals(List.of(
                "com.facebook.ads.AdView",
                "com.google.android.gms.ads.AdView",
                "com.google.android.gms.ads.AdView",
                "com.google.android.gms.ads.admanager.AdManagerAdView",
                "com.socdm.d.adgeneration.ADG",
                "net.zucks.view.AdBanner"), added);
        assertEquals(0, container.getChildCount());
        // The walk ended by re-enabling the types for the next round.
        assertTrue(ad.isAdTypeEnabled(1) && ad.isAdTypeEnabled(56));
    }

    @Test
    public void largeSlotShowsTheLocalesWebAdBeforeAnyServerConfig() {
        String[][] cases = {{"ja_JP", "file:///android_asset/ad/imobile_test.html"},
                {"en_US", "file:///android_asset/ad/nend_test.html"}};
        for (String[] c : cases) {
            // "ja_JP" splits into "ja" and "JP".
            String[] parts = c[0].split("_");
            Locale.setDefault(new Locale(parts[0], parts[1]));
            // Both cases share the tag "Large" and its preferences file, so the not-yet-downloaded
            // state is rewritten for each case.
            configNotYetDownloaded(activity, "Large");
            // Clears the previous case's web view so that child 0 belongs to this case.
            container.removeAllViews();

            largeSlot(c[0].equals("ja_JP")).handleTapAll(activity, container);

            assertEquals(c[0], 1, container.getChildCount());
            assertEquals(c[0], c[1], shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        }
    }

    @Test
    public void downloadedConfigSetsTheWeightsAndTheAppParamsAdReads() {
        // en_US: built-in weights give the nend web ad 100; the config's "*" share moves it to AdMob.
        Adprofit ad = largeSlot(false);
        // The block between "#--app-params name" and "#-end-app-params" keeps the "# key = value"
        // lines with "# " stripped and drops "#ignored". Each weight pair matches the locale list,
        // so en_US falls to "*" and gets ADMOB 100 and NEND_WEB 0.
        ad.onFinishDownload("#--app-params ad-id-large\n# admob_id_en = unit-en\n#ignored\n# fan_test = true\n"
                + "#-end-app-params\n1\tADMOB\t0,100\tja_JP,*\n1\tNEND_WEB\t100,0\tja_JP,*\n", activity);

        assertEquals("admob_id_en = unit-en\nfan_test = true\n", ad.readAppParam(activity, "ad-id-large"));
        ad.handleTapAll(activity, container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // A later config with an empty block removes the group.
        ad.onFinishDownload("#--app-params ad-id-large\n#-end-app-params\n", activity);
        assertNull(ad.readAppParam(activity, "ad-id-large"));
    }

    @Test
    public void storedPriorityListGoesBeforeTheWeightsAndSkipsUnknownNames() {
        // This instance only stores the list. Under en_US, "bogus" has to be skipped and
        // imobile_web chosen, even though largeSlot(false) weights favour the nend page.
        largeSlot(false).onFinishDownload(
                "#--ad-priority\n#ja_JP admob\n#en_US bogus,imobile_web\n#-end-ad-priority\n", activity);

        // A fresh instance with the same tag, so the list must come from storage rather than from
        // the first object.
        largeSlot(false).handleTapAll(activity, container);

        assertEquals(1, container.getChildCount());
        assertEquals("file:///android_asset/ad/imobile_test.html",
                shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    }

    /** Ad.createInterstitialAd + applyInterstitialIds with four networks, after a config download. */
    private Adprofit interstitial(boolean interstitialEnabled) {
        Adprofit ad = new Adprofit("pro_solitaire_princess_android_full.13", "interstitial");
        ad.setSpotId("INTERSTITIAL");
        ad.setShowAds(true);
        ad.setMinIntervalSec(0.f);
        ad.setPriority(-1);
        ad.setInterstitialEnabled(interstitialEnabled);
        ad.setInterstitialInterval(60000L);
        ad.setInterstitialEnabled2(true);
        ad.registerAdMob(1, "admob", null, false, "INTERSTITIAL", 0, 0);
        ad.registerAdGeneration(45, "adg", 0, 0, false, "INTERSTITIAL");
        ad.loadBannerType73Layout("fan", false, 0, 0, "INTERSTITIAL");
        ad.registerZucksBanner("zucks", 0, 0, true, "INTERSTITIAL");
        ad.addDirectAd("file:///android_asset/ad/interstitial_backup_en.html", "INTERSTITIAL");
        // Weights 40+20+20+20 = 100. The direct ad has no weight line.
        ad.onFinishDownload("1\tADMOB\t40\t*\n1\tADGENERATION\t20\t*\n1\tFAN\t20\t*\n1\tZUCKS\t20\t*\n", activity);
        // As the screens do: count shown / closed, then start loading with no container.
        ad.setCallbacks(() -> shown++, () -> closed++);
        // A null container is accepted because interstitial loads are not placed in a host view.
        ad.handleTapAll(activity, null);
        runMainLooper();
        return ad;
    }

    @Test
    public void failedLoadsLeaveNothingReadyAndShowReturnsFalse() {
        // With interstitialEnabled false, no page is launched after the failed loads, unlike the
        // true case below.
        Adprofit ad = interstitial(false);

        assertFalse(ad.isReady());
        // DailyChallengeActivity.onResume: nothing ready, so show starts a new round and says no.
        assertFalse(ad.show(activity, true));
        runMainLooper();
        assertFalse(ad.isReady());
        // No activity was started, so no house-ad page opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, shown);
    }

    @Test
    public void pendingShowEndsOnTheHouseAdPageWhichReportsShownAndClosedOnce() {
        Adprofit ad = interstitial(true);

        // Every network failed, so the pending show falls to the direct ad ("999").
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdprofitInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from the same intent Adprofit started, so it gets the extras Adprofit
        // put there.
        ActivityController<AdprofitInterstitialActivity> page =
                Robolectric.buildActivity(AdprofitInterstitialActivity.class, intent).setup();
        ViewGroup root = (ViewGroup) page.get().findViewById(android.R.id.content);
        // The content root holds a layout whose first child is the WebView, and these casts depend
        // on that layout.
        WebView webView = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals("file:///android_asset/ad/interstitial_backup_en.html", shadowOf(webView).getLastLoadedUrl());
        // Shown is reported once the page is set up, before any user action.
        assertEquals(1, shown);
        assertEquals(0, closed);

        // The back press and the full lifecycle both run here, yet closed must reach only 1.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        assertEquals(1, shown);
        assertEquals(1, closed);
        assertFalse(ad.interstitialAds.isShowing);
        // The static page reference must be cleared once the page is destroyed.
        assertNull(Adprofit.AdprofitInterstitial.currentInstance);
    }
}
