/*
 * Runs ImClient against a real socket server that each test starts on a free port. ErrorUtil is
 * pointed at that server, and a user registered there is written into the user_info preferences.
 * Before each test, singletons are reset so they use this test's Application. After each test, the
 * client is released and the code waits for the server to count no sockets. The tests cover
 * binding, notification delivery through ChatManager's listeners, reconnecting after a dropped
 * socket, bind retries with a refused token, and heartbeat spacing by network type. The last two
 * move Robolectric's main-looper clock while real threads do the network work.
 */
package com.selnolix.qiniu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selnolix.qiniu.core.connection.ImConnection;
import com.selnolix.qiniu.core.protocol.ImNotify;
import com.selnolix.qiniu.event.EventState;
import com.selnolix.qiniu.util.ErrorUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qiniu.standin.StandInServer;

import static com.selnolix.qiniu.testing.Backend.waitFor;

/**
 * The IM connection job: ImClient, started as MainActivity starts it, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImClientTest {
	private StandInServer server;
	private Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which port() then reads back.
		server = new StandInServer(0);
		ErrorUtil.setServer("localhost:" + server.port());
		context = RuntimeEnvironment.getApplication();
		// The app has one Application for its whole life; each test has its own, which the
		// singletons would otherwise keep from the first test.
		setStatic(ImConnection.class, "instance", null);
		setStatic(ImNotifier.class, "instance", null);
		// These two singletons are kept, but each gets the new Application written into its
		// context field.
		setField(SessionManager.getInstance(), "context", context);
		setField(ChatManager.getInstance(), "context", context);
	}

	/**
	 * If a field is renamed, getDeclaredField throws NoSuchFieldException and the setup fails.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// getClass() means the field must be declared on the object's own class, not on a
		// superclass.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@After
	public void stopServer() throws Exception {
		ImClient.getInstance().release();
		// The closed socket's sessionClosed releases ImClient again: let it come before the next
		// test's client starts.
		for (int i = 0; i < 200 && server.im.sockets() > 0; i++) {
			// Waits up to 200 times 25 ms, five seconds in all, for the socket count to reach
			// zero, then goes on even if sockets remain.
			Thread.sleep(25);
		}
		Thread.sleep(100);
		server.stop();
	}

	private int logIn(boolean withValidToken) throws Exception {
		// A number built from the nanosecond clock, 138 followed by up to eight digits, gives each
		// test a fresh account.
		JSONObject user = server.accounts.register("138" + System.nanoTime() % 100000000L, "secret");
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("uin", user.getString("uin"))
				.putString("token", withValidToken ? user.getString("token") : "stale").commit();
		return user.getInt("uin");
	}

	@Test
	public void connectsBindsReceivesNotificationsAndReconnects() throws Exception {
		int uin = logIn(true);
		ImClient.getInstance().init(context);
		waitFor(() -> server.im.boundCount(uin) == 1);

		BlockingQueue<EventState> events = new LinkedBlockingQueue<>();
		// Listens on states 25, 26 and 27; registerEventListener is expected to return true when
		// it accepts the listener.
		assertTrue(ChatManager.getInstance().registerEventListener(events::add, new int[] { 25, 26, 27 }));
		// The server sends command 26 for room 77 with status 1 and this content; the event's
		// payload must be an ImNotify carrying the same three values.
		server.im.notifyAll(26, uin, 77, 1, "{\"title\":\"早盘\"}");
		EventState event = events.poll(5, TimeUnit.SECONDS);
		assertNotNull(event);
		assertEquals(26, event.getState());
		ImNotify notify = (ImNotify) event.getPayload();
		assertEquals(77, notify.getRoomId());
		assertEquals(1, notify.getStatus());
		assertEquals("{\"title\":\"早盘\"}", notify.getContent());

		// A dropped socket releases the client; the next init(), as MainActivity's connectivity
		// receiver makes, logs in and binds again.
		server.im.drop(uin);
		// Waiting for isInitialized() to turn false makes the second init() come after the release
		// that the drop causes.
		waitFor(() -> !ImClient.getInstance().isInitialized());
		ImClient.getInstance().init(context);
		waitFor(() -> server.im.boundCount(uin) == 1);
		server.im.notifyAll(27, uin, 77, 0, "");
		assertEquals(27, events.poll(5, TimeUnit.SECONDS).getState());
	}

	@Test
	public void refusedBindIsRetriedThreeTimesThirtySecondsApartThenStops() throws Exception {
		int uin = logIn(false);
		ImClient.getInstance().init(context);
		// The first bind request goes out at once; each retry must wait for the looper clock to
		// pass 30 s.
		waitFor(() -> server.im.bindRequests(uin) == 1);
		for (int expected = 2; expected <= 3; expected++) {
			// 29 s is short of the 30 s gap, so the count must not change. The 200 ms sleep gives
			// the network thread time to send anything that fell due, and waitFor then sees the
			// next request arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
			Thread.sleep(200);
			assertEquals(expected - 1, server.im.bindRequests(uin));
			final int count = expected;
			waitFor(() -> server.im.bindRequests(uin) == count);
		}
		// After the third request, 90 more seconds bring no fourth, and the user is never bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		Thread.sleep(300);
		assertEquals(3, server.im.bindRequests(uin));
		assertEquals(0, server.im.boundCount(uin));
	}

	/** Waits, without moving the clock, for the heartbeat thread's bind packets to reach the stand-in. */
	private void awaitBinds(int uin, int count) throws InterruptedException {
		// Up to 400 checks 25 ms apart, ten seconds in all, before the count is asserted exactly.
		for (int i = 0; i < 400 && server.im.bindRequests(uin) < count; i++) {
			Thread.sleep(25);
		}
		assertEquals(count, server.im.bindRequests(uin));
	}

	@Test
	public void boundClientSendsHeartbeatEveryTwoMinutesOnWifiAndThreeOnMobile() throws Exception {
		int uin = logIn(true);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ImClient.getInstance().init(context);
		waitFor(() -> server.im.boundCount(uin) == 1);
		// Until the answer is read, the bind task keeps retrying every 30 s.
		Field bound = ImConnection.class.getDeclaredField("bound");
		bound.setAccessible(true);
		// Field.getBoolean throws a checked exception that the waitFor lambda cannot throw, hence
		// the wrapping.
		waitFor(() -> {
			try {
				return bound.getBoolean(ImConnection.getInstance(context));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// On Wi-Fi, 110 s after binding still brings no beat. The next 11 s pass 120 s and bring
		// the first heartbeat, which counts as a second bind request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
		Thread.sleep(300);
		assertEquals(1, server.im.bindRequests(uin));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		awaitBinds(uin, 2);

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
		awaitBinds(uin, 3);
		// The third beat, at about 240 s, was the first scheduled on the mobile network.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(160));
		Thread.sleep(300);
		// 160 s after the beat near 240 s is short of a 180 s mobile gap, so no beat arrives; the
		// further 20 s passes that gap and brings the fourth request.
		assertEquals(3, server.im.bindRequests(uin));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		awaitBinds(uin, 4);
	}
}
