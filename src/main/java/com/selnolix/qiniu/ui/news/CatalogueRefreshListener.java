package com.selnolix.qiniu.ui.news;

import com.handmark.pulltorefresh.library.xlistview.XListView;

/**
 * Loads a news catalogue's next page when its list is pulled up.
 */
class CatalogueRefreshListener implements XListView.IXListViewListener {
	private final NewsCatalogueActivity activity;

	CatalogueRefreshListener(NewsCatalogueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		activity.loadNextPage();
	}
}
