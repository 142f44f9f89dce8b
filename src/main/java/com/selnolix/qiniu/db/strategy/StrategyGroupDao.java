/*
 * Caches the strategy catalogue's groups in their own database, using the back end's group id as
 * _id, and replaces them all at once from the sync array.
 */
package com.selnolix.qiniu.db.strategy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略分组: the groups of the strategy catalogue, as the sync call's catalogue set (bit 128) gives them:
 * [{"id","name"}].
 */
public class StrategyGroupDao extends SQLiteOpenHelper {

	public StrategyGroupDao(Context context) {
		super(context, "strategy_group.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE strategy_group (_id INTEGER PRIMARY KEY, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Every group: _id, name. */
	public Cursor queryAll() {
		// The cursor is returned open, and the caller must close it.
		return getReadableDatabase().rawQuery("SELECT _id, name FROM strategy_group ORDER BY _id", null);
	}

	public void replaceAll(JSONArray groups) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("strategy_group", null, null);
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				ContentValues values = new ContentValues();
				// Because _id is the primary key, a group id repeated in the array fails its
				// insert, which returns -1 without throwing, so the first name stays; a missing
				// field throws and rolls the delete back.
				values.put("_id", group.getLong("id"));
				values.put("name", group.getString("name"));
				db.insert("strategy_group", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
