/*
 * Singleton that forwards listener registration, removal and event publishing to the ImNotifier
 * singleton, using the application context it takes from ImClient. The context is filled in
 * lazily, so until ImClient.init has stored one, each forwarding method only logs an error.
 */
package com.selnolix.qiniu.core;

import android.content.Context;

import com.selnolix.qiniu.core.protocol.ImNotify;
import com.selnolix.qiniu.event.EventListener;
import com.selnolix.qiniu.util.Logger2;

public class ChatManager {
	private static final String logTag = ChatManager.class.getSimpleName();
	private static ChatManager instance = new ChatManager();
	private Flags stateFlags;
	private Context context;

	private ChatManager() {
		stateFlags = new Flags();
	}

	/**
	 * While the context is still null, each call fetches it again, so an instance obtained before
	 * init picks it up later.
	 */
	public static synchronized ChatManager getInstance() {
		if (instance.context == null) {
			instance.context = ImClient.getInstance().getAppContext();
		}
		return instance;
	}

	synchronized ChatManager initContext() {
		Logger2.debug(logTag, "init chat manager");

		if (context == null) {
			context = ImClient.getInstance().getAppContext();
		}

		return this;
	}

	/**
	 * Returns true once the listener has been handed to ImNotifier for every id in events, and
	 * false only when there is no context.
	 */
	public boolean registerEventListener(EventListener imEventListener,
			int[] events) {
		if (context != null) {
			ImNotifier.getInstance(context)
					.registerListeners(imEventListener, events);
			return true;
		}
		Logger2.error(logTag, "cannot get context, registerEventListener failed!");
		return false;
	}

	public void unregisterEventListener(EventListener imEventListener) {
		if (context != null) {
			ImNotifier.getInstance(context).unregisterListener(imEventListener);
		} else {
			Logger2.error(logTag, "cannot get context, unregisterEventListener failed!");
		}
	}

	/**
	 * Delivery happens later on ImNotifier's worker thread, and whether anyone was listening is
	 * not reported back.
	 */
	public void notifyEvent(int event, ImNotify imNotifier) {
		if (context != null) {
			ImNotifier.getInstance(context).publish(event, imNotifier);
		} else {
			Logger2.error(logTag, "cannot get context, notify failed!");
		}
	}
}
