package com.selnolix.qiniu.model.favorite;

import com.selnolix.qiniu.model.news.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选资讯的一天: the news of the favourite stocks published on one day, newest first.
 */
public class FavoriteGroup {
	private final long time;
	private final List<NewsItem> items = new ArrayList<NewsItem>();

	public FavoriteGroup(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public List<NewsItem> getItems() {
		return items;
	}
}
