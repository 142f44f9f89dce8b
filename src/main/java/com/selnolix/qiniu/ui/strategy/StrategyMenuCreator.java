/*
 * Builds the same single delete item for every row's swipe menu.
 */
package com.selnolix.qiniu.ui.strategy;

import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.DensityUtil;

/**
 * Each row's swipe menu: delete.
 */
class StrategyMenuCreator implements SwipeMenuCreator {
	private final MyStrategySystemActivity activity;

	StrategyMenuCreator(MyStrategySystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
		// The background is the stock_rise color, and the width is 90 dp converted to pixels for
		// the screen's density.
		deleteItem.setBackground(new ColorDrawable(activity.getResources().getColor(R.color.stock_rise)));
		deleteItem.setWidth(DensityUtil.dpToPx(activity, 90));
		deleteItem.setTitle(R.string.delete);
		// The title size is 18 and the title color is opaque white, ARGB 0xFFFFFFFF.
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(0xFFFFFFFF);
		menu.addMenuItem(deleteItem);
	}
}
