package com.selnolix.qiniu.ui.news;

import com.selnolix.qiniu.net.ResponseCallback;

/**
 * Shows a news list's page again once its items' texts are stored (or could not be loaded).
 */
class NewsListLoadCallback implements ResponseCallback {
	private final NewsListActivity activity;

	NewsListLoadCallback(NewsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		activity.loadFromDb();
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		activity.loadFromDb();
	}
}
