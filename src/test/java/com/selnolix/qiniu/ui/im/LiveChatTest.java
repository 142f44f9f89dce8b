package com.selnolix.qiniu.ui.im;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.live.LiveStudentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job: chat in a live room, and see who is in it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	private final List<View> pops = new ArrayList<>();

	/** The texts the chat pop-up has shown (each slides through and goes). */
	private List<String> popped() {
		List<String> texts = new ArrayList<>();
		for (View pop : pops) {
			texts.add(((TextView) pop.findViewById(R.id.txt_msg_chat_pop)).getText().toString());
		}
		return texts;
	}

	/** The text messages the user uin has not fetched yet. */
	private List<String> newTexts(int uin) throws Exception {
		JSONArray messages = ((JSONObject) backend.call(uin, "sync", "types", "256")).getJSONObject("256").getJSONArray("messages");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getInt("data_type") == 1) {
				texts.add(messages.getJSONObject(i).getString("data"));
			}
		}
		return texts;
	}

	@Test
	public void messagesReachTheOtherMembersAndTheMembersAreListed() throws Exception {
		int viewer = backend.logIn("13800000001");
		int other = backend.server.accounts.register("13800000002", "secret").getInt("uin");
		backend.startIm(viewer);
		LiveInfo room = LiveInfo.fromJson(backend.room(viewer, 3));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStudentActivity.class).putExtra("intent_flag_is_live", room);
		LiveStudentActivity watching = Robolectric.buildActivity(LiveStudentActivity.class, intent).setup().get();
		waitFor(() -> backend.room(viewer, 3).optInt("online_cnt") == 1);
		((ViewGroup) watching.findViewById(R.id.chat_pop_window)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				pops.add(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		backend.call(other, "joinRoom", "room_id", "3");

		// Another member's message pops up on the viewer's screen.
		backend.call(other, "sendMessage", "msg", new JSONObject().put("msg_type", 4).put("type_id", 3).put("data_type", 1)
				.put("client_id", 1).put("data", "大家好").toString());
		waitFor(() -> popped().contains("大家好"));
		// The sender fetches none of his own: he has it from his send's answer.
		assertEquals(List.of(), newTexts(other));

		// The viewer's message reaches the other member; an empty one is not sent.
		EditText input = (EditText) watching.findViewById(R.id.input);
		View send = watching.findViewById(R.id.send);
		input.setText("能讲讲宁德时代吗");
		send.performClick();
		waitFor(() -> popped().contains("能讲讲宁德时代吗"));
		input.setText("");
		assertEquals(false, send.isEnabled());
		send.performClick();
		assertEquals(List.of("能讲讲宁德时代吗"), newTexts(other));
		// It pops up once: no copy of it comes back among the room's later messages.
		backend.call(other, "sendMessage", "msg", new JSONObject().put("msg_type", 4).put("type_id", 3).put("data_type", 1)
				.put("client_id", 2).put("data", "同问").toString());
		waitFor(() -> popped().contains("同问"));
		assertEquals(1, Collections.frequency(popped(), "能讲讲宁德时代吗"));

		// The room's chat screen lists the three messages and both members.
		LiveChatActivity chat = Robolectric.buildActivity(LiveChatActivity.class,
				new Intent().putExtra("intent_flag_is_live", room)).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.msg_listView);
		assertEquals(3, rows(messages));
		chat.findViewById(R.id.tab_members).performClick();
		waitFor(() -> chat.findViewById(R.id.list) != null && ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount() == 2 + 2);
		assertEquals("在线(2)", ((TextView) chat.findViewById(R.id.tab_members)).getText().toString());
	}
}
