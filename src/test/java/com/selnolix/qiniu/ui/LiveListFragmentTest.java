/*
 * Hosts LiveListFragment and checks the Live tab against the in-process server. The list first
 * shows the rooms that AnchorCacheStore holds under key 1, and the server's three rooms then
 * replace them. Publishing a stream over a raw socket makes the first room live, and a pull
 * gesture reloads the list to show that. With anchor 2 logged in, clicking the first room opens
 * LiveStudentActivity and clicking the second opens LiveOperationMainActivity.
 */
package com.selnolix.qiniu.ui;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.cache.AnchorCacheStore;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.live.LiveOperationMainActivity;
import com.selnolix.qiniu.ui.live.LiveStudentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

/**
 * Job: browse the live rooms on the Live tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListFragmentTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Commits the transaction and runs it at once so that the list view can be found.
	 */
	private XListView show() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveListFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return (XListView) activity.findViewById(R.id.mic_detail);
	}

	/**
	 * The rooms start at adapter position 1, so room index r is item r + 1; room 0, for example,
	 * is item 1.
	 */
	private static String theme(XListView list, int room) {
		ListAdapter adapter = list.getAdapter();
		return ((LiveInfo) adapter.getItem(room + 1)).getTheme();
	}

	/** A finger pulls the list down from its top: the first move scrolls the header in, the next one pulls it. */
	static void pull(XListView list) {
		// The events run from 0 to 20 ms with y at 10, 300 and 600: the first move scrolls the
		// header in, the second pulls it, and the up releases it.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 15, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void showsCachedRoomsThenTheServersAndOpensARoomByItsAnchor() throws Exception {
		// Seeds the cache with one room so that the first frame comes from it, before the server
		// answers.
		new AnchorCacheStore(RuntimeEnvironment.getApplication()).save(1L, new JSONObject().put("list",
				new JSONArray().put(new JSONObject().put("room_id", 9).put("theme", "昨天的直播"))));
		int anchor = backend.logInAnchor(2);
		XListView list = show();
		// Read before any looper run, so only the cache can have supplied this theme.
		assertEquals("昨天的直播", theme(list, 0));
		// The count is the server's three rooms plus two rows that are not rooms.
		waitFor(() -> list.getAdapter().getCount() == 2 + 3);
		assertEquals("白酒板块复盘", theme(list, 0));
		TextView state = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.live_is_play_text);
		// The first room is not live yet.
		assertEquals("直播已结束", state.getText().toString());

		// A pull reloads the list: the first room has gone live meanwhile.
		Socket stream = backend.publish("wangshouren");
		// Publishing the first room's stream makes the server mark the room live with state 3;
		// this waits until the server's list shows it.
		waitFor(() -> backend.room(anchor, 1).optInt("live_state") == 3);
		// The list was not told of the change; only the pull's reload brings state 3 in.
		pull(list);
		waitFor(() -> ((LiveInfo) list.getAdapter().getItem(1)).getLiveState() == 3);
		// Closing the socket ends the publish.
		stream.close();

		list.performItemClick(null, 1, 0);
		Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveStudentActivity.class.getName(), watch.getComponent().getClassName());
		// The viewer screen receives the room as a serialized LiveInfo extra.
		assertEquals(1, ((LiveInfo) watch.getSerializableExtra("intent_flag_is_live")).getRoomId());
		list.performItemClick(null, 2, 0);
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveOperationMainActivity.class.getName(), broadcast.getComponent().getClassName());
	}
}
