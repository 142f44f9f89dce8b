/*
 * Stand-in for ShareSDK's QZone platform (Mob), written from the app's calls: the SDK is not served
 * by any registry. Tencent QZone; see Platform for what its requests answer.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
