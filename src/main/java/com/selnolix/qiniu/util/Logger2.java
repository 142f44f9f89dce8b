/*
 * Thin wrappers over android.util.Log, one per level, each taking the caller's tag; only the
 * one-argument info logs under the shared tag.
 */
package com.selnolix.qiniu.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger2 {
	/**
	 * Used only by info(msg).
	 */
	private static final String TAG = "QiNiu";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Logs under the app's tag.
	 */
	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
