package com.selnolix.qiniu.db.combination;

import android.content.Context;

import com.selnolix.qiniu.cache.JsonCache;

import org.json.JSONObject;

/**
 * 基金详情缓存: the last detail answer of each combination, in JsonCache slot 40 under its id.
 */
public class CombinationDetailTable {
	private final Context context;

	public CombinationDetailTable(Context context) {
		this.context = context;
	}

	/**
	 * @return null when none is cached
	 */
	public JSONObject query(long id) {
		return JsonCache.load(String.valueOf(id), context, 40);
	}

	public void save(long id, JSONObject detail) {
		JsonCache.save(String.valueOf(id), context, 40, detail);
	}
}
