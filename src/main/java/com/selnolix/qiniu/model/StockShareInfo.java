/*
 * Turns the share-capital fields of a company answer into display text: share counts in 亿股 with
 * two decimals, and the top holders with their percent. It returns null when totalShare is absent,
 * so callers must expect the whole block to be missing.
 */
package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 股本股东. JSON: {"totalShare" (亿股),"floatShare" (亿股),"holdersSource","holders":[{"name","percent","change"}]}.
 */
public class StockShareInfo {
	private String totalShare;
	private String circulationShare;
	private String topHoldersSource;
	private List<ShareholderInfo> topHolders;

	/**
	 * The fields are read from the top level of the object passed in, which is the summary answer
	 * itself.
	 */
	static StockShareInfo parse(JSONObject json) throws JSONException {
		if (!json.has("totalShare")) {
			return null;
		}
		StockShareInfo info = new StockShareInfo();
		info.totalShare = String.format("%.2f亿股", json.getDouble("totalShare"));
		// A missing floatShare shows as "0.00亿股" instead of failing; only totalShare was checked
		// above.
		info.circulationShare = String.format("%.2f亿股", json.optDouble("floatShare", 0));
		info.topHoldersSource = json.optString("holdersSource");
		// With no holders array, topHolders stays null, not an empty list.
		JSONArray holders = json.optJSONArray("holders");
		if (holders != null) {
			info.topHolders = new ArrayList<ShareholderInfo>();
			for (int i = 0; i < holders.length(); i++) {
				JSONObject item = holders.getJSONObject(i);
				ShareholderInfo holder = new ShareholderInfo();
				holder.name = item.optString("name");
				// "%%" prints a literal percent sign, so 5.3 becomes "5.30%".
				holder.percent = String.format("%.2f%%", item.optDouble("percent", 0));
				holder.change = item.optString("change");
				info.topHolders.add(holder);
			}
		}
		return info;
	}

	public String getTotalShare() {
		return totalShare;
	}

	public String getCirculationShare() {
		return circulationShare;
	}

	public String getTopHoldersSource() {
		return topHoldersSource;
	}

	public List<ShareholderInfo> getTopHolders() {
		return topHolders;
	}

	public static class ShareholderInfo {
		private String name;
		private String percent;
		private String change;

		public String getName() {
			return name;
		}

		public String getPercent() {
			return percent;
		}

		public String getChange() {
			return change;
		}
	}
}
