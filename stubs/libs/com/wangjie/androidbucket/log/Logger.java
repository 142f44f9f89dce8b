/*
 * Stand-in for wangjie AndroidBucket's log.Logger, written from the app's calls: the library is
 * not served as a jar.
 * Debug logging to logcat.
 */
package com.wangjie.androidbucket.log;

import android.util.Log;

public class Logger {

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
