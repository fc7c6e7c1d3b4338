/*
 * Builds and configures ad objects from the Adprofit library in three setups: a 300 by 250 ad
 * inside an inflated container, an adaptive-width banner, and an interstitial. Each setup first
 * applies fixed weights and locale targets. It then reads a named config group through parseAdIds
 * into a key-value map and registers each source whose id key is present, choosing _ja or _en keys
 * by whether the default locale is exactly ja_JP. Two static fields are shared: bannerContainer
 * holds at most one prepared container, and loadedAds collects each ad loadBanner builds so that
 * reset and trimAds can destroy them. takeBannerView hands out the prepared container and at once
 * prepares the next.
 */
package jp.co.ixvomex.solitaire.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Declared abstract, but every member is static and nothing here instantiates it, so callers use
 * it only through its static methods.
 */
public abstract class Ad {
    public static final int NONE = 0;
    // The ad provider in use; nothing here sets another value than NONE.
    public static int provider = NONE;

    /**
     * Holds at most one prepared container between calls, and null means none is ready. loadBanner
     * builds only when this is null, and takeBannerView and reset set it back to null.
     */
    private static ViewGroup bannerContainer = null;
    /**
     * Each Adprofit built by loadBanner is appended in build order, so the last element belongs to
     * the newest container. Ads from createBannerAd and createInterstitialAd are never added, so
     * reset and trimAds do not reach them.
     */
    private static ArrayList<Adprofit> loadedAds = new ArrayList<Adprofit>();

    public static void reset() {
        // Destroys the listed ads and drops the references, and the next
        // loadBanner builds a new container and a new ad.
        bannerContainer = null;
        for (Adprofit ad : loadedAds) {
            // Each ad is destroyed before the list is cleared; clearing first would drop the
            // references while the ads were still live.
            ad.destroy();
        }
        loadedAds.clear();
    }

    /**
     * Returns at once when a container is already prepared, so repeated calls never leave two
     * waiting containers. Otherwise it runs in a fixed order: inflate the layout, apply fixed
     * settings, register the configured sources, then attach the ad to the layout and record it.
     */
    public static void loadBanner(Activity activity) {
        if (bannerContainer != null) {
            return;
        }

        LayoutInflater inflater =
            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null root gives a detached view tree, and its root layout attributes
        // take effect only once a caller adds it to a parent.
        bannerContainer =
            (ViewGroup) inflater.inflate(R.layout.srcppss_ad_layout, null);
        ViewGroup adLayout =
            (ViewGroup) bannerContainer.findViewById(R.id.srcs_ad_layout);
        // When the layout has no child with that id, the ad goes straight into the root container,
        // so a layout without the inner slot still works.
        if (adLayout == null) {
            adLayout = bannerContainer;
        }

        // Compares full locale strings, so only a default of exactly ja_JP counts. A default of
        // plain ja, or ja_JP with a script or extension, gives false and selects the _en keys
        // below.
        boolean isJapaneseLanguage = Locale.JAPAN.toString()
            .equals(Locale.getDefault().toString());

        Adprofit ad = new Adprofit("pro_solitaire_princess_android_large.35", "Large");
        ad.setShowAds(true);

        // The two shares swap by language: Japanese gets RatioM 0 and WebView5Percent 100, and any
        // other language gets 100 and 0, so exactly one of the two is set to 100.
        if (isJapaneseLanguage) {
            ad.setRatioM(0.f); // Japanese
            ad.setWebView5Percent(100.f);
        } else {
            ad.setRatioM(100.f);
            ad.setWebView5Percent(0.f);
        }

        // The fixed settings from here to setPriority match those in createBannerAd except that
        // the minimum interval is 0 here and 100 there, and RatioM and WebView5Percent are set
        // above by language instead of both being 0.
        ad.setMinIntervalSec(0.f);
        ad.setAdmob2Weight(0.f);
        ad.setAdmob3Weight(0.f);

        ad.setRatioS(0.f);
        ad.setRatioT(0.f);
        ad.setRatioU(0.f);
        ad.setRatioR0(0.f);
        ad.setRatioS0(0.f);
        ad.setRatioL0(0.f);
        ad.setRatioM0(0.f);
        ad.setRatioN0(0.f);

        ad.setNativePercent(0.f);
        ad.setImobileWeight(0.f);
        ad.setMedibaWebPercent(0.f);
        ad.setAdxWeight(0.f);
        ad.setWebView1Percent(0.f);
        ad.setWebView2Percent(0.f);
        ad.setWebView3Percent(0.f);
        ad.setWebView4Percent(0.f);
        ad.setZucksWeight(0.f);
        ad.setWebView5Weight(0.f);
        ad.setWebView6Percent(0.f);
        ad.setRatioQ(0.f);
        ad.setWebView7Percent(0.f);
        ad.setWebView8Percent(0.f);
        ad.setWebView9Percent(0.f);
        ad.setWebView10Percent(0.f);
        ad.setApsEcpm(0.f);
        ad.setZucksEcpm(0.f);
        ad.setMaioWeight(0.f);
        ad.setFiveCornerEcpm(0.f);
        ad.setImobileEcpm(0.f);
        ad.setAdmobEcpm(0.f);
        // These "*" and "ja_JP" targets are fixed strings passed straight to the library; none of
        // them depends on the locale flag computed above.
        ad.setNativeTarget("*");
        ad.setImobileWebTarget("*");
        ad.setFan2Locales("*");
        ad.setWebView2Target("*");
        ad.setWebView3Target("*");
        ad.setWebView4Target("*");
        ad.setMaio3Locales("*");
        ad.setAps2Locales("*");
        ad.setDfpLocales("*");
        ad.setImobileLocales("*");
        ad.setWebView8Target("*");
        ad.setFan3Locales("*");
        ad.setWebView10Target("*");
        ad.setAdmob3Locales("*");
        ad.setWebView9Locales("ja_JP");
        ad.setAdmobTargeting("ja_JP");
        ad.setAdgeneTargeting("ja_JP");
        ad.setApsTargeting("ja_JP");
        ad.setAmoadWebLocales("ja_JP");
        ad.setFanLocales("*");
        ad.setAdgeneration2Locales("ja_JP");
        ad.setZucksTargeting("ja_JP");
        ad.setAdUnitA("ja_JP");
        ad.setAdUnitB("ja_JP");
        ad.setAdUnitD("ja_JP");
        ad.setAdUnitE("ja_JP");
        ad.setAdUnitF("ja_JP");
        ad.setAdUnitG("ja_JP");
        ad.setAdmob2Locales("ja_JP");
        ad.setBannerSlotId("ja_JP");
        ad.setNativeSlotId("ja_JP");
        ad.setFiveSlotId("ja_JP");
        ad.setImobileSlotId("ja_JP");
        ad.setAdUnitJ("ja_JP");
        ad.setAdUnitC("ja_JP");

        ad.setPriority(-1);

        // When the group is missing, readAppParam returns null and the map is empty. Then every
        // optional block below is skipped, while the primary banner still registers with ids
        // written in the code and the two web loaders still use their built-in addresses.
        HashMap<String, String> params = parseAdIds(ad, "ad-id-large");

        // Each lookup picks the key by the locale flag: a ja_JP device reads admob_id_ja and any
        // other reads admob_id_en, so a key present only for the other language counts as missing.
        String unitId = params.get(isJapaneseLanguage ? "admob_id_ja" : "admob_id_en");
        if (unitId == null) {
            // With no configured unit id, the banner still registers, using ids written into the
            // code and null as the second id, so this method always makes a primary registration.
            ad.registerAdMobBanner(isJapaneseLanguage ?
                "YOUR_ADMOB_LARGE_UNIT_ID_JA" :
                "YOUR_ADMOB_LARGE_UNIT_ID_EN",
                null,
                300,
                250);
        } else {
            // The companion key may be absent, in which case params.get returns null and that null
            // is passed on.
            String crispTypeA = params.get(isJapaneseLanguage ? "admob_aps_id_ja" : "admob_aps_id_en");
            ad.registerAdMobBanner(unitId, crispTypeA, 300, 250);
        }
        // The blocks from here on share one pattern. A block runs only when its main id key
        // exists, and its companion keys are read unchecked, so any of them may reach the library
        // as null. The leading numbers (24, 65, 45, 76, 77, 87, 89, 80 to 82) go with the same key
        // families in all three setups, so keep them in step when adding or moving a source.
        String unitI = params.get(isJapaneseLanguage ? "admob2_id_ja" : "admob2_id_en");
        if (unitI != null) {
            String crispTypeI = params.get(isJapaneseLanguage ? "admob2_aps_id_ja" : "admob2_aps_id_en");
            ad.registerAdMob(24, unitI, crispTypeI, false, "BANNER", 300, 250);
        }
        String unitK = params.get(isJapaneseLanguage ? "admob3_id_ja" : "admob3_id_en");
        if (unitK != null) {
            String crispTypeK = params.get(isJapaneseLanguage ? "admob3_aps_id_ja" : "admob3_aps_id_en");
            ad.registerAdMob(65, unitK, crispTypeK, false, "BANNER", 300, 250);
        }

        String adgeneId = params.get(isJapaneseLanguage ? "adgene_id_ja" : "adgene_id_en");
        if (adgeneId != null) {
            // Like every other registration in this method, the three requestAd calls use a fixed
            // 300 by 250 size.
            ad.requestAd(45, adgeneId, 300, 250, "BANNER");
        }
        String adgeneId2 = params.get(isJapaneseLanguage ? "adgene2_id_ja" : "adgene2_id_en");
        if (adgeneId2 != null) {
            ad.requestAd(76, adgeneId2, 300, 250, "BANNER");
        }
        String adgeneId3 = params.get(isJapaneseLanguage ? "adgene3_id_ja" : "adgene3_id_en");
        if (adgeneId3 != null) {
            ad.requestAd(77, adgeneId3, 300, 250, "BANNER");
        }
        String crispKey = params.get("aps_app_key");
        if (crispKey != null) {
            String adUnitA = params.get(isJapaneseLanguage ? "aps_slot_id_ja" : "aps_slot_id_en");
            String adUnitD = params.get(isJapaneseLanguage ? "aps_adg_id_ja" : "aps_adg_id_en");
            // Boolean.valueOf gives true only for the text true in any letter case. A missing key
            // (null), yes or 1 all give false, so test mode stays off unless the config spells out
            // true.
            boolean sdkTest = Boolean.valueOf(params.get("aps_test"));
            ad.addApsParams(87, crispKey, adUnitA, adUnitD, sdkTest, 300, 250, "BANNER");
        }
        String crispKey2 = params.get("aps2_app_key");
        if (crispKey2 != null) {
            String adUnitA = params.get(isJapaneseLanguage ? "aps2_slot_id_ja" : "aps2_slot_id_en");
            String adUnitD = params.get(isJapaneseLanguage ? "aps2_adg_id_ja" : "aps2_adg_id_en");
            boolean sdkTest = Boolean.valueOf(params.get("aps2_test"));
            ad.addApsParams(89, crispKey2, adUnitA, adUnitD, sdkTest, 300, 250, "BANNER");
        }
        String pid = params.get(isJapaneseLanguage ? "fan_id_ja" : "fan_id_en");
        if (pid != null) {
            String addd = params.get("fan_test");
            // Only this method uses the Sized variants with an explicit 300 by 250. The adaptive
            // callback calls the unsized ones, and the interstitial calls the Layout ones.
            ad.loadBannerType73Sized(
                pid,
                Boolean.valueOf(addd),
                300,
                250);
        }

        String _F2 = params.get(isJapaneseLanguage ? "fan2_id_ja" : "fan2_id_en");
        if (_F2 != null) {
            String _F2t = params.get("fan2_test");
            ad.loadBannerType74Sized(
                _F2,
                Boolean.valueOf(_F2t),
                300,
                250);
        }

        String _F3 = params.get(isJapaneseLanguage ? "fan3_id_ja" : "fan3_id_en");
        if (_F3 != null) {
            String _F3t = params.get("fan3_test");
            ad.loadBannerType75Sized(
                _F3,
                Boolean.valueOf(_F3t),
                300,
                250);
        }

        String pid_n = params.get(isJapaneseLanguage ? "fan_n_id_ja" : "fan_n_id_en");
        if (pid_n != null) {
            String layout_n = params.get("fan_n_layout");
            String titleColor = params.get("fan_n_title_color");
            String descColor = params.get("fan_n_description_color");
            String cBtnBackground = params.get("fan_n_button_color");
            String cBtnText = params.get("fan_n_button_text_color");
            String tagColor = params.get("fan_n_sponsored_text_color");
            String background = params.get("fan_n_background_file");
            // Unlike the adaptive banner callback, this block passes the description and
            // sponsored-text colors from config. The eighth argument is null in both setups.
            ad.registerFanNative(
                80,
                pid_n,
                layout_n,
                titleColor,
                descColor,
                cBtnBackground,
                cBtnText,
                null,
                tagColor,
                background,
                300,
                250);
        }

        String pid_n2 = params.get(isJapaneseLanguage ? "fan_n2_id_ja" : "fan_n2_id_en");
        if (pid_n2 != null) {
            String layout_n2 = params.get("fan_n2_layout");
            String titleColor2 = params.get("fan_n2_title_color");
            String descColor2 = params.get("fan_n2_description_color");
            String cBtnBackground2 = params.get("fan_n2_button_color");
            String cBtnText2 = params.get("fan_n2_button_text_color");
            String tagColor = params.get("fan_n2_sponsored_text_color");
            String background2 = params.get("fan_n2_background_file");
            // Same as the block above, with the fan_n2 key prefix and the number 81.
            ad.registerFanNative(
                81,
                pid_n2,
                layout_n2,
                titleColor2,
                descColor2,
                cBtnBackground2,
                cBtnText2,
                null,
                tagColor,
                background2,
                300,
                250);
        }

        String pid_n3 = params.get(isJapaneseLanguage ? "fan_n3_id_ja" : "fan_n3_id_en");
        if (pid_n3 != null) {
            String layout_n3 = params.get("fan_n3_layout");
            String titleColor3 = params.get("fan_n3_title_color");
            String descColor3 = params.get("fan_n3_description_color");
            String cBtnBackground3 = params.get("fan_n3_button_color");
            String cBtnText3 = params.get("fan_n3_button_text_color");
            String tagColor = params.get("fan_n3_sponsored_text_color");
            String background3 = params.get("fan_n3_background_file");
            // Same pattern again, with the fan_n3 key prefix and the number 82.
            ad.registerFanNative(
                82,
                pid_n3,
                layout_n3,
                titleColor3,
                descColor3,
                cBtnBackground3,
                cBtnText3,
                null,
                tagColor,
                background3,
                300,
                250);
        }

        // The keys read here have no _ja or _en variant, so both languages use the same values.
        String appIdV = params.get("five_app_id");
        if (appIdV != null) {
            String slotIdV = params.get("five_slot_id");
            boolean appTestV = Boolean.valueOf(params.get("five_test"));
            boolean soundOffV = Boolean.valueOf(params.get("five_sound"));
            boolean customSlotV = Boolean.valueOf(params.get("five_custom"));
            ad.registerFiveType68(appIdV, slotIdV, appTestV, soundOffV, customSlotV, 300, 250, "BANNER");
        }
        String five2V = params.get("five2_app_id");
        if (five2V != null) {
            String five2slotIdV = params.get("five2_slot_id");
            boolean five2appTestV = Boolean.valueOf(params.get("five2_test"));
            boolean five2soundOffV = Boolean.valueOf(params.get("five2_sound"));
            boolean five2customSlotV = Boolean.valueOf(params.get("five2_custom"));
            ad.registerFiveType101(five2V, five2slotIdV, five2appTestV, five2soundOffV, five2customSlotV, 300, 250, "BANNER");
        }
        String five3V = params.get("five3_app_id");
        if (five3V != null) {
            String five3slotIdV = params.get("five3_slot_id");
            boolean five3appTestV = Boolean.valueOf(params.get("five3_test"));
            boolean five3soundOffV = Boolean.valueOf(params.get("five3_sound"));
            boolean five3customSlotV = Boolean.valueOf(params.get("five3_custom"));
            ad.registerFiveType112(five3V, five3slotIdV, five3appTestV, five3soundOffV, five3customSlotV, 300, 250, "BANNER");
        }

        String pid2 = params.get("imobile_pid");
        if (pid2 != null) {
            String mid2 = params.get("imobile_mid");
            String sid2 = params.get("imobile_sid");
            // Every registerIMobile call in this class passes false as the last argument.
            ad.registerIMobile(pid2, mid2, sid2, 300, 250, "BANNER", false);
        }
        String imobilePid = params.get("imobile_native_pid");
        if (imobilePid != null) {
            String imobileMid = params.get("imobile_native_mid");
            String imobileSid = params.get("imobile_native_sid");
            // The native layout name is written in the code, not read from config; the adaptive
            // callback uses its own fixed 320x50 name.
            String imobileAdlayout = "adprofit_native_ad_imobile_300x250";
            String imobileTitleColor = params.get("imobile_native_title_color");
            String imobileDescriptionColor = params.get("imobile_native_description_color");
            String imobilePrtextColor = params.get("imobile_native_prtext_color");
            String imobileBackgroundColor = params.get("imobile_native_background_color");
            ad.loadImobileNative(imobilePid, imobileMid, imobileSid, imobileAdlayout, imobileTitleColor, imobileDescriptionColor, imobilePrtextColor, imobileBackgroundColor, 300, 250);
        }
        String dfpId = params.get("dfp_id");
        if (dfpId != null) {
            ad.registerDfp(dfpId, "BANNER", 300, 250);
        }

        String zucksId = params.get("zucks_id");
        if (zucksId != null) {
            ad.registerZucksBanner(zucksId, 300, 250, false, "BANNER");
        }

        // Only these two web loaders have built-in addresses, so this method always loads them,
        // and a configured URL replaces the built-in one when present. The adaptive callback has
        // no such fallback.
        String webUrl1 = params.get("imobileweb_url");
        if (webUrl1 != null) {
            ad.loadImobileWeb(webUrl1, 300, 250);
        } else {
            ad.loadImobileWeb("https://ads.example/webad/android/ps_imobile_300x250.html", 300, 250);
        }
        String webUrl2 = params.get("nendweb_url");
        if (webUrl2 != null) {
            ad.loadNendWeb(webUrl2, 300, 250);
        } else {
            ad.loadNendWeb("https://ads.example/webad/android/ps_nend_300x250.html", 300, 250);
        }
        // From here on, each web source loads only when its URL key exists.
        String webUrl3 = params.get("amoadweb_url");
        if (webUrl3 != null) {
            ad.registerAmoadWeb(webUrl3, 300, 250);
        }
        String webUrl4 = params.get("medibaweb_url");
        if (webUrl4 != null) {
            ad.loadMedibaWeb(webUrl4, 300, 250);
        }
        String webUrl5 = params.get("webview1_url");
        if (webUrl5 != null) {
            ad.loadWebView1(webUrl5, "BANNER", 300, 250);
        }
        String webUrl6 = params.get("webview2_url");
        if (webUrl6 != null) {
            ad.loadWebView2(webUrl6, "BANNER", 300, 250);
        }
        String webUrl7 = params.get("webview3_url");
        if (webUrl7 != null) {
            ad.loadWebView3(webUrl7, "BANNER", 300, 250);
        }
        String webUrl8 = params.get("webview4_url");
        if (webUrl8 != null) {
            ad.loadWebView4(webUrl8, "BANNER", 300, 250);
        }
        String webUrl9 = params.get("webview5_url");
        if (webUrl9 != null) {
            ad.loadWebView5(webUrl9, "BANNER", 300, 250);
        }
        String webUrl10 = params.get("webview6_url");
        if (webUrl10 != null) {
            ad.loadWebView6(webUrl10, "BANNER", 300, 250);
        }
        String webUrl11 = params.get("webview7_url");
        if (webUrl11 != null) {
            ad.loadWebView7(webUrl11, "BANNER", 300, 250);
        }
        String webUrl12 = params.get("webview8_url");
        if (webUrl12 != null) {
            ad.loadWebView8(webUrl12, "BANNER", 300, 250);
        }
        String webUrl13 = params.get("webview9_url");
        if (webUrl13 != null) {
            ad.loadWebView9(webUrl13, "BANNER", 300, 250);
        }
        String webUrl14 = params.get("webview10_url");
        if (webUrl14 != null) {
            ad.loadWebView10(webUrl14, "BANNER", 300, 250);
        }

        // Empties the slot before the ad is connected, so the slot holds only this ad. When the
        // root fallback above was taken, this clears the container itself.
        adLayout.removeAllViews();
        // handleTapAll receives the activity and the slot view, and this is the only point where
        // the ad is connected to the container that callers later receive.
        ad.handleTapAll(activity, adLayout);
        // Recorded after all setup so that reset and trimAds can destroy it later.
        loadedAds.add(ad);
    }

    // Reads the ad config group as "key = value" lines.
    private static HashMap<String, String> parseAdIds(
        Adprofit ad, String group) {
        HashMap<String, String> map = new HashMap<String, String>();
        // readAppParam gets the application-level context from MyHelpers, not the calling
        // activity, together with the group name. A null result leaves the map empty.
        String params = ad.readAppParam(MyHelpers.getContext(), group);
        if (params == null) {
            return map;
        }
        // Each line of CRLF text keeps a trailing carriage return after this split, and the trim
        // calls below remove it from keys and values.
        String[] lines = params.split("\n");
        for (String line: lines) {
            // The separator is space, equals, space, so key=value without spaces is skipped. For
            // example, admob_id_ja = abc stores key admob_id_ja with value abc, while a = b = c
            // splits into three parts and stores only b. A line with an empty value, like a = , or
            // a blank line yields one part and is skipped. A repeated key keeps its last value.
            String[] keyValue = line.split(" = ");
            if (keyValue.length > 1) {
                map.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
        return map;
    }

    // Hands out the prepared banner container and prepares the next one.
    public static View takeBannerView(Activity activity) {
        // When nothing is prepared, the first call builds two containers, one to return and one
        // left waiting. Later calls build one each, so every call returns a ready container and
        // leaves another behind.
        if (bannerContainer == null) {
            loadBanner(activity);
        }
        ViewGroup oldBannerContainer = bannerContainer;
        // The field must be cleared before loadBanner runs, because loadBanner would otherwise see
        // a prepared container and return without building the next one.
        bannerContainer = null;
        loadBanner(activity);
        return oldBannerContainer;
    }

    /**
     * Adds an empty FrameLayout at the end of parent (full width, wrapping its
     * height) for a screen's own ad, and returns it.
     */
    public static FrameLayout createAdContainer(ViewGroup parent) {
        // Uses the parent's context, so the frame gets the same theme and resources as the
        // parent's other children.
        FrameLayout container = new FrameLayout(parent.getContext());
        // Plain ViewGroup.LayoutParams are passed. A parent that needs its own params type
        // converts them through generateLayoutParams when the view is added.
        parent.addView(container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /**
     * Destroys ads from the front of the list until one is left, so the most recently built ad
     * survives. After takeBannerView, that is the ad of the container still waiting, not of the
     * one just handed out. With zero or one ad, nothing happens.
     */
    public static void trimAds() {
        while (loadedAds.size() > 1) {
            // remove(0) returns the ad it removes, so each ad leaves the list and is destroyed in
            // the same step.
            loadedAds.remove(0).destroy();
        }
    }

    /**
     * Builds the adaptive banner ad without creating any view and without adding it to loadedAds.
     * Its source registrations happen in the callback, which is installed and then invoked
     * directly before the ad is returned.
     */
    public static Adprofit createBannerAd() {
        Adprofit ad = new Adprofit("pro_solitaire_princess_android.51", "");
        ad.setShowAds(true);

        // 100 here, against 0 in loadBanner and the interstitial.
        ad.setMinIntervalSec(100.f);
        ad.setAdmob2Weight(0.f);
        ad.setAdmob3Weight(0.f);

        ad.setRatioS(0.f);
        ad.setRatioT(0.f);
        ad.setRatioU(0.f);
        ad.setRatioR0(0.f);
        ad.setRatioS0(0.f);
        ad.setRatioL0(0.f);
        ad.setRatioM0(0.f);
        ad.setRatioN0(0.f);

        ad.setNativePercent(0.f);
        ad.setImobileWeight(0.f);
        ad.setMedibaWebPercent(0.f);
        ad.setAdxWeight(0.f);
        ad.setWebView1Percent(0.f);
        ad.setWebView2Percent(0.f);
        ad.setWebView3Percent(0.f);
        ad.setWebView4Percent(0.f);
        ad.setRatioM(0.f);
        ad.setZucksWeight(0.f);
        ad.setWebView5Percent(0.f);
        ad.setWebView5Weight(0.f);
        ad.setWebView6Percent(0.f);
        ad.setRatioQ(0.f);
        ad.setWebView7Percent(0.f);
        ad.setWebView8Percent(0.f);
        ad.setWebView9Percent(0.f);
        ad.setWebView10Percent(0.f);
        ad.setApsEcpm(0.f);
        ad.setZucksEcpm(0.f);
        ad.setMaioWeight(0.f);
        ad.setFiveCornerEcpm(0.f);
        ad.setImobileEcpm(0.f);
        ad.setAdmobEcpm(0.f);
        ad.setNativeTarget("*");
        ad.setImobileWebTarget("*");
        ad.setFan2Locales("*");
        ad.setWebView2Target("*");
        ad.setWebView3Target("*");
        ad.setWebView4Target("*");
        ad.setMaio3Locales("*");
        ad.setAps2Locales("*");
        ad.setDfpLocales("*");
        ad.setImobileLocales("*");
        ad.setWebView8Target("*");
        ad.setFan3Locales("*");
        ad.setWebView10Target("*");
        ad.setAdmob3Locales("*");
        ad.setWebView9Locales("ja_JP");
        ad.setAdmobTargeting("ja_JP");
        ad.setAdgeneTargeting("ja_JP");
        ad.setApsTargeting("ja_JP");
        ad.setAmoadWebLocales("ja_JP");
        ad.setFanLocales("*");
        ad.setAdgeneration2Locales("ja_JP");
        ad.setZucksTargeting("ja_JP");
        ad.setAdUnitA("ja_JP");
        ad.setAdUnitB("ja_JP");
        ad.setAdUnitD("ja_JP");
        ad.setAdUnitE("ja_JP");
        ad.setAdUnitF("ja_JP");
        ad.setAdUnitG("ja_JP");
        ad.setAdmob2Locales("ja_JP");
        ad.setBannerSlotId("ja_JP");
        ad.setNativeSlotId("ja_JP");
        ad.setFiveSlotId("ja_JP");
        ad.setImobileSlotId("ja_JP");
        ad.setAdUnitJ("ja_JP");
        ad.setAdUnitC("ja_JP");

        ad.setPriority(-1);

        // The callback is set on the ad before the direct call below, so the ad already holds it
        // when the registrations run.
        Adprofit.AdprofitCallback callback = new AdprofitBannerEventCallbackImpl();
        ad.setCallback(callback);
        // Runs the registrations now, so the returned ad already has its sources set. Each run
        // re-reads the ad-id-banner group and the current screen size.
        callback.onStartCalcPercentage(ad);
        ad.setMarketUrl("market://details?id=com.example.solitaire");
        // Gives the library's own helper a Firebase Analytics instance built from the application
        // context. This runs again on every createBannerAd call.
        jp.co.ixvomex.ad.util.MyHelpers.setAnalytics(FirebaseAnalytics.getInstance(MyHelpers.getContext().getApplicationContext()));
        return ad;
    }

    /**
     * The order is fixed settings first, then the caller's enable flag and the interval, then the
     * mediation extras, and last the config-driven sources through applyInterstitialIds.
     */
    public static Adprofit createInterstitialAd(boolean interstitialEnabled) {
        boolean isJapaneseLanguage = Locale.JAPAN.toString()
            .equals(Locale.getDefault().toString());

        String unitId = "pro_solitaire_princess_android_full.13";
        Adprofit ad = new Adprofit(unitId, "interstitial");

        ad.setSpotId("INTERSTITIAL");
        ad.setShowAds(true);

        ad.setMinIntervalSec(0.f);
        ad.setAdmob2Weight(0.f);
        ad.setAdmob3Weight(0.f);

        ad.setRatioS(0.f);
        ad.setRatioT(0.f);
        ad.setRatioU(0.f);
        ad.setRatioR0(0.f);
        ad.setRatioS0(0.f);
        ad.setRatioL0(0.f);
        ad.setRatioM0(0.f);
        ad.setRatioN0(0.f);

        ad.setAdxWeight(0.f);
        ad.setWebView1Percent(0.f);
        ad.setWebView2Percent(0.f);
        ad.setWebView3Percent(0.f);
        ad.setInterstitialPercent(0.f);
        ad.setVideoPercent(0.f);
        ad.setRewardPercent(0.f);
        ad.setRatioM(0.f);
        ad.setZucksWeight(0.f);
        ad.setNativeTarget("*");
        ad.setImobileWebTarget("*");
        ad.setFan2Locales("*");
        ad.setWebView2Target("*");
        ad.setWebView3Target("*");
        ad.setWebView4Target("*");
        ad.setMaio3Locales("*");
        ad.setAps2Locales("*");
        ad.setDfpLocales("*");
        ad.setImobileLocales("*");
        ad.setWebView8Target("*");
        ad.setWebView9Locales("ja_JP");
        ad.setAdmobTargeting("ja_JP");
        ad.setAdgeneTargeting("ja_JP");
        ad.setApsTargeting("ja_JP");
        ad.setImobileTargeting("ja_JP");
        ad.setAdUnitK("ja_JP");
        ad.setAdUnitL("ja_JP");
        ad.setFanLocales("*");
        ad.setAdgeneration2Locales("ja_JP");

        ad.setPriority(-1);

        // Only the first enable flag comes from the caller; the second is always true.
        ad.setInterstitialEnabled(interstitialEnabled);
        // A fixed 60000 is set whatever the config holds.
        ad.setInterstitialInterval(60000L);
        ad.setInterstitialEnabled2(true);

        // The Bundle carries fullscreen set to true and is tied to the one mediation adapter class
        // named below, so only that adapter receives it.
        Bundle extras = new Bundle();
        extras.putBoolean("fullscreen", true);
        ad.setMediationExtras(com.google.android.gms.ads.mediation.ZucksAdapter.class, extras);

        applyInterstitialIds(ad);

        return ad;
    }

    /**
     * Reads the ad-id-interstitial group and registers each configured source with size 0 by 0 and
     * the INTERSTITIAL label, then adds a bundled fallback page. The method is public, so it can
     * also run on an ad built elsewhere.
     */
    public static void applyInterstitialIds(Adprofit ad) {
        boolean isJapaneseLanguage = Locale.JAPAN.toString()
            .equals(Locale.getDefault().toString());

        HashMap<String, String> params = parseAdIds(
            ad, "ad-id-interstitial");

        String unitA = params.get(isJapaneseLanguage ? "admob_id_ja" : "admob_id_en");
        if (unitA != null) {
            // Each AdMob entry also reads a per-language mediation flag, and a missing key means
            // false, as with every Boolean.valueOf here.
            String unitG = params.get(isJapaneseLanguage ? "admob_mediation_ja" : "admob_mediation_en");
            boolean unitG_ = Boolean.valueOf(unitG);
            String crispTypeA = params.get(isJapaneseLanguage ? "admob_aps_id_ja" : "admob_aps_id_en");
            ad.registerAdMob(1, unitA, crispTypeA, unitG_, "INTERSTITIAL", 0, 0);
        }
        String unitI = params.get(isJapaneseLanguage ? "admob2_id_ja" : "admob2_id_en");
        if (unitI != null) {
            String unitJ = params.get(isJapaneseLanguage ? "admob2_mediation_ja" : "admob2_mediation_en");
            boolean unitJ_ = Boolean.valueOf(unitJ);
            String crispTypeI = params.get(isJapaneseLanguage ? "admob2_aps_id_ja" : "admob2_aps_id_en");
            ad.registerAdMob(24, unitI, crispTypeI, unitJ_, "INTERSTITIAL", 0, 0);
        }
        String unitK = params.get(isJapaneseLanguage ? "admob3_id_ja" : "admob3_id_en");
        if (unitK != null) {
            String unitL = params.get(isJapaneseLanguage ? "admob3_mediation_ja" : "admob3_mediation_en");
            boolean unitL_ = Boolean.valueOf(unitL);
            String crispTypeK = params.get(isJapaneseLanguage ? "admob3_aps_id_ja" : "admob3_aps_id_en");
            ad.registerAdMob(65, unitK, crispTypeK, unitL_, "INTERSTITIAL", 0, 0);
        }

        String adgeneId = params.get(isJapaneseLanguage ? "adgene_id_ja" : "adgene_id_en");
        if (adgeneId != null) {
            // The full-screen flag has no language variant, so adg_full_screen applies to both
            // adgene_id_ja and adgene_id_en.
            String largeScreen = params.get("adg_full_screen");
            boolean largeScreen_ = Boolean.valueOf(largeScreen);
            ad.registerAdGeneration(45, adgeneId, 0, 0, largeScreen_, "INTERSTITIAL");
        }
        String adgeneId2 = params.get(isJapaneseLanguage ? "adgene2_id_ja" : "adgene2_id_en");
        if (adgeneId2 != null) {
            String largeScreen2 = params.get("adg2_full_screen");
            boolean largeScreen2_ = Boolean.valueOf(largeScreen2);
            ad.registerAdGeneration(76, adgeneId2, 0, 0, largeScreen2_, "INTERSTITIAL");
        }
        String adgeneId3 = params.get(isJapaneseLanguage ? "adgene3_id_ja" : "adgene3_id_en");
        if (adgeneId3 != null) {
            String largeScreen3 = params.get("adg3_full_screen");
            boolean largeScreen3_ = Boolean.valueOf(largeScreen3);
            ad.registerAdGeneration(77, adgeneId3, 0, 0, largeScreen3_, "INTERSTITIAL");
        }
        String crispKey = params.get("aps_app_key");
        if (crispKey != null) {
            String adUnitA = params.get(isJapaneseLanguage ? "aps_slot_id_ja" : "aps_slot_id_en");
            String adUnitD = params.get(isJapaneseLanguage ? "aps_adg_id_ja" : "aps_adg_id_en");
            boolean sdkTest = Boolean.valueOf(params.get("aps_test"));
            ad.addApsParams(87, crispKey, adUnitA, adUnitD, sdkTest, 0, 0, "INTERSTITIAL");
        }
        String crispKey2 = params.get("aps2_app_key");
        if (crispKey2 != null) {
            String adUnitA = params.get(isJapaneseLanguage ? "aps2_slot_id_ja" : "aps2_slot_id_en");
            String adUnitD = params.get(isJapaneseLanguage ? "aps2_adg_id_ja" : "aps2_adg_id_en");
            boolean sdkTest = Boolean.valueOf(params.get("aps2_test"));
            ad.addApsParams(89, crispKey2, adUnitA, adUnitD, sdkTest, 0, 0, "INTERSTITIAL");
        }
        String pid = params.get(isJapaneseLanguage ? "fan_id_ja" : "fan_id_en");
        if (pid != null) {
            String addd = params.get("fan_test");
            // The interstitial uses the Layout variants, each with 0 by 0 and the INTERSTITIAL
            // label.
            ad.loadBannerType73Layout(pid, Boolean.valueOf(addd), 0, 0, "INTERSTITIAL");
        }

        String _F2 = params.get(isJapaneseLanguage ? "fan2_id_ja" : "fan2_id_en");
        if (_F2 != null) {
            String _F2t = params.get("fan2_test");
            ad.loadBannerType74Layout(_F2, Boolean.valueOf(_F2t), 0, 0, "INTERSTITIAL");
        }
        String _F3 = params.get(isJapaneseLanguage ? "fan3_id_ja" : "fan3_id_en");
        if (_F3 != null) {
            String _F3t = params.get("fan3_test");
            ad.loadBannerType75Layout(_F3, Boolean.valueOf(_F3t), 0, 0, "INTERSTITIAL");
        }

        String appIdV = params.get("five_app_id");
        if (appIdV != null) {
            String slotIdV = params.get("five_slot_id");
            boolean appTestV = Boolean.valueOf(params.get("five_test"));
            boolean soundOffV = Boolean.valueOf(params.get("five_sound"));
            boolean customSlotV = Boolean.valueOf(params.get("five_custom"));
            ad.registerFiveType68(appIdV, slotIdV, appTestV, soundOffV, customSlotV, 0, 0, "INTERSTITIAL");
        }
        String five2V = params.get("five2_app_id");
        if (five2V != null) {
            String five2slotIdV = params.get("five2_slot_id");
            boolean five2appTestV = Boolean.valueOf(params.get("five2_test"));
            boolean five2soundOffV = Boolean.valueOf(params.get("five2_sound"));
            boolean five2customSlotV = Boolean.valueOf(params.get("five2_custom"));
            ad.registerFiveType101(five2V, five2slotIdV, five2appTestV, five2soundOffV, five2customSlotV, 0, 0, "INTERSTITIAL");
        }
        String five3V = params.get("five3_app_id");
        if (five3V != null) {
            String five3slotIdV = params.get("five3_slot_id");
            boolean five3appTestV = Boolean.valueOf(params.get("five3_test"));
            boolean five3soundOffV = Boolean.valueOf(params.get("five3_sound"));
            boolean five3customSlotV = Boolean.valueOf(params.get("five3_custom"));
            ad.registerFiveType112(five3V, five3slotIdV, five3appTestV, five3soundOffV, five3customSlotV, 0, 0, "INTERSTITIAL");
        }

        String pid2 = params.get("imobile_pid");
        if (pid2 != null) {
            String mid2 = params.get("imobile_mid");
            String sid2 = params.get("imobile_sid");
            ad.registerIMobile(pid2, mid2, sid2, 0, 0, "INTERSTITIAL", false);
        }

        // The three maio blocks appear only in the interstitial setup; neither banner setup reads
        // these keys.
        String mediaId = params.get("maio_media_id");
        if (mediaId != null) {
            String zoneId = params.get("maio_zone_id");
            boolean testMode = Boolean.valueOf(params.get("maio_test"));
            ad.loadAdType63(mediaId, zoneId, testMode, "INTERSTITIAL");
        }
        String mediaId2 = params.get("maio2_media_id");
        if (mediaId2 != null) {
            String zoneId2 = params.get("maio2_zone_id");
            boolean testMode2 = Boolean.valueOf(params.get("maio2_test"));
            ad.loadAdType96(mediaId2, zoneId2, testMode2, "INTERSTITIAL");
        }
        String mediaId3 = params.get("maio3_media_id");
        if (mediaId3 != null) {
            String zoneId3 = params.get("maio3_zone_id");
            boolean testMode3 = Boolean.valueOf(params.get("maio3_test"));
            ad.loadAdType97(mediaId3, zoneId3, testMode3, "INTERSTITIAL");
        }
        String dfpId = params.get("dfp_id");
        if (dfpId != null) {
            ad.registerDfp(dfpId, "INTERSTITIAL", 0, 0);
        }
        String zucksId = params.get("zucks_id");
        if (zucksId != null) {
            // Only the interstitial reads this flag; both banner setups pass false in the same
            // position.
            String largeScreen = params.get("zucks_full_screen");
            boolean largeScreen_ = Boolean.valueOf(largeScreen);
            ad.registerZucksBanner(zucksId, 0, 0, largeScreen_, "INTERSTITIAL");
        }

        // Stored through MyHelpers.saveString; getInstTimeoutSec reads inst_timeout_sec back.
        // When a key is missing from the config, nothing is written, so an earlier stored value is
        // not cleared here.
        String instPercentage = params.get("inst_percentage");
        if (instPercentage != null) {
            MyHelpers.saveString("inst_percentage", instPercentage);
        }

        String instTimeout = params.get("inst_timeout_sec");
        if (instTimeout != null) {
            MyHelpers.saveString("inst_timeout_sec", instTimeout);
        }

        // Added last and unconditionally, so every interstitial gets a page from the app's assets,
        // interstitial_backup_ja or interstitial_backup_en by the same locale flag, whether or not
        // any network id was configured.
        ad.addDirectAd("file:///android_asset/ad/interstitial_backup_" + (isJapaneseLanguage ? "ja" : "en") + ".html", "INTERSTITIAL");
    }

    /**
     * Returns 5 unless the preferences hold inst_timeout_sec as a whole number. Stored 8 gives 8,
     * while stored 2.5 or abc throws NumberFormatException, which is caught and leaves 5. There is
     * no range check, so 0 or -3 come back as they are.
     */
    public static int getInstTimeoutSec() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
        int instTimeout = 5;
        try {
            if (pref.contains("inst_timeout_sec")) {
                // The key was checked just above, so the default "0" given to getString is not
                // what a present key returns.
                instTimeout = Integer.valueOf(pref.getString("inst_timeout_sec", "0"));
            }
        } catch (NumberFormatException e) {
        }
        return instTimeout;
    }

    public static AdSize getBannerSize() {
        int[] size = MyHelpers.getScreenSize();
        float density = MyHelpers.getDensity();
        float ratio = 0.98f;
        // Divides the shorter side by density, truncates, takes 98 percent and truncates again.
        // For example, 1080 by 2400 at density 3.0 gives 360, then 352.8, so the width passed is
        // 352.
        int adWidth = (int) ((int) (Math.min(size[0], size[1]) / density) * ratio);
        // The AdMob SDK picks the height for that width. The callback reads both values back from
        // the returned AdSize.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MyHelpers.getContext(),
            adWidth);
    }

    public static String getHouseAdUrl() {
        // Locale.equals compares every locale field, so, as with the string checks elsewhere, a
        // default of plain ja gets the en file.
        String filename = "sv_as_" +
            (Locale.JAPAN.equals(Locale.getDefault()) ? "ja" : "en");
        // Locale.US keeps String.format independent of the device language.
        return String.format(Locale.US, "https://ads.example/housead_js/%s.html", filename);
    }

    /**
     * Holds no fields. Each call re-reads the ad-id-banner group, recomputes the adaptive size and
     * registers the banner sources on the ad it is given.
     */
    private static class AdprofitBannerEventCallbackImpl implements Adprofit.AdprofitCallback {
        @Override
        public void onStartCalcPercentage(Adprofit ad) {

            // Uses the same exact ja_JP comparison as the other setups.
            boolean isJapaneseLanguage = Locale.JAPAN.toString()
                .equals(Locale.getDefault().toString());

            {
                // The braces only limit the scope of these locals; everything inside runs once per
                // call.
                HashMap<String, String> params = Ad.parseAdIds(
                    ad, "ad-id-banner");

                // The adaptive size is computed from the screen at call time. Only the three AdMob
                // registrations use it; the others get 0 by 0, and the web loaders get a fixed 320
                // by 50.
                AdSize adSize = Ad.getBannerSize();
                int width = adSize.getWidth();
                int height = adSize.getHeight();

                String unitId = params.get(isJapaneseLanguage ? "admob_id_ja" : "admob_id_en");
                if (unitId == null) {
                    // As in loadBanner, a missing unit id falls back to ids written into the code
                    // with null as the second id, so a primary registration always happens.
                    ad.registerAdMobBanner(isJapaneseLanguage ?
                        "YOUR_ADMOB_BANNER_UNIT_ID_JA" :
                        "YOUR_ADMOB_BANNER_UNIT_ID_EN"
                        , null, width, height);
                } else {
                    String crispType = params.get(isJapaneseLanguage ? "admob_aps_id_ja" : "admob_aps_id_en");
                    ad.registerAdMobBanner(unitId, crispType, width, height);
                }

                String unitE = params.get(isJapaneseLanguage ? "admob2_id_ja" : "admob2_id_en");
                if (unitE != null) {
                    String crispTypeE = params.get(isJapaneseLanguage ? "admob2_aps_id_ja" : "admob2_aps_id_en");
                    ad.registerAdMob(24, unitE, crispTypeE, false, "BANNER", width, height);
                }

                String unitK = params.get(isJapaneseLanguage ? "admob3_id_ja" : "admob3_id_en");
                if (unitK != null) {
                    String crispTypeK = params.get(isJapaneseLanguage ? "admob3_aps_id_ja" : "admob3_aps_id_en");
                    ad.registerAdMob(65, unitK, crispTypeK, false, "BANNER", width, height);
                }

                String adgeneId = params.get(isJapaneseLanguage ? "adgene_id_ja" : "adgene_id_en");
                if (adgeneId != null) {
                    ad.requestAd(45, adgeneId, 0, 0, "BANNER");
                }
                String adgeneId2 = params.get(isJapaneseLanguage ? "adgene2_id_ja" : "adgene2_id_en");
                if (adgeneId2 != null) {
                    ad.requestAd(76, adgeneId2, 0, 0, "BANNER");
                }
                String adgeneId3 = params.get(isJapaneseLanguage ? "adgene3_id_ja" : "adgene3_id_en");
                if (adgeneId3 != null) {
                    ad.requestAd(77, adgeneId3, 0, 0, "BANNER");
                }
                String crispKey = params.get("aps_app_key");
                if (crispKey != null) {
                    String adUnitH = params.get(isJapaneseLanguage ? "aps_slot_id_ja" : "aps_slot_id_en");
                    String adUnitI = params.get(isJapaneseLanguage ? "aps_adg_id_ja" : "aps_adg_id_en");
                    boolean sdkTest = Boolean.valueOf(params.get("aps_test"));
                    ad.addApsParams(87, crispKey, adUnitH, adUnitI, sdkTest, 0, 0, "BANNER");
                }
                String crispKey2 = params.get("aps2_app_key");
                if (crispKey2 != null) {
                    String adUnitH = params.get(isJapaneseLanguage ? "aps2_slot_id_ja" : "aps2_slot_id_en");
                    String adUnitI = params.get(isJapaneseLanguage ? "aps2_adg_id_ja" : "aps2_adg_id_en");
                    boolean sdkTest = Boolean.valueOf(params.get("aps2_test"));
                    ad.addApsParams(89, crispKey2, adUnitH, adUnitI, sdkTest, 0, 0, "BANNER");
                }
                String pid = params.get(isJapaneseLanguage ? "fan_id_ja" : "fan_id_en");
                if (pid != null) {
                    String addd = params.get("fan_test");
                    // The unsized variants are used here, with no width, height or label
                    // arguments.
                    ad.loadBannerType73(pid, Boolean.valueOf(addd));
                }
                String _F2 = params.get(isJapaneseLanguage ? "fan2_id_ja" : "fan2_id_en");
                if (_F2 != null) {
                    String _F2t = params.get("fan2_test");
                    ad.loadBannerType74(_F2, Boolean.valueOf(_F2t));
                }
                String _F3 = params.get(isJapaneseLanguage ? "fan3_id_ja" : "fan3_id_en");
                if (_F3 != null) {
                    String _F3t = params.get("fan3_test");
                    ad.loadBannerType75(_F3, Boolean.valueOf(_F3t));
                }
                String pid_n = params.get(isJapaneseLanguage ? "fan_n_id_ja" : "fan_n_id_en");
                if (pid_n != null) {
                    String layout = params.get("fan_n_layout");
                    String fTextColor = params.get("fan_n_title_color");
                    // The description, icon and subtitle colors are always null in this setup, so
                    // only the title, button and button-text colors and the background file come
                    // from config.
                    String fDescriptionColor = null;
                    String cBtnColor = params.get("fan_n_button_color");
                    String cBtnTextColor = params.get("fan_n_button_text_color");
                    String fIconColor = null;
                    String fSubTitleColor = null;
                    String fMediaUrl = params.get("fan_n_background_file");
                    ad.registerFanNative(80, pid_n, layout, fTextColor, fDescriptionColor, cBtnColor, cBtnTextColor, fIconColor, fSubTitleColor, fMediaUrl, 0, 0);
                }
                String pid_n2 = params.get(isJapaneseLanguage ? "fan_n2_id_ja" : "fan_n2_id_en");
                if (pid_n2 != null) {
                    String layout_n2 = params.get("fan_n2_layout");
                    String fTextColor_n2 = params.get("fan_n2_title_color");
                    String fDescriptionColor_n2 = null;
                    String cBtnColor_n2 = params.get("fan_n2_button_color");
                    String cBtnTextColor_n2 = params.get("fan_n2_button_text_color");
                    String fIconColor_n2 = null;
                    String fSubTitleColor_n2 = null;
                    String fMediaUrl_n2 = params.get("fan_n2_background_file");
                    ad.registerFanNative(81, pid_n2, layout_n2, fTextColor_n2, fDescriptionColor_n2, cBtnColor_n2, cBtnTextColor_n2, fIconColor_n2, fSubTitleColor_n2, fMediaUrl_n2, 0, 0);
                }
                String pid_n3 = params.get(isJapaneseLanguage ? "fan_n3_id_ja" : "fan_n3_id_en");
                if (pid_n3 != null) {
                    String layout_n3 = params.get("fan_n3_layout");
                    String fTextColor_n3 = params.get("fan_n3_title_color");
                    String fDescriptionColor_n3 = null;
                    String cBtnColor_n3 = params.get("fan_n3_button_color");
                    String cBtnTextColor_n3 = params.get("fan_n3_button_text_color");
                    String fIconColor_n3 = null;
                    String fSubTitleColor_n3 = null;
                    String fMediaUrl_n3 = params.get("fan_n3_background_file");
                    ad.registerFanNative(82, pid_n3, layout_n3, fTextColor_n3, fDescriptionColor_n3, cBtnColor_n3, cBtnTextColor_n3, fIconColor_n3, fSubTitleColor_n3, fMediaUrl_n3, 0, 0);
                }

                String appIdV = params.get("five_app_id");
                if (appIdV != null) {
                    String slotIdV = params.get("five_slot_id");
                    boolean appTestV = Boolean.valueOf(params.get("five_test"));
                    boolean soundOffV = Boolean.valueOf(params.get("five_sound"));
                    boolean customSlotV = Boolean.valueOf(params.get("five_custom"));
                    ad.registerFiveType68(appIdV, slotIdV, appTestV, soundOffV, customSlotV, 0, 0, "BANNER");
                }
                String five2V = params.get("five2_app_id");
                if (five2V != null) {
                    String five2slotIdV = params.get("five2_slot_id");
                    boolean five2appTestV = Boolean.valueOf(params.get("five2_test"));
                    boolean five2soundOffV = Boolean.valueOf(params.get("five2_sound"));
                    boolean five2customSlotV = Boolean.valueOf(params.get("five2_custom"));
                    ad.registerFiveType101(five2V, five2slotIdV, five2appTestV, five2soundOffV, five2customSlotV, 0, 0, "BANNER");
                }
                String five3V = params.get("five3_app_id");
                if (five3V != null) {
                    String five3slotIdV = params.get("five3_slot_id");
                    boolean five3appTestV = Boolean.valueOf(params.get("five3_test"));
                    boolean five3soundOffV = Boolean.valueOf(params.get("five3_sound"));
                    boolean five3customSlotV = Boolean.valueOf(params.get("five3_custom"));
                    ad.registerFiveType112(five3V, five3slotIdV, five3appTestV, five3soundOffV, five3customSlotV, 0, 0, "BANNER");
                }

                String pid2 = params.get("imobile_pid");
                if (pid2 != null) {
                    String mid2 = params.get("imobile_mid");
                    String sid2 = params.get("imobile_sid");
                    ad.registerIMobile(pid2, mid2, sid2, 0, 0, "BANNER", false);
                }
                String imobilePid = params.get("imobile_native_pid");
                if (imobilePid != null) {
                    String imobileMid = params.get("imobile_native_mid");
                    String imobileSid = params.get("imobile_native_sid");
                    // A fixed layout name, as in loadBanner, but for the smaller slot.
                    String imobileAdlayout = "adprofit_native_ad_imobile_320x50";
                    String imobileTitleColor = params.get("imobile_native_title_color");
                    String imobileDescriptionColor = params.get("imobile_native_description_color");
                    String imobilePrtextColor = params.get("imobile_native_prtext_color");
                    String imobileBackgroundColor = params.get("imobile_native_background_color");
                    ad.loadImobileNative(imobilePid, imobileMid, imobileSid, imobileAdlayout, imobileTitleColor, imobileDescriptionColor, imobilePrtextColor, imobileBackgroundColor, 0, 0);
                }
                String dfpId = params.get("dfp_id");
                if (dfpId != null) {
                    ad.registerDfp(dfpId, "BANNER", 0, 0);
                }

                String zucksId = params.get("zucks_id");
                if (zucksId != null) {
                    ad.registerZucksBanner(zucksId, 0, 0, false, "BANNER");
                }

                // There are no built-in addresses here, unlike loadBanner; without a configured
                // URL, each web source below is skipped.
                String webUrl1 = params.get("imobileweb_url");
                if (webUrl1 != null) {
                    ad.loadImobileWeb(webUrl1, 320, 50);
                }
                String webUrl2 = params.get("nendweb_url");
                if (webUrl2 != null) {
                    ad.loadNendWeb(webUrl2, 320, 50);
                }
                String webUrl3 = params.get("amoadweb_url");
                if (webUrl3 != null) {
                    ad.registerAmoadWeb(webUrl3, 320, 50);
                }
                String webUrl4 = params.get("medibaweb_url");
                if (webUrl4 != null) {
                    ad.loadMedibaWeb(webUrl4, 320, 50);
                }
                String webUrl5 = params.get("webview1_url");
                if (webUrl5 != null) {
                    ad.loadWebView1(webUrl5, "BANNER", 320, 50);
                }
                String webUrl6 = params.get("webview2_url");
                if (webUrl6 != null) {
                    ad.loadWebView2(webUrl6, "BANNER", 320, 50);
                }
                String webUrl7 = params.get("webview3_url");
                if (webUrl7 != null) {
                    ad.loadWebView3(webUrl7, "BANNER", 320, 50);
                }
                String webUrl8 = params.get("webview4_url");
                if (webUrl8 != null) {
                    ad.loadWebView4(webUrl8, "BANNER", 320, 50);
                }
                String webUrl9 = params.get("webview5_url");
                if (webUrl9 != null) {
                    ad.loadWebView5(webUrl9, "BANNER", 320, 50);
                }
                String webUrl10 = params.get("webview6_url");
                if (webUrl10 != null) {
                    ad.loadWebView6(webUrl10, "BANNER", 320, 50);
                }
                String webUrl11 = params.get("webview7_url");
                if (webUrl11 != null) {
                    ad.loadWebView7(webUrl11, "BANNER", 320, 50);
                }
                String webUrl12 = params.get("webview8_url");
                if (webUrl12 != null) {
                    ad.loadWebView8(webUrl12, "BANNER", 320, 50);
                }
                String webUrl13 = params.get("webview9_url");
                if (webUrl13 != null) {
                    ad.loadWebView9(webUrl13, "BANNER", 320, 50);
                }
                String webUrl14 = params.get("webview10_url");
                if (webUrl14 != null) {
                    ad.loadWebView10(webUrl14, "BANNER", 320, 50);
                }
            }
        }

    }

}
