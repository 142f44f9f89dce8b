package com.selnolix.qiniu.ui.strategy;

import com.handmark.pulltorefresh.library.xlistview.XListView;

/**
 * Pull down reloads the first page; pull up loads the next.
 */
class PullRefreshListener implements XListView.IXListViewListener {
	private final StrategyStockListActivity activity;

	PullRefreshListener(StrategyStockListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshStocks();
	}

	@Override
	public void onLoadMore() {
		activity.loadStocks();
	}
}
