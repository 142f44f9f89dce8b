/*
 * Rebuilds a vertical list of plain text rows from the given news items each time setNews is
 * called, with a placeholder row when the list is empty.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.news.NewsItem;

import java.util.List;

/**
 * 个股新闻: a stock's news, one row each with its date and title.
 */
public class StockNewsView extends LinearLayout {

	public StockNewsView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public StockNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setNews(String stockCode, List<NewsItem> news) {
		// Old rows are dropped first, so each call shows exactly the given list and never appends
		// to the previous one.
		removeAllViews();
		for (NewsItem item : news) {
			TextView row = new TextView(getContext());
			row.setPadding(20, 12, 20, 12);
			// The "MM-dd" pattern gives a month-day date, then two spaces and the title; the
			// padding values are raw pixels.
			row.setText(DateFormat.format("MM-dd", item.getTime()) + "  " + item.getTitle());
			addView(row);
		}
		// An empty list leaves just one row holding the no-news string.
		if (news.isEmpty()) {
			TextView row = new TextView(getContext());
			row.setText(R.string.live_no_news);
			addView(row);
		}
	}
}
