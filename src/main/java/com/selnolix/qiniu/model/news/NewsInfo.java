package com.selnolix.qiniu.model.news;

import org.json.JSONObject;

/**
 * 最新资讯, shown on the news entry of the Discover tab. JSON: {"id","title","time" (ms)}.
 */
public class NewsInfo {
	private String id = "";
	private String title = "";

	public static NewsInfo fromJson(JSONObject json) {
		NewsInfo info = new NewsInfo();
		info.id = json.optString("id");
		info.title = json.optString("title");
		return info;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
