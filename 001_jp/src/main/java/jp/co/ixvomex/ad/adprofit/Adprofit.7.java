package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import app.util.misc.MiscUtils;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import jp.co.imobile.sdkads.android.h_2;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;

public class Adprofit {
    public interface AdprofitCallback {
        void onStartCalcPercentage(Adprofit ap);
    }

    private static boolean mInitialized;

    protected InterstitialAds fallbackInterstitial;

    AdprofitCallback callback;

    private HashMap<String, MyListItem> mItem = new HashMap<String, MyListItem>();
    private int mRotationSec;
    private int mTimeoutSec;
    private String mAdTag = "";
    private String mNotificationUrl;

    private float mWebView3Percent = -1.0F;
    private float mWebView5Percent = -1.0F;
    private float mVideoPercent = -1.0F;
    private float mWebView6Percent = -1.0F;
    private float mWebView4Percent = -1.0F;
    private float mWebView8Percent = -1.0F;
    private float mWebView9Percent = -1.0F;
    private float mWebView10Percent = -1.0F;
    private float mBannerPercent = -1.0F;
    private float mInterstitialPercent = -1.0F;
    private float mWebView7Percent = -1.0F;
    private float mRewardPercent = -1.0F;
    private float mNendWebPercent = -1.0F;
    private float mWebView1Percent = -1.0F;
    private float mWebView2Percent = -1.0F;
    private float mNativePercent = -1.0F;
    private float mImobileWebPercent = -1.0F;
    private float mMedibaWebPercent = -1.0F;

    boolean mLoadAdManagerInitialized;
    boolean dfpManagerLoaded;
    boolean dfpManagerFailed;
    boolean mRetracted;
    boolean adManagerLoaded;
    boolean adManagerFailed;
    boolean adType45Disabled;
    boolean adType76Disabled;
    boolean adType77Disabled;
    boolean adType27Disabled;
    private boolean adType29Disabled;
    private boolean adType23Disabled;
    private boolean adType22Disabled;
    private boolean adType47Disabled;
    private boolean adType48Disabled;
    private boolean adType49Disabled;
    private boolean adType25Disabled;
    private boolean adType46Disabled;
    private HashMap<String, String[]> m_ad_priority;

    private HashMap<String, Float> mPercentageMap;
    private HashMap<String, String> mAdParamsMap;
    private String mLocaleFilter22 = "*";
    private String mLocaleFilter23 = "*";
    private String mLocaleFilter7 = "*";
    private String mLocaleFilter83 = "*";
    private String mLocaleFilter97 = "*";
    private String mLocaleFilter64 = "*";
    private String mLocaleFilter65 = "*";
    private String mLocaleFilter21 = "*";
    private String mLocaleFilter25 = "*";
    private String mLocaleFilter29 = "*";
    private String mLocaleFilter12_2 = "*";
    private String mLocaleFilter68 = "*";
    private String mLocaleFilter7_3 = "*";
    private String mLocaleFilter7_4 = "*";
    private String mLocaleFilter7_5 = "*";
    private String mLocaleFilter100 = "*";
    private String adUnitP = "*";

    public void setCallback(AdprofitCallback callback) {
        this.callback = callback;
    }

    public void setNativePercent(float per) {
        this.mNativePercent = per;
    }

    /**
     * Registers the native item under key "64". Colors are stored only when non-null. Width and
     * height are stored only when both are positive, so a zero or negative size leaves them unset.
     */
    public void loadImobileNative(String pubId, String mediaId, String spotId,
                                  String adLayout, String strTitleColor, String strDescColor, String strPrTextColor, String strBackgroundColor,
                                  int width, int height) {
        MyListItem item = MiscUtils.logFormatted("i-mobile native library load OK %s", new Object[] {h_2.class.toString()}, "Adprofit");
        // 広告ネットワークキーを設定
        mItem.put("64", item);
        // パラメータを設定
        item.setValue("publiserId", pubId);
        item.setValue("mediaId", mediaId);
        item.setValue("spotId", spotId);
        item.setValue("layout", adLayout);
        if (strTitleColor != null)
            item.setValue("titleColor", strTitleColor);
        if (strDescColor != null)
            item.setValue("descriptionColor", strDescColor);
        if (strPrTextColor != null)
            item.setValue("prTextColor", strPrTextColor);
        if (strBackgroundColor != null)
            item.setValue("backgroundColor", strBackgroundColor);
        if (width > 0 && height > 0) {
            item.setValue("width", width + "");
            item.setValue("height", height + "");
        }

        // 広告表示タイプを設定
        item.setValue("adDispType", "BANNER");
    }

    public void setBannerTarget(String target) {
        this.mLocaleFilter97 = target;
    }

    public void setImobileWebPercent(float per) {
        this.mImobileWebPercent = per;
    }

    /**
     * Registers under key "22" with display type BANNER.
     */
    public void loadImobileWeb(String script, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("ImobileWeb load OK", new Object[0], "Adprofit");
        // 広告ネットワークキーを設定
        mItem.put("22", item);
        // パラメータを設定
        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + script, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", "BANNER");
    }

    public void setRewardTarget(String target) {
        this.adUnitP = target;
    }

    public void setMedibaWebPercent(float per) {
        this.mMedibaWebPercent = per;
    }

    /**
     * The filter field numbers do not follow the WebView setter numbers. Each setter writes only
     * the field shown.
     */
    public void setWebView2Target(String target) {
        this.mLocaleFilter22 = target;
    }

    public void setNendWebPercent(float per) {
        this.mNendWebPercent = per;
    }

    public void loadAdType63(String appId, String adUnitId, boolean isTest, String args4) {
        registerMaioAds(63, appId, adUnitId, isTest, args4);
    }

    public void setWebView3Target(String target) {
        this.mLocaleFilter23 = target;
    }

    public void setWebView1Percent(float per) {
        this.mWebView1Percent = per;
    }

    public void loadAdType96(String appId, String adUnitId, boolean isTest, String args4) {
        registerMaioAds(96, appId, adUnitId, isTest, args4);
    }

    public void setWebView4Target(String target) {
        this.mLocaleFilter7 = target;
    }

    public void setWebView2Percent(float per) {
        this.mWebView2Percent = per;
    }

    public void loadAdType97(String appId, String adUnitId, boolean isTest, String args4) {
        registerMaioAds(97, appId, adUnitId, isTest, args4);
    }


    public void setNativeTarget(String target) {
        this.mLocaleFilter83 = target;
    }

    public void setWebView3Percent(float per) {
        this.mWebView3Percent = per;
    }

    /**
     * Registers under key "29" with display type BANNER.
     */
    public void loadMedibaWeb(String script, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("mediba web load OK", new Object[0], "Adprofit");
        // 広告ネットワークキーを設定
        mItem.put("29", item);
        // パラメータを設定
        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + script, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", "BANNER");

    }

    /**
     * Parses a downloaded tab-separated config in two passes: the first handles "#--" directives
     * and the rotation and timeout settings, the second fills per-network percentages. Everything
     * is then written to preferences. in1 must be a Context, and it must be an Activity whenever
     * the body carries a "#--alert" that gets shown.
     */
    public void onFinishDownload(String body, Object in1) {
        Context context;

        context = (Context)in1;
        String.format("finish ");

        // The maps are rebuilt on every download, so networks, params or priorities missing from
        // this body do not carry over from the previous one.
        mPercentageMap = new HashMap<String, Float>();
        mAdParamsMap = new HashMap<String, String>();
        m_ad_priority = new HashMap<String, String[]>();

        {
            // ネットワークオペレーター名を取得
            String networkOperatorName = null;
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                networkOperatorName = tm.getNetworkOperatorName();
            }

            // アプリ定義外項目、優先順位の処理
            int lineNumber = -1;
            String[] lines = body.split("\n");
            String.format("lines=%d", lines.length);
            for (String line : lines) {
                ++lineNumber;
                // 配信頻度(Rotation指定):要素１にadprofitRotation、要素２に配信指定秒数
                String[] items = line.split("\t");
                // Integer.valueOf throws NumberFormatException on a non-integer value, which ends
                // the whole parse before anything is saved.
                if (items.length >= 2 && "adprofitRotation".equals(items[0])) {
                    mRotationSec = Integer.valueOf(items[1]);
                    String.format("rotation update %d sec", mRotationSec);
                }
                // Timeout指定:要素１にadprofitTimeoutSec、要素２に配信指定秒数
                if (items.length >= 2 && "adprofitTimeoutSec".equals(items[0])) {
                    mTimeoutSec = Integer.valueOf(items[1]);
                    String.format("timeout update %d sec", mTimeoutSec);
                }
                // items[0] always exists because split returns at least one element, even for an
                // empty line.
                if (items[0].startsWith("#--")) {
                    // lineNumber tracks the for-each position, so lines[lineNumber] is the current
                    // line.
                    if (lines[lineNumber].startsWith("#--notification ") || lines[lineNumber].startsWith("#--alert ")) {
                        boolean isAlert = lines[lineNumber].startsWith("#--alert ");
                        // 共有設定
                        SharedPreferences prefs = context.getSharedPreferences("adprofitc", Context.MODE_PRIVATE);

                        // The first "#--alert" ever seen only sets the flag and is not shown.
                        // "#--notification" lines skip this gate.
                        boolean notificationExist = prefs.getBoolean("notification.exist", false);
                        if (isAlert && notificationExist == false) {
                            Log.i("adprofit", "error #--notification 初回起動時は無視");
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putBoolean("notification.exist", true);
                            ed.commit();
                        } else {
                            // With no stored revision this is -1. A directive shown once has its
                            // rev saved, so the same rev never shows again.
                            int savedRev = prefs.getInt("notification.rev", -1);
                            String items2[] = lines[lineNumber].split(" ");
                            if (items2.length >= 2) {
                                String urlText = isAlert ? null : mNotificationUrl;
                                String localizedUrlText = "";
                                String openText = null;
                                String cancelText = "Cancel";
                                boolean passed = true;
                                int rev = -1;
                                // Tokens are split on single spaces. The leading "#--alert" or
                                // "#--notification" token matches no prefix and is ignored. Any
                                // failing token stops the loop and rejects the whole directive.
                                for (String item : items2) {
                                    if (item.startsWith("rev.")) {
                                        // 指定されたリビジョンが既存と同じならアラートしない
                                        try {
                                            // A rev that does not parse rejects the directive
                                            // rather than showing it without a revision.
                                            rev = Integer.valueOf(item.substring(4));
                                            if (savedRev == rev) {
                                                passed = false;
                                                break;
                                            }
                                        } catch (Exception e) {
                                            passed = false;
                                            break;
                                        }
                                    } else
                                    if (item.startsWith("url=")) {
                                        urlText = item.substring(4);
                                    } else
                                    if (item.startsWith("target")) {
                                        // "target>=1.2" gives target ">=1.2", comparator ">=" and
                                        // version "1.2". "target<1.2" gives comparator "<". Every
                                        // target token must match.
                                        String target = item.substring(6);
                                        String appver = MyHelpers.getAppVersion(context);
                                        int targetVerIndex = target.length() > 2 && target.charAt(1) == '=' ? 2 : 1;
                                        String comparator = target.substring(0, targetVerIndex);
                                        String targetVer = target.substring(targetVerIndex);
                                        // 比較演算子が不明な場合も対象外とする
                                        boolean matched = comparator.equals("<") ? appver.compareTo(targetVer) < 0
                                                : comparator.equals("<=") ? appver.compareTo(targetVer) <= 0
                                                : comparator.equals(">") ? appver.compareTo(targetVer) > 0
                                                : comparator.equals(">=") ? appver.compareTo(targetVer) >= 0
                                                : comparator.equals("=") && appver.compareTo(targetVer) == 0;
                                        if (!matched) {
                                            passed = false;
                                            break;
                                        }
                                    }
                                }
                                // A directive is shown only with a parsed rev. A notification also
                                // needs a URL, either mNotificationUrl or a url= token.
                                if (passed && (isAlert || urlText != null) && rev != -1) {
                                    if (isAlert) {
                                        openText = urlText != null && urlText.length() > 0 ? "Open" : null;
                                        // Japanese text is chosen only when the default locale is
                                        // exactly ja_JP. A plain "ja" locale gets the English
                                        // strings.
                                        if (Locale.JAPAN.toString().equals(Locale.getDefault().toString())) {
                                            if (urlText != null && urlText.length() > 0) {
                                                openText = "開く";
                                            }
                                        }
                                    }
                                    StringBuffer buf = new StringBuffer();
                                    String jsen, cTagStart, oTagStart, uTagStart;
                                    jsen = Locale.JAPAN.equals(Locale.getDefault()) ? "#ja " : "#en ";
                                    // For Japanese these become "#cancel#ja ", "#open#ja " and
                                    // "#url#ja ".
                                    cTagStart = String.format("#cancel%s", jsen);
                                    oTagStart = String.format("#open%s", jsen);
                                    uTagStart = String.format("#url%s", jsen);
                                    // Reads the block after the directive up to the first line
                                    // starting with "#-end-", or to the end of the body. Any
                                    // "#-end-..." marker, such as "#-end-app-params", also ends
                                    // this block. The block lines start with "#", so the second
                                    // pass skips them.
                                    for (int i = lineNumber + 1; i < lines.length ; ++i) {
                                        String line2 = lines[i];
                                        if (line2.startsWith("#-end-")) {
                                            break;
                                        } else
                                        if (line2.startsWith(jsen)) {
                                            // Alert message lines are joined with newlines.
                                            // Notification lines are joined with no separator.
                                            if (isAlert && buf.length() > 0) {
                                                buf.append("\n");
                                            }
                                            buf.append(line2.substring(jsen.length()));
                                        } else
                                        if (line2.startsWith(cTagStart)) {
                                            cancelText = line2.substring(cTagStart.length());
                                        } else
                                        if (line2.startsWith(oTagStart)) {
                                            openText = line2.substring(oTagStart.length());
                                        } else
                                        if (line2.startsWith(uTagStart)) {
                                            localizedUrlText = line2.substring(uTagStart.length());
                                        }
                                    }
                                    String messageText = buf.toString();
                                    // The revision is saved before the alert is shown. A directive
                                    // skipped because the activity is finishing is still marked as
                                    // seen. For notifications, only the revision is stored here.
                                    if (messageText.length() > 0 || localizedUrlText.length() > 0) {
                                        SharedPreferences.Editor ed = prefs.edit();
                                        ed.putInt("notification.rev", rev);
                                        ed.commit();
                                        if (isAlert) {
                                            // Throws ClassCastException if the context is not an
                                            // Activity.
                                            final Activity activity = (Activity) context;
                                            if (activity.isFinishing()) {
                                                // Moves on to the next body line of the outer loop.
                                                continue;
                                            }
                                            // Final copies are needed so the anonymous Runnable
                                            // and listeners can capture them.
                                            final String fUrlText = urlText;
                                            final String fLocalizedUrlText = localizedUrlText;
                                            final String fCancelText = cancelText;
                                            final String fOpenText = openText;
                                            final String fMessageText = messageText;
                                            // The dialog is built on the UI thread, whichever
                                            // thread delivered the download.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A localized URL from the "#url" line takes
                                                    // precedence over the url= token.
                                                    final String openUrl = fLocalizedUrlText.length() > 0 ? fLocalizedUrlText : fUrlText;
                                                    new AlertDialog.Builder(activity)
                                                            .setMessage(fMessageText)
                                                            .setNegativeButton(fCancelText, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                }
                                                            })
                                                            .setPositiveButton(fOpenText, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    if (openUrl != null && openUrl.length() > 0) {
                                                                        Intent urlCallIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                                                                        activity.startActivity(urlCallIntent);
                                                                    }
                                                                }
                                                            })
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } else
                    if (lines[lineNumber].startsWith("#--app-params ")) {
                        // Only "# " lines up to "#-end-app-params" count. Each has the prefix
                        // stripped and a newline appended.
                        String[] items2 = lines[lineNumber].split(" ");
                        if (items2.length >= 2) {
                            String key = items2[1];
                            StringBuffer buf = new StringBuffer();
                            for (int i = lineNumber + 1; i < lines.length; ++i) {
                                String line2 = lines[i];
                                if (line2.startsWith("#-end-app-params")) {
                                    break;
                                } else if (line2.startsWith("# ")) {
                                    buf.append(line2.substring(2));
                                    buf.append("\n");
                                }
                            }
                            String params = buf.toString();
                            // An empty block removes any stored params for the key instead of
                            // saving an empty string.
                            if (params.length() <= 0) {
                                // クリアする
                                SharedPreferences sp = context.getSharedPreferences(MiscUtils.newBuilder("adprofitc").append(mAdTag).toString(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.remove("app-params-" + key);
                                ed.commit();
                            } else {
                                // 共有設定に保存
                                SharedPreferences sp = context.getSharedPreferences(MiscUtils.newBuilder("adprofitc").append(mAdTag).toString(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("app-params-" + key, params);
                                ed.commit();
                                String.format("app-params key=%s params=%s", key, params);
                            }
                        }
                    } else
                    if (lines[lineNumber].startsWith("#--ad-priority")) {
                        // 広告優先順位
                        HashMap<String, String[]> ad_priority = new HashMap<String, String[]>();

                        for (int i = lineNumber + 1; i < lines.length; ++i) {
                            String line2 = lines[i];
                            if (line2.startsWith("#-end-ad-priority")) {
                                break;
                            } else {
                                String[] items3 = line2.split(" ");
                                if (items3.length >= 2) {   // 少なくとも2つ要素がある行を有効とする（#ja ... とか）
                                    String adPriorityLocale = items3[0].substring(1);
                                    String[] arr = items3[1].split(",");
                                    ad_priority.put(adPriorityLocale, arr);
                                } else {
                                    break;
                                }
                            }
                        }
                        m_ad_priority = ad_priority;
                    }
                }
            }

            // 広告割合順次設定

            if (callback != null)
                callback.onStartCalcPercentage(this);

            for (String line : lines) {
                String[] items = line.split("\t");
                if (items[0].startsWith("#--"))
                    continue;

                // Rows need at least four tab fields: a network name in [1], comma-separated
                // percentages in [2], and comma-separated carrier or locale keys in [3].
                // Percentages and keys are parallel lists. A key with no percentage at the same
                // index throws ArrayIndexOutOfBoundsException.
                if (items.length >= 4 && !items[0].startsWith("#")) {
                    // 広告ネットワークキーを取得
                    String item2 = items[1];
                    String key = toNetworkId(item2);
                    String[] percentges = items[2].split(",");
                    Float percentge0 = Float.valueOf(percentges[0]);
                    String item4 = items[3];
                    // A negative first percentage drops the row whatever its keys say.
                    if (percentge0 >= 0) {
                        String[] keys = item4.split(",");
                        // Precedence is carrier name, then exact device locale, then "*". With
                        // keys "ja_JP,en_US,*" and percentages "30,50,10", en_US gets 50 and fr_FR
                        // gets 10. With no match and no "*", the network gets no entry. A later
                        // row for the same network overwrites an earlier one.
                        if (networkOperatorName != null) {
                            int pos = Arrays.asList(keys).indexOf(networkOperatorName);
                            if (pos >= 0) {
                                MiscUtils.newBuilder("carrier percentage mPercentageMap => ").append(Float.valueOf(percentges[pos])).toString();
                                mAdParamsMap.put(MiscUtils.concatStrings("Locale_", key), keys[pos]);
                                mPercentageMap.put(key, Float.valueOf(percentges[pos]));
                                continue;
                            }
                        }

                        int pos = Arrays.asList(keys).indexOf(Locale.getDefault().toString());
                        String.format("binarySearch => %d", pos);
                        if (pos >= 0) {
                            MiscUtils.newBuilder("device percentage mPercentageMap => ").append(Float.valueOf(percentges[pos])).toString();
                            mAdParamsMap.put(MiscUtils.concatStrings("Locale_", key), keys[pos]);
                            mPercentageMap.put(key, Float.valueOf(percentges[pos]));
                        } else {
                            pos = Arrays.asList(keys).indexOf("*");
                            if (pos >= 0) {
                                MiscUtils.newBuilder("* percentage mPercentageMap => ").append(Float.valueOf(percentges[pos])).toString();
                                mAdParamsMap.put(MiscUtils.concatStrings("Locale_", key), keys[pos]);
                                mPercentageMap.put(key, Float.valueOf(percentges[pos]));
                            }
                        }
                    }
                }
            }

            String.format("%s%s", mPercentageMap, mAdParamsMap);
            // clear() discards every previously saved percentage, so a network dropped from the
            // config stops being stored.
            SharedPreferences sp = context.getSharedPreferences("adprofit" + mAdTag, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.clear();
            ed.putLong("prevDate", System.currentTimeMillis());
            ed.putInt("adprofitRotation", mRotationSec);
            ed.putInt("adprofitTimeoutSec", mTimeoutSec);
            // Percentages are stored as floats under the bare network key. The matched carrier or
            // locale is stored as a string under "Locale_" plus the key.
            for (Map.Entry<String, Float> entry : mPercentageMap.entrySet()) {
                ed.putFloat(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : mAdParamsMap.entrySet()) {
                ed.putString(entry.getKey(), entry.getValue());
            }
            // 広告優先順位
            StringBuffer buf = new StringBuffer();
            // Produces "adPriorityLocales" like "ja,en," and "adPriority_ja" like "46,47,22,",
            // both with a trailing comma. Locale order follows HashMap iteration and is
            // unspecified.
            for (Map.Entry<String, String[]> e : m_ad_priority.entrySet()) {
                String locale = e.getKey();
                buf.append(locale+",");
                StringBuffer buf2 = new StringBuffer();
                String[] adids = e.getValue();
                for (String adid : adids) {
                    buf2.append(adid+",");
                }
                String ss = buf2.toString();
                ed.putString("adPriority_"+locale, ss);
            }
            ed.putString("adPriorityLocales", buf.toString());
            ed.putString("deviceLocale", Locale.getDefault().toString());
            // commit() writes synchronously, so the values are on disk when this returns.
            ed.commit();
        }
    }

    public void setWebView5Target(String target) {
        this.mLocaleFilter65 = target;
    }

    public void setWebView5Percent(float per) {
        this.mWebView5Percent = per;
    }

    /**
     * Registers under key "23" with display type BANNER.
     */
    public void loadNendWeb(String script, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("nend web load OK", new Object[0], "Adprofit");
        // 広告ネットワークキーを設定
        mItem.put("23", item);
        // パラメータを設定
        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + script, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", "BANNER");
    }

    public void setWebView6Target(String target) {
        this.mLocaleFilter21 = target;
    }

    public void setVideoPercent(float per) {
        this.mVideoPercent = per;
    }

    /**
     * WebView 1 through 10 register under keys "46" through "55" in order. The display type is
     * passed through as given.
     */
    public void loadWebView1(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 1 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("46", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setWebView1Target(String target) {
        this.mLocaleFilter25 = target;
    }

    public void setInterstitialPercent(float per) {
        this.mInterstitialPercent = per;
    }

    public void loadWebView10(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 10 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("55", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setNendWebTarget(String target) {
        this.mLocaleFilter7_3 = target;
    }

    public void setWebView7Percent(float per) {
        this.mWebView7Percent = per;
    }

    public void loadWebView2(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 2 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("47", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setVideoTarget(String target) {
        this.mLocaleFilter29 = target;
    }

    public void setRewardPercent(float per) {
        this.mRewardPercent = per;
    }

    public void loadWebView3(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 3 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("48", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setWebView7Target(String target) {
        this.mLocaleFilter12_2 = target;
    }

    public void setWebView4Percent(float per) {
        this.mWebView4Percent = per;
    }

    public void loadWebView4(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 4 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("49", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setWebView8Target(String target) {
        this.mLocaleFilter68 = target;
    }

    public void setWebView6Percent(float per) {
        this.mWebView6Percent = per;
    }

    public void loadWebView5(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 5 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("50", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setWebView9Target(String target) {
        this.mLocaleFilter7_5 = target;
    }

    public void setWebView8Percent(float per) {
        this.mWebView8Percent = per;
    }

    public void loadWebView6(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 6 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("51", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setWebView10Target(String target) {
        this.mLocaleFilter64 = target;
    }

    public void setBannerPercent(float per) {
        this.mBannerPercent = per;
    }

    public void loadWebView7(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 7 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("52", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setInterstitialTarget(String target) {
        this.mLocaleFilter100 = target;
    }

    public void setWebView9Percent(float per) {
        this.mWebView9Percent = per;
    }

    public void loadWebView8(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 8 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("53", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    public void setMedibaWebTarget(String target) {
        this.mLocaleFilter7_4 = target;
    }

    public void setWebView10Percent(float per) {
        this.mWebView10Percent = per;
    }

    public void loadWebView9(String urlString, String dispType, int width, int height) {
        MyListItem item = MiscUtils.logFormatted("WebView 9 ok", new Object[0], "Adprofit");

        // 広告ネットワークキーを設定
        mItem.put("54", item);

        item.setValue("height", MiscUtils.setItemAndConcat(item, "width", MiscUtils.setItemAndConcat(item, "url", "" + urlString, "", width), "", height));
        // 広告表示タイプを設定
        item.setValue("adDispType", dispType);
    }

    private static class AudienceNetworkInitializeHelper
            implements AudienceNetworkAds.InitListener {

        /**
         * Initializes Audience Network at most once per process state. It returns early when the
         * SDK already reports itself initialized. Debug mode turns on the SDK debugger before
         * initialization starts.
         */
        static void initializeIfNeeded(Context context, boolean isDebugMode) {
            // Check if AudienceNetworkAds is already initialized
            if (AudienceNetworkAds.isInitialized(context)) {
                return;
            }

            if (isDebugMode) {
                AdSettings.turnOnSDKDebugger(context);
            }

            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            result.getMessage();
        }
    }
}
