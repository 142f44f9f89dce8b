package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.model.StockOrder;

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
		requestManager.request("trade", params("code", order.getStockCode(), "count", order.getCount(), "side",
				order.isBuy() ? "buy" : "sell"), callback);
	}

	public void requestRanking(int rankType, int from, int to, ResponseCallback callback) {
		requestManager.request("ranking", params("rankType", rankType, "from", from, "to", to), callback);
	}
}
