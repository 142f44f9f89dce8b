package com.selnolix.qiniu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnolix.qiniu.model.UserInfo2;

import org.json.JSONException;

/**
 * 股友缓存: the friends whose details were opened, kept by uin (as the JSON of {@link UserInfo2}) in
 * the SharedPreferences file "friend_cache".
 */
public class FriendCache {
	private static final String TAG = FriendCache.class.getSimpleName();
	private static FriendCache instance;

	private final SharedPreferences prefs;

	private FriendCache(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("friend_cache", Context.MODE_PRIVATE);
	}

	public static synchronized FriendCache getInstance(Context context) {
		if (instance == null) {
			instance = new FriendCache(context);
		}
		return instance;
	}

	public void saveFriend(UserInfo2 friend) {
		try {
			prefs.edit().putString(friend.getUin(), friend.toJson().toString()).commit();
		} catch (JSONException e) {
			Logger2.error(TAG, "cannot cache friend " + friend.getUin() + ": " + e);
		}
	}
}
