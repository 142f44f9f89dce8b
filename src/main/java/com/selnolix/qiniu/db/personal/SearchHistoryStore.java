/*
 * Keeps the stocks picked from searches in their own database, one row per code and type, with the
 * time each was last picked. save drops any earlier row for the same code and type before
 * inserting. getCachedStocks sorts by that time, so it lists each pick once, the latest first.
 */
package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.SearchStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史: the stocks the user picked from searches.
 */
public class SearchHistoryStore extends SQLiteOpenHelper {

	public SearchHistoryStore(Context context) {
		super(context, "search_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (code TEXT, name TEXT, type INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return the picked stocks, the latest first
	 */
	public List<SearchStockInfo> getCachedStocks() {
		List<SearchStockInfo> stocks = new ArrayList<SearchStockInfo>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT code, name, type FROM history ORDER BY time DESC", null);
		try {
			while (cursor.moveToNext()) {
				stocks.add(new SearchStockInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return stocks;
	}

	/**
	 * Keeps a picked stock once, as the latest.
	 */
	public void save(String code, String name, int type) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first is what moves a repeated pick to the top: saving code 600000 with type 0
		// twice leaves one row, holding the second save's time.
		db.delete("history", "code = ? AND type = ?", new String[]{code, String.valueOf(type)});
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("name", name);
		values.put("type", type);
		// Two saves in the same millisecond get equal times, and SQLite then decides their order
		// in getCachedStocks.
		values.put("time", System.currentTimeMillis());
		db.insert("history", null, values);
	}

	public void clearAll() {
		getWritableDatabase().delete("history", null, null);
	}
}
