/*
 * Stand-in for ShareSDK's Wechat platform (Mob), written from the app's calls: the SDK is not served
 * by any registry. WeChat, to a friend; see Platform for what its requests answer.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
