/*
 * Stand-in for ShareSDK's ShareSDK entry class (Mob), written from the app's calls: the SDK is not
 * served by any registry.
 * Hands out one Platform per name between initSDK and stopSDK; unknown names give null.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context appContext;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void stopSDK(Context context) {
		platforms.clear();
	}

	public static Platform getPlatform(String name) {
		return getPlatform(appContext, name);
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(context);
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ(context);
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone(context);
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat(context);
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments(context);
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
