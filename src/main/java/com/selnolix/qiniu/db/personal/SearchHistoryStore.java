package com.selnolix.qiniu.db.personal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史: the stocks the user picked from searches.
 */
public class SearchHistoryStore extends SQLiteOpenHelper {

	public SearchHistoryStore(Context context) {
		super(context, "search_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (code TEXT, name TEXT, type INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void clearAll() {
		getWritableDatabase().delete("history", null, null);
	}
}
