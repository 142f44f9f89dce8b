package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝表: the users who follow the logged-in user, in the fans table of {@link PersonalDataStore}.
 */
public class FansTable {
	private final PersonalDataStore store;

	public FansTable(Context context) {
		store = PersonalDataStore.getInstance(context);
	}

	/**
	 * @return how many fans the user has
	 */
	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "fans");
	}

	/**
	 * Keeps these fans, the JSON of each user with his "uin", in place of those kept before.
	 */
	public void replaceAll(JSONArray fans) throws JSONException {
		SQLiteDatabase db = store.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("fans", null, null);
			for (int i = 0; i < fans.length(); i++) {
				JSONObject fan = fans.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("uin", fan.getLong("uin"));
				values.put("json", fan.toString());
				db.insert("fans", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
