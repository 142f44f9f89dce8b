/*
 * Part of the back-end stand-in (not the app): the Discover tab's calls that are not plain market data: the anchor
 * leaderboard (from the live side's anchors and follows), the simulated trading accounts' ranking, the news
 * catalogues (a catalogue is a news type of the data file: 1 公司, 2 行业) and each user's favourite topics (the
 * sync call's bit 1024).
 */
package qiniu.standin;

import static qiniu.standin.StandInServer.integer;
import static qiniu.standin.StandInServer.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoverApi {
	private final MarketApi market;
	private final Accounts accounts;
	private final LiveApi live;
	/** Favourite topics by uin: {"ids" (top first),"time" (of the last change)}. */
	private final Map<Integer, JSONObject> favoriteTopics = new ConcurrentHashMap<>();

	private DiscoverApi(MarketApi market, Accounts accounts, LiveApi live) {
		this.market = market;
		this.accounts = accounts;
		this.live = live;
	}

	public static void register(StandInServer server, MarketApi market, LiveApi live) {
		DiscoverApi api = new DiscoverApi(market, server.accounts, live);
		server.route("anchorRank", api::anchorRank);
		server.route("ranking", api::ranking);
		server.route("newsCatalogue", api::newsCatalogue);
		server.route("newsDetails", api::newsDetails);
		server.syncSet(1024, api::syncFavoriteTopics);
	}

	// ---------------------------------------------------------------- anchor leaderboard

	/** anchorRank {page, size}: the anchors by their fans, most first: {"data":[{"uin","nick_name","fans_cnt",...}]}. */
	Object anchorRank(Map<String, String> params) throws JSONException {
		List<Integer> order = new ArrayList<>(live.anchors.keySet());
		order.sort(Comparator.comparingInt((Integer uin) -> live.fans(uin).size()).reversed().thenComparing(uin -> uin));
		int size = integer(params, "size", 10);
		int from = integer(params, "page", 0) * size;
		JSONArray rows = new JSONArray();
		for (int uin : page(order, from, from + size)) {
			JSONObject user = accounts.user(uin);
			rows.put(new JSONObject().put("uin", uin).put("nick_name", user.optString("nick_name"))
					.put("fans_cnt", live.fans(uin).size()).put("role", user.optInt("user_type"))
					.put("thumb", user.optLong("avatar")).put("original", user.optLong("avatar"))
					.put("signature", user.optString("signature")));
		}
		return new JSONObject().put("data", rows);
	}

	// ---------------------------------------------------------------- competition

	/**
	 * ranking {rankType (0 总资产, 2 周收益, 3 月收益), from, to (both counted)}: the simulated trading accounts by their
	 * assets, or by the gain (%) their holdings and cash would have made over the last 5 or 20 trading days.
	 */
	Object ranking(Map<String, String> params) throws Exception {
		int type = integer(params, "rankType", 0);
		int days = type == 2 ? 5 : type == 3 ? 20 : 0;
		Map<Integer, Double> values = new java.util.HashMap<>();
		for (int uin : market.traders()) {
			double assets = market.assets(uin, 0);
			values.put(uin, MarketApi.round(days == 0 ? assets : (assets / market.assets(uin, days) - 1) * 100));
		}
		if (values.isEmpty()) {
			throw new ApiError(-9, "暂无排名");
		}
		List<Integer> order = new ArrayList<>(values.keySet());
		order.sort(Comparator.comparingDouble((Integer uin) -> values.get(uin)).reversed().thenComparing(uin -> uin));
		int from = integer(params, "from", 0);
		int to = Math.min(integer(params, "to", order.size() - 1), order.size() - 1);
		JSONArray rows = new JSONArray();
		for (int i = from; i <= to; i++) {
			int uin = order.get(i);
			JSONObject user = accounts.user(uin);
			rows.put(new JSONObject().put("uin", String.valueOf(uin))
					.put("nickName", user == null ? "" : user.optString("nick_name", String.valueOf(uin)))
					.put("no", i - from + 1).put("value", values.get(uin)));
		}
		return new JSONObject().put("data", rows);
	}

	// ---------------------------------------------------------------- news

	/** newsCatalogue {catalogueId, from, to}: the catalogue's news without their texts, newest first. */
	Object newsCatalogue(Map<String, String> params) throws JSONException {
		int type = integer(params, "catalogueId", 0);
		int from = integer(params, "from", 0);
		int to = integer(params, "to", Integer.MAX_VALUE);
		JSONArray array = new JSONArray();
		int index = 0;
		for (int i = market.news.length() - 1; i >= 0 && index < to; i--) {
			JSONObject item = market.news.getJSONObject(i);
			if (item.optInt("type") == type && index++ >= from) {
				JSONObject headline = new JSONObject(item.toString()).put("time", MarketApi.newsTime(item));
				headline.remove("content");
				array.put(headline);
			}
		}
		return new JSONObject().put("news", array);
	}

	/** newsDetails {ids (joined by commas)}: the items with their texts; unknown ids are left out. */
	Object newsDetails(Map<String, String> params) throws JSONException {
		JSONArray array = new JSONArray();
		for (String id : params.getOrDefault("ids", "").split(",")) {
			for (int i = 0; i < market.news.length(); i++) {
				JSONObject item = market.news.getJSONObject(i);
				if (String.valueOf(item.getLong("id")).equals(id.trim())) {
					array.put(new JSONObject(item.toString()).put("time", MarketApi.newsTime(item)));
				}
			}
		}
		return new JSONObject().put("news", array);
	}

	// ---------------------------------------------------------------- favourite topics

	/**
	 * Sync bit 1024, values 23 (the topic ids, top first) and 24 (the time of their last change): the newer list
	 * wins; answers {"ids","time"}. A guest's (uin 0) list is not kept.
	 */
	Object syncFavoriteTopics(int uin, JSONObject values) throws JSONException {
		JSONObject uploaded = new JSONObject().put("ids", values.optJSONArray("23") == null ? new JSONArray()
				: values.getJSONArray("23")).put("time", values.optLong("24"));
		if (uin == 0) {
			return uploaded;
		}
		JSONObject kept = favoriteTopics.get(uin);
		if (kept == null || uploaded.getLong("time") > kept.getLong("time")) {
			favoriteTopics.put(uin, uploaded);
			kept = uploaded;
		}
		return kept;
	}
}
