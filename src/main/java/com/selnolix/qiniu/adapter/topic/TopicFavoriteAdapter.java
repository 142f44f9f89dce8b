/*
 * Shows topics as rows below one fixed header row, each with name, percent change colored by rise
 * info, and an add control or an added marker depending on whether the topic's id is among the
 * favorite ids from FavoriteDao. The favorite id set is only loaded in the overridden
 * notifyDataSetChanged, so the caller must call it once before rows can show their favorite state.
 * Tapping add stores the topic and calls notifyDataSetChanged, which reloads the ids and redraws
 * the row as added.
 */
package com.selnolix.qiniu.adapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.FavoriteDao;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;
import java.util.Set;

public class TopicFavoriteAdapter extends BaseAdapter {
	private List<TopicInfo> topics;
	private Context context;
	private LayoutInflater inflater;
	private FavoriteDao favoriteStore;
	/**
	 * Null until notifyDataSetChanged first runs; while null, getView leaves the add and added
	 * views as they are.
	 */
	private Set<String> favoriteIds;

	public TopicFavoriteAdapter(Context context, List<TopicInfo> data) {
		super();
		this.context = context;
		topics = data;
		inflater = LayoutInflater.from(context);
		favoriteStore = new FavoriteDao(this.context);
	}

	@Override
	public int getCount() {
		// Empty data gives 0 rows so the header is not shown alone; otherwise one row is added for
		// the header, e.g. 4 topics give 5 rows.
		int len = topics.size();
		if (len > 0) {
			len++;
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and returns null; position n returns topics[n-1].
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
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		favoriteIds = favoriteStore.getTopicIds();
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
		case 0: // 只显示标题栏
			// The header has no data bound, so it is inflated once and otherwise reused as is.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_header_topic_favorite_add, null);
			}
			break;

		case 1: // 题材信息
			TopicFavoriteHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_topic_favorite_add, null);
				viewHolder = new TopicFavoriteHolder();
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.topic_name);
				viewHolder.percentText = (StockTextView) convertView.findViewById(R.id.stock_percent);
				viewHolder.addButton = convertView.findViewById(R.id.stock_add);
				viewHolder.addSucceedButton = convertView.findViewById(R.id.stock_add_succeed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopicFavoriteHolder) convertView.getTag();
			}
			TopicInfo topicInfo = (TopicInfo) getItem(position);
			if (topicInfo != null) {
				viewHolder.nameText.setText(topicInfo.getName());
				viewHolder.percentText.setText(topicInfo.getPercentText());
				viewHolder.percentText.setRiseInfo(topicInfo.getRiseInfo());
				// 题材是否收藏逻辑
				if (favoriteIds != null) {
					if (favoriteIds.contains(topicInfo.getId())) {
						viewHolder.addButton.setVisibility(View.GONE);
						viewHolder.addSucceedButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.addButton.setVisibility(View.VISIBLE);
						viewHolder.addSucceedButton.setVisibility(View.GONE);
						viewHolder.addButton.setOnClickListener(new AddTopicClickListener(topicInfo.getId()));
					}
				}
			}
			break;
		default:
			// nothing to do
			break;
		}
		return convertView;
	}

	class AddTopicClickListener implements View.OnClickListener {
		private String topicId;

		public AddTopicClickListener(String id) {
			topicId = id;
		}

		@Override
		public void onClick(View v) {
			// Writes the topic to the store first so that the reload inside notifyDataSetChanged
			// already sees the new id.
			favoriteStore.addTopic(topicId);
			notifyDataSetChanged();
		}
	}

	class TopicFavoriteHolder {
		TextView nameText;
		StockTextView percentText;
		View addButton;
		View addSucceedButton;
	}
}
