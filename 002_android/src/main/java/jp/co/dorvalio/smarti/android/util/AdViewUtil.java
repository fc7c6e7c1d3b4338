/*
 * Builds ad requests for a WebView ad banner and turns the responses into HTML pages. Settings
 * collect in one shared Properties object: getConfig loads values from a classpath properties
 * file, getAttributeSettings lays the layout XML attributes over them, and setLang, setGms,
 * setPageid and setGUID add device and per-request values. getRequestUrl turns those properties
 * into a slash-separated URL, getHttpClient builds a client that carries the GUID cookie, and
 * getAdHtml fetches the response and parses it into AdBanner pages. The adserver property must be
 * set before setGUID, and setGUID must run before getHttpClient, because getCookie reads both guid
 * and adserver.
 */
package jp.co.dorvalio.smarti.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class AdViewUtil {

	private static final String TAG = "AdViewUtil";

	// User-Agentに付与するsdkのバージョン情報
	private static final String USER_AGENT = " SmartiSDK/1.0";

	// cookieに設定するGUID
	private static final String COOKIE_GUID = "GUID";

	// cookieのpath
	private static final String COOKIE_PATH = "/";

	// GUIDのハッシュアルゴリズム
	private static final String MESSAGE_DIGEST_ALGORITHM = "MD5";

	// SharedPreferencesの名前
	private static final String SHARED_PREF_NAME = "Smarti_SDK";

	// SharedPreferencesのKey　at GUID
	private static final String SHARED_PREF_GUID = "guid";

	// 属性名一覧
	private static final String ATTR_ADSERVER = "ADSERVER";
	/**
	 * Matched exactly against AttributeSet.getAttributeName, so XML attributes must use this
	 * spelling; layout_width and layout_height are read only to derive AAMSZ when it is not given.
	 */
	private static final String ATTR_SITE = "SITE";
	private static final String ATTR_AREA = "AREA";
	private static final String ATTR_AAMSZ = "AAMSZ";
	private static final String ATTR_CPC = "CPC";
	private static final String ATTR_ROTATION_NUM = "ROTATION_NUM";
	private static final String ATTR_ROTATION_INTERVAL = "ROTATION_INTERVAL";
	private static final String ATTR_ADDEDPARAMS = "ADDEDPARAMS";
	private static final String ATTR_LAYOUT_WIDTH = "layout_width";
	private static final String ATTR_LAYOUT_HEIGHT = "layout_height";

	// Configファイルのパス
	private static final String CFG_FILE_PATH = "/jp/co/dorvalio/smarti/android/util/config.properties";

	// Configファイルに存在するキー名一覧
	private static final String CFG_SDKV = "sdkv";
	/**
	 * The same keys hold values from the config file and values set at runtime, so a setter
	 * overwrites any file value with the same key.
	 */
	private static final String CFG_ADSERVER = "adserver";
	private static final String CFG_SITE = "site";
	private static final String CFG_AREA = "area";
	private static final String CFG_AAMSZ = "aamsz";
	private static final String CFG_CL = "cl";
	private static final String CFG_CPC = "cpc";
	private static final String CFG_ROTATION_NUM = "rotationNum";
	private static final String CFG_ROTATION_INTERVAL = "rotationInterval";
	private static final String CFG_ADDEDPARAMS = "addedparams";
	private static final String CFG_LANG = "lang";
	private static final String CFG_GMS = "gms";
	private static final String CFG_PAGEID = "pageid";
	private static final String CFG_GUID = "guid";

	// 広告取得リクエストのクエリ名
	private static final String AD_REQUEST_BSERVERS = "bservers/AAMALL/";
	/**
	 * getRequestUrl writes each of these as a NAME=value path segment followed by a slash, not as
	 * a query string.
	 */
	private static final String AD_REQUEST_LANG = "LANG";
	private static final String AD_REQUEST_GMS = "GMS";
	private static final String AD_REQUEST_SDKV = "SDKV";
	private static final String AD_REQUEST_PAGEID = "pageid";
	private static final String AD_REQUEST_SITE = "SITE";
	private static final String AD_REQUEST_AREA = "AREA";
	private static final String AD_REQUEST_AAMSZ = "AAMSZ";
	private static final String AD_REQUEST_CL = "CL";
	private static final String AD_REQUEST_AAMB = "AAMB";

	// 広告リクエストのレスポンス(テンプレート)
	private static final String AD_HTML = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:transparent;background-color:transparent;}img{position:absolute;top:0;left:0;margin:0;border:0;}</style></head><body>#data#</body></html>";
	/**
	 * String.replace substitutes every occurrence of a placeholder, not only the first.
	 */
	private static final String AD_HTML_REPLACES_DPI = "#dpi#";
	private static final String AD_HTML_REPLACES_DATA = "#data#";
	// 広告画像のレスポンス(テンプレート)
	private static final String AD_TAG = "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>";
	/**
	 * The template supplies the "http:" prefix itself, because the click and image values are cut
	 * out at colon boundaries and so contain no colon.
	 */
	private static final String AD_TAG_REPLACES_CLICK = "#click#";
	private static final String AD_TAG_REPLACES_IMG = "#img#";

	// 広告リクエストに対するレスポンス内の文字列
	private static final String AD_STARTS = "var ";
	/**
	 * EXPAND and ADIMAGE are looked for in the quoted value of a "var " line, while AE is looked
	 * for in the whole line.
	 */
	private static final String AD_EXPAND = "EXPAND";
	private static final String AD_ADIMAGE = "ADIMAGE";
	private static final String AD_AE = "AE";

	// format時のpageid
	private static final String FORMAT_PAGEID = "%08d";

	// 文字列定数
	private static final String CONST_EMPTY = "";
	/**
	 * String.split takes a regex, so the dot is escaped; a bare "." would match every character.
	 */
	private static final String CONST_REGEXP_DOT = "\\.";
	/**
	 * Separates the two numbers in AAMSZ and GMS; getAdWidth splits on this uppercase X, so
	 * "320x50" would stay whole and parseInt would throw NumberFormatException.
	 */
	private static final String CONST_X = "X";
	private static final String CONST_TRUE = "TRUE";
	private static final String CONST_COMMA = ",";
	private static final String CONST_HYPHEN = "-";
	private static final String CONST_UNDER_SCORE = "_";
	private static final String CONST_EQUALS = "=";
	private static final String CONST_SLASH = "/";
	private static final String CONST_BACK_SLASH = "\\";
	private static final String CONST_QUOTE = "'";
	private static final String CONST_COLON = ":";
	private static final String CONST_URL_SCHEME_SEP = "://";
	private static final String CONST_URL_SCHEME_HTTPS = "https";

	// private constructor
	private AdViewUtil() {
	}

	/**
	 * WebViewの初期設定
	 * 
	 * @param webView
	 * @return
	 */
	public static WebView initView(WebView webView) {
		// webviewを不可視に設定
		webView.setVisibility(WebView.INVISIBLE);
		// デフォルト設定の余白を0に設定
		webView.setPadding(0, 0, 0, 0);
		// 背景色を透過に設定
		webView.setBackgroundColor(0);
		// キャッシュの設定
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScriptを有効化
		webView.getSettings().setJavaScriptEnabled(true);
		// スクロールバーをコンテンツ上に重ねて表示
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		// Returns the same instance it was given, so the call can be chained.
		return webView;
	}

	/**
	 * configファイルを取得
	 * 
	 * @return
	 */
	public static Properties getConfig() {
		// If the resource is missing or load fails, the caller gets an empty Properties object
		// rather than null.
		Properties properties = new Properties();
		InputStream inputStream = AdViewUtil.class
				.getResourceAsStream(CFG_FILE_PATH);
		if (inputStream != null) {
			try {
				// configファイルを読み込み
				properties.load(inputStream);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				// Closing in finally releases the stream even when load throws; a failed close is
				// only logged.
				try {
					inputStream.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return properties;
	}

	/**
	 * AttributeSetを設定
	 * 
	 * @param attribute
	 * @param properties
	 */
	public static Properties getAttributeSettings(AttributeSet attribute,
			Properties properties) {
		// The layout sizes are kept until the loop ends, because the AAMSZ attribute may come
		// before or after them and the fallback depends on whether it was seen.
		String layoutWidth = null;
		String layoutHeight = null;
		String fullName = null;
		for (int i = 0; i < attribute.getAttributeCount(); i++) {
			fullName = attribute.getAttributeName(i);
			if (ATTR_ADSERVER.equals(fullName)) {
				AdViewUtil.setAdserver(attribute.getAttributeValue(i),
						properties);
			} else if (ATTR_SITE.equals(fullName)) {
				AdViewUtil.setSite(attribute.getAttributeValue(i), properties);
			} else if (ATTR_AREA.equals(fullName)) {
				AdViewUtil.setArea(attribute.getAttributeValue(i), properties);
			} else if (ATTR_AAMSZ.equals(fullName)) {
				AdViewUtil.setAamsz(attribute.getAttributeValue(i), properties);
				// An explicit AAMSZ attribute sets CL to the same value.
				AdViewUtil.setCl(attribute.getAttributeValue(i), properties);
			} else if (ATTR_CPC.equals(fullName)) {
				AdViewUtil.setCpc(attribute.getAttributeValue(i), properties);
			} else if (ATTR_ROTATION_NUM.equals(fullName)) {
				AdViewUtil.setRotationNum(attribute.getAttributeValue(i),
						properties);
			} else if (ATTR_ROTATION_INTERVAL.equals(fullName)) {
				AdViewUtil.setRotationInterval(attribute.getAttributeValue(i),
						properties);
			} else if (ATTR_ADDEDPARAMS.equals(fullName)) {
				AdViewUtil
						.setAddedparams(attribute.getAttributeValue(i), properties);
			} else if (ATTR_LAYOUT_WIDTH.equals(fullName)) {
				// Keeps the text before the first dot, for example "320.0dip" becomes "320".
				layoutWidth = attribute.getAttributeValue(i).split(
						CONST_REGEXP_DOT)[0];
			} else if (ATTR_LAYOUT_HEIGHT.equals(fullName)) {
				layoutHeight = attribute.getAttributeValue(i).split(
						CONST_REGEXP_DOT)[0];
			}
		}
		// Falls back to the layout size only when no aamsz came from the config or attributes, for
		// example width "320" and height "50" give "320X50" for both AAMSZ and CL.
		if ((properties.getProperty(CFG_AAMSZ) == null)
				&& (layoutWidth != null) && (layoutHeight != null)) {
			String aamsz = layoutWidth + CONST_X + layoutHeight;
			AdViewUtil.setAamsz(aamsz, properties);
			AdViewUtil.setCl(aamsz, properties);
		}
		return properties;
	}

	public static void setAdserver(String value, Properties properties) {
		properties.setProperty(CFG_ADSERVER, value);
	}

	public static void setSite(String value, Properties properties) {
		properties.setProperty(CFG_SITE, value);
	}

	public static void setArea(String value, Properties properties) {
		properties.setProperty(CFG_AREA, value);
	}

	public static void setAamsz(String value, Properties properties) {
		properties.setProperty(CFG_AAMSZ, value);
	}

	public static void setCl(String value, Properties properties) {
		properties.setProperty(CFG_CL, value);
	}

	public static void setCpc(String value, Properties properties) {
		// Uppercased on store, though isCpc compares ignoring case anyway.
		properties.setProperty(CFG_CPC, value.toUpperCase());
	}

	public static void setRotationNum(String value, Properties properties) {
		properties.setProperty(CFG_ROTATION_NUM, value);
	}

	public static void setRotationInterval(String value, Properties properties) {
		properties.setProperty(CFG_ROTATION_INTERVAL, value);
	}

	public static void setAddedparams(String value, Properties properties) {
		properties.setProperty(CFG_ADDEDPARAMS, value);
	}

	/**
	 * 言語設定
	 * 
	 * @param view
	 * @param properties
	 */
	public static void setLang(View view, Properties properties) {
		// Uppercased, then cut at the first comma, and any hyphens become underscores, for example
		// "zh-tw,en" gives "ZH_TW".
		String lang = view.getResources().getConfiguration().locale
				.getLanguage().toUpperCase();
		if (lang.indexOf(CONST_COMMA) >= 0)
			lang = lang.substring(0, lang.indexOf(CONST_COMMA));
		if (lang.indexOf(CONST_HYPHEN) >= 0)
			lang = lang.replace(CONST_HYPHEN, CONST_UNDER_SCORE);

		properties.setProperty(CFG_LANG, lang);
	}

	/**
	 * 画面の解像度設定
	 * 
	 * @param context
	 * @param properties
	 */
	public static void setGms(Context context, Properties properties) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Puts height first, the reverse of AAMSZ's width-first order, for example 1920 high by
		// 1080 wide gives "1920X1080".
		String gms = metrics.heightPixels + CONST_X + metrics.widthPixels;
		properties.setProperty(CFG_GMS, gms);
	}

	/**
	 * pageid
	 * 
	 * @param properties
	 */
	public static void setPageid(Properties properties) {
		// Seeded with the current time, so two calls in the same millisecond give the same id;
		// nextInt's bound is exclusive, so values run 0 to 99999998, padded to eight digits (42
		// gives "00000042").
		Random random = new Random(System.currentTimeMillis());
		String pageid = String.format(FORMAT_PAGEID, random.nextInt(99999999));
		properties.setProperty(CFG_PAGEID, pageid);
	}

	/**
	 * guid
	 * 
	 * @param context
	 * @param properties
	 * @throws Exception
	 */
	public static void setGUID(Context context, Properties properties)
			throws Exception {
		// デバイスに生成されたguidを使用する
		SharedPreferences preferences = context.getSharedPreferences(
				SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// An empty value means no GUID was stored yet; the new one is the 32-character MD5 hex of
		// a random UUID and is saved so later calls reuse it.
		String guid = preferences.getString(SHARED_PREF_GUID, CONST_EMPTY);
		if ((guid == null) || (guid.length() == 0)) {
			guid = AdViewUtil.getMD5(UUID.randomUUID().toString());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(SHARED_PREF_GUID, guid);
			// commit writes the value synchronously before continuing.
			editor.commit();
		}
		properties.setProperty(CFG_GUID, guid);

		// CookieにGUIDを設定
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		String url = properties.getProperty(CFG_ADSERVER);
		// The cookie is keyed to the adserver URL, so that property must already be set.
		cookieManager.setCookie(url, COOKIE_GUID + CONST_EQUALS + guid);
		CookieSyncManager.getInstance().sync();
		Log.d(TAG, "GUID: " + guid);
	}

	/**
	 * User-Agent
	 * 
	 * @param settings
	 */
	public static void setUserAgent(WebSettings settings) {
		String userAgent = settings.getUserAgentString();
		// Stops the SDK suffix from being appended again when the same settings are passed more
		// than once.
		if (userAgent.endsWith(USER_AGENT))
			return;

		settings.setUserAgentString(userAgent + USER_AGENT);
		Log.d(TAG, "User-Agent: " + settings.getUserAgentString());
	}

	/**
	 * 広告の表示方式を取得(true:CPC広告, false:CPM広告)
	 * 
	 * @param properties
	 * @return
	 */
	public static boolean isCpc(Properties properties) {
		// Only "true" in any case counts; an unset value is null, and equalsIgnoreCase(null)
		// returns false, so CPM is the default.
		return CONST_TRUE.equalsIgnoreCase(properties
				.getProperty(CFG_CPC));
	}

	/**
	 * 広告の横幅を取得
	 * 
	 * @param properties
	 * @return
	 */
	public static int getAdWidth(Properties properties) {
		String aamsz = properties.getProperty(CFG_AAMSZ);
		// For example "320X50" gives 320; a missing aamsz throws NullPointerException here.
		String width = aamsz.split(CONST_X)[0];
		return Integer.parseInt(width);
	}

	/**
	 * ローテーションするインターバルの時間を取得
	 * 
	 * @param properties
	 * @return
	 */
	public static int getRotationInterval(Properties properties) {
		String interval = properties
				.getProperty(CFG_ROTATION_INTERVAL);
		// A missing or non-numeric interval throws NumberFormatException.
		return Integer.parseInt(interval);
	}

	public static DefaultHttpClient getHttpClient(String ua,
			Properties properties) {
		HttpParams params = new BasicHttpParams();
		// Redirects are followed, and browser-compatible cookies set by the server are kept in the
		// same store as the GUID cookie.
		HttpClientParams.setRedirecting(params, true);
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setUserAgent(params, ua);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		// getCookie needs the guid and adserver properties, so setGUID must have run first.
		httpClient.getCookieStore().addCookie(getCookie(properties));
		return httpClient;
	}

	public static String getRequestUrl(Properties properties) {
		// The result has the form adserver/bservers/AAMALL/LANG=JA/GMS=1920X1080/…/CL=320X50/
		// followed by the AAMB segments; an unset property is appended as the text "null".
		StringBuilder sb = new StringBuilder();
		// 広告表示用のURL
		sb.append(properties.getProperty(CFG_ADSERVER));
		sb.append(CONST_SLASH);
		sb.append(AD_REQUEST_BSERVERS);
		sb.append(AD_REQUEST_LANG).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_LANG))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_GMS).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_GMS))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_SDKV).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_SDKV))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_PAGEID).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_PAGEID))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_SITE).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_SITE))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_AREA).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_AREA))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_AAMSZ).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_AAMSZ))
				.append(CONST_SLASH);
		sb.append(AD_REQUEST_CL).append(CONST_EQUALS)
				.append(properties.getProperty(CFG_CL))
				.append(CONST_SLASH);
		// CPC requests one AAMB segment per rotation slot, each ending in a slash; CPM requests
		// only "AAMB1", with no trailing slash.
		if (isCpc(properties)) {
			sb.append(AdViewUtil.getAambs(Integer.parseInt(properties
					.getProperty(CFG_ROTATION_NUM))));
		} else {
			sb.append(AD_REQUEST_AAMB).append(1);
		}
		Log.d(TAG, "RequestUrl: " + sb.toString());
		return sb.toString();
	}

	public static ArrayList<AdBanner> getAdHtml(DefaultHttpClient httpClient,
			String requestUrl, int densityDpi) throws Exception {
		// The dpi is filled in once, and each banner then fills #data# in its own copy of this
		// page.
		String adHtml = AD_HTML.replace(AD_HTML_REPLACES_DPI, Integer.toString(densityDpi));
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		ArrayList<AdBanner> adBanners = new ArrayList<AdBanner>();
		// 広告用のhtmlを取得
		HttpResponse httpResponse = httpClient
				.execute(new HttpGet(requestUrl));
		// 広告bodyの取得
		inputStream = httpResponse.getEntity().getContent();
		try {
		// 広告bodyリーダーの初期化
		bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		// responseline
		String responseLine = null;
		// レスポンス行の分割結果
		String[] split = null;
		// 1行ずつ読み込み
		while ((responseLine = bufferedReader.readLine()) != null) {
			// Blank lines are skipped.
			if (responseLine.length() == 0) {
				continue;
			}

			// A "var " line carries its value between single quotes, and split[1] is the text
			// between the first and second quote; a line with no quote would throw
			// ArrayIndexOutOfBoundsException.
			if (responseLine.startsWith(AD_STARTS)) {

				split = responseLine.split(CONST_QUOTE);
				// レスポンスタイプの判定
				if (split[1].indexOf(AD_EXPAND) != -1) {
					// AD_EXPAND
					Log.d(TAG, AD_EXPAND);
					// 広告画像問い合わせurlを生成
					String src = split[1].split(CONST_COLON)[3]
							.split(CONST_COMMA)[0];
					// For EXPAND, the image source is the fourth colon field and the click URL the
					// sixth, each cut at its first comma; only these banners are marked with 1.
					String clickUrl = split[1].split(CONST_COLON)[5]
							.split(CONST_COMMA)[0];
					String tag = AD_TAG.replace(AD_TAG_REPLACES_CLICK,
							clickUrl).replace(AD_TAG_REPLACES_IMG, src);
					// Removes backslash escapes, so "\/" becomes "/".
					tag = tag.replace(CONST_BACK_SLASH, CONST_EMPTY);
					String written = adHtml.replace(AD_HTML_REPLACES_DATA, tag);
					adBanners.add(new AdBanner(written, 1));
					Log.d(TAG, "ResponseHtml: " + written);
					continue;
				} else if (split[1].indexOf(AD_ADIMAGE) != -1) {
					// AD_ADIMAGE
					Log.d(TAG, AD_ADIMAGE);
					// For ADIMAGE, the value is split on a literal pipe (escaped for regex); the
					// click URL is the third colon field of the second part and the image source
					// the third colon field of the first.
					String clickUrl = split[1].split("\\|")[1]
							.split(CONST_COLON)[2];
					String slotImg = split[1].split("\\|")[0];
					String src = slotImg.split(CONST_COLON)[2];
					String tag = AD_TAG.replace(AD_TAG_REPLACES_CLICK,
							clickUrl).replace(AD_TAG_REPLACES_IMG, src);
					tag = tag.replace(CONST_BACK_SLASH, CONST_EMPTY);
					String written = adHtml.replace(AD_HTML_REPLACES_DATA, tag);
					adBanners.add(new AdBanner(written, 0));
					Log.d(TAG, "ResponseHtml: " + written);
					continue;
				} else if (responseLine.indexOf(AD_AE) != -1) {
					// AD_AE
					continue;
				}

				// Any other "var " value, apart from lines containing AE, is used as the body
				// markup itself, with backslashes removed.
				String written = adHtml.replace(AD_HTML_REPLACES_DATA,
						split[1].replace(CONST_BACK_SLASH, CONST_EMPTY));
				adBanners.add(new AdBanner(written, 0));
				Log.d(TAG, "ResponseHtml: " + written);
				continue;
			}

			// タグからのレスポンスなどか
			String responseTag = responseLine;
			while (((responseLine = bufferedReader.readLine()) != null)) {
				responseTag = responseTag + responseLine;
			}
			adBanners.add(new AdBanner(responseTag, 0));
			Log.d(TAG, "ResponseHtml: " + responseTag);
		}
		} finally {
			// The reader is null only if the failure came before it was built.
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			inputStream.close();
		}
		return adBanners;
	}

	/**
	 * MD5変換
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private static String getMD5(String key) throws Exception {
		// Get MD5 digest
		MessageDigest digest = MessageDigest
				.getInstance(MESSAGE_DIGEST_ALGORITHM);
		// getBytes uses the platform default charset.
		digest.update(key.getBytes());
		byte[] bytes = digest.digest();

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Java bytes are signed, so 256 is added to bring each into 0 to 255 (-1 gives 255,
			// "ff"); values under 16 get a leading zero so every byte gives two hex digits (10
			// gives "0a").
			int byteValue = bytes[i];
			if (byteValue < 0) {
				byteValue += 256;
			}
			if (byteValue < 16) {
				result.append(0);
			}
			result.append(Integer.toString(byteValue, 16));
		}
		return result.toString();
	}

	/**
	 * cookieを取得
	 * 
	 * @param properties
	 * @return
	 */
	private static Cookie getCookie(Properties properties) {
		BasicClientCookie cookie = new BasicClientCookie(COOKIE_GUID,
				properties.getProperty(CFG_GUID));
		String[] scheme = properties.getProperty(CFG_ADSERVER)
				.split(CONST_URL_SCHEME_SEP);
		cookie.setSecure(CONST_URL_SCHEME_HTTPS.equals(scheme[0]));
		cookie.setDomain(scheme[1]);
		cookie.setPath(COOKIE_PATH);
		return cookie;
	}

	private static String getAambs(int num) {
		StringBuilder sb = new StringBuilder();
		// For example, 3 gives "AAMB1/AAMB2/AAMB3/", and 0 or less gives an empty string.
		for (int i = 1; i <= num; i++) {
			sb.append(AD_REQUEST_AAMB).append(i).append(CONST_SLASH);
		}
		return sb.toString();
	}

}
