/*
 * Stores the user's chat rooms in their own database, one row per room id, holding the creator's
 * uin and the room's full JSON. save upserts a single room, and replaceAll swaps the whole set
 * inside one transaction. The two getters split the rows by whether the creator is the current
 * user, and they parse each JSON back into a ChatRoomJsonParser.
 */
package com.selnolix.qiniu.db.personal.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.chat.data.ChatRoomJsonParser;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组: the chat rooms the user is in, in a database of its own, each as the back end's JSON of it
 * (see {@link com.selnolix.qiniu.ChatRoom}) with its creator.
 */
public class ChatRoomDao extends SQLiteOpenHelper {
	private static final String TAG = ChatRoomDao.class.getSimpleName();

	private final Context context;

	public ChatRoomDao(Context context) {
		super(context, "chat_room.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE room (id INTEGER PRIMARY KEY, cuin INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(JSONObject room) {
		ContentValues values = new ContentValues();
		// optLong gives 0 when the key is absent, so a room without an id is stored under id 0 and
		// replaces any other such room.
		values.put("id", room.optLong("id"));
		values.put("cuin", room.optLong("cuin"));
		values.put("json", room.toString());
		getWritableDatabase().replace("room", null, values);
	}

	/**
	 * Keeps just these rooms.
	 */
	public void replaceAll(JSONArray rooms) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("room", null, null);
			for (int i = 0; i < rooms.length(); i++) {
				// save fetches the writable database again, and SQLiteOpenHelper hands back the
				// same open database, so these writes join the transaction; a JSONException here
				// rolls back the delete and leaves the old rooms.
				save(rooms.getJSONObject(i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return the rooms the user created
	 */
	public List<ChatRoomJsonParser> getChatRooms() {
		return query("cuin = ?");
	}

	/**
	 * @return the rooms the user was added to
	 */
	public List<ChatRoomJsonParser> getArchivedChatRooms() {
		return query("cuin != ?");
	}

	private List<ChatRoomJsonParser> query(String where) {
		List<ChatRoomJsonParser> rooms = new ArrayList<ChatRoomJsonParser>();
		// The one bind argument is the current user's uin from UserUtil, compared against each
		// row's cuin by the clause the caller chose.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM room WHERE " + where + " ORDER BY id",
				new String[]{UserUtil.getUin(context)});
		try {
			while (cursor.moveToNext()) {
				ChatRoomJsonParser room = new ChatRoomJsonParser();
				ChatRoomJsonParser.fillFromJson(room, new JSONObject(cursor.getString(0)));
				rooms.add(room);
			}
		} catch (JSONException e) {
			// A row that fails to parse ends the loop, and the rooms read before it are still
			// returned.
			Logger2.error(TAG, "bad room: " + e);
		} finally {
			cursor.close();
		}
		return rooms;
	}
}
