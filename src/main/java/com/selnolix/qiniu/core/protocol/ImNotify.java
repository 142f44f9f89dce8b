package com.selnolix.qiniu.core.protocol;

import com.client.net.protocol.ProtocolOuterClass.NewNotify;
import com.google.protobuf.UnknownFieldSet;

/**
 * 新通知 (commands 24 to 28). The live-room events carry the room id in data, and the live status
 * (field 4) and room content (field 5), which the NewNotify schema of this client does not name.
 */
public class ImNotify {
	private final NewNotify notify;

	ImNotify(NewNotify notify) {
		this.notify = notify;
	}

	public int getUin() {
		return notify.getUin();
	}

	public int getData() {
		return notify.getData();
	}

	public int getSeq() {
		return notify.getSeq();
	}

	public int getRoomId() {
		return notify.getData();
	}

	public int getStatus() {
		UnknownFieldSet.Field status = notify.getUnknownFields().getField(4);
		return status.getVarintList().isEmpty() ? 0 : status.getVarintList().get(0).intValue();
	}

	public String getContent() {
		UnknownFieldSet.Field content = notify.getUnknownFields().getField(5);
		return content.getLengthDelimitedList().isEmpty() ? "" : content.getLengthDelimitedList().get(0).toStringUtf8();
	}
}
