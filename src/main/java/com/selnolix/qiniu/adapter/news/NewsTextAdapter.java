package com.selnolix.qiniu.adapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.List;

/**
 * 文字资讯列表: each item's title, time and full text.
 */
public class NewsTextAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<NewsItem> items;
	private final int layout;

	public NewsTextAdapter(Context context, List<NewsItem> items) {
		this(context, items, R.layout.list_item_news_text);
	}

	/** A list of the items in rows of this layout, which has the title and the time. */
	NewsTextAdapter(Context context, List<NewsItem> items, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
		}
		NewsItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.news_time)).setText(TimeUtils.formatNewsTime(item.getTime()));
		bind(convertView, item);
		return convertView;
	}

	/** Shows the rest of the item in its row: here its full text. */
	void bind(View row, NewsItem item) {
		((TextView) row.findViewById(R.id.news_summary)).setText(item.getContent());
	}
}
