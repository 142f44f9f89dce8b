/*
 * Makes two accounts friends through backend calls, starts IM for one of them, and has the other
 * send a message. The test waits for the phone's recent-contact table to count that message as
 * unread. It then opens the chat from the contacts list, checks that the count drops to 0, sends a
 * reply, and reads the reply from the friend's sync. Last, it checks that both messages are kept
 * in the local message store.
 */
package com.selnolix.qiniu.ui.im;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.db.personal.RecentContactTable;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.personal.ContactActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: a private chat between two friends, opened from the contacts, kept on the phone with its unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Reads the unread count of the private contact with this uin, or -1 while no row exists, so
	 * waiting for 1 also waits for the row to appear. The cursor and the table are closed in
	 * finally on every path.
	 */
	private int unread(Context context, int uin) {
		RecentContactTable table = new RecentContactTable(context);
		Cursor cursor = table.getReadableDatabase().rawQuery("SELECT unread_count FROM recent WHERE type = 1 AND key = ?",
				new String[] {String.valueOf(uin)});
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
			table.close();
		}
	}

	@Test
	public void aFriendsMessagesArriveUnreadAndTheReplyReachesHim() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int me = backend.logIn("13800000001");
		int other = backend.server.accounts.register("13800000002", "secret").put("nick_name", "李清照").getInt("uin");
		// A request from the other account and its acceptance make the two friends before any
		// message is sent.
		backend.call(other, "verify", "fin", String.valueOf(me), "text", "");
		backend.call(me, "acceptFriend", "fin", String.valueOf(other));
		backend.startIm(me);
		// msg_type 1 with type_id set to my uin addresses the message to me.
		backend.call(other, "sendMessage", "msg", new JSONObject().put("msg_type", 1).put("type_id", me).put("data_type", 1)
				.put("client_id", 1).put("data", "在吗").toString());
		waitFor(() -> unread(context, other) == 1);

		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView friends = (ListView) contacts.findViewById(R.id.list);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		// Robolectric's shadow click on the only friend row.
		shadowOf(friends).performItemClick(0);
		Intent open = shadowOf(contacts).getNextStartedActivity();
		assertEquals("李清照", open.getStringExtra("title"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.msg_listView);
		// The first message row follows the list's header views.
		assertEquals("在吗", ((ChatMessage) messages.getItemAtPosition(messages.getHeaderViewsCount())).getData());
		// Opening the chat is expected to bring the unread count back to 0.
		waitFor(() -> unread(context, other) == 0);

		((EditText) chat.findViewById(R.id.input)).setText("在，看好白酒");
		chat.findViewById(R.id.send).performClick();
		// The reply is the second row, and the wait lasts until its status is 0.
		waitFor(() -> ((ChatMessage) messages.getItemAtPosition(messages.getHeaderViewsCount() + 1)).getStatus() == 0);
		JSONArray heard = ((JSONObject) backend.call(other, "sync", "types", "256")).getJSONObject("256").getJSONArray("messages");
		// The last synced message is taken as the reply, and its type_id is my uin as the sender.
		JSONObject reply = heard.getJSONObject(heard.length() - 1);
		assertEquals("在，看好白酒", reply.getString("data"));
		assertEquals(me, reply.getInt("type_id"));
		// The chat is finished before the stored messages are read back.
		chat.finish();
		ChatMessageDao kept = new ChatMessageDao(context, 1, other);
		// Long.MAX_VALUE as the upper bound loads the newest entries, up to 10, and both the
		// incoming message and the reply are there.
		assertEquals(2, kept.loadMessages(Long.MAX_VALUE, 10).size());
		kept.close();
	}
}
