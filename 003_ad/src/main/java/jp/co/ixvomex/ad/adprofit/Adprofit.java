/*
 * Picks one banner ad network at random, weighted by per-network percentages, places its view in a
 * caller-supplied ViewGroup, and moves on to another network when the chosen one reports a
 * failure. Callers register each network's settings through the setParams methods, may set
 * fallback percentages and locales, and then call startAd. startAd rebuilds the weights from
 * SharedPreferences, filtered by phone carrier and device locale, and may start a download of a
 * tab-separated config whose callback replaces the weights and rewrites the preferences. randomAd
 * scales the weights to 100 and picks a type, and a create method builds that view. A failure
 * listener removes the view, sets that network's mRequested flag so it gets no further share, and
 * calls startAd again through retryAd.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.Zalteren.Android.ZalterenView;
import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;
import jp.co.dorvalio.smarti.android.AdViewListener;
import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdViewRequestListener;
import jp.co.microad.smartphone.vasco.sdk.MicroadVascoLayout;
import jp.co.nobot.libAdMaker.AdMakerListener;
import jp.co.nobot.libAdMaker.libAdMaker;
import jp.co.ixvomex.ad.util.FileDownloader;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.maist.androidsdk.MaistMediaView;

import mediba.ad.sdk.android.openx.MasAdListener;
import mediba.ad.sdk.android.openx.MasAdView;

import net.nend.android.NendAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adprofit {
	/**
	 * Sizes are in density-independent units; each create method multiplies them by
	 * DisplayMetrics.density, so a density of 1.5 gives a 480 by 75 pixel slot and 2.0 gives 640
	 * by 100.
	 */
	private static final int LAYOUT_WIDTH  = 320;
	private static final int LAYOUT_HEIGHT = 50;
	/**
	 * Each type number, as a decimal string, is the key into mAdItems, mPercentageMap and the
	 * preferences file, and PREFIX_LOCALE plus the number is its locale key, so renumbering a type
	 * also changes the keys of already stored settings.
	 */
	private static final int AD_TYPE_NONE      = -1;
	private static final int AD_TYPE_ADMOB     = 1;
	private static final int AD_TYPE_ADMAKER   = 3;
	private static final int AD_TYPE_NEND      = 4;
	private static final int AD_TYPE_JUMPTAP   = 5;
	private static final int AD_TYPE_AMOAD     = 6;
	private static final int AD_TYPE_ADPAPRI   = 7;
	private static final int AD_TYPE_ZALTEREN  = 8;
	private static final int AD_TYPE_MEDIBA    = 9;
	private static final int AD_TYPE_INMOBI     = 11;
	private static final int AD_TYPE_IMOBILE    = 12;
	private static final int AD_TYPE_MICROAD    = 13;
	private static final int AD_TYPE_MAIST      = 14;
	private static final int AD_TYPE_SMARTAP    = 15;
	/**
	 * Upper bound of the preference scan in initPercentageMap; randomAd sizes its array as
	 * MAX_AD_TYPE-2 = 13, one slot per type above, so adding a type means updating both places.
	 */
	private static final int MAX_AD_TYPE       = 15;
	/**
	 * Prepended to a type number to form its locale key, for example "Locale_4" for AD_TYPE_NEND.
	 */
	private static final String PREFIX_LOCALE = "Locale_";
	
	/**
	 * Holds only the types whose setParams method was called; percentageAd gives 0 to any type
	 * missing here, so a network never gets a share without registration, whatever weight the
	 * config holds for it.
	 */
	private HashMap<String, MyListItem> mAdItems = new HashMap<String,MyListItem>();
	
	/**
	 * Type-number string to weight; mLocaleMap maps "Locale_n" to the locale text that let that
	 * type in. initPercentageMap, parseTSV and parseJSON each replace both maps wholesale instead
	 * of merging.
	 */
	private HashMap<String, Float>  mPercentageMap;
	private HashMap<String, String> mLocaleMap;
	/**
	 * This preferences file holds one float per type number, one "Locale_n" string per type, plus
	 * "prevDate" and "deviceLocale".
	 */
	private static final String PREF_NAME = "adprofit";
	// 初期値 各ＡＤ毎の初期ローカルと割合
	private float mInitialPercentageAdMaker   = -1;
	/**
	 * The -1 defaults are used only when no stored entry qualifies in initPercentageMap;
	 * adjustPercentage clamps negatives to 0, so a network still at -1 gets no share in that
	 * fallback.
	 */
	private float mInitialPercentageAdMob     = -1;
	private float mInitialPercentageJumptap   = -1;
	private float mInitialPercentageAmoAd     = -1;
	private float mInitialPercentageAdPapri   = -1;
	private float mInitialPercentageNend      = -1;
	private float mInitialPercentageZalteRen  = -1;
	private float mInitialPercentageMediba    = -1;
	private float mInitialPercentageImobile   = -1;
	private float mInitialPercentageInMobi    = -1;
	private float mInitialPercentageMicroAd   = -1;
	private float mInitialPercentageMaist     = -1;
	private float mInitialPercentageSmarTap   = -1;
	/**
	 * These go into mLocaleMap only in the fallback path of initPercentageMap; they are not
	 * consulted to filter the fallback percentages.
	 */
	private String mInitialLocaleAdMaker   	  = "*";
	private String mInitialLocaleAdMob     	  = "*";
	private String mInitialLocaleJumptap   	  = "*";
	private String mInitialLocaleAmoAd     	  = "*";
	private String mInitialLocaleAdPapri   	  = "*";
	private String mInitialLocaleNend      	  = "*";
	private String mInitialLocaleZalteRen  	  = "*";
	private String mInitialLocaleMediba    	  = "*";
	private String mInitialLocaleImobile   	  = "*";
	private String mInitialLocaleInMobi    	  = "*";
	private String mInitialLocaleMicroAd   	  = "*";
	private String mInitialLocaleMaist     	  = "*";
	private String mInitialLocaleSmarTap   	  = "*";
	
	/**
	 * Inserted as the file name into the config download URL built in startDownload.
	 */
	private String mAppId;
	/**
	 * Gates only the first-ever download, when no "prevDate" is stored; because && binds tighter
	 * than ||, a stale or locale-changed config is downloaded even when this is false.
	 */
	private boolean mReceiveServerSetting = true;
	
	/**
	 * Each flag is set when its network fails, and percentageAd then returns 0 for it, so retries
	 * choose among the rest; the shown code only ever sets these to true.
	 */
	private boolean mRequestedAdMob;
	private boolean mRequestedAdMaker;
	private boolean mRequestedJumptap;
	private boolean mRequestedAmoAd;
	private boolean mRequestedAdPapri;
	private boolean mRequestedNend;
	private boolean mRequestedZalteRen;
	private boolean mRequestedMediba;
	private boolean mRequestedImobile;
	private boolean mRequestedInMobi;
	private boolean mRequestedMicroAd;
	private boolean mRequestedMaist;
	private boolean mRequestedSmarTap;
	
	/**
	 * Only stores the id; nothing is read or downloaded until startAd.
	 */
	public Adprofit(String appId) {
		mAppId = appId;
	}
	
	/**
	 * Must be called before startAd to affect the download decision made inside initPercentageMap.
	 */
	public void setReceiveServerSetting(boolean yesno) {
		mReceiveServerSetting = yesno;
	}
	
	/**
	 * Builds both maps from preferences: for each type 1..MAX_AD_TYPE with a stored weight of at
	 * least 0 it keeps the weight when the stored comma-separated locale list contains the
	 * carrier, else the exact default locale string, else "*"; types matching none are dropped.
	 * With nothing kept it falls back to the initial values, then it may start a download.
	 */
	private void initPercentageMap(Context c) {
		// localStorage
		SharedPreferences p = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		HashMap<String, Float> ret = new HashMap<String, Float>();
		HashMap<String, String> ret2 = new HashMap<String, String>();
		Log.d("Adprofit.initPercentageMap Default Locale", Locale.getDefault().toString());
		String carrier = MyHelpers.getPhoneCarrier(c);
		Log.d("Adprofit.carrier", String.valueOf(carrier));
		for (int i = 1; i <= MAX_AD_TYPE; i++) {
			String key = String.valueOf(i);
			float value = -1F;
			try {
				// Absent keys read as -1 and are skipped by the value >= 0 test below; a key
				// stored as an int makes getFloat throw ClassCastException, so it is re-read with
				// getInt.
				value = p.getFloat(key, -1F);
			} catch (ClassCastException ccex) {
				// The int read from getInt widens to float here; a key holding neither type would
				// still throw out of this method.
				value = p.getInt(key, -1);
			}
			String key2 = new StringBuilder(PREFIX_LOCALE).append(i).toString();
			String value2 = p.getString(key2, "*");
			
			// locale check
			if (value >= 0F) {
				Log.d("Adprofit.initPercentageMap Locales", new StringBuilder(key2).append(" => ").append(value2).toString());
				// Matching order is carrier, then the device locale, then "*". Example: stored
				// "ja_JP,*" on an en_US device misses ja_JP, finds "*", and keeps the type; stored
				// "ja_JP" alone on that device drops it.
				String[] locale = value2.split(",");
				// getPhoneCarrier may return null, in which case only locale matching applies; a
				// carrier hit stores the whole list unchanged and continue skips the locale
				// checks.
				if (carrier != null) {
					int index = Arrays.asList(locale).indexOf(carrier);
					if (index >= 0) {
				        Log.d("adprofit.carrier put carrier", key);
						ret.put(key, value);
						ret2.put(key2, value2);
						continue;
					}
				} else {
			        Log.d("adprofit.carrier no carrier", key);
				}
				// Compared against the full Locale.toString() form such as "ja_JP", so a bare "ja"
				// in the list does not match that device.
				int index = Arrays.asList(locale).indexOf(Locale.getDefault().toString());
				if (index >= 0) {
					ret.put(key, value);
					ret2.put(key2, value2);
				} else {
					index = Arrays.asList(locale).indexOf("*");
					if (index >= 0) {
						ret.put(key, value);
						ret2.put(key2, value2);
					}
				}
			}
		}
		// Runs only when no stored type qualified, and then puts in all 13 types, including any
		// still at -1.
		if (ret.size() <= 0) {
			Log.d("Adprofit.initPercentageMap ret", "nothing ret!!!!!!!!!!!!!!!!!");
			ret.put(String.valueOf(AD_TYPE_ADMAKER),		mInitialPercentageAdMaker);
			ret.put(String.valueOf(AD_TYPE_ADMOB),     		mInitialPercentageAdMob);
			ret.put(String.valueOf(AD_TYPE_JUMPTAP),   		mInitialPercentageJumptap);
			ret.put(String.valueOf(AD_TYPE_AMOAD),     		mInitialPercentageAmoAd);
			ret.put(String.valueOf(AD_TYPE_ADPAPRI),   		mInitialPercentageAdPapri);
			ret.put(String.valueOf(AD_TYPE_NEND),      		mInitialPercentageNend);
			ret.put(String.valueOf(AD_TYPE_ZALTEREN),  		mInitialPercentageZalteRen);
			ret.put(String.valueOf(AD_TYPE_MEDIBA),    		mInitialPercentageMediba);
			ret.put(String.valueOf(AD_TYPE_IMOBILE),   		mInitialPercentageImobile);
			ret.put(String.valueOf(AD_TYPE_INMOBI),    		mInitialPercentageInMobi);
			ret.put(String.valueOf(AD_TYPE_MICROAD),   		mInitialPercentageMicroAd);
			ret.put(String.valueOf(AD_TYPE_MAIST),     		mInitialPercentageMaist);
			ret.put(String.valueOf(AD_TYPE_SMARTAP),   		mInitialPercentageSmarTap);
		}
		// Checked on its own, although in practice ret2 is empty exactly when ret is, since both
		// are filled together above.
		if (ret2.size() <= 0) {
			Log.d("Adprofit.initPercentageMap ret2", "nothing ret2!!!!!!!!!!!!!!!!!");
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_ADMAKER),      	mInitialLocaleAdMaker);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_ADMOB),        	mInitialLocaleAdMob);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_JUMPTAP),      	mInitialLocaleJumptap);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_AMOAD),        	mInitialLocaleAmoAd);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_ADPAPRI),      	mInitialLocaleAdPapri);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_NEND),         	mInitialLocaleNend);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_ZALTEREN),     	mInitialLocaleZalteRen);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_MEDIBA),       	mInitialLocaleMediba);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_IMOBILE),      	mInitialLocaleImobile);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_INMOBI),       	mInitialLocaleInMobi);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_MICROAD),      	mInitialLocaleMicroAd);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_MAIST),        	mInitialLocaleMaist);
			ret2.put(PREFIX_LOCALE+String.valueOf(AD_TYPE_SMARTAP),      	mInitialLocaleSmarTap);
		}
		
		// prevDate is 0 when nothing was ever saved; the saved locale defaults to "ja_JP", so on a
		// fresh install a device with a different locale also satisfies the last condition.
		long prevDate = p.getLong("prevDate", (long)0);
		long cur = System.currentTimeMillis();
		String strLocale = p.getString("deviceLocale", "ja_JP");
		// Example: a config saved 90 minutes ago gives 5400000 ms, above 3600000 (one hour), so it
		// is fetched again even when mReceiveServerSetting is false.
		if (mReceiveServerSetting && prevDate == 0		// 保存がない
				|| prevDate > 0 && (cur-prevDate) > 3600000		// 1hを十分古いデータとみなす
				|| !Locale.getDefault().toString().equals(strLocale)) {		// localeの変化
			// The maps are still assigned from preferences below; when onFinishDownload runs it
			// overwrites them along with the stored preferences.
			startDownload(c);
		}
		mPercentageMap = ret;
		mLocaleMap     = ret2;
	}
	/**
	 * Sends the config request and wires its completion back to onFinishDownload on this instance.
	 */
	private void startDownload(Context c) {
		FileDownloader d = new FileDownloader();
		d.callbackTarget = this;
		// The callback is found by name and parameter types, so renaming onFinishDownload or
		// changing its (String, Object) signature must be mirrored here.
		d.callbackAction = MyHelpers.getMethod(this, "onFinishDownload", new Class[]{String.class, Object.class});
		String url = String.format("https://config.example/ad/%s.tsv", mAppId);
		// The Context passed here is what onFinishDownload expects back as its second argument,
		// since it casts that argument to Context.
		d.startDownloadWithUrl(url, c);
		
	}
	
	/**
	 * Parses the body into both maps, then writes them to preferences together with the time and
	 * the current locale, which is what the freshness and locale checks in initPercentageMap read
	 * next time.
	 */
	public void onFinishDownload(String responseBody, Object contents) {
		Log.d("finishDownloadx", String.format("finish "));
		// A non-Context argument would throw ClassCastException here, before anything is parsed or
		// saved.
		Context c = (Context)contents;

		parseTSV(responseBody, c);
		Log.d("finishDownloadx percentage", mPercentageMap.toString());
		Log.d("finishDownloadx locale", mLocaleMap.toString());
		
		// preferenceに保存
		SharedPreferences p = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Because parseTSV stores the matched locale entry itself, such as "*" or "ja_JP", as each
		// Locale_n value, the next initPercentageMap on the same device finds that entry again and
		// keeps the weight.
		SharedPreferences.Editor e = p.edit();
		// Clearing first drops types absent from the new config; a body that yields no lines
		// leaves only prevDate and deviceLocale, so for about an hour initPercentageMap falls back
		// to the initial values.
		e.clear();
		e.putLong("prevDate", System.currentTimeMillis());
		for (Map.Entry<String, Float> item : mPercentageMap.entrySet()) {
			String key = item.getKey();
			Float value = item.getValue();
			e.putFloat(key, value);
		}
		for (Map.Entry<String, String> item : mLocaleMap.entrySet()) {
			String key = item.getKey();
			String value = item.getValue();
			e.putString(key, value);
		}
		e.putString("deviceLocale", Locale.getDefault().toString());
		// commit writes synchronously on the calling thread.
		e.commit();
	}
	/**
	 * Each line is tab-separated with at least four columns: column 0 starting with '#' skips the
	 * line, column 1 is the type number, column 2 a comma list of weights and column 3 a comma
	 * list of carriers or locales parallel to the weights. Example: "a\t4\t30,10\tja_JP,*" gives
	 * type 4 weight 30 on a ja_JP device and 10 with "*" on en_US.
	 */
	public void parseTSV(String body, Context c) {
        // Both maps are replaced before parsing, so a NumberFormatException from a non-numeric
        // weight leaves this method with only the lines parsed before it.
        mPercentageMap =  new HashMap<String,Float>();
        mLocaleMap =  new HashMap<String,String>();
		Log.d("Adprofit.parseTSV Default Locale", Locale.getDefault().toString());
		String carrier = MyHelpers.getPhoneCarrier(c);
        // Lines are split on \n alone; any \r stays at the end of the last column and takes part
        // in the locale matching.
        String[] lines = body.split("\n");
		Log.d("DEBUG", String.format("lines=%d", lines.length));
		int no = -1;
		for (String line : lines) {
			no++;
			String[] items = line.split("\t");
			// Blank or short lines have fewer than four columns and are skipped.
			if (items.length >= 4 && !items[0].startsWith("#")) {
				String key = items[1];
				String strValue = items[2];
				String percentage[] = strValue.split(",");
		        // Only the first weight decides whether the line is used at all; a negative first
		        // entry drops the line even when later entries are positive.
		        Float value = Float.valueOf(percentage[0]);
		        String value2 = items[3];
		        // get locale
				if (value >= 0F) {
					Log.d("Adprofit.parseTSV Locales", new StringBuilder(PREFIX_LOCALE).append(key).append(" => ").append(value2).toString());
					// The weight taken is the one at the same index as the matched locale entry,
					// so column 2 needs at least as many entries as column 3 for every entry that
					// can match.
					String[] locale = value2.split(",");
					// Same priority as initPercentageMap: a carrier hit wins and continue skips
					// the locale checks for this line.
					if (carrier != null) {
						int index = Arrays.asList(locale).indexOf(carrier);
						if (index >= 0) {
					        Log.d("Adprofit.parseTSV", new StringBuilder("carrier locale mLocaleMap => ").append(locale[index]).toString());
					        Log.d("Adprofit.parseTSV", new StringBuilder("carrier percentage mPercentageMap => ").append(Float.valueOf(percentage[index])).toString());
				        	mLocaleMap.put(new StringBuilder(PREFIX_LOCALE).append(key).toString(), locale[index]);
				        	mPercentageMap.put(key, Float.valueOf(percentage[index]));
				        	continue;
						}
					}
					// indexOf scans the list linearly and needs an exact match of the full locale
					// string.
					int index = Arrays.asList(locale).indexOf(Locale.getDefault().toString());
			        Log.d("Adprofit.parseTSV index", new StringBuilder("binarySearch => ").append(index).toString());
					if (index >= 0) {
				        Log.d("Adprofit.parseTSV", new StringBuilder("device locale mLocaleMap => ").append(locale[index]).toString());
				        Log.d("Adprofit.parseTSV", new StringBuilder("device percentage mPercentageMap => ").append(Float.valueOf(percentage[index])).toString());
			        	mLocaleMap.put(new StringBuilder(PREFIX_LOCALE).append(key).toString(), locale[index]);
			        	mPercentageMap.put(key, Float.valueOf(percentage[index]));
					} else {
						// "*" is the catch-all; a line matching neither the carrier, the locale
						// nor "*" contributes nothing for this device.
						index = Arrays.asList(locale).indexOf("*");
						if (index >= 0) {
					        Log.d("Adprofit.parseTSV", new StringBuilder("* locale mLocaleMap => ").append(locale[index]).toString());
					        Log.d("Adprofit.parseTSV", new StringBuilder("* percentage mPercentageMap => ").append(Float.valueOf(percentage[index])).toString());
				        	mLocaleMap.put(new StringBuilder(PREFIX_LOCALE).append(key).toString(), locale[index]);
				        	mPercentageMap.put(key, Float.valueOf(percentage[index]));
						}
					}
				}
			}
		}
	}
	/**
	 * Reads a JSON array whose element at index 1 is an array of records; each record's "adnw"
	 * field holds JSON text for an object with adnw_id and disp_percent. No locale filtering
	 * applies: each type is stored with the current device locale.
	 */
	public void parseJSON(String body) {
		JSONArray json;
		try {
			// An unparsable body throws here, before the maps are replaced, so both keep their
			// previous contents.
			json = new JSONArray(body);
			Log.d("Adprofit", String.format("parseJSON body=%s", json.toString()));
	        mPercentageMap =  new HashMap<String,Float>();
	        mLocaleMap =  new HashMap<String,String>();
	        // The maps are already replaced at this point, so a JSONException from here on leaves
	        // them holding only the records read so far.
	        ArrayList<HashMap<String,String>> ret = MyHelpers.jsonArray2list((JSONArray)json.get(1));
	        Log.d("Adprofit", String.format("parseJSON parse ok ret=%s", ret.toString()));
	        for (int i=0;i < ret.size();i++) {
	        	JSONObject jvalue = new JSONObject(ret.get(i).get("adnw"));
	        	HashMap<String,String> item = MyHelpers.json2Item(jvalue);
	        	Log.d("Adprofit", String.format("parseJSON vitem(adnw_id=%s,adnw_nm=%s,disp_percent=%s)", item.get("adnw_id"), item.get("adnw_nm"), item.get("disp_percent")));
	        	mLocaleMap.put(new StringBuilder(PREFIX_LOCALE).append(item.get("adnw_id")).toString(), Locale.getDefault().toString());
	        	// Float.valueOf throws NumberFormatException or NullPointerException on a bad or
	        	// missing disp_percent, and neither is caught by the JSONException handler.
	        	mPercentageMap.put(item.get("adnw_id"), Float.valueOf(item.get("disp_percent")));
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each setParams call creates a new item and replaces any earlier registration of that type;
	 * the item goes into the map before it is filled, which is fine because the map holds the same
	 * object.
	 */
	public void setParamsAdMaker(String url, String siteId, String zoneId) {
		// Touching the library's class literal makes a missing library fail here, at registration,
		// instead of later when the view is built.
		String name = libAdMaker.class.toString();
		Log.i("Adprofit", String.format("AdMaker library load OK %s", name));
		String key = String.valueOf(AD_TYPE_ADMAKER);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("url", url);
		item.put("siteId", siteId);
		item.put("zoneId", zoneId);
	}
	/**
	 * Test device ids are stored as testDevice_0, testDevice_1 and so on; createAdMob reads them
	 * back in that order.
	 */
	public void setParamsAdMob(String publisherId, ArrayList<String> testDevices) {
		String name = AdView.class.toString();
		Log.i("Adprofit", String.format("AdMob library load OK %s", name));
		String key = String.valueOf(AD_TYPE_ADMOB);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("id", publisherId);
		// With a null list only "id" is stored, so createAdMob sends a normal request with no test
		// settings.
		if (testDevices != null) {
			int cnt = testDevices.size();
			for (int i=0;i < cnt; i++) {
				item.put(String.format("testDevice_%d", i), testDevices.get(i));
			}
		}
	}
	/**
	 * The refresh period is stored as text and parsed back with Integer.valueOf in createJumptap.
	 */
	public void setParamsJumptap(String url, String publisherId, String spotId, String siteId, String language, int refresh) {
		String name = JtAdWidgetSettingsFactory.class.toString();
		Log.i("Adprofit", String.format("Jumptap library load OK %s", name));
		String key = String.valueOf(AD_TYPE_JUMPTAP);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("url", url);
		item.put("id", publisherId);
		item.put("spotId", spotId);
		item.put("siteId", siteId);
		item.put("language", language);
		item.put("refresh", String.valueOf(refresh));
	}
	/**
	 * The resource must inflate to a root of this AdView class, because createAdPapri casts the
	 * inflated view to it.
	 */
	public void setParamsAdpapri(int layoutResId) {
		String name = jp.co.dorvalio.smarti.android.AdView.class.toString();
		Log.i("Adprofit", String.format("Adpapri library load OK %s", name));
		String key = String.valueOf(AD_TYPE_ADPAPRI);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("resId", String.valueOf(layoutResId));
	}
	/**
	 * Stored as text; createAmoAd parses the interval back, and a parse failure there is caught
	 * and counted as a failure of this network.
	 */
	public void setParamsAmoAd(String sid, int interval) {
		String name = AMoAdView.class.toString();
		Log.i("Adprofit", String.format("AmoAd library load OK %s", name));
		String key = String.valueOf(AD_TYPE_AMOAD);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("sid", sid);
		item.put("interval", String.valueOf(interval));
	}
	/**
	 * The numeric spot id is stored as text and turned back into a number in createNend.
	 */
	public void setParamsNend(int spotId, String apiKey) {
		String name = NendAdView.class.toString();
		Log.i("Adprofit", String.format("nend library load OK %s", name));
		String key = String.valueOf(AD_TYPE_NEND);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("spotId", String.valueOf(spotId));
		item.put("apiKey", apiKey);
	}
	public void setParamsZalteRen(int layoutResId) {
		String name = ZalterenView.class.toString();
		Log.i("Adprofit", String.format("ZalteRen library load OK %s", name));
		String key = String.valueOf(AD_TYPE_ZALTEREN);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("resId", String.valueOf(layoutResId));
	}
	public void setParamsMediba(String auid) {
		String name = MasAdView.class.toString();
		Log.i("Adprofit", String.format("Mediba library load OK %s", name));
		String key = String.valueOf(AD_TYPE_MEDIBA);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("auid", auid);
	}
	public void setParamsImobile(int layoutResId) {
		String name = jp.co.imobile.android.AdView.class.toString();
		Log.i("Adprofit", String.format("i-mobile library load OK %s", name));
		String key = String.valueOf(AD_TYPE_IMOBILE);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("resId", String.valueOf(layoutResId));
	}
	/**
	 * testMode is stored as "true" or "false" and read back with Boolean.valueOf in createInMobi.
	 */
	public void setParamsInMobi(String siteId, int refresh, boolean testMode) {
		String name = IMAdView.class.toString();
		Log.i("Adprofit", String.format("InMobi library load OK %s", name));
		String key = String.valueOf(AD_TYPE_INMOBI);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("siteId", siteId);
		item.put("refresh", String.valueOf(refresh));
		item.put("testMode", String.valueOf(testMode));
	}
	public void setParamsMicroAd(int width) {
		String name = MicroadVascoLayout.class.toString();
		Log.i("Adprofit", String.format("MicroAd library load OK %s", name));
		String key = String.valueOf(AD_TYPE_MICROAD);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("width", String.valueOf(width));
	}
	public void setParamsMaist(String siteId, String locationId) {
		String name = MaistMediaView.class.toString();
		Log.i("Adprofit", String.format("MAIST library load OK %s", name));
		String key = String.valueOf(AD_TYPE_MAIST);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("siteId", siteId);
		item.put("locationId", locationId);
	}
	/**
	 * Same settings as setParamsJumptap but under type 15, so it has its own weight and its own
	 * failure flag while using the same view classes.
	 */
	public void setParamsSmarTap(String url, String publisherId, String spotId, String siteId, String language, int refresh) {
		String name = JtAdWidgetSettingsFactory.class.toString();
		Log.i("Adprofit", String.format("SmarTap library load OK %s", name));
		String key = String.valueOf(AD_TYPE_SMARTAP);
		MyListItem item = new MyListItem();
		mAdItems.put(key, item);
		item.put("url", url);
		item.put("id", publisherId);
		item.put("spotId", spotId);
		item.put("siteId", siteId);
		item.put("language", language);
		item.put("refresh", String.valueOf(refresh));
	}
	/**
	 * Call on a thread with a Looper, normally the main thread: each listener builds a Handler on
	 * the thread that constructs it, and views are added to parent directly.
	 */
	public void startAd(Activity act, ViewGroup parent) {
		// Runs on every call, retries included, so each retry re-reads preferences and may start
		// another download.
		initPercentageMap(act);			// conft apply
		// AD_TYPE_NONE reaches the default branch, and nothing is added to parent.
		int adType = randomAd();
		switch(adType) {
		case AD_TYPE_ADMOB:
			createAdMob(act, parent);
			break;
		case AD_TYPE_ADMAKER:
			createAdMaker(act, parent);
			break;
		case AD_TYPE_JUMPTAP:
			createJumptap(act, parent);
			break;
		case AD_TYPE_ADPAPRI:
			createAdPapri(act, parent);
			break;
		case AD_TYPE_AMOAD:
			createAmoAd(act, parent);
			break;
		case AD_TYPE_NEND:
			createNend(act, parent);
			break;
		case AD_TYPE_ZALTEREN:
			createZalteRen(act, parent);
			break;
		case AD_TYPE_MEDIBA:
			createMediba(act, parent);
			break;
		case AD_TYPE_IMOBILE:
			createImobile(act, parent);
			break;
		case AD_TYPE_INMOBI:
			createInMobi(act, parent);
			break;
		case AD_TYPE_MICROAD:
			createMicroAd(act, parent);
			break;
		case AD_TYPE_MAIST:
			createMaist(act, parent);
			break;
		case AD_TYPE_SMARTAP:
			createSmarTap(act, parent);
			break;
		default:
			break;
		}
	}
	/**
	 * Returns a type number, or AD_TYPE_NONE when nothing is registered or no type has a positive
	 * weight after adjustment.
	 */
	private int randomAd() {
		if (mAdItems.size() <= 0) {
			Log.i("Adprofit", "request ad NONE");
			return AD_TYPE_NONE;
		}

		int type = AD_TYPE_NONE;
		float perAdMaker, perAdMob, perJumptap, perAmoAd,perAdPapri, perNend, perZalteRen, perMediba, perImobile, perInMobi, perMicroAd, perMaist, perSmarTap;
		// The array order here also fixes the order of the cumulative bands tested below.
		float[] pers = new float[MAX_AD_TYPE-2];
		pers[0] = perAdMaker	= percentageAd(AD_TYPE_ADMAKER);;
		pers[1] = perAdMob 		= percentageAd(AD_TYPE_ADMOB);
		pers[2] = perJumptap 	= percentageAd(AD_TYPE_JUMPTAP);
		pers[3] = perAdPapri 	= percentageAd(AD_TYPE_ADPAPRI);
		pers[4] = perAmoAd 		= percentageAd(AD_TYPE_AMOAD);
		pers[5] = perNend 		= percentageAd(AD_TYPE_NEND);
		pers[6] = perZalteRen 	= percentageAd(AD_TYPE_ZALTEREN);
		pers[7] = perMediba 	= percentageAd(AD_TYPE_MEDIBA);
		pers[8] = perImobile 	= percentageAd(AD_TYPE_IMOBILE);
		pers[9] = perInMobi 	= percentageAd(AD_TYPE_INMOBI);
		pers[10] = perMicroAd	= percentageAd(AD_TYPE_MICROAD);
		pers[11] = perMaist 	= percentageAd(AD_TYPE_MAIST);
		pers[12] = perSmarTap 	= percentageAd(AD_TYPE_SMARTAP);
		
		// default is 100%
		adjustPercentage(pers);
		// After adjustPercentage the positive entries sum to 100 as closely as float arithmetic
		// allows.
		perAdMaker	= pers[0];
		perAdMob	= pers[1];
		perJumptap	= pers[2];
		perAdPapri	= pers[3];
		perAmoAd	= pers[4];
		perNend		= pers[5];
		perZalteRen	= pers[6];
		perMediba	= pers[7];
		perImobile	= pers[8];
		perInMobi	= pers[9];
		perMicroAd	= pers[10];
		perMaist	= pers[11];
		perSmarTap	= pers[12];

		Random r = new Random();
        // num lies in [0, 100).
        float num = r.nextFloat()*100;
        Log.d("Adprofit", String.format("num=%f AdMaker=%f AdMob=%f Jumptap=%f AdPapri=%f AmoAd=%f Nend=%f ZalteRen=%f Mediba=%f i-mobile=%f InMobi=%f MicroAd=%f Maist=%f SmarTap=%f ", num, perAdMaker, perAdMob, perJumptap, perAdPapri, perAmoAd, perNend, perZalteRen, perMediba, perImobile, perInMobi, perMicroAd, perMaist, perSmarTap));
        // Each type owns a band from the running sum of the earlier weights up to that sum plus
        // its own weight. Example: AdMob 50, Nend 50, rest 0: num 30 falls below 50 and picks
        // AdMob, num 70 skips the zero bands and is below 100, picking Nend. Only the final band
        // is widened by 0.1, so a total landing just under 100 still selects SmarTap when it has
        // weight.
        if (perAdMaker > 0 && num < perAdMaker) {
			type = AD_TYPE_ADMAKER;
			Log.i("Adprofit", "request ad AdMaker");
        } else if (perAdMob > 0 && num < (perAdMaker+perAdMob)) {
			type = AD_TYPE_ADMOB;
			Log.i("Adprofit", "request ad AdMob");
        } else if (perJumptap > 0 && num < (perAdMaker+perAdMob+perJumptap)) {
			type = AD_TYPE_JUMPTAP;
			Log.i("Adprofit", "request ad Jumptap");
		} else if (perAdPapri > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri)) {
			type = AD_TYPE_ADPAPRI;
			Log.i("Adprofit", "request ad AdPapri");
        } else if (perAmoAd > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd)) {
			type = AD_TYPE_AMOAD;
			Log.i("Adprofit", "request ad AmoAd");
        } else if (perNend > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend)) {
			type = AD_TYPE_NEND;
			Log.i("Adprofit", "request ad Nend");
        } else if (perZalteRen > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen)) {
			type = AD_TYPE_ZALTEREN;
			Log.i("Adprofit", "request ad ZalteRen");
        } else if (perMediba > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen+perMediba)) {
			type = AD_TYPE_MEDIBA;
			Log.i("Adprofit", "request ad Mediba");
        } else if (perImobile > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen+perMediba+perImobile)) {
			type = AD_TYPE_IMOBILE;
			Log.i("Adprofit", "request ad i-mobile");
        } else if (perInMobi > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen+perMediba+perImobile+perInMobi)) {
			type = AD_TYPE_INMOBI;
			Log.i("Adprofit", "request ad InMobi");
		} else if (perMicroAd > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen+perMediba+perImobile+perInMobi+perMicroAd)) {
			type = AD_TYPE_MICROAD;
			Log.i("Adprofit", "request ad MicroAd");
        } else if (perMaist > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen+perMediba+perImobile+perInMobi+perMicroAd+perMaist)) {
			type = AD_TYPE_MAIST;
			Log.i("Adprofit", "request ad Maist");
        } else if (perSmarTap > 0 && num < (perAdMaker+perAdMob+perJumptap+perAdPapri+perAmoAd+perNend+perZalteRen+perMediba+perImobile+perInMobi+perMicroAd+perMaist+perSmarTap+(float)0.1)) {
			type = AD_TYPE_SMARTAP;
			Log.i("Adprofit", "request ad SmarTap");
		}
		
        // Also reached once every registered type is flagged or has no weight, which is how a
        // retry chain stops.
        if (type == AD_TYPE_NONE) {
			Log.i("Adprofit", "request ad NONE 2");
        }
        return type;
	}
	
	// 無効にしたものを考慮して%を調整する
	private void adjustPercentage(float[] pers) {
		// Scales the positive entries in place so they sum to 100, while zero and negative entries
		// become zero. With no positive entry nothing is scaled, and randomAd then selects nothing.
		float total = 0F;
		// num counts positive entries; when it is 0, every slot is already 0 after the clamp, and
		// returning keeps total from being used as a zero divisor.
		int num = 0;
		for (int i = 0; i < pers.length; i++) {
			if (pers[i] < 0F) {
				pers[i] = 0F;
			}
			total += pers[i];
			if (pers[i] > 0) {
				num++;
			}
		}
		if (num <= 0) {
			return ;
		}
		// Each positive entry becomes p + p*(100-total)/total, which equals p*100/total. Example:
		// 30 and 20 (total 50) become 60 and 40; 80 and 40 (total 120) become about 66.67 and
		// 33.33.
		float difference = 100F - total;
		float afterTotal = 0F;
		float bigVal = 0F;
		int bigValnum = 0;
		for (int i = 0; i < pers.length; i++) {
			if (pers[i] > 0) {
				pers[i] += pers[i] * difference / total;
				if (pers[i] < 0F) {
					pers[i] = 0F;
				}
				afterTotal += pers[i];
				// The strict < keeps the earliest index on ties, so with three equal weights of
				// 33.333332 each the float remainder goes to the first of them.
				if (bigVal < pers[i]) {
					bigVal = pers[i];
					bigValnum = i;
				}
			}
		}
		// 最後の最後にもう一度だけ、 100÷○○○ の小数点以下の問題に出会う
		if (afterTotal != 100F) {
			// 一番大きい割合のとこに最後の百分率割り算した端数を処理を寄せる
			pers[bigValnum] += (100F - afterTotal);
		}
	}
	
	
	/**
	 * Returns 0 when the type is unregistered, registered with no settings, already failed, or has
	 * no weight in mPercentageMap; otherwise the raw weight, which can be negative and is clamped
	 * later.
	 */
	private float percentageAd(int adType) {
		String key = String.valueOf(adType);
		MyListItem item = mAdItems.get(key);
		if (item == null || item.size() <= 0) {
			// not available
			return 0F;
		}
		// 既にエラーを受信していたら再度使わない
		switch(adType) {
		// These flags are set by the failure paths of the create methods, which is what removes a
		// failed network from the next draw.
		case AD_TYPE_ADMOB:
			if (mRequestedAdMob) {
				return 0F;
			}
			break;
		case AD_TYPE_ADMAKER:
			if (mRequestedAdMaker) {
				return 0F;
			}
			break;
		case AD_TYPE_JUMPTAP:
			if (mRequestedJumptap) {
				return 0F;
			}
			break;
		case AD_TYPE_ADPAPRI:
			if (mRequestedAdPapri) {
				return 0F;
			}
			break;
		case AD_TYPE_AMOAD:
			if (mRequestedAmoAd) {
				return 0F;
			}
			break;
		case AD_TYPE_NEND:
			if (mRequestedNend) {
				return 0F;
			}
			break;
		case AD_TYPE_ZALTEREN:
			if (mRequestedZalteRen) {
				return 0F;
			}
			break;
		case AD_TYPE_MEDIBA:
			if (mRequestedMediba) {
				return 0F;
			}
			break;
		case AD_TYPE_IMOBILE:
			if (mRequestedImobile) {
				return 0F;
			}
			break;
		case AD_TYPE_INMOBI:
			if (mRequestedInMobi) {
				return 0F;
			}
			break;
		case AD_TYPE_MICROAD:
			if (mRequestedMicroAd) {
				return 0F;
			}
			break;
		case AD_TYPE_MAIST:
			if (mRequestedMaist) {
				return 0F;
			}
			break;
		case AD_TYPE_SMARTAP:
			if (mRequestedSmarTap) {
				return 0F;
			}
			break;
		default:
			break;
		}
		
		// mPercentageMap is non-null here only because startAd runs initPercentageMap before
		// randomAd.
		Float p = (Float)mPercentageMap.get(key);
		if (p == null) {
			// not available
			return 0F;
		}
		return p.floatValue();
	}
	/**
	 * Adds a fixed-size banner to parent, then loads it; a failure removes it and triggers another
	 * selection.
	 */
	private void createAdMob(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_ADMOB));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		// The display density fills metrics and scales the 320 by 50 slot to pixels below.
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 広告作成
		AdView adView = new AdView(act, AdSize.BANNER, (String)adItem.get("id"));
		// Example: density 2.0 gives a 640 by 100 pixel slot, centered horizontally.
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);

		// request
		AdRequest request = new AdRequest();
		// A stored testDevice_0 turns on testing and adds the emulator; the loop adds
		// testDevice_0, then _1 and onward until the first missing index, so two devices add
		// indexes 0 and 1 and stop at 2.
		String testDev = (String)adItem.get("testDevice_0");
		if (testDev != null) {
			request.setTesting(true);
			request.addTestDevice(AdRequest.TEST_EMULATOR);
			for (int i = 1; testDev != null; i++) {
				request.addTestDevice(testDev);
				testDev = (String)adItem.get(String.format("testDevice_%d", i));
			}
		}
		
		adView.setAdListener(new AdListener() {
			// Built when the listener is constructed, so posted work runs on the thread that
			// called startAd.
			Handler handler = new Handler();
			@Override
			public void onDismissScreen(Ad ad) {
				Log.d("Adprofit", "createAdMob() onDismissScreen");
			}
			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err) {
				Log.d("Adprofit", "createAdMob() onFailedToReceiveAd");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 広告の削除
						parent.removeView(adView);
						// Removing the view first keeps the replacement from sitting beside the
						// failed one, and setting the flag before retryAd makes randomAd exclude
						// this network.
						mRequestedAdMob = true;
						// 別の広告を選定
						retryAd(act, parent);
					}
				});
			}
			@Override
			public void onLeaveApplication(Ad ad) {
				Log.d("Adprofit", "createAdMob() onLeaveApplication");
			}
			@Override
			public void onPresentScreen(Ad ad) {
				Log.d("Adprofit", "createAdMob() onPresentScreen");
			}
			@Override
			public void onReceiveAd(Ad ad) {
				Log.d("Adprofit", "createAdMob() onReceiveAd");
			}
		});
		// The listener is attached before loading, so a failure from this request reaches it.
		adView.loadAd(request);
	}		
	/**
	 * Like createAdMob, but the view is configured after being added and only begins with start().
	 */
	private void createAdMaker(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_ADMAKER));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 広告作成
		libAdMaker adView = new libAdMaker(act);
		// layoutParam setting
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
		
		// AdMaker setup
		adView.siteId = (String)adItem.get("siteId");
		// These three settings are applied before start() below, which begins the request.
		adView.zoneId = (String)adItem.get("zoneId");
		adView.setUrl((String)adItem.get("url"));
		// Only failure acts: the posted task removes the view, flags AdMaker and retries.
		adView.setAdMakerListener(new AdMakerListener() {
			Handler handler = new Handler();
			@Override
			public void onReceiveAdMaker() {
			}
			@Override
			public void onFailedToReceiveAdMaker(String reason) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 広告の削除
						parent.removeView(adView);
						mRequestedAdMaker = true;
						// 別の広告を選定
						retryAd(act, parent);
					}
				});
			}
		});
		// Must come after the settings and listener above, which the request depends on.
		adView.start();
	}
	
	/**
	 * Settings are built before the view; a missing or non-numeric refresh value throws from
	 * Integer.valueOf here and is not caught.
	 */
	private void createJumptap(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_JUMPTAP));
		JtAdWidgetSettings s = JtAdWidgetSettingsFactory.createWidgetSettings();
		s.setHostURL((String)adItem.get("url"));
		s.setPublisherId((String)adItem.get("id"));
		s.setSpotId((String)adItem.get("spotId"));
		s.setSiteId((String)adItem.get("siteId"));
		s.setLanguage((String)adItem.get("language"));
		s.setRefreshPeriod(Integer.valueOf((String)adItem.get("refresh")));
		
		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		try {
			// A JtException from construction is treated like a failed request: flagged and
			// retried at once, without any posting.
			JtAdView adView = new JtAdView(act, s);
			LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
			adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
			// Both onAdError and onNoAdFound route into onError, which posts the remove, flag and
			// retry steps.
			adView.setAdViewListener(new JtAdViewListener() {	// set this AFTER creating JtAdView
				Handler handler = new Handler();
				@Override
				public void onAdError(JtAdView arg0, int arg1, int arg2) {
					Log.d("Adprofit", "createJumptap() onAdError");
					onError();
				}
				@Override
				public void onFocusChange(JtAdView arg0, int arg1, boolean arg2) {
					Log.d("Adprofit", "createJumptap() onFocusChange");
				}
				@Override
				public void onInterstitialDismissed(JtAdView arg0, int arg1) {
					Log.d("Adprofit", "createJumptap() onInterstitialDismissed");
				}
				@Override
				public void onNewAd(JtAdView arg0, int arg1, String arg2) {
					Log.d("Adprofit", "createJumptap() onNewAd");
				}
				@Override
				public void onNoAdFound(JtAdView arg0, int arg1) {
					Log.d("Adprofit", "createJumptap() onNoAdFound");
					onError();
				}
				private void onError() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 広告の削除
							parent.removeView(adView);
							mRequestedJumptap = true;
							// 別の広告を選定
							retryAd(act, parent);
						}
					});
				}
			});
			// The view is added only after the listener is set; on the exception path nothing was
			// added, so there is nothing to remove.
			parent.addView(adView, adViewLP);
		} catch (JtException e) {
			e.printStackTrace();
			// OnError
			mRequestedJumptap = true;
			// Called synchronously, so the next selection runs inside this call on the same stack.
			retryAd(act, parent);
		}
	}
	
	/**
	 * Inflates the caller's layout and loads it; the ad is shown only once it has loaded.
	 */
	private void createAdPapri(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_ADPAPRI));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int resId = Integer.valueOf((String)adItem.get("resId"));
		LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root ignores the layout params of the XML root, which adViewLP
		// replaces below.
		jp.co.dorvalio.smarti.android.AdView adView = (jp.co.dorvalio.smarti.android.AdView)inflater.inflate(resId, null);
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
		
		adView.setAdViewListener(new AdViewListener() {	 
			Handler handler = new Handler();
			@Override 
			public void onInteractiveAdExpand() { 
				Log.d("Adprofit", "createAdPapri() onInteractiveAdExpand");
			}
			@Override
			public void onException(Exception arg0) {
				Log.d("Adprofit", "createAdPapri() onException");
				onError();
			}
			@Override
			public void onAdNothing() {
				Log.d("Adprofit", "createAdPapri() onAdNothing");
				onError();
			}
			@Override
			public void onAdLoaded() {
				Log.d("Adprofit", "createAdPapri() onAdLoaded");
				// Display waits for this loaded callback instead of following loadAd directly.
				adView.showAd();
			}
			private void onError() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 広告の削除
						parent.removeView(adView);
						mRequestedAdPapri = true;
						// 別の広告を選定
						retryAd(act, parent);
					}
				});
			}
		});
		// Called after the listener is attached so that no load result is missed.
		adView.loadAd();
	}
	
	/**
	 * Unlike most creators it uses full width and wrap-content height, and any exception during
	 * setup, including a bad interval, counts as a failure of this network.
	 */
	private void createAmoAd(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_AMOAD));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		try {
			AMoAdView adView = new AMoAdView(act);
			// The view is added before its interval and sid are set.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			parent.addView(adView, params);
			// Integer.valueOf throws NumberFormatException on a bad stored interval, which the
			// catch below turns into a retry.
			adView.setInterval(Integer.valueOf(adItem.get("interval")).intValue());
			adView.setSid(adItem.get("sid"));
			// リスナーを設定.
			adView.setCallback(new AdCallbackImpl(act, parent));
			// 通信を開始.
			adView.requestFreshAd();
		} catch (Exception e) {
			// On this path the flag is set and the next selection runs synchronously inside the
			// catch.
			e.printStackTrace();
			// OnError
			mRequestedAmoAd = true;
			retryAd(act, parent);
		}
	}
	/**
	 * Listener for the AMoAd view that keeps the activity and parent so a failure can start the
	 * next selection.
	 */
	private class AdCallbackImpl implements AdCallback {
		private Activity mAct;
		private ViewGroup mParent;
		/**
		 * Constructed inside createAmoAd, so it posts to the thread that called startAd.
		 */
		Handler handler = new Handler();
		
		public AdCallbackImpl (Activity act, ViewGroup parent) {
			mAct = act;
			mParent = parent;
		}
		
		@Override
		public void didFailToReceiveAdWithError() {
			Log.d("Adprofit", "AdCallbackImpl didFailToReceiveAdWithError()");
			onError();
		}
		@Override
		public void didReceiveAd() {
			Log.d("Adprofit", "AdCallbackImpl didReceiveAd()");
		}
		@Override
		public void didReceiveEmptyAd() {
			Log.d("Adprofit", "AdCallbackImpl didReceiveEmptyAd()");
			onError();
		}
		/**
		 * Both an error and an empty ad end here.
		 */
		private void onError() {
			// Set at once on whatever thread delivered the callback, so it is already in place
			// when retryAd runs.
			mRequestedAmoAd = true;
			// Retries directly when already on the main thread, otherwise posts so startAd runs on
			// the handler's thread.
			if (MyHelpers.isMainThread(mAct)) {
				retryAd(mAct, mParent);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						retryAd(mAct, mParent);
					}
				});
			}
		}
	}

	/**
	 * Sizes to its content; no failure callback is attached here, so this type is never flagged
	 * and keeps its weight in later selections.
	 */
	private void createNend(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_NEND));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		String spotId = adItem.get("spotId");
		String apiKey = adItem.get("apiKey");
		// Integer.valueOf restores the spot id that setParamsNend stored as text.
		NendAdView adView = new NendAdView(act, Integer.valueOf(spotId), apiKey);
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
	}
	
	/**
	 * Inflates the caller's layout into a fixed 320 by 50 dp slot; no failure callback is
	 * attached.
	 */
	private void createZalteRen(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_ZALTEREN));
		int resId = Integer.valueOf((String)adItem.get("resId"));
		LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// As in createAdPapri, a null root means the XML root's layout params are ignored in
		// favour of adViewLP.
		ZalterenView adView = (ZalterenView)inflater.inflate(resId, null);
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
	}
	
	/**
	 * Any failure, including that of a refreshed ad, removes the view, flags this type and
	 * retries.
	 */
	private void createMediba(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_MEDIBA));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		String auid = adItem.get("auid");
		// The auid comes from setParamsMediba.
		MasAdView adView = new MasAdView(act);
		adView.setAuid(auid);
		// Handles two kinds of failure: the first ad and a refreshed ad, and both post the same
		// removal and retry.
		adView.setAdListener(new MasAdListener() {
			Handler handler = new Handler();
			@Override
			public void onFailedToReceiveAd() {
				Log.d("Adprofit", "createMediba() onFailedToReceiveAd()");
				onError();
			}
			@Override
			public void onFailedToReceiveRefreshedAd() {
				Log.d("Adprofit", "createMediba() onFailedToReceiveRefreshedAd()");
				onError();
			}
			@Override
			public void onReceiveAd() {
				Log.d("Adprofit", "createMediba() onReceiveAd()");
			}
			@Override
			public void onReceiveRefreshedAd() {
				Log.d("Adprofit", "createMediba() onReceiveRefreshedAd()");
			}
			private void onError() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 広告の削除
						parent.removeView(adView);
						mRequestedMediba = true;
						// 別の広告を選定
						retryAd(act, parent);
					}
				});
			}
		});
		// Started before being attached.
		adView.start();
		// Added without explicit layout params, so the parent's default params apply.
		parent.addView(adView);
	}
		
	/**
	 * Inflates the caller's layout, adds it, then listens for a failed request.
	 */
	private void createImobile(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_IMOBILE));
		int resId = Integer.valueOf((String)adItem.get("resId"));
		LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		jp.co.imobile.android.AdView adView = (jp.co.imobile.android.AdView)inflater.inflate(resId, null);
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
		// Attached after the view is already in parent; onFailed posts the removal, the flag and
		// the retry.
		adView.setOnRequestListener(new AdViewRequestListener() {
			Handler handler = new Handler();
			@Override
			public void onCompleted(AdRequestResult arg0, jp.co.imobile.android.AdView view) {
				Log.d("Adprofit", "createImobile() onCompleted()");
			}
			@Override
			public void onFailed(AdRequestResult arg0, jp.co.imobile.android.AdView view) {
				Log.d("Adprofit", "createImobile() onFailed()");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 広告の削除
						parent.removeView(adView);
						mRequestedImobile = true;
						// 別の広告を選定
						retryAd(act, parent);
					}
				});
			}
		});
	}		
	
	/**
	 * Configures the request and refresh interval, starts loading, then adds the view in a fixed
	 * slot.
	 */
	private void createInMobi(final Activity act, final ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_INMOBI));

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The siteId comes from setParamsInMobi; the second argument is passed to the view
		// constructor as it stands.
		final IMAdView adView = new IMAdView(act, 15, adItem.get("siteId"));
		IMAdRequest mAdRequest = new IMAdRequest();
		// Boolean.valueOf yields false for null or any text other than "true", ignoring case.
		mAdRequest.setTestMode(Boolean.valueOf((String)adItem.get("testMode")));
		adView.setIMAdRequest(mAdRequest);
		adView.setIMAdListener(new IMAdListener() {
			Handler handler = new Handler();
			@Override
			public void onShowAdScreen (IMAdView view) {
				Log.d("Adprofit", "createInMobi() onShowAdScreen()");
			}
			@Override
			public void onDismissAdScreen (IMAdView view) {
				Log.d("Adprofit", "createInMobi() onDismissAdScreen()");
			}
			@Override
			public void onAdRequestFailed (IMAdView view, IMAdRequest.ErrorCode errorCode) {
				Log.d("Adprofit", new StringBuilder("createInMobi() onAdRequestFailed() errorCode: ").append(errorCode).toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 広告の削除
						parent.removeView(adView);
						mRequestedInMobi = true;
						// 別の広告を選定
						retryAd(act, parent);
					}
				});
			}
			@Override
			public void onAdRequestCompleted ( IMAdView view) {
				Log.d("Adprofit", "createInMobi() onAdRequestCompleted()");
			}
			@Override
			public void onLeaveApplication (IMAdView view) {
				Log.d("Adprofit", "createInMobi() onLeaveApplication()");
			}
		});
		// A missing or non-numeric refresh value throws NumberFormatException here, which is not
		// caught.
		adView.setRefreshInterval(Integer.valueOf((String)adItem.get("refresh"))); 
		// Loading starts before the view is attached.
		adView.loadNewAd();
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
	}
	/**
	 * Reads nothing from mAdItems; registration of this type only matters for its weight in
	 * percentageAd.
	 */
	private void createMicroAd(final Activity act, final ViewGroup parent) {
		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// init is called with the activity before the view is added.
		MicroadVascoLayout adView = new MicroadVascoLayout(act);
		adView.init(act);
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
	}		
	
	/**
	 * Starts the view with the stored site and location ids, then adds it; no failure callback is
	 * attached.
	 */
	private void createMaist(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_MAIST));
		String siteId = adItem.get("siteId");
		String locationId = adItem.get("locationId");

		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		MaistMediaView adView = new MaistMediaView(act);
		// Uses the ids stored by setParamsMaist; start follows init, before the view is added.
		adView.init(siteId, locationId);
		adView.start();
		LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
		adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(adView, adViewLP);
	}
	
	/**
	 * Same flow as createJumptap, but it reads the AD_TYPE_SMARTAP settings and sets its own flag.
	 */
	private void createSmarTap(Activity act, ViewGroup parent) {
		MyListItem adItem = mAdItems.get(String.valueOf(AD_TYPE_SMARTAP));

		JtAdWidgetSettings s = JtAdWidgetSettingsFactory.createWidgetSettings();
		s.setHostURL((String)adItem.get("url"));
		s.setPublisherId((String)adItem.get("id"));
		s.setSpotId((String)adItem.get("spotId"));
		s.setSiteId((String)adItem.get("siteId"));
		s.setLanguage((String)adItem.get("language"));
		s.setRefreshPeriod(Integer.valueOf((String)adItem.get("refresh")));
		
		// get dpi
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		try {
			// A JtException here flags SmarTap and retries synchronously, as in createJumptap.
			JtAdView adView = new JtAdView(act, s);
			LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams((int)(LAYOUT_WIDTH*metrics.density), (int)(LAYOUT_HEIGHT*metrics.density));
			adViewLP.gravity = Gravity.CENTER_HORIZONTAL;
			adView.setAdViewListener(new JtAdViewListener() {	// set this AFTER creating JtAdView
				Handler handler = new Handler();
				@Override
				public void onAdError(JtAdView arg0, int arg1, int arg2) {
					Log.d("Adprofit", "createSmarTap() onAdError()");
					onError();
				}
				@Override
				public void onFocusChange(JtAdView arg0, int arg1, boolean arg2) {
					Log.d("Adprofit", "createSmarTap() onFocusChange()");
				}
				@Override
				public void onInterstitialDismissed(JtAdView arg0, int arg1) {
					Log.d("Adprofit", "createSmarTap() onInterstitialDismissed()");
				}
				@Override
				public void onNewAd(JtAdView arg0, int arg1, String arg2) {
					Log.d("Adprofit", "createSmarTap() onNewAd()");
				}
				@Override
				public void onNoAdFound(JtAdView arg0, int arg1) {
					Log.d("Adprofit", "createSmarTap() onNoAdFound()");
					onError();
				}
				private void onError() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 広告の削除
							parent.removeView(adView);
							// Setting this flag before retryAd keeps randomAd from drawing SmarTap
							// again.
							mRequestedSmarTap = true;
							// 別の広告を選定
							retryAd(act, parent);
						}
					});
				}
			});
			parent.addView(adView, adViewLP);
		} catch (JtException e) {
			e.printStackTrace();
			// OnError
			mRequestedSmarTap = true;
			retryAd(act, parent);
		}
	}
	
	/**
	 * Used only when no stored weight qualifies in initPercentageMap, and only by startAd calls
	 * made after it; a negative value keeps the network out of that fallback.
	 */
	public void setInitialPercentageAdMaker(float percentage) {
		mInitialPercentageAdMaker = percentage;
	}

	public void setInitialPercentageAdMob(float percentage) {
		mInitialPercentageAdMob = percentage;
	}

	public void setInitialPercentageJumptap(float percentage) {
		mInitialPercentageJumptap = percentage;
	}

	public void setInitialPercentageAmoAd(float percentage) {
		mInitialPercentageAmoAd = percentage;
	}

	public void setInitialPercentageAdPapri(float percentage) {
		mInitialPercentageAdPapri = percentage;
	}

	public void setInitialPercentageNend(float percentage) {
		mInitialPercentageNend = percentage;
	}

	public void setInitialPercentageZalteRen(float percentage) {
		mInitialPercentageZalteRen = percentage;
	}

	public void setInitialPercentageMediba(float percentage) {
		mInitialPercentageMediba = percentage;
	}

	public void setInitialPercentageImobile(float percentage) {
		mInitialPercentageImobile = percentage;
	}

	public void setInitialPercentageInMobi(float percentage) {
		mInitialPercentageInMobi = percentage;
	}

	public void setInitialPercentageMicroAd(float percentage) {
		mInitialPercentageMicroAd = percentage;
	}

	public void setInitialPercentageMaist(float percentage) {
		mInitialPercentageMaist = percentage;
	}

	public void setInitialPercentageSmarTap(float percentage) {
		mInitialPercentageSmarTap = percentage;
	}

	/**
	 * Written into mLocaleMap only in initPercentageMap's fallback, then saved with the next
	 * downloaded config; it does not filter the fallback weights.
	 */
	public void setInitialLocaleAdMaker(String locale) {
		mInitialLocaleAdMaker = locale;
	}

	public void setInitialLocaleAdMob(String locale) {
		mInitialLocaleAdMob = locale;
	}

	public void setInitialLocaleJumptap(String locale) {
		mInitialLocaleJumptap = locale;
	}

	public void setInitialLocaleAmoAd(String locale) {
		mInitialLocaleAmoAd = locale;
	}

	public void setInitialLocaleAdPapri(String locale) {
		mInitialLocaleAdPapri = locale;
	}

	public void setInitialLocaleNend(String locale) {
		mInitialLocaleNend = locale;
	}

	public void setInitialLocaleZalteRen(String locale) {
		mInitialLocaleZalteRen = locale;
	}

	public void setInitialLocaleMediba(String locale) {
		mInitialLocaleMediba = locale;
	}

	public void setInitialLocaleImobile(String locale) {
		mInitialLocaleImobile = locale;
	}

	public void setInitialLocaleInMobi(String locale) {
		mInitialLocaleInMobi = locale;
	}

	public void setInitialLocaleMicroAd(String locale) {
		mInitialLocaleMicroAd = locale;
	}

	public void setInitialLocaleMaist(String locale) {
		mInitialLocaleMaist = locale;
	}

	public void setInitialLocaleSmarTap(String locale) {
		mInitialLocaleSmarTap = locale;
	}

	/**
	 * Each retry follows a failure that set a flag, and a flagged type gets weight 0, so a retry
	 * chain runs at most once per type with a failure path before randomAd returns AD_TYPE_NONE.
	 */
	private void retryAd(Activity act, ViewGroup parent) {
		Log.d("Adprofit", "ad request NG retry");
		// Re-running the whole startAd flow also re-reads preferences and may start another
		// download.
		startAd(act, parent);
	}
}
