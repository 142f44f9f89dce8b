/*
 * Stand-in for wangjie AndroidBucket's utils.ABTextUtil, written from the app's calls: the library
 * is not served as a jar.
 * Unit conversion for text and drawing sizes.
 */
package com.wangjie.androidbucket.utils;

import android.content.Context;

public class ABTextUtil {

	/** dp to px, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
