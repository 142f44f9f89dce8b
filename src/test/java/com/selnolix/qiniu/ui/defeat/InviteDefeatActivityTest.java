/*
 * Drives InviteDefeatActivity end to end with a LiveBackend rule: it makes two users friends of
 * the challenge creator, opens the invite screen for the new challenge, narrows the contact list
 * by search text, selects one friend and sends the invitation. The steps must run in this order,
 * since each screen state rests on the one before: the list must load before it is filtered, and a
 * friend must be selected before the first next tap shows the chosen heads.
 */
package com.selnolix.qiniu.ui.defeat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Inviting friends from the contact list to a challenge.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteDefeatActivityTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	@Test
	public void invitesTheFriendsChosen() throws Exception {
		int[] friends = {backend.logIn("13800005001"), backend.logIn("13800005002")};
		// A third user logs in but is never befriended, so the expected list of two rows leaves it
		// out.
		backend.logIn("13800005003");
		long id = DefeatSteps.create(backend, "13800005004", "600519", 1000);
		// DefeatSteps.create leaves the creator logged in, so the stored uin read here is the
		// creator's; reading it before create would give another user.
		int me = Integer.parseInt(UserUtil.getUin(RuntimeEnvironment.getApplication()));
		for (int friend : friends) {
			// Each friend sends a request and the creator accepts it, so both friendships exist
			// before the activity loads its contacts.
			backend.call(friend, "verify", "fin", String.valueOf(me), "text", "");
			backend.call(me, "acceptFriend", "fin", String.valueOf(friend));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteDefeatActivity.class).putExtra("defeat_id", id);
		InviteDefeatActivity activity = Robolectric.buildActivity(InviteDefeatActivity.class, intent).setup().get();

		ListView list = activity.findViewById(R.id.listview);
		// Both conditions must hold together: the list is shown and holds exactly the two friends.
		Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
		((EditText) activity.findViewById(R.id.et_search_content)).setText(String.valueOf(friends[1]));
		// Searching the second friend's uin as text narrows the list to one row, so position 0 is
		// that friend.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("已选中1好友", ((TextView) activity.findViewById(R.id.tv_invite_num)).getText().toString());

		// The first tap of the title's next button moves on to the message step, whose head row
		// holds one view per selected friend; the second tap sends and finishes the activity.
		activity.findViewById(R.id.tv_title_next).performClick();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_head)).getChildCount());
		((EditText) activity.findViewById(R.id.et_invite_msg)).setText("一起来");
		activity.findViewById(R.id.tv_title_next).performClick();
		Backend.waitFor(activity::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
