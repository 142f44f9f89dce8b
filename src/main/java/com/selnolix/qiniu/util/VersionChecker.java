package com.selnolix.qiniu.util;

import android.content.Context;

import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本检测: asks the server for the latest release and keeps it in UserPrefs, where StartUpActivity and
 * AboutActivity read it. Call: checkVersion {version (the installed one)}: {"version":"1.1","force":false,
 * "log":"..","url":".."}.
 */
public class VersionChecker {

	private final Context context;

	public VersionChecker(Context context) {
		this.context = context;
	}

	/**
	 * @param callback may be null
	 * @param silent   true: a failed check shows nothing
	 */
	public void checkUpdate(final ResponseCallback callback, final boolean silent) {
		final String installed = UserUtil.getVersionName(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", installed);
		RequestManager.getInstance(context).request("checkVersion", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				JSONObject release = (JSONObject) object;
				UserPrefs prefs = new UserPrefs(context);
				prefs.setLastCheckVersion(installed);
				prefs.setNewVersion(release.optString("version"));
				prefs.setForceUpdate(release.optBoolean("force"));
				prefs.setUpdateLogSummary(release.optString("log"));
				prefs.setDownloadUrl(release.optString("url"));
				if (callback != null) {
					callback.onSuccess(object);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				if (!silent) {
					ErrorUtil.showError(context, errorCode);
				}
				if (callback != null) {
					callback.onFailure(errorCode, errorString);
				}
			}
		});
	}
}
