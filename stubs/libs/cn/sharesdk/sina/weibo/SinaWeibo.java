/*
 * Stand-in for ShareSDK's SinaWeibo platform (Mob), written from the app's calls: the SDK is not served
 * by any registry. Sina Weibo; see Platform for what its requests answer.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
