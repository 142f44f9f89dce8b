package com.selnolix.qiniu.core.protocol;

import android.content.Context;

/**
 * 解绑请求, sent before the socket is closed.
 */
public class UnbindPacket extends BindPacket {
	public static final int COMMAND = 7;

	public UnbindPacket(Context context) {
		super(context);
	}

	@Override
	protected int getCommand() {
		return COMMAND;
	}
}
