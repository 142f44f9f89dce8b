/*
 * Parses margin-trading rows, joins each to its quote by code, and formats the two balances and
 * their share for display.
 */
package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 融资融券个股. JSON: {"items":[{"code","rzye" (融资余额, yuan),"rqye" (融券余额, yuan),"percent" (their share of
 * the float value, %)}],"quotations":{code: quote (see {@link StockTradeInfo})}}.
 */
public class MarginStockItem {
	private double rzye;
	private double rqye;
	private double percent;
	private StockTradeInfo tradeInfo;

	public static List<MarginStockItem> parseList(JSONObject json) throws JSONException {
		List<MarginStockItem> list = new ArrayList<MarginStockItem>();
		// items, quotations and each row's code are required, so a missing one throws
		// JSONException and aborts the whole list. A code absent from quotations passes null to
		// StockTradeInfo.fromJson.
		JSONArray items = json.getJSONArray("items");
		JSONObject quotations = json.getJSONObject("quotations");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			MarginStockItem stock = new MarginStockItem();
			stock.rzye = item.optDouble("rzye", 0);
			stock.rqye = item.optDouble("rqye", 0);
			stock.percent = item.optDouble("percent", 0);
			stock.tradeInfo = StockTradeInfo.fromJson(quotations.optJSONObject(item.getString("code")));
			list.add(stock);
		}
		return list;
	}

	public String getRzye() {
		return StockTradeInfo.formatAmount(rzye);
	}

	public String getRqye() {
		return StockTradeInfo.formatAmount(rqye);
	}

	/**
	 * The value is already in percent and only gets two decimals and a sign, so 3.5 gives 3.50%.
	 */
	public String getRzrqPercent() {
		return String.format("%.2f%%", percent);
	}

	public StockTradeInfo getTradeInfo() {
		return tradeInfo;
	}
}
