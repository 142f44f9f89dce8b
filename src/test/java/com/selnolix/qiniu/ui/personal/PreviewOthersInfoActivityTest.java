/*
 * Opens PreviewOthersInfoActivity for an anchor's live room under the LiveBackend rule and follows
 * one scenario through it. The profile fields and the live badge load; the album grid starts
 * ImagePagerActivity at the tapped photo; and the live view starts LiveStudentActivity. A follow
 * or unfollow toggle is only reported when the screen is left. The room's fans_cnt and the local
 * FollowDao are where the follow change is checked. A second visit with the same LiveInfo confirms
 * the follow was kept before undoing it.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.text;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.live.LiveStudentActivity;
import com.selnolix.qiniu.ui.zone.ImagePagerActivity;
import com.selnolix.qiniu.view.HeadImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

/**
 * Job: another user's (an anchor's) profile, album and live state; follow and unfollow.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewOthersInfoActivityTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Passes the LiveInfo as the intent_flag_is_live extra and runs the full setup lifecycle. It
	 * is called twice, so the second visit loads the follow state afresh.
	 */
	private PreviewOthersInfoActivity open(LiveInfo anchor) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewOthersInfoActivity.class).putExtra("intent_flag_is_live", anchor);
		return Robolectric.buildActivity(PreviewOthersInfoActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheAnchorHisAlbumAndLiveStateAndFollowsAndUnfollows() throws Exception {
		int viewer = backend.logIn("13800000001");
		int anchor = backend.anchorUin(1);
		// The socket from publish stays open while the live badge and the live view are checked,
		// and is closed right after.
		Socket stream = backend.publish("wangshouren");
		// The room JSON as seen by the viewer becomes the LiveInfo the screen is opened with.
		LiveInfo room = LiveInfo.fromJson(backend.room(viewer, 1));
		PreviewOthersInfoActivity profile = open(room);
		// The fan counter text is polled as the sign that the profile has loaded. It reads zero
		// before the follow further down.
		waitFor(() -> "粉丝0".equals(text(profile, R.id.attention_mic_num)));
		assertEquals("王守仁", text(profile, R.id.tv_name));
		assertEquals("价值投资，长期持有", text(profile, R.id.tv_signature));
		assertEquals("证券投资顾问", text(profile, R.id.job_name_content));
		assertEquals("直播中", text(profile, R.id.live_is_play_text));

		// The album opens the photo viewer at the tapped photo.
		GridView album = (GridView) profile.findViewById(R.id.img_grid_view);
		waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		// Position 1 is the second of three photos, so the pager's indicator reads 2/3.
		album.performItemClick(null, 1, 1);
		Intent photos = shadowOf(profile).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
		// The extra carries every album URL, each built the way HeadImageView builds them, not
		// only the tapped one.
		assertArrayEquals(new String[]{HeadImageView.buildImgUrl("1101", profile), HeadImageView.buildImgUrl("1102", profile),
				HeadImageView.buildImgUrl("1103", profile)}, photos.getStringArrayExtra("image_urls"));
		ImagePagerActivity viewer2 = Robolectric.buildActivity(ImagePagerActivity.class, photos).setup().get();
		assertEquals("2/3", ((TextView) viewer2.findViewById(R.id.indicator)).getText().toString());

		// The live state opens the watching screen.
		profile.findViewById(R.id.live_play_view).performClick();
		assertEquals(LiveStudentActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		stream.close();

		// Follow: sent on leaving, with the change as the result.
		assertEquals("＋关注", text(profile, R.id.ly_attention));
		// The click only changes the label. onBackPressed is what delivers the change: result code
		// 2, with key_intent_follow_changed set true for the caller.
		profile.findViewById(R.id.ly_attention).performClick();
		profile.onBackPressed();
		assertEquals(2, shadowOf(profile).getResultCode());
		assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("key_intent_follow_changed", false));
		// The server side is checked through the room's fan count and the local side through
		// FollowDao. Both are polled because the follow is sent asynchronously after leaving.
		waitFor(() -> backend.room(viewer, 1).optInt("fans_cnt") == 1);
		FollowDao follows = new FollowDao(profile);
		waitFor(() -> follows.isFollowed(anchor));
		follows.close();

		// Unfollow from a second visit.
		PreviewOthersInfoActivity again = open(room);
		// The label after the reload shows the follow was read back. Clicking and leaving again
		// must bring fans_cnt back to 0.
		waitFor(() -> "取消关注".equals(text(again, R.id.ly_attention)));
		again.findViewById(R.id.ly_attention).performClick();
		again.onBackPressed();
		waitFor(() -> backend.room(viewer, 1).optInt("fans_cnt") == 0);
	}
}
