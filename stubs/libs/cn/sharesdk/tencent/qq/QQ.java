/*
 * Stand-in for ShareSDK's QQ platform (Mob), written from the app's calls: the SDK is not served
 * by any registry. Tencent QQ; see Platform for what its requests answer.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
