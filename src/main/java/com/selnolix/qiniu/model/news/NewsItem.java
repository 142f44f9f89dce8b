package com.selnolix.qiniu.model.news;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯: a news item, newest first in lists. JSON: {"news":[{"id","time" (ms),"title","content","stocks":[codes]}]}.
 * Types: 0 快讯, 1 公司 (shown with the company's image), 2 行业, 10 个股.
 */
public class NewsItem {
	private long id;
	private int type;
	private long time;
	private String title;
	private String content;
	private List<String> stockCodes;

	public NewsItem(long id, int type, long time, String title, String content, List<String> stockCodes) {
		this.id = id;
		this.type = type;
		this.time = time;
		this.title = title;
		this.content = content;
		this.stockCodes = stockCodes;
	}

	private NewsItem() {
	}

	public static String getTypeTitle(int type) {
		switch (type) {
		case 0:
			return "快讯";
		case 1:
			return "公司新闻";
		case 2:
			return "行业新闻";
		default:
			return "个股资讯";
		}
	}

	/** Whether the type's items are read as text; the others are shown with an image. */
	public static boolean isTextType(int type) {
		return type != 1;
	}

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
