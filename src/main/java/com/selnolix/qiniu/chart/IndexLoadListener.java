package com.selnolix.qiniu.chart;

import com.selnolix.qiniu.model.KLineData2;

import java.util.ArrayList;

/**
 * K线数据回调: the daily candles, oldest first; may come twice, from the cache and from the back end.
 */
public interface IndexLoadListener {

	void onLoaded(ArrayList<KLineData2> list);

	void onFailed();
}
