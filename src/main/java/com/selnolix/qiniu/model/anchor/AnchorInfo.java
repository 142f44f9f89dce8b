package com.selnolix.qiniu.model.anchor;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播(用户)信息: a user's profile as another user sees it, a row of the follow and fans lists.
 * <p>
 * A user in the back end's JSON: {"uin":10001,"nick_name":"..","avatar":123 (avatar image id),
 * "signature":"..","user_type":2 (2 anchor, 1 user),"live_state":3 (1 not live, 3 live),
 * "room_id":7,"job_name":"..","job_id":"..","company_name":"..","resume":".."}; a page of the
 * follow list is {"stop":cursor,"follows":[user, ...]}, of the fans list {"stop":cursor,
 * "fans":[user, ...]}. It is Parcelable, so a list of users (a group's members) can go in an intent.
 */
public class AnchorInfo implements Parcelable {

	private int uid;
	private String nickname;
	private long avatarKey;
	private String signature;
	private int type;
	private int liveState;
	private int roomId;
	private String jobName;
	private String jobId;
	private String companyName;
	private String resume;

	public static AnchorInfo parse(JSONObject user) throws JSONException {
		AnchorInfo info = new AnchorInfo();
		info.uid = user.getInt("uin");
		info.nickname = user.optString("nick_name");
		info.avatarKey = user.optLong("avatar");
		info.signature = user.optString("signature");
		info.type = user.optInt("user_type");
		info.liveState = user.optInt("live_state");
		info.roomId = user.optInt("room_id");
		info.jobName = user.optString("job_name");
		info.jobId = user.optString("job_id");
		info.companyName = user.optString("company_name");
		info.resume = user.optString("resume");
		return info;
	}

	/**
	 * @param type 1 a page of the fans list, 2 of the follow list
	 */
	public static List<AnchorInfo> parseList(JSONObject data, int type) throws JSONException {
		List<AnchorInfo> list = new ArrayList<AnchorInfo>();
		JSONArray users = data.getJSONArray(type == 1 ? "fans" : "follows");
		for (int i = 0; i < users.length(); i++) {
			list.add(parse(users.getJSONObject(i)));
		}
		return list;
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public long getAvatarKey() {
		return avatarKey;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * @return 2 for an anchor, 1 for a user
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return 1 not live, 3 live
	 */
	public int getLiveState() {
		return liveState;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getJobName() {
		return jobName;
	}

	public String getJobId() {
		return jobId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getResume() {
		return resume;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(uid);
		out.writeString(nickname);
		out.writeLong(avatarKey);
		out.writeString(signature);
		out.writeInt(type);
		out.writeInt(liveState);
		out.writeInt(roomId);
		out.writeString(jobName);
		out.writeString(jobId);
		out.writeString(companyName);
		out.writeString(resume);
	}

	public static final Parcelable.Creator<AnchorInfo> CREATOR = new Parcelable.Creator<AnchorInfo>() {
		@Override
		public AnchorInfo createFromParcel(Parcel in) {
			AnchorInfo info = new AnchorInfo();
			info.uid = in.readInt();
			info.nickname = in.readString();
			info.avatarKey = in.readLong();
			info.signature = in.readString();
			info.type = in.readInt();
			info.liveState = in.readInt();
			info.roomId = in.readInt();
			info.jobName = in.readString();
			info.jobId = in.readString();
			info.companyName = in.readString();
			info.resume = in.readString();
			return info;
		}

		@Override
		public AnchorInfo[] newArray(int size) {
			return new AnchorInfo[size];
		}
	};
}
