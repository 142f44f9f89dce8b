package com.selnolix.qiniu.chart;

/**
 * 图表数据源: where a StockChartView gets its data from (its host loads it from the cache and the back end).
 */
public interface ChartDataProvider {

	/** The latest day's minute line. */
	void requestMinuteData(StockDataCallback listener);

	/** The daily candles. */
	void requestKLineData(IndexLoadListener listener);

	/** The quote with its five bid and ask levels (stocks only). */
	void requestIndexData(IndexDataListener listener);
}
