/*
 * Stand-in for ShareSDK's WechatMoments platform (Mob), written from the app's calls: the SDK is not served
 * by any registry. WeChat Moments; see Platform for what its requests answer.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
