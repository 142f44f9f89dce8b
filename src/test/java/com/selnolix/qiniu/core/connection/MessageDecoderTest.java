/*
 * Drives the IM socket's frame decoder by hand through a MINA ProtocolCodecSession, whose decoder
 * output queue collects each decoded packet. Frames come from the test server's frame helper, here
 * a NewNotify body under command 26. The tests check four things: a partial frame is held back,
 * frames that arrive together are split, a header-only frame yields nothing, and a bad header
 * length discards what was buffered so the next good frame still decodes.
 */
package com.selnolix.qiniu.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.net.protocol.ProtocolOuterClass.NewNotify;
import com.selnolix.qiniu.core.protocol.ImNotify;
import com.selnolix.qiniu.core.protocol.ReceivedPacket;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;

import qiniu.standin.ImServer;

/**
 * The framing rules of the IM socket: a 24-byte header giving the frame's total length.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDecoderTest {
	private ProtocolDecoder decoder;
	private ProtocolCodecSession session;

	@Before
	public void setUp() {
		// MessageDecoder is an inner class, so it is created through the connection instance for
		// the test's Application.
		decoder = ImConnection.getInstance(RuntimeEnvironment.getApplication()).new MessageDecoder();
		session = new ProtocolCodecSession();
		// A TCP socket: bytes may arrive in any fragments.
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, SocketSessionConfig.class, Object.class));
	}

	private static byte[] notifyFrame(int roomId) {
		// The notify's data field carries the room id, which nextRoomId reads back from the
		// decoded ImNotify.
		byte[] body = NewNotify.newBuilder().setUin(1).setData(roomId).setSeq(2).build().toByteArray();
		return ImServer.frame(26, 1, body);
	}

	private void feed(byte[] bytes) throws Exception {
		// Each call hands one fragment to the decoder, which must keep incomplete data in the
		// session between calls.
		decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
	}

	private int nextRoomId() {
		ReceivedPacket packet = (ReceivedPacket) session.getDecoderOutputQueue().poll();
		assertEquals(26, packet.getCommand());
		return ((ImNotify) packet.getBody()).getRoomId();
	}

	@Test
	public void waitsForWholeFramesAndSplitsJoinedOnes() throws Exception {
		byte[] first = notifyFrame(11);
		// The first frame goes in as 10 bytes, then as all but its last byte, so neither feed
		// completes it.
		feed(Arrays.copyOfRange(first, 0, 10));
		feed(Arrays.copyOfRange(first, 10, first.length - 1));
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		byte[] headerOnly = ImServer.frame(26, 3, new byte[0]);
		byte[] second = notifyFrame(12);
		// The first frame's last byte, an empty-body frame and a whole second frame arrive in one
		// buffer.
		byte[] rest = new byte[1 + headerOnly.length + second.length];
		rest[0] = first[first.length - 1];
		System.arraycopy(headerOnly, 0, rest, 1, headerOnly.length);
		System.arraycopy(second, 0, rest, 1 + headerOnly.length, second.length);
		feed(rest);
		assertEquals(11, nextRoomId());
		assertEquals(12, nextRoomId());
		assertTrue(session.getDecoderOutputQueue().isEmpty());
	}

	@Test
	public void badHeaderDiscardsWhatIsBuffered() throws Exception {
		byte[] bad = notifyFrame(11);
		// Byte 5 holds the header-length field, which a good frame sets to 24.
		bad[5] = 20; // header length 20 instead of 24
		feed(bad);
		// The bad frame yields nothing, and its buffered bytes must not spoil the next frame.
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		feed(notifyFrame(12));
		assertEquals(12, nextRoomId());
	}
}
