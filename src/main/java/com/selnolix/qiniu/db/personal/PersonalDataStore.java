package com.selnolix.qiniu.db.personal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 个人数据库: the database of the user's own data on the phone, with the tables of {@link PhotoDao} (his album)
 * and {@link FansTable} (his fans). MainActivity closes it when it ends.
 */
public class PersonalDataStore extends SQLiteOpenHelper {
	private static PersonalDataStore instance;

	private PersonalDataStore(Context context) {
		super(context, "personal.db", null, 1);
	}

	public static synchronized PersonalDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new PersonalDataStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE photo (original INTEGER, is_head INTEGER)");
		db.execSQL("CREATE TABLE fans (uin INTEGER PRIMARY KEY, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
