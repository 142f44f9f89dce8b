package com.selnolix.qiniu.chart;

import com.selnolix.qiniu.model.KLineData;

import java.util.ArrayList;

/**
 * 分时数据回调: the points of a minute line; may come twice, from the cache and from the back end.
 */
public interface StockDataCallback {

	void onDataLoaded(ArrayList<KLineData> list);

	void onNoData();
}
