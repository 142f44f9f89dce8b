/*
 * Keeps favourite topic ids in SQLite with a sort number, highest on top, and records in
 * SharedPreferences the time of the last change. Each local add, delete or move stamps the current
 * time. replaceAll applies a synced list only when its time is later than that stamp, and then
 * stores the sync's own time.
 */
package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.topic.FavoriteItem;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 收藏的题材, top first, with the time of the last change (SharedPreferences "favorite_topic") for the sync.
 */
public class FavoriteDao extends SQLiteOpenHelper {
	private final SharedPreferences prefs;

	public FavoriteDao(Context context) {
		super(context, "favorite_topic.db", null, 1);
		prefs = context.getSharedPreferences("favorite_topic", Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE topic (id TEXT PRIMARY KEY, sort INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public LinkedList<FavoriteItem> queryAll() {
		LinkedList<FavoriteItem> items = new LinkedList<FavoriteItem>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, sort FROM topic ORDER BY sort DESC", null);
		try {
			while (cursor.moveToNext()) {
				items.add(new FavoriteItem(cursor.getString(0), cursor.getInt(1)));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	public Set<String> getTopicIds() {
		Set<String> ids = new HashSet<String>();
		for (FavoriteItem item : queryAll()) {
			ids.add(item.getTopicId());
		}
		return ids;
	}

	/** Adds the topic on top. */
	public void addTopic(String topicId) {
		// put replaces a row with the same id, so adding a topic that is already kept just moves
		// it to the top.
		put(topicId, topSort() + 1);
		changed(System.currentTimeMillis());
	}

	public void delete(String topicId) {
		getWritableDatabase().delete("topic", "id = ?", new String[]{topicId});
		changed(System.currentTimeMillis());
	}

	/**
	 * @return the topic's new sort code
	 */
	public int moveToTop(String topicId) {
		int sort = topSort() + 1;
		put(topicId, sort);
		changed(System.currentTimeMillis());
		return sort;
	}

	public long getChangeTime() {
		// Returns 0 when nothing was ever stored, so any synced list with a positive time is
		// applied.
		return prefs.getLong("change_time", 0);
	}

	/** Replaces the favourites with the synced ids, top first, when they are newer than the local change. */
	public void replaceAll(JSONArray ids, long time) {
		if (time <= getChangeTime()) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.delete("topic", null, null);
		for (int i = 0; i < ids.length(); i++) {
			// Sort numbers count down from the array's length, so three ids get 3, 2 and 1, and
			// the first id comes out on top.
			put(ids.optString(i), ids.length() - i);
		}
		// Storing the sync's time means the same list arriving again is skipped by the check
		// above.
		changed(time);
	}

	private void put(String topicId, int sort) {
		ContentValues values = new ContentValues();
		values.put("id", topicId);
		values.put("sort", sort);
		getWritableDatabase().insertWithOnConflict("topic", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private int topSort() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(sort) FROM topic", null);
		try {
			// MAX over an empty table gives one row holding NULL, which reads as 0, so the first
			// topic gets sort 1.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private void changed(long time) {
		prefs.edit().putLong("change_time", time).commit();
	}
}
