package com.selnolix.qiniu.model;

/**
 * 模拟交易委托: buy or sell a number of shares (a multiple of 100 to buy) of a stock at its current price. The
 * answer is the account, {"cash" (yuan),"positions":[...]} (see {@link StockPosition}).
 */
public class StockOrder {
	private final String stockCode;
	private final long count;
	private final boolean buy;

	public StockOrder(String stockCode, long count, boolean buy) {
		this.stockCode = stockCode;
		this.count = count;
		this.buy = buy;
	}

	public String getStockCode() {
		return stockCode;
	}

	public long getCount() {
		return count;
	}

	public boolean isBuy() {
		return buy;
	}
}
