package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 联系人: the user's friends as last fetched, in a database of their own, each as the JSON of
 * {@link UserInfo2}, in the order of their index text.
 */
public class ContactDao extends SQLiteOpenHelper {
	private static final String TAG = ContactDao.class.getSimpleName();

	public ContactDao(Context context) {
		super(context, "contact.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contact (uin TEXT PRIMARY KEY, sort_key TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Keeps just these friends.
	 */
	public void replaceAll(List<UserInfo2> friends) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("contact", null, null);
			for (UserInfo2 friend : friends) {
				ContentValues values = new ContentValues();
				values.put("uin", friend.getUin());
				values.put("sort_key", friend.getItemForIndex());
				values.put("json", friend.toJson().toString());
				db.insert("contact", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds every friend to the list.
	 */
	public void queryAll(List contacts) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM contact ORDER BY sort_key", null);
		try {
			while (cursor.moveToNext()) {
				contacts.add(new UserInfo2(new JSONObject(cursor.getString(0))));
			}
		} catch (JSONException e) {
			Logger2.error(TAG, "bad contact: " + e);
		} finally {
			cursor.close();
		}
	}
}
