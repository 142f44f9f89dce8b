/*
 * Lays out topic tags two per row. setTopics copies the list, clears the row container, adds a
 * TagRowView for each consecutive pair, and then adds one single-tag row for an odd last topic.
 * Each row colors its titles and background strokes per topic. It also gives each title a click
 * listener that opens TopicDetailActivity with that topic's id and name as extras. Rows and
 * listeners use the enclosing layout's mContext to start the activity.
 */
package com.selnolix.qiniu.view.TopicTag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个股详情 话题标签组件
 *
 */
public class StockDetailTopicTagLayout extends LinearLayout {
	private final static String TAG = StockDetailTopicTagLayout.class.getSimpleName();

	private LinearLayout rowContainer;
	private Context mContext;
	private List<TopicItem> topicList = new ArrayList<TopicItem>();

	public StockDetailTopicTagLayout(Context context) {
		super(context);
		initView(context);
	}

	public StockDetailTopicTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mContext = context;
		if (!isInEditMode()) {
			View v = inflater.inflate(R.layout.layout_stock_detail_topic_tag, this, true);
			this.rowContainer = (LinearLayout) v.findViewById(R.id.content_list);
		}
	}

	/**
	 * Example: five topics make len 4 with isOdd set. The loop visits i = 1 and 3, giving rows
	 * (0,1) and (2,3), and index 4 then lands alone in a last row. Zero topics add no rows; a null
	 * list throws at addAll.
	 */
	public void setTopics(List<TopicItem> data) {
		this.topicList.clear();
		this.topicList.addAll(data);
		int len = data.size();
		boolean isOdd = false; // 是否为奇数
		if (len % 2 != 0) {
			isOdd = true;
			len--;
		}
		this.rowContainer.removeAllViews();
		for (int i = 1; i < len; i += 2) {
			TagRowView itemView = new TagRowView(mContext);
			TopicItem[] topicItems = {topicList.get(i - 1), topicList.get(i)};
			itemView.bindTopics(topicItems);
			rowContainer.addView(itemView);
		}
		if (isOdd) {
			TagRowView itemView = new TagRowView(mContext);
			// len was already decremented, so here it indexes the last topic.
			TopicItem[] topicItems = {topicList.get(len)};
			itemView.bindTopics(topicItems);
			rowContainer.addView(itemView);
		}
	}

	class TagRowView extends LinearLayout {
		/**
		 * Slot 0 is the first title view and slot 1 the second; both are filled only outside edit
		 * mode.
		 */
		private TextView[] titleViews = new TextView[2];

		public TagRowView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (!isInEditMode()) {
				mContext = context;
				View rootView = inflater.inflate(R.layout.view_stock_detail_topic_tag, this, true);
				titleViews[0] = (TextView) rootView.findViewById(R.id.topic_item_txt_1);
				titleViews[1] = (TextView) rootView.findViewById(R.id.topic_item_txt_2);
			}
		}

		/**
		 * A single topic makes the second slot INVISIBLE, which keeps its layout space. More than
		 * two topics only logs a warning and binds nothing. A null element in the array would
		 * throw at getColor.
		 */
		public void bindTopics(TopicItem data[]) {
			if (data != null) {

				if (data.length == 1) {
					titleViews[1].setVisibility(View.INVISIBLE);
				}
				else if (data.length > 2) {
					Logger2.warn(TAG, "");
					return;
				}
				for (int i = 0; i < data.length; i++) {
					int color = data[i].getColor();
					GradientDrawable myGrad = (GradientDrawable) this.titleViews[i].getBackground();
					myGrad.setStroke(2, color);
					this.titleViews[i].setText(data[i].getName());
					this.titleViews[i].setTextColor(color);
					// A new listener on each bind replaces any earlier one on the same view.
					this.titleViews[i].setOnClickListener(new TopicClickListener(data[i].getTopicId(), data[i].getName()));
				}
			}
		}

		/**
		 * Captures the id and name at bind time, so a click opens the topic that was shown then.
		 */
		private class TopicClickListener implements View.OnClickListener {
			private String topicId;
			private String topicName;

			public TopicClickListener(String topicId, String topicName) {
				this.topicId = topicId;
				this.topicName = topicName;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopicDetailActivity.class);
				intent.putExtra("intent_flag_topic_id", topicId);
				intent.putExtra("intent_flag_topic_name", topicName);
				mContext.startActivity(intent);
			}
		}

	}

}
