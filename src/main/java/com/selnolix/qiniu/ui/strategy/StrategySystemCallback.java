/*
 * On success, gives each StrategyItem in activity.mData the info found under its id in the
 * response map, then redraws once; on failure it only logs.
 */
package com.selnolix.qiniu.ui.strategy;

import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;

import java.util.Map;

/**
 * Shows the info of the user's strategies in their rows.
 */
class StrategySystemCallback implements ResponseCallback {
	private final MyStrategySystemActivity activity;

	StrategySystemCallback(MyStrategySystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		Map<?, ?> infos = (Map<?, ?>) object;
		// An id that is missing from the map makes get return null, and setInfo receives that
		// null.
		for (Object item : activity.mData) {
			((StrategyItem) item).setInfo((StrategyItem) infos.get(((StrategyItem) item).getId()));
		}
		// A single notify after the loop redraws all rows.
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		Logger2.warn("MyStrategySystemActivity", "strategy info: " + errorString);
	}
}
