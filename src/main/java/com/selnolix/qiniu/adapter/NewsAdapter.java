/*
 * Array-backed adapter that shows news items as a time and a summary, inflating the layout
 * resource passed to the constructor. Only the first row shows the top header block. A NewsHolder
 * kept in the view tag saves repeated view lookups on recycled rows.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {

	private int layoutResId;

	public NewsAdapter(Context context, int textViewResourceId,
			List<NewsItem> objects) {
		super(context, textViewResourceId, objects);
		// Kept so getView can inflate the same layout that was given to the parent constructor.
		layoutResId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					layoutResId, null);
			viewHolder = new NewsHolder();
			convertView.setTag(viewHolder);
			viewHolder.topLayout = convertView.findViewById(R.id.top_linear_layout);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.news_time);
			viewHolder.summaryText = (TextView) convertView.findViewById(R.id.news_summary);
		} else {
			viewHolder = (NewsHolder) convertView.getTag();
		}
		NewsItem item = getItem(position);
		// A null item skips binding, so a recycled row keeps whatever it showed before.
		if (item != null) {
			// Header visibility is set both ways because a recycled view may come from position 0.
			if (position == 0){
				viewHolder.topLayout.setVisibility(View.VISIBLE);
			}else{
				viewHolder.topLayout.setVisibility(View.GONE);
			}
			viewHolder.timeText.setText(TimeUtils.formatNewsTime(item.getTime()));
			viewHolder.summaryText.setText(item.getContent());
		}
		return convertView;
	}

	class NewsHolder {
		View topLayout;
		TextView timeText;
		TextView summaryText;
	}
}
