/*
 * Response callback for StrategyActivity's info request: on success it hands the whole map to the
 * adapter, and on failure it only logs.
 */
package com.selnolix.qiniu.ui.strategy;

import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;

import java.util.Map;

/**
 * Shows the info of the group's strategies in their rows.
 */
class StrategyCallback implements ResponseCallback {
	private final StrategyActivity activity;

	StrategyCallback(StrategyActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object object) {
		// The response is cast to a map from strategy id to StrategyItem and passed whole to
		// setInfos.
		activity.adapter.setInfos((Map<Long, StrategyItem>) object);
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		// The adapter is left untouched on failure, so rows keep whatever info they had.
		Logger2.warn("StrategyActivity", "strategy info: " + errorString);
	}
}
