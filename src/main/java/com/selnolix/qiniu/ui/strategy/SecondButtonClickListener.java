/*
 * Opens StockTradeDetailActivity for the first stock in the activity's loaded list, and does
 * nothing until stocks have loaded.
 */
package com.selnolix.qiniu.ui.strategy;

import android.content.Intent;
import android.view.View;

import com.selnolix.qiniu.bean.StrategyStockItem;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

/**
 * 看图: opens the chart of the first stock the strategy picks.
 */
class SecondButtonClickListener implements View.OnClickListener {
	private final StrategyStockListActivity activity;

	SecondButtonClickListener(StrategyStockListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no stocks loaded there is nothing to open, so the tap is dropped.
		if (activity.stocks.isEmpty()) {
			return;
		}
		// List entries are cast to StrategyStockItem. No stocktype extra is set, so the detail
		// page treats the pick as a stock.
		StockInfo stock = ((StrategyStockItem) activity.stocks.get(0)).getStock();
		Intent intent = new Intent(activity, StockTradeDetailActivity.class);
		intent.putExtra("intent_flag_stockname", stock.getName());
		intent.putExtra("intent_flag_stockcode", stock.getCode());
		activity.startActivity(intent);
	}
}
