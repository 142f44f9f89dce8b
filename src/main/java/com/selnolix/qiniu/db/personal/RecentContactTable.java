package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.selnolix.qiniu.chat.data.ChatMessage;

/**
 * 最近联系人: one row per chat (its type and the user or room it is with), the fields of
 * {@link com.selnolix.qiniu.chat.data.SessionSummary} in its columns: the last message, when it came
 * and how many came unread.
 */
public class RecentContactTable extends SQLiteOpenHelper {

	private static final String[] COLUMNS = {"_id", "type", "key", "sub_type", "title", "message", "update_time",
			"unread_count"};

	public RecentContactTable(Context context) {
		super(context, "recent_contact.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, key TEXT, sub_type TEXT, "
				+ "title TEXT, message TEXT, update_time INTEGER, unread_count INTEGER DEFAULT 0, UNIQUE (type, key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Resets a count of the chat's row: column 7 is its unread count, reset when the chat is read.
	 */
	public void update(int column, String type, String key) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[column], 0);
		getWritableDatabase().update("recent", values, "type = ? AND key = ?", new String[]{type, key});
	}

	/**
	 * Makes the message the chat's last one and adds to its unread count.
	 */
	public void save(ChatMessage message, int unread) {
		String type = String.valueOf(message.getMsgType());
		String key = String.valueOf(message.getMsgTypeID());
		String title = TextUtils.isEmpty(message.getPushTitle()) ? message.getSenderName() : message.getPushTitle();
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT OR IGNORE INTO recent (type, key, sub_type) VALUES (?, ?, '0')", new Object[]{type, key});
		db.execSQL("UPDATE recent SET title = ?, message = ?, update_time = ?, unread_count = unread_count + ? "
				+ "WHERE type = ? AND key = ?", new Object[]{title, message.getData(), message.getUpdateTime(), unread, type, key});
	}

	/**
	 * Adds a private chat with a new friend.
	 */
	public void insert(long uin, String name) {
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO recent (type, key, sub_type, title, update_time) VALUES (1, ?, '0', ?, ?)",
				new Object[]{String.valueOf(uin), name, System.currentTimeMillis()});
	}
}
