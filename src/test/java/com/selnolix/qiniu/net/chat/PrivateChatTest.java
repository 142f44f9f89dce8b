package com.selnolix.qiniu.net.chat;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Job: a private chat between two users, kept on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	@Test
	public void aMessageArrivesInTheChatWithItsSenderAndTheReplyReachesHim() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int me = backend.logIn("13800000001");
		int other = backend.server.accounts.register("13800000002", "secret").put("nick_name", "李清照").getInt("uin");
		backend.startIm(me);

		backend.call(other, "sendMessage", "msg", new JSONObject().put("msg_type", 1).put("type_id", me).put("data_type", 1)
				.put("client_id", 1).put("data", "今天怎么看").toString());
		ChatMessageDao chat = new ChatMessageDao(context, 1, other);
		waitFor(() -> chat.loadMessages(Long.MAX_VALUE, 10).size() == 1);
		assertEquals("李清照", chat.loadMessages(Long.MAX_VALUE, 10).get(0).getPushTitle());
		chat.close();

		ChatMessage reply = new ChatMessage();
		reply.setDirect(-1);
		reply.setMsgType(1);
		reply.setDataType(1);
		reply.setSenderUin(UserUtil.getUin(context));
		reply.setMsgTypeID(other);
		reply.setClientID(2);
		reply.setData("看好白酒");
		AtomicReference<ChatMessage> stored = new AtomicReference<>();
		ChatSender.getInstance(context).send(reply, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				stored.set((ChatMessage) object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		waitFor(() -> stored.get() != null);
		JSONArray received = ((JSONObject) backend.call(other, "sync", "types", "256")).getJSONObject("256").getJSONArray("messages");
		JSONObject last = received.getJSONObject(received.length() - 1);
		assertEquals("看好白酒", last.getString("data"));
		assertEquals(me, last.getInt("type_id"));
		assertEquals(1, last.getInt("direct"));
	}
}
