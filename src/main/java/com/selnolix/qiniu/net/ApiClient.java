package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 帐号接口: log-in, registration, binding and the profile. The calls answer a user as UserInfo reads it;
 * refusals: -100 wrong password, -101 phone or platform account already registered, -102 no such user,
 * -104 nickname taken, -105 nickname with a banned word. Calls: register, login {phone, password};
 * loginByThirdParty {type, user_id}; registerByQq, registerByWechat {param.openid, param.access_token, ..},
 * registerBySina {param.uid, param.access_token}; bind {param.op_mode, the platform's id and token, [param.pwd]};
 * unbind {param.op_mode}; bindPhone, resetPassword {phone, password}; changePassword {old_password, password};
 * updateUserInfo {nick_name, signature, [resume]}; logout.
 */
public class ApiClient {
	private static ApiClient instance;
	private final Context context;
	private final RequestManager requestManager;
	private UserInfo user;

	private ApiClient(Context context) {
		this.context = context.getApplicationContext();
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	/**
	 * The logged-in user, as stored on the phone (an empty one before any log-in).
	 */
	public UserInfo getUserInfo() {
		String uin = UserUtil.getUin(context);
		if (user == null || !uin.equals(user.getUin())) {
			user = new FriendDao(context).queryUser(uin);
			if (user == null) {
				user = UserInfo.fromJson(new JSONObject());
			}
		}
		return user;
	}

	/**
	 * Reloads parts of the logged-in user.
	 */
	public UserClient getUserClient() {
		return new UserClient(context);
	}

	/**
	 * Logs in with phone and password and starts the session. A refusal reaches the callback with the
	 * answer's JSON, {"code":-100,"msg":".."}.
	 */
	public void login(String phone, String password, final ResponseCallback callback) {
		requestManager.request("login", params("phone", phone, "password", password), new SessionCallback("1", callback) {
			@Override
			public void onFailure(int errorCode, String errorString) {
				try {
					callback.onFailure(errorCode, new JSONObject().put("code", errorCode).put("msg", errorString).toString());
				} catch (JSONException e) {
					callback.onFailure(errorCode, errorString);
				}
			}
		});
	}

	/**
	 * Registers a phone with its password and starts the new user's session.
	 */
	public void register(String phone, String password, ResponseCallback callback) {
		requestManager.request("register", params("phone", phone, "password", password),
				new SessionCallback("1", callback));
	}

	/**
	 * Ends the session, on the phone at once and then on the server.
	 */
	public void logout() {
		Map<String, String> params = params("uin", UserUtil.getUin(context), "token", UserUtil.getUserToken(context));
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().remove("uin").remove("token")
				.remove("login_type").commit();
		user = null;
		requestManager.request("logout", params, null);
	}

	/**
	 * @param type "3" QQ, "4" WeChat, "5" Sina Weibo
	 */
	public void loginByThirdParty(String type, String userId, ResponseCallback callback) {
		requestManager.request("loginByThirdParty", params("type", type, "user_id", userId), callback);
	}

	public void registerByQq(HashMap<String, String> params, ResponseCallback callback) {
		requestManager.request("registerByQq", params, callback);
	}

	public void registerBySina(HashMap<String, String> params, ResponseCallback callback) {
		requestManager.request("registerBySina", params, callback);
	}

	public void registerByWechat(HashMap<String, String> params, ResponseCallback callback) {
		requestManager.request("registerByWechat", params, callback);
	}

	public void bind(HashMap<String, String> params, ResponseCallback callback) {
		requestManager.request("bind", params, callback);
	}

	public void unbind(HashMap<String, String> params, ResponseCallback callback) {
		requestManager.request("unbind", params, callback);
	}

	public void bindPhone(String phone, String password, ResponseCallback callback) {
		requestManager.request("bindPhone", params("phone", phone, "password", password), callback);
	}

	public void resetPassword(String phone, String password, ResponseCallback callback) {
		requestManager.request("resetPassword", params("phone", phone, "password", password), callback);
	}

	public void changePassword(String oldPassword, String password, ResponseCallback callback) {
		requestManager.request("changePassword", params("old_password", oldPassword, "password", password), callback);
	}

	/**
	 * @param resume null leaves it as it is
	 */
	public void updateUserInfo(String nickName, String signature, String resume, ResponseCallback callback) {
		Map<String, String> params = params("nick_name", nickName, "signature", signature);
		if (resume != null) {
			params.put("resume", resume);
		}
		requestManager.request("updateUserInfo", params, callback);
	}

	/**
	 * Saves the user who has just logged in, then passes the answer on.
	 */
	private class SessionCallback extends RequestManager.Converter {
		private final String loginType;

		SessionCallback(String loginType, ResponseCallback callback) {
			super(callback);
			this.loginType = loginType;
		}

		@Override
		protected Object convert(JSONObject data) {
			UserInfo.fromJson(data).save(context, loginType);
			user = null;
			return data;
		}
	}
}
