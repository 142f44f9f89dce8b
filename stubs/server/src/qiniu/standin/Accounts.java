/*
 * Part of the back-end stand-in (not the app): the users it knows, with their sessions.
 */
package qiniu.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {
	private final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
	private final AtomicInteger nextUin = new AtomicInteger(10000);

	/** Creates a user with a fresh session token; a phone number may register once ("" for none). */
	public synchronized JSONObject register(String phone, String password) throws ApiError, JSONException {
		if (!phone.isEmpty() && find("phone", phone) != null) {
			throw new ApiError(-101, "该手机号已注册");
		}
		int uin = nextUin.incrementAndGet();
		JSONObject user = new JSONObject().put("uin", uin).put("phone", phone).put("password", password)
				.put("token", UUID.randomUUID().toString());
		users.put(uin, user);
		return user;
	}

	/** The user uin, or null. */
	public JSONObject user(int uin) {
		return users.get(uin);
	}

	/** The uins of every user. */
	public Iterable<Integer> uins() {
		return users.keySet();
	}

	/** The user whose field holds value (not empty), or null. */
	public JSONObject find(String field, String value) {
		for (JSONObject user : users.values()) {
			if (!value.isEmpty() && value.equals(user.optString(field))) {
				return user;
			}
		}
		return null;
	}

	/** Starts a new session of the user: a fresh token. */
	public JSONObject startSession(JSONObject user) throws JSONException {
		return user.put("token", UUID.randomUUID().toString());
	}

	/** The uin of the request's session (its uin and token); a request without one is refused. */
	public int session(Map<String, String> params) throws ApiError {
		String uin = params.getOrDefault("uin", "");
		if (uin.isEmpty() || !isSession(Integer.parseInt(uin), params.getOrDefault("token", ""))) {
			throw new ApiError(401, "请先登录");
		}
		return Integer.parseInt(uin);
	}

	/** Whether sid is the current session token of the user uin. */
	public boolean isSession(int uin, String sid) {
		JSONObject user = users.get(uin);
		return user != null && !sid.isEmpty() && sid.equals(user.optString("token"));
	}
}
