package com.selnolix.qiniu.net;

import android.content.Context;

import com.selnolix.qiniu.bean.StrategyStockItem;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 策略个股. Call: strategyStocks {id, from, to (not counted)}: the stocks the strategy picks now, best first,
 * {"stocks":[..]} (StrategyStockItem).
 */
public class StockListApi {
	private final RequestManager requestManager;

	public StockListApi(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	/** One page of the strategy's stocks, delivered as an ArrayList of StrategyStockItem. */
	public void requestStrategyStocks(long strategyId, int from, int to, final ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(strategyId));
		params.put("from", String.valueOf(from));
		params.put("to", String.valueOf(to));
		requestManager.request("strategyStocks", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					callback.onSuccess(StrategyStockItem.parseList((JSONObject) object));
				} catch (Exception e) {
					callback.onFailure(-1, String.valueOf(e));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				callback.onFailure(errorCode, errorString);
			}
		});
	}
}
