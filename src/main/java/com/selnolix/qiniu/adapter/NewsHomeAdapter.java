/*
 * Shows home-screen news items, using each NewsItem's content as the title line and its time
 * formatted by TimeUtils.formatNewsHomeTime. Views are reused through a NewsHomeHolder, which is
 * set as the view tag after its two text views are found.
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

public class NewsHomeAdapter extends BaseAdapter {

	Context context;
	List<NewsItem> items;
	LayoutInflater inflater;

	public NewsHomeAdapter(Context context, List<NewsItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is not null-checked here, so it must be non-null from construction on; a null
		// list throws NullPointerException on the first count.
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
		NewsHomeHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_newshome, null);
			viewHolder = new NewsHomeHolder();

			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.news_title);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.news_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NewsHomeHolder) convertView.getTag();
		}

		// The item's content is what fills the title text view.
		NewsItem newsHomeSub = (NewsItem) getItem(position);
		viewHolder.titleText.setText(newsHomeSub.getContent());
		// Uses the home-specific time format, a different TimeUtils method from the one
		// NewsAdapter calls.
		viewHolder.timeText.setText(TimeUtils.formatNewsHomeTime(newsHomeSub.getTime()));

		return convertView;
	}

	class NewsHomeHolder {
		TextView titleText;
		TextView timeText;
	}
}
