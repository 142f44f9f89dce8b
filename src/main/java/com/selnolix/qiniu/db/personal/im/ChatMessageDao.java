package com.selnolix.qiniu.db.personal.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录: the messages of one chat (a chat type and the user or room it is with), in a database of
 * its own, each as the JSON of {@link ChatMessage} keyed by its sender and client id.
 */
public class ChatMessageDao extends SQLiteOpenHelper {
	private static final String TAG = ChatMessageDao.class.getSimpleName();

	private final int msgType;
	private final long msgTypeID;

	public ChatMessageDao(Context context, int msgType, long msgTypeID) {
		super(context, "chat_message.db", null, 1);
		this.msgType = msgType;
		this.msgTypeID = msgTypeID;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (msg_key TEXT PRIMARY KEY, msg_type INTEGER, type_id INTEGER, "
				+ "ctime INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the message, replacing an earlier state of it.
	 */
	public void save(ChatMessage message) {
		ContentValues values = new ContentValues();
		values.put("msg_key", message.getSenderUin() + ":" + message.getClientID());
		values.put("msg_type", msgType);
		values.put("type_id", msgTypeID);
		values.put("ctime", message.getCreateTime());
		try {
			values.put("json", message.toJson().toString());
		} catch (JSONException e) {
			Logger2.error(TAG, "cannot store message: " + e);
			return;
		}
		getWritableDatabase().replace("message", null, values);
	}

	/**
	 * @return the latest count messages created before the time, oldest first
	 */
	public List<ChatMessage> loadMessages(long before, int count) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT json FROM message WHERE msg_type = ? AND type_id = ? AND ctime < ? ORDER BY ctime DESC LIMIT ?",
				new String[]{String.valueOf(msgType), String.valueOf(msgTypeID), String.valueOf(before),
						String.valueOf(count)});
		try {
			while (cursor.moveToNext()) {
				messages.add(ChatMessage.fromJson(new JSONObject(cursor.getString(0))));
			}
		} catch (JSONException e) {
			Logger2.error(TAG, "bad message: " + e);
		} finally {
			cursor.close();
		}
		Collections.reverse(messages);
		return messages;
	}
}
