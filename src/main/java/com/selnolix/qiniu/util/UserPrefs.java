package com.selnolix.qiniu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置, in the same SharedPreferences file as {@link UserUtil} ("user_info"). Keys: the session's
 * "uin"; "login_type" ("1" phone and password, "3" QQ, "4" WeChat, "5" Sina Weibo),
 * "login_state", "username"; the bound accounts "phone", "qq_name", "sina_name", "wechat_name"
 * (bound while not empty); the update check's "last_check_version", "new_version",
 * "ignore_version", "force_update", "update_log", "download_url"; the download's "version",
 * "state" (1 started, 2 done) and "apk_directory"; "room_id" of the live room on screen (-1 none);
 * "guide_mask_shown", "first_launch" and "last_news_id".
 */
public class UserPrefs {

	private final SharedPreferences prefs;

	public UserPrefs(Context context) {
		prefs = context.getSharedPreferences(UserUtil.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		return prefs.getString(key, "");
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getUin() {
		return getString("uin");
	}

	public String getLoginType() {
		return getString("login_type");
	}

	public void setLoginState(int state) {
		prefs.edit().putInt("login_state", state).commit();
	}

	public void saveUsername(String username) {
		putString("username", username);
	}

	public String getPhone() {
		return getString("phone");
	}

	public boolean isPhoneBound() {
		return getPhone().length() > 0;
	}

	public String getQqName() {
		return getString("qq_name");
	}

	public boolean isQqBound() {
		return getQqName().length() > 0;
	}

	public String getSinaName() {
		return getString("sina_name");
	}

	public boolean isSinaBound() {
		return getSinaName().length() > 0;
	}

	public String getWechatName() {
		return getString("wechat_name");
	}

	public boolean isWechatBound() {
		return getWechatName().length() > 0;
	}

	/**
	 * The app version that last checked for an update.
	 */
	public String getLastCheckVersion() {
		return getString("last_check_version");
	}

	public void setLastCheckVersion(String version) {
		putString("last_check_version", version);
	}

	/**
	 * The newer version the last check found, "" when none.
	 */
	public String getNewVersion() {
		return getString("new_version");
	}

	public void setNewVersion(String version) {
		putString("new_version", version);
	}

	/**
	 * The new version the user chose to skip.
	 */
	public String getIgnoreVersion() {
		return getString("ignore_version");
	}

	public void setIgnoreVersion(String version) {
		putString("ignore_version", version);
	}

	public boolean isForceUpdate() {
		return prefs.getBoolean("force_update", false);
	}

	public void setForceUpdate(boolean force) {
		prefs.edit().putBoolean("force_update", force).commit();
	}

	public String getUpdateLogSummary() {
		return getString("update_log");
	}

	public void setUpdateLogSummary(String log) {
		putString("update_log", log);
	}

	public String getDownloadUrl() {
		return getString("download_url");
	}

	public void setDownloadUrl(String url) {
		putString("download_url", url);
	}

	/**
	 * The version being downloaded.
	 */
	public String getVersion() {
		return getString("version");
	}

	public void setVersion(String version) {
		putString("version", version);
	}

	/**
	 * @return 1 while downloading, 2 when the download is done, 0 before
	 */
	public int getState() {
		return prefs.getInt("state", 0);
	}

	public void setState(int state) {
		prefs.edit().putInt("state", state).commit();
	}

	public String getApkDirectory() {
		return getString("apk_directory");
	}

	public void setApkDirectory(String directory) {
		putString("apk_directory", directory);
	}

	/**
	 * The live room on screen, -1 when none.
	 */
	public int getCurrentRoomId() {
		return prefs.getInt("room_id", -1);
	}

	public void setCurrentRoomId(int roomId) {
		prefs.edit().putInt("room_id", roomId).commit();
	}

	public boolean isGuideMaskShown() {
		return prefs.getBoolean("guide_mask_shown", false);
	}

	public void setGuideMaskShown(boolean shown) {
		prefs.edit().putBoolean("guide_mask_shown", shown).commit();
	}

	/**
	 * True until {@link #clearFirstLaunch()}: the guide is shown on the first launch only.
	 */
	public boolean isFirstLaunch() {
		return prefs.getBoolean("first_launch", true);
	}

	public void clearFirstLaunch() {
		prefs.edit().putBoolean("first_launch", false).commit();
	}

	/**
	 * The id of the latest news the user opened, "" when none.
	 */
	public String getLastNewsId() {
		return getString("last_news_id");
	}

	public void setLastNewsId(String newsId) {
		putString("last_news_id", newsId);
	}
}
