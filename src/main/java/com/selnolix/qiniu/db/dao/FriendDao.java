package com.selnolix.qiniu.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户表: the users' profiles kept on the phone (the logged-in user's above all), in a database of
 * its own, each as the JSON of {@link UserInfo} by uin.
 */
public class FriendDao extends SQLiteOpenHelper {
	private static final String TAG = FriendDao.class.getSimpleName();

	public FriendDao(Context context) {
		super(context, "friend.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (uin TEXT PRIMARY KEY, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return null when no user of this uin is stored
	 */
	public UserInfo queryUser(String uin) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM user WHERE uin = ?", new String[]{uin});
		try {
			return cursor.moveToFirst() ? UserInfo.fromJson(new JSONObject(cursor.getString(0))) : null;
		} catch (JSONException e) {
			Logger2.error(TAG, "bad user " + uin + ": " + e);
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the user, replacing the one of the same uin.
	 */
	public void updateUser(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("uin", user.getUin());
		try {
			values.put("json", user.toJson().toString());
		} catch (JSONException e) {
			Logger2.error(TAG, "cannot store user " + user.getUin() + ": " + e);
			return;
		}
		getWritableDatabase().replace("user", null, values);
	}

	public void updateWeiboBound(String uin, boolean bound) {
		UserInfo user = queryUser(uin);
		if (user != null) {
			user.setWeiboBound(bound);
			updateUser(user);
		}
	}

	public void updateContactsUploaded(String uin, boolean uploaded) {
		UserInfo user = queryUser(uin);
		if (user != null) {
			user.setContactsUploaded(uploaded);
			updateUser(user);
		}
	}
}
