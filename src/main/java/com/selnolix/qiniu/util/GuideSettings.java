package com.selnolix.qiniu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导页设置, in the SharedPreferences file "guide": whether the guide was gone through ("guide_shown").
 */
public class GuideSettings {

	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
	}

	public static void setGuideShown() {
		prefs.edit().putBoolean("guide_shown", true).commit();
	}
}
