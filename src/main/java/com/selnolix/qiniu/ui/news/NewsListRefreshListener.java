package com.selnolix.qiniu.ui.news;

import com.handmark.pulltorefresh.library.xlistview.XListView;

/**
 * Shows the next stored page of a news list when the list is pulled up.
 */
class NewsListRefreshListener implements XListView.IXListViewListener {
	private final NewsListActivity activity;

	NewsListRefreshListener(NewsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		activity.loadFromDb();
	}
}
