package com.selnolix.qiniu.db.stock;

import android.content.Context;
import android.database.Cursor;

import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.SearchStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票搜索: finds stocks (and indexes, unless only stocks are asked for) in the stock base that FavoriteStore
 * keeps, by the start of their code or any part of their name.
 */
public class StockSearcher {
	private final FavoriteStore store;
	private final boolean onlyStocks;

	public StockSearcher(Context context, boolean onlyStocks) {
		this.store = new FavoriteStore(context);
		this.onlyStocks = onlyStocks;
	}

	/** At most 50 matches, by code; none for an empty text. */
	public List<SearchStockInfo> search(String text) {
		List<SearchStockInfo> result = new ArrayList<SearchStockInfo>();
		String query = text == null ? "" : text.trim();
		if (query.isEmpty()) {
			return result;
		}
		Cursor cursor = store.getReadableDatabase().rawQuery("SELECT code, name, type FROM stock"
				+ " WHERE (code LIKE ? OR name LIKE ?) AND type <= ? ORDER BY type, code LIMIT 50",
				new String[]{query + "%", "%" + query + "%", onlyStocks ? "0" : "1"});
		try {
			while (cursor.moveToNext()) {
				result.add(new SearchStockInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
