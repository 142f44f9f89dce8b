/*
 * Tests the viewer's live screen. Opening a room adds the viewer to its online count. The video
 * surface is shown only while the anchor's stream plays. The fans button follows the anchor, and a
 * result from his profile unfollows him. Destroying the screen leaves the room. Other tests cover
 * asking before playing on mobile data, a guest getting a visitor uin, and a new intent for
 * another room leaving the old one.
 */
package com.selnolix.qiniu.ui.live;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.personal.PreviewOthersInfoActivity;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.view.ChoiceDialog;
import com.selnolix.qiniu.view.PopupDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.Socket;

/**
 * Job: watch a live stream, follow its anchor, and leave.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStudentActivityTest {
	/**
	 * Each test gets a new backend rule, because JUnit makes a new instance of this class per
	 * test.
	 */
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * The room is read from the backend as seen by the given uin at call time, so the room info
	 * reflects whether it is live right now.
	 */
	private ActivityController<LiveStudentActivity> open(int uin, int roomId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStudentActivity.class);
		intent.putExtra("intent_flag_is_live", LiveInfo.fromJson(backend.room(uin, roomId)));
		// setup() takes the screen to resumed, which starts its join.
		return Robolectric.buildActivity(LiveStudentActivity.class, intent).setup();
	}

	@Test
	public void joinsPlaysWhileLiveFollowsAndLeaves() throws Exception {
		int viewer = backend.logIn("13800000001");
		backend.startIm(viewer);
		ActivityController<LiveStudentActivity> controller = open(viewer, 2);
		LiveStudentActivity activity = controller.get();
		// The viewer's join is the only one in room 2 at this point, so the count is 1.
		waitFor(() -> backend.room(viewer, 2).optInt("online_cnt") == 1);
		assertEquals("李清照的直播间", ((TextView) activity.findViewById(R.id.room_name)).getText().toString());
		View video = activity.findViewById(R.id.video_surface);
		// The surface stays hidden until there is a stream to play.
		assertEquals(View.GONE, video.getVisibility());

		// The anchor starts his stream: the IM socket tells the room, and the screen plays it.
		Socket stream = backend.publish("liqingzhao");
		// The IM socket tells the room that the stream has started, and only then does playback
		// show the surface.
		waitFor(() -> video.getVisibility() == View.VISIBLE);

		TextView fans = (TextView) activity.findViewById(R.id.btn_fans_count);
		// The button shows follow state and fans count on two lines. It starts unfollowed with
		// zero fans.
		assertEquals("＋关注\n0", fans.getText().toString());
		fans.performClick();
		waitFor(() -> "粉丝\n1".equals(fans.getText().toString()));
		// The follow also reaches the backend's room record, not just the label.
		assertEquals(1, backend.room(viewer, 2).optInt("fans_cnt"));

		// The anchor's profile, opened from his avatar, unfollows him.
		activity.findViewById(R.id.anchorImage).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewOthersInfoActivity.class.getName(), profile.getComponent().getClassName());
		// Result code 2 with follow_changed false is what the profile screen returns after an
		// unfollow.
		shadowOf(activity).receiveResult(profile, 2, new Intent().putExtra("key_intent_follow_changed", false));
		// This is checked with no wait, so the label changes right away when the result arrives.
		assertEquals("＋关注\n0", fans.getText().toString());

		// Live until the stream ends, then the screen stops playing.
		assertFalse(ShadowDialog.getLatestDialog() instanceof PopupDialog);
		// Closing the publishing socket ends the anchor's stream.
		stream.close();
		waitFor(() -> video.getVisibility() == View.GONE);

		controller.pause().stop().destroy();
		// Destroying the screen leaves the room, so the online count drops back to 0.
		waitFor(() -> backend.room(viewer, 2).optInt("online_cnt") == 0);
	}

	@Test
	public void onMobileDataALiveRoomAsksBeforePlaying() throws Exception {
		// IM is not started in this test, so the end of the stream is noticed only through
		// playback.
		int viewer = backend.logIn("13800000001");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected mobile one, which is what causes the prompt.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The stream is published before the screen opens, so the room is already live when it
		// loads.
		Socket stream = backend.publish("zhangheng");
		waitFor(() -> backend.room(viewer, 3).optInt("live_state") == 3);
		View video = open(viewer, 3).get().findViewById(R.id.video_surface);
		// On mobile data the screen asks first and keeps the video hidden until it gets an answer.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
		assertEquals(View.GONE, video.getVisibility());
		// The right button agrees to play on mobile data.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> video.getVisibility() == View.VISIBLE);
		// With no IM here, the end of the stream it plays shows that the live has ended.
		stream.close();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog);
	}

	@Test
	public void aGuestJoinsWithAVisitorUin() throws Exception {
		// Uin 0 opens room 1 as a guest, with no one logged in.
		open(0, 1);
		// The visitor uin is stored asynchronously after the screen opens, so the test waits for
		// it.
		waitFor(() -> !UserUtil.getUin(RuntimeEnvironment.getApplication()).isEmpty());
		// parseInt also fails the test if the stored uin is not numeric.
		assertTrue(Integer.parseInt(UserUtil.getUin(RuntimeEnvironment.getApplication())) > 900000);
		// The guest counts as one online user in room 1.
		assertEquals(1, backend.room(0, 1).optInt("online_cnt"));
	}

	@Test
	public void switchingRoomsLeavesTheOldOne() throws Exception {
		// Another account joins room 2 first, so the viewer's screen should count two users.
		int other = backend.logIn("13800000002");
		backend.call(other, "joinRoom", "room_id", "2");
		int viewer = backend.logIn("13800000001");
		ActivityController<LiveStudentActivity> controller = open(viewer, 2);
		// the join's answer has come in when the screen counts both viewers
		waitFor(() -> "2".equals(((TextView) controller.get().findViewById(R.id.online_cnt)).getText().toString()));
		// A new intent for room 3, with CLEAR_TOP, is delivered to the same screen instead of
		// building a second one.
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), LiveStudentActivity.class)
				.putExtra("intent_flag_is_live", LiveInfo.fromJson(backend.room(viewer, 3)))
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		waitFor(() -> backend.room(viewer, 3).optInt("online_cnt") == 1);
		// Room 2 drops back to the other user alone, which shows the screen left the old room when
		// it switched.
		waitFor(() -> backend.room(viewer, 2).optInt("online_cnt") == 1);
	}
}
