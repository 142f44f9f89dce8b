package com.selnolix.qiniu.net;

import android.content.Context;

import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.net.RequestManager.Converter;
import com.selnolix.qiniu.ranking.ConceptRankItem;
import com.selnolix.qiniu.ranking.IndustryRankEntry;
import com.selnolix.qiniu.ranking.IndustryRankItem;
import com.selnolix.qiniu.ranking.IndustryRankRecord;
import com.selnolix.qiniu.ranking.MarginBalanceRankItem;
import com.selnolix.qiniu.ranking.MarginRatioRankEntry;
import com.selnolix.qiniu.ranking.MarginRatioRankItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 排行榜: margin-trading and hot-topic rankings, page by page. Calls: marginRank {kind ("netBuy" 当日融资净买入 in
 * 亿元, "netBuyRatio" 融资净买入占成交额 %, "balanceRatio" 融资余额占流通市值 %), page, size} and hotTopics {days,
 * page, size} (topics by their average change over the days, a fraction). Both answer {"RankingItems":[{"key","name","val",
 * "time"}],"quotations":{code: quote},"MarketStatus":{...}}; the first page is kept in a JsonCache slot as
 * {"data": answer}, the form the ranking items parse.
 */
public class DataManager {
	private static DataManager instance;
	private final Context context;
	private final RequestManager requestManager;

	private DataManager(Context context) {
		this.context = context.getApplicationContext();
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager(context);
		}
		return instance;
	}

	private interface Parser {
		Object parse(JSONObject response) throws JSONException;
	}

	private void request(String name, final int page, int size, String key, String value, final int cacheSlot,
			final Parser parser, final ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put(key, value);
		requestManager.request(name, params, new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				JSONObject response = new JSONObject().put("data", data);
				if (page == 0) {
					JsonCache.save(context, cacheSlot, response);
				}
				return parser.parse(response);
			}
		});
	}

	/** 融资净买入额占成交额, delivered as a List of MarginRatioRankItem. */
	public void requestFinancingNetBuyAndTurnover(int page, int size, ResponseCallback callback) {
		request("marginRank", page, size, "kind", "netBuyRatio", 30, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return MarginRatioRankItem.parseList(response);
			}
		}, callback);
	}

	/** 融资余额占流通市值, delivered as a List of MarginRatioRankEntry. */
	public void requestFinancingBalanceAndMarketValue(int page, int size, ResponseCallback callback) {
		request("marginRank", page, size, "kind", "balanceRatio", 31, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return MarginRatioRankEntry.parseList(response);
			}
		}, callback);
	}

	/** 当日融资净买入额, delivered as a List of MarginBalanceRankItem. */
	public void requestDailyFinancingNetBuy(int page, int size, ResponseCallback callback) {
		request("marginRank", page, size, "kind", "netBuy", 32, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return MarginBalanceRankItem.parseList(response);
			}
		}, callback);
	}

	/** 今日热门题材, delivered as a List of ConceptRankItem. */
	public void requestTodayHotTopics(int page, int size, ResponseCallback callback) {
		request("hotTopics", page, size, "days", "1", 25, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return ConceptRankItem.parseList(response);
			}
		}, callback);
	}

	/** 5日热门题材, delivered as a List of IndustryRankEntry. */
	public void requestFiveDayHotTopics(int page, int size, ResponseCallback callback) {
		request("hotTopics", page, size, "days", "5", 29, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return IndustryRankEntry.parseList(response);
			}
		}, callback);
	}

	/** 20日热门题材, delivered as a List of IndustryRankItem. */
	public void requestTwentyDayHotTopics(int page, int size, ResponseCallback callback) {
		request("hotTopics", page, size, "days", "20", 28, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return IndustryRankItem.parseList(response);
			}
		}, callback);
	}

	/** 60日热门题材, delivered as a List of IndustryRankRecord. */
	public void requestSixtyDayHotTopics(int page, int size, ResponseCallback callback) {
		request("hotTopics", page, size, "days", "60", 27, new Parser() {
			@Override
			public Object parse(JSONObject response) throws JSONException {
				return IndustryRankRecord.parseList(response);
			}
		}, callback);
	}

	/** 联系人: the user's friends, answered as {"friends":[UserInfo2 row]}. */
	public void requestContacts(ResponseCallback callback) {
		requestManager.request("contacts", new HashMap<String, String>(), callback);
	}
}
