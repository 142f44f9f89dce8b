/*
 * Caches the strategy catalogue in its own database, one row per strategy with its group id and
 * name, kept in array order by an autoincrement _id. replaceAll rewrites the whole table in one
 * transaction. getAll reads the table back as StrategyItems, and queryByGroup hands out a raw
 * cursor for one group.
 */
package com.selnolix.qiniu.db.strategy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.bean.StrategyItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略目录: the strategies of the catalogue with their groups, as the sync call's catalogue set (bit 128) gives
 * them: [{"id","groupId","name"}].
 */
public class StrategyCatalog extends SQLiteOpenHelper {

	public StrategyCatalog(Context context) {
		super(context, "strategy_catalog.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// strategy_id is not unique here, so the same strategy listed under two groups is kept as
		// two rows.
		db.execSQL("CREATE TABLE strategy (_id INTEGER PRIMARY KEY AUTOINCREMENT, strategy_id INTEGER, group_id INTEGER, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The strategies of a group: _id, strategy_id, name. */
	public Cursor queryByGroup(long groupId) {
		// The caller owns the returned cursor and must close it; its _id column is the one
		// Android's CursorAdapter requires of a cursor.
		return getReadableDatabase().rawQuery("SELECT _id, strategy_id, name FROM strategy WHERE group_id = ? ORDER BY _id",
				new String[] {String.valueOf(groupId)});
	}

	/** Every strategy of the catalogue. */
	public List<StrategyItem> getAll() {
		List<StrategyItem> list = new ArrayList<StrategyItem>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT strategy_id, name FROM strategy ORDER BY _id", null);
		try {
			while (cursor.moveToNext()) {
				list.add(new StrategyItem(cursor.getLong(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void replaceAll(JSONArray strategies) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so a missing or mistyped id,
			// groupId or name throws JSONException before setTransactionSuccessful, and the old
			// catalogue stays untouched.
			db.delete("strategy", null, null);
			for (int i = 0; i < strategies.length(); i++) {
				JSONObject strategy = strategies.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("strategy_id", strategy.getLong("id"));
				values.put("group_id", strategy.getLong("groupId"));
				values.put("name", strategy.getString("name"));
				db.insert("strategy", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
