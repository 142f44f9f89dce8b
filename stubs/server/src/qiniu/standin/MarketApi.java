/*
 * Part of the back-end stand-in (not the app): the market calls (quotes, handicap, minute lines, K-lines,
 * rankings, topics, margin trading, money flow, news, search lists), all computed from the data file market.json: stocks and
 * indexes with their daily prices, topics and news. "Now" is the close of the file's last trading day; a day's
 * minutes and its order book are derived from its prices with a seed fixed by code and date.
 */
package qiniu.standin;

import static qiniu.standin.StandInServer.integer;
import static qiniu.standin.StandInServer.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToDoubleFunction;

public class MarketApi {
	private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

	/** One trading day of a stock or index. */
	static class Day {
		String date;
		double open, high, low, close, preClose, volume, amount;
		long time;
	}

	/** A stock (type 0) or an index (type 1) with its days, oldest first. */
	static class Security {
		JSONObject json;
		String code, name;
		int type;
		List<Day> days = new ArrayList<>();
		/** The highest high and lowest low of its days. */
		double high52, low52 = Double.MAX_VALUE;

		Day last() {
			return days.get(days.size() - 1);
		}

		Day back(int n) {
			return days.get(Math.max(0, days.size() - 1 - n));
		}

		double change() {
			return last().close / last().preClose - 1;
		}

		double floatValue() {
			return json.optDouble("floatShares") * 1e8 * last().close;
		}
	}

	final Map<String, Security> stocks = new LinkedHashMap<>();
	private final Map<String, Security> indexes = new LinkedHashMap<>();
	private final Map<String, String> topics = new LinkedHashMap<>();
	final JSONArray news;
	/** Simulated trading positions by uin (code, holdNum, cost). */
	private final Map<Integer, JSONArray> positions = new ConcurrentHashMap<>();
	/** Simulated trading cash by uin; an account opens with START_CASH at its first order. */
	private final Map<Integer, Double> cash = new ConcurrentHashMap<>();
	static final double START_CASH = 1000000;

	MarketApi(JSONObject data) throws JSONException {
		JSONArray array = data.getJSONArray("topics");
		for (int i = 0; i < array.length(); i++) {
			topics.put(String.valueOf(array.getJSONObject(i).getInt("id")), array.getJSONObject(i).getString("name"));
		}
		read(data.getJSONArray("stocks"), 0, stocks);
		read(data.getJSONArray("indexes"), 1, indexes);
		news = data.getJSONArray("news");
	}

	private static void read(JSONArray array, int type, Map<String, Security> into) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			Security security = new Security();
			security.json = array.getJSONObject(i);
			security.code = security.json.getString("code");
			security.name = security.json.getString("name");
			security.type = type;
			Map<String, Double> dividends = new java.util.HashMap<>();
			JSONArray cash = security.json.optJSONArray("dividends");
			for (int j = 0; cash != null && j < cash.length(); j++) {
				dividends.put(cash.getJSONObject(j).getString("date"), cash.getJSONObject(j).getDouble("cash"));
			}
			JSONArray days = security.json.getJSONArray("days");
			for (int j = 0; j < days.length(); j++) {
				JSONArray row = days.getJSONArray(j);
				Day day = new Day();
				day.date = row.getString(0);
				day.open = row.getDouble(1);
				day.high = row.getDouble(2);
				day.low = row.getDouble(3);
				day.close = row.getDouble(4);
				day.volume = row.getDouble(5);
				day.amount = row.getDouble(6);
				double previous = j == 0 ? day.open : security.days.get(j - 1).close;
				day.preClose = round(previous - dividends.getOrDefault(day.date, 0d));
				day.time = time(day.date, 15, 0);
				security.days.add(day);
				security.high52 = Math.max(security.high52, day.high);
				security.low52 = Math.min(security.low52, day.low);
			}
			into.put(security.code, security);
		}
	}

	public static MarketApi register(StandInServer server) throws IOException {
		MarketApi api;
		try {
			api = new MarketApi(new JSONObject(new String(StandInServer.readData("market.json"), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("market.json: " + e);
		}
		server.route("tradeInfo", p -> api.quote(api.stock(p.get("code")), false));
		server.route("handicap", p -> api.quote(api.stock(p.get("code")), true));
		server.route("indexInfo", p -> api.quote(api.index(p.get("code")), false));
		server.route("stockDetail", p -> api.detail(api.stock(p.get("code"))));
		server.route("indexDetail", p -> api.detail(api.index(p.get("code"))));
		server.route("quotes", api::quotes);
		server.route("minuteData", api::minutes);
		server.route("kline", api::kline);
		server.route("summary", p -> api.summary(api.stock(p.get("code"))));
		server.route("finance", p -> api.finance(api.stock(p.get("code"))));
		server.route("popularStocks", api::popularStocks);
		server.route("hotStocks", api::hotStocks);
		server.route("hottestStocks", p -> api.hottestStocks());
		server.route("holdings", api::holdings);
		server.route("trade", p -> api.trade(server.accounts, p));
		server.route("stockBase", p -> api.stockBase());
		server.route("topics", p -> api.topicList(new ArrayList<>(api.topics.keySet()), p));
		server.route("topicInfos", p -> api.topicList(List.of(p.getOrDefault("ids", "").split(",")), p));
		server.route("topicStocks", api::topicStocks);
		server.route("topicGain", api::topicGain);
		server.route("hotTopics", api::hotTopics);
		server.route("marginRank", api::marginRank);
		server.route("marginStocks", api::marginStocks);
		server.route("margin", p -> api.margin(api.stock(p.get("code"))));
		server.route("moneyFlow", p -> api.moneyFlow(api.stock(p.get("code"))));
		server.route("news", api::news);
		server.route("latestNews", p -> api.latestNews());
		server.route("dimensions", p -> api.dimensions(api.stock(p.get("code"))));
		server.route("compareStocks", p -> api.compareStocks(api.stock(p.get("code"))));
		server.route("compareData", api::compareData);
		server.route("dimensionLine", api::dimensionLine);
		return api;
	}

	// ---------------------------------------------------------------- helpers

	static long time(String date, int hour, int minute) {
		return LocalDate.parse(date).atTime(hour, minute).atZone(CHINA).toInstant().toEpochMilli();
	}

	static double round(double value) {
		return Math.round(value * 100) / 100d;
	}

	private static long number(Map<String, String> params, String name, long fallback) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
	}

	Security stock(String code) throws ApiError {
		Security stock = stocks.get(code);
		if (stock == null) {
			throw new ApiError(2001, "没有该股票");
		}
		return stock;
	}

	Security index(String code) throws ApiError {
		Security index = indexes.get(code);
		if (index == null) {
			throw new ApiError(2002, "没有该指数");
		}
		return index;
	}

	private List<Security> sorted(ToDoubleFunction<Security> key) {
		List<Security> list = new ArrayList<>(stocks.values());
		list.sort(Comparator.comparingDouble(key).reversed());
		return list;
	}

	/** 涨跌停 of a stock: 20% on the ChiNext board (300...), else 10%. */
	private static double limit(Security stock) {
		return stock.code.startsWith("300") ? 0.2 : 0.1;
	}

	/** The random numbers of one security's day: the same every time. */
	private static Random seed(Security security, Day day, String use) {
		return new Random((security.code + security.type + day.date + use).hashCode());
	}

	// ---------------------------------------------------------------- quotes

	JSONObject quote(Security security, boolean handicap) throws JSONException {
		Day day = security.last();
		JSONObject quote = new JSONObject().put("code", security.code).put("name", security.name)
				.put("type", security.type).put("time", day.time).put("price", day.close).put("preClose", day.preClose)
				.put("open", day.open).put("high", day.high).put("low", day.low).put("volume", (long) day.volume)
				.put("amount", day.amount);
		if (security.type == 1) {
			return quote;
		}
		double up = round(day.preClose * (1 + limit(security)));
		double down = round(day.preClose * (1 - limit(security)));
		JSONObject json = security.json;
		quote.put("state", day.close >= up ? 3 : day.close <= down ? 4 : 0)
				.put("pe", round(day.close / json.getDouble("eps"))).put("eps", json.getDouble("eps"))
				.put("bookValue", json.getDouble("bookValue")).put("high52", security.high52).put("low52", security.low52);
		if (handicap) {
			Random random = seed(security, day, "handicap");
			double lots = day.volume / 100 / 240;
			JSONArray buy = new JSONArray();
			JSONArray sell = new JSONArray();
			for (int i = 0; i < 5; i++) {
				double bid = round(day.close - 0.01 * i);
				double ask = round(day.close + 0.01 * (i + 1));
				buy.put(new JSONObject().put("price", bid < down ? 0 : bid)
						.put("count", bid < down ? 0 : (long) (lots * (0.2 + random.nextDouble()))));
				sell.put(new JSONObject().put("price", ask > up ? 0 : ask)
						.put("count", ask > up ? 0 : (long) (lots * (0.2 + random.nextDouble()))));
			}
			quote.put("buy", buy).put("sell", sell);
		}
		return quote;
	}

	JSONObject detail(Security security) throws JSONException {
		Day day = security.last();
		JSONObject detail = quote(security, false).put("amplitude", round((day.high - day.low) * 100 / day.preClose));
		if (security.type == 0) {
			JSONObject json = security.json;
			detail.put("turnover", round(day.volume * 100 / (json.getDouble("floatShares") * 1e8)))
					.put("limitUp", round(day.preClose * (1 + limit(security))))
					.put("limitDown", round(day.preClose * (1 - limit(security))))
					.put("totalValue", Math.round(day.close * json.getDouble("shares") * 1e8))
					.put("floatValue", Math.round(security.floatValue()));
		} else {
			int rise = 0;
			int fall = 0;
			int flat = 0;
			JSONArray constituents = security.json.getJSONArray("constituents");
			for (int i = 0; i < constituents.length(); i++) {
				Security stock = stocks.get(constituents.getString(i));
				if (stock.last().close > stock.last().preClose) {
					rise++;
				} else if (stock.last().close < stock.last().preClose) {
					fall++;
				} else {
					flat++;
				}
			}
			detail.put("rise", rise).put("fall", fall).put("flat", flat);
		}
		return detail;
	}

	JSONObject quotations(Iterable<Security> list) throws JSONException {
		JSONObject quotations = new JSONObject();
		for (Security security : list) {
			quotations.put(security.code, quote(security, false));
		}
		return quotations;
	}

	/** quotes {stockIds, indexIds}: codes each followed by a comma; unknown codes are left out. */
	Object quotes(Map<String, String> params) throws JSONException {
		JSONObject answer = new JSONObject();
		String[] names = {"stockIds", "indexIds"};
		String[] sections = {"quotations", "indexes"};
		for (int i = 0; i < 2; i++) {
			List<Security> list = new ArrayList<>();
			for (String code : params.getOrDefault(names[i], "").split(",")) {
				Security security = (i == 0 ? stocks : indexes).get(code.trim());
				if (security != null) {
					list.add(security);
				}
			}
			answer.put(sections[i], quotations(list));
		}
		return answer;
	}

	// ---------------------------------------------------------------- charts

	/** The minutes of the security's last day: 9:30-11:30 and 13:01-15:00, from open to close through high and low. */
	JSONArray minutePoints(Security security) throws JSONException {
		Day day = security.last();
		Random random = seed(security, day, "minutes");
		int n = 241;
		boolean lowFirst = day.close >= day.open;
		int first = 20 + random.nextInt(80);
		int second = 130 + random.nextInt(100);
		int[] at = {0, first, second, n - 1};
		double[] price = {day.open, lowFirst ? day.low : day.high, lowFirst ? day.high : day.low, day.close};
		double[] weights = new double[n];
		double total = 0;
		for (int i = 0; i < n; i++) {
			weights[i] = (1 + 2 * Math.exp(-i / 15d) + 1.5 * Math.exp(-(n - 1 - i) / 20d) + 0.8 * Math.exp(-Math.abs(i - 121) / 10d))
					* (0.7 + 0.6 * random.nextDouble());
			total += weights[i];
		}
		JSONArray points = new JSONArray();
		for (int i = 0; i < n; i++) {
			int segment = i < at[1] ? 0 : i < at[2] ? 1 : 2;
			double share = (i - at[segment]) / (double) (at[segment + 1] - at[segment]);
			double value = price[segment] + (price[segment + 1] - price[segment]) * share;
			boolean anchor = i == at[0] || i == at[1] || i == at[2] || i == at[3];
			if (!anchor) {
				value += random.nextGaussian() * (day.high - day.low) / 20;
			}
			value = round(Math.max(day.low, Math.min(day.high, value)));
			int minute = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + i - 120;
			points.put(new JSONArray().put(time(day.date, minute / 60, minute % 60)).put(value)
					.put(Math.round(day.volume * weights[i] / total)));
		}
		return points;
	}

	/** minuteData {code, type (1 an index), lastTime}: no points when lastTime is already the day's last. */
	Object minutes(Map<String, String> params) throws Exception {
		Security security = integer(params, "type", 0) == 1 ? index(params.get("code")) : stock(params.get("code"));
		JSONArray points = minutePoints(security);
		if (number(params, "lastTime", 0) >= security.last().time) {
			points = new JSONArray();
		}
		return new JSONObject().put("code", security.code).put("preClose", security.last().preClose).put("points", points);
	}

	private static double ma(List<Day> days, int end, int n) {
		int start = Math.max(0, end - n + 1);
		double sum = 0;
		for (int i = start; i <= end; i++) {
			sum += days.get(i).close;
		}
		return round(sum / (end - start + 1));
	}

	/** kline {code, period (1 daily), type (1 an index), from, to}: the candles of the days from..to (ms). */
	Object kline(Map<String, String> params) throws Exception {
		Security security = integer(params, "type", 0) == 1 ? index(params.get("code")) : stock(params.get("code"));
		long from = number(params, "from", 0);
		long to = number(params, "to", Long.MAX_VALUE);
		JSONArray lines = new JSONArray();
		for (int i = 0; i < security.days.size(); i++) {
			Day day = security.days.get(i);
			if (day.time >= from && day.time <= to) {
				lines.put(new JSONArray().put(day.time).put(day.open).put(day.high).put(day.low).put(day.close)
						.put(day.preClose).put(Math.round(day.volume / 100)).put(ma(security.days, i, 5))
						.put(ma(security.days, i, 10)).put(ma(security.days, i, 20)).put(ma(security.days, i, 30)));
			}
		}
		return new JSONObject().put("code", security.code).put("lines", lines);
	}

	// ---------------------------------------------------------------- company

	/** The last quarter's end before the last trading day: the report the figures belong to. */
	private String reportDate() {
		LocalDate last = LocalDate.parse(stocks.values().iterator().next().last().date);
		LocalDate quarter = last.withMonth((last.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1).minusDays(1);
		return quarter.toString();
	}

	JSONObject summary(Security stock) throws JSONException {
		JSONObject json = stock.json;
		JSONArray holders = new JSONArray();
		JSONArray list = json.getJSONArray("holders");
		for (int i = 0; i < list.length(); i++) {
			holders.put(new JSONObject().put("name", list.getJSONArray(i).getString(0))
					.put("percent", list.getJSONArray(i).getDouble(1)).put("change", "不变"));
		}
		return new JSONObject().put("code", stock.code).put("company", json.getString("company"))
				.put("listingDate", json.getString("listingDate")).put("listingPrice", json.getDouble("listingPrice"))
				.put("issueVolume", json.getDouble("issueVolume")).put("area", json.getString("area"))
				.put("industry", json.getString("industry")).put("business", json.getString("business"))
				.put("totalShare", json.getDouble("shares")).put("floatShare", json.getDouble("floatShares"))
				.put("holdersSource", reportDate()).put("holders", holders);
	}

	JSONObject finance(Security stock) throws JSONException {
		JSONObject json = stock.json;
		return new JSONObject().put("code", stock.code).put("reportDate", reportDate()).put("eps", json.getDouble("eps"))
				.put("bookValue", json.getDouble("bookValue"))
				.put("netProfit", Math.round(json.getDouble("eps") * json.getDouble("shares") * 1e8))
				.put("roe", round(json.getDouble("eps") * 100 / json.getDouble("bookValue")));
	}

	// ---------------------------------------------------------------- lists

	/** popularStocks {code (an index), from, to, sort (0 most risen first, 1 most fallen first)}. */
	Object popularStocks(Map<String, String> params) throws Exception {
		JSONArray constituents = index(params.get("code")).json.getJSONArray("constituents");
		List<Security> list = new ArrayList<>();
		for (int i = 0; i < constituents.length(); i++) {
			list.add(stocks.get(constituents.getString(i)));
		}
		Comparator<Security> order = Comparator.comparingDouble(Security::change);
		list.sort(integer(params, "sort", 0) == 0 ? order.reversed() : order);
		JSONArray array = new JSONArray();
		for (Security stock : page(list, integer(params, "from", 0), integer(params, "to", list.size()))) {
			array.put(quote(stock, false));
		}
		return new JSONObject().put("stocks", array);
	}

	/** hotStocks {from, to}: the stocks by the day's amount. */
	Object hotStocks(Map<String, String> params) throws JSONException {
		JSONArray array = new JSONArray();
		List<Security> list = sorted(s -> s.last().amount);
		for (Security stock : page(list, integer(params, "from", 0), integer(params, "to", list.size()))) {
			array.put(new JSONObject().put("code", stock.code).put("name", stock.name).put("type", 0));
		}
		return new JSONObject().put("stocks", array);
	}

	/** 最热个股: the three stocks with the highest amount, change and turnover, each with its figure. */
	Object hottestStocks() throws JSONException {
		JSONArray groups = new JSONArray();
		String[] titles = {"成交额居前", "涨幅居前", "换手率居前"};
		List<ToDoubleFunction<Security>> keys = List.of(s -> s.last().amount, Security::change,
				s -> s.last().volume / (s.json.optDouble("floatShares") * 1e8));
		for (int g = 0; g < titles.length; g++) {
			JSONArray array = new JSONArray();
			for (Security stock : page(sorted(keys.get(g)), 0, 3)) {
				double value = keys.get(g).applyAsDouble(stock);
				String description = g == 0 ? String.format("成交额%.2f亿", value / 1e8)
						: String.format(g == 1 ? "涨幅%.2f%%" : "换手率%.2f%%", value * 100);
				array.put(new JSONObject().put("code", stock.code).put("description", description));
			}
			groups.put(new JSONObject().put("title", titles[g]).put("stocks", array));
		}
		return new JSONObject().put("groups", groups);
	}

	/** holdings {userUin (empty: the caller)}: the user's simulated trading positions. */
	Object holdings(Map<String, String> params) throws JSONException {
		String user = params.getOrDefault("userUin", "");
		String uin = user.isEmpty() ? params.getOrDefault("uin", "") : user;
		JSONArray list = uin.isEmpty() ? null : positions.get(Integer.parseInt(uin));
		return new JSONObject().put("positions", list == null ? new JSONArray() : list);
	}

	/** trade {code, count, side (buy, sell)}: the caller's order at the stock's last price; answers his account. */
	synchronized Object trade(Accounts accounts, Map<String, String> params) throws Exception {
		int uin = accounts.session(params);
		Security stock = stock(params.get("code"));
		long count = number(params, "count", 0);
		boolean buy = "buy".equals(params.get("side"));
		if (count <= 0 || buy && count % 100 != 0) {
			throw new ApiError(2101, "买入股数须为100的整数倍");
		}
		double price = stock.last().close;
		double balance = cash.getOrDefault(uin, START_CASH);
		JSONArray list = positions.computeIfAbsent(uin, k -> new JSONArray());
		JSONObject position = null;
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("code").equals(stock.code)) {
				position = list.getJSONObject(i);
			}
		}
		long held = position == null ? 0 : position.getLong("holdNum");
		if (buy && price * count > balance) {
			throw new ApiError(2102, "可用资金不足");
		}
		if (!buy && count > held) {
			throw new ApiError(2103, "可卖股数不足");
		}
		if (position == null) {
			position = new JSONObject().put("code", stock.code).put("cost", 0);
			list.put(position);
		}
		long hold = buy ? held + count : held - count;
		position.put("holdNum", hold).put("cost", buy ? round((held * position.getDouble("cost") + price * count) / hold)
				: position.getDouble("cost"));
		if (hold == 0) {
			list.remove(indexOf(list, position));
		}
		cash.put(uin, balance + (buy ? -price * count : price * count));
		return new JSONObject().put("cash", round(cash.get(uin))).put("positions", list);
	}

	private static int indexOf(JSONArray list, JSONObject item) {
		for (int i = 0; i < list.length(); i++) {
			if (list.opt(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/** The users who have placed an order. */
	Iterable<Integer> traders() {
		return cash.keySet();
	}

	/** A trader's cash and positions valued at the close daysBack trading days before the last. */
	double assets(int uin, int daysBack) throws JSONException {
		double value = cash.getOrDefault(uin, START_CASH);
		JSONArray list = positions.getOrDefault(uin, new JSONArray());
		for (int i = 0; i < list.length(); i++) {
			JSONObject position = list.getJSONObject(i);
			value += position.getLong("holdNum") * stocks.get(position.getString("code")).back(daysBack).close;
		}
		return value;
	}

	Object stockBase() throws JSONException {
		JSONArray array = new JSONArray();
		for (Security stock : stocks.values()) {
			JSONArray list = new JSONArray();
			JSONArray ids = stock.json.getJSONArray("topics");
			for (int i = 0; i < ids.length(); i++) {
				String id = String.valueOf(ids.getInt(i));
				list.put(new JSONObject().put("id", id).put("name", topics.get(id)));
			}
			array.put(new JSONObject().put("code", stock.code).put("name", stock.name).put("type", 0)
					.put("industry", stock.json.getString("industry")).put("topics", list));
		}
		for (Security index : indexes.values()) {
			array.put(new JSONObject().put("code", index.code).put("name", index.name).put("type", 1));
		}
		return new JSONObject().put("stocks", array);
	}

	// ---------------------------------------------------------------- topics

	private List<Security> topicStocks(String topicId) throws JSONException {
		List<Security> list = new ArrayList<>();
		for (Security stock : stocks.values()) {
			JSONArray ids = stock.json.getJSONArray("topics");
			for (int i = 0; i < ids.length(); i++) {
				if (String.valueOf(ids.getInt(i)).equals(topicId)) {
					list.add(stock);
				}
			}
		}
		list.sort(Comparator.comparingDouble(Security::change).reversed());
		return list;
	}

	/** The average change of the topic's stocks over the last days, in %. */
	private double topicChange(String topicId, int days) throws JSONException {
		double sum = 0;
		List<Security> list = topicStocks(topicId);
		for (Security stock : list) {
			sum += stock.last().close / stock.back(days).preClose - 1;
		}
		return list.isEmpty() ? 0 : round(sum * 100 / list.size());
	}

	/** topics {from, to} and topicInfos {ids}: the topics with today's change and leading stock, most risen first. */
	Object topicList(List<String> ids, Map<String, String> params) throws JSONException {
		List<String> list = new ArrayList<>();
		for (String id : ids) {
			if (topics.containsKey(id.trim())) {
				list.add(id.trim());
			}
		}
		Map<String, Double> change = new java.util.HashMap<>();
		for (String id : list) {
			change.put(id, topicChange(id, 0));
		}
		list.sort(Comparator.comparingDouble((String id) -> change.get(id)).reversed());
		JSONArray array = new JSONArray();
		for (String id : page(list, integer(params, "from", 0), integer(params, "to", list.size()))) {
			array.put(new JSONObject().put("id", id).put("name", topics.get(id)).put("percent", change.get(id))
					.put("stock", quote(topicStocks(id).get(0), false)));
		}
		return new JSONObject().put("topics", array);
	}

	/** topicStocks {topicId, from, to}: the topic's stocks, most risen first. */
	Object topicStocks(Map<String, String> params) throws JSONException {
		List<Security> list = topicStocks(params.get("topicId"));
		JSONArray array = new JSONArray();
		for (Security stock : page(list, integer(params, "from", 0), integer(params, "to", list.size()))) {
			array.put(quote(stock, false));
		}
		return new JSONObject().put("stocks", array);
	}

	/** topicGain {topicId, days}: the topic's average gain since the start of the last days (0: every day), per day. */
	Object topicGain(Map<String, String> params) throws JSONException {
		List<Security> list = topicStocks(params.get("topicId"));
		JSONArray gains = new JSONArray();
		if (!list.isEmpty()) {
			int size = list.get(0).days.size();
			int days = integer(params, "days", 0);
			int start = days <= 0 ? 0 : Math.max(0, size - days);
			for (int i = start; i < size; i++) {
				double sum = 0;
				for (Security stock : list) {
					sum += stock.days.get(i).close / stock.days.get(start).preClose - 1;
				}
				gains.put(new JSONObject().put("time", list.get(0).days.get(i).time).put("gain", round(sum * 100 / list.size())));
			}
		}
		return new JSONObject().put("gains", gains);
	}

	private JSONObject marketStatus() throws JSONException {
		Day day = stocks.values().iterator().next().last();
		return new JSONObject().put("status", 0).put("tradeDate", day.date).put("time", day.time);
	}

	/** hotTopics {days, page, size}: the topics by their average change over the days (a fraction). */
	Object hotTopics(Map<String, String> params) throws JSONException {
		int days = integer(params, "days", 1);
		List<String> list = new ArrayList<>(topics.keySet());
		Map<String, Double> change = new java.util.HashMap<>();
		for (String id : list) {
			change.put(id, topicChange(id, days - 1));
		}
		list.sort(Comparator.comparingDouble((String id) -> change.get(id)).reversed());
		int size = integer(params, "size", 10);
		int from = integer(params, "page", 0) * size;
		JSONArray items = new JSONArray();
		for (String id : page(list, from, from + size)) {
			items.put(new JSONObject().put("key", id).put("name", topics.get(id)).put("val", change.get(id) / 100)
					.put("time", marketStatus().getString("tradeDate")));
		}
		return new JSONObject().put("RankingItems", items).put("quotations", new JSONObject())
				.put("MarketStatus", marketStatus());
	}

	// ---------------------------------------------------------------- margin trading

	/** 融资余额 of a stock on a day: a share of its float value fixed by its code, growing with the last week's rise. */
	private static double rzye(Security stock, int daysBack) {
		Day day = stock.back(daysBack);
		double base = 0.01 + Math.abs(stock.code.hashCode() % 30) / 1000d;
		double week = day.close / stock.back(daysBack + 5).close - 1;
		return stock.json.optDouble("floatShares") * 1e8 * day.close * base * (1 + 3 * week);
	}

	private static double rqye(Security stock) {
		return rzye(stock, 0) * (0.005 + Math.abs(stock.code.hashCode() % 7) / 1000d);
	}

	/** marginRank {kind (netBuy 亿元, netBuyRatio %, balanceRatio %), page, size}: stocks by the figure. */
	Object marginRank(Map<String, String> params) throws JSONException {
		String kind = params.getOrDefault("kind", "netBuy");
		ToDoubleFunction<Security> value;
		if (kind.equals("netBuyRatio")) {
			value = s -> round((rzye(s, 0) - rzye(s, 1)) * 100 / s.last().amount);
		} else if (kind.equals("balanceRatio")) {
			value = s -> round(rzye(s, 0) * 100 / s.floatValue());
		} else {
			value = s -> round((rzye(s, 0) - rzye(s, 1)) / 1e8);
		}
		int size = integer(params, "size", 10);
		int from = integer(params, "page", 0) * size;
		List<Security> list = page(sorted(value), from, from + size);
		JSONArray items = new JSONArray();
		for (Security stock : list) {
			items.put(new JSONObject().put("key", stock.code).put("name", stock.name)
					.put("val", value.applyAsDouble(stock)).put("time", stock.last().date));
		}
		return new JSONObject().put("RankingItems", items).put("quotations", quotations(list))
				.put("MarketStatus", marketStatus());
	}

	/** marginStocks {from, to, kind (rz by 融资余额, rq by 融券余额)}. */
	Object marginStocks(Map<String, String> params) throws JSONException {
		boolean rz = params.getOrDefault("kind", "rz").equals("rz");
		List<Security> all = sorted(s -> rz ? rzye(s, 0) : rqye(s));
		List<Security> list = page(all, integer(params, "from", 0), integer(params, "to", all.size()));
		JSONArray items = new JSONArray();
		for (Security stock : list) {
			items.put(marginItem(stock));
		}
		return new JSONObject().put("items", items).put("quotations", quotations(list));
	}

	/** A stock's 融资余额 and 融券余额, and their share (%) of its float value. */
	private static JSONObject marginItem(Security stock) throws JSONException {
		return new JSONObject().put("code", stock.code).put("rzye", Math.round(rzye(stock, 0)))
				.put("rqye", Math.round(rqye(stock)))
				.put("percent", round((rzye(stock, 0) + rqye(stock)) * 100 / stock.floatValue()));
	}

	/** margin {code}: the stock's 融资余额 and 融券余额, in the shape of marginStocks. */
	Object margin(Security stock) throws JSONException {
		return new JSONObject().put("items", new JSONArray().put(marginItem(stock))).put("quotations", quotations(List.of(stock)));
	}

	// ---------------------------------------------------------------- money flow

	/** A day's amount split into main (大单) and minor (散户) money in and out, leaning with the day's change. */
	private static JSONObject flow(Security stock, Day day) throws JSONException {
		Random random = seed(stock, day, "flow");
		double main = day.amount * (0.3 + 0.2 * random.nextDouble());
		double change = day.close / day.preClose - 1;
		double in = Math.max(0.25, Math.min(0.75, 0.5 + change * 3 + (random.nextDouble() - 0.5) * 0.1));
		double minorIn = Math.max(0.25, Math.min(0.75, 1 - in + (random.nextDouble() - 0.5) * 0.1));
		return new JSONObject().put("date", day.time).put("mainIn", Math.round(main * in))
				.put("mainOut", Math.round(main * (1 - in))).put("minorIn", Math.round((day.amount - main) * minorIn))
				.put("minorOut", Math.round((day.amount - main) * (1 - minorIn)));
	}

	/** moneyFlow {code}: today's flow, and the main money's net inflow (亿元) of the last five days, oldest first. */
	Object moneyFlow(Security stock) throws JSONException {
		JSONArray days = new JSONArray();
		for (int back = 4; back >= 0; back--) {
			JSONObject day = flow(stock, stock.back(back));
			days.put(new JSONObject().put("date", day.getLong("date"))
					.put("value", round((day.getLong("mainIn") - day.getLong("mainOut")) / 1e8)));
		}
		return new JSONObject().put("today", flow(stock, stock.last())).put("days", days);
	}

	// ---------------------------------------------------------------- news

	static long newsTime(JSONObject item) {
		return LocalDateTime.parse(item.optString("time"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
				.atZone(CHINA).toInstant().toEpochMilli();
	}

	/**
	 * news {code ("0000000" all), type (1 公司, 2 行业, 3 研报; -1 or 0 every type), startId (the items after it, older;
	 * 0 the newest), limit}: newest first.
	 */
	Object news(Map<String, String> params) throws JSONException {
		String code = params.getOrDefault("code", "0000000");
		int type = integer(params, "type", -1);
		long startId = number(params, "startId", 0);
		int limit = integer(params, "limit", 20);
		JSONArray array = new JSONArray();
		boolean older = startId <= 0;
		for (int i = news.length() - 1; i >= 0 && array.length() < limit; i--) {
			JSONObject item = news.getJSONObject(i);
			boolean about = (code.equals("0000000") || item.getJSONArray("stocks").toString().contains("\"" + code + "\""))
					&& (type <= 0 || item.getInt("type") == type);
			if (about && older) {
				array.put(new JSONObject(item.toString()).put("time", newsTime(item)));
			}
			older |= item.getLong("id") == startId;
		}
		return new JSONObject().put("news", array);
	}

	Object latestNews() throws JSONException {
		JSONObject item = news.getJSONObject(news.length() - 1);
		return new JSONObject().put("id", item.getLong("id")).put("title", item.getString("title"))
				.put("time", newsTime(item));
	}

	// ---------------------------------------------------------------- dimensions

	private static final String[][] DIMENSIONS = {
			{"valuation", "估值", "市盈率、市净率越低，股价相对盈利和净资产越便宜", "pe:市盈率", "pb:市净率"},
			{"scale", "规模", "总市值和流通市值，单位亿元", "totalValue:总市值", "floatValue:流通市值"},
			{"profit", "盈利", "净资产收益率和每股收益", "roe:净资产收益率", "eps:每股收益"},
			{"trend", "走势", "近20个交易日的涨跌幅和振幅", "change20:20日涨跌幅", "amplitude20:20日振幅"}};

	/** One figure of a stock on the day daysBack trading days before the last. */
	private static double figure(Security stock, String type, int daysBack) {
		Day day = stock.back(daysBack);
		JSONObject json = stock.json;
		switch (type) {
			case "pe":
				return round(day.close / json.optDouble("eps"));
			case "pb":
				return round(day.close / json.optDouble("bookValue"));
			case "totalValue":
				return round(day.close * json.optDouble("shares"));
			case "floatValue":
				return round(day.close * json.optDouble("floatShares"));
			case "roe":
				return round(json.optDouble("eps") * 100 / json.optDouble("bookValue"));
			case "eps":
				return json.optDouble("eps");
			case "change20":
				return round((day.close / stock.back(daysBack + 20).close - 1) * 100);
			default:
				double high = 0;
				double low = Double.MAX_VALUE;
				for (int i = daysBack; i < daysBack + 20; i++) {
					high = Math.max(high, stock.back(i).high);
					low = Math.min(low, stock.back(i).low);
				}
				return round((high - low) * 100 / stock.back(daysBack + 20).close);
		}
	}

	private static JSONArray entries(Security stock, String[] dimension) throws JSONException {
		JSONArray entries = new JSONArray();
		for (int i = 3; i < dimension.length; i++) {
			String[] entry = dimension[i].split(":");
			entries.put(new JSONObject().put("key", entry[0]).put("title", entry[1]).put("value", figure(stock, entry[0], 0))
					.put("param", entry[0]).put("type", entry[0]));
		}
		return entries;
	}

	Object dimensions(Security stock) throws JSONException {
		JSONArray array = new JSONArray();
		for (String[] dimension : DIMENSIONS) {
			array.put(new JSONObject().put("key", dimension[0]).put("name", dimension[1]).put("desc", dimension[2])
					.put("entries", entries(stock, dimension)));
		}
		return new JSONObject().put("dimensions", array);
	}

	/**
	 * compareStocks {code}: the stocks of its industry, then those sharing a topic with it; with neither, the rest of
	 * the market, so that every stock has peers.
	 */
	Object compareStocks(Security stock) throws JSONException {
		List<Security> list = new ArrayList<>();
		String industry = stock.json.getString("industry");
		String topicIds = stock.json.getJSONArray("topics").toString();
		for (int pass = 0; pass < (list.isEmpty() ? 3 : 2); pass++) {
			for (Security other : stocks.values()) {
				boolean same = pass == 0 ? other.json.getString("industry").equals(industry)
						: pass == 2 || shares(topicIds, other.json.getJSONArray("topics"));
				if (other != stock && same && !list.contains(other)) {
					list.add(other);
				}
			}
		}
		JSONArray array = new JSONArray();
		for (Security other : list) {
			array.put(new JSONObject().put("code", other.code).put("name", other.name));
		}
		return new JSONObject().put("stocks", array);
	}

	private static boolean shares(String topicIds, JSONArray ids) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (topicIds.matches(".*\\b" + ids.getInt(i) + "\\b.*")) {
				return true;
			}
		}
		return false;
	}

	/** compareData {code, key (a dimension), param}: the dimension's entries for the stock. */
	Object compareData(Map<String, String> params) throws Exception {
		Security stock = stock(params.get("code"));
		for (String[] dimension : DIMENSIONS) {
			if (dimension[0].equals(params.get("key"))) {
				return new JSONObject().put("entries", entries(stock, dimension));
			}
		}
		throw new ApiError(2003, "没有该维度");
	}

	/** dimensionLine {code, type (an entry's type), from, to}: the figure on each day from..to. */
	Object dimensionLine(Map<String, String> params) throws Exception {
		Security stock = stock(params.get("code"));
		String type = params.getOrDefault("type", "pe");
		String title = null;
		String desc = null;
		for (String[] dimension : DIMENSIONS) {
			for (int i = 3; i < dimension.length; i++) {
				if (dimension[i].startsWith(type + ":")) {
					title = dimension[i].substring(type.length() + 1);
					desc = dimension[2];
				}
			}
		}
		if (title == null) {
			throw new ApiError(2003, "没有该维度");
		}
		long from = number(params, "from", 0);
		long to = number(params, "to", Long.MAX_VALUE);
		JSONArray points = new JSONArray();
		for (int back = stock.days.size() - 1; back >= 0; back--) {
			Day day = stock.back(back);
			if (day.time >= from && day.time <= to) {
				points.put(new JSONArray().put(day.time).put(figure(stock, type, back)));
			}
		}
		return new JSONObject().put("data", new JSONObject().put("code", stock.code).put("type", type)
				.put("title", title).put("desc", desc).put("points", points));
	}
}
