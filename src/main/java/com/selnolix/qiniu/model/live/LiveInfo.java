package com.selnolix.qiniu.model.live;

import android.content.Context;

import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播信息: a live room and its anchor, passed between the live screens as the Serializable extra
 * "intent_flag_is_live". It also carries the anchor side's state (living, mic, push resolution) and
 * the stock or index being lectured.
 * <p>
 * A room in the back end's JSON: {"room_id":7,"room_name":"..","theme":"..","uin":10001 (the
 * anchor),"nick_name":"..","avatar":123 (avatar image id),"room_img":124,"online_cnt":5,
 * "fans_cnt":9,"followed":false,"live_state":3 (1 not live, 3 live),"stream":"stream name",
 * "play_path":"..","push_url":"..","push_key":"..","is_self":false,"visitor_uin":10002}; a list is
 * {"list":[room, ...]}.
 */
public class LiveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uin;
	private int roomId;
	private String roomName;
	private String theme;
	private String nickname;
	private long anchorAvatarId;
	private long roomImageId;
	private int onlineCount;
	private int fansCount;
	private boolean followed;
	private int liveState;
	private boolean self;
	private long visitorUin;
	private String streamId;
	private String playPath;
	private String pushUrl;
	private String pushKey;

	private boolean living;
	private boolean playing;
	private boolean micMute;
	private int resolution;

	private boolean stock;
	private String stockCode;
	private String stockName;

	public static LiveInfo fromJson(JSONObject room) throws JSONException {
		LiveInfo info = new LiveInfo();
		info.roomId = room.getInt("room_id");
		info.roomName = room.optString("room_name");
		info.theme = room.optString("theme");
		info.uin = room.optInt("uin");
		info.nickname = room.optString("nick_name");
		info.anchorAvatarId = room.optLong("avatar");
		info.roomImageId = room.optLong("room_img");
		info.onlineCount = room.optInt("online_cnt");
		info.fansCount = room.optInt("fans_cnt");
		info.followed = room.optBoolean("followed");
		info.liveState = room.optInt("live_state");
		info.streamId = room.optString("stream");
		info.playPath = room.optString("play_path");
		info.pushUrl = room.optString("push_url", null);
		info.pushKey = room.optString("push_key", null);
		info.self = room.optBoolean("is_self");
		info.visitorUin = room.optLong("visitor_uin");
		return info;
	}

	public static ArrayList<LiveInfo> parseList(JSONObject data) throws JSONException {
		ArrayList<LiveInfo> list = new ArrayList<LiveInfo>();
		JSONArray rooms = data.getJSONArray("list");
		for (int i = 0; i < rooms.length(); i++) {
			list.add(fromJson(rooms.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Takes the server's room data, keeping the local state (living, mic, resolution, stock).
	 */
	public void updateFrom(LiveInfo info) {
		uin = info.uin;
		roomId = info.roomId;
		roomName = info.roomName;
		theme = info.theme;
		nickname = info.nickname;
		anchorAvatarId = info.anchorAvatarId;
		roomImageId = info.roomImageId;
		onlineCount = info.onlineCount;
		fansCount = info.fansCount;
		followed = info.followed;
		liveState = info.liveState;
		self = info.self;
		visitorUin = info.visitorUin;
		streamId = info.streamId;
		playPath = info.playPath;
		if (info.pushUrl != null) {
			pushUrl = info.pushUrl;
			pushKey = info.pushKey;
		}
	}

	/**
	 * Fills the anchor of a follow (type 2) or fans (type 1) list row; a followed anchor is
	 * followed.
	 */
	public void setAnchorInfo(AnchorInfo anchor, int type) {
		uin = anchor.getUid();
		nickname = anchor.getNickname();
		anchorAvatarId = anchor.getAvatarKey();
		roomId = anchor.getRoomId();
		liveState = anchor.getLiveState();
		followed = type == 2;
	}

	/**
	 * Whether the current user is this room's anchor.
	 */
	public boolean isOwner(Context context) {
		return String.valueOf(uin).equals(UserUtil.getUin(context));
	}

	/**
	 * Whether the server said the room is the requesting user's own.
	 */
	public boolean isSelf() {
		return self;
	}

	/**
	 * @return the anchor's (the shown user's) uin
	 */
	public int getUin() {
		return uin;
	}

	public void setUin(int uin) {
		this.uin = uin;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getAnchorName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getAnchorAvatarId() {
		return anchorAvatarId;
	}

	public long getRoomImageId() {
		return roomImageId;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	/**
	 * @return 1 not live, 3 live
	 */
	public int getLiveState() {
		return liveState;
	}

	public void setLiveState(int liveState) {
		this.liveState = liveState;
	}

	/**
	 * The uin the server gives a guest who joins the room.
	 */
	public long getVisitorUin() {
		return visitorUin;
	}

	/**
	 * @return the stream name the anchor pushes to
	 */
	public String getStreamId() {
		return streamId;
	}

	/**
	 * @return the path viewers play the stream from
	 */
	public String getPlayPath() {
		return playPath;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	/**
	 * Whether the anchor is broadcasting (the screens are recorded and pushed).
	 */
	public boolean isLiving() {
		return living;
	}

	public void setLiving(boolean living) {
		this.living = living;
	}

	/**
	 * Whether the viewer is playing the stream.
	 */
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isMicMute() {
		return micMute;
	}

	public void setMicMute(boolean micMute) {
		this.micMute = micMute;
	}

	/**
	 * @return the pushed video's width in pixels
	 */
	public int getRecordConfig() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	/**
	 * Whether the lectured code is a stock (false: an index).
	 */
	public boolean isStock() {
		return stock;
	}

	public void setStock(boolean stock) {
		this.stock = stock;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
}
