/*
 * Checks the private chat's storage after a SyncRequest for data set 256 brings twelve messages of
 * one chat. ChatMessageDao pages the history backwards by creation time. RecentContactTable keeps
 * the chat's row in the recent table with an unread count, which the test reads with raw SQL.
 */
package com.selnolix.qiniu.db.personal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.model.sync.SyncRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The private chat's storage: each chat's history, paged back in time, and its unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStorageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a private message (msg_type 1) in the chat with user 10002. direct 1 marks an
	 * incoming message sent by 10002, any other value one sent by 10001, and the id serves as both
	 * times.
	 */
	private static JSONObject message(long id, int direct, String data) throws Exception {
		return new JSONObject().put("msg_id", id).put("client_id", id).put("msg_type", 1).put("type_id", 10002)
				.put("data_type", 1).put("direct", direct).put("sender", direct == 1 ? 10002 : 10001)
				.put("sender_name", "李清照").put("push_title", "李清照").put("data", data).put("ctime", id).put("utime", id);
	}

	private int unread(String type, String key) {
		RecentContactTable table = new RecentContactTable(context);
		Cursor cursor = table.getReadableDatabase().rawQuery("SELECT unread_count, message FROM recent WHERE type = ? AND key = ?",
				new String[] {type, key});
		try {
			// -1 means the chat has no row in the recent table.
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
			table.close();
		}
	}

	@Test
	public void receivedMessagesAreKeptAndCountUnreadUntilTheChatIsRead() throws Exception {
		JSONArray messages = new JSONArray();
		for (int i = 1; i <= 12; i++) {
			// Messages 1 to 11 are incoming and message 12 is outgoing, so eleven count as unread.
			messages.put(message(i, i == 12 ? -1 : 1, "第" + i + "条"));
		}
		new SyncRequest(context, 256).apply(new JSONObject().put("256", new JSONObject().put("messages", messages)));
		assertEquals(11, unread("1", "10002"));

		ChatMessageDao history = new ChatMessageDao(context, 1, 10002);
		// Ten per page with Long.MAX_VALUE as the bound gives the newest ten, messages 3 to 12,
		// ordered oldest first.
		List<ChatMessage> latest = history.loadMessages(Long.MAX_VALUE, 10);
		assertEquals("第3条", latest.get(0).getData());
		assertEquals("第12条", latest.get(9).getData());
		// Using message 3's creation time as the bound gives only the two older messages, 1 and 2.
		List<ChatMessage> older = history.loadMessages(latest.get(0).getCreateTime(), 10);
		assertEquals(2, older.size());
		assertEquals("第1条", older.get(0).getData());

		RecentContactTable recent = new RecentContactTable(context);
		// update with 7 for this chat is expected to set its unread count to 0.
		recent.update(7, "1", "10002");
		assertEquals(0, unread("1", "10002"));
		// A newly inserted contact is expected to start with an unread count of 0.
		recent.insert(10003, "张衡");
		recent.insert(10002, "李清照");
		assertEquals(0, unread("1", "10003"));
		recent.close();
	}
}
