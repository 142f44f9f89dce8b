package com.selnolix.qiniu.adapter;

import android.content.Context;

import java.util.List;

/**
 * 我的策略体系: the user's strategies, shown as any list of strategies.
 */
public class MyStrategySystemAdapter extends StrategyMoreAdapter {

	public MyStrategySystemAdapter(Context context, List items) {
		super(context, items);
	}
}
