/*
 * Parses the latest financial report once into display strings, so the getters only hand those
 * strings back.
 */
package com.selnolix.qiniu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财务数据 of the latest report. JSON: {"code","reportDate","eps","bookValue","netProfit" (yuan),"roe" (%)}.
 */
public class StockFinanceInfo {
	private String reportDate;
	private String eps;
	private String bookValue;
	private String netProfit;
	private String roe;

	public static StockFinanceInfo parse(JSONObject json) throws JSONException {
		StockFinanceInfo info = new StockFinanceInfo();
		// reportDate is required and throws JSONException when absent. A missing number reads as
		// 0, giving 0.00 or 0.00%, and a roe of 12.3 becomes 12.30%.
		info.reportDate = json.getString("reportDate");
		info.eps = String.format("%.2f", json.optDouble("eps", 0));
		info.bookValue = String.format("%.2f", json.optDouble("bookValue", 0));
		// Net profit is formatted by StockTradeInfo.formatAmount, the same way as the margin
		// balances.
		info.netProfit = StockTradeInfo.formatAmount(json.optDouble("netProfit", 0));
		info.roe = String.format("%.2f%%", json.optDouble("roe", 0));
		return info;
	}

	public String getReportDate() {
		return reportDate;
	}

	public String getEps() {
		return eps;
	}

	public String getBookValue() {
		return bookValue;
	}

	public String getNetProfit() {
		return netProfit;
	}

	public String getRoe() {
		return roe;
	}
}
