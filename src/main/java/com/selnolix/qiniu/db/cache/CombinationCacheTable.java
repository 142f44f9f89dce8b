package com.selnolix.qiniu.db.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnolix.qiniu.model.history.CombinationInfo;

import java.util.List;

/**
 * 基金缓存: the back end's JSON of each combination fetched, by id, in the SharedPreferences file
 * "combination_cache".
 */
public class CombinationCacheTable {
	private final SharedPreferences prefs;

	public CombinationCacheTable(Context context) {
		prefs = context.getSharedPreferences("combination_cache", Context.MODE_PRIVATE);
	}

	public void saveAll(List<CombinationInfo> combinations) {
		SharedPreferences.Editor editor = prefs.edit();
		for (CombinationInfo info : combinations) {
			editor.putString(String.valueOf(info.getId()), info.getJson());
		}
		editor.commit();
	}
}
