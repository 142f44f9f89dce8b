/*
 * Converts dp and sp to whole pixels and reads screen measures from the display metrics, with no
 * shared state between the static methods.
 */
package com.selnolix.qiniu.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具: dp/sp to pixels, and the screen's measures.
 */
public class DensityUtil {

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive input, e.g. 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5, not 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int spToPx(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// An id of 0 means the framework has no such dimen, so 0 is returned.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * The height of a 16:9 video that fills the screen's width.
	 */
	public static float getVideoHeight(Activity activity) {
		// The result is not rounded: width 1080 gives 607.5.
		return getScreenWidth(activity) * 9f / 16f;
	}
}
