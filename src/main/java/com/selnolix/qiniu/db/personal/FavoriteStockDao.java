package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股: the stocks the user has added, newest first.
 */
public class FavoriteStockDao extends SQLiteOpenHelper {

	public FavoriteStockDao(Context context) {
		super(context, "favorite_stock.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorite (code TEXT PRIMARY KEY, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addFavorite(String code) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("time", System.currentTimeMillis());
		getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean isFavorite(String code) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT code FROM favorite WHERE code = ?", new String[]{code});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public List<StockInfo> getFavorites() {
		List<StockInfo> favorites = new ArrayList<StockInfo>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT code FROM favorite ORDER BY time DESC", null);
		try {
			while (cursor.moveToNext()) {
				favorites.add(new StockInfo(cursor.getString(0)));
			}
		} finally {
			cursor.close();
		}
		return favorites;
	}
}
