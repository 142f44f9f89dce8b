package com.selnolix.qiniu.db.table;

import android.content.Context;

/**
 * 指数分时缓存: an index's minute line (bytes of KLineData) by index code.
 */
public class IndexMinuteTable extends CacheTable {

	public IndexMinuteTable(Context context) {
		super(context, "index_minute.db");
	}
}
