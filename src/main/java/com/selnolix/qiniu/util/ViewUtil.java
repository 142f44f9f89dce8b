package com.selnolix.qiniu.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: the screen draws under a translucent status bar, and the given layout is padded
 * down by the bar's height so its content starts below it.
 */
public class ViewUtil {

	public static void setupContentLayout(Activity activity, int layoutId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View layout = activity.findViewById(layoutId);
			if (layout != null) {
				layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop() + DensityUtil.getStatusBarHeight(activity),
						layout.getPaddingRight(), layout.getPaddingBottom());
			}
		}
	}
}
