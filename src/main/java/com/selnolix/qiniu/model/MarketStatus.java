/*
 * Reads a ranking's market status; a missing status reads as 0 (closed) and a missing tradeDate as
 * an empty string.
 */
package com.selnolix.qiniu.model;

import org.json.JSONObject;

/**
 * 市场状态 of a ranking. JSON: {"status" (0 closed, 1 trading),"tradeDate","time"}.
 */
public class MarketStatus {
	private int status;
	private String tradeDate;

	public static MarketStatus fromJson(JSONObject json) {
		MarketStatus marketStatus = new MarketStatus();
		marketStatus.status = json.optInt("status");
		marketStatus.tradeDate = json.optString("tradeDate");
		return marketStatus;
	}
}
