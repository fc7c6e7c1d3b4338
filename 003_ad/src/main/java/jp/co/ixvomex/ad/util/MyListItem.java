/*
 * Wraps a String-to-String HashMap with map-style methods, a clone that copies the map, and
 * Parcelable support so an item can be passed in Bundles or Intents. The parcel holds an entry
 * count followed by key and value strings; the private constructor, reached through CREATOR, reads
 * them back in that order.
 */
package jp.co.ixvomex.ad.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyListItem implements Cloneable,Parcelable {

	private HashMap<String, String> mMap =new HashMap<String, String>(); 
	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings and no file descriptors.
		return 0;
	}

	/**
	 * Must mirror writeToParcel exactly: the count first, then key and value alternately for each
	 * entry.
	 */
	private MyListItem(Parcel in) {
		
		int count = in.readInt();
		for (int i=0;i<count;i++){
			String key = in.readString();
			String value = in.readString();
			mMap.put(key, value);
		}
    }
	@Override
	public void writeToParcel(Parcel out, int flags) {
		Set<java.util.Map.Entry<String, String>> sets = mMap.entrySet();
		out.writeInt(sets.size());		
		for (java.util.Map.Entry<String, String> item : sets){
			out.writeString(item.getKey());
			out.writeString(item.getValue());
		}
	}
	
	public MyListItem() {};
	
	
	public static final Parcelable.Creator<MyListItem> CREATOR =
        new Parcelable.Creator<MyListItem>() {
			@Override
			public MyListItem createFromParcel(Parcel in) {
				return new MyListItem(in);
			}
	
			@Override
			public MyListItem[] newArray(int size) {
				return new MyListItem[size];
			};
	};


	/**
	 * Returns a copy, so changes to it leave this item untouched.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> ret = new HashMap<String, String>(mMap);
		return ret;
	}

	public HashMap<String, String> getAttributes() {
		
		// Returns the live map, so changes made through it change this item.
		return mMap;
	}

	
	/**
	 * Gives the clone its own map, so later puts on either object don't affect the other; the
	 * strings are immutable and can be shared.
	 */
	public Object clone() {
	    try {
	        MyListItem copy = (MyListItem) super.clone();
	        copy.mMap = new HashMap<String, String>(mMap);
	        return copy;
	    } catch( CloneNotSupportedException e ) {
	        return null;
	    }
	}

	public String put(String key, String value) {
		return mMap.put(key,value);
	}

	public String toString() {

		return mMap.toString();
	}
	public void clear() {
		mMap.clear();
	}


	public boolean containsKey(Object key) {
		return mMap.containsKey(key);
	}


	public boolean containsValue(Object value) {
		return mMap.containsValue(value);
	}


	/**
	 * Like keySet and values below, this view is backed by the map, so removing through it removes
	 * the entry from this item.
	 */
	public Set<java.util.Map.Entry<String, String>> entrySet() {
		return mMap.entrySet();
	}

	public String get(Object key) {
		return mMap.get(key);
	}


	public boolean isEmpty() {
		return mMap.isEmpty();
	}

	public Set<String> keySet() {
		return mMap.keySet();
	}



	public void putAll(Map<? extends String, ? extends String> map) {
		mMap.putAll(map);
	}


	public String remove(Object key) {
		return mMap.remove(key);
	}


	public int size() {
		return mMap.size();
	}

	public Collection<String> values() {
		return mMap.values();
	}



}
