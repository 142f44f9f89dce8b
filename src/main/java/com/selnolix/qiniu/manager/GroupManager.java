package com.selnolix.qiniu.manager;

import android.content.Context;

import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 股群: the stock groups the user has joined, one group a stock, kept by the back end. Each call answers
 * {"codes":[stockId, ...]} (the groups joined, newest first), delivered as an ArrayList of the stock codes.
 */
public class GroupManager {
	private static GroupManager instance;
	private final RequestManager requestManager;

	private GroupManager(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized GroupManager getInstance(Context context) {
		if (instance == null) {
			instance = new GroupManager(context);
		}
		return instance;
	}

	public void loadGroups(ResponseCallback callback) {
		requestManager.request("stockGroups", new HashMap<String, String>(), new GroupsCallback(callback));
	}

	public void joinGroup(String stockId, ResponseCallback callback) {
		requestManager.request("joinGroup", group(stockId), new GroupsCallback(callback));
	}

	public void exitGroup(String stockId, ResponseCallback callback) {
		requestManager.request("exitGroup", group(stockId), new GroupsCallback(callback));
	}

	private static Map<String, String> group(String stockId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("stockId", stockId);
		return params;
	}

	private static class GroupsCallback implements ResponseCallback {
		private final ResponseCallback callback;

		GroupsCallback(ResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(Object object) {
			ArrayList<String> codes = new ArrayList<String>();
			JSONArray array = ((JSONObject) object).optJSONArray("codes");
			for (int i = 0; array != null && i < array.length(); i++) {
				codes.add(array.optString(i));
			}
			callback.onSuccess(codes);
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
			callback.onFailure(errorCode, errorString);
		}
	}
}
