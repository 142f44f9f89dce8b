package com.selnolix.qiniu.db.stock;

import android.content.Context;
import android.database.Cursor;

import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.SearchStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票搜索: finds stocks and indexes of the stock base by the start of their code or a part of their
 * name.
 */
public class StockSearchDao extends FavoriteStore {

	public StockSearchDao(Context context) {
		super(context);
	}

	/**
	 * @return at most 20 matches, by code
	 */
	public List<SearchStockInfo> search(String text) {
		List<SearchStockInfo> stocks = new ArrayList<SearchStockInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT code, name, type FROM stock WHERE code LIKE ? OR name LIKE ? ORDER BY code LIMIT 20",
				new String[]{text + "%", "%" + text + "%"});
		try {
			while (cursor.moveToNext()) {
				stocks.add(new SearchStockInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return stocks;
	}
}
