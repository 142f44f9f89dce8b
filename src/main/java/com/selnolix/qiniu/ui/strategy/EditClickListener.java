package com.selnolix.qiniu.ui.strategy;

import android.content.Intent;
import android.view.View;

/**
 * 编辑: opens the strategy catalogue, where strategies are added to the user's system.
 */
class EditClickListener implements View.OnClickListener {
	private final MyStrategySystemActivity activity;

	EditClickListener(MyStrategySystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, StrategyGroupConfigActivity.class));
	}
}
