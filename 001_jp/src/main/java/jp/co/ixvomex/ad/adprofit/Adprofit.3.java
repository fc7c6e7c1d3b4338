package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.elvovia.ad.b;
import com.elvovia.ad.d;
import com.elvovia.ad.d0;
import com.elvovia.ad.f1;
import com.elvovia.ad.h_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.socdm.d.adgeneration.ADG;

import app.util.misc.MiscUtils;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.ixvomex.ad.util.FileDownloader;
import jp.co.ixvomex.ad.util.MyListItem;

public class Adprofit {
  private static Handler handler; //広告ローテーションの遅延実行用
  /**
   * When it fires, only the runnable last assigned here acts. Older posted ones see a mismatch and
   * return.
   */
  private static Runnable sharedRunnable;
  private static boolean adReady;
  private static boolean initialized;
  /**
   * 0 means no recent load. runWhenLoadSettled waits until 10 seconds after a nonzero value.
   */
  long lastLoadTime;
  //adType87 の広告を一度だけ破棄するためのフラグ
  private boolean ad87Closed;
  //adType89 の広告を一度だけ破棄するためのフラグ
  private boolean ad89Closed;
  private HashMap<String, Float> ecpmByKey; //adType=>配信比率
  private HashMap<String, String> adParams; //Locale_adType=>表示対象Locale
  private HashMap<String, String[]> adUnitIds; //Locale=>adType優先順リスト
  boolean adType12Disabled;
  private int retryCount2; //広告ローテーション間隔(秒)
  private int adSlotType; //広告ロードのタイムアウト(秒)
  private Bundle extras;
  private AdObjectParams adParams2;
  private Handler handler2;
  /**
   * Keyed by adType as a decimal string, such as "12".
   */
  private HashMap<String, MyListItem> adItems = new HashMap<>();
  private HashMap<String, String[]> defaultLocales = new HashMap<>();
  private String adTag = "";

  public InterstitialAds interstitialAds = new InterstitialAds();
  public AppOpenAds appOpenAds = new AppOpenAds();
  BannerAds bannerAds2 = new BannerAds();

  //-- 設定が無い場合に使う adType ごとの既定値 --------------------------------------

  private float adU1 = -1.0f;
  private float placementWeight24 = -1.0f;
  private float placementWeight65 = -1.0f;
  private float placementWeight56 = -1.0f;
  private float placementWeight12 = -1.0f;
  private float adU64 = -1.0f;
  private float placementWeight21 = -1.0f;
  private float placementWeight83 = -1.0f;
  private float placementWeight22 = -1.0f;
  private float placementWeight23 = -1.0f;
  private float placementWeight25 = -1.0f;
  private float placementWeight29 = -1.0f;
  private float placementWeight45 = -1.0f;
  private float placementWeight76 = -1.0f;
  private float placementWeight77 = -1.0f;
  private float placementWeight46 = -1.0f;
  private float placementWeight47 = -1.0f;
  private float placementWeight48 = -1.0f;
  private float adU49 = -1.0f;
  private float placementWeight50 = -1.0f;
  private float adU51 = -1.0f;
  private float adU52 = -1.0f;
  private float adU53 = -1.0f;
  private float adU54 = -1.0f;
  private float bannerPercent = -1.0f;
  private float interstitialPercent = -1.0f;
  private float placementWeight96 = -1.0f;
  private float placementWeight97 = -1.0f;
  private float adU68 = -1.0f;
  private float adU101 = -1.0f;
  private float adU112 = -1.0f;
  private float placementWeight73 = -1.0f;
  private float placementWeight74 = -1.0f;
  private float placementWeight75 = -1.0f;
  private float nativePercent = -1.0f;
  private float adU81 = -1.0f;
  private float adU82 = -1.0f;
  private float placementWeight87 = -1.0f;
  private float placementWeight89 = -1.0f;

  //-- adType ごとの表示対象Locale. "*"の場合は全て --------------------------------------

  private String adS1 = "*";
  private String adS24 = "*";
  private String adS65 = "*";
  private String adS56 = "*";
  private String adS12 = "*";
  private String adS64 = "*";
  private String adS21 = "*";
  private String adS83 = "*";
  private String adS22 = "*";
  private String adS23 = "*";
  private String adS25 = "*";
  private String adS29 = "*";
  private String adS45 = "*";
  private String adS76 = "*";
  private String adS77 = "*";
  private String adS46 = "*";
  private String adS47 = "*";
  private String adS48 = "*";
  private String adS49 = "*";
  private String adS50 = "*";
  private String adS51 = "*";
  private String adS52 = "*";
  private String adS53 = "*";
  private String adU54Locale = "*";
  private String adS55 = "*";
  private String adS63 = "*";
  private String adS96 = "*";
  private String adS97 = "*";
  private String adS68 = "*";
  private String adS101 = "*";
  private String adS112 = "*";
  private String adS73 = "*";
  private String adS74 = "*";
  private String adS75 = "*";
  private String adS80 = "*";
  private String adS81 = "*";
  private String adS82 = "*";
  private String adS87 = "*";
  private String adS89 = "*";

  private boolean adEnabled = true;
  private String configId;

  private static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
    static void initializeIfNeeded(Context context, boolean z) {
      // If the SDK is already initialized, the debug flag z is ignored.
      if (!AudienceNetworkAds.isInitialized(context)) {
        if (z) {
          AdSettings.turnOnSDKDebugger(context);
        }
        AudienceNetworkAds
            .buildInitSettings(context)
            .withInitListener(new AudienceNetworkInitializeHelper())
            .initialize();
      }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
      initResult.getMessage();
    }
  }

  private AdprofitInterstitial.LoadedCallback newInterstitialCallback(Activity ctx, int unusedLocale) {
    final AdprofitInterstitial adprofitInterstitial = new AdprofitInterstitial(this, ctx);
    MyListItem myListItem = (MyListItem) MiscUtils.getByKeyIndex("", unusedLocale, this.adItems);
    // The pending show request moves to this interstitial and is cleared, so one request applies
    // to one interstitial only.
    adprofitInterstitial.shouldShow = this.interstitialAds.pendingShow;
    this.interstitialAds.pendingShow = false;
    // Only adType 999 is kept as the current interstitial.
    if (unusedLocale == 999) {
      this.interstitialAds.adprofitInterstitial = adprofitInterstitial;
    }
    return new AdprofitInterstitial.LoadedCallback(adprofitInterstitial);
  }

  private void loadRemoteConfig(Context context, SharedPreferences preferences) {
    // loadLocalConfig always sets ecpmByKey before calling back here, so this re-entry happens at
    // most once per call.
    if (ecpmByKey == null) {
      loadLocalConfig(context);
    } else {
      if (preferences == null) {
        preferences = context.getSharedPreferences(MiscUtils.newBuilder("adprofit").append(adTag).toString(), 0);
      }
      long prevDate = preferences.getLong("prevDate", 0L);
      long currentTimeMillis = System.currentTimeMillis();
      String deviceLocale = preferences.getString("deviceLocale", "ja_JP");
      //未取得(adEnabled時)、前回取得から1時間経過、または端末Localeが変わった場合に設定ファイルを取得し直す
      if (adEnabled && prevDate == 0L || prevDate > 0L && currentTimeMillis - prevDate > 3600000L
          || !Locale.getDefault().toString().equals(deviceLocale)) {
        FileDownloader downloader = new FileDownloader();
        downloader.target = this;
        Class[] cs = {String.class, Object.class};
        Method method;
        try {
          // getMethod finds only public methods, so onFinishDownload(String, Object) must stay
          // public with exactly these parameter types. Otherwise this throws a RuntimeException.
          method = getClass().getMethod("onFinishDownload", cs);
        } catch (SecurityException e1) {
          Log.e("ERROR",
              MiscUtils.newBuilder("getMethod ").append(toString()).append(" ").append("onFinishDownload").toString(), e1);
          e1.printStackTrace();
          throw new RuntimeException("getDeclaredMethod error", e1);
        } catch (NoSuchMethodException e1) {
          e1.printStackTrace();
          throw new RuntimeException("getDeclaredMethod error", e1);
        }
        downloader.callback = method;
        downloader.download(String.format("https://adconfig.example/ad/%s.tsv", configId), context);
      }
    }
  }

  static void showAdgAd(Adprofit adprofit, int adType, Activity activity, ViewGroup group, ADG adg) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        //読み込み済みのADG広告を表示枠に出す
        if (adg != null && adg.getParent() == null) {
          group.removeAllViews();
          group.addView(adg);
        }
      }
    });
  }

  //幅と高さに合うADGの広告サイズ. 見つからない場合はSP
  private static ADG.AdFrameSize findAdgFrameSize(int width, int height) {
    // Only 300x250 (RECT) and 320x50 (SP) are recognized. Any other size, such as 728x90, yields
    // SP. The map is rebuilt on every call.
    for (Map.Entry<ADG.AdFrameSize, Integer[]> entry : new HashMap<ADG.AdFrameSize, Integer[]>() {
      {
        Integer[] integers = {300, 250};
        put(ADG.AdFrameSize.RECT, integers);
        Integer[] integers1 = {320, 50};
        put(ADG.AdFrameSize.SP, integers1);
      }
    }.entrySet()) {
      Integer[] value = entry.getValue();
      if (value[0].intValue() == width && value[1].intValue() == height) {
        return entry.getKey();
      }
    }
    return ADG.AdFrameSize.SP;
  }

  private void loadLocalConfig(Context context) {
    String string;
    SharedPreferences sharedPreferences = context.getSharedPreferences("adprofit" + this.adTag, 0);
    // With ads disabled, the stored settings are wiped synchronously by commit. The reads below
    // then see an empty store and fall back to the built-in defaults.
    if ((!adEnabled) && sharedPreferences.getAll().size() > 0) {
      SharedPreferences.Editor edit = sharedPreferences.edit();
      edit.clear();
      edit.commit();
    }
    HashMap<String, Float> hashMap = new HashMap<>();
    HashMap<String, String> hashMap2 = new HashMap<>();
    Locale.getDefault().toString();
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      string = telephonyManager.getNetworkOperatorName();
    } else {
      string = null;
    }
    // -10 and -1 are sentinels. A stored value equal to them leaves retryCount2 or adSlotType
    // unchanged.
    int i = sharedPreferences.getInt("adprofitRotation", -10);
    if (i != -10) {
      retryCount2 = i;
    }
    int i2 = sharedPreferences.getInt("adprofitTimeoutSec", -1);
    if (i2 != -1) {
      adSlotType = i2;
    }
    adUnitIds = new HashMap<>();
    // adPriorityLocales is a comma list of locales, each with its own comma list under
    // "adPriority_<locale>". Locales without that entry are skipped. Without the list, adUnitIds
    // becomes the defaultLocales map itself.
    String string2 = sharedPreferences.getString("adPriorityLocales", null);
    if (string2 != null) {
      for (String str : string2.split(",")) {
        String string3 = sharedPreferences.getString("adPriority_" + str, null);
        if (string3 != null) {
          String[] split = string3.split(",");
          adUnitIds.put(str, split);
        }
      }
    } else {
      adUnitIds = defaultLocales;
    }
    // Keys "1" to "112" hold weights and "Locale_<n>" holds a comma list of targets. A weight
    // below 0 leaves the adType out. A type is kept if its list names the carrier name, the
    // current locale such as "ja_JP", or "*".
    for (int i3 = 1; i3 <= 112; i3++) {
      String concatInt = MiscUtils.concatInt("", i3);
      float f;
      try {
        f = sharedPreferences.getFloat(concatInt, -1.0f);
      } catch (ClassCastException e) {
        //int で保存された値も受け付ける
        f = sharedPreferences.getInt(concatInt, -1);
      }
      String concatInt2 = MiscUtils.concatInt("Locale_", i3);
      String string4 = sharedPreferences.getString(concatInt2, "*");
      if (f >= 0.0f) {
        String[] split2 = string4.split(",");
        if (string != null && Arrays.asList(split2).indexOf(string) >= 0) {
          hashMap.put(concatInt, f);
          hashMap2.put(concatInt2, string4);
        } else if (Arrays.asList(split2).indexOf(Locale.getDefault().toString()) >= 0) {
          hashMap.put(concatInt, f);
          hashMap2.put(concatInt2, string4);
        } else if (Arrays.asList(split2).indexOf("*") >= 0) {
          hashMap.put(concatInt, f);
          hashMap2.put(concatInt2, string4);
        }
      }
    }
    // Defaults apply only when no stored adType matched at all. A single match drops every
    // default. The same holds for the locales below.
    if (hashMap.size() <= 0) {
      hashMap.put("1", adU1);
      hashMap.put("12", placementWeight12);
      hashMap.put("21", placementWeight21);
      hashMap.put("83", placementWeight83);
      hashMap.put("22", placementWeight22);
      hashMap.put("23", placementWeight23);
      hashMap.put("24", placementWeight24);
      hashMap.put("25", placementWeight25);
      hashMap.put("29", placementWeight29);
      hashMap.put("45", placementWeight45);
      hashMap.put("76", placementWeight76);
      hashMap.put("77", placementWeight77);
      hashMap.put("46", placementWeight46);
      hashMap.put("47", placementWeight47);
      hashMap.put("48", placementWeight48);
      hashMap.put("49", adU49);
      hashMap.put("50", placementWeight50);
      hashMap.put("51", adU51);
      hashMap.put("52", adU52);
      hashMap.put("53", adU53);
      hashMap.put("54", adU54);
      hashMap.put("55", bannerPercent);
      hashMap.put("56", placementWeight56);
      hashMap.put("64", adU64);
      hashMap.put("65", placementWeight65);
      hashMap.put("63", interstitialPercent);
      hashMap.put("96", placementWeight96);
      hashMap.put("97", placementWeight97);
      hashMap.put("68", adU68);
      hashMap.put("101", adU101);
      hashMap.put("112", adU112);
      hashMap.put("73", placementWeight73);
      hashMap.put("74", placementWeight74);
      hashMap.put("75", placementWeight75);
      hashMap.put("80", nativePercent);
      hashMap.put("81", adU81);
      hashMap.put("82", adU82);
      hashMap.put("87", placementWeight87);
      hashMap.put("89", placementWeight89);
    }
    if (hashMap2.size() <= 0) {
      hashMap2.put("Locale_1", adS1);
      hashMap2.put("Locale_12", adS12);
      hashMap2.put("Locale_21", adS21);
      hashMap2.put("Locale_83", adS83);
      hashMap2.put("Locale_22", adS22);
      hashMap2.put("Locale_23", adS23);
      hashMap2.put("Locale_24", adS24);
      hashMap2.put("Locale_25", adS25);
      hashMap2.put("Locale_29", adS29);
      hashMap2.put("Locale_45", adS45);
      hashMap2.put("Locale_76", adS76);
      hashMap2.put("Locale_77", adS77);
      hashMap2.put("Locale_46", adS46);
      hashMap2.put("Locale_47", adS47);
      hashMap2.put("Locale_48", adS48);
      hashMap2.put("Locale_49", adS49);
      hashMap2.put("Locale_50", adS50);
      hashMap2.put("Locale_51", adS51);
      hashMap2.put("Locale_52", adS52);
      hashMap2.put("Locale_53", adS53);
      hashMap2.put("Locale_54", adU54Locale);
      hashMap2.put("Locale_55", adS55);
      hashMap2.put("Locale_56", adS56);
      hashMap2.put("Locale_64", adS64);
      hashMap2.put("Locale_65", adS65);
      hashMap2.put("Locale_63", adS63);
      hashMap2.put("Locale_96", adS96);
      hashMap2.put("Locale_97", adS97);
      hashMap2.put("Locale_68", adS68);
      hashMap2.put("Locale_101", adS101);
      hashMap2.put("Locale_112", adS112);
      hashMap2.put("Locale_73", adS73);
      hashMap2.put("Locale_74", adS74);
      hashMap2.put("Locale_75", adS75);
      hashMap2.put("Locale_80", adS80);
      hashMap2.put("Locale_81", adS81);
      hashMap2.put("Locale_82", adS82);
      hashMap2.put("Locale_87", adS87);
      hashMap2.put("Locale_89", adS89);
    }
    // Both maps are set before the remote check, so loadRemoteConfig takes its fetch branch
    // instead of calling back here.
    ecpmByKey = hashMap;
    adParams = hashMap2;
    loadRemoteConfig(context, sharedPreferences);
  }

  public static void initAdMob(Context context) {
    MobileAds.initialize(context, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.i("Adprofit", "admob initialize ok");
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String str : statusMap.keySet()) {
          AdapterStatus adapterStatus = statusMap.get(str);
          MiscUtils.newBuilderThree("admob initialize ", str, " status=").append(adapterStatus.getInitializationState()).toString();
        }
      }
    });
    // This runs right after initialize, without waiting for completion. 0.1f sets ad audio to 10%
    // of the device volume.
    MobileAds.setAppVolume(0.1f);
  }

  public static void initAudienceNetwork(Context context, boolean z) {
    AudienceNetworkInitializeHelper.initializeIfNeeded(context, z);
  }

  /**
   * FiveCorp SDKを初期化する. 初期化済みの場合はfalseを返す.
   */
  public static boolean initFiveCorp(Context context, String str, boolean isDebug) {
    if (b.a()) {
      return false;
    }
    d dVar = new d(str);
    dVar.b = isDebug;
    // A null context fails here with IllegalArgumentException, after dVar is built but before
    // initialization starts.
    if (context == null) {
      throw new IllegalArgumentException("Context must be a non-null value.");
    }
    try {
      f1.c(context, dVar);
      return true;
    } catch (Throwable th) {
      d0.a(th);
      throw th;
    }
  }

  public static void initPangle(Context context, String str, int appIconResId) {
    PAGSdk.init(context, new PAGConfig.Builder().appId(str).appIcon(appIconResId).supportMultiProcess(false).build(), new PAGSdk.PAGInitCallback() {
      @Override
      public void fail(int i, String str) {
      }

      @Override
      public void success() {
      }
    });
  }

  private void registerFacebookAd(int locale, String placementId, boolean z, int width, int widthNoSize, String str2) {
    Log.i("Adprofit", String.format("FAN library load OK %s", AdView.class.toString()));
    String num = "" + locale;
    MyListItem myListItem = new MyListItem();
    // One item per adType string key, so registering again replaces the earlier item. Width and
    // height are stored only when both are positive.
    adItems.put(num, myListItem);
    myListItem.put("placementId", placementId);
    myListItem.put("testMode", Boolean.toString(z));
    if (width > 0 && widthNoSize > 0) {
      myListItem.put("width", "" + width);
      myListItem.put("height", "" + widthNoSize);
    }
    myListItem.put("adDispType", str2);
  }

  //adType 1, 24, 65 はAdMob、63, 96, 97 はPangleのアプリオープン広告を読み込む
  private void loadAppOpenAd(int unusedLocale, Activity ctx, MyListItem item) {
    // Nothing loads while an app open ad is already held. AdMob types read their unit from "id"
    // and Pangle types from "zoneId". Other adTypes return without loading.
    if (AppOpenAds.hasAppOpenAd(this.appOpenAds)) {
      return;
    }
    if (unusedLocale != 1 && unusedLocale != 24 && unusedLocale != 65) {
      if (unusedLocale != 63 && unusedLocale != 96 && unusedLocale != 97) {
        return;
      }
      PAGAppOpenAd.loadAd(item.get("zoneId"), new PAGAppOpenRequest(), new PAGAppOpenAdLoadListener() {
        @Override
        public void onError(int i, String str) {
        }

        @Override
        public void onAdLoaded(PAGAppOpenAd pAGAppOpenAd) {
        }
      });
      return;
    }
    AppOpenAd.load(ctx, item.get("id"), new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
      }

      @Override
      public void onAdLoaded(AppOpenAd appOpenAd) {
      }
    });
  }

  static void showFiveCorpAd(Adprofit adprofit, int locale, Activity activity, ViewGroup viewGroup, h_2 fiveAd) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        //表示枠に出せる広告であれば差し替える
        if (fiveAd instanceof View && ((View) fiveAd).getParent() == null) {
          viewGroup.removeAllViews();
          viewGroup.addView((View) fiveAd);
        }
      }
    });
  }

  //adType87/89 の広告を一度だけ破棄して、次の広告を表示する
  private void onAdClosed2(final int adType, final Activity activity, final ViewGroup container, final ADG adg) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // adType 89 and 87 are each torn down only while their flag is false. Later calls do
        // nothing until the flag is cleared.
        if (adType == 89 && !Adprofit.this.ad89Closed) {
          Adprofit.this.ad89Closed = true;
          if (adg != null) {
            container.removeView(adg);
            // The listener is detached before destroyAdView, so the destroyed view no longer
            // reports to it. Clearing the stored reference below keeps showAd from reusing it.
            adg.setAdListener(null);
            adg.destroyAdView();
          }
          Adprofit.this.bannerAds2.adgNativeSecond = null;
          Adprofit.this.showAd(activity, container);
        } else if (adType == 87 && !Adprofit.this.ad87Closed) {
          Adprofit.this.ad87Closed = true;
          if (adg != null) {
            container.removeView(adg);
            adg.setAdListener(null);
            adg.destroyAdView();
          }
          Adprofit.this.bannerAds2.adgNative = null;
          Adprofit.this.showAd(activity, container);
        }
      }
    });
  }

  //adTypeの配信比率を取得. 無効または未設定の場合は0.
  private float getPlacementWeight(int unusedLocale) {
    String concatInt;
    // ecpmByKey must already be loaded. A disabled or absent type gives 0, and any other stored
    // weight is returned unchanged.
    return isAdTypeEnabled(unusedLocale) && (ecpmByKey.get((concatInt = MiscUtils.concatInt("", unusedLocale))) != null) ? ecpmByKey.get(concatInt) : 0;
  }

  private void scheduleTapTimeout() {
    if (handler == null) {
      // Handler() binds to the calling thread's Looper. The first call must come from a thread
      // that has one, and later posts run on that same thread.
      handler = new Handler();
    }
    // sharedRunnable is static, so each call replaces the runnable that earlier posts compare
    // against. Only the most recently scheduled one acts, across all Adprofit instances.
    sharedRunnable = new Runnable() {
      @Override
      public void run() {
        //後から予約された処理があれば、こちらは何もしない
        if (this != Adprofit.sharedRunnable) {
          return;
        }
        if (!Adprofit.adReady) {
          return;
        }
        if (Adprofit.this.adParams2 != null) {
          Activity activity = Adprofit.this.adParams2.activityRef.get();
          ViewGroup viewGroup = Adprofit.this.adParams2.containerRef.get();
          // Cleared before showing, so a stored activity and container are used at most once.
          Adprofit.this.adParams2 = null;
          if (activity != null && viewGroup != null) {
            Adprofit adprofit = Adprofit.this;
            adprofit.resetAdTypeFlags();
            AdprofitAnalyzeAds.trackEvent(activity.getApplicationContext(), "AdsTapAll");
            adprofit.showAd(activity, viewGroup);
          }
        }
      }
    };
    // retryCount2 is in seconds, so 30 gives 30000 ms. The long literal makes the product a long.
    handler.postDelayed(sharedRunnable, retryCount2 * 1000L);
  }

  //前回のロードから10秒経っていなければ1秒後に確認し直し、経っていればrunnableを実行する
  static void runWhenLoadSettled(Adprofit adprofit, Activity activity, Runnable runnable) {
    long currentTimeMillis = System.currentTimeMillis();
    long lastLoad = adprofit.lastLoadTime;
    // A lastLoadTime of 0 means there is no load to wait for. Example: after a load at T, a call
    // at T+3s re-checks every second and runs the runnable once T+10s has passed, about seven
    // checks later.
    if (lastLoad > 0L && currentTimeMillis - lastLoad < 10000L) {
      // Like scheduleTapTimeout, this needs a Looper on the calling thread.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          runWhenLoadSettled(adprofit, activity, runnable);
        }
      }, 1000L);
    } else {
      // Reset so the next call runs at once until another load sets lastLoadTime.
      adprofit.lastLoadTime = 0L;
      if (runnable != null) {
        runnable.run();
      }
    }
  }
}
