package com.selnolix.qiniu.model.news;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯: a news item, newest first in lists. JSON: {"news":[{"id","time" (ms),"title","content","stocks":[codes]}]}.
 */
public class NewsItem {
	private long id;
	private int type;
	private long time;
	private String title;
	private String content;
	private List<String> stockCodes;

	/**
	 * @param catalogue the list the items belong to, "type-code": "10-600519" a stock's news, "00-0000000" the
	 *                  market's news flashes; the items take its type
	 */
	public static List<NewsItem> parseList(String catalogue, JSONObject json) throws JSONException {
		List<NewsItem> list = new ArrayList<NewsItem>();
		int type = Integer.parseInt(catalogue.substring(0, catalogue.indexOf('-')));
		JSONArray news = json.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject item = news.getJSONObject(i);
			NewsItem newsItem = new NewsItem();
			newsItem.id = item.getLong("id");
			newsItem.type = type;
			newsItem.time = item.optLong("time");
			newsItem.title = item.optString("title");
			newsItem.content = item.optString("content");
			newsItem.stockCodes = new ArrayList<String>();
			JSONArray stocks = item.optJSONArray("stocks");
			for (int j = 0; stocks != null && j < stocks.length(); j++) {
				newsItem.stockCodes.add(stocks.getString(j));
			}
			list.add(newsItem);
		}
		return list;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<String> getStockCodes() {
		return stockCodes;
	}
}
