package com.selnolix.qiniu.model.industry;

import com.selnolix.qiniu.model.StockInfo;

import java.util.List;

/**
 * 行业: an industry with the stocks grouped under it. Sorted by stock count, most first.
 */
public class IndustryItem implements Comparable<IndustryItem>, java.io.Serializable {
	private static final int[] COLORS = {0xff3f8fe5, 0xffe8541e, 0xff4caf50, 0xfff5a623, 0xff1fb5ad, 0xff9c5fd6,
			0xff8d6e63, 0xffe5407f};

	private String name;
	private List<StockInfo> stocks;

	public IndustryItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<StockInfo> getStocks() {
		return stocks;
	}

	public void setStocks(List<StockInfo> stocks) {
		this.stocks = stocks;
	}

	public int getStockCount() {
		return stocks == null ? 0 : stocks.size();
	}

	/** The industry's colour in charts, fixed by its name. */
	public int getColor() {
		return COLORS[Math.abs(name.hashCode()) % COLORS.length];
	}

	@Override
	public int compareTo(IndustryItem another) {
		int count = getStockCount() - another.getStockCount();
		return count != 0 ? -count : name.compareTo(another.name);
	}
}
