/*
 * Relays a trading-info JSON response into the chart view by parsing it with
 * StockTradeInfo.fromJson and passing the result to setHandicapFromStockInfo.
 */
package com.selnolix.qiniu.view;

import com.selnolix.qiniu.chart.IndexDataListener;
import com.selnolix.qiniu.model.StockTradeInfo;

import org.json.JSONObject;

class HandicapCallback implements IndexDataListener {
	final StockChartView chartView;

	HandicapCallback(StockChartView chartView) {
		this.chartView = chartView;
	}

	/**
	 * Nothing is shown or cleared when there is no data.
	 */
	@Override
	public void onNoData() {
	}

	@Override
	public void onData(JSONObject object) {
		StockTradeInfo stockInfo = StockTradeInfo.fromJson(object);
		this.chartView.setHandicapFromStockInfo(stockInfo);
	}
}
