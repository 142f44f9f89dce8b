package com.selnolix.qiniu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.StockInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 备讲股票: the stocks and indexes an anchor prepares for his lectures, in a database of its own,
 * highest sort code first (the last added or moved to the top).
 */
public class PrepareStockDao extends SQLiteOpenHelper {
	private final Context context;

	public PrepareStockDao(Context context) {
		super(context, "prepare_stock.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE prepare (code TEXT, type INTEGER, name TEXT, sort INTEGER, PRIMARY KEY (code, type))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<StockInfo> getAll() {
		List<StockInfo> stocks = new LinkedList<StockInfo>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT code, name, type, sort FROM prepare ORDER BY sort DESC", null);
		try {
			while (cursor.moveToNext()) {
				StockInfo stock = new StockInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
				stock.setSortCode(cursor.getInt(3));
				stocks.add(stock);
			}
		} finally {
			cursor.close();
		}
		return stocks;
	}

	/**
	 * Adds a stock or index found in the stock base (its type comes from there) at the top.
	 */
	public void add(String code, String name) {
		FavoriteStore base = new FavoriteStore(context);
		long type = DatabaseUtils.longForQuery(base.getReadableDatabase(),
				"SELECT COALESCE(MAX(type), 0) FROM stock WHERE code = ? AND name = ?", new String[]{code, name});
		base.close();
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("type", type);
		values.put("name", name);
		values.put("sort", nextSort());
		getWritableDatabase().insertWithOnConflict("prepare", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void delete(String code, int type) {
		getWritableDatabase().delete("prepare", "code = ? AND type = ?", new String[]{code, String.valueOf(type)});
	}

	/**
	 * @return the new sort code, above every other
	 */
	public int moveToTop(String code, int type) {
		int sort = nextSort();
		ContentValues values = new ContentValues();
		values.put("sort", sort);
		getWritableDatabase().update("prepare", values, "code = ? AND type = ?", new String[]{code, String.valueOf(type)});
		return sort;
	}

	private int nextSort() {
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COALESCE(MAX(sort), 0) + 1 FROM prepare", null);
	}
}
