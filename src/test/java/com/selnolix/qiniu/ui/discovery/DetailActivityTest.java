/*
 * Opens DetailActivity for one user while another is logged in, and checks the follow button
 * through a follow, a reopen and an unfollow. Each visit reads the button label and taps, then
 * assertFans asks ApiClient2 for the fan count, polling because the server count may lag the tap.
 * The fans field is shared between fansOf's callback and assertFans.
 */
package com.selnolix.qiniu.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.personal.FollowFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A ranked user's detail: the user whose uin it was given, followed and unfollowed.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * -1 marks no answer yet; fansOf resets it before each request and waits until a callback sets
	 * it.
	 */
	private int fans = -1;

	/** Opens the user's detail, showing the label, taps the follow button the given times and leaves. */
	private void visit(int uin, String label, int taps, String toast) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("intent_uin_data", String.valueOf(uin));
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		DetailActivity activity = controller.get();
		TextView id = activity.findViewById(R.id.tv_id);
		// The id text is awaited because the user's data loads after setup; the label check that
		// follows depends on it.
		Backend.waitFor(() -> ("ID " + uin).equals(id.getText().toString()));
		assertEquals(label, ((TextView) activity.findViewById(R.id.ly_attention)).getText().toString());
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// The pager's third page must be the follow list.
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof FollowFragment);
		for (int i = 0; i < taps; i++) {
			activity.findViewById(R.id.ly_attention).performClick();
		}
		// The latest toast is checked even with zero taps, so on a reopen it still holds the toast
		// from the previous visit.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Destroying the controller leaves the screen before the fan count is checked and before
		// the next visit.
		controller.pause().stop().destroy();
	}

	/** Asks the stand-in for the user's fans until there are as many as expected. */
	private void assertFans(int uin, int expected) throws Exception {
		// Up to 20 tries 50 ms apart, about one second; the assertion then reports the last count
		// read.
		for (int i = 0; i < 20 && fansOf(uin) != expected; i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, fans);
	}

	private int fansOf(int uin) throws Exception {
		fans = -1;
		ApiClient2.getInstance(RuntimeEnvironment.getApplication()).fetchFansCount(String.valueOf(uin), new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				// optInt gives 0 for a missing field, which ends the wait as zero fans.
				fans = ((JSONObject) object).optJSONObject("data").optInt("fans_cnt");
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		Backend.waitFor(() -> fans >= 0);
		return fans;
	}

	@Test
	public void showsTheUserGivenAndFollowsAndUnfollows() throws Exception {
		// The first login is the user to view; the second makes the viewer a different user.
		int ranked = backend.logIn("13800006001");
		backend.logIn("13800006002");

		visit(ranked, "＋关注", 1, "您已成功关注");
		assertFans(ranked, 1);
		// The local follow table must record the follow as well as the server.
		Backend.waitFor(() -> new FollowDao(RuntimeEnvironment.getApplication()).isFollowed(ranked));
		// Reopened, the user reads as followed, and leaving with no tap keeps the follow.
		visit(ranked, "取消关注", 0, "您已成功关注");
		assertFans(ranked, 1);
		// One tap on a followed user unfollows, bringing the count back to zero.
		visit(ranked, "取消关注", 1, "取消关注成功");
		assertFans(ranked, 0);
	}
}
