package com.selnolix.qiniu.net.chat;

import android.content.Context;

import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息发送: sendMessage {msg (the message's JSON)}; the back end stores the message and answers it
 * as stored (its msg_id and the server's times), which the callback gets as a ChatMessage.
 */
public class ChatSender {
	private static ChatSender instance;

	private final RequestManager requestManager;

	private ChatSender(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized ChatSender getInstance(Context context) {
		if (instance == null) {
			instance = new ChatSender(context);
		}
		return instance;
	}

	public void send(ChatMessage message, final ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("msg", message.toJson().toString());
		} catch (JSONException e) {
			callback.onFailure(-1, String.valueOf(e));
			return;
		}
		requestManager.request("sendMessage", params, new RequestManager.Converter(callback) {
			@Override
			protected Object convert(JSONObject data) {
				return ChatMessage.fromJson(data);
			}
		});
	}
}
