/*
 * Opens StrategyStockListActivity for the tapped StrategyItem, using the same name and id extras
 * as StrategyItemClickListener but reading them from the item instead of a cursor.
 */
package com.selnolix.qiniu.ui.strategy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selnolix.qiniu.bean.StrategyItem;

/**
 * Opens the stocks of the tapped strategy.
 */
class StrategySystemItemClickListener implements AdapterView.OnItemClickListener {
	private final MyStrategySystemActivity activity;

	StrategySystemItemClickListener(MyStrategySystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's items are StrategyItem objects, so the result of getItemAtPosition is cast
		// directly.
		StrategyItem item = (StrategyItem) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, StrategyStockListActivity.class);
		intent.putExtra("intent_flag_strategy_name", item.getName());
		intent.putExtra("intent_flag_strategy_id", item.getId());
		activity.startActivity(intent);
	}
}
