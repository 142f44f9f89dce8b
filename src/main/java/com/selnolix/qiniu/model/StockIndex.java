/*
 * Holds one index quote parsed from JSON, can take over another quote's values in place, and
 * formats price and change for display. Rise and percent both compare the price with the previous
 * close.
 */
package com.selnolix.qiniu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指数行情: one index's quote. JSON: {"code","name","time","price","preClose","open","high","low","volume","amount"}.
 */
public class StockIndex {
	private String code;
	private String name;
	private double price;
	private double preClose;
	private double high;
	private double low;

	public StockIndex() {
	}

	/**
	 * @return null for a null object
	 */
	public static StockIndex parse(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		StockIndex index = new StockIndex();
		// code is required; a number missing from the JSON reads as 0.
		index.code = json.getString("code");
		index.name = json.optString("name");
		index.price = json.optDouble("price", 0);
		index.preClose = json.optDouble("preClose", 0);
		index.high = json.optDouble("high", 0);
		index.low = json.optDouble("low", 0);
		return index;
	}

	public void update(StockIndex other) {
		// A null quote leaves this one unchanged; otherwise every field is replaced.
		if (other != null) {
			code = other.code;
			name = other.name;
			price = other.price;
			preClose = other.preClose;
			high = other.high;
			low = other.low;
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCurrentPrice() {
		return price;
	}

	public double getYesterdayClose() {
		return preClose;
	}

	public double getHighPrice() {
		return high;
	}

	public double getLowPrice() {
		return low;
	}

	public String getCurrentPriceText() {
		return String.format("%.2f", price);
	}

	public String getHighPriceText() {
		return String.format("%.2f", high);
	}

	public String getLowPriceText() {
		return String.format("%.2f", low);
	}

	public int getRiseInfo() {
		// Compares at cent precision: 10.004 against 10.0 gives 1000 against 1000, so 0, flat.
		return Long.compare(Math.round(price * 100), Math.round(preClose * 100));
	}

	public String getPercent() {
		// A zero previous close gives 0.00%. Only a rise gets a + sign, and a fall keeps the minus
		// from the format: 10.5 over 10 gives +5.00%.
		double percent = preClose == 0 ? 0 : (price - preClose) * 100 / preClose;
		return (getRiseInfo() > 0 ? "+" : "") + String.format("%.2f", percent) + "%";
	}
}
