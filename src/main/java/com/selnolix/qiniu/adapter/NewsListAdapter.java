/*
 * Binds a list of news items to rows that show each item's title and its time as formatted by
 * TimeUtils.formatTime, recycling rows with a view holder stored as the row's tag.
 */
package com.selnolix.qiniu.adapter;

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

public class NewsListAdapter extends BaseAdapter {

	class NewsViewHolder {
		TextView title;
		TextView time;
	}

	LayoutInflater inflater;
	Context context;
	List<NewsItem> newsItems;

	public NewsListAdapter(Context context, List<NewsItem> list) {
		this.context = context;
		this.newsItems = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The caller's list is used as given, so it must not be null, and notifyDataSetChanged
		// must follow any change to it.
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder viewHolder;
		// A new row is inflated and its two text views are found once and kept in the tag. A
		// recycled row gets the holder back from its tag, so each bind only resets the text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_newshome, null);
			viewHolder = new NewsViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.news_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.news_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NewsViewHolder) convertView.getTag();
		}
		NewsItem item = (NewsItem) getItem(position);
		viewHolder.title.setText(item.getTitle());
		viewHolder.time.setText(TimeUtils.formatTime(item
				.getTime()));

		return convertView;
	}

}
