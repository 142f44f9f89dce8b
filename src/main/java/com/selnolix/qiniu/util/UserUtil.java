package com.selnolix.qiniu.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;

import java.util.List;

/**
 * 当前用户信息, kept in the SharedPreferences file "user_info": "uin" and "token" of the session,
 * "avatar" (the user's avatar key) and "anchor" (true when the user is an anchor).
 */
public class UserUtil {

	static final String PREFS_NAME = "user_info";

	private static final int COLOR_RISE = Color.rgb(0xE8, 0x3B, 0x3B);
	private static final int COLOR_FALL = Color.rgb(0x2B, 0xA2, 0x45);
	private static final int COLOR_FLAT = Color.rgb(0x99, 0x99, 0x99);

	public static String getUin(Context context) {
		return prefs(context).getString("uin", "");
	}

	/**
	 * Keeps {@code uin} as the user's, as the visitor uin a live room gives a guest.
	 */
	public static void setUin(Context context, long uin) {
		prefs(context).edit().putString("uin", String.valueOf(uin)).commit();
	}

	public static String getUserToken(Context context) {
		return prefs(context).getString("token", "");
	}

	public static String getAvatar(Context context) {
		return prefs(context).getString("avatar", "");
	}

	public static boolean isAnchor(Context context) {
		return prefs(context).getBoolean("anchor", false);
	}

	/**
	 * 涨红跌绿: red for a gain, green for a loss, grey for none.
	 */
	public static int getGainColor(Context context, double gain) {
		if (gain > 0) {
			return COLOR_RISE;
		}
		return gain < 0 ? COLOR_FALL : COLOR_FLAT;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Whether one of the app's screens is showing.
	 */
	public static boolean isForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
