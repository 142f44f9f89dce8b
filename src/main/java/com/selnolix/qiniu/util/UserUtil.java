package com.selnolix.qiniu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户信息
 */
public class UserUtil {

	static final String PREFS_NAME = "user_info";

	public static String getUin(Context context) {
		return prefs(context).getString("uin", "");
	}

	public static String getUserToken(Context context) {
		return prefs(context).getString("token", "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
