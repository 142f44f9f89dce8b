package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 策略信息. Call: strategyInfo {ids (each followed by a comma)}: {"strategies":[..]} (StrategyItem), the ids the back
 * end does not know left out.
 */
public class NetworkApi {
	private static NetworkApi instance;
	private final RequestManager requestManager;

	private NetworkApi(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized NetworkApi getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkApi(context);
		}
		return instance;
	}

	/** The strategies' info, delivered as a HashMap of StrategyItem by id. */
	public void requestStrategyInfo(String strategyIds, final ResponseCallback callback) {
		requestManager.request("strategyInfo", params("ids", strategyIds), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				HashMap<Long, StrategyItem> infos = new HashMap<Long, StrategyItem>();
				JSONArray strategies = data.getJSONArray("strategies");
				for (int i = 0; i < strategies.length(); i++) {
					StrategyItem info = StrategyItem.fromJson(strategies.getJSONObject(i));
					infos.put(info.getId(), info);
				}
				return infos;
			}
		});
	}
}
