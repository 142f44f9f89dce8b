package com.selnolix.qiniu.model.history;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 行业持仓: the stocks of a combination in one industry.
 */
public class CombinationIndustry implements Serializable {
	private final String name;
	private final ArrayList<StockPosition> stocks = new ArrayList<StockPosition>();

	public CombinationIndustry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<StockPosition> getStocks() {
		return stocks;
	}

	/** The industry's weight, the sum of its stocks' weights. */
	public String getPercentText() {
		float percent = 0;
		for (StockPosition stock : stocks) {
			percent += stock.getHoldPercent();
		}
		return String.format("%.2f%%", percent * 100);
	}
}
