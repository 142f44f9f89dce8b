package com.selnolix.qiniu.net;

import android.content.Context;

import com.selnolix.qiniu.model.StockOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟交易大赛: orders of the simulated trading account and the rankings of the accounts. Calls: trade {code, count,
 * side ("buy"/"sell")}: the caller's account after the order, {"cash","positions"}; ranking {rankType (0 总资产 in
 * yuan, 2 周收益 %, 3 月收益 %), from, to (both counted)}: {"data":[{"uin","nickName","level","location","no" (1 the
 * first of the page),"value"}]}, refused with -9 while nobody trades.
 */
public class MarketRequest {
	private static MarketRequest instance;
	private final RequestManager requestManager;

	private MarketRequest(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized MarketRequest getInstance(Context context) {
		if (instance == null) {
			instance = new MarketRequest(context);
		}
		return instance;
	}

	public void placeOrder(StockOrder order, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", order.getStockCode());
		params.put("count", String.valueOf(order.getCount()));
		params.put("side", order.isBuy() ? "buy" : "sell");
		requestManager.request("trade", params, callback);
	}

	public void requestRanking(int rankType, int from, int to, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("rankType", String.valueOf(rankType));
		params.put("from", String.valueOf(from));
		params.put("to", String.valueOf(to));
		requestManager.request("ranking", params, callback);
	}
}
