/*
 * Stand-in for the app's analytics SDK (the Umeng MobclickAgent API, which the app calls under
 * com.stats.agent.Analytics), written from the app's calls: the SDK is not served by any registry.
 * It records and sends nothing: the app runs without a statistics back end.
 */
package com.stats.agent;

import android.content.Context;

import java.util.Map;

public class Analytics {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
