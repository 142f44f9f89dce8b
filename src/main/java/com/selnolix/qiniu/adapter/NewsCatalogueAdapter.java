package com.selnolix.qiniu.adapter;

import android.content.Context;

import com.selnolix.qiniu.model.news.NewsItem;

import java.util.List;

/**
 * 栏目资讯列表: a catalogue's headlines with their time.
 */
public class NewsCatalogueAdapter extends NewsListAdapter {

	public NewsCatalogueAdapter(Context context, List<NewsItem> list) {
		super(context, list);
	}
}
