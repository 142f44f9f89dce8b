package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import java.util.HashMap;

/**
 * 用户设置与相册接口. Calls: feedback {content} (an empty one is refused); updateDisturb {type, state (1 on),
 * from_hour, from_minute, to_hour, to_minute}: the user; getPhotos: the user's album, {"photos":[..]} (AlbumPhoto).
 * Bank cards: getBankList: {"data":[{"id","bankName"}]}; getCardList: {"data":[..]} (BankCard); addCard {bankId, name,
 * number, subBank} (-8: the card is there already), setDefaultCard {id}, deleteCard {id}: the card. getSpaceInfo: the
 * user's space, {"data":{..}} (read by MySpaceActivity).
 * <p>
 * 社交: another user's profile, album and fans, and the follows (ta is the other user's uin):
 * <ul>
 * <li>userInfo {ta}: the user (the JSON of AnchorInfo); album {ta}: {"photos":[{"original","is_head"}]};
 * fansCount {ta}: {"data":{"fans_cnt":N}}</li>
 * <li>follow {ta}: {"data":{"id":uin,"nick_name":..}} (the followed user as a contact); unfollow {ta}: {}</li>
 * <li>followList {type (2 follows, 1 fans), ta, stop, count}: {"data":{"stop":cursor,"follows":[user]}}
 * ("fans" for type 1)</li>
 * </ul>
 */
public class ApiClient2 {
	private static ApiClient2 instance;
	private final RequestManager requestManager;

	private ApiClient2(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized ApiClient2 getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient2(context);
		}
		return instance;
	}

	public void sendFeedback(String content, ResponseCallback callback) {
		requestManager.request("feedback", params("content", content), callback);
	}

	/**
	 * Do-not-disturb: on or off, and the time from which and to which it holds.
	 */
	public void updateDisturb(int type, int state, int fromHour, int fromMinute, int toHour, int toMinute,
			ResponseCallback callback) {
		requestManager.request("updateDisturb", params("type", type, "state", state, "from_hour", fromHour, "from_minute",
				fromMinute, "to_hour", toHour, "to_minute", toMinute), callback);
	}

	/**
	 * The user's own album.
	 */
	public void getPhotos(ResponseCallback callback) {
		requestManager.request("getPhotos", new HashMap<String, String>(), callback);
	}

	public void getBankList(ResponseCallback callback) {
		requestManager.request("getBankList", new HashMap<String, String>(), callback);
	}

	public void getCardList(ResponseCallback callback) {
		requestManager.request("getCardList", new HashMap<String, String>(), callback);
	}

	public void addCard(String bankId, String name, String number, String subBank, ResponseCallback callback) {
		requestManager.request("addCard", params("bankId", bankId, "name", name, "number", number, "subBank", subBank),
				callback);
	}

	public void setDefaultCard(String id, ResponseCallback callback) {
		requestManager.request("setDefaultCard", params("id", id), callback);
	}

	public void deleteCard(String id, ResponseCallback callback) {
		requestManager.request("deleteCard", params("id", id), callback);
	}

	public void getSpaceInfo(ResponseCallback callback) {
		requestManager.request("getSpaceInfo", new HashMap<String, String>(), callback);
	}

	public void fetchUserInfo(String uin, ResponseCallback callback) {
		requestManager.request("userInfo", params("ta", uin), callback);
	}

	public void fetchAlbum(String uin, ResponseCallback callback) {
		requestManager.request("album", params("ta", uin), callback);
	}

	public void fetchFansCount(String uin, ResponseCallback callback) {
		requestManager.request("fansCount", params("ta", uin), callback);
	}

	public void follow(String uin, ResponseCallback callback) {
		requestManager.request("follow", params("ta", uin), callback);
	}

	public void unfollow(String uin, ResponseCallback callback) {
		requestManager.request("unfollow", params("ta", uin), callback);
	}

	public void getFollowList(int type, String uin, long stop, int count, ResponseCallback callback) {
		requestManager.request("followList", params("ta", uin, "type", type, "stop", stop, "count", count), callback);
	}
}
