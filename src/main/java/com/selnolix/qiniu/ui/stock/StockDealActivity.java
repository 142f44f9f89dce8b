/*
 * An order screen for one stock. onCreate sends two independent requests: the stock's name, code
 * and price for the title and price fields, and the user's positions for the held count. onDeal
 * reads the share count and builds a StockOrder, which is a buy when the tapped view is btn_buy
 * and a sell otherwise. It then sends the order, and the positions in the answer refresh the held
 * count.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockOrder;
import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.HoldingApi;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 模拟交易下单: buys or sells shares of the stock "intent_flag_stockcode" at its current price, showing how many the
 * user holds.
 */
public class StockDealActivity extends Activity {
	/**
	 * Read once in onCreate; showHold and onDeal both use it.
	 */
	private String stockCode;
	private TextView holdText;
	private EditText countInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_deal);
		stockCode = getIntent().getStringExtra("intent_flag_stockcode");
		holdText = (TextView) findViewById(R.id.tv_hold_num);
		countInput = (EditText) findViewById(R.id.et_deal_count);
		new StockClient(this).requestTradeInfo(stockCode, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				StockTradeInfo info = (StockTradeInfo) object;
				((TextView) findViewById(R.id.title)).setText(info.getName() + "(" + info.getCode() + ")");
				((TextView) findViewById(R.id.tv_deal_price)).setText(info.getPrice());
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				ToastUtil.show(StockDealActivity.this, errorString);
			}
		});
		HoldingApi.getInstance(this).queryPositions(new ResponseCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				showHold((ArrayList<StockPosition>) object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}

	private void showHold(ArrayList<StockPosition> positions) {
		// Shows "0" when no position matches. If several positions carry this code, the last one
		// in the list wins.
		String hold = "0";
		for (StockPosition position : positions) {
			if (position.getStockCode().equals(stockCode)) {
				hold = position.getHoldNum();
			}
		}
		holdText.setText(hold);
	}

	/** The buy and the sell button. */
	public void onDeal(View view) {
		String count = countInput.getText().toString().trim();
		// Blank or whitespace-only input shows the hint, and no order is sent.
		if (TextUtils.isEmpty(count)) {
			ToastUtil.show(this, R.string.discover_deal_count_hint);
			return;
		}
		// The tapped button's id sets the direction: btn_buy means buy, and any other view means
		// sell.
		StockOrder order = new StockOrder(stockCode, Long.parseLong(count), view.getId() == R.id.btn_buy);
		MarketRequest.getInstance(this).placeOrder(order, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				// If the answer can't be parsed as positions, the method returns before the input
				// is cleared and the done toast is shown, so the entered count stays.
				try {
					showHold(StockPosition.parseList((JSONObject) object));
				} catch (Exception e) {
					return;
				}
				countInput.setText("");
				ToastUtil.show(StockDealActivity.this, R.string.discover_deal_done);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				ToastUtil.show(StockDealActivity.this, errorString);
			}
		});
	}

	public void onBack(View view) {
		finish();
	}
}
