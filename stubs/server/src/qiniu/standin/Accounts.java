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

	/** Creates a user with a fresh session token; a phone number may register once. */
	public synchronized JSONObject register(String phone, String password) throws ApiError, JSONException {
		for (JSONObject user : users.values()) {
			if (phone.equals(user.optString("phone"))) {
				throw new ApiError(101, "该手机号已注册");
			}
		}
		int uin = nextUin.incrementAndGet();
		JSONObject user = new JSONObject().put("uin", uin).put("phone", phone).put("password", password)
				.put("token", UUID.randomUUID().toString());
		users.put(uin, user);
		return user;
	}

	/** The user uin as stored (his account and profile), null for none. */
	public JSONObject user(int uin) {
		return users.get(uin);
	}

	/** Whether sid is the current session token of the user uin. */
	public boolean isSession(int uin, String sid) {
		JSONObject user = users.get(uin);
		return user != null && !sid.isEmpty() && sid.equals(user.optString("token"));
	}
}
