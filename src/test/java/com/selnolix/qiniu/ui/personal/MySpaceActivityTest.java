package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My space: the user's profile and simulated trading figures from the stand-in; no holdings rank nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class MySpaceActivityTest {
	@Rule
	public Backend backend = new Backend();

	private String text(MySpaceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void spaceShowsTheUsersProfileAndFigures() throws Exception {
		int uin = backend.logIn("13800000001");
		backend.server.accounts.user(uin).put("nick_name", "老股民").put("signature", "价值投资");
		MySpaceActivity activity = Robolectric.setupActivity(MySpaceActivity.class);
		waitFor(() -> "老股民".equals(text(activity, R.id.tv_detail_name)));
		assertEquals("价值投资", text(activity, R.id.tv_signature));
		assertEquals("0.00%", text(activity, R.id.tv_detail_gain));
		assertEquals("0.00", text(activity, R.id.tv_detail_money));
		assertEquals("-", text(activity, R.id.tv_detail_rank_nation));
	}
}
