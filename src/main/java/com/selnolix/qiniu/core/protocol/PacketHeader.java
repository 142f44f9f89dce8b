package com.selnolix.qiniu.core.protocol;

import org.apache.mina.core.buffer.IoBuffer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IM 报文头. 24 bytes, big-endian: int total length (header included), short header length (24),
 * short protocol version (1), int command, int sequence number, 8 reserved bytes.
 */
public class PacketHeader {
	public static final int LENGTH = 24;
	private static final short VERSION = 1;
	private static final AtomicInteger nextSeq = new AtomicInteger();

	private int totalLength;
	private int command;

	/**
	 * Reads one header. False when its header length or version is not this protocol's.
	 */
	public boolean parse(IoBuffer in) {
		totalLength = in.getInt();
		short headerLength = in.getShort();
		short version = in.getShort();
		command = in.getInt();
		in.getInt();
		in.skip(8);
		return headerLength == LENGTH && version == VERSION;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public int getCommand() {
		return command;
	}

	/**
	 * 组包: a header for the command followed by the body.
	 */
	static byte[] pack(int command, byte[] body) {
		ByteBuffer frame = ByteBuffer.allocate(LENGTH + body.length);
		frame.putInt(LENGTH + body.length).putShort((short) LENGTH).putShort(VERSION)
				.putInt(command).putInt(nextSeq.incrementAndGet()).putLong(0L).put(body);
		return frame.array();
	}
}
