package com.selnolix.qiniu.chat.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息: a message of a chat of a type (see {@link ChatMsgType}) with an entity (a user, a room),
 * ordered by creation time.
 * <p>
 * A message in the back end's JSON: {"msg_id":1,"client_id":1450000000000 (the sender's own id of
 * it),"msg_type":4,"type_id":7 (the user or room it belongs to),"data_type":1 (1 text, 1000 notice,
 * 1001 command JSON),"direct":1 (1 received, -1 sent),"sender":10001,"sender_name":"..","data":"..",
 * "push_title":"..","push_content":"..","status":0 (0 sent, 1 failed, 2 sending),"ctime":ms,
 * "utime":ms}.
 */
public class ChatMessage implements Comparable<ChatMessage> {

	/**
	 * 聊天类型: 1 private chat, 2 stock group, 3 chat room, 4 live room.
	 */
	public static class ChatMsgType {

		/**
		 * @return the number of chat types, counting the unused 0
		 */
		public static int count() {
			return 5;
		}
	}

	private long msgID;
	private long clientID;
	private int msgType;
	private long msgTypeID;
	private int dataType;
	private int direct;
	private long senderUin;
	private String senderName;
	private String data;
	private String pushTitle;
	private String pushContent;
	private int status;
	private long createTime;
	private long updateTime;

	public static ChatMessage fromJson(JSONObject json) {
		ChatMessage message = new ChatMessage();
		message.msgID = json.optLong("msg_id");
		message.clientID = json.optLong("client_id");
		message.msgType = json.optInt("msg_type");
		message.msgTypeID = json.optLong("type_id");
		message.dataType = json.optInt("data_type");
		message.direct = json.optInt("direct");
		message.senderUin = json.optLong("sender");
		message.senderName = json.optString("sender_name");
		message.data = json.optString("data");
		message.pushTitle = json.optString("push_title");
		message.pushContent = json.optString("push_content");
		message.status = json.optInt("status");
		message.createTime = json.optLong("ctime");
		message.updateTime = json.optLong("utime");
		return message;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("msg_id", msgID).put("client_id", clientID).put("msg_type", msgType)
				.put("type_id", msgTypeID).put("data_type", dataType).put("direct", direct)
				.put("sender", senderUin).put("sender_name", senderName).put("data", data)
				.put("push_title", pushTitle).put("push_content", pushContent).put("status", status)
				.put("ctime", createTime).put("utime", updateTime);
	}

	@Override
	public int compareTo(ChatMessage another) {
		if (createTime != another.createTime) {
			return createTime < another.createTime ? -1 : 1;
		}
		return msgID < another.msgID ? -1 : msgID == another.msgID ? 0 : 1;
	}

	public long getMsgID() {
		return msgID;
	}

	public void setMsgID(long msgID) {
		this.msgID = msgID;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getMsgTypeID() {
		return msgTypeID;
	}

	public void setMsgTypeID(long msgTypeID) {
		this.msgTypeID = msgTypeID;
	}

	/**
	 * @return 1 text, 1000 notice, 1001 command JSON
	 */
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return 1 received, -1 sent from this device
	 */
	public Integer getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public long getSenderUin() {
		return senderUin;
	}

	/**
	 * @param senderUin the uin as UserUtil keeps it; empty for none
	 */
	public void setSenderUin(String senderUin) {
		this.senderUin = TextUtils.isEmpty(senderUin) ? 0 : Long.parseLong(senderUin);
	}

	public String getSenderName() {
		return senderName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	/**
	 * @return 0 sent, 1 failed, 2 sending
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
