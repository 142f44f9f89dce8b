package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.chat.data.ChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金消息: the messages about the combinations the user follows (their changes), delivered with the sync call's data
 * set 2048 as the JSON of ChatMessage with msg_type 5, type_id the combination's id, push_title its name and data
 * the text.
 */
public class PersonalMsgStore extends SQLiteOpenHelper {

	public PersonalMsgStore(Context context) {
		super(context, "portfolio_msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (msg_id INTEGER PRIMARY KEY, portfolio_id INTEGER, time INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(JSONArray messages) throws JSONException {
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("msg_id", message.getLong("msg_id"));
			values.put("portfolio_id", message.getLong("type_id"));
			values.put("time", message.getLong("ctime"));
			values.put("json", message.toString());
			getWritableDatabase().insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** Every message, newest first. */
	public List<ChatMessage> getMessages() {
		return query(null);
	}

	protected List<ChatMessage> query(Long portfolioId) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		String order = " ORDER BY time DESC, msg_id DESC";
		Cursor cursor = portfolioId == null ? getReadableDatabase().rawQuery("SELECT json FROM message" + order, null)
				: getReadableDatabase().rawQuery("SELECT json FROM message WHERE portfolio_id = ?" + order,
						new String[]{portfolioId.toString()});
		try {
			while (cursor.moveToNext()) {
				messages.add(ChatMessage.fromJson(new JSONObject(cursor.getString(0))));
			}
		} catch (JSONException e) {
			// a row is only written from valid JSON
		} finally {
			cursor.close();
		}
		return messages;
	}
}
