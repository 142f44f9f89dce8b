package com.selnolix.qiniu.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.chat.data.NotificationHelper;
import com.selnolix.qiniu.db.personal.PersonalDataStore;
import com.selnolix.qiniu.manager.GroupManager;
import com.selnolix.qiniu.manager.NewsLoader;
import com.selnolix.qiniu.manager.ProfileManager;
import com.selnolix.qiniu.manager.keeplive.KeepLiveManager;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.HoldingApi;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.NetworkApi;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.TopicDataManager;
import com.selnolix.qiniu.net.TopicLoader;
import com.selnolix.qiniu.net.chat.ChatRoomService;
import com.selnolix.qiniu.net.chat.ChatSender;
import com.selnolix.qiniu.util.ErrorUtil;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import qiniu.standin.StandInServer;

/**
 * The back-end stand-in, started in-process on a free port for one test, with the app's server
 * setting pointed at it.
 */
public class Backend extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Exception {
		server = new StandInServer(0);
		ErrorUtil.setServer("localhost:" + server.port());
		// Each test has its own Application, which the app's singletons would otherwise keep from the first test.
		for (Class<?> type : new Class<?>[] {RequestManager.class, ApiClient.class, ApiClient2.class, PersonalDataStore.class,
				NetworkApi.class, ProfileManager.class, AceService.class, ChatRoomService.class, NotificationHelper.class,
				KeepLiveManager.class, NewsService.class, DataManager.class, TopicDataManager.class, HoldingApi.class, TopicLoader.class,
				GroupManager.class, MarketRequest.class, NewsLoader.class, AnchorService.class, ChatSender.class,
				DefeatClient.class, CombinationApi.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Override
	protected void after() {
		try {
			server.stop();
		} catch (Exception ignored) {
			// already stopped
		}
	}

	/** Registers a user on the stand-in and stores its uin and token as a log-in does; returns the uin. */
	public int logIn(String phone) throws Exception {
		int uin = server.accounts.register(phone, "secret").getInt("uin");
		logInAs(uin);
		return uin;
	}

	/** Stores the session of a user already registered, as a log-in does. */
	public void logInAs(long uin) throws Exception {
		JSONObject user = server.accounts.user((int) uin);
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("uin", String.valueOf(uin)).putString("token", user.getString("token")).commit();
	}

	/** The text the activity's text view of the id shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of the list's adapter, without the list's header and footer views (none while it has no adapter). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The "load more" footer of the list (the adapter's last row), shown while there may be more pages. */
	public static View footer(ListView list) {
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Waits for the screen started next and takes it. */
	public static Intent nextStarted() throws InterruptedException {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper, where answers and posted tasks arrive, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(condition.getAsBoolean());
	}
}
