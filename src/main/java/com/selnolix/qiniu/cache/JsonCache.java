package com.selnolix.qiniu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据缓存: the last answer of each kind of request, kept in the SharedPreferences file
 * "json_cache" so that a screen shows it at once, also after a restart. An answer is filed under its
 * slot (the request's cache type) and, for per-stock data, the stock's code.
 */
public class JsonCache {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("json_cache", Context.MODE_PRIVATE);
	}

	private static String name(String key, int slot) {
		return key == null ? String.valueOf(slot) : slot + "_" + key;
	}

	public static void save(Context context, int slot, JSONObject json) {
		save(null, context, slot, json);
	}

	public static void save(String key, Context context, int slot, JSONObject json) {
		prefs(context).edit().putString(name(key, slot), json.toString()).commit();
	}

	/**
	 * @return the cached answer, null when there is none
	 */
	public static JSONObject load(Context context, int slot) {
		return load(null, context, slot);
	}

	public static JSONObject load(String key, Context context, int slot) {
		String text = prefs(context).getString(name(key, slot), null);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
