package com.selnolix.qiniu.view;

/**
 * A tap on a StockChartView's chart.
 */
public interface ChartClickListener {

	/**
	 * @param type the chart tapped: 0 minute line, 1 daily, 2 weekly, 3 monthly K-line
	 */
	void onChartClick(int type);
}
