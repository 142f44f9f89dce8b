package com.selnolix.qiniu.core.protocol;

import com.client.net.protocol.ProtocolOuterClass.BaseResponse;
import com.client.net.protocol.ProtocolOuterClass.NewNotify;
import com.google.protobuf.InvalidProtocolBufferException;
import com.selnolix.qiniu.util.Logger2;

/**
 * 收到的报文: the body of one frame, decoded by its command. Commands this client does not handle,
 * and bodies that do not parse, leave the body null.
 */
public class ReceivedPacket {
	private final int command;
	private Object body;

	public ReceivedPacket(int command) {
		this.command = command;
	}

	public void decode(byte[] data) {
		try {
			if (command >= 24 && command <= 28) {
				body = new ImNotify(NewNotify.parseFrom(data));
			} else if (command == HeartbeatResponse.COMMAND) {
				body = new HeartbeatResponse(BaseResponse.parseFrom(data));
			}
		} catch (InvalidProtocolBufferException e) {
			Logger2.error("ReceivedPacket", "bad body for command " + command + ": " + e.getMessage());
		}
	}

	public int getCommand() {
		return command;
	}

	public Object getBody() {
		return body;
	}
}
