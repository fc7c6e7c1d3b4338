package jp.co.ixvomex.ad.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyHelpers {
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
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null) {
			String operatorName = tm.getNetworkOperatorName();
			return operatorName;
		}
		return null;
	}
	static final int[] rands1= {0,0,0,0,0,0,0,0,0,0,0,0,0,0}; 
	static final int[] rands2= {0,0,0,0,0,0,0,0,0,0,0,0,0,0}; 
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


	public static HashMap<String , String> json2Item(JSONObject jitem) throws JSONException {
		HashMap<String , String> item = new HashMap<String , String>();
		
		for (@SuppressWarnings("unchecked") Iterator<String> mItr = jitem.keys(); mItr.hasNext();) {
			String name = mItr.next();
			item.put(name, jitem.getString(name));
		}
		return item;
	}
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
	
	
	
	public static boolean isMainThread(Context context) {
		return Thread.currentThread().equals(context.getMainLooper().getThread());
	}
}
