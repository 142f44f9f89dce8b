package com.selnolix.qiniu.db.table;

import android.content.Context;

/**
 * 指数K线缓存: an index's daily candles (bytes of KLineData2) by index code.
 */
public class KLineTable extends CacheTable {

	public KLineTable(Context context) {
		super(context, "index_kline.db");
	}
}
