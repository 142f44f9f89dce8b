/*
 * Tests the anchor ranking both through AnchorLeaderboardActivity and directly through
 * AnchorService.requestAnchorRank. Users log in and follow anchors through the LiveBackend rule to
 * set fan counts, then the screen's top three and the paged service answers are checked against
 * those counts.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.personal.PreviewOthersInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The anchor leaderboard: the anchors ranked by their fans, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorLeaderboardTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Logs the user in and has that uin follow the anchor, giving the anchor one more fan.
	 */
	private void follow(String phone, int anchor) throws Exception {
		backend.call(backend.logIn(phone), "follow", "ta", String.valueOf(anchor));
	}

	@Test
	public void theMostFollowedAnchorsLeadAndOpenTheirProfile() throws Exception {
		// Anchor 3 gets two fans and anchor 2 one, so anchor 3 should lead with a count of 2.
		follow("13800000101", backend.anchorUin(3));
		follow("13800000102", backend.anchorUin(3));
		follow("13800000103", backend.anchorUin(2));
		AnchorLeaderboardActivity activity = Robolectric.buildActivity(AnchorLeaderboardActivity.class).setup().get();
		TextView first = (TextView) activity.findViewById(R.id.num_1_name);
		// The leader's name is awaited because the ranking loads after setup; the other slots are
		// read once it has arrived.
		waitFor(() -> "张衡".equals(first.getText().toString()));
		assertEquals("2", ((TextView) activity.findViewById(R.id.num_1_number)).getText().toString());
		assertEquals("李清照", ((TextView) activity.findViewById(R.id.num_2_name)).getText().toString());
		assertEquals("王守仁", ((TextView) activity.findViewById(R.id.num_3_name)).getText().toString());

		// Tapping the leader's photo opens the profile screen with a LiveInfo whose uin is anchor
		// 3's.
		activity.findViewById(R.id.num_1_photo).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewOthersInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(backend.anchorUin(3), ((LiveInfo) intent.getSerializableExtra("intent_flag_is_live")).getUin());
	}

	@Test
	public void pagesFollowEachOtherInTheRankingsOrder() throws Exception {
		// With one fan on anchor 2 alone, anchor 2 ranks first and the fanless anchors follow by
		// uin.
		follow("13800000104", backend.anchorUin(2));
		JSONArray[] pages = new JSONArray[2];
		for (int page = 0; page < 2; page++) {
			final int slot = page;
			// Both pages of size 2 are requested at once; each callback writes its own slot, so
			// the order of arrival does not matter.
			AnchorService.getInstance(RuntimeEnvironment.getApplication()).requestAnchorRank(page, 2, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					pages[slot] = ((JSONObject) object).optJSONArray("data");
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}
		// A failed request leaves its slot null, so the wait ends only once both pages have
		// succeeded.
		waitFor(() -> pages[0] != null && pages[1] != null);
		assertEquals(2, pages[0].length());
		// Page 0 holds two anchors and page 1 the remaining one, three anchors ranked in all.
		assertEquals(1, pages[1].length());
		assertEquals(backend.anchorUin(2), pages[0].getJSONObject(0).getInt("uin"));
		assertEquals(1, pages[0].getJSONObject(0).getInt("fans_cnt"));
		// Anchors with as many fans keep the order of their uins.
		assertEquals(backend.anchorUin(1), pages[0].getJSONObject(1).getInt("uin"));
		// Anchor 3 lands on page 1 because it ties with anchor 1 at no fans and comes after it by
		// uin.
		assertEquals(backend.anchorUin(3), pages[1].getJSONObject(0).getInt("uin"));
	}
}
