package com.selnolix.qiniu.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnolix.qiniu.db.dao.FriendDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息: the profile and the bound accounts of a user of the app, the logged-in one above all.
 * <p>
 * A user in the back end's JSON (log-in, binding and profile answers): {"uin":"10001",
 * "token":"..","nick_name":"..","signature":"..","resume":"..","auth_info":"..","avatar":"123"
 * (avatar image id),"job_name":"..","job_id":"..","company_name":"..","user_type":2 (2 anchor,
 * 1 user),"gender":1 (1 male),"age":"3","disturb_state":0,"phone":"..","qq_name":"..",
 * "sina_name":"..","wechat_name":".." (an account is bound while its name is not empty),
 * "weibo_bound":false,"contacts_uploaded":false}.
 */
public class UserInfo {

	private String uin;
	private String token;
	private String nickName;
	private String signature;
	private String resume;
	private String authInfo;
	private String headUrl;
	private String jobName;
	private String jobId;
	private String companyName;
	private int userType;
	private int gender;
	private String age;
	private int disturbState;
	private String phone;
	private String qqName;
	private String sinaName;
	private String wechatName;
	private boolean weiboBound;
	private boolean contactsUploaded;
	/** The challenges (求败) in play that the user fights in, as last loaded. */
	private int participateNum;

	/**
	 * @return null for no JSON
	 */
	public static UserInfo fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.uin = json.optString("uin");
		user.token = json.optString("token");
		user.nickName = json.optString("nick_name");
		user.signature = json.optString("signature");
		user.resume = json.optString("resume");
		user.authInfo = json.optString("auth_info");
		user.headUrl = json.optString("avatar");
		user.jobName = json.optString("job_name");
		user.jobId = json.optString("job_id");
		user.companyName = json.optString("company_name");
		user.userType = json.optInt("user_type");
		user.gender = json.optInt("gender");
		user.age = json.optString("age", "0");
		user.disturbState = json.optInt("disturb_state");
		user.phone = json.optString("phone");
		user.qqName = json.optString("qq_name");
		user.sinaName = json.optString("sina_name");
		user.wechatName = json.optString("wechat_name");
		user.weiboBound = json.optBoolean("weibo_bound");
		user.contactsUploaded = json.optBoolean("contacts_uploaded");
		return user;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("uin", uin).put("token", token).put("nick_name", nickName)
				.put("signature", signature).put("resume", resume).put("auth_info", authInfo)
				.put("avatar", headUrl).put("job_name", jobName).put("job_id", jobId)
				.put("company_name", companyName).put("user_type", userType).put("gender", gender)
				.put("age", age).put("disturb_state", disturbState).put("phone", phone)
				.put("qq_name", qqName).put("sina_name", sinaName).put("wechat_name", wechatName)
				.put("weibo_bound", weiboBound).put("contacts_uploaded", contactsUploaded);
	}

	/**
	 * Stores the profile in FriendDao, and the avatar, the anchor flag and the bound accounts in the
	 * user's preferences (the "user_info" file UserUtil and UserPrefs read).
	 */
	public void save(Context context) {
		new FriendDao(context).updateUser(this);
		prefs(context).edit().putString("avatar", headUrl).putBoolean("anchor", userType == 2)
				.putString("phone", phone).putString("qq_name", qqName).putString("sina_name", sinaName)
				.putString("wechat_name", wechatName).commit();
	}

	/**
	 * Saves a user who has just logged in, and starts the session: uin, token and the log-in type
	 * ("1" phone and password, "3" QQ, "4" WeChat, "5" Sina Weibo).
	 */
	public void save(Context context, String loginType) {
		save(context);
		prefs(context).edit().putString("uin", uin).putString("token", token)
				.putString("login_type", loginType).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public String getUin() {
		return uin;
	}

	public void setToken(String token) {
		this.token = token;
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

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	/**
	 * @return the avatar's image id
	 */
	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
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

	/**
	 * @return {@link com.selnolix.qiniu.bean.Gender#MALE} or another value for female
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @return the years, as a number's text
	 */
	public String getAge() {
		return age;
	}

	/**
	 * @return 1 while do-not-disturb is on
	 */
	public int getDisturbState() {
		return disturbState;
	}

	public void setDisturbState(int disturbState) {
		this.disturbState = disturbState;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isPhoneBound() {
		return phone.length() > 0;
	}

	public String getQqName() {
		return qqName;
	}

	public boolean isQqBound() {
		return qqName.length() > 0;
	}

	public String getSinaName() {
		return sinaName;
	}

	public boolean isSinaBound() {
		return sinaName.length() > 0;
	}

	public String getWechatName() {
		return wechatName;
	}

	public boolean isWechatBound() {
		return wechatName.length() > 0;
	}

	public boolean isWeiboBound() {
		return weiboBound;
	}

	public void setWeiboBound(boolean weiboBound) {
		this.weiboBound = weiboBound;
	}

	public boolean isContactsUploaded() {
		return contactsUploaded;
	}

	public void setContactsUploaded(boolean contactsUploaded) {
		this.contactsUploaded = contactsUploaded;
	}

	public int getParticipateNum() {
		return participateNum;
	}

	public void setParticipateNum(int participateNum) {
		this.participateNum = participateNum;
	}
}
