/*
 * Starts the client once per process. It stores the application context, hooks a sync request to
 * event 24 through ChatManager, starts SessionManager's heartbeat thread and logs in. release logs
 * out and clears the initialized state. ImConnection calls release when its socket closes, so a
 * later init runs the full start path again.
 */
package com.selnolix.qiniu.core;

import android.content.Context;

import com.selnolix.qiniu.core.connection.ImConnection;
import com.selnolix.qiniu.event.EventListener;
import com.selnolix.qiniu.event.EventState;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.util.Logger2;

/**
 * QiNiu 客户端管理
 */
public class ImClient {
	private static final String logTag = ImClient.class.getSimpleName();

	private static ImClient instance = new ImClient();
	/**
	 * Never changed in the shown code, so whether init is skipped depends on initDone alone.
	 */
	private boolean needsInit = true;
	private boolean initDone = false;

	private Context appContext = null;
	private ChatManager chatManager;
	private SessionManager sessionManager;

	/**
	 * 有新消息 (command 24): the sync fetches the user's new messages and the chat rooms he is in.
	 */
	private final EventListener newDataListener = new EventListener() {
		@Override
		public void onEvent(EventState eventState) {
			RequestManager.getInstance(appContext).send(new SyncRequest(appContext, 256 | 64), null);
		}
	};

	public static ImClient getInstance() {
		return instance;
	}

	public void init(Context context) {
		// A repeat call does not start anything again; it only asks the existing connection to
		// reconnect or rebind.
		if (needsInit && isInitialized()) {
			Logger2.debug(logTag, "skip init  since already init");

			if (sessionManager != null) {
				ImConnection imConnection = sessionManager.getConnection();
				if (imConnection != null) {
					imConnection.keepConnect();
				}
			}
			return;
		}
		Logger2.error(logTag, "init in process:" + android.os.Process.myPid());
		// This must be stored before the manager singletons are fetched, because their getInstance
		// copies the context from getAppContext.
		appContext = context.getApplicationContext();
		chatManager = ChatManager.getInstance().initContext();
		chatManager.registerEventListener(newDataListener, new int[] { 24 });
		// The handler thread has to exist before login, since login schedules the heartbeat on its
		// handler.
		sessionManager = SessionManager.getInstance().startHandlerThread();

		Logger2.debug(logTag, "check 是否登录");
		sessionManager.login();
		initDone = true;
	}

	/**
	 * 释放QiNiu Im客户端资源
	 */
	public void release() {
		if (sessionManager != null) {
			sessionManager.logout();

			initDone = false;
			sessionManager = null;
		}

	}


	/**
	 * 返回ApplicationContext
	 */
	public Context getAppContext() {
		return appContext;
	}

	boolean isInitialized() {
		return initDone;
	}
}
