/*
 * Hides MyStrategySystemActivity's v_tip with GONE, so the tip also stops taking layout space.
 */
package com.selnolix.qiniu.ui.strategy;

import android.view.View;

/**
 * Hides the tip bar.
 */
class TipDismissClickListener implements View.OnClickListener {
	private final MyStrategySystemActivity activity;

	TipDismissClickListener(MyStrategySystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.v_tip.setVisibility(View.GONE);
	}
}
