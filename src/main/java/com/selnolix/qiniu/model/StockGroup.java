package com.selnolix.qiniu.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of stocks in a list: its header row, then one row per stock.
 */
public class StockGroup {
	private String title;
	private List<StockTradeInfo> tradeInfos = new ArrayList<StockTradeInfo>();

	public StockGroup(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	void setStocks(List<StockTradeInfo> tradeInfos) {
		this.tradeInfos = tradeInfos;
	}

	/** The header row and the stocks. */
	public int getCount() {
		return 1 + tradeInfos.size();
	}

	/** This group for the header row (0), else the stock of the row. */
	public Object getItem(int index) {
		return index == 0 ? this : tradeInfos.get(index - 1);
	}
}
