package com.selnolix.qiniu.chat.data.listener;

import com.selnolix.qiniu.chat.data.ChatMessage;

import java.util.List;

/**
 * Receives the messages that MessageDispatcher routes to the chat (type and id) it was registered
 * for, on the dispatcher's worker thread.
 */
public interface ImItemListener {

	void onNewMessages(List<ChatMessage> items);
}
