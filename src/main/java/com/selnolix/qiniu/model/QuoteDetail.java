package com.selnolix.qiniu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情详情: a stock's or an index's quote of the day in full, as StockClient.requestStockDetail and
 * requestIndexDetail answer it: {"code","name","price","preClose","open","high","low","volume","amount",
 * "amplitude" (%),"turnover" (%),"limitUp","limitDown","totalValue","floatValue" (stocks),"rise","fall","flat"
 * (indexes: constituents up, down and flat)}.
 */
public class QuoteDetail {
	private String code;
	private String name;
	private JSONObject json;

	public static QuoteDetail parse(JSONObject detail) throws JSONException {
		QuoteDetail info = new QuoteDetail();
		info.code = detail.getString("code");
		info.name = detail.optString("name");
		info.json = detail;
		return info;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the value under key, "--" when the answer has none
	 */
	public String getText(String key) {
		return json.optString(key, "--");
	}

	/**
	 * @return the amount under key in 万 or 亿, "--" when the answer has none
	 */
	public String getAmountText(String key) {
		if (!json.has(key)) {
			return "--";
		}
		double value = json.optDouble(key);
		return value >= 1e8 ? String.format("%.2f亿", value / 1e8) : String.format("%.2f万", value / 1e4);
	}
}
