package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业板块. JSON: {"industries":[{"name","percent" (the industry's change, %),"stock":quote of its leading stock
 * (see {@link StockTradeInfo})}]}.
 */
public class IndustryData {

	public static List<IndustryInfo> parseList(JSONObject json) throws JSONException {
		List<IndustryInfo> list = new ArrayList<IndustryInfo>();
		JSONArray industries = json.getJSONArray("industries");
		for (int i = 0; i < industries.length(); i++) {
			JSONObject item = industries.getJSONObject(i);
			IndustryInfo info = new IndustryInfo();
			info.name = item.optString("name");
			info.percent = item.optDouble("percent", 0);
			info.stock = StockTradeInfo.fromJson(item.optJSONObject("stock"));
			list.add(info);
		}
		return list;
	}

	/** An industry with its change and leading stock. */
	public static class IndustryInfo {
		private String name;
		private double percent;
		private StockTradeInfo stock;

		public String getIndustryName() {
			return name;
		}

		public String getPercent() {
			return (percent > 0 ? "+" : "") + String.format("%.2f%%", percent);
		}

		public int getRiseInfo() {
			return Double.compare(Math.round(percent * 100), 0);
		}

		/** null when the industry has none. */
		public StockTradeInfo getStock() {
			return stock;
		}
	}
}
