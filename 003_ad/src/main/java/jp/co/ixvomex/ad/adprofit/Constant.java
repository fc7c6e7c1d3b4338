/*
 * Holds fixed settings for the ad profit code: URL formats for fetching display percentages as a
 * TSV file or through an API, encoded basic-auth strings, a refresh interval and a click interval.
 */
package jp.co.ixvomex.ad.adprofit;

public class Constant {
	public static final String PERCENTAGE_URL_FORMAT ="https://ads.example/ad/%s.tsv";
	/**
	 * The three %s slots are filled in order with the app id, device locale and app version.
	 */
	public static final String PERCENTAGE_API_URL_FORMAT = "http://adapi.example/adprofit/rest/wapi_adnw/getDispPercent/?appli_id=%s&device_locale=%s&appli_version=%s";
	
	public static final String ENC_BASIC_AUTH_USERNAME="jgvtsof~";
	public static final String ENC_BASIC_AUTH_PASSWD = "dmllvhkx";
	
	//設定を取得する時間間隔
	public static final long REFLASH_MSEC = 1000*60*60   ;
	
	//クリックの間隔
	public static final long CLICK_IGNORE_TIME = 500;
	
	public static final boolean USE_TSV = true;
}
