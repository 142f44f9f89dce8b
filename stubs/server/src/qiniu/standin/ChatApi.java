/*
 * Part of the back-end stand-in (not the app): the chat side. Users keep private chats (message type 1, the
 * other user's uin as type_id) and chat rooms (type 3, the room's id), friends with their requests, and the
 * phone book each uploaded. A new message is pushed as IM notification 24; the users fetch it, with the rooms
 * they are in, through the sync call (data sets 256, after the live rooms' messages, and 64). It also serves
 * the latest release's file (/download/qiniu.apk).
 */
package qiniu.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ChatApi {
	/** One chat room: its JSON as the app stores it, and its members (the creator among them). */
	static class Room {
		JSONObject json;
		final Set<Integer> members = new TreeSet<>();
	}

	private final StandInServer server;
	private final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
	private final List<JSONObject> messages = new ArrayList<>();
	/** The number of messages each user has fetched. */
	private final Map<Integer, Integer> fetched = new ConcurrentHashMap<>();
	private final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<>();
	/** The friend requests: id, from, to, text, source. */
	private final List<JSONObject> requests = new ArrayList<>();
	/** The phone book each user uploaded: [{"n":name,"m":phone}]. */
	private final Map<Integer, JSONArray> phoneBooks = new ConcurrentHashMap<>();

	private ChatApi(StandInServer server) {
		this.server = server;
	}

	public static ChatApi register(StandInServer server) {
		ChatApi api = new ChatApi(server);
		server.route("createChatRoom", api::createRoom);
		server.route("searchFriends", p -> api.rows(server.accounts.session(p), api.search(p.getOrDefault("text", ""))));
		server.route("aceList", p -> api.rows(server.accounts.session(p), api.aces()));
		server.route("contactCount", p -> new JSONObject().put("data", new JSONObject()
				.put("counts", api.phoneBooks.getOrDefault(server.accounts.session(p), new JSONArray()).length())));
		server.route("uploadContacts", p -> {
			api.phoneBooks.put(server.accounts.session(p), new JSONObject(p.getOrDefault("contacts", "{}")).optJSONArray("contacts"));
			server.accounts.user(server.accounts.session(p)).put("contacts_uploaded", true);
			return new JSONObject();
		});
		server.route("contactFriends", api::contactFriends);
		server.route("weiboLogin", p -> {
			server.accounts.user(server.accounts.session(p)).put("sina_uid", p.get("user_id")).put("sina_name", p.get("user_id"))
					.put("weibo_bound", true);
			return new JSONObject();
		});
		server.route("weiboFriends", api::weiboFriends);
		server.route("verify", api::verify);
		server.route("acceptFriend", api::accept);
		server.route("newFriends", api::newFriends);
		server.route("contacts", api::contacts);
		server.syncSet(64, (uin, values) -> api.roomsOf(uin));
		server.serve("/download/", api::download);
		return api;
	}

	private JSONObject user(int uin) throws ApiError {
		JSONObject user = server.accounts.user(uin);
		if (user == null) {
			throw new ApiError(404, "用户不存在");
		}
		return user;
	}

	/** Creates a room of the caller and the members (a list of uins, each followed by a comma). */
	private JSONObject createRoom(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		String name = params.getOrDefault("name", "");
		if (name.isEmpty()) {
			throw new ApiError(400, "请输入讨论组的名称");
		}
		Room room = new Room();
		room.members.add(uin);
		for (String member : params.getOrDefault("members", "").split(",")) {
			if (!member.trim().isEmpty()) {
				room.members.add(Integer.parseInt(member.trim()));
			}
		}
		long now = System.currentTimeMillis();
		synchronized (this) {
			room.json = new JSONObject().put("id", 100001 + rooms.size()).put("nick_name", name).put("remark", "")
					.put("introduce", params.getOrDefault("introduce", "")).put("type", Integer.parseInt(params.getOrDefault("type", "2")))
					.put("cuin", uin).put("room_status", 0).put("ctime", now).put("utime", now);
			rooms.put(room.json.getInt("id"), room);
		}
		server.im.notifyAll(24, uin, room.json.getInt("id"), 0, "");
		return roomJson(room);
	}

	private JSONObject roomJson(Room room) throws JSONException {
		StringBuilder members = new StringBuilder();
		for (int member : room.members) {
			members.append(member).append(',');
		}
		return new JSONObject(room.json.toString()).put("members", members.toString());
	}

	/** Data set 64: the rooms the user is in, {"rooms":[room]}. */
	private JSONObject roomsOf(int uin) throws JSONException {
		JSONArray list = new JSONArray();
		for (Room room : rooms.values()) {
			if (room.members.contains(uin)) {
				list.put(roomJson(room));
			}
		}
		return new JSONObject().put("rooms", list);
	}

	/** Stores a private or room message of the caller uin and answers it as stored. */
	JSONObject send(int uin, JSONObject msg) throws Exception {
		int to = msg.optInt("type_id");
		if (msg.optInt("msg_type") == 1) {
			user(to);
		} else if (msg.optInt("msg_type") != 3 || !rooms.containsKey(to) || !rooms.get(to).members.contains(uin)) {
			throw new ApiError(403, "不在讨论组");
		}
		long now = System.currentTimeMillis();
		msg.put("sender", uin).put("sender_name", user(uin).optString("nick_name", String.valueOf(uin))).put("status", 0)
				.put("ctime", now).put("utime", now);
		synchronized (this) {
			messages.add(msg.put("msg_id", messages.size() + 1));
		}
		server.im.notifyAll(24, uin, to, 0, "");
		return msg;
	}

	/** Adds to the sync's new messages those of the user's chats since his last fetch, as he sees them. */
	synchronized void newMessages(int uin, JSONArray array) throws JSONException {
		for (int i = fetched.getOrDefault(uin, 0); i < messages.size(); i++) {
			JSONObject msg = messages.get(i);
			int sender = msg.getInt("sender");
			int to = msg.getInt("type_id");
			// The sender has his own messages from his send's answer.
			if (sender != uin && (msg.getInt("msg_type") == 1 ? to == uin : rooms.get(to).members.contains(uin))) {
				// pushed as the receiver sees it: titled by the sender, or by the room
				JSONObject copy = new JSONObject(msg.toString()).put("direct", 1)
						.put("push_title", msg.getInt("msg_type") == 1 ? msg.getString("sender_name") : rooms.get(to).json.getString("nick_name"))
						.put("push_content", msg.optString("data"));
				array.put(msg.getInt("msg_type") == 1 ? copy.put("type_id", sender) : copy);
			}
		}
		fetched.put(uin, messages.size());
	}

	/** 1 may be added, 2 waits for his answer, 3 asks the viewer, 5 a friend. */
	private synchronized int relation(int viewer, int uin) {
		if (friends.getOrDefault(viewer, Set.of()).contains(uin)) {
			return 5;
		}
		for (JSONObject request : requests) {
			if (request.optInt("from") == viewer && request.optInt("to") == uin) {
				return 2;
			}
			if (request.optInt("from") == uin && request.optInt("to") == viewer) {
				return 3;
			}
		}
		return 1;
	}

	/** A user as a row of the friend lists (UserInfo2's JSON). */
	private JSONObject row(int viewer, JSONObject user) throws JSONException {
		int uin = user.getInt("uin");
		String nick = user.optString("nick_name", String.valueOf(uin));
		return new JSONObject().put("uin", String.valueOf(uin)).put("nickName", nick).put("signature", user.optString("signature"))
				.put("level", user.optString("job_name")).put("index", nick).put("sex", String.valueOf(user.optInt("gender")))
				.put("status", String.valueOf(relation(viewer, uin)));
	}

	private JSONObject rows(int viewer, List<JSONObject> users) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject user : users) {
			if (user.getInt("uin") != viewer) {
				list.put(row(viewer, user));
			}
		}
		return new JSONObject().put("data", list);
	}

	/** The users whose nickname holds the text, or whose phone or uin it is. */
	private List<JSONObject> search(String text) {
		List<JSONObject> found = new ArrayList<>();
		for (int uin : server.accounts.uins()) {
			JSONObject user = server.accounts.user(uin);
			if (!text.isEmpty() && (user.optString("nick_name").contains(text) || text.equals(user.optString("phone"))
					|| text.equals(String.valueOf(uin)))) {
				found.add(user);
			}
		}
		return found;
	}

	/** 牛人: the anchors. */
	private List<JSONObject> aces() {
		TreeSet<Integer> uins = new TreeSet<>();
		for (int uin : server.accounts.uins()) {
			uins.add(uin);
		}
		List<JSONObject> aces = new ArrayList<>();
		for (int uin : uins) {
			if (server.accounts.user(uin).optInt("user_type") == 2) {
				aces.add(server.accounts.user(uin));
			}
		}
		return aces;
	}

	/**
	 * A page of the caller's phone book matched against the users: {"data":{"registried":[row with tokenName and
	 * token], "unRegistry":[{tokenName, token}], "friends":[row]}}, in that order, a key only where the page has rows.
	 */
	private JSONObject contactFriends(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		JSONArray book = phoneBooks.getOrDefault(uin, new JSONArray());
		List<JSONObject> registered = new ArrayList<>(), unregistered = new ArrayList<>(), added = new ArrayList<>();
		for (int i = 0; i < book.length(); i++) {
			JSONObject contact = book.getJSONObject(i);
			JSONObject user = server.accounts.find("phone", contact.optString("m"));
			if (user == null) {
				unregistered.add(new JSONObject().put("tokenName", contact.optString("n")).put("token", contact.optString("m")));
			} else if (user.getInt("uin") != uin) {
				JSONObject row = row(uin, user).put("tokenName", contact.optString("n")).put("token", contact.optString("m"));
				(row.getString("status").equals("5") ? added : registered).add(row);
			}
		}
		return page(params, new String[] {"registried", "unRegistry", "friends"}, registered, unregistered, added);
	}

	/** Weibo friends who use the app: the other users bound to Weibo, as no Weibo friendship reaches the stand-in. */
	private JSONObject weiboFriends(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		List<JSONObject> registered = new ArrayList<>(), added = new ArrayList<>();
		for (int other : server.accounts.uins()) {
			JSONObject user = server.accounts.user(other);
			if (other != uin && !user.optString("sina_uid").isEmpty()) {
				JSONObject row = row(uin, user).put("tokenName", user.getString("sina_name")).put("token", user.getString("sina_uid"));
				(row.getString("status").equals("5") ? added : registered).add(row);
			}
		}
		return page(params, new String[] {"registried", "unRegistry", "friends"}, registered, List.of(), added);
	}

	@SafeVarargs
	private static JSONObject page(Map<String, String> params, String[] keys, List<JSONObject>... lists) throws JSONException {
		int size = Integer.parseInt(params.getOrDefault("size", "10"));
		int start = Integer.parseInt(params.getOrDefault("page", "0")) * size;
		JSONObject data = new JSONObject();
		int index = 0;
		for (int k = 0; k < keys.length; k++) {
			for (JSONObject row : lists[k]) {
				if (index >= start && index < start + size) {
					if (!data.has(keys[k])) {
						data.put(keys[k], new JSONArray());
					}
					data.getJSONArray(keys[k]).put(row);
				}
				index++;
			}
		}
		return new JSONObject().put("data", data);
	}

	/** Asks the user fin to be a friend, with a text. */
	private JSONObject verify(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		int fin = Integer.parseInt(params.getOrDefault("fin", "0"));
		user(fin);
		JSONArray book = phoneBooks.getOrDefault(fin, new JSONArray());
		String source = "来自搜索";
		for (int i = 0; i < book.length(); i++) {
			if (book.getJSONObject(i).optString("m").equals(user(uin).optString("phone"))) {
				source = "来自手机通讯录";
			}
		}
		synchronized (this) {
			if (relation(uin, fin) == 1) {
				requests.add(new JSONObject().put("id", requests.size() + 1).put("from", uin).put("to", fin)
						.put("text", params.getOrDefault("text", "")).put("source", source));
			}
		}
		return new JSONObject();
	}

	/** The caller's friends: {"friends":[row]}. */
	private JSONObject contacts(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		List<JSONObject> list = new ArrayList<>();
		for (int friend : new TreeSet<>(friends.getOrDefault(uin, Set.of()))) {
			list.add(user(friend));
		}
		return new JSONObject().put("friends", rows(uin, list).getJSONArray("data"));
	}

	/** Accepts the request of the user fin: both are friends. */
	private synchronized JSONObject accept(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		int fin = Integer.parseInt(params.getOrDefault("fin", "0"));
		if (relation(uin, fin) != 3) {
			throw new ApiError(404, "没有该好友请求");
		}
		friends.computeIfAbsent(uin, u -> ConcurrentHashMap.newKeySet()).add(fin);
		friends.computeIfAbsent(fin, u -> ConcurrentHashMap.newKeySet()).add(uin);
		return new JSONObject();
	}

	/**
	 * The friend requests the caller sent or got after max_id: {"data":[{"id","friend" (the asking user),"name",
	 * "sex","source","attach" (his text),"status" (as the caller sees him)}]}.
	 */
	private synchronized JSONObject newFriends(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		long maxId = Long.parseLong(params.getOrDefault("max_id", "0"));
		JSONArray list = new JSONArray();
		for (JSONObject request : requests) {
			int from = request.getInt("from");
			if (request.getInt("id") > maxId && (from == uin || request.getInt("to") == uin)) {
				JSONObject asker = user(from);
				list.put(new JSONObject().put("id", request.getInt("id")).put("friend", String.valueOf(from))
						.put("name", asker.optString("nick_name", String.valueOf(from))).put("sex", String.valueOf(asker.optInt("gender")))
						.put("source", request.getString("source")).put("attach", request.getString("text"))
						.put("status", String.valueOf(relation(uin, from))));
			}
		}
		return new JSONObject().put("data", list);
	}

	/** The latest release's file, made from its version. */
	private void download(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = ("qiniu " + ((JSONObject) server.call("checkVersion", Map.of("version", ""))).getString("version"))
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
