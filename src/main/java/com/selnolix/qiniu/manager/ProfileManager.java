package com.selnolix.qiniu.manager;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONObject;

/**
 * 个人资料: the user's own profile, fetched as the sync call's user-info set (bit 1, which also stores it), and
 * changed by updateUserInfo {nick_name, signature, gender (1 male, 2 female), age}; both answer the user as UserInfo
 * reads him.
 */
public class ProfileManager {
	private static ProfileManager instance;
	private final Context context;

	private ProfileManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager(context);
		}
		return instance;
	}

	public void requestUserInfo(final ResponseCallback callback) {
		RequestManager.getInstance(context).send(new SyncRequest(context, 1), new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				Object user = ((JSONObject) object).opt("1");
				if (user instanceof JSONObject) {
					callback.onSuccess(user);
				} else {
					callback.onFailure(401, "请先登录");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				callback.onFailure(errorCode, errorString);
			}
		});
	}

	public void updateUserInfo(String nickName, String signature, int gender, String age, ResponseCallback callback) {
		RequestManager.getInstance(context).request("updateUserInfo", params("nick_name", nickName, "signature", signature,
				"gender", gender, "age", age), callback);
	}
}
