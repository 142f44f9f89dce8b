package com.selnolix.qiniu.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A local cache of market data by stock code, in a database of its own: bytes with the time of their last point
 * (charts), and JSON text (quotes).
 */
class CacheTable extends SQLiteOpenHelper {

	CacheTable(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (code TEXT PRIMARY KEY, data BLOB, time INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return null when nothing is stored for the code
	 */
	public byte[] read(String code) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM cache WHERE code = ?", new String[]{code});
		try {
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void save(String code, byte[] data, long time) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("time", time);
		put(code, values);
	}

	String readJson(String code) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM cache WHERE code = ?", new String[]{code});
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	void saveJson(String code, String json) {
		ContentValues values = new ContentValues();
		values.put("json", json);
		put(code, values);
	}

	private void put(String code, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("cache", values, "code = ?", new String[]{code}) == 0) {
			values.put("code", code);
			db.insert("cache", null, values);
		}
	}
}
