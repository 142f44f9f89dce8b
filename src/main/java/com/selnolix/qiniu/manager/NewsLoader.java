package com.selnolix.qiniu.manager;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.db.news.NewsDao;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * 资讯栏目: a catalogue's headlines page by page and the items' full texts, both kept in {@link NewsDao}. Calls:
 * newsCatalogue {catalogueId (a news type), from, to}: the catalogue's news without content, newest first;
 * newsDetails {ids (joined by commas)}: the items with content. Both answer {"news":[...]} (NewsItem).
 */
public class NewsLoader {
	private static NewsLoader instance;
	private final Context context;
	private final RequestManager requestManager;

	private NewsLoader(Context context) {
		this.context = context.getApplicationContext();
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized NewsLoader getInstance(Context context) {
		if (instance == null) {
			instance = new NewsLoader(context);
		}
		return instance;
	}

	/** The catalogue's headlines from start to end, delivered as a List of NewsItem of the catalogue's type. */
	public void load(int start, int end, int catalogueId, ResponseCallback callback) {
		requestManager.request("newsCatalogue", params("catalogueId", catalogueId, "from", start, "to", end),
				new Saver(catalogueId, callback));
	}

	/** The full texts of the items (all of one type), delivered as a List of NewsItem. */
	public void loadDetails(ResponseCallback callback, List<NewsItem> items) {
		StringBuilder ids = new StringBuilder();
		for (NewsItem item : items) {
			ids.append(item.getId()).append(',');
		}
		loadDetails(ids.toString(), items.isEmpty() ? 0 : items.get(0).getType(), callback);
	}

	/** One item's full text, delivered as a List of one NewsItem of the type. */
	public void loadDetails(String ids, int type, ResponseCallback callback) {
		requestManager.request("newsDetails", params("ids", ids), new Saver(type, callback));
	}

	/** Parses the answer's items as the type, stores them and hands them on. */
	private class Saver extends RequestManager.Converter {
		private final int type;

		Saver(int type, ResponseCallback callback) {
			super(callback);
			this.type = type;
		}

		@Override
		protected Object convert(JSONObject data) throws Exception {
			List<NewsItem> items = NewsItem.parseList(type + "-0000000", data);
			new NewsDao(context).saveAll(items);
			return items;
		}
	}
}
