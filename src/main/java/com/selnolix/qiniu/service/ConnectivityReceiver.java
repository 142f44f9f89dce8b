package com.selnolix.qiniu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnolix.qiniu.manager.keeplive.KeepLiveManager;
import com.selnolix.qiniu.util.NetworkUtils;

/**
 * KeepLiveService's: when the network comes back, the IM session is kept at once, not at the next
 * heartbeat.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	private final KeepLiveService service;

	ConnectivityReceiver(KeepLiveService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtils.isNetworkAvailable(service)) {
			KeepLiveManager.getInstance(service).start();
		}
	}
}
