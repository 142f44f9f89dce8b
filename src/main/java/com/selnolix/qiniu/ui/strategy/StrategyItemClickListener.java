/*
 * Builds the StrategyStockListActivity intent from the tapped cursor row.
 */
package com.selnolix.qiniu.ui.strategy;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the stocks of the tapped strategy (cursor columns _id, strategy_id, name).
 */
class StrategyItemClickListener implements AdapterView.OnItemClickListener {
	private final StrategyActivity activity;

	StrategyItemClickListener(StrategyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, StrategyStockListActivity.class);
		// Column 2 is read as the name and column 1 as the strategy id. The row's _id in column 0
		// is not used, so the id passed is strategy_id, not the database row id.
		intent.putExtra("intent_flag_strategy_name", cursor.getString(2));
		intent.putExtra("intent_flag_strategy_id", cursor.getLong(1));
		activity.startActivity(intent);
	}
}
