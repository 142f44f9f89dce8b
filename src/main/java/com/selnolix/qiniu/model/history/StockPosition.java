package com.selnolix.qiniu.model.history;

import com.selnolix.qiniu.model.StockTradeInfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 持仓: one stock of a combination. Weights are fractions of the combination's total value. In the back end's
 * JSON: {"code","name","shares","cost" (the average price paid),"price" (the last close),"value" (shares x price),
 * "percent" (its weight),"frozen" (the weight bought on the last trading day, which cannot be sold before the next)}.
 */
public class StockPosition implements Serializable {
	private String stockCode;
	private String stockName;
	private String industry;
	/** The weight being set (held, or chosen in an adjustment). */
	private float holdPercent;
	/** The weight held before this adjustment, 0 for a stock not held. */
	private float percentSum;
	private float frozenPercent;
	private double holdPrice;
	private double price;
	private double marketValue;
	/** 0 not removable, 1 removable, 2 marked for removal. */
	private int selectState;
	/** Added while adjusting, after the combination's first stocks. */
	private boolean highlighted;
	private transient StockTradeInfo tradeInfo;

	public StockPosition(String stockCode, String stockName) {
		this.stockCode = stockCode;
		this.stockName = stockName;
	}

	public static StockPosition fromJson(JSONObject json) {
		StockPosition position = new StockPosition(json.optString("code"), json.optString("name"));
		position.percentSum = (float) json.optDouble("percent", 0);
		position.holdPercent = position.percentSum;
		position.frozenPercent = (float) json.optDouble("frozen", 0);
		position.holdPrice = json.optDouble("cost", 0);
		position.price = json.optDouble("price", 0);
		position.marketValue = json.optDouble("value", 0);
		return position;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	String getIndustry() {
		return industry;
	}

	void setIndustry(String industry) {
		this.industry = industry;
	}

	public float getHoldPercent() {
		return holdPercent;
	}

	public void setHoldPercent(float holdPercent) {
		this.holdPercent = holdPercent;
	}

	public String getHoldPercentText() {
		return String.format("%.2f%%", holdPercent * 100);
	}

	public float getPercentSum() {
		return percentSum;
	}

	public float getFrozenPercent() {
		return frozenPercent;
	}

	public double getMarketValue() {
		return marketValue;
	}

	/** The price the combination last valued the stock at. */
	public double getPrice() {
		return price;
	}

	/** The live quote's price, 0 before one arrived. */
	public double getQuotePrice() {
		return tradeInfo == null ? 0 : tradeInfo.getCurrentPrice();
	}

	public String getCurrentPriceText() {
		return String.format("现价 %.2f", tradeInfo == null ? price : tradeInfo.getCurrentPrice());
	}

	public String getHoldPriceText() {
		return String.format("成本 %.2f", holdPrice);
	}

	/** The gain on the price paid, a fraction. */
	public double getGain() {
		double current = tradeInfo == null ? price : tradeInfo.getCurrentPrice();
		return holdPrice == 0 ? 0 : current / holdPrice - 1;
	}

	public void setTradeInfo(StockTradeInfo tradeInfo) {
		this.tradeInfo = tradeInfo;
	}

	/** The quote's state: 0 trading, 1 and 5 suspended, 3 at the up limit, 4 at the down limit. */
	public int getStatus() {
		return tradeInfo == null ? 0 : tradeInfo.getState();
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
