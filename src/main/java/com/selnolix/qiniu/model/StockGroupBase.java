/*
 * Parses hot-stock groups into the codes to request quotes for and a description per code. Once
 * the quotes arrive, setTradeInfos hands them to the StockGroup rows. Until then getCount is 1,
 * the header alone.
 */
package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最热个股 group: its stocks' codes with a description each; their quotes are set later. JSON: {"groups":[{"title",
 * "stocks":[{"code","description"}]}]}.
 */
public class StockGroupBase extends StockGroup {
	private List<String> stockIds = new ArrayList<String>();
	private Map<String, String> stockDescriptions = new HashMap<String, String>();

	private StockGroupBase(String title) {
		super(title);
	}

	public static ArrayList<StockGroupBase> parseList(JSONObject json) throws JSONException {
		ArrayList<StockGroupBase> groups = new ArrayList<StockGroupBase>();
		JSONArray array = json.getJSONArray("groups");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			StockGroupBase group = new StockGroupBase(item.optString("title"));
			JSONArray stocks = item.getJSONArray("stocks");
			for (int j = 0; j < stocks.length(); j++) {
				// A code listed twice is kept twice in stockIds, and its description is the later
				// one.
				String code = stocks.getJSONObject(j).getString("code");
				group.stockIds.add(code);
				group.stockDescriptions.put(code, stocks.getJSONObject(j).optString("description"));
			}
			groups.add(group);
		}
		return groups;
	}

	public List<String> getStockIds() {
		return stockIds;
	}

	/** The codes each followed by a comma. */
	public String getStockIdString() {
		// Codes A and B give A,B, with the trailing comma kept.
		StringBuilder ids = new StringBuilder();
		for (String id : stockIds) {
			ids.append(id).append(',');
		}
		return ids.toString();
	}

	public Map<String, String> getStockDescriptions() {
		return stockDescriptions;
	}

	/**
	 * The list is stored as given, not copied, so later changes to it show in the group's rows.
	 */
	public void setTradeInfos(ArrayList<StockTradeInfo> tradeInfos) {
		setStocks(tradeInfos);
	}
}
