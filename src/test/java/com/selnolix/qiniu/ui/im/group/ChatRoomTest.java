package com.selnolix.qiniu.ui.im.group;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatRoomJsonParser;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.db.personal.im.ChatRoomDao;
import com.selnolix.qiniu.testing.LiveBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job: create a chat room with members picked from the list, and be in the rooms others make.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	@Test
	public void aRoomIsCreatedWithThePickedMembersAndAnotherUsersRoomArrivesWithItsMessages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int me = backend.logIn("13800000001");
		int other = backend.server.accounts.register("13800000002", "secret").getInt("uin");
		backend.startIm(me);

		ChatRoomCreateActivity create = Robolectric.buildActivity(ChatRoomCreateActivity.class).setup().get();
		ExpandableListView members = (ExpandableListView) create.findViewById(android.R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 2, members.getChildCount());
		members.getChildAt(1).findViewById(R.id.add_flag).performClick();
		assertEquals("已选择1人", ((TextView) create.findViewById(R.id.subTitle)).getText().toString());
		create.findViewById(R.id.next_step).performClick();
		Intent next = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("60237,", next.getStringExtra("intent_flag_members"));

		ChatRoomCreateFinishActivity finish = Robolectric.buildActivity(ChatRoomCreateFinishActivity.class, next).setup().get();
		((EditText) finish.findViewById(R.id.et_chat_room_name)).setText("白酒研究小组");
		finish.findViewById(R.id.tv_title_next).performClick();
		waitFor(finish::isFinishing);
		shadowOf(create).receiveResult(next, shadowOf(finish).getResultCode(), null);
		assertEquals(true, create.isFinishing());
		List<ChatRoomJsonParser> mine = new ChatRoomDao(context).getChatRooms();
		assertEquals("白酒研究小组", mine.get(0).getNick());

		// A room another user makes with me reaches my rooms, and so do its messages.
		JSONObject room = (JSONObject) backend.call(other, "createChatRoom", "name", "周末复盘", "members", me + ",");
		waitFor(() -> new ChatRoomDao(context).getArchivedChatRooms().size() == 1);
		backend.call(other, "sendMessage", "msg", new JSONObject().put("msg_type", 3).put("type_id", room.getInt("id"))
				.put("data_type", 1).put("client_id", 1).put("data", "下周看好消费").toString());
		ChatMessageDao history = new ChatMessageDao(context, 3, room.getInt("id"));
		waitFor(() -> history.loadMessages(Long.MAX_VALUE, 10).size() == 1);
		assertEquals("下周看好消费", history.loadMessages(Long.MAX_VALUE, 10).get(0).getData());
	}
}
