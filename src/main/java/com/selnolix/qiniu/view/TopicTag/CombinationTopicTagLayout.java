/*
 * Shows at most two topic tags in a row of the inflated container. setTags copies the list, clears
 * the container and adds one inner TagItemView for each shown item. Each item view hides its
 * leading spacer when it is first, and tints its title text and background stroke with the topic's
 * color. The container is inflated only outside the layout editor, so setTags needs a
 * non-edit-mode instance.
 */
package com.selnolix.qiniu.view.TopicTag;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.topic.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合 标签组件
 *
 */
public class CombinationTopicTagLayout extends LinearLayout {

	/**
	 * Holds a copy of the last list given to setTags; item views read their data from this copy,
	 * not from the caller's list.
	 */
	private List<TopicItem> tags = new ArrayList<TopicItem>();

	private LinearLayout tagContainer;
	private Context mContext;

	public CombinationTopicTagLayout(Context context) {
		super(context);
		initView(context);
	}

	public CombinationTopicTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mContext = context;
		if (!isInEditMode()) {
			View v = inflater.inflate(R.layout.layout_combination_topic_tag, this, true);
			this.tagContainer = (LinearLayout) v.findViewById(R.id.content_list);
		}
	}

	/**
	 * data must be non-null, since addAll throws on null; an empty list leaves the container
	 * empty. Example: five items yield two item views, for indices 0 and 1.
	 */
	public void setTags(List<TopicItem> data) {
		tags.clear();
		tags.addAll(data);
		int len = data.size();
		len = (len > 2) ? 2 : len; // 显示头2条数据；
		// Clearing first keeps repeated calls from stacking old tag views under the new ones.
		this.tagContainer.removeAllViews();
		for (int i = 0; i < len; i++) {
			TagItemView itemView = new TagItemView(mContext);
			itemView.bind(i, tags.get(i));
			this.tagContainer.addView(itemView);
		}
	}

	class TagItemView extends LinearLayout {
		private TextView titleView;
		private View spanView;

		public TagItemView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (!isInEditMode()) {
				// Writes the enclosing layout's mContext, since this inner class declares no field
				// of that name.
				mContext = context;
				View rootView = inflater.inflate(R.layout.view_combination_topic_tag, this, true);
				titleView = (TextView) rootView.findViewById(R.id.topic_item_txt);
				spanView = rootView.findViewById(R.id.span_view);
			}
		}

		/**
		 * Position 0 gets no spacer, so spacers only appear between tags. A null item still sets
		 * the spacer but keeps the layout's default text and colors. The cast requires the title's
		 * background to be a GradientDrawable, and setStroke takes its width of 2 in pixels.
		 */
		public void bind(int position, TopicItem data) {
			if (position == 0) {
				spanView.setVisibility(View.GONE);
			}
			else {
				spanView.setVisibility(View.VISIBLE);
			}
			if (data != null) {
				int color = data.getColor();
				GradientDrawable myGrad = (GradientDrawable) this.titleView.getBackground();
				myGrad.setStroke(2, color);
				this.titleView.setText(data.getName());
				this.titleView.setTextColor(color);
			}
		}
	}

}
