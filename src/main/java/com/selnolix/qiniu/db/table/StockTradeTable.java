package com.selnolix.qiniu.db.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selnolix.qiniu.model.StockTradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 行情缓存: the last quote of each stock (StockTradeInfo as JSON) by stock code.
 */
public class StockTradeTable extends CacheTable {

	public StockTradeTable(Context context) {
		super(context, "stock_trade.db");
	}

	/**
	 * @return null when no quote of the code is stored
	 */
	public StockTradeInfo getStockTradeInfo(String code) {
		String json = readJson(code);
		try {
			return json == null ? null : StockTradeInfo.fromJson(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public void saveStocks(HashMap<String, StockTradeInfo> stocks) {
		// one transaction, not one commit a quote: the favourites' timer saves them every few seconds
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<String, StockTradeInfo> stock : stocks.entrySet()) {
				saveJson(stock.getKey(), stock.getValue().toJson().toString());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Whether the database can be written. */
	public boolean isAvailable() {
		try {
			return getWritableDatabase().isOpen();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
