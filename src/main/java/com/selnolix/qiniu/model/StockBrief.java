package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A stock to compare with. JSON of the compareStocks answer: {"stocks":[{"code","name"}]}.
 */
public class StockBrief {
	private String code;
	private String name;

	/** The stocks of the answer but the one compared (stockCode). */
	public static ArrayList<StockBrief> parseList(JSONObject json, String stockCode) {
		ArrayList<StockBrief> list = new ArrayList<StockBrief>();
		JSONArray stocks = json.optJSONArray("stocks");
		for (int i = 0; stocks != null && i < stocks.length(); i++) {
			JSONObject item = stocks.optJSONObject(i);
			if (item != null && !item.optString("code").equals(stockCode)) {
				StockBrief stock = new StockBrief();
				stock.code = item.optString("code");
				stock.name = item.optString("name");
				list.add(stock);
			}
		}
		return list;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
