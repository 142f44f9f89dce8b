package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 题材详情. Calls: topicStocks {topicId, from, to}: {"stocks":[quote]} (StockTradeInfo); topicGain {topicId, days}:
 * the topic's cumulative average gain, {"gains":[{"time","gain" (%)}]}; topicInfos {ids (joined by commas)}:
 * {"topics":[...]} (TopicInfo), kept in JsonCache slot 24.
 */
public class TopicDataManager {
	private static TopicDataManager instance;
	private final Context context;
	private final RequestManager requestManager;

	private TopicDataManager(Context context) {
		this.context = context.getApplicationContext();
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized TopicDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new TopicDataManager(context);
		}
		return instance;
	}

	/** The topic's stocks from offset, delivered as a List of StockTradeInfo. */
	public void loadTopicStocks(String topicId, int offset, int count, final ResponseCallback callback) {
		requestManager.request("topicStocks", params("topicId", topicId, "from", offset, "to", offset + count),
				new Converter(callback) {
					@Override
					protected Object convert(JSONObject data) {
						List<StockTradeInfo> stocks = new ArrayList<StockTradeInfo>();
						JSONArray array = data.optJSONArray("stocks");
						for (int i = 0; array != null && i < array.length(); i++) {
							stocks.add(StockTradeInfo.fromJson(array.optJSONObject(i)));
						}
						return stocks;
					}
				});
	}

	public void loadTopicGain(String topicId, int days, ResponseCallback callback) {
		requestManager.request("topicGain", params("topicId", topicId, "days", days), callback);
	}

	/** The topics of the ids, delivered as a Map of TopicInfo by id. */
	public void queryTopicInfos(String ids, final ResponseCallback callback) {
		requestManager.request("topicInfos", params("ids", ids), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				JsonCache.save(context, 24, data);
				return TopicInfo.parseTopicMap(data);
			}
		});
	}
}
