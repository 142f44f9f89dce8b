package com.selnolix.qiniu.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnolix.qiniu.core.ChatManager;
import com.selnolix.qiniu.core.ImClient;
import com.selnolix.qiniu.core.SessionManager;
import com.selnolix.qiniu.util.ErrorUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in for the live screens: each test's app on Wi-Fi with fresh singletons (the app has one
 * Application for its whole life, each test its own), the IM client started as MainActivity starts
 * it, and the calls and pushes of the other side (another user, the anchor's stream).
 */
public class LiveBackend extends Backend {
	private static final String[] SINGLETONS = {"chat.data.MessageDispatcher", "core.connection.ImConnection", "core.ImNotifier"};

	@Override
	protected void before() throws Exception {
		super.before();
		for (String name : SINGLETONS) {
			set(Class.forName("com.selnolix.qiniu." + name), null, "instance", null);
		}
		set(Class.forName("com.selnolix.qiniulivesend.ScreenAudioRecord"), null, "instance", null);
		Context context = RuntimeEnvironment.getApplication();
		set(SessionManager.class, SessionManager.getInstance(), "context", context);
		set(ChatManager.class, ChatManager.getInstance(), "context", context);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Override
	protected void after() {
		ImClient.getInstance().release();
		super.after();
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Logs in as an anchor of the data file (phone 1370000000n). */
	public int logInAnchor(int n) throws Exception {
		int uin = anchorUin(n);
		JSONObject user = server.accounts.user(uin);
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("uin", String.valueOf(uin)).putString("token", user.getString("token"))
				.putBoolean("anchor", true).commit();
		return uin;
	}

	public int anchorUin(int n) {
		for (int uin = 10001; server.accounts.user(uin) != null; uin++) {
			if (("1370000000" + n).equals(server.accounts.user(uin).optString("phone"))) {
				return uin;
			}
		}
		throw new AssertionError("no anchor " + n);
	}

	/** Starts the IM client as MainActivity does, and waits until the stand-in has bound it. */
	public void startIm(int uin) throws Exception {
		ImClient.getInstance().init(RuntimeEnvironment.getApplication());
		waitFor(() -> server.im.boundCount(uin) == 1);
	}

	/** Calls the stand-in's API as the user uin (0 a guest) would, and answers the data. */
	public Object call(int uin, String name, String... params) {
		try {
			return post(uin, name, params);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	private Object post(int uin, String name, String... params) throws Exception {
		StringBuilder body = new StringBuilder("uin=").append(uin == 0 ? "" : uin).append("&token=")
				.append(uin == 0 ? "" : server.accounts.user(uin).getString("token"));
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(ErrorUtil.baseUrl + "/api/" + name).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(bytes);
		}
		JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
		assertEquals(answer.optString("msg"), 0, answer.getInt("code"));
		return answer.opt("data");
	}

	/** The room as the user uin gets it from the live list. */
	public JSONObject room(int uin, int roomId) {
		return ((JSONObject) call(uin, "liveList")).optJSONArray("list").optJSONObject(roomId - 1);
	}

	/** Publishes the stream of a room to the stream ingest, as the anchor's push does; close it to end. */
	public Socket publish(String stream) throws Exception {
		Socket socket = new Socket("localhost", server.port() + 2);
		socket.getOutputStream().write(("publish /live/" + stream + "\n").getBytes(StandardCharsets.UTF_8));
		socket.getOutputStream().flush();
		return socket;
	}
}
