/*
 * Creates a room through the creation screens, then has another account create a room with twelve
 * posts that arrive through IM. It opens that room from the room list, pulls to load its older
 * messages, receives a new post, and sends a message with an emoji. The room's settings are opened
 * last with a member list passed in. Pending work is driven by idling the main looper and by
 * waitFor on list sizes and statuses.
 */
package com.selnolix.qiniu.ui.im.group;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.im.ChatActivity;
import com.selnolix.qiniu.ui.im.ChatSettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: chat rooms. A room is created with members picked from the list; the rooms are listed; in one,
 * messages (text and emoji) go out and come in, older ones load on a pull, and an empty one is not sent;
 * the room's settings show its members.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Returns the data of the i-th message, counting from the first row after the header views.
	 */
	private static String row(ListView list, int i) {
		return ((ChatMessage) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getData();
	}

	/**
	 * Returns the data of every message of every data type in the uin's sync for type 256.
	 */
	private List<String> newTexts(int uin) throws Exception {
		JSONArray messages = ((JSONObject) backend.call(uin, "sync", "types", "256")).getJSONObject("256").getJSONArray("messages");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < messages.length(); i++) {
			texts.add(messages.getJSONObject(i).getString("data"));
		}
		return texts;
	}

	/**
	 * msg_type 3 with type_id set to the room id posts to that room, and nanoTime gives each post
	 * its own client_id.
	 */
	private void post(int uin, int room, String text) throws Exception {
		backend.call(uin, "sendMessage", "msg", new JSONObject().put("msg_type", 3).put("type_id", room).put("data_type", 1)
				.put("client_id", System.nanoTime()).put("data", text).toString());
	}

	@Test
	public void roomsAreCreatedListedAndChattedIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int me = backend.logIn("13800000001");
		int other = backend.server.accounts.register("13800000002", "secret").put("nick_name", "李清照").getInt("uin");
		backend.startIm(me);

		ChatRoomCreateActivity create = Robolectric.buildActivity(ChatRoomCreateActivity.class).setup().get();
		ExpandableListView members = (ExpandableListView) create.findViewById(android.R.id.list);
		// Runs the pending main-looper work so the member list has row views before one is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the member in the list's second child row, after which the subtitle counts one
		// selected.
		members.getChildAt(1).findViewById(R.id.add_flag).performClick();
		assertEquals("已选择1人", ((TextView) create.findViewById(R.id.subTitle)).getText().toString());
		create.findViewById(R.id.next_step).performClick();
		// The next step is started for a result, so it is read from the for-result queue.
		Intent next = shadowOf(create).getNextStartedActivityForResult().intent;
		ChatRoomCreateFinishActivity finish = Robolectric.buildActivity(ChatRoomCreateFinishActivity.class, next).setup().get();
		((EditText) finish.findViewById(R.id.et_chat_room_name)).setText("白酒研究小组");
		finish.findViewById(R.id.tv_title_next).performClick();
		waitFor(finish::isFinishing);
		// Naming the room and confirming finishes the screen with result code 1.
		assertEquals(1, shadowOf(finish).getResultCode());

		// Another user's room with me, where he has said 12 things already.
		int room = ((JSONObject) backend.call(other, "createChatRoom", "name", "周末复盘", "members", me + ",")).getInt("id");
		for (int i = 1; i <= 12; i++) {
			post(other, room, "第" + i + "条");
		}
		ChatMessageDao history = new ChatMessageDao(context, 3, room);
		// Waits until all 12 posts are stored locally under type 3 for this room.
		waitFor(() -> history.loadMessages(Long.MAX_VALUE, 20).size() == 12);
		history.close();

		ChatRoomListActivity list = Robolectric.buildActivity(ChatRoomListActivity.class).setup().get();
		ListView rooms = (ListView) list.findViewById(R.id.content_list);
		// The list shows 4 rows, and the click at header count + 3 opens the room named below.
		assertEquals(2 + 2, rows(rooms));
		shadowOf(rooms).performItemClick(rooms.getHeaderViewsCount() + 3);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("周末复盘", open.getStringExtra("title"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.msg_listView);
		// Only 10 of the 12 stored messages are loaded at first.
		assertEquals(10, rows(messages));
		// The pull gesture's listener is a private field, read by reflection so that a refresh can
		// be triggered directly.
		Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
		refresh.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) refresh.get(chat.findViewById(R.id.chat_swipe_layout))).onRefresh();
		// The refresh loads the 2 older messages, so the first row becomes the first post.
		waitFor(() -> rows(messages) == 12);
		assertEquals("第1条", row(messages, 0));

		post(other, room, "下周看好消费");
		// The new post arrives as the 13th row, at index 12.
		waitFor(() -> rows(messages) == 13);
		assertEquals("下周看好消费", row(messages, 12));

		EditText input = (EditText) chat.findViewById(R.id.input);
		View send = chat.findViewById(R.id.send);
		input.setText("同意");
		// The cursor goes after the two characters, so the emoji is appended at the end.
		input.setSelection(2);
		chat.findViewById(R.id.face_switch_btn).performClick();
		GridView emoji = (GridView) chat.findViewById(R.id.emoji_grid);
		emoji.performItemClick(null, 0, 0);
		assertEquals("同意😀", input.getText().toString());
		send.performClick();
		// The sent message is row index 13, and the wait lasts until its status is 0.
		waitFor(() -> rows(messages) == 14 && ((ChatMessage) messages.getItemAtPosition(messages.getHeaderViewsCount() + 13)).getStatus() == 0);
		input.setText("");
		// Empty input disables the send button, and the click after it adds no row, leaving 14.
		assertEquals(false, send.isEnabled());
		send.performClick();
		List<String> heard = newTexts(other);
		assertEquals("同意😀", heard.get(heard.size() - 1));
		assertEquals(14, rows(messages));

		// The room's settings list the members given to them.
		ArrayList<AnchorInfo> people = new ArrayList<>();
		// The member info, passed as a parcelable list, is what the settings screen shows.
		people.add(AnchorInfo.parse((JSONObject) backend.call(me, "userInfo", "ta", String.valueOf(other))));
		ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class,
				new Intent().putExtra("stockId", "600519").putParcelableArrayListExtra("members", people)).setup().get();
		ListView shown = (ListView) settings.findViewById(R.id.xlistview);
		assertEquals("李清照", ((AnchorInfo) shown.getItemAtPosition(shown.getHeaderViewsCount())).getNickname());
	}
}
