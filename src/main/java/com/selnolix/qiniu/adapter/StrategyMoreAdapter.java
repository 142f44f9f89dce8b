/*
 * Shows a list of StrategyItem objects, each row giving the item's name and getInfoText. That text
 * stays empty until the item's count arrives. MyStrategySystemAdapter uses this adapter as it is.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.bean.StrategyItem;

import java.util.List;

/**
 * 策略: one row a strategy, its name and its info once it has come.
 */
public class StrategyMoreAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<StrategyItem> items;

	/**
	 * The raw List is treated as holding StrategyItem elements; any other element fails when its
	 * row is bound.
	 */
	public StrategyMoreAdapter(Context context, List items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids here are strategy ids, not positions, so a click listener gets the strategy id as
		// its id argument.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.strategy_subgroup_item, parent, false);
		}
		StrategyItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.textview_title)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.textview_info)).setText(item.getInfoText());
		return convertView;
	}
}
