package com.selnolix.qiniu.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A stock or index in a list (favourites, the anchor's prepared stocks), with its latest quote. The quotes answer
 * it reads is {"quotations":{code: quote of {@link StockTradeInfo}},"indexes":{code: quote of {@link StockIndex}}}.
 */
public class StockInfo implements Comparable<StockInfo>, java.io.Serializable {
	private String code;
	private String name;
	/** 0 a stock, 1 an index. */
	private int type;
	private int sortCode;
	private boolean suspended;
	private float price;
	private float preClose;

	public StockInfo(String code) {
		this.code = code;
	}

	public StockInfo(String code, String name, int type) {
		this.code = code;
		this.name = name;
		this.type = type;
	}

	/**
	 * The quotes of a quotes answer by {@link #getQuoteKey()}.
	 */
	public static HashMap<String, StockInfo> parseQuotes(JSONObject json) throws JSONException {
		HashMap<String, StockInfo> map = new HashMap<String, StockInfo>();
		String[] sections = {"quotations", "indexes"};
		for (int type = 0; type < sections.length; type++) {
			JSONObject quotes = json.optJSONObject(sections[type]);
			Iterator<String> keys = quotes == null ? null : quotes.keys();
			while (keys != null && keys.hasNext()) {
				StockInfo info = fromQuote(quotes.getJSONObject(keys.next()), type);
				map.put(info.getQuoteKey(), info);
			}
		}
		return map;
	}

	/** A stock (type 0) or index (1) with one quote, {"code","name","state","price","preClose",..}. */
	public static StockInfo fromQuote(JSONObject quote, int type) throws JSONException {
		StockInfo info = new StockInfo(quote.getString("code"));
		info.type = type;
		info.name = quote.optString("name");
		info.suspended = quote.optInt("state") == 1;
		info.price = (float) quote.optDouble("price", 0);
		info.preClose = (float) quote.optDouble("preClose", 0);
		return info;
	}

	/** Key of this stock's quote in {@link #parseQuotes}: type and code, as a stock and an index may share a code. */
	public String getQuoteKey() {
		return type + "-" + code;
	}

	/** Takes the name and price of the quote; a null quote changes nothing. */
	public void updateQuote(StockInfo quote) {
		if (quote != null) {
			name = quote.name;
			suspended = quote.suspended;
			price = quote.price;
			preClose = quote.preClose;
		}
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

	public boolean isSuspended() {
		return suspended;
	}

	public int getRiseInfo() {
		return Long.compare(Math.round(price * 100), Math.round(preClose * 100));
	}

	public String getPriceText() {
		return price == 0 ? "--" : String.format("%.2f", price);
	}

	public String getPercentText() {
		if (preClose == 0) {
			return "--";
		}
		return (getRiseInfo() > 0 ? "+" : "") + String.format("%.2f", (price - preClose) * 100 / preClose) + "%";
	}

	public void setSortCode(int sortCode) {
		this.sortCode = sortCode;
	}

	/** Higher sort codes first. */
	@Override
	public int compareTo(StockInfo another) {
		return another.sortCode - sortCode;
	}
}
