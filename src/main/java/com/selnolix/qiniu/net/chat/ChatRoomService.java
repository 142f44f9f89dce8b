/*
 * Asks the back end to create a discussion group and turns its answer into two things: a row
 * stored through ChatRoomDao and a ChatRoomJsonParser filled from the same JSON, which the
 * callback receives. One lazily created instance serves every caller.
 */
package com.selnolix.qiniu.net.chat;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.chat.data.ChatRoomJsonParser;
import com.selnolix.qiniu.db.personal.im.ChatRoomDao;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONObject;

/**
 * 讨论组: createChatRoom {name, introduce, members (uins, each followed by a comma), type} answers the
 * room's JSON (see {@link com.selnolix.qiniu.ChatRoom}), which is kept in ChatRoomDao.
 */
public class ChatRoomService {
	private static ChatRoomService instance;

	private final Context context;

	private ChatRoomService(Context context) {
		// Only the application context is kept, so the shared instance does not hold on to the
		// activity that first asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized ChatRoomService getInstance(Context context) {
		if (instance == null) {
			instance = new ChatRoomService(context);
		}
		return instance;
	}

	public void create(String name, String introduce, String members, int type, final ResponseCallback callback) {
		RequestManager.getInstance(context).request("createChatRoom", params("name", name, "introduce", introduce, "members",
				members, "type", type), new RequestManager.Converter(callback) {
			@Override
			protected Object convert(JSONObject data) {
				// The DAO is opened for this one save and closed right after, so no database
				// handle outlives the conversion.
				ChatRoomDao rooms = new ChatRoomDao(context);
				rooms.save(data);
				rooms.close();
				ChatRoomJsonParser room = new ChatRoomJsonParser();
				ChatRoomJsonParser.fillFromJson(room, data);
				return room;
			}
		});
	}
}
