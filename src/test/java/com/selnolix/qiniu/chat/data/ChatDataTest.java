/*
 * Checks the live chat's data path. SysCmdParser turns JSON into a typed command, and
 * ExpandableContacts.parseList turns a JSON array into contacts. A SyncRequest applied to a sync
 * answer hands each room's messages to the listener that MessageDispatcher holds for that room,
 * and stores the chat history. The sync test registers its listeners before applying the answer
 * and removes them at the end, because MessageDispatcher.getInstance() gives one dispatcher that
 * lives beyond the test.
 */
package com.selnolix.qiniu.chat.data;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selnolix.qiniu.chat.data.listener.ImItemListener;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.model.sync.SyncRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live chat's data: system commands, online users, and the messages a sync brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDataTest {

	@Test
	public void parsesTheOnlineCountCommandOnly() {
		SysCmd command = SysCmdParser.parse("{\"sys_cmd\":100102,\"onlines_cnt\":7}");
		assertEquals(100102, command.getCmdType());
		assertEquals(7, ((OnlineCountCmd) command).getOnlineCount());
		// Only the online-count command is parsed: command 100103 gives null, and so does text
		// that is not JSON.
		assertNull(SysCmdParser.parse("{\"sys_cmd\":100103}"));
		assertNull(SysCmdParser.parse("在线"));
	}

	@Test
	public void parsesOnlineUsersUpToABadEntry() throws Exception {
		// The second entry is a plain string, so parsing is expected to stop there: the
		// valid-looking third object is not returned, which leaves one contact.
		JSONArray users = new JSONArray().put(new JSONObject().put("uin", 10002).put("nick_name", "李清照").put("thumb", 5))
				.put("坏").put(new JSONObject().put("uin", 10003));
		List<ExpandableContacts> list = ExpandableContacts.parseList(users);
		assertEquals(1, list.size());
		assertEquals(10002, list.get(0).getContactsID());
		assertEquals("李清照", list.get(0).getNick());
		// A null array gives an empty list, not null.
		assertEquals(0, ExpandableContacts.parseList(null).size());
	}

	/**
	 * Builds a message of msg_type 4 for the room in type_id. msg_id, client_id and both times all
	 * take the id, so the messages order by id.
	 */
	private static JSONObject message(long id, int room, int dataType, String data) throws Exception {
		return new JSONObject().put("msg_id", id).put("client_id", id).put("msg_type", 4).put("type_id", room)
				.put("data_type", dataType).put("sender", 10002).put("data", data).put("ctime", id).put("utime", id);
	}

	@Test
	public void aSyncKeepsTheChatAndGivesEachRoomItsMessages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ChatMessage> room1 = new CopyOnWriteArrayList<>();
		List<ChatMessage> room2 = new CopyOnWriteArrayList<>();
		ImItemListener listener1 = items -> room1.addAll(items);
		ImItemListener listener2 = items -> room2.addAll(items);
		MessageDispatcher.getInstance().registerListener(4, 1, listener1);
		MessageDispatcher.getInstance().registerListener(4, 2, listener2);
		// Message 3 has data_type 1001 and carries an online-count command, so room 1 is expected
		// to receive two items: the text and the command.
		JSONArray messages = new JSONArray().put(message(1, 1, 1, "大家好")).put(message(2, 2, 1, "开盘了"))
				.put(message(3, 1, 1001, "{\"sys_cmd\":100102,\"onlines_cnt\":2}"));
		new SyncRequest(context, 256).apply(new JSONObject().put("256", new JSONObject().put("messages", messages)));
		// Delivery may come off the test thread, hence the copy-on-write lists and the wait.
		waitFor(() -> room1.size() == 2 && room2.size() == 1);
		assertEquals("大家好", room1.get(0).getData());
		assertEquals("开盘了", room2.get(0).getData());
		ChatMessageDao history = new ChatMessageDao(context, 4, 1);
		// Long.MAX_VALUE as the time bound loads the newest page; finding one stored row shows the
		// command message is not kept in the history.
		assertEquals(1, history.loadMessages(Long.MAX_VALUE, 10).size());
		history.close();
		MessageDispatcher.getInstance().unregisterListener(listener1);
		MessageDispatcher.getInstance().unregisterListener(listener2);
	}
}
