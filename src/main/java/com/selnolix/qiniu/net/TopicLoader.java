package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.model.MarginStockItem;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONObject;

/**
 * 题材与融资融券列表. Calls: topics {from, to}: every topic by today's change (TopicInfo), the first page kept in
 * JsonCache slot 23; marginStocks {from, to, kind ("rz" by 融资余额, "rq" by 融券余额)} (MarginStockItem).
 */
public class TopicLoader {
	private static TopicLoader instance;
	private final Context context;
	private final RequestManager requestManager;

	private TopicLoader(Context context) {
		this.context = context.getApplicationContext();
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized TopicLoader getInstance(Context context) {
		if (instance == null) {
			instance = new TopicLoader(context);
		}
		return instance;
	}

	/** Topics from offset, delivered as a List of TopicInfo. */
	public void loadTopics(final int offset, int count, final ResponseCallback callback) {
		requestManager.request("topics", params("from", offset, "to", offset + count), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				if (offset == 0) {
					JsonCache.save(context, 23, data);
				}
				return TopicInfo.parseList(data);
			}
		});
	}

	/** Margin stocks from to to, delivered as a List of MarginStockItem. */
	public void requestMarginStocks(int from, int to, String kind, final ResponseCallback callback) {
		requestManager.request("marginStocks", params("from", from, "to", to, "kind", kind), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				return MarginStockItem.parseList(data);
			}
		});
	}
}
