package com.selnolix.qiniu.chart;

import org.json.JSONObject;

/**
 * 盘口数据回调: the quote JSON with its bid and ask levels (see StockTradeInfo).
 */
public interface IndexDataListener {

	void onData(JSONObject data);

	void onNoData();
}
