package com.selnolix.qiniu.ui.strategy;

import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.List;

/**
 * Shows a page of the strategy's stocks: the first replaces the list, the others add to it; a page of fewer than
 * 10 is the last.
 */
class StockListCallback implements ResponseCallback {
	private final StrategyStockListActivity activity;

	StockListCallback(StrategyStockListActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object object) {
		List page = (List) object;
		if (activity.pageOffset == 0) {
			activity.stocks.clear();
		}
		activity.stocks.addAll(page);
		activity.pageOffset += page.size();
		if (page.size() < 10) {
			activity.listView.setPullLoadEnable(false);
		}
		activity.adapter.notifyDataSetChanged();
		activity.progressBar.setVisibility(View.GONE);
		activity.listView.setVisibility(View.VISIBLE);
		activity.stopLoading();
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		activity.progressBar.setVisibility(View.GONE);
		activity.stopLoading();
		ToastUtil.show(activity, R.string.network_error);
	}
}
