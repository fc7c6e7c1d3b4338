/*
 * Wraps a String-to-String HashMap so it can be cloned and passed through a Parcel. writeToParcel
 * writes an entry count followed by alternating key and value strings. CREATOR hands the parcel to
 * the package-private constructor, which reads them back in the same order.
 */
package jp.co.ixvomex.solitaire.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyListItem implements Cloneable, Parcelable {

	private HashMap<String,String> map = new HashMap<String,String>();

	public MyListItem() {
	}

	@Override
	public Object clone() {

		try {

			// The clone gets its own copy of the map, so a put on one does not show in the
			// other.
			MyListItem item = (MyListItem)super.clone();
			item.map = new HashMap<String,String>(map);
			return item;
		}
		catch(CloneNotSupportedException e) {
			// ここには来ないはず
			return null;
		}
	}

	public boolean containsKey(Object key) {

		return map.containsKey(key);
	}

	/**
	 * Returns the map's live entry set, so removing through it changes this item.
	 */
	public Set<HashMap.Entry<String,String>> entries() {

		return map.entrySet();
	}

	public String valueFor(Object key) {

		return map.get(key);
	}

	public boolean isEmpty() {

		return map.isEmpty();
	}

	public String put(String key, String value) {

		return map.put(key, value);
	}

	public void putAll(Map<? extends String, ? extends String> map) {

		this.map.putAll(map);
	}

	@Override
	public String toString() {

		return map.toString();
	}

	public int size() {

		return map.size();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		Set<HashMap.Entry<String,String>> entries = map.entrySet();

		// The parcel layout is an int count, then key, value, key, value. The Parcel constructor
		// must read exactly this sequence.
		dest.writeInt(entries.size());
		for(HashMap.Entry<String,String> e : entries) {
			dest.writeString(e.getKey());
			dest.writeString(e.getValue());
		}
	}

	/**
	 * Declared with the raw Creator type, so createFromParcel returns Object.
	 */
	public static final Parcelable.Creator<MyListItem> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {

			return new MyListItem(source);
		}

		@Override
		public Object[] newArray(int size) {

			return new MyListItem[size];
		}
	};

	MyListItem(Parcel dest) {

		int n = dest.readInt();

		for(int i=0; i<n; ++i) {
			// Java evaluates arguments left to right, so the key string is read before its value.
			map.put(dest.readString(), dest.readString());
		}
	}
}
