package com.selnolix.qiniu.core.session;

import com.selnolix.qiniu.core.ImClient;
import com.selnolix.qiniu.core.connection.ImConnection;

/**
 * 登录会话: one login of the IM client over the shared connection.
 */
public class LoginSession {
	private final ImConnection connection = ImConnection.getInstance(ImClient.getInstance().getAppContext());

	/**
	 * Connects and binds in the background.
	 */
	public void start() {
		connection.keepConnect();
	}

	public void close() {
		connection.disconnect();
	}

	public ImConnection getConnection() {
		return connection;
	}
}
