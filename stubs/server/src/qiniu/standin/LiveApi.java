/*
 * Part of the back-end stand-in (not the app): the live side. The anchors of the data file live.json are
 * accounts with a profile, an album and a room each; rooms keep their online users and chat, users their
 * follows. A room is live while its anchor's stream is published to the stream ingest (a connection to
 * the server's stream socket naming "publish /live/<stream>", held open while live, then sending each
 * frame or block of samples as a line "video <n>" or "audio <n>" and its n bytes). The ingest counts what
 * each stream brings and relays it to its viewers (connections naming "play /live/<stream>"), closing
 * them when it ends. Room changes are
 * pushed on the IM socket: 25 (room info, status the live state, content the room) with 26 on a live
 * start and 27 on its end, 28 when its users change; 24 tells the room's users of a new message, which
 * they fetch with the sync call (data set 256). The sync's data set 8192 holds a user's follows and fans.
 */
package qiniu.standin;

import static qiniu.standin.StandInServer.integer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveApi {
	/** One anchor's room. */
	static class Room {
		int id;
		int anchor;
		JSONObject json;
		int liveState = 1;
		final Set<Integer> users = new TreeSet<>();
	}

	/** One publish of a stream: what it has brought so far, and the viewers it is relayed to until it ends. */
	public static class Stream {
		public volatile int frames;
		public volatile int sampleBlocks;
		public volatile long bytes;
		private boolean ended;
		private final List<Socket> viewers = new ArrayList<>();
	}

	/** The profile fields of an anchor in the data file, and of a user as others see him. */
	private static final String[] PROFILE = {"nick_name", "avatar", "signature", "job_name", "job_id", "company_name", "resume"};

	private final StandInServer server;
	private final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
	/** The anchors' profiles and albums by uin. */
	final Map<Integer, JSONObject> anchors = new ConcurrentHashMap<>();
	/** The users each user follows. */
	private final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<>();
	private final List<JSONObject> messages = new ArrayList<>();
	/** The last message id each user has fetched. */
	private final Map<Integer, Integer> fetched = new ConcurrentHashMap<>();
	private final AtomicInteger nextVisitor = new AtomicInteger(900000);
	/** The last publish of each stream to the ingest, by the stream's name. */
	public final Map<String, Stream> published = new ConcurrentHashMap<>();

	private LiveApi(StandInServer server, JSONObject data) throws Exception {
		this.server = server;
		JSONArray list = data.getJSONArray("anchors");
		for (int i = 0; i < list.length(); i++) {
			JSONObject anchor = list.getJSONObject(i);
			JSONObject user = server.accounts.register(anchor.getString("phone"), anchor.getString("password"));
			for (String key : PROFILE) {
				user.put(key, anchor.get(key));
			}
			user.put("user_type", 2);
			Room room = new Room();
			room.id = i + 1;
			room.anchor = user.getInt("uin");
			room.json = anchor.getJSONObject("room");
			rooms.put(room.id, room);
			anchors.put(room.anchor, anchor.put("room_id", room.id));
		}
	}

	public static LiveApi register(StandInServer server) throws IOException {
		LiveApi api;
		try {
			api = new LiveApi(server, new JSONObject(new String(StandInServer.readData("live.json"), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException("live.json: " + e);
		}
		server.route("liveList", p -> api.roomList(integer(p, "uin", 0), api.rooms.values()));
		server.route("myLiveRoom", p -> api.room(integer(p, "uin", 0), api.roomOf(integer(p, "uin", 0))));
		server.route("liveInfo", p -> api.roomList(integer(p, "uin", 0), api.roomOf(ta(p)) == null ? List.of() : List.of(api.roomOf(ta(p)))));
		server.route("joinRoom", api::join);
		server.route("leaveRoom", api::leave);
		server.route("onlineUsers", api::onlineUsers);
		server.route("sendMessage", api::send);
		server.route("userInfo", p -> api.user(ta(p)));
		server.route("album", api::album);
		server.route("fansCount", p -> new JSONObject().put("data", new JSONObject().put("fans_cnt", api.fans(ta(p)).size())));
		server.route("follow", api::follow);
		server.route("unfollow", api::unfollow);
		server.route("followList", api::followList);
		server.syncSet(256, api::newMessages);
		server.syncSet(8192, api::followsAndFans);
		Thread ingest = new Thread(() -> api.acceptStreams(server.streams), "stream-ingest");
		ingest.setDaemon(true);
		ingest.start();
		server.live = api;
		return api;
	}

	private static int ta(Map<String, String> params) throws ApiError {
		try {
			return Integer.parseInt(params.getOrDefault("ta", ""));
		} catch (NumberFormatException e) {
			throw new ApiError(400, "no such user");
		}
	}

	private Room room(Map<String, String> params) throws ApiError {
		Room room = rooms.get(Integer.parseInt(params.getOrDefault("room_id", "0")));
		if (room == null) {
			throw new ApiError(404, "直播间不存在");
		}
		return room;
	}

	private Room roomOf(int uin) {
		for (Room room : rooms.values()) {
			if (room.anchor == uin) {
				return room;
			}
		}
		return null;
	}

	Set<Integer> fans(int uin) {
		Set<Integer> fans = new TreeSet<>();
		follows.forEach((user, followed) -> {
			if (followed.contains(uin)) {
				fans.add(user);
			}
		});
		return fans;
	}

	private synchronized JSONObject room(int uin, Room room) throws JSONException, ApiError {
		if (room == null) {
			throw new ApiError(404, "没有直播间");
		}
		JSONObject anchor = server.accounts.user(room.anchor);
		return new JSONObject(room.json.toString()).put("room_id", room.id).put("uin", room.anchor)
				.put("nick_name", anchor.get("nick_name")).put("avatar", anchor.get("avatar"))
				.put("online_cnt", room.users.size()).put("fans_cnt", fans(room.anchor).size())
				.put("followed", follows.getOrDefault(uin, Set.of()).contains(room.anchor)).put("live_state", room.liveState)
				.put("play_path", room.json.getString("stream")).put("is_self", uin == room.anchor);
	}

	private JSONObject roomList(int uin, Iterable<Room> list) throws JSONException, ApiError {
		JSONArray array = new JSONArray();
		for (Room room : list) {
			array.put(room(uin, room));
		}
		return new JSONObject().put("list", array);
	}

	/** A guest joins as a visitor with a uin of his own. */
	private JSONObject join(Map<String, String> params) throws Exception {
		Room room = room(params);
		int uin = integer(params, "uin", 0);
		boolean visitor = uin == 0;
		if (visitor) {
			uin = nextVisitor.incrementAndGet();
		}
		synchronized (this) {
			fetched.putIfAbsent(uin, messages.size());
			if (!room.users.add(uin)) {
				return room(uin, room);
			}
		}
		usersChanged(room);
		JSONObject answer = room(uin, room);
		return visitor ? answer.put("visitor_uin", uin) : answer;
	}

	/** The anchor leaving closes the room, ending its live. */
	private JSONObject leave(Map<String, String> params) throws Exception {
		Room room = room(params);
		int uin = integer(params, "uin", 0);
		boolean left;
		synchronized (this) {
			left = room.users.remove(uin);
		}
		if (uin == room.anchor) {
			setLive(room, 1);
		}
		if (left) {
			usersChanged(room);
		}
		return new JSONObject();
	}

	/** Tells the room's users its new count, as a system command in its chat, and notifies 28. */
	private void usersChanged(Room room) throws JSONException, ApiError {
		JSONObject command = new JSONObject().put("sys_cmd", 100102).put("onlines_cnt", room.users.size());
		post(room, new JSONObject().put("msg_type", 4).put("type_id", room.id).put("data_type", 1001)
				.put("sender", 0).put("sender_name", "").put("data", command.toString()));
		server.im.notifyAll(28, room.anchor, room.id, room.liveState, room(0, room).toString());
	}

	private void setLive(Room room, int state) throws JSONException, ApiError {
		synchronized (this) {
			if (room.liveState == state) {
				return;
			}
			room.liveState = state;
		}
		server.im.notifyAll(25, room.anchor, room.id, state, room(0, room).toString());
		server.im.notifyAll(state == 3 ? 26 : 27, room.anchor, room.id, state, "");
	}

	private JSONObject onlineUsers(Map<String, String> params) throws Exception {
		Room room = room(params);
		long stop = Long.parseLong(params.getOrDefault("stop", "0"));
		int count = Integer.parseInt(params.getOrDefault("count", "20"));
		JSONArray users = new JSONArray();
		long last = stop;
		synchronized (this) {
			for (int uin : room.users) {
				if (uin > stop && users.length() < count) {
					JSONObject user = server.accounts.user(uin);
					users.put(new JSONObject().put("uin", uin).put("nick_name", user == null ? "游客" + uin : user.optString("nick_name"))
							.put("thumb", user == null ? 0 : user.optLong("avatar")).put("signature", user == null ? "" : user.optString("signature")));
					last = uin;
				}
			}
		}
		return new JSONObject().put("data", new JSONObject().put("stop", last).put("users", users));
	}

	/** Stores a live-room message of a user in the room and answers it as stored. */
	private JSONObject send(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		JSONObject msg = new JSONObject(params.getOrDefault("msg", "{}"));
		if (msg.optInt("msg_type") != 4) {
			return server.chat.send(uin, msg);
		}
		Room room = rooms.get(msg.optInt("type_id"));
		if (room == null || !room.users.contains(uin)) {
			throw new ApiError(403, "不在直播间");
		}
		JSONObject user = server.accounts.user(uin);
		return post(room, msg.put("sender", uin).put("sender_name", user.optString("nick_name", String.valueOf(uin))));
	}

	private JSONObject post(Room room, JSONObject msg) throws JSONException {
		long now = System.currentTimeMillis();
		synchronized (this) {
			messages.add(msg.put("msg_id", messages.size() + 1).put("status", 0).put("ctime", now).put("utime", now));
		}
		server.im.notifyAll(24, room.anchor, room.id, 0, "");
		return msg;
	}

	/** The others' messages in the caller's rooms since his last fetch: he has his own from his send's answer. */
	private synchronized Object newMessages(int uin, JSONObject values) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = fetched.getOrDefault(uin, messages.size()); i < messages.size(); i++) {
			JSONObject msg = messages.get(i);
			Room room = rooms.get(msg.getInt("type_id"));
			if (room.users.contains(uin) && msg.getInt("sender") != uin) {
				array.put(new JSONObject(msg.toString()).put("direct", 1));
			}
		}
		fetched.put(uin, messages.size());
		server.chat.newMessages(uin, array);
		return new JSONObject().put("messages", array);
	}

	/** A user as others see him (AnchorInfo's JSON). */
	private JSONObject user(int uin) throws Exception {
		JSONObject user = server.accounts.user(uin);
		if (user == null) {
			throw new ApiError(404, "用户不存在");
		}
		Room room = roomOf(uin);
		JSONObject info = new JSONObject().put("uin", uin).put("user_type", user.optInt("user_type", 1));
		for (String key : PROFILE) {
			info.put(key, user.opt(key));
		}
		return room == null ? info : info.put("room_id", room.id).put("live_state", room.liveState);
	}

	private JSONObject album(Map<String, String> params) throws Exception {
		JSONObject anchor = anchors.get(ta(params));
		JSONArray photos = new JSONArray();
		JSONArray ids = anchor == null ? new JSONArray() : anchor.getJSONArray("album");
		for (int i = 0; i < ids.length(); i++) {
			photos.put(new JSONObject().put("original", ids.getLong(i)).put("is_head", false));
		}
		return new JSONObject().put("photos", photos);
	}

	private JSONObject follow(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		JSONObject followed = user(ta(params));
		follows.computeIfAbsent(uin, u -> ConcurrentHashMap.newKeySet()).add(ta(params));
		return new JSONObject().put("data", new JSONObject().put("id", ta(params)).put("nick_name", followed.opt("nick_name")));
	}

	private JSONObject unfollow(Map<String, String> params) throws Exception {
		Set<Integer> followed = follows.get(server.accounts.session(params));
		if (followed != null) {
			followed.remove(ta(params));
		}
		return new JSONObject();
	}

	/** 关注和粉丝, sync set 8192: {"follows":[user],"fans":[user]}, the users the user follows and those who follow him. */
	private JSONObject followsAndFans(int uin, JSONObject values) throws Exception {
		JSONArray followed = new JSONArray();
		for (int user : new TreeSet<>(follows.getOrDefault(uin, Set.of()))) {
			followed.put(user(user));
		}
		JSONArray fans = new JSONArray();
		for (int user : fans(uin)) {
			fans.put(user(user));
		}
		return new JSONObject().put("follows", followed).put("fans", fans);
	}

	/** A page of the users ta follows (type 2) or of his fans (type 1), by uin after stop. */
	private JSONObject followList(Map<String, String> params) throws Exception {
		boolean fansList = "1".equals(params.get("type"));
		Set<Integer> users = fansList ? fans(ta(params)) : new TreeSet<>(follows.getOrDefault(ta(params), Set.of()));
		long stop = Long.parseLong(params.getOrDefault("stop", "0"));
		int count = Integer.parseInt(params.getOrDefault("count", "10"));
		JSONArray page = new JSONArray();
		long last = stop;
		for (int uin : users) {
			if (uin > stop && page.length() < count) {
				page.put(user(uin));
				last = uin;
			}
		}
		return new JSONObject().put("data", new JSONObject().put("stop", last).put(fansList ? "fans" : "follows", page));
	}

	/**
	 * Each publish to the stream ingest makes the room of that stream live until it disconnects; a play
	 * gets the stream's data from then on.
	 */
	private void acceptStreams(ServerSocket streams) {
		while (!streams.isClosed()) {
			try {
				Socket socket = streams.accept();
				Thread connection = new Thread(() -> serve(socket), "stream-connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		Room live = null;
		Stream stream = null;
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line = line(in);
			if (line != null && line.startsWith("play /live/")) {
				play(socket, in, published.get(line.substring("play /live/".length())));
				return;
			}
			for (Room room : rooms.values()) {
				if (line != null && line.equals("publish /live/" + room.json.getString("stream"))) {
					live = room;
				}
			}
			if (live == null) {
				return;
			}
			stream = new Stream();
			published.put(live.json.getString("stream"), stream);
			setLive(live, 3);
			// the stream's data, until the anchor stops
			for (String kind = line(in); kind != null; kind = line(in)) {
				byte[] data = in.readNBytes(Integer.parseInt(kind.substring(kind.indexOf(' ') + 1)));
				if (kind.startsWith("video ")) {
					stream.frames++;
				} else {
					stream.sampleBlocks++;
				}
				stream.bytes += data.length;
				relay(stream, (kind + "\n").getBytes(StandardCharsets.UTF_8), data);
			}
		} catch (Exception e) {
			// the connection broke: the stream ended
		} finally {
			try {
				socket.close();
				if (stream != null) {
					synchronized (stream) {
						stream.ended = true;
						for (Socket viewer : stream.viewers) {
							viewer.close();
						}
					}
				}
				if (live != null) {
					setLive(live, 1);
				}
			} catch (Exception ignored) {
				// already closed
			}
		}
	}

	/** Relays a stream to the viewer until it ends or the viewer leaves; none is published: the viewer is closed at once. */
	private void play(Socket viewer, InputStream in, Stream stream) throws IOException {
		if (stream == null) {
			return;
		}
		synchronized (stream) {
			if (stream.ended) {
				return;
			}
			stream.viewers.add(viewer);
		}
		try {
			while (in.read() >= 0) {
				// a viewer sends nothing after his request
			}
		} finally {
			synchronized (stream) {
				stream.viewers.remove(viewer);
			}
		}
	}

	/** Sends a frame or block of samples, its line and its bytes, to each viewer of the stream. */
	private static void relay(Stream stream, byte[] kind, byte[] data) {
		synchronized (stream) {
			for (Iterator<Socket> viewers = stream.viewers.iterator(); viewers.hasNext(); ) {
				try {
					OutputStream out = viewers.next().getOutputStream();
					out.write(kind);
					out.write(data);
				} catch (IOException left) {
					viewers.remove();
				}
			}
		}
	}

	/** A line of the stream socket, null at its end. */
	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				return null;
			}
			line.append((char) c);
		}
		return line.toString();
	}
}
