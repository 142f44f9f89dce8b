/*
 * Keeps the user's chosen strategies in their own database, ordered by an autoincrement _id, with
 * strategy_id unique. add appends, delete removes, contains checks and getAll lists in _id order.
 * replaceAll rebuilds the list from the back end's array in one transaction by calling add for
 * each entry.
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
 * 我的策略体系: the strategies the user has picked, in his order. The sync call uploads their ids (value 25) and
 * brings the back end's list back (bit 512): [{"id","name"}].
 */
public class StrategyItemDao extends SQLiteOpenHelper {

	public StrategyItemDao(Context context) {
		super(context, "strategy_system.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE my_strategy (_id INTEGER PRIMARY KEY AUTOINCREMENT, strategy_id INTEGER UNIQUE, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<StrategyItem> getAll() {
		List<StrategyItem> list = new ArrayList<StrategyItem>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT strategy_id, name FROM my_strategy ORDER BY _id", null);
		try {
			while (cursor.moveToNext()) {
				list.add(new StrategyItem(cursor.getLong(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public boolean contains(long strategyId) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM my_strategy WHERE strategy_id = ?",
				new String[] {String.valueOf(strategyId)});
		try {
			// moveToFirst is true exactly when a row for the id exists, and the cursor is closed
			// either way.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Adds the strategy last; one already there stays where it is. */
	public void add(long strategyId, String name) {
		ContentValues values = new ContentValues();
		values.put("strategy_id", strategyId);
		values.put("name", name);
		// With CONFLICT_IGNORE the unique strategy_id turns a repeated add into a no-op, so the
		// row keeps its old _id and place; to move a strategy to the end, delete it and add it
		// again.
		getWritableDatabase().insertWithOnConflict("my_strategy", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void delete(long strategyId) {
		getWritableDatabase().delete("my_strategy", "strategy_id = ?", new String[] {String.valueOf(strategyId)});
	}

	public void replaceAll(JSONArray strategies) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("my_strategy", null, null);
			for (int i = 0; i < strategies.length(); i++) {
				JSONObject strategy = strategies.getJSONObject(i);
				// add opens the same database that SQLiteOpenHelper already returned, so its
				// inserts run inside this transaction, and an id repeated in the array keeps its
				// first position.
				add(strategy.getLong("id"), strategy.getString("name"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
