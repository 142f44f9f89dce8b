/*
 * Holds the single MINA socket to the IM server and keeps it bound. Each connect runs on a new
 * thread and blocks until the attempt ends. When a session opens, a bind packet is sent and
 * retried until a heartbeat response with result code 0 marks the connection bound. Notification
 * packets are republished through ChatManager, and a closed session tears everything down and
 * releases ImClient.
 */
package com.selnolix.qiniu.core.connection;

import android.content.Context;
import android.os.Handler;

import com.selnolix.qiniu.core.ChatManager;
import com.selnolix.qiniu.core.ImClient;
import com.selnolix.qiniu.core.protocol.BindPacket;
import com.selnolix.qiniu.core.protocol.HeartbeatResponse;
import com.selnolix.qiniu.core.protocol.ImNotify;
import com.selnolix.qiniu.core.protocol.PacketHeader;
import com.selnolix.qiniu.core.protocol.ReceivedPacket;
import com.selnolix.qiniu.core.protocol.UnbindPacket;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.NetworkUtils;

import java.net.InetSocketAddress;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ImConnection {
	private static final String logTag = ImConnection.class.getSimpleName();

	private static int readBufferSize = 1024;// 读缓冲区大小

	private static ImConnection instance = null;
	private Context context;
	private SessionHandler ioHandler;
	private int bindRetryCount = 0;
	private boolean bound = false;
	/**
	 * new Handler() binds to the looper of the thread creating this instance, so the first
	 * getInstance call must come from a thread that has one.
	 */
	private Handler handler = new Handler();
	/**
	 * Sends a bind packet every 30 s until bound becomes true or three attempts have been made,
	 * then resets the counter. Trace from sessionOpened: sends at 0.1 s (count 1), 30.1 s (count
	 * 2) and 60.1 s (count 3); at 90.1 s the count is 3, so it logs the failure and stops.
	 */
	private Runnable bindTask = new Runnable() {
		@Override
		public void run() {
			if (!bound && bindRetryCount < 3) {// 绑定失败重试3次
				Logger2.debug(logTag, "请求绑定:" + bindRetryCount);
				boolean isSuccess = sendData(new BindPacket(context).toBytes());
				// A failed send means there is no connected session, so the connection is torn
				// down and rebuilt on a new thread instead of retrying.
				if (!isSuccess) {
					handler.removeCallbacks(bindTask);
					disconnect();
					connectInBackground();
				} else {
					bindRetryCount++;
					handler.postDelayed(bindTask, 30 * 1000L);
				}
			} else {
				if (bindRetryCount >= 3) {
					Logger2.error(logTag, "请求绑定失败！" + bindRetryCount);
				}
				bindRetryCount = 0;
				handler.removeCallbacks(bindTask);
			}
		}
	};
	private volatile IoSession session;
	private IoConnector connector;

	private ImConnection(Context context) {
		this.context = context;
		ioHandler = new SessionHandler();
	}

	public static ImConnection getInstance(Context context) {
		if (instance == null) {
			instance = new ImConnection(context);
		}
		return instance;
	}

	/**
	 * Synchronized so concurrent connect threads run one at a time; a later one finds the earlier
	 * session and only restarts binding.
	 */
	private synchronized void connect() {
		if (session != null && session.isConnected()) {
			Logger2.debug(logTag, "socket already exist");

			// A zero count means no bind cycle is running, so one is started; a running cycle is
			// left alone.
			if (bindRetryCount == 0) {
				handler.removeCallbacks(bindTask);
				handler.postDelayed(bindTask, 100);
			}
		} else {
			try {
				if (connector != null) {
					connector.dispose();
				}
				connector = new NioSocketConnector();
				connector.setConnectTimeoutMillis(60 * 1000);// 连接超时

				connector.getSessionConfig().setReadBufferSize(readBufferSize);
				connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
				connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
				connector.setHandler(ioHandler);
				ConnectFuture future = connector.connect(new InetSocketAddress(ErrorUtil.serverHost, ErrorUtil.serverPort));
				// Blocks this thread for up to the 60 s timeout. getSession throws
				// RuntimeIoException when the attempt failed, which leaves session at its previous
				// value.
				future.awaitUninterruptibly();
				session = future.getSession();
			} catch (RuntimeIoException e) {
				Logger2.error(logTag, "QiNiu IM client fail to connect to server!");
				e.printStackTrace();
			} catch (Exception e) {
				Logger2.error(logTag, "QiNiu IM client Exception!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步连接
	 */
	private void connectInBackground() {
		ConnectThread connectThread = new ConnectThread();
		connectThread.start();
	}

	/**
	 * 保持连接（请求绑定）
	 */
	public void keepConnect() {

		// With a network and a bound connection, the bind packet serves as a keep-alive. An
		// unbound state or a failed send leads to a reconnect, and with no network the socket is
		// dropped.
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (!bound) {
				Logger2.verbose(logTag, "keepConnect unbind!!");
				connectInBackground();
			} else {
				Logger2.verbose(logTag, "keepConnect");
				boolean isSuccess = sendData(new BindPacket(context).toBytes());
				if (!isSuccess) {
					connectInBackground();
				}
			}
		} else {
			Logger2.verbose(logTag, "keepConnect no network");
			disconnect();
		}
	}

	/**
	 * 发送数据
	 *
	 * @param data 待发送的数据
	 * @return 数据发送成功与否
	 */
	public boolean sendData(byte[] data) {
		boolean ret = false;
		// The field is read once, so a concurrent disconnect that nulls it cannot strike between
		// the check and the write.
		IoSession currentSession = session;
		if (currentSession != null && currentSession.isConnected()) {
			Logger2.verbose(logTag, "sendData ...");
			// MINA writes asynchronously, so true means the data was queued on a connected
			// session, not that it arrived.
			currentSession.write(IoBuffer.wrap(data));
			ret = true;
		} else {
			Logger2.verbose(logTag, "IoSession not started");
			bound = false;
			ret = false;
		}
		return ret;
	}

	public void disconnect() {
		// The unbind packet goes out first, while the session may still be open; with no session,
		// the send just returns false.
		sendData(new UnbindPacket(context).toBytes());
		bindRetryCount = 0;
		bound = false;

		if (session != null) {
			if (session.isConnected()) {
				session.close(true);
			}
			session = null;
		}
	}

	/**
	 * socket连接线程
	 */
	class ConnectThread extends Thread {
		@Override
		public void run() {
			super.run();
			connect();
		}
	}

	/**
	 * 对接收的报文进行解码
	 */
	public class MessageDecoder extends CumulativeProtocolDecoder {
		/**
		 * CumulativeProtocolDecoder keeps unconsumed bytes and calls this again when more arrive.
		 * Returning true asks for another pass over the bytes that remain.
		 */
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in,
				ProtocolDecoderOutput out) throws Exception {
			Logger2.verbose(logTag, "MessageDecoder    doDecode");
			// 报文头长度为24字节
			if (in.remaining() >= PacketHeader.LENGTH) {
				// Marks the header start so that reset can rewind to it when the body is
				// incomplete.
				in.mark();
				PacketHeader header = new PacketHeader();
				if (header.parse(in)) {
					// The total length includes the header. Example: a total of 40 leaves 16 body
					// bytes; if only 10 remain, the buffer is rewound and decoding waits for more
					// data.
					int dataLength = header.getTotalLength()
							- PacketHeader.LENGTH;
					if (dataLength < 0) {
						// A length smaller than the header cannot be framed, so every buffered
						// byte is discarded, as also happens when the header fails to parse.
						in.position(in.limit());
						return false;
					} else if (dataLength > in.remaining()) {
						in.reset();
						return false;
					} else {
						// A header-only packet is consumed without emitting anything.
						if (dataLength != 0) {
							byte[] data = new byte[dataLength];
							in.get(data, 0, data.length);
							ReceivedPacket packet = new ReceivedPacket(
									header.getCommand());
							packet.decode(data);
							out.write(packet);
						}

						if (in.remaining() > 0) {
							Logger2.verbose(logTag,
									"消息后面还有数据，返回true，继续按以上逻辑处理");
							return true;
						} else {
							return false;
						}
					}
				} else {
					in.position(in.limit());
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * 发送报文编码器，不做任何处理
	 */
	public class MessageEncoder extends ProtocolEncoderAdapter {
		/**
		 * Writes in this class pass IoBuffer objects, which MINA's codec filter forwards without
		 * calling the encoder.
		 */
		@Override
		public void encode(IoSession iosession, Object obj,
				ProtocolEncoderOutput out) throws Exception {
		}
	}

	public class MessageCodecFactory implements ProtocolCodecFactory {
		private ProtocolDecoder decoder;
		private ProtocolEncoder encoder;

		public MessageCodecFactory() {
			decoder = new ImConnection.MessageDecoder();
			encoder = new ImConnection.MessageEncoder();
		}

		@Override
		public ProtocolDecoder getDecoder(IoSession session) throws Exception {
			return decoder;
		}

		@Override
		public ProtocolEncoder getEncoder(IoSession session) throws Exception {
			return encoder;
		}
	}

	private class SessionHandler extends IoHandlerAdapter {

		@Override
		public void sessionCreated(IoSession session) throws Exception {
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			// Starts a fresh bind cycle 100 ms after each new session opens.
			bindRetryCount = 0;
			handler.postDelayed(bindTask, 100);
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			Logger2.verbose(logTag, "sessionClosed!");
			// After the state is cleared, release logs out and stops both SessionManager timers,
			// so ImClient.init must run again to restart them.
			disconnect();
			ImClient.getInstance().release();// 释放QiNiu资源
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			Logger2.error(logTag, "exceptionCaught: " + cause);
			cause.printStackTrace();
		}

		@Override
		public void messageReceived(IoSession session, Object message)
				throws Exception {
			ReceivedPacket packet = (ReceivedPacket) message;
			int command = packet.getCommand();
			Logger2.verbose(logTag, "messageReceived, command is:" + command);

			Object newObject = packet.getBody();

			// Commands 24 to 28 carry an ImNotify, which is published with the command number as
			// the event id; ImClient listens for 24.
			switch (command) {
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				ImNotify imProtocolNewNotify = (ImNotify) newObject;
				if (imProtocolNewNotify != null) {
					Logger2.debug(logTag,
							"receive new notify, uin:"
									+ imProtocolNewNotify.getUin()
									+ "data: "
									+ imProtocolNewNotify.getData()
									+ "seq:" + imProtocolNewNotify.getSeq());
					ChatManager.getInstance().notifyEvent(command,
							imProtocolNewNotify);
				}
				break;

			case HeartbeatResponse.COMMAND:
				HeartbeatResponse heartbeatResponse = (HeartbeatResponse) newObject;
				if (heartbeatResponse != null
						&& heartbeatResponse.getResultCode() == 0) {
					Logger2.debug(logTag, "服务器心跳应答：" + heartbeatResponse.getContent());
					// This is the only place bound is set, and that ends the bind retries on
					// bindTask's next run.
					bound = true;
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
		}
	}
}
