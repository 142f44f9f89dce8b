/*
 * Wraps the decoded protobuf answer to a bind or heartbeat and exposes its result code and error
 * message.
 */
package com.selnolix.qiniu.core.protocol;

import com.client.net.protocol.ProtocolOuterClass.BaseResponse;

/**
 * 绑定/心跳应答 (command 100000006): result 0 means the bind was accepted.
 */
public class HeartbeatResponse {
	/**
	 * An answer's command is the request's command plus 100000000, so 6 gives 100000006.
	 */
	public static final int COMMAND = 100000000 + BindPacket.COMMAND;

	private final BaseResponse response;

	HeartbeatResponse(BaseResponse response) {
		this.response = response;
	}

	public int getResultCode() {
		return response.getCode();
	}

	public String getContent() {
		return response.getErrorMsg();
	}
}
