package com.selnolix.qiniu.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reloads a part of the logged-in user that ApiClient keeps: type 1, the challenges he fights in.
 */
public class UserClient {
	private final Context context;

	UserClient(Context context) {
		this.context = context;
	}

	public void refresh(int type) {
		if (type == 1) {
			DefeatClient.getInstance(context).requestParticipateNum(new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					JSONObject data = ((JSONObject) object).optJSONObject("data");
					ApiClient.getInstance(context).getUserInfo().setParticipateNum(data.optInt("participateNum"));
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}
	}
}
