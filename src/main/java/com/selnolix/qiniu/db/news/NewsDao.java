/*
 * Caches news items in one SQLite table keyed by id, with each item's stock codes joined by commas
 * into one column. saveAll writes items without a transaction and keeps the stored content when an
 * item arrives without it. query pages one type back out, newest first, and splits the codes
 * again.
 */
package com.selnolix.qiniu.db.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.selnolix.qiniu.model.news.NewsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资讯缓存: the news of each type read so far, newest first; an item's content stays once loaded.
 */
public class NewsDao extends SQLiteOpenHelper {

	public NewsDao(Context context) {
		super(context, "news.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE news (id INTEGER PRIMARY KEY, type INTEGER, time INTEGER, title TEXT, content TEXT,"
				+ " stocks TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return up to count items of the type from the offset start, newest first
	 */
	public ArrayList<NewsItem> query(int type, int start, int count) {
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();
		// Ordering by id after time keeps items of equal time in a fixed order across pages; for
		// example, start 20 and count 10 return the 21st to 30th newest items of that type.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id, type, time, title, content, stocks FROM news WHERE type = ? ORDER BY time DESC, id DESC"
						+ " LIMIT ? OFFSET ?",
				new String[]{String.valueOf(type), String.valueOf(count), String.valueOf(start)});
		try {
			while (cursor.moveToNext()) {
				// An empty column, written for an item with null codes, becomes an empty list
				// rather than a list holding one empty code.
				String stocks = cursor.getString(5);
				items.add(new NewsItem(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3),
						cursor.getString(4), TextUtils.isEmpty(stocks) ? new ArrayList<String>()
								: new ArrayList<String>(Arrays.asList(stocks.split(",")))));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/** Stores the items; one without content keeps the content already stored. */
	public void saveAll(List<NewsItem> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (NewsItem item : items) {
			ContentValues values = new ContentValues();
			values.put("id", item.getId());
			values.put("type", item.getType());
			values.put("time", item.getTime());
			values.put("title", item.getTitle());
			values.put("stocks", item.getStockCodes() == null ? "" : TextUtils.join(",", item.getStockCodes()));
			if (TextUtils.isEmpty(item.getContent())) {
				values.put("content", "");
				// When content is empty, the insert is ignored if the id is already stored and
				// returns -1; then only the other columns are updated, so a list fetch never
				// erases content loaded earlier.
				if (db.insertWithOnConflict("news", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
					values.remove("content");
					db.update("news", values, "id = ?", new String[]{String.valueOf(item.getId())});
				}
			} else {
				values.put("content", item.getContent());
				db.insertWithOnConflict("news", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}
}
