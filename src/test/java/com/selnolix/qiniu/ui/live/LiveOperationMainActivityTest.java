/*
 * Covers the anchor's operation screen. It opens a room, goes live through the settings pop-up and
 * two dialogs, and checks that video and audio reach the ingest. It then shows a viewer's chat
 * over the screen in the service's overlay, shares a news item to the room, and finally ends the
 * live and closes the room. Other tests check that the quotes tab still fills after the screen is
 * destroyed, and that a push to an unreachable ingest offers a reconnect that works once the
 * ingest is restored. field() and bindableService() are also used by LiveLectureTest, and every
 * test must call bindableService() before building the screen.
 */
package com.selnolix.qiniu.ui.live;

import static com.selnolix.qiniu.testing.Backend.nextStarted;
import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.CroppedBitmap;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.stock.StockFragment;
import com.selnolix.qiniu.ui.news.NewsDetailActivity;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.view.ChoiceDialog;
import com.selnolix.qiniu.view.LiveReconnectDialog;
import com.selnolix.qiniu.view.ThemeDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qiniu.standin.LiveApi;

/**
 * Job: broadcast as an anchor, with the chat shown over the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveOperationMainActivityTest {
	/**
	 * Each test gets a new backend rule, because JUnit makes a new instance of this class per
	 * test.
	 */
	@Rule
	public LiveBackend backend = new LiveBackend();

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself. A field declared in a
		// superclass throws NoSuchFieldException here.
		Field field = owner.getClass().getDeclaredField(name);
		// Needed to read private fields. Without it, get() throws IllegalAccessException.
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Android creates the overlay service for the screen's bindService. */
	static LiveOperationService bindableService(LiveInfo room) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveOperationService.class).putExtra("intent_flag_is_live", room);
		// Only onCreate runs, so the service is created but never started. Its binder is taken
		// directly below.
		LiveOperationService service = Robolectric.buildService(LiveOperationService.class, intent).create().get();
		// Registers the binder so that the screen's bindService for this component connects to
		// this exact instance. Tests can then reach its private overlay fields.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LiveOperationService.class), service.onBind(intent));
		return service;
	}

	/** Starts the live from the settings pop-up: no headset (skipped), then the theme. */
	static void startLive(LiveOperationMainActivity activity) throws Exception {
		// Opens the settings pop-up, whose view is read by reflection on the next line.
		activity.findViewById(R.id.btn_detail).performClick();
		((View) field(activity, "popupView")).findViewById(R.id.ly_start_live).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
		// The left button of the first ChoiceDialog skips the headset prompt. The theme dialog
		// only appears after that.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThemeDialog);
		Dialog theme = ShadowDialog.getLatestDialog();
		((EditText) theme.findViewById(R.id.ly_live_theme_edit)).setText("白酒板块复盘");
		// Confirming the theme starts the push. The method does not wait, so callers poll
		// live_state afterwards.
		theme.findViewById(R.id.ly_start_live).performClick();
	}

	/** On a screen 360 px wide, as the stream, the capture is not scaled, which Robolectric's bitmaps cannot do. */
	@Test
	@Config(qualifiers = "w360dp", shadows = CroppedBitmap.class)
	public void opensTheRoomGoesLiveShowsTheChatAndClosesTheRoom() throws Exception {
		// The anchor's room number 1 is used for every room() lookup in this test.
		int anchor = backend.logInAnchor(1);
		backend.startIm(anchor);
		LiveInfo room = LiveInfo.fromJson(backend.room(anchor, 1));
		LiveOperationService service = bindableService(room);
		ActivityController<LiveOperationMainActivity> controller = Robolectric.buildActivity(LiveOperationMainActivity.class,
				new Intent().putExtra("intent_flag_is_live", room)).setup();
		LiveOperationMainActivity activity = controller.get();
		// The anchor's own entry into the room counts as one online user before anyone else joins.
		waitFor(() -> backend.room(anchor, 1).optInt("online_cnt") == 1);

		// Start live: no headset, skipped; the theme; then the push to the stream ingest.
		startLive(activity);
		// live_state 3 is what the backend reports once the push has started. It goes back to 1
		// when the live ends, later in this test.
		waitFor(() -> backend.room(anchor, 1).optInt("live_state") == 3);
		assertTrue(LiveOperationMainActivity.currentLive.isLiving());
		// The anchor's screen and voice reach it.
		LiveApi.Stream stream = backend.server.live.published.get(room.getStreamId());
		// Both counters must move, which shows that video frames and audio blocks each arrive.
		waitFor(() -> stream.frames > 0 && stream.sampleBlocks > 0);

		// A viewer's message pops up over the screen.
		List<View> pops = new ArrayList<>();
		((ViewGroup) field(service, "chatPopWindow")).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			// Every child added to the chat overlay is recorded as it arrives, so a pop that is
			// later removed can still be checked.
			@Override
			public void onChildViewAdded(View parent, View child) {
				pops.add(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// A second account is registered to act as the viewer. Its uin is used for the calls
		// below.
		int viewer = backend.server.accounts.register("13800000001", "secret").getInt("uin");
		backend.call(viewer, "joinRoom", "room_id", "1");
		// The count goes from 1 to 2 once the viewer's join reaches the screen, and only then is
		// the message sent.
		waitFor(() -> "2".equals(((TextView) activity.findViewById(R.id.online_cnt)).getText().toString()));
		// The message goes in as a JSON string in the msg parameter of sendMessage.
		backend.call(viewer, "sendMessage", "msg", new JSONObject().put("msg_type", 4).put("type_id", 1).put("data_type", 1)
				.put("client_id", 1).put("data", "老师好").toString());
		// Only the first recorded pop is checked, and it must show the viewer's text.
		waitFor(() -> !pops.isEmpty() && "老师好".equals(((TextView) pops.get(0).findViewById(R.id.txt_msg_chat_pop)).getText().toString()));

		// The news tab: a row opens its detail with the room, to share the news to it.
		((View[]) field(service, "menuViews"))[2].performClick();
		// The menu click asks for the news tab. The intent is delivered to the running screen,
		// just as in the stocks flow.
		controller.newIntent(nextStarted());
		waitFor(() -> activity.findViewById(R.id.news_flash_list_view) != null
				&& rows((ListView) activity.findViewById(R.id.news_flash_list_view)) > 0);
		((ListView) activity.findViewById(R.id.news_flash_list_view)).performItemClick(null, 1, 1);
		// The detail intent from the row click carries the room, so the share button in the title
		// bar becomes visible.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, nextStarted()).setup().get();
		waitFor(() -> detail.findViewById(R.id.tv_title_next).getVisibility() == View.VISIBLE);
		// Shared, it stands in the room's history for the anchor too.
		detail.findViewById(R.id.tv_title_next).performClick();
		// Confirms the share dialog. The message then has to reach the room's stored history.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		// The history is opened on this room's id and read from newest (Long.MAX_VALUE), ten at a
		// time.
		ChatMessageDao history = new ChatMessageDao(detail, 4, room.getRoomId());
		// A match needs a positive message id as well as the share text prefix, so a message that
		// only exists locally without an id does not count.
		waitFor(() -> history.loadMessages(Long.MAX_VALUE, 10).stream()
				.anyMatch(message -> message.getMsgID() > 0 && message.getData().startsWith("分享资讯")));
		// The DAO is closed once the check is done.
		history.close();

		// Back ends the live and keeps the screen; back again closes the room.
		activity.findViewById(R.id.btn_back).performClick();
		// The first back ends the live but keeps the screen open.
		waitFor(() -> backend.room(anchor, 1).optInt("live_state") == 1);
		// The second back closes the room and finishes the screen. Destroying it through the
		// controller then lets its teardown run.
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Teardown resets the shared static live info to room id -1.
		waitFor(() -> LiveOperationMainActivity.currentLive.getRoomId() == -1);
		// After the anchor leaves, only the viewer is still counted.
		assertEquals(1, backend.room(anchor, 1).optInt("online_cnt"));
	}

	/** The quotes tab's answer that comes after the screen closed fills its list without the screen. */
	@Test
	public void quotesAnsweredAfterTheScreenClosed() throws Exception {
		int anchor = backend.logInAnchor(2);
		backend.startIm(anchor);
		LiveInfo room = LiveInfo.fromJson(backend.room(anchor, 2));
		bindableService(room);
		ActivityController<LiveOperationMainActivity> controller = Robolectric.buildActivity(LiveOperationMainActivity.class,
				new Intent().putExtra("intent_flag_is_live", room)).create().start();
		// The first entry of the screen's fragment array is the quotes fragment. Its adapter is
		// kept after the screen is gone.
		StockFragment quotes = (StockFragment) ((Fragment[]) field(controller.get(), "fragments"))[0];
		controller.stop().destroy();
		ArrayAdapter<?> rows = (ArrayAdapter<?>) field(quotes, "adapter");
		// Rows must arrive even though the screen that asked for them no longer exists.
		waitFor(() -> rows.getCount() > 0);
	}

	@Test
	public void aFailedPushOffersToReconnect() throws Exception {
		int anchor = backend.logInAnchor(3);
		backend.startIm(anchor);
		LiveInfo room = LiveInfo.fromJson(backend.room(anchor, 3));
		bindableService(room);
		LiveOperationMainActivity activity = Robolectric.buildActivity(LiveOperationMainActivity.class,
				new Intent().putExtra("intent_flag_is_live", room)).setup().get();
		startLive(activity);
		// A first live is started and ended, so the next start is a restart on the same screen.
		waitFor(() -> backend.room(anchor, 3).optInt("live_state") == 3);
		activity.findViewById(R.id.btn_back).performClick();
		waitFor(() -> backend.room(anchor, 3).optInt("live_state") == 1);

		// The next start cannot reach the ingest.
		String ingest = ErrorUtil.STREAM_URL_PREFIX;
		// The static push prefix is pointed at an address that cannot be reached, so the next push
		// fails. The original is kept to restore it.
		ErrorUtil.STREAM_URL_PREFIX = "rtmp://localhost:1/live/";
		startLive(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveReconnectDialog);
		assertFalse(LiveOperationMainActivity.currentLive.isLiving());
		// Advancing the main looper one second moves the reconnect dialog's countdown. The next
		// line checks its text.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_restart)).getText().toString().contains("(1秒)"));

		// The real prefix is restored before the retry, so the restart click can push again.
		ErrorUtil.STREAM_URL_PREFIX = ingest;
		ShadowDialog.getLatestDialog().findViewById(R.id.text_restart).performClick();
		waitFor(() -> backend.room(anchor, 3).optInt("live_state") == 3);
		assertTrue(LiveOperationMainActivity.currentLive.isLiving());
		activity.findViewById(R.id.btn_back).performClick();
		// The live is ended, so the room goes back to state 1 at the end of the test.
		waitFor(() -> backend.room(anchor, 3).optInt("live_state") == 1);
	}
}
