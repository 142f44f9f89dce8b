package com.selnolix.qiniu.db.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播缓存: the last answer of an anchor list under its key (1 the live rooms), kept in the
 * SharedPreferences file "anchor_cache" so that the list shows at once on the next start.
 */
public class AnchorCacheStore {
	private final SharedPreferences prefs;

	public AnchorCacheStore(Context context) {
		prefs = context.getSharedPreferences("anchor_cache", Context.MODE_PRIVATE);
	}

	/**
	 * @return the cached list, null when there is none
	 */
	public JSONObject load(long key) {
		String text = prefs.getString(String.valueOf(key), null);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public void save(long key, JSONObject list) {
		prefs.edit().putString(String.valueOf(key), list.toString()).commit();
	}
}
