/*
 * Part of the back-end stand-in (not the app): the personal side. Stock-picking strategies (the data file
 * profile.json: groups of rules on a quote's field) applied to the market data's quotes, with the sync call's
 * catalogue set (bit 128) and each user's own strategy system (bit 512, uploaded as value 25); bank cards; and the
 * user's space, his simulated trading holdings valued at the market data's quotes.
 */
package qiniu.standin;

import static qiniu.standin.MarketApi.round;
import static qiniu.standin.StandInServer.integer;
import static qiniu.standin.StandInServer.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ProfileApi {
	private final StandInServer server;
	private final MarketApi market;
	private final Accounts accounts;
	private final JSONObject data;
	/** The strategies of the data file by id: {"id","groupId","name","field","min" and/or "max"}. */
	private final Map<String, JSONObject> strategies = new LinkedHashMap<>();
	/** Each user's strategy system: the strategy ids, in his order. */
	private final Map<Integer, JSONArray> systems = new ConcurrentHashMap<>();
	/** Each user's bank cards: {"id","bankCard","bankId","bankName","userName","subBank","isTop" (1 his default)}. */
	private final Map<Integer, JSONArray> cards = new ConcurrentHashMap<>();
	private final AtomicLong nextCardId = new AtomicLong();

	private ProfileApi(StandInServer server, MarketApi market, JSONObject data) throws JSONException {
		this.server = server;
		this.market = market;
		this.accounts = server.accounts;
		this.data = data;
		JSONArray groups = data.getJSONArray("strategyGroups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray list = groups.getJSONObject(i).getJSONArray("strategies");
			for (int j = 0; j < list.length(); j++) {
				JSONObject strategy = list.getJSONObject(j).put("groupId", groups.getJSONObject(i).getLong("id"));
				strategies.put(strategy.getString("id"), strategy);
			}
		}
	}

	public static void register(StandInServer server, MarketApi market) throws IOException {
		ProfileApi api;
		try {
			api = new ProfileApi(server, market, new JSONObject(new String(StandInServer.readData("profile.json"), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("profile.json: " + e);
		}
		server.route("strategyInfo", api::strategyInfo);
		server.route("strategyStocks", api::strategyStocks);
		server.syncSet(128, (uin, values) -> api.catalogue());
		server.syncSet(512, api::syncSystem);
		server.route("getBankList", p -> new JSONObject().put("data", api.data.getJSONArray("banks")));
		server.route("getCardList", p -> new JSONObject().put("data", api.cards(p)));
		server.route("addCard", api::addCard);
		server.route("setDefaultCard", p -> api.setDefaultCard(p));
		server.route("deleteCard", p -> api.cards(p).remove(api.indexOf(p)));
		server.route("getSpaceInfo", api::spaceInfo);
	}

	// ---------------------------------------------------------------- strategies

	/** The market data's quotes of every stock, by code. */
	private JSONObject quotes() throws Exception {
		return market.quotations(market.stocks.values());
	}

	/**
	 * A rule's field of a quote: pe, eps, pb (price to book value), change and amplitude (% of the close before),
	 * high52 (the price as a % of the 52-week high).
	 */
	private static double value(JSONObject quote, String field) throws JSONException {
		double price = quote.getDouble("price");
		double preClose = quote.getDouble("preClose");
		switch (field) {
		case "pb":
			return price / quote.getDouble("bookValue");
		case "change":
			return (price / preClose - 1) * 100;
		case "amplitude":
			return (quote.getDouble("high") - quote.getDouble("low")) / preClose * 100;
		case "high52":
			return price / quote.getDouble("high52") * 100;
		default:
			return quote.getDouble(field);
		}
	}

	/** The quotes of the stocks a strategy picks now, each with its field's "value": highest first, lowest for a maximum. */
	private List<JSONObject> select(JSONObject strategy) throws Exception {
		JSONObject quotes = quotes();
		String field = strategy.getString("field");
		List<JSONObject> list = new ArrayList<>();
		for (Iterator<String> codes = quotes.keys(); codes.hasNext();) {
			JSONObject quote = quotes.getJSONObject(codes.next());
			double value = value(quote, field);
			if (value >= strategy.optDouble("min", -Double.MAX_VALUE) && value <= strategy.optDouble("max", Double.MAX_VALUE)) {
				list.add(quote.put("value", round(value)));
			}
		}
		Comparator<JSONObject> order = Comparator.comparingDouble(quote -> quote.optDouble("value"));
		list.sort(strategy.has("min") ? order.reversed() : order);
		return list;
	}

	private JSONObject strategy(String id) throws ApiError {
		JSONObject strategy = strategies.get(id == null ? "" : id.trim());
		if (strategy == null) {
			throw new ApiError(404, "没有该策略");
		}
		return strategy;
	}

	/** strategyInfo {ids (each followed by a comma)}: {"strategies":[{"id","name","count" (stocks picked now),"change" (their average, %)}]}. */
	Object strategyInfo(Map<String, String> params) throws Exception {
		JSONArray array = new JSONArray();
		for (String id : params.getOrDefault("ids", "").split(",")) {
			if (strategies.containsKey(id.trim())) {
				JSONObject strategy = strategy(id);
				List<JSONObject> stocks = select(strategy);
				double change = 0;
				for (JSONObject quote : stocks) {
					change += value(quote, "change") / stocks.size();
				}
				array.put(new JSONObject().put("id", strategy.getLong("id")).put("name", strategy.getString("name"))
						.put("count", stocks.size()).put("change", round(change)));
			}
		}
		return new JSONObject().put("strategies", array);
	}

	/** strategyStocks {id, from, to (not counted)}: {"stocks":[quote with its "value"]}. */
	Object strategyStocks(Map<String, String> params) throws Exception {
		List<JSONObject> stocks = select(strategy(params.get("id")));
		return new JSONObject().put("stocks", new JSONArray(page(stocks, integer(params, "from", 0), integer(params, "to", stocks.size()))));
	}

	/** Sync bit 128, the strategy catalogue: {"groups":[{"id","name"}],"strategies":[{"id","groupId","name"}]}. */
	private JSONObject catalogue() throws JSONException {
		JSONArray groups = new JSONArray();
		JSONArray list = data.getJSONArray("strategyGroups");
		for (int i = 0; i < list.length(); i++) {
			groups.put(new JSONObject().put("id", list.getJSONObject(i).getLong("id")).put("name", list.getJSONObject(i).getString("name")));
		}
		JSONArray array = new JSONArray();
		for (JSONObject strategy : strategies.values()) {
			array.put(new JSONObject().put("id", strategy.getLong("id")).put("groupId", strategy.getLong("groupId"))
					.put("name", strategy.getString("name")));
		}
		return new JSONObject().put("groups", groups).put("strategies", array);
	}

	/**
	 * Sync bit 512, the user's strategy system: value 25 (its strategy ids, in order), when uploaded, replaces the one
	 * kept (a guest's, uin 0, is not kept); answers [{"id","name"}], unknown ids left out.
	 */
	private JSONArray syncSystem(int uin, JSONObject values) throws JSONException {
		JSONArray ids = values.optJSONArray("25");
		if (ids != null && uin != 0) {
			systems.put(uin, ids);
		} else if (ids == null) {
			ids = systems.getOrDefault(uin, new JSONArray());
		}
		JSONArray answer = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject strategy = strategies.get(ids.getString(i));
			if (strategy != null) {
				answer.put(new JSONObject().put("id", strategy.getLong("id")).put("name", strategy.getString("name")));
			}
		}
		return answer;
	}

	// ---------------------------------------------------------------- bank cards

	private JSONArray cards(Map<String, String> params) throws ApiError {
		return cards.computeIfAbsent(accounts.session(params), uin -> new JSONArray());
	}

	/** The index of the card {id} among the user's cards. */
	private int indexOf(Map<String, String> params) throws Exception {
		JSONArray list = cards(params);
		for (int i = 0; i < list.length(); i++) {
			if (String.valueOf(list.getJSONObject(i).getLong("id")).equals(params.get("id"))) {
				return i;
			}
		}
		throw new ApiError(404, "没有该银行卡");
	}

	/** addCard {bankId, name, number, subBank}: a number the user has added before is refused (-8); his first card is his default. */
	synchronized Object addCard(Map<String, String> params) throws Exception {
		JSONArray list = cards(params);
		String number = params.getOrDefault("number", "");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("bankCard").equals(number)) {
				throw new ApiError(-8, "该银行卡已添加");
			}
		}
		JSONArray banks = data.getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			JSONObject bank = banks.getJSONObject(i);
			if (bank.getString("id").equals(params.get("bankId"))) {
				JSONObject card = new JSONObject().put("id", nextCardId.incrementAndGet()).put("bankCard", number)
						.put("bankId", bank.getString("id")).put("bankName", bank.getString("bankName"))
						.put("userName", params.getOrDefault("name", "")).put("subBank", params.getOrDefault("subBank", ""))
						.put("isTop", list.length() == 0 ? 1 : 0);
				list.put(card);
				return card;
			}
		}
		throw new ApiError(404, "没有该银行");
	}

	/** setDefaultCard {id}: that card becomes the user's default, the only one with isTop 1. */
	synchronized Object setDefaultCard(Map<String, String> params) throws Exception {
		int index = indexOf(params);
		JSONArray list = cards(params);
		for (int i = 0; i < list.length(); i++) {
			list.getJSONObject(i).put("isTop", i == index ? 1 : 0);
		}
		return list.getJSONObject(index);
	}

	// ---------------------------------------------------------------- my space

	/**
	 * A user's holdings valued at the closes: {profit, value (now), cost, value 5 trading days ago, value 20 days
	 * ago}; null when he holds nothing.
	 */
	private double[] holdings(int uin) throws Exception {
		JSONArray positions = ((JSONObject) server.call("holdings", Map.of("userUin", String.valueOf(uin))))
				.getJSONArray("positions");
		if (positions.length() == 0) {
			return null;
		}
		double[] sums = new double[5];
		for (int i = 0; i < positions.length(); i++) {
			JSONObject position = positions.getJSONObject(i);
			long count = position.getLong("holdNum");
			MarketApi.Security stock = market.stock(position.getString("code"));
			sums[1] += count * stock.last().close;
			sums[2] += count * position.getDouble("cost");
			sums[3] += count * stock.back(5).close;
			sums[4] += count * stock.back(20).close;
		}
		sums[0] = sums[1] - sums[2];
		return sums;
	}

	/** The rates of a user's holdings: {total (profit over cost), week, month}, fractions. */
	private static double[] rates(double[] holdings) {
		return new double[] {holdings[0] / holdings[2], holdings[1] / holdings[3] - 1, holdings[1] / holdings[4] - 1};
	}

	/**
	 * getSpaceInfo: {"data":{"name","doing" (signature),"level","qiuBaiMoney" (as his record keeps them),
	 * "friendCount" (his friends, as the contacts call lists them),"tradeMoney" (his holdings' profit, yuan),
	 * "accountMoney" (their value),"totalRate","weekProfit","monthProfit" (their rates, fractions),"qgRank",
	 * "weekRank","monthRank" (his place by these rates among the users who hold stocks, "-" when he holds none)}}.
	 */
	Object spaceInfo(Map<String, String> params) throws Exception {
		int uin = accounts.session(params);
		JSONObject user = accounts.user(uin);
		double[] mine = holdings(uin);
		double[] rates = mine == null ? new double[3] : rates(mine);
		int[] ranks = {1, 1, 1};
		for (int other : accounts.uins()) {
			double[] theirs = other == uin ? null : holdings(other);
			for (int i = 0; theirs != null && i < 3; i++) {
				ranks[i] += rates(theirs)[i] > rates[i] ? 1 : 0;
			}
		}
		JSONObject space = new JSONObject().put("name", user.optString("nick_name")).put("doing", user.optString("signature"))
				.put("level", user.optInt("level", 1)).put("friendCount",
						((JSONObject) server.call("contacts", params)).getJSONArray("friends").length())
				.put("qiuBaiMoney", user.optInt("qiubai_money")).put("tradeMoney", mine == null ? 0 : Math.round(mine[0]))
				.put("accountMoney", mine == null ? 0 : round(mine[1])).put("totalRate", rates[0])
				.put("weekProfit", rates[1]).put("monthProfit", rates[2]);
		String[] names = {"qgRank", "weekRank", "monthRank"};
		for (int i = 0; i < 3; i++) {
			space.put(names[i], mine == null ? "-" : String.valueOf(ranks[i]));
		}
		return new JSONObject().put("data", space);
	}
}
