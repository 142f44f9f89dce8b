/*
 * Passes minute-line data to the minute chart and hides the loading view (8 is View.GONE) once any
 * result arrives, empty or not.
 */
package com.selnolix.qiniu.view;

import com.selnolix.qiniu.chart.StockDataCallback;
import com.selnolix.qiniu.model.KLineData;

import java.util.ArrayList;

class MinuteDataCallback implements StockDataCallback {
	final StockChartView chartView;

	MinuteDataCallback(StockChartView chartView) {
		this.chartView = chartView;
	}

	@Override
	public void onNoData() {
		// Hides the view only while the minute tab (type 0) is active, so a result that arrives
		// late leaves a K-line tab's loading view alone.
		if (this.chartView.chartType == 0)
			this.chartView.loadingView.setVisibility(8);
	}

	@Override
	public void onDataLoaded(ArrayList<KLineData> list) {
		this.chartView.minuteChartView.setMinuteData(list);
		if (this.chartView.chartType == 0)
			this.chartView.loadingView.setVisibility(8);
	}
}
