/*
 * Reuses BaseStockPrepareSearchActivity's stock search and makes a row's add button return that
 * stock as text to the caller.
 */
package com.selnolix.qiniu.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.selnolix.qiniu.adapter.common.PrepareSearchStockAdapter;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.ui.live.BaseStockPrepareSearchActivity;

/**
 * 分享股票: finds a stock and gives it back to the chat (intent_flag_send_stockinfo, "$name(code)$")
 * to be sent.
 */
public class StockShareSearchActivity extends BaseStockPrepareSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setDataReadyListener(new OnDataReadyListener() {
			@Override
			public void onDataReady() {
				setAdapterType(1);
				setStockAddListener(new PrepareSearchStockAdapter.OnAddClickListener() {
					@Override
					public void onAddClick(int position) {
						SearchStockInfo stock = (SearchStockInfo) stockAdapter.getItem(position);
						Intent data = new Intent();
						// The text wraps the name and code in dollar signs; code 600000 gives
						// "$name(600000)$".
						data.putExtra("intent_flag_send_stockinfo", "$" + stock.getName() + "(" + stock.getCode() + ")$");
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		});
		// The ready listener is set before super.onCreate, so it is in place for anything the base
		// class does while it is being created.
		super.onCreate(savedInstanceState);
	}
}
