/*
 * Static helpers for the ad code: reflective method lookup, carrier name and app version lookup,
 * per-character offset decoding of strings, conversion of JSON objects and arrays into string
 * maps, Firebase Analytics event logging, and teardown of view trees, including web views.
 */
package jp.co.ixvomex.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyHelpers {
	/**
	 * Finds public methods only, inherited ones included, with exactly these parameter types. A
	 * lookup failure becomes an unchecked RuntimeException, so callers need no try block.
	 */
	public static Method getMethod(Object obj, String methodName,Class[] params){

		try {
			return obj.getClass().getMethod( methodName,params );
		} catch (SecurityException e) {
			Log.e("ERROR","getMethod "+obj.toString()+" "+methodName,e);
			e.printStackTrace();
			throw new RuntimeException("getDeclaredMethod error",e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new RuntimeException("getDeclaredMethod error",e);
		}
	}
	/**
	 * キャリア名の取得<br>
	 * NULLが返る場合がある。<br>
	 * @param context Context
	 * @return ネットワークオペレータ名
	 */

	public static String getPhoneCarrier(Context context) {
		// Returns null when there is no telephony service; otherwise it returns whatever operator
		// name the network reports.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null) {
			String operatorName = tm.getNetworkOperatorName();
			return operatorName;
		}
		return null;
	}
	/**
	 * Offset tables for decryptUser and decryptPasswd; entry i % length is subtracted from
	 * character i.
	 */
	static final int[] rands1= {0,0,0,0,0,0,0,0,0,0,0,0,0,0}; 
	static final int[] rands2= {0,0,0,0,0,0,0,0,0,0,0,0,0,0}; 
	/**
	 * Walks the string once, subtracting from each char the rands1 offset at its position modulo
	 * the table length; the cast wraps within 16 bits. The output has the same length as the
	 * input, and null gives null.
	 */
	public static String decryptUser(final String str) {
		if (str==null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int p = rands1.length;
		char dec;
		char ch;
		int i=0;
		int len = str.length();
		for (i=0;i<len;i++){
			ch = str.charAt(i);
			dec = (char) (ch- rands1[i % p]);
			sb.append(dec);
		}
		return sb.toString();
		
	}
	
	/**
	 * Same decoding as decryptUser, but with the rands2 table.
	 */
	public static String decryptPasswd(final String str) {
		if (str==null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int p = rands2.length;
		char dec;
		char ch;
		int i=0;
		int len = str.length();
		for (i=0;i<len;i++){
			ch = str.charAt(i);
			dec = (char) (ch- rands2[i % p]);
			sb.append(dec);
		}
		return sb.toString();
		
	}


	/**
	 * Every value is read through getString, so numbers and booleans become their string forms; a
	 * value that getString cannot convert makes the whole call throw.
	 */
	public static HashMap<String , String> json2Item(JSONObject jitem) throws JSONException {
		HashMap<String , String> item = new HashMap<String , String>();
		
		for (@SuppressWarnings("unchecked") Iterator<String> mItr = jitem.keys(); mItr.hasNext();) {
			String name = mItr.next();
			item.put(name, jitem.getString(name));
		}
		return item;
	}
	/**
	 * Keeps the array order; an element that is not a JSON object makes getJSONObject throw and
	 * ends the conversion.
	 */
	public static ArrayList<HashMap<String, String>> jsonArray2list(
			JSONArray ja) throws JSONException {
		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
		JSONObject jitem;
		HashMap<String, String> item;
		int cnt = ja.length();
		Log.d("JSONcnt", String.format("cnt=%d",cnt));
		for (int i=0;i<cnt;i++){
			jitem = ja.getJSONObject(i);
			item = json2Item(jitem);
			retList.add(item);
		}
		return retList;
	}
	
	
	
	/**
	 * True when the current thread is the one behind the context's main looper.
	 */
	public static boolean isMainThread(Context context) {
		return Thread.currentThread().equals(context.getMainLooper().getThread());
	}

	/** Kind of network the device is on. */
	public enum NetworkStatus {
		WIFI,
		CARRIER,
		NO_CONNECTION
	}

	/** Analytics that {@link #i} reports to; set by the app at start. */
	private static FirebaseAnalytics analytics;

	/**
	 * Until this is called, logAnalyticsEvent drops every event.
	 */
	public static void setAnalytics(FirebaseAnalytics firebaseAnalytics) {
		analytics = firebaseAnalytics;
	}

	/**
	 * Logs an analytics event named category with the action, event id, choice code and label as
	 * parameters (null ones left out). Nothing is logged before setAnalytics.
	 */
	public static void logAnalyticsEvent(String category, String action, String eventId, String code, String label) {
		if (analytics == null) {
			return;
		}
		Bundle params = new Bundle();
		if (action != null) params.putString("action", action);
		if (eventId != null) params.putString("event_id", eventId);
		if (code != null) params.putString("code", code);
		if (label != null) params.putString("label", label);
		analytics.logEvent(category, params);
	}

	/** The app's version name, e.g. "1.2.3"; "" when it cannot be read. */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** Drops the drawables and listeners of view and everything under it. */
	public static void releaseView(View view) {
		if (view == null) {
			return;
		}
		// Clearing the background drawable's callback stops the drawable from holding a reference
		// back to the view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// Recurses into children. Only leaf views lose their click listener, while every view,
		// groups included, loses its touch listener.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseView(group.getChildAt(i));
			}
		} else {
			view.setOnClickListener(null);
		}
		view.setOnTouchListener(null);
	}

	/** Releases an ad view that is no longer shown: web views under it are destroyed too. */
	public static void destroyView(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Walks backwards because destroyWebView removes the child from this group, which
			// would shift the indexes of later children.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child instanceof WebView) {
					destroyWebView((WebView) child);
				} else {
					destroyView(child);
				}
			}
		}
		// A WebView at the top level is destroyed rather than only released; every other view goes
		// through releaseView.
		if (view instanceof WebView) {
			destroyWebView((WebView) view);
		} else {
			releaseView(view);
		}
	}

	/** Stops the page, detaches the web view and frees it. */
	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		// Loading is stopped and the view is detached from its parent before destroy, so the
		// destroyed view is no longer in the hierarchy.
		webView.stopLoading();
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}
}
