/*
 * Parses search or hot-stock results into code, name and type, with a flag the caller sets for
 * stocks already in the favourites.
 */
package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock found by a search or offered as hot. JSON: {"stocks":[{"code","name","type" (0 stock, 1 index)}]}.
 */
public class SearchStockInfo {
	private String code;
	private String name;
	private int type;
	/** Whether the user has added the stock (自选). */
	private boolean added;

	public SearchStockInfo(String code, String name, int type) {
		this.code = code;
		this.name = name;
		this.type = type;
	}

	public static List<SearchStockInfo> parseList(JSONObject json) throws JSONException {
		List<SearchStockInfo> list = new ArrayList<SearchStockInfo>();
		// stocks and each code are required, so a malformed row throws and no list comes back. A
		// missing type reads as 0, a stock.
		JSONArray stocks = json.getJSONArray("stocks");
		for (int i = 0; i < stocks.length(); i++) {
			JSONObject item = stocks.getJSONObject(i);
			list.add(new SearchStockInfo(item.getString("code"), item.optString("name"), item.optInt("type")));
		}
		return list;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isAdded() {
		return added;
	}

	/**
	 * Parsed rows start as not added; the caller marks them through this setter.
	 */
	public void setFavorite(boolean added) {
		this.added = added;
	}
}
