/*
 * Receives K-line load results for StockChartView, stores the list and signals its handler, and
 * tracks progress in loadStates[1].
 */
package com.selnolix.qiniu.view;

import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.model.KLineData2;

import java.util.ArrayList;

class KLineDataCallback implements IndexLoadListener {
	final StockChartView chartView;

	KLineDataCallback(StockChartView chartView) {
		this.chartView = chartView;
	}

	@Override
	public void onFailed() {
		// Resets only an in-progress state (1) back to 0; message 1 makes the handler hide the
		// loading view, and it is not sent on the minute chart (type 0).
		if (this.chartView.loadStates[1] == 1)
			this.chartView.loadStates[1] = 0;
		if (this.chartView.chartType != 0)
			chartView.handler.sendEmptyMessage(1);
	}

	@Override
	public void onLoaded(ArrayList<KLineData2> list) {
		// A null or empty result returns without posting, so loadStates[1] and the loading view
		// keep their state.
		if ((list == null) || (list.size() == 0))
			return;
		// Stored before the message is sent so that the handler's refreshKLine reads the new list.
		this.chartView.kLineList = list;
		this.chartView.handler.sendEmptyMessage(0);
		this.chartView.loadStates[1] = 2;
	}
}
