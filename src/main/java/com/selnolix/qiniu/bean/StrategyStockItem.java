package com.selnolix.qiniu.bean;

import com.selnolix.qiniu.model.StockInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 策略个股: a stock a strategy picks, with its quote and the value of the strategy's field. JSON:
 * {"stocks":[quote ({"code","name","price","preClose",..}) with "value"]}.
 */
public class StrategyStockItem {
	private StockInfo stock;
	private double value;

	public static ArrayList<StrategyStockItem> parseList(JSONObject json) throws JSONException {
		ArrayList<StrategyStockItem> list = new ArrayList<StrategyStockItem>();
		JSONArray stocks = json.getJSONArray("stocks");
		for (int i = 0; i < stocks.length(); i++) {
			StrategyStockItem item = new StrategyStockItem();
			item.stock = StockInfo.fromQuote(stocks.getJSONObject(i), 0);
			item.value = stocks.getJSONObject(i).optDouble("value");
			list.add(item);
		}
		return list;
	}

	public StockInfo getStock() {
		return stock;
	}

	public String getValueText() {
		return String.format("%.2f", value);
	}
}
