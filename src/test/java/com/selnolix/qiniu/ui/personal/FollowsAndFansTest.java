/*
 * Tests the follow and fan lists and the Me tab's counts against a LiveBackend. Follows are made
 * directly on the server with backend.call, then the list screens are opened and polled through
 * names. Unfollowing is driven by calling onContextItemSelected with a RoboMenuItem whose menu
 * info names the row. One test sends two such calls back to back to check that each removes the
 * row it named.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.ui.UserInfoFragment;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.testing.LiveBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: my follows and my fans from the Me tab, and unfollowing from the follows' menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndFansTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/** The list's users, without its header and footer. */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof AnchorInfo) {
				// Each name is followed by one space and the result trimmed, so two users give two
				// names split by a single space and an empty list gives an empty string.
				names.append(((AnchorInfo) list.getAdapter().getItem(i)).getNickname()).append(' ');
			}
		}
		return names.toString().trim();
	}

	@Test
	public void listsFollowsAndFansAndUnfollows() throws Exception {
		int me = backend.logIn("13800000001");
		// Following anchors 1 and 2 gives the two names checked below, in that order.
		backend.call(me, "follow", "ta", String.valueOf(backend.anchorUin(1)));
		backend.call(me, "follow", "ta", String.valueOf(backend.anchorUin(2)));
		int fan = backend.server.accounts.register("13800000002", "secret").put("nick_name", "股友小王").getInt("uin");
		backend.call(fan, "follow", "ta", String.valueOf(me));

		FansDetailViewActivity fans = Robolectric.setupActivity(FansDetailViewActivity.class);
		ListView fanList = (ListView) fans.findViewById(R.id.quotations_content_list);
		waitFor(() -> names(fanList).equals("股友小王"));

		FollowDetailActivity follows = Robolectric.setupActivity(FollowDetailActivity.class);
		ListView followList = (ListView) follows.findViewById(R.id.quotations_content_list);
		waitFor(() -> names(followList).equals("王守仁 李清照"));

		// The long press's menu: 取消关注 on the first row.
		follows.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Position 1 unfollows the first user because the list's header takes position 0;
				// the view argument is null, which the handler accepts.
				return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
			}
		});
		waitFor(() -> names(followList).equals("李清照"));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Reads the list back from the server, up to 10 entries from stop 0, to check that the
		// unfollow reached the server and not only the screen.
		JSONObject left = (JSONObject) backend.call(me, "followList", "type", "2", "ta", String.valueOf(me), "stop", "0", "count", "10");
		assertEquals(1, left.getJSONObject("data").getJSONArray("follows").length());
	}

	@Test
	public void anAnchorsMeTabCountsHisFollowsAndFans() throws Exception {
		// Logs in as the third anchor, who then follows the first two.
		int me = backend.logInAnchor(3);
		backend.call(me, "follow", "ta", String.valueOf(backend.anchorUin(1)));
		backend.call(me, "follow", "ta", String.valueOf(backend.anchorUin(2)));
		// Logging the fan in changes the current session, hence the anchor logs in again on the
		// next line.
		backend.call(backend.logIn("13800000002"), "follow", "ta", String.valueOf(me));
		backend.logInAnchor(3);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// his profile, stored as the log-in stores it
		RequestManager.getInstance(host).send(new SyncRequest(host, 1), null);
		FriendDao users = new FriendDao(host);
		waitFor(() -> users.queryUser(UserUtil.getUin(host)) != null);
		users.close();

		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserInfoFragment()).commit();
		// executePendingTransactions runs the commit at once, so the fragment's views exist for
		// findViewById.
		host.getSupportFragmentManager().executePendingTransactions();
		TextView fans = (TextView) host.findViewById(R.id.fans_num);
		TextView follows = (TextView) host.findViewById(R.id.follow_num);
		// The counts load asynchronously: one fan and two follows.
		waitFor(() -> "1".equals(fans.getText().toString()) && "2".equals(follows.getText().toString()));
	}

	@Test
	public void twoQuickUnfollowsRemoveTheRowsChosen() throws Exception {
		int me = backend.logIn("13800000001");
		for (int i = 1; i <= 3; i++) {
			backend.call(me, "follow", "ta", String.valueOf(backend.anchorUin(i)));
		}
		FollowDetailActivity follows = Robolectric.setupActivity(FollowDetailActivity.class);
		ListView followList = (ListView) follows.findViewById(R.id.quotations_content_list);
		// All three names must be loaded first, so the rows chosen below refer to the full list.
		waitFor(() -> names(followList).split(" ").length == 3);
		// Rows 1 and 2 remove the first two users, so the third name is kept to compare with what
		// remains.
		String third = names(followList).split(" ")[2];
		// Both unfollows are sent without a wait between them; each must remove the row it was
		// given, not a row shifted by the first removal.
		for (final int row : new int[]{1, 2}) {
			follows.onContextItemSelected(new RoboMenuItem(1) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					// row is final per iteration, so each anonymous item captures its own
					// position.
					return new AdapterView.AdapterContextMenuInfo(null, row, 0);
				}
			});
		}
		waitFor(() -> names(followList).split(" ").length == 1);
		assertEquals(third, names(followList));
	}
}
