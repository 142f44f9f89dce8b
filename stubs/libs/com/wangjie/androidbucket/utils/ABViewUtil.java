/*
 * Stand-in for wangjie AndroidBucket's utils.ABViewUtil, written from the app's calls: the library
 * is not served as a jar.
 * View measuring helpers.
 */
package com.wangjie.androidbucket.utils;

import android.view.View;

public class ABViewUtil {

	/** The height the view wants when nothing limits it. */
	public static int getViewMeasuredHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
