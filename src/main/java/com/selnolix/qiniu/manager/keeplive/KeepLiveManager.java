package com.selnolix.qiniu.manager.keeplive;

import android.content.Context;

import com.selnolix.qiniu.core.ImClient;

/**
 * 心跳: on each heartbeat of KeepLiveService the IM session is kept (connected again and bound when it
 * was lost); when the service stops, the session ends.
 */
public class KeepLiveManager {
	private static KeepLiveManager instance;
	private final Context context;

	private KeepLiveManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized KeepLiveManager getInstance(Context context) {
		if (instance == null) {
			instance = new KeepLiveManager(context);
		}
		return instance;
	}

	public void start() {
		ImClient.getInstance().init(context);
	}

	public void stop() {
		ImClient.getInstance().release();
	}
}
