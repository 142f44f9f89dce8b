/*
 * Part of the back-end stand-in (not the app): the account calls (register, log in and out, third-party log-in,
 * binding, passwords, profile, do-not-disturb, feedback), the version check from the data file accounts.json
 * (the latest release and the words a nickname may not hold), and the sync call's user-info set (bit 1).
 */
package qiniu.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountApi {
	/** The bindable platforms by the app's op_mode (3 QQ, 4 WeChat, 5 Sina Weibo): id field, name field. */
	private static final Map<String, String[]> PLATFORMS = Map.of("3", new String[] {"qq_openid", "qq_name"},
			"4", new String[] {"wechat_openid", "wechat_name"}, "5", new String[] {"sina_uid", "sina_name"});

	private final StandInServer server;
	private final Accounts accounts;
	private final JSONObject data;
	/** The feedback received: uin, content. */
	private final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

	private AccountApi(StandInServer server, JSONObject data) {
		this.server = server;
		this.accounts = server.accounts;
		this.data = data;
	}

	public static void register(StandInServer server) throws IOException {
		AccountApi api;
		try {
			api = new AccountApi(server, new JSONObject(new String(StandInServer.readData("accounts.json"), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("accounts.json: " + e);
		}
		Accounts accounts = server.accounts;
		server.route("register", p -> api.session(accounts.register(p.get("phone"), p.get("password"))
				.put("nick_name", p.get("phone")).put("user_type", 1)));
		server.route("login", p -> {
			JSONObject user = api.byPhone(p.get("phone"));
			if (!user.optString("password").equals(p.get("password"))) {
				throw new ApiError(-100, "密码错误");
			}
			return api.session(accounts.startSession(user));
		});
		server.route("logout", p -> api.profile(api.user(p).put("token", "")));
		server.route("loginByThirdParty", p -> {
			JSONObject user = accounts.find(PLATFORMS.get(p.get("type"))[0], p.getOrDefault("user_id", ""));
			if (user == null) {
				throw new ApiError(-102, "用户不存在");
			}
			return api.session(accounts.startSession(user));
		});
		server.route("registerByQq", p -> api.registerThirdParty("3", p.get("param.openid")));
		server.route("registerByWechat", p -> api.registerThirdParty("4", p.get("param.openid")));
		server.route("registerBySina", p -> api.registerThirdParty("5", p.get("param.uid")));
		server.route("bind", p -> {
			JSONObject user = api.user(p);
			String[] platform = PLATFORMS.get(p.get("param.op_mode"));
			String id = p.getOrDefault("param.openid", p.getOrDefault("param.uid", ""));
			JSONObject holder = accounts.find(platform[0], id);
			if (id.isEmpty() || holder != null && holder != user) {
				throw new ApiError(-101, "该帐号已注册");
			}
			if (p.containsKey("param.pwd") && !p.get("param.pwd").equals(md5(user.optString("password")))) {
				throw new ApiError(-100, "密码错误");
			}
			return api.profile(user.put(platform[0], id).put(platform[1], id));
		});
		server.route("unbind", p -> {
			String[] platform = PLATFORMS.get(p.get("param.op_mode"));
			return api.profile(api.user(p).put(platform[0], "").put(platform[1], ""));
		});
		server.route("bindPhone", p -> {
			JSONObject user = api.user(p);
			JSONObject holder = accounts.find("phone", p.get("phone"));
			if (holder != null && holder != user) {
				throw new ApiError(-101, "该手机号已注册");
			}
			return api.profile(user.put("phone", p.get("phone")).put("password", p.get("password")));
		});
		server.route("changePassword", p -> {
			JSONObject user = api.user(p);
			if (!user.optString("password").equals(p.get("old_password"))) {
				throw new ApiError(-100, "密码错误");
			}
			return api.profile(user.put("password", p.get("password")));
		});
		server.route("resetPassword", p -> api.profile(api.byPhone(p.get("phone")).put("password", p.get("password"))));
		server.route("updateUserInfo", p -> api.updateUserInfo(api.user(p), p));
		server.route("updateDisturb", p -> api.profile(api.user(p).put("disturb_state", Integer.parseInt(p.get("state")))
				.put("disturb_from", p.get("from_hour") + ":" + p.get("from_minute"))
				.put("disturb_to", p.get("to_hour") + ":" + p.get("to_minute"))));
		server.route("feedback", p -> {
			String uin = api.user(p).optString("uin");
			if (p.getOrDefault("content", "").trim().isEmpty()) {
				throw new ApiError(400, "反馈内容不能为空");
			}
			api.feedback.add(new JSONObject().put("uin", uin).put("content", p.get("content")));
			return new JSONObject();
		});
		server.route("checkVersion", p -> api.checkVersion(p.getOrDefault("version", "")));
		server.syncSet(1, (uin, values) -> accounts.user(uin) == null ? null : api.profile(accounts.user(uin)));
	}

	/** The user of the request's session. */
	private JSONObject user(Map<String, String> params) throws ApiError {
		return accounts.user(accounts.session(params));
	}

	private JSONObject byPhone(String phone) throws ApiError {
		JSONObject user = accounts.find("phone", phone);
		if (user == null) {
			throw new ApiError(-102, "用户不存在");
		}
		return user;
	}

	/** A user as the app reads him (model.UserInfo), without his password and session. */
	private JSONObject profile(JSONObject user) throws JSONException {
		JSONObject profile = new JSONObject(user.toString());
		profile.remove("password");
		profile.remove("token");
		return profile.put("avatar", server.images.head(user.optString("uin")));
	}

	/** The profile of a user who has just logged in, with his session token. */
	private JSONObject session(JSONObject user) throws JSONException {
		return profile(user).put("token", user.getString("token"));
	}

	private JSONObject registerThirdParty(String opMode, String id) throws ApiError, JSONException {
		String[] platform = PLATFORMS.get(opMode);
		if (id == null || id.isEmpty() || accounts.find(platform[0], id) != null) {
			throw new ApiError(-101, "该帐号已注册");
		}
		return session(accounts.register("", null).put(platform[0], id).put(platform[1], id).put("nick_name", id)
				.put("user_type", 1));
	}

	/** Nickname, signature, (for anchors) resume, and gender and age when given; a nickname must be another user's and hold no banned word. */
	private JSONObject updateUserInfo(JSONObject user, Map<String, String> params) throws ApiError, JSONException {
		String nick = params.getOrDefault("nick_name", "");
		JSONObject holder = accounts.find("nick_name", nick);
		if (nick.isEmpty() || holder != null && holder != user) {
			throw new ApiError(-104, "昵称已被使用");
		}
		JSONArray banned = data.getJSONArray("banned_words");
		for (int i = 0; i < banned.length(); i++) {
			if (nick.contains(banned.getString(i))) {
				throw new ApiError(-105, "昵称含有敏感词");
			}
		}
		user.put("nick_name", nick).put("signature", params.getOrDefault("signature", ""));
		if (params.containsKey("resume")) {
			user.put("resume", params.get("resume"));
		}
		if (params.containsKey("gender")) {
			user.put("gender", Integer.parseInt(params.get("gender"))).put("age", params.getOrDefault("age", "0"));
		}
		return profile(user);
	}

	/**
	 * The latest release for an app of this version: {"version":"1.1","force":false (this version is below the
	 * oldest one still served),"log":"...","url":"http://.../download/qiniu.apk"}.
	 */
	private JSONObject checkVersion(String installed) throws JSONException {
		JSONObject release = data.getJSONObject("release");
		return new JSONObject().put("version", release.getString("version"))
				.put("force", compare(installed, release.getString("min_version")) < 0)
				.put("log", release.getString("log"))
				.put("url", "http://localhost:" + server.port() + release.getString("path"));
	}

	/** Compares two dotted version numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (m != n) {
				return Integer.compare(m, n);
			}
		}
		return 0;
	}

	/** The app's PasswordEncoder: MD5, as 32 lower-case hex digits. */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
