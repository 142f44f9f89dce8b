/*
 * Turns a tap on a cursor-backed group row into an intent that opens StrategyActivity.
 */
package com.selnolix.qiniu.ui.strategy;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped group's strategies.
 */
class GroupConfigItemClickListener implements AdapterView.OnItemClickListener {
	private final StrategyGroupConfigActivity activity;

	GroupConfigItemClickListener(StrategyGroupConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, StrategyActivity.class);
		// The tapped row's cursor is read by column index: 0 as the group id and 1 as its name, so
		// the query's column order must stay this way.
		intent.putExtra("groupId", cursor.getLong(0));
		intent.putExtra("groupName", cursor.getString(1));
		activity.startActivity(intent);
	}
}
