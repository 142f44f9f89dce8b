package com.selnolix.qiniu.core.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.client.net.protocol.ProtocolOuterClass.BaseRequest;
import com.selnolix.qiniu.util.UserUtil;

/**
 * 绑定请求: binds the socket to the user's uin and session. The server answers with a
 * {@link HeartbeatResponse}, and the same packet serves as the heartbeat once bound.
 */
public class BindPacket {
	public static final int COMMAND = 6;

	private final Context context;

	public BindPacket(Context context) {
		this.context = context;
	}

	protected int getCommand() {
		return COMMAND;
	}

	public byte[] toBytes() {
		String uin = UserUtil.getUin(context);
		BaseRequest request = BaseRequest.newBuilder()
				.setSid(UserUtil.getUserToken(context))
				.setUin(TextUtils.isEmpty(uin) ? 0 : Integer.parseInt(uin))
				.setOs("android")
				.build();
		return PacketHeader.pack(getCommand(), request.toByteArray());
	}
}
