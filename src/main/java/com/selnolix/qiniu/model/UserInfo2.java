package com.selnolix.qiniu.model;

import com.listview.data.ListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 股友: a user as a row of the friend, contact, expert, ranking and bet lists.
 * <p>
 * A row in the back end's JSON: {"uin":"10001","nickName":"..","signature":"..","level":"..",
 * "winRate":"..","location":"..","index":".." (the text the row is sorted by, e.g. the name's
 * pinyin),"sex":"..","status":".." (1 can add, 2 waiting for verification, 3 asks to be added,
 * 4 not registered, 5 friend),"tokenName":".." (the name in the phone book or on Weibo),
 * "token":".." (the phone number or Weibo id),"bankroll":123456.0}; a friend list is
 * {"friends":[row, ...]}. A ranking row also has "no" (its 1-based place in the answered page) and
 * "value" (the bankroll for rank type 0, else the gain in percent).
 */
public class UserInfo2 implements ListItem {

	private String uin;
	private String nickName;
	private String signature;
	private String level;
	private String winRate;
	private String location;
	private String index;
	private String sex;
	private String status;
	private String tokenName;
	private String token;
	private double bankroll;
	private String rankingNo;
	private String gain;
	private int gainTrend;
	private boolean selected;

	public UserInfo2() {
	}

	public UserInfo2(JSONObject json) {
		parseJson(json);
	}

	/**
	 * A phone book entry.
	 */
	public UserInfo2(String contactName, String phone) {
		this.tokenName = contactName;
		this.token = phone;
	}

	public void parseJson(JSONObject json) {
		uin = json.optString("uin");
		nickName = json.optString("nickName");
		signature = json.optString("signature");
		level = json.optString("level");
		winRate = json.optString("winRate");
		location = json.optString("location");
		index = json.optString("index");
		sex = json.optString("sex");
		status = json.optString("status");
		tokenName = json.optString("tokenName");
		token = json.optString("token");
		bankroll = json.optDouble("bankroll", 0);
	}

	/**
	 * Reads a ranking row of the page that starts at offset.
	 *
	 * @param rankType 0 ranks by bankroll, the others by gain
	 */
	public void parse(JSONObject row, int offset, int rankType) {
		parseJson(row);
		rankingNo = String.valueOf(offset + row.optInt("no"));
		double value = row.optDouble("value", 0);
		if (rankType == 0) {
			bankroll = value;
		} else {
			gain = String.format(Locale.US, "%.2f%%", value);
			gainTrend = value > 0 ? 1 : value < 0 ? 2 : 0;
		}
	}

	public static ArrayList<UserInfo2> parseFriends(JSONObject data) {
		ArrayList<UserInfo2> friends = new ArrayList<UserInfo2>();
		JSONArray rows = data.optJSONArray("friends");
		if (rows != null) {
			for (int i = 0; i < rows.length(); i++) {
				friends.add(new UserInfo2(rows.optJSONObject(i)));
			}
		}
		return friends;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("uin", uin).put("nickName", nickName).put("signature", signature)
				.put("level", level).put("winRate", winRate).put("location", location).put("index", index)
				.put("sex", sex).put("status", status).put("tokenName", tokenName).put("token", token)
				.put("bankroll", bankroll);
	}

	/**
	 * @return the 11 digits of a mainland mobile number (spaces, dashes and a +86 prefix dropped), or
	 *         null when the number is not one
	 */
	public static String normalizePhone(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits.length() == 11 && digits.startsWith("1") ? digits : null;
	}

	@Override
	public String getItemForIndex() {
		return index;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSignature() {
		return signature;
	}

	public String getLevel() {
		return level;
	}

	public String getWinRate() {
		return winRate;
	}

	public String getLocation() {
		return location;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the name in the phone book or on Weibo
	 */
	public String getContactName() {
		return tokenName;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	/**
	 * @return the phone number (the Weibo id for a Weibo friend)
	 */
	public String getPhone() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public double getBankroll() {
		return bankroll;
	}

	public void setBankroll(double bankroll) {
		this.bankroll = bankroll;
	}

	public String getRankingNo() {
		return rankingNo;
	}

	public String getGain() {
		return gain;
	}

	/**
	 * @return 1 up, 2 down, 0 flat
	 */
	public int getGainTrend() {
		return gainTrend;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
