/*
 * Adds no behaviour to ListView and offers only the constructor used when inflating from layout
 * XML.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside PullToRefreshStockMarketListView.
 */
public class ListViewBase extends ListView {

	public ListViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
