package com.selnolix.qiniu.db.table;

import android.content.Context;

/**
 * 个股K线缓存: a stock's daily candles (bytes of KLineData2) by stock code.
 */
public class StockKLineTable extends CacheTable {

	public StockKLineTable(Context context) {
		super(context, "stock_kline.db");
	}
}
