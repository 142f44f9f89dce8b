/*
 * Keeps the user's favourite stock codes in SQLite, each with a time, read back newest first, plus
 * a changed flag in SharedPreferences. Local adds and removes set the flag. replaceFavorites
 * writes a synced list without touching the flag, so clearing it after a sync is left to the
 * caller through setChanged.
 */
package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股: the stocks the user has added, newest first. A change is marked until the list is synced with the back
 * end (the sync call's data set 4096).
 */
public class FavoriteStockDao extends SQLiteOpenHelper {
	private final SharedPreferences state;

	public FavoriteStockDao(Context context) {
		super(context, "favorite_stock.db", null, 1);
		state = context.getSharedPreferences("favorite_stock", Context.MODE_PRIVATE);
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
		// Replacing on the code key gives a stock that is already kept a new time, which moves it
		// to the top of getFavorites.
		getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		setChanged(true);
	}

	public void removeFavorite(String code) {
		getWritableDatabase().delete("favorite", "code = ?", new String[]{code});
		// The flag is set even when the code was not stored and nothing was deleted.
		setChanged(true);
	}

	/** Whether the list changed since it was last synced. */
	public boolean isChanged() {
		return state.getBoolean("changed", false);
	}

	public void setChanged(boolean changed) {
		state.edit().putBoolean("changed", changed).commit();
	}

	/** Replaces the list with the synced one, newest first. */
	public void replaceFavorites(List<String> codes) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("favorite", null, null);
			long now = System.currentTimeMillis();
			for (int i = 0; i < codes.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("code", codes.get(i));
				// Times step down by one from now, so codes a, b, c at now 1000 get 1000, 999 and
				// 998 and come back in the same order; a repeated code keeps its later, lower
				// time.
				values.put("time", now - i);
				db.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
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
				// Only the code is read, so StockInfo gets no name or type here.
				favorites.add(new StockInfo(cursor.getString(0)));
			}
		} finally {
			cursor.close();
		}
		return favorites;
	}
}
