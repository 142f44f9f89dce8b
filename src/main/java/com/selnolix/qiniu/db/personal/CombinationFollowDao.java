package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的基金: the ids of the user's own combinations and of those he follows. A follow changed here is marked until
 * it is uploaded (the sync call's value 17, data set 2048).
 */
public class CombinationFollowDao extends SQLiteOpenHelper {

	public enum QueryType {
		/** The user's own combinations and those he follows. */
		FOLLOWED,
		/** The user's own combinations, those he can adjust. */
		PAGE
	}

	public CombinationFollowDao(Context context) {
		super(context, "combination_follow.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE follow (id INTEGER PRIMARY KEY, own INTEGER, followed INTEGER, changed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Ids in column 0, newest first. */
	public Cursor query(QueryType type, int offset, int count) {
		String where = type == QueryType.PAGE ? "own = 1" : "own = 1 OR followed = 1";
		return getReadableDatabase().rawQuery("SELECT id FROM follow WHERE " + where + " ORDER BY id DESC LIMIT ? OFFSET ?",
				new String[]{String.valueOf(count), String.valueOf(offset)});
	}

	public void updateFollow(long id, boolean followed) {
		ContentValues values = new ContentValues();
		values.put("followed", followed ? 1 : 0);
		values.put("changed", 1);
		if (getWritableDatabase().update("follow", values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
			values.put("id", id);
			values.put("own", 0);
			getWritableDatabase().insert("follow", null, values);
		}
	}

	public boolean isFollowed(long id) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT followed FROM follow WHERE id = ?", new String[]{String.valueOf(id)});
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/** The follows changed since the last upload: [{"id","followed"}]. */
	public JSONArray getChanges() throws JSONException {
		JSONArray changes = new JSONArray();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, followed FROM follow WHERE changed = 1", null);
		try {
			while (cursor.moveToNext()) {
				changes.put(new JSONObject().put("id", cursor.getLong(0)).put("followed", cursor.getInt(1) == 1));
			}
		} finally {
			cursor.close();
		}
		return changes;
	}

	/** Replaces the ids with the synced ones, [{"id","own","followed"}]. */
	public void replaceAll(JSONArray combinations) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("follow", null, null);
			for (int i = 0; i < combinations.length(); i++) {
				JSONObject combination = combinations.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", combination.optLong("id"));
				values.put("own", combination.optBoolean("own") ? 1 : 0);
				values.put("followed", combination.optBoolean("followed") ? 1 : 0);
				values.put("changed", 0);
				db.insert("follow", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
