/*
 * Shows a list of topics under one fixed header row, binding each row with the topic name, its
 * percent change colored through StockTextView's rise info, and the name of the topic's stock.
 * Position 0 is the header whenever the list is not empty, and topic rows map position p to
 * topics[p-1].
 */
package com.selnolix.qiniu.adapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

/**
 * 题材信息适配器
 */
public class TopicInfoAdapter extends BaseAdapter {

	private List<TopicInfo> topics;
	private Context context;
	private LayoutInflater inflater;

	public TopicInfoAdapter(Context context, List<TopicInfo> data) {
		super();
		this.context = context;
		topics = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// An empty list gives 0 rows with no header; 3 topics give 4 rows.
		int len = topics.size();
		if (len > 0) {
			len++;
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the header at position 0; getView checks for null before binding.
		if (position > 0) {
			return topics.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0: // 标题栏
			// The header is static, so only a fresh view needs inflating; a recycled one is
			// returned unchanged.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_header_topic_info, null);
			}
			break;
		case 1: // 题材信息
			TopicInfoHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_topic_info, null);
				viewHolder = new TopicInfoHolder();
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.topic_name);
				viewHolder.stockNameText = (TextView) convertView.findViewById(R.id.stock_name);
				viewHolder.percentText = (StockTextView) convertView.findViewById(R.id.stock_percent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopicInfoHolder) convertView.getTag();
			}
			TopicInfo topicInfo = (TopicInfo) getItem(position);
			if (topicInfo != null) {
				viewHolder.nameText.setText(topicInfo.getName());
				viewHolder.percentText.setText(topicInfo.getPercentText());
				viewHolder.percentText.setRiseInfo(topicInfo.getRiseInfo());
				// A topic may have no leading stock; in that case the stock name is cleared.
				StockTradeInfo stock = topicInfo.getStockInfo();
				if(stock != null){
					viewHolder.stockNameText.setText(stock.getName());
				} else {
					viewHolder.stockNameText.setText("");
				}
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	class TopicInfoHolder {
		TextView nameText;
		TextView stockNameText;
		StockTextView percentText;
	}
}
