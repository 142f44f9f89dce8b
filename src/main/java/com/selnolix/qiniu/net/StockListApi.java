package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.bean.StrategyStockItem;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONObject;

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
		requestManager.request("strategyStocks", params("id", strategyId, "from", from, "to", to), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				return StrategyStockItem.parseList(data);
			}
		});
	}
}
