/*
 * Keeps the followed users in their own database, one row per uin with a nickname. Single follows
 * and unfollows go through insert and delete. A full list from the back end replaces everything
 * through replaceAll. isFollowed and getCount answer from whatever rows are present.
 */
package com.selnolix.qiniu.db.personal.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.Contacts;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关注表: the users the current user follows, by uin, in a database of its own.
 */
public class FollowDao extends SQLiteOpenHelper {

	public FollowDao(Context context) {
		super(context, "follow.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE follow (uin INTEGER PRIMARY KEY, nick TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(Contacts contact) {
		ContentValues values = new ContentValues();
		values.put("uin", contact.getContactsID());
		values.put("nick", contact.getNick());
		// replace makes a second insert for the same uin overwrite its nick instead of failing.
		getWritableDatabase().replace("follow", null, values);
	}

	/**
	 * Keeps these users, each {"uin","nick_name"}, as the followed ones in place of those kept before.
	 */
	public void replaceAll(JSONArray users) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("follow", null, null);
			for (int i = 0; i < users.length(); i++) {
				ContentValues values = new ContentValues();
				// getLong throws when an entry has no uin, which ends the transaction
				// unsuccessfully and keeps the previous rows, while a missing nick_name is stored
				// as an empty string. A uin repeated in the array fails its insert, which returns
				// -1 without throwing, so the first nick stays.
				values.put("uin", users.getJSONObject(i).getLong("uin"));
				values.put("nick", users.getJSONObject(i).optString("nick_name"));
				db.insert("follow", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(long uin) {
		getWritableDatabase().delete("follow", "uin = ?", new String[]{String.valueOf(uin)});
	}

	public boolean isFollowed(long uin) {
		return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM follow WHERE uin = ?",
				new String[]{String.valueOf(uin)}) > 0;
	}

	/**
	 * @return how many users are followed
	 */
	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "follow");
	}
}
