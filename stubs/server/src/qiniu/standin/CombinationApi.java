/*
 * Part of the back-end stand-in (not the app): the combinations (迷你基金) users manage. Each one starts with
 * START in cash on its first day; a change sets the weights of its stocks at that day's closes (the stocks left
 * out are sold), and its value, gains and history are those changes replayed over the market data's days, "now"
 * being the last day's close. A stock bought on the last day is frozen (T+1). The users who follow a combination
 * get a message of each change its manager makes (with the sync call's data set 2048). The combinations of
 * stubs/server/data/combination.json are there from the start.
 */
package qiniu.standin;

import static qiniu.standin.StandInServer.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class CombinationApi {
	static final double START = 1000000;
	private static final long DAY = 24 * 3600 * 1000L;
	/** Shared by the servers of one process, so that an app that keeps combinations by id never sees one twice. */
	private static final AtomicLong nextId = new AtomicLong(100);

	/** New weights of stocks (fractions of the value) on a day (an index into the market's days). */
	static class Change {
		int day;
		Map<String, Double> weights = new LinkedHashMap<>();
	}

	static class Combination {
		long id;
		int owner, authority = 2;
		String ownerName, name, description = "";
		double targetGain;
		int created;
		long deadline;
		List<Change> changes = new ArrayList<>();
		Set<Integer> followers = new HashSet<>();
	}

	/** A combination replayed: its cash, shares and prices paid now, its changes (newest first) and daily gains. */
	class State {
		double cash = START, previous = START, value = START;
		Map<String, Double> shares = new LinkedHashMap<>(), cost = new HashMap<>(), today = new HashMap<>();
		JSONArray history = new JSONArray(), gains = new JSONArray();
	}

	private final StandInServer server;
	private final MarketApi market;
	private final Map<Long, Combination> combinations = new LinkedHashMap<>();
	/** The messages not fetched yet, by follower. */
	private final Map<Integer, JSONArray> messages = new HashMap<>();

	private CombinationApi(StandInServer server, MarketApi market) {
		this.server = server;
		this.market = market;
	}

	public static void register(StandInServer server, MarketApi market) throws IOException {
		CombinationApi api = new CombinationApi(server, market);
		try {
			api.seed(new JSONObject(new String(StandInServer.readData("combination.json"), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("combination.json: " + e);
		}
		server.route("combinations", api::list);
		server.route("combinationFollowList", api::followList);
		server.route("combinationDetail", p -> api.detail(api.find(p.get("id"))));
		server.route("createCombination", api::create);
		server.route("adjustCombination", api::adjust);
		server.route("updateCombination", api::update);
		server.syncSet(2048, api::sync);
		server.syncSet(32, (uin, values) -> market.stockBase());
		server.servePage("/ExampleApp/html/combination.html");
	}

	private synchronized void seed(JSONObject data) throws JSONException {
		JSONArray list = data.getJSONArray("combinations");
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			Combination c = new Combination();
			c.id = i + 1;
			c.owner = json.getInt("owner");
			c.ownerName = json.getString("nick");
			c.name = json.getString("name");
			c.description = json.getString("description");
			c.targetGain = json.getDouble("targetGain");
			c.created = day(json.getString("created"));
			c.deadline = MarketApi.time(json.getString("deadline"), 15, 0);
			JSONArray changes = json.getJSONArray("changes");
			for (int j = 0; j < changes.length(); j++) {
				Change change = new Change();
				change.day = day(changes.getJSONObject(j).getString("date"));
				JSONObject weights = changes.getJSONObject(j).getJSONObject("weights");
				for (java.util.Iterator<String> codes = weights.keys(); codes.hasNext();) {
					String code = codes.next();
					change.weights.put(code, weights.getDouble(code));
				}
				c.changes.add(change);
			}
			JSONArray followers = json.getJSONArray("followers");
			for (int j = 0; j < followers.length(); j++) {
				c.followers.add(followers.getInt(j));
			}
			combinations.put(c.id, c);
		}
	}

	// ---------------------------------------------------------------- market days

	private List<MarketApi.Day> days() throws ApiError {
		return market.index("399300").days;
	}

	private int last() throws ApiError {
		return days().size() - 1;
	}

	private int day(String date) throws JSONException {
		try {
			for (int i = 0; i < days().size(); i++) {
				if (days().get(i).date.compareTo(date) >= 0) {
					return i;
				}
			}
		} catch (ApiError e) {
			throw new JSONException(e.getMessage());
		}
		throw new JSONException("no market day from " + date);
	}

	private double close(String code, int day) throws ApiError {
		return market.stock(code).days.get(day).close;
	}

	// ---------------------------------------------------------------- replay

	private double value(State s, int day) throws ApiError {
		double value = s.cash;
		for (Map.Entry<String, Double> held : s.shares.entrySet()) {
			value += held.getValue() * close(held.getKey(), day);
		}
		return value;
	}

	/** Trades at the day's closes to the change's weights, and records what changed. */
	private void apply(State s, Change change, int day) throws Exception {
		double total = value(s, day);
		Set<String> codes = new HashSet<>(s.shares.keySet());
		codes.addAll(change.weights.keySet());
		JSONArray items = new JSONArray();
		for (String code : codes) {
			double price = close(code, day);
			double held = s.shares.getOrDefault(code, 0d);
			double oldPos = held * price / total;
			double newPos = change.weights.getOrDefault(code, 0d);
			if (Math.abs(newPos - oldPos) < 1e-6) {
				continue;
			}
			double shares = newPos * total / price;
			s.cash -= (shares - held) * price;
			if (shares > held) {
				s.cost.put(code, (held * s.cost.getOrDefault(code, 0d) + (shares - held) * price) / shares);
				if (day == last()) {
					s.today.merge(code, shares - held, Double::sum);
				}
			}
			if (newPos == 0) {
				s.shares.remove(code);
				s.cost.remove(code);
			} else {
				s.shares.put(code, shares);
			}
			items.put(new JSONObject().put("StockCode", code).put("OldPos", oldPos).put("NewPos", newPos).put("CostPrice", price)
					.put("Ret", 0));
		}
		JSONArray history = new JSONArray().put(new JSONObject().put("time", days().get(day).time).put("items", items));
		for (int i = 0; i < s.history.length(); i++) {
			history.put(s.history.get(i));
		}
		s.history = history;
	}

	State replay(Combination c) throws Exception {
		State s = new State();
		for (int day = c.created; day <= last(); day++) {
			for (Change change : c.changes) {
				if (change.day == day) {
					apply(s, change, day);
				}
			}
			s.value = value(s, day);
			if (day < last()) {
				s.previous = s.value;
			}
			s.gains.put(new JSONObject().put("time", days().get(day).time).put("gain", s.value / START - 1));
		}
		return s;
	}

	// ---------------------------------------------------------------- answers

	private Combination find(String id) throws ApiError {
		Combination c = id == null || id.isEmpty() ? null : combinations.get(Long.parseLong(id));
		if (c == null) {
			throw new ApiError(3001, "没有该基金");
		}
		return c;
	}

	synchronized JSONObject info(Combination c) throws Exception {
		return info(c, replay(c));
	}

	private JSONObject info(Combination c, State s) throws Exception {
		long rest = Math.max(0, c.deadline - days().get(last()).time);
		List<String> stocks = new ArrayList<>(s.shares.keySet());
		stocks.sort(Comparator.comparingDouble(code -> -s.shares.get(code) * close0(code)));
		JSONObject owner = server.accounts.user(c.owner);
		return new JSONObject().put("id", c.id).put("name", c.name).put("uin", c.owner)
				.put("nick", owner == null ? c.ownerName : owner.optString("nick_name", c.ownerName))
				.put("avatar", owner == null ? "" : owner.optString("avatar")).put("gain", s.value / START - 1)
				.put("todayGain", s.value / s.previous - 1).put("targetGain", c.targetGain).put("deadline", c.deadline)
				.put("restTime", rest).put("status", rest > 0 ? 0 : 1)
				.put("runningFlag", rest <= 0 ? 2 : c.changes.isEmpty() ? 0 : 1).put("followers", c.followers.size())
				.put("stocks", new JSONArray(stocks.subList(0, Math.min(3, stocks.size()))));
	}

	private double close0(String code) {
		try {
			return close(code, last());
		} catch (ApiError e) {
			return 0;
		}
	}

	synchronized JSONObject detail(Combination c) throws Exception {
		State s = replay(c);
		JSONArray positions = new JSONArray();
		for (Map.Entry<String, Double> held : s.shares.entrySet()) {
			String code = held.getKey();
			double price = close(code, last());
			positions.put(new JSONObject().put("code", code).put("name", market.stock(code).name).put("shares", held.getValue())
					.put("cost", MarketApi.round(s.cost.get(code))).put("price", price).put("value", held.getValue() * price)
					.put("percent", held.getValue() * price / s.value)
					.put("frozen", Math.min(held.getValue(), s.today.getOrDefault(code, 0d)) * price / s.value));
		}
		return new JSONObject().put("info", info(c, s)).put("description", c.description).put("cash", s.cash)
				.put("total", s.value).put("positions", positions).put("changes", s.history).put("gains", s.gains);
	}

	/** combinations {ids}: those of the ids (each followed by a comma) that exist. */
	synchronized Object list(Map<String, String> params) throws Exception {
		JSONArray array = new JSONArray();
		for (String id : params.getOrDefault("ids", "").split(",")) {
			Combination c = id.trim().isEmpty() ? null : combinations.get(Long.parseLong(id.trim()));
			if (c != null) {
				array.put(info(c));
			}
		}
		return new JSONObject().put("combinations", array);
	}

	/** combinationFollowList {type (2 by gain, else by followers), lastId (the page starts after it; 0 the first), count}. */
	synchronized Object followList(Map<String, String> params) throws Exception {
		List<JSONObject> all = new ArrayList<>();
		for (Combination c : combinations.values()) {
			all.add(info(c));
		}
		String key = "2".equals(params.get("type")) ? "gain" : "followers";
		all.sort(Comparator.comparingDouble((JSONObject info) -> -info.optDouble(key)).thenComparingLong(info -> -info.optLong("id")));
		long lastId = Long.parseLong(params.getOrDefault("lastId", "0"));
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getLong("id") == lastId) {
				from = i + 1;
			}
		}
		int count = Integer.parseInt(params.getOrDefault("count", "20"));
		return new JSONObject().put("combinations", new JSONArray(page(all, from, from + count)));
	}

	/** The weights of the items: percent of each, or (with total) their cash over the total; at most 100% in all. */
	private Change change(JSONArray items, String key, double total) throws Exception {
		Change change = new Change();
		change.day = last();
		double sum = 0;
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			market.stock(item.getString("StockCode"));
			double weight = item.getDouble(key) / total;
			if (weight < 0) {
				throw new ApiError(3003, "仓位不可为负");
			}
			change.weights.put(item.getString("StockCode"), weight);
			sum += weight;
		}
		if (change.weights.isEmpty()) {
			throw new ApiError(3004, "您的基金没有加入股票");
		}
		if (sum > 1 + 1e-4) {
			throw new ApiError(3005, "股票仓位超过100%");
		}
		return change;
	}

	/** createCombination {data: {"Name","Authority","TargetGain","PosItems":[{"StockCode","Percent"}]}}: the caller's. */
	synchronized Object create(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		JSONObject data = new JSONObject(params.getOrDefault("data", "{}"));
		if (data.optString("Name").trim().isEmpty()) {
			throw new ApiError(3002, "基金名字不可为空");
		}
		Combination c = new Combination();
		c.id = nextId.incrementAndGet();
		c.owner = uin;
		c.ownerName = server.accounts.user(uin).optString("nick_name", String.valueOf(uin));
		c.name = data.getString("Name");
		c.authority = data.optInt("Authority", 2);
		c.targetGain = data.optDouble("TargetGain", 0);
		c.created = last();
		c.deadline = days().get(last()).time + 90 * DAY;
		c.changes.add(change(data.optJSONArray("PosItems"), "Percent", 1));
		combinations.put(c.id, c);
		return new JSONObject().put("id", c.id);
	}

	private Combination own(Map<String, String> params, String id) throws ApiError {
		int uin = server.accounts.session(params);
		Combination c = find(id);
		if (c.owner != uin) {
			throw new ApiError(403, "只能修改自己的基金");
		}
		return c;
	}

	/** adjustCombination {data: {"Id","RePosItems":[{"StockCode","Cash","CurPrice"}]}}: the money to hold in each stock. */
	synchronized Object adjust(Map<String, String> params) throws Exception {
		JSONObject data = new JSONObject(params.getOrDefault("data", "{}"));
		Combination c = own(params, data.optString("Id"));
		if (c.deadline <= days().get(last()).time) {
			throw new ApiError(3006, "基金已结束");
		}
		c.changes.add(change(data.optJSONArray("RePosItems"), "Cash", replay(c).value));
		JSONArray items = replay(c).history.getJSONObject(0).getJSONArray("items");
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			double oldPos = item.getDouble("OldPos");
			double newPos = item.getDouble("NewPos");
			String kind = newPos > oldPos ? (oldPos == 0 ? "建仓" : "加仓") : (newPos == 0 ? "平仓" : "减仓");
			lines.add(String.format("%s %s %.2f%% -> %.2f%%", kind, market.stock(item.getString("StockCode")).name, oldPos * 100,
					newPos * 100));
		}
		for (int follower : c.followers) {
			if (follower != c.owner) {
				messages.computeIfAbsent(follower, k -> new JSONArray()).put(new JSONObject().put("msg_id", nextId.incrementAndGet())
						.put("msg_type", 5).put("type_id", c.id).put("data_type", 1).put("direct", 1).put("sender", c.owner)
						.put("sender_name", c.ownerName).put("push_title", c.name).put("data", "调仓：" + String.join("；", lines))
						.put("ctime", System.currentTimeMillis()));
			}
		}
		return detail(c);
	}

	/** updateCombination {id, name, description}. */
	synchronized Object update(Map<String, String> params) throws Exception {
		Combination c = own(params, params.get("id"));
		if (params.getOrDefault("name", "").isEmpty()) {
			throw new ApiError(3002, "基金名字不可为空");
		}
		c.name = params.get("name");
		c.description = params.getOrDefault("description", "");
		return info(c);
	}

	/**
	 * Data set 2048: applies the uploaded follows (value 17, [{"id","followed"}]), then answers the user's own and
	 * followed combinations, [{"id","own","followed"}], and the messages he has not fetched yet.
	 */
	synchronized Object sync(int uin, JSONObject values) throws Exception {
		JSONArray follows = values.optJSONArray("17");
		for (int i = 0; uin != 0 && follows != null && i < follows.length(); i++) {
			Combination c = combinations.get(follows.getJSONObject(i).getLong("id"));
			if (c != null && follows.getJSONObject(i).getBoolean("followed")) {
				c.followers.add(uin);
			} else if (c != null) {
				c.followers.remove(uin);
			}
		}
		JSONArray list = new JSONArray();
		for (Combination c : combinations.values()) {
			if (uin != 0 && (c.owner == uin || c.followers.contains(uin))) {
				list.put(new JSONObject().put("id", c.id).put("own", c.owner == uin).put("followed", c.followers.contains(uin)));
			}
		}
		JSONArray news = messages.remove(uin);
		return new JSONObject().put("combinations", list).put("messages", news == null ? new JSONArray() : news);
	}
}
