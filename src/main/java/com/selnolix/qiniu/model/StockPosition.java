/*
 * Parses the positions array of an account answer into holdings with a share count and an average
 * cost. A quote is attached afterwards with setTradeInfo, and the profit and sign getters compare
 * its current price with the cost. With no quote attached, the profit reads as zero.
 */
package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 持仓: a stock held in a simulated trading account. JSON: {"positions":[{"code","holdNum" (shares),"cost" (average
 * price paid)}]}; its quote comes separately.
 */
public class StockPosition {
	private String stockCode;
	private long holdNum;
	private float cost;
	private StockTradeInfo tradeInfo;

	public static ArrayList<StockPosition> parseList(JSONObject json) throws JSONException {
		ArrayList<StockPosition> list = new ArrayList<StockPosition>();
		JSONArray positions = json.getJSONArray("positions");
		for (int i = 0; i < positions.length(); i++) {
			JSONObject item = positions.getJSONObject(i);
			StockPosition position = new StockPosition();
			position.stockCode = item.getString("code");
			position.holdNum = item.optLong("holdNum");
			position.cost = (float) item.optDouble("cost", 0);
			list.add(position);
		}
		return list;
	}

	public String getStockCode() {
		return stockCode;
	}

	public StockTradeInfo getTradeInfo() {
		return tradeInfo;
	}

	public void setTradeInfo(StockTradeInfo tradeInfo) {
		this.tradeInfo = tradeInfo;
	}

	public String getAveragePrice() {
		return String.format("%.2f", cost);
	}

	public String getHoldNum() {
		return String.valueOf(holdNum);
	}

	/**
	 * Floating profit is (current price − cost) × shares, e.g. (12.50 − 10.00) × 200 = 500.
	 */
	private float profit() {
		return tradeInfo == null ? 0 : (tradeInfo.getCurrentPrice() - cost) * holdNum;
	}

	/** 浮动盈亏 at the current price. */
	public String getProfit() {
		return String.format("%.2f", profit());
	}

	/**
	 * The profit is rounded to cents before its sign is taken, so a residue under half a cent
	 * counts as flat (0).
	 */
	public int getRiseInfo() {
		return Long.compare(Math.round(profit() * 100), 0);
	}
}
