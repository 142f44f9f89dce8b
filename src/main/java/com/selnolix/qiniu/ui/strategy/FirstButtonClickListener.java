/*
 * Saves the strategy id and name from StrategyStockListActivity through StrategyItemDao, hides its
 * add button, sends a sync request and shows a confirmation toast.
 */
package com.selnolix.qiniu.ui.strategy;

import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.strategy.StrategyItemDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.util.ToastUtil;

/**
 * 加入我的策略: adds the strategy to the user's system, here and on the back end.
 */
class FirstButtonClickListener implements View.OnClickListener {
	private final StrategyStockListActivity activity;

	FirstButtonClickListener(StrategyStockListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StrategyItemDao dao = new StrategyItemDao(activity);
		dao.add(activity.strategyId, activity.strategyName);
		dao.close();
		activity.favoriteButton.setVisibility(View.GONE);
		// The request is built with 512 and type 25 as given and sent with a null callback, so the
		// toast appears without waiting for the back end.
		SyncRequest request = new SyncRequest(activity, 512).addType(25);
		request.build();
		RequestManager.getInstance(activity).send(request, null);
		ToastUtil.show(activity, R.string.strategy_added);
	}
}
