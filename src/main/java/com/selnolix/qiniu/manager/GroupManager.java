package com.selnolix.qiniu.manager;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import java.util.HashMap;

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
		requestManager.request("stockGroups", new HashMap<String, String>(), new RequestManager.CodesCallback(callback));
	}

	public void joinGroup(String stockId, ResponseCallback callback) {
		requestManager.request("joinGroup", params("stockId", stockId), new RequestManager.CodesCallback(callback));
	}

	public void exitGroup(String stockId, ResponseCallback callback) {
		requestManager.request("exitGroup", params("stockId", stockId), new RequestManager.CodesCallback(callback));
	}
}
