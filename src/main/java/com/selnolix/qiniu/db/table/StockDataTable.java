package com.selnolix.qiniu.db.table;

import android.content.Context;

/**
 * 个股数据缓存: a stock's minute line (bytes of KLineData) and its last handicap (JSON) by stock code.
 */
public class StockDataTable extends CacheTable {

	public StockDataTable(Context context) {
		super(context, "stock_data.db");
	}

	public String loadJson(String code) {
		return readJson(code);
	}

	@Override
	public void saveJson(String code, String json) {
		super.saveJson(code, json);
	}
}
