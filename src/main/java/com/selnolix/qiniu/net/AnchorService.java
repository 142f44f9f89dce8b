package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.db.cache.AnchorCacheStore;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.RequestManager.Converter;
import com.selnolix.qiniu.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 直播间服务. Calls and the data they answer (a room is the JSON of {@link LiveInfo}):
 * <ul>
 * <li>liveList: {"list":[room]}, the rooms, kept in AnchorCacheStore under 1; myLiveRoom: the
 * caller's own room</li>
 * <li>joinRoom {room_id}: the room (with visitor_uin for a guest, push_url and push_key for its
 * anchor); leaveRoom {room_id}: {} (the anchor leaving closes the room)</li>
 * <li>onlineUsers {room_id, stop, count}: {"data":{"stop":cursor,"users":[{"uin","nick_name",
 * "thumb","signature"}]}}</li>
 * <li>liveInfo {ta (a user's uin)}: {"list":[room]}, the user's room</li>
 * <li>anchorRank {page, size}: {"data":[{"uin","nick_name","fans_cnt","role","thumb","original",
 * "signature"}]}, the anchors by their fans, most first</li>
 * </ul>
 */
public class AnchorService {
	private static final String TAG = AnchorService.class.getSimpleName();
	private static AnchorService instance;

	private final RequestManager requestManager;
	private final AnchorCacheStore cacheStore;

	private AnchorService(Context context) {
		requestManager = RequestManager.getInstance(context);
		cacheStore = new AnchorCacheStore(context.getApplicationContext());
	}

	public static synchronized AnchorService getInstance(Context context) {
		if (instance == null) {
			instance = new AnchorService(context);
		}
		return instance;
	}

	/**
	 * The live rooms, delivered as a List of LiveInfo.
	 */
	public void loadLiveList(final ResponseCallback callback) {
		requestManager.request("liveList", new HashMap<String, String>(), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				cacheStore.save(1L, data);
				return LiveInfo.parseList(data);
			}
		});
	}

	/**
	 * The current user's own room, delivered as a LiveInfo.
	 */
	public void loadMyLiveRoom(final ResponseCallback callback) {
		requestManager.request("myLiveRoom", new HashMap<String, String>(), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				return LiveInfo.fromJson(data);
			}
		});
	}

	public void joinRoom(int roomId, ResponseCallback callback) {
		requestManager.request("joinRoom", params("room_id", roomId), callback);
	}

	public void leaveRoom(int roomId, ResponseCallback callback) {
		requestManager.request("leaveRoom", params("room_id", roomId), callback);
	}

	public void getOnlineUsers(int roomId, long stop, int count, ResponseCallback callback) {
		requestManager.request("onlineUsers", params("room_id", roomId, "stop", stop, "count", count), callback);
	}

	public void fetchLiveInfo(String uin, ResponseCallback callback) {
		requestManager.request("liveInfo", params("ta", uin), callback);
	}

	public void requestAnchorRank(int page, int size, ResponseCallback callback) {
		requestManager.request("anchorRank", params("page", page, "size", size), callback);
	}

	/**
	 * The IM socket said the room's live state changed (1 not live, 3 live): the cached list takes it.
	 */
	public void handleLiveStart(int roomId, int status) {
		updateCachedRoom(roomId, status, null);
	}

	/**
	 * The IM socket sent the room's new info (content, the room's JSON): the cached list takes it.
	 */
	public void updateRoomInfo(int roomId, String content) {
		updateCachedRoom(roomId, 0, content);
	}

	private synchronized void updateCachedRoom(int roomId, int status, String content) {
		JSONObject list = cacheStore.load(1L);
		JSONArray rooms = list == null ? null : list.optJSONArray("list");
		try {
			for (int i = 0; rooms != null && i < rooms.length(); i++) {
				if (rooms.getJSONObject(i).optInt("room_id") == roomId) {
					rooms.put(i, content == null ? rooms.getJSONObject(i).put("live_state", status) : new JSONObject(content));
					cacheStore.save(1L, list);
					return;
				}
			}
		} catch (JSONException e) {
			Logger2.error(TAG, "cannot update room " + roomId + ": " + e);
		}
	}
}
