/*
 * Appends each page of headlines to the catalogue's list, building that list and its adapter on
 * the first page. It stops the pull-to-refresh in both cases. A failure also hides the loading bar
 * and toasts the back end's message.
 */
package com.selnolix.qiniu.ui.news;

import android.view.View;

import com.selnolix.qiniu.adapter.NewsCatalogueAdapter;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a loaded page of headlines to a news catalogue; a short page ends loading more.
 */
class NewsLoadCallback implements ResponseCallback {
	private final NewsCatalogueActivity activity;

	NewsLoadCallback(NewsCatalogueActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object object) {
		List<NewsItem> items = (List<NewsItem>) object;
		// The first page creates the list and binds the adapter once; later pages only add to that
		// same list.
		if (activity.newsList == null) {
			activity.newsList = new ArrayList<NewsItem>();
			activity.adapter = new NewsCatalogueAdapter(activity, activity.newsList);
			activity.listView.setAdapter(activity.adapter);
		}
		activity.newsList.addAll(items);
		activity.adapter.notifyDataSetChanged();
		// A full page keeps pull-up loading on: with pageSize 20, a page of 20 leaves it enabled
		// and a page of 12 turns it off.
		activity.listView.setPullLoadEnable(items.size() >= activity.pageSize);
		activity.loadingBar.setVisibility(View.GONE);
		activity.stopRefresh();
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		activity.loadingBar.setVisibility(View.GONE);
		activity.stopRefresh();
		ToastUtil.show(activity, errorString);
	}
}
