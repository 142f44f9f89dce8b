/*
 * Holds one combination as parsed from the back end, together with its raw JSON text and a
 * followed flag that comes from the local follow store rather than from the JSON. parseList opens
 * a single follow store for the whole list and passes it to fromJson. fromJson leaves that store
 * open, so whoever calls fromJson must close it. The text getters format the fractions and times
 * for display, and the setters change fields in place, for instance while a new combination is
 * being filled in.
 */
package com.selnolix.qiniu.model.history;

import android.content.Context;

import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基金 (组合): a combination of stocks a user manages. Gains are fractions. In the back end's JSON:
 * {"id","name","uin" (its manager),"nick","avatar","gain","todayGain","targetGain","deadline" (ms),
 * "restTime" (ms left, 0 when over),"status","runningFlag","followers","stocks":[the codes of its largest holdings]};
 * whether the user follows it comes from CombinationFollowDao.
 */
public class CombinationInfo implements Serializable {
	/**
	 * STATUS_STOPPED is a value of status; the two running flags are values of runningFlag.
	 */
	public static final int STATUS_STOPPED = 1;
	public static final int RUNNING_FLAG_NOT_COMMITTED = 0;
	public static final int RUNNING_FLAG_OVER = 2;

	private long id;
	private String name = "";
	private long adminUin;
	private String adminName;
	private String headImageKey;
	private String description = "";
	private float gain;
	private float todayGain;
	private float targetGain;
	private long deadline;
	private long remainingTime;
	private int status;
	private int runningFlag;
	private int followNum;
	private boolean followed;
	/**
	 * Never read from JSON, so it stays 0 unless setAuthority is called.
	 */
	private int authority;
	private ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();
	/**
	 * The combination's object exactly as received, kept as text.
	 */
	private String json;

	/** {"combinations":[combination]} */
	public static ArrayList<CombinationInfo> parseList(Context context, JSONObject data) {
		ArrayList<CombinationInfo> list = new ArrayList<CombinationInfo>();
		// Null data or a missing array gives an empty list, and the store is still opened and
		// closed.
		JSONArray array = data == null ? null : data.optJSONArray("combinations");
		CombinationFollowDao follows = new CombinationFollowDao(context);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(fromJson(array.optJSONObject(i), follows));
		}
		follows.close();
		return list;
	}

	static CombinationInfo fromJson(JSONObject json, CombinationFollowDao follows) {
		CombinationInfo info = new CombinationInfo();
		info.json = json.toString();
		info.id = json.optLong("id");
		info.name = json.optString("name");
		info.adminUin = json.optLong("uin");
		info.adminName = json.optString("nick");
		info.headImageKey = json.optString("avatar");
		// Missing numbers default to 0, and missing strings become empty strings through
		// optString.
		info.gain = (float) json.optDouble("gain", 0);
		info.todayGain = (float) json.optDouble("todayGain", 0);
		info.targetGain = (float) json.optDouble("targetGain", 0);
		info.deadline = json.optLong("deadline");
		info.remainingTime = json.optLong("restTime");
		info.status = json.optInt("status");
		info.runningFlag = json.optInt("runningFlag");
		info.followNum = json.optInt("followers");
		// The JSON is not consulted for this flag; only the follow store's answer for this id
		// counts.
		info.followed = follows.isFollowed(info.id);
		JSONArray stocks = json.optJSONArray("stocks");
		for (int i = 0; stocks != null && i < stocks.length(); i++) {
			// a tag of a stock: its code, the name is filled in from the stock base when shown
			info.topicItems.add(new TopicItem(stocks.optString(i), ""));
		}
		return info;
	}

	public String getJson() {
		return json;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getAdminUin() {
		return adminUin;
	}

	public String getAdminName() {
		return adminName;
	}

	public String getHeadImageKey() {
		return headImageKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private static String percentText(float value) {
		// The sign is always shown: 0.0512 gives "+5.12%" and -0.003 gives "-0.30%".
		return String.format("%+.2f%%", value * 100);
	}

	public float getGain() {
		return gain;
	}

	public String getGainText() {
		return percentText(gain);
	}

	public float getTodayGain() {
		return todayGain;
	}

	public String getTodayGainText() {
		return "今日 " + percentText(todayGain);
	}

	public float getTargetGain() {
		return targetGain;
	}

	public void setTargetGain(float targetGain) {
		this.targetGain = targetGain;
	}

	public String getTargetGainText() {
		// Unlike the gain texts, no sign is shown: 0.2 gives "目标 20.00%".
		return String.format("目标 %.2f%%", targetGain * 100);
	}

	public String getDeadlineText() {
		return "期限 " + TimeUtils.formatDate(deadline);
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public String getRestTimeText() {
		long day = 24 * 3600 * 1000L;
		// Rounds up to whole days: 1 ms left shows 剩余1天 and 86,400,001 ms shows 剩余2天, while 0 or
		// less shows 已结束.
		return remainingTime > 0 ? "剩余" + (remainingTime + day - 1) / day + "天" : "已结束";
	}

	public int getStatus() {
		return status;
	}

	/** RUNNING_FLAG_NOT_COMMITTED before its first trade, 1 while running, RUNNING_FLAG_OVER past its deadline. */
	public int getRunningFlag() {
		return runningFlag;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public String getFollowNumText() {
		// A count of 12 gives "12人关注".
		return followNum + "人关注";
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	/** Who may see it; a new combination has 2. */
	int getAuthority() {
		// Package-private; CombinationDetail.getCreateData reads it for the request's "Authority".
		return authority;
	}

	public void setAuthority(int authority) {
		this.authority = authority;
	}

	public List<TopicItem> getTopicItems() {
		return topicItems;
	}
}
