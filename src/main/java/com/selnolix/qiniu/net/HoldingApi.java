package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONObject;

/**
 * 模拟交易持仓与热门股票. Calls: holdings {userUin (empty for the caller)}: {"positions":[...]} (StockPosition);
 * hotStocks {from, to}: the most traded stocks, {"stocks":[{"code","name","type"}]} (SearchStockInfo).
 */
public class HoldingApi {
	private static HoldingApi instance;
	private final RequestManager requestManager;

	private HoldingApi(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized HoldingApi getInstance(Context context) {
		if (instance == null) {
			instance = new HoldingApi(context);
		}
		return instance;
	}

	/** The caller's positions, delivered as an ArrayList of StockPosition. */
	public void queryPositions(ResponseCallback callback) {
		requestHoldings("", callback);
	}

	/** A user's positions, delivered as an ArrayList of StockPosition. */
	public void requestHoldings(String userUin, final ResponseCallback callback) {
		requestManager.request("holdings", params("userUin", userUin), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				return StockPosition.parseList(data);
			}
		});
	}

	public void loadHotStocks(int from, int to, ResponseCallback callback) {
		requestManager.request("hotStocks", params("from", from, "to", to), callback);
	}
}
