package com.selnolix.qiniu.net;

import android.content.Context;

import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯服务. Calls: news {code ("0000000" every stock), type, startId (older than it, 0 the newest), endId, time,
 * limit}: {"news":[...]} (NewsItem); latestNews: the newest item, {"id","title","time"}.
 */
public class NewsService {
	private static NewsService instance;
	private final Context context;
	private final RequestManager requestManager;

	private NewsService(Context context) {
		this.context = context.getApplicationContext();
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized NewsService getInstance(Context context) {
		if (instance == null) {
			instance = new NewsService(context);
		}
		return instance;
	}

	private static Map<String, String> params(String code, int type, long startId, long endId, long time, int limit) {
		return RequestManager.params("code", code, "type", type, "startId", startId, "endId", endId, "time", time,
				"limit", limit);
	}

	/** A market's news flashes ("00-0000000"), delivered as the JSONObject. */
	public void getNewsList(String marketCode, int type, long startId, long endId, long time, int limit,
			ResponseCallback callback) {
		requestManager.request("news", params(marketCode.substring(marketCode.indexOf('-') + 1), type, startId, endId,
				time, limit), callback);
	}

	/** A stock's news, delivered as a List of NewsItem and kept in JsonCache slot 10 under the code. */
	public void requestNews(final String stockCode, int type, long startId, long endId, long time, int limit,
			final ResponseCallback callback) {
		requestManager.request("news", params(stockCode, type, startId, endId, time, limit), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws Exception {
				JsonCache.save(stockCode, context, 10, data);
				return NewsItem.parseList("10-" + stockCode, data);
			}
		});
	}

	/** The newest news item, for the red dot on the news entry. */
	public void requestLatestNews(ResponseCallback callback) {
		requestManager.request("latestNews", new HashMap<String, String>(), callback);
	}
}
