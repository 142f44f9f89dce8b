/*
 * Stand-in for ShareSDK's PlatformDb (Mob), written from the app's calls: the SDK is not served
 * by any registry.
 * The account a platform was authorised with. No platform can be reached from this build, so no
 * account is ever stored and both values stay null.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

public class PlatformDb {

	private String userId;
	private String token;

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	boolean isValid() {
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
	}
}
