/*
 * Stand-in for the app's IM socket server (part of the back-end stand-in, not the app): frames of a
 * 24-byte header and a protobuf body. It answers bind requests (command 6) with 100000006, forgets a
 * socket on unbind (7), and pushes notifications (24 to 28) to the bound sockets.
 */
package qiniu.standin;

import com.client.net.protocol.ProtocolOuterClass.BaseRequest;
import com.client.net.protocol.ProtocolOuterClass.BaseResponse;
import com.client.net.protocol.ProtocolOuterClass.NewNotify;
import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ImServer {
	static final int BIND = 6, UNBIND = 7, BIND_ANSWER = 100000006;

	private final ServerSocket serverSocket;
	private final Accounts accounts;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final AtomicInteger seq = new AtomicInteger();

	ImServer(int port, Accounts accounts) throws IOException {
		this.serverSocket = new ServerSocket(port);
		this.accounts = accounts;
		Thread acceptor = new Thread(this::acceptLoop, "im-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Client client = new Client(serverSocket.accept());
				clients.add(client);
				Thread reader = new Thread(client::readLoop, "im-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	/** Sends a notification to every socket bound to a user. */
	public void notifyAll(int command, int uin, int data, int status, String content) {
		UnknownFieldSet extra = UnknownFieldSet.newBuilder(text(5, content))
				.addField(4, UnknownFieldSet.Field.newBuilder().addVarint(status).build()).build();
		byte[] body = ((NewNotify.Builder) NewNotify.newBuilder().setUin(uin).setData(data).setSeq(seq.incrementAndGet())
				.setUnknownFields(extra)).build().toByteArray();
		for (Client client : clients) {
			if (client.uin != 0) {
				client.send(command, body);
			}
		}
	}

	/** The number of open sockets. */
	public int sockets() {
		return clients.size();
	}

	/** The number of sockets bound to this uin. */
	public int boundCount(int uin) {
		int count = 0;
		for (Client client : clients) {
			count += client.uin == uin ? 1 : 0;
		}
		return count;
	}

	/** The bind requests received so far from this uin, accepted or not. */
	public int bindRequests(int uin) {
		int count = 0;
		for (Client client : clients) {
			count += client.bindsFrom(uin);
		}
		return count;
	}

	/** Drops every socket bound to this uin, as a server restart or a network cut would. */
	public void drop(int uin) {
		for (Client client : clients) {
			if (client.uin == uin) {
				client.close();
			}
		}
	}

	void close() throws IOException {
		serverSocket.close();
		for (Client client : clients) {
			client.close();
		}
	}

	private static UnknownFieldSet text(int field, String value) {
		return UnknownFieldSet.newBuilder().addField(field,
				UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(value)).build()).build();
	}

	public static byte[] frame(int command, int seq, byte[] body) {
		return ByteBuffer.allocate(24 + body.length).putInt(24 + body.length).putShort((short) 24)
				.putShort((short) 1).putInt(command).putInt(seq).putLong(0L).put(body).array();
	}

	private class Client {
		private final Socket socket;
		private volatile int uin;
		private final List<Integer> bindUins = new CopyOnWriteArrayList<>();

		Client(Socket socket) {
			this.socket = socket;
		}

		void readLoop() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					int total = in.readInt();
					short headerLength = in.readShort();
					short version = in.readShort();
					int command = in.readInt();
					in.readInt();
					in.skipNBytes(8);
					if (headerLength != 24 || version != 1 || total < 24) {
						break;
					}
					byte[] body = in.readNBytes(total - 24);
					if (command == BIND) {
						BaseRequest request = BaseRequest.parser.parseFrom(body);
						bindUins.add(request.getUin());
						boolean accepted = accounts.isSession(request.getUin(), request.getSidBytes().toStringUtf8());
						uin = accepted ? request.getUin() : 0;
						// This schema's builder has no error_msg setter: field 2 is written as raw bytes.
						BaseResponse answer = (BaseResponse) BaseResponse.newBuilder().setCode(accepted ? 0 : 1)
								.setUnknownFields(text(2, accepted ? "ok" : "unknown session")).build();
						send(BIND_ANSWER, answer.toByteArray());
					} else if (command == UNBIND) {
						uin = 0;
					}
				}
			} catch (IOException closed) {
				// the client went away
			}
			close();
		}

		int bindsFrom(int from) {
			int count = 0;
			for (int bound : bindUins) {
				count += bound == from ? 1 : 0;
			}
			return count;
		}

		synchronized void send(int command, byte[] body) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame(command, seq.incrementAndGet(), body));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			uin = 0;
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}
}
