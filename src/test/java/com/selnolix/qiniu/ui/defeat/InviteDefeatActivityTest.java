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
	public Backend backend = new Backend();

	@Test
	public void invitesTheFriendsChosen() throws Exception {
		backend.logIn("13800005001");
		backend.logIn("13800005002");
		long id = DefeatSteps.create(backend, "13800005003", "600519", 1000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteDefeatActivity.class).putExtra("defeat_id", id);
		InviteDefeatActivity activity = Robolectric.buildActivity(InviteDefeatActivity.class, intent).setup().get();

		ListView friends = activity.findViewById(R.id.listview);
		Backend.waitFor(() -> friends.getVisibility() == View.VISIBLE && friends.getAdapter().getCount() == 2);
		((EditText) activity.findViewById(R.id.et_search_content)).setText("5002");
		Backend.waitFor(() -> friends.getAdapter().getCount() == 1);
		friends.performItemClick(null, 0, 0);
		assertEquals("已选中1好友", ((TextView) activity.findViewById(R.id.tv_invite_num)).getText().toString());

		activity.findViewById(R.id.tv_title_next).performClick();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_head)).getChildCount());
		((EditText) activity.findViewById(R.id.et_invite_msg)).setText("一起来");
		activity.findViewById(R.id.tv_title_next).performClick();
		Backend.waitFor(activity::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
