package com.selnolix.qiniu.ui.topic;

import android.widget.BaseAdapter;

import com.selnolix.qiniu.adapter.topic.TopicStockAdapter;
import com.selnolix.qiniu.model.StockTradeInfo;

import java.util.List;

/**
 * Adds stocks of one topic to the favourites; "next" returns result 2.
 */
public class TopicStockFavoriteAddActivity extends TopicStockSelectedActivity {

	@Override
	protected BaseAdapter createAdapter(List<StockTradeInfo> stocks) {
		return new TopicStockAdapter(this, stocks);
	}

	@Override
	protected void onNext() {
		setResult(2);
		finish();
	}
}
