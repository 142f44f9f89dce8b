package com.selnolix.qiniu.core.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnolix.qiniu.core.SessionManager;
import com.selnolix.qiniu.core.connection.ImConnection;

/**
 * Wakes on SessionManager's keep-alive alarm: keeps the connection and arms the next alarm.
 */
public class KeepAliveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SessionManager sessionManager = SessionManager.getInstance();
		ImConnection connection = sessionManager.getConnection();
		if (connection != null) {
			connection.keepConnect();
		}
		sessionManager.scheduleNextAlarm();
	}
}
