/*
 * Stand-in for ShareSDK's utils.R helper (Mob), written from the app's calls: the SDK is not
 * served by any registry.
 * Unit conversion.
 */
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {

	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
