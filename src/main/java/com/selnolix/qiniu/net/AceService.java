package com.selnolix.qiniu.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * 股友: finding and adding friends. Each call answers {"data": ...}: searchFriends {text} and aceList (牛人)
 * a list of UserInfo2 rows; contactCount {"counts"}; uploadContacts {contacts: {"contacts":[{"n":name,
 * "m":phone}]}}; contactFriends and weiboFriends {page, size} {"registried","unRegistry","friends"}; weiboLogin
 * {token, user_id}; verify {fin, text} asks fin to be a friend, acceptFriend {fin} accepts his asking;
 * newFriends {max_id} the requests after that id.
 */
public class AceService {
	private static AceService instance;
	private final RequestManager requestManager;

	private AceService(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized AceService getInstance(Context context) {
		if (instance == null) {
			instance = new AceService(context);
		}
		return instance;
	}

	private void request(String name, ResponseCallback callback, String... params) {
		requestManager.request(name, RequestManager.params((Object[]) params), callback);
	}

	public void searchFriends(String text, ResponseCallback callback) {
		request("searchFriends", callback, "text", text);
	}

	public void getAceList(ResponseCallback callback) {
		request("aceList", callback);
	}

	public void requestContactCount(ResponseCallback callback) {
		request("contactCount", callback);
	}

	public void requestUploadContact(JSONObject contacts, ResponseCallback callback) {
		request("uploadContacts", callback, "contacts", contacts.toString());
	}

	public void requestContactFriends(int page, int size, ResponseCallback callback) {
		request("contactFriends", callback, "page", String.valueOf(page), "size", String.valueOf(size));
	}

	public void requestWeiboLogin(String token, String userId, ResponseCallback callback) {
		request("weiboLogin", callback, "token", token, "user_id", userId);
	}

	public void requestWeiboFriends(int page, int size, ResponseCallback callback) {
		request("weiboFriends", callback, "page", String.valueOf(page), "size", String.valueOf(size));
	}

	public void verify(String fin, String text, ResponseCallback callback) {
		request("verify", callback, "fin", fin, "text", text);
	}

	public void acceptFriend(String fin, ResponseCallback callback) {
		request("acceptFriend", callback, "fin", fin);
	}

	public void fetchNewFriends(long maxId, ResponseCallback callback) {
		request("newFriends", callback, "max_id", String.valueOf(maxId));
	}
}
