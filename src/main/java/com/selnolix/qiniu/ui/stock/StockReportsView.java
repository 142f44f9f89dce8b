/*
 * Shows a stock's research reports as a vertical list of at most five rows inside an inflated
 * layout, plus a "more" view when the list is longer. setReports copies the given list, rebuilds
 * the rows and wires the more view to open StockTradeDetailReportActivity for the stock code. Each
 * row holds its own report and opens NewsDetailActivity for it when tapped.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.ui.news.NewsDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class StockReportsView extends LinearLayout {

	private Context context;
	/**
	 * Row cap: a list of 8 reports shows the first 5 and reveals the more view.
	 */
	private final int maxVisibleCount = 5;
	
	private List<NewsItem> reports = new ArrayList<NewsItem>();
	
	private LinearLayout contentLayout;
	private View moreView;

	public StockReportsView(Context context) {
		super(context);
		initView(context);
	}

	public StockReportsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		this.context = context;
		// In the layout editor nothing is inflated, so contentLayout and moreView stay null and
		// setReports cannot be used there.
		if (!isInEditMode()) {
			View rootView = inflater.inflate(R.layout.layout_stock_news_list, this, true);
			contentLayout = (LinearLayout) rootView.findViewById(R.id.list_content);
			moreView = rootView.findViewById(R.id.list_item_more);
		}
	}

	/**
	 * data must not be null; its items are copied into reports, so later changes to the caller's
	 * list do not alter the shown rows.
	 */
	public void setReports(final String stockCode, List<NewsItem> data) {
		reports.clear();
		reports.addAll(data);
		
		int len = reports.size();
		if (len > maxVisibleCount) {
			moreView.setVisibility(View.VISIBLE);
			// A new listener is set on every call, capturing that call's stockCode.
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, StockTradeDetailReportActivity.class);
					intent.putExtra("intent_flag_stock_code", stockCode);
					intent.putExtra("intent_flag_LABEL", 3);
					context.startActivity(intent);
				}
			});
			len = maxVisibleCount;
		} else {
			moreView.setVisibility(View.GONE);
			// The listener left by an earlier call with more reports is dropped.
			moreView.setOnClickListener(null);
		}
		
		// Rows are rebuilt from scratch on every call rather than reused.
		contentLayout.removeAllViews();
		for (int i = 0; i < len; i++) {
			ReportItemView itemView = new ReportItemView(context);
			itemView.bindReport(reports.get(i));
			// Each row is its own click listener and opens the report bound to it.
			itemView.setOnClickListener(itemView);
			contentLayout.addView(itemView);
		}
	}

	class ReportItemView extends LinearLayout implements OnClickListener {
		private TextView titleView;
		private TextView timeView;

		/**
		 * Set by bindReport; onClick does nothing while it is null.
		 */
		NewsItem report;

		public ReportItemView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (!isInEditMode()) {
				View rootView = inflater.inflate(R.layout.list_item_newshome, this, true);
				titleView = (TextView) rootView.findViewById(R.id.news_title);
				timeView = (TextView) rootView.findViewById(R.id.news_time);
			}
		}

		public void bindReport(NewsItem data) {
			report = data;
			titleView.setText(data.getTitle());
			timeView.setText(TimeUtils.formatTime(data.getTime()));
		}

		@Override
		public void onClick(View v) {
			if (report != null) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_catalogue", "研报详情");
				intent.putExtra("news_id", report.getId());
				intent.putExtra("news_type", report.getType());
				context.startActivity(intent);
			}
		}
	}
}
