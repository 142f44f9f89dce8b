package com.selnolix.qiniu.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger2 {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
