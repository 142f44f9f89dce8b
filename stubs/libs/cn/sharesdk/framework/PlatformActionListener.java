/*
 * Stand-in for ShareSDK's PlatformActionListener (Mob), written from the app's calls: the SDK is
 * not served by any registry.
 * Receives the outcome of a platform request on the main thread; action is the request's code
 * (1 authorize, 6 follow a user, 8 user info, 9 share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
