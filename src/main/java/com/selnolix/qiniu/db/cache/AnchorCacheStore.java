package com.selnolix.qiniu.db.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表缓存: the last answer of a list by its key (2 the anchor leaderboard, 3 the latest news), kept in the
 * SharedPreferences file "anchor_cache" so that a screen shows it before the network answers.
 */
public class AnchorCacheStore {
	private final SharedPreferences prefs;

	public AnchorCacheStore(Context context) {
		prefs = context.getSharedPreferences("anchor_cache", Context.MODE_PRIVATE);
	}

	/**
	 * @return the cached answer, null when there is none
	 */
	public JSONObject load(long key) {
		String text = prefs.getString(String.valueOf(key), null);
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public void save(long key, JSONObject json) {
		prefs.edit().putString(String.valueOf(key), json.toString()).commit();
	}
}
