/*
 * Loads up to 50 stocks of one topic from TopicDataManager into a list whose adapter subclasses
 * choose through createAdapter. By default the adapter works on
 * CombinationCreateActivity.selectedStockCodes, a static collection that onNext also reads.
 * Tapping a row opens that stock's detail page, and the title's next button calls onNext, which
 * subclasses may override. The load result is appended to the same list the adapter holds.
 */
package com.selnolix.qiniu.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.FavoriteStockSelectAdapter;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.TopicDataManager;
import com.selnolix.qiniu.ui.combination.CombinationCreateActivity;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks stocks of one topic for a new combination, into CombinationCreateActivity's selection. "Next" returns
 * result 2 with the chosen codes under "select_items".
 */
public class TopicStockSelectedActivity extends Activity {
	/**
	 * Intent keys this screen reads the topic id and name from.
	 */
	public static final String EXTRA_TOPIC_ID = "intent_flag_topic_id";
	public static final String EXTRA_TOPIC_NAME = "intent_flag_topic_name";

	/**
	 * Handed to the adapter by reference, so the load callback only adds to it and notifies.
	 */
	private final List<StockTradeInfo> stocks = new ArrayList<StockTradeInfo>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_stock_favorite_add);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_TOPIC_NAME));
		TextView nextView = (TextView) findViewById(R.id.tv_title_next);
		nextView.setText("下一步");
		nextView.setVisibility(View.VISIBLE);
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
		ListView listView = (ListView) findViewById(R.id.stock_list);
		// createAdapter runs inside onCreate, so an override must not depend on state that is set
		// later.
		adapter = createAdapter(stocks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TopicStockSelectedActivity.this, StockTradeDetailActivity.class);
				// position indexes stocks directly, which holds because this ListView adds no
				// header rows.
				intent.putExtra("intent_flag_stockname", stocks.get(position).getName());
				intent.putExtra("intent_flag_stockcode", stocks.get(position).getCode());
				startActivity(intent);
			}
		});
		// Offset 0 and count 50 fetch a single batch, and this screen does no further paging.
		TopicDataManager.getInstance(this).loadTopicStocks(getIntent().getStringExtra(EXTRA_TOPIC_ID), 0, 50,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						stocks.addAll((List<StockTradeInfo>) object);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						// A failed load shows the error as a toast and leaves the list empty.
						ToastUtil.show(TopicStockSelectedActivity.this, errorString);
					}
				});
	}

	protected BaseAdapter createAdapter(List<StockTradeInfo> stocks) {
		// The adapter is given CombinationCreateActivity.selectedStockCodes, the same collection
		// onNext reads, together with the number 20 as it stands.
		return new FavoriteStockSelectAdapter(this, stocks, CombinationCreateActivity.selectedStockCodes, 20);
	}

	protected void onNext() {
		// An empty selection shows a toast and keeps the screen open.
		if (CombinationCreateActivity.selectedStockCodes.isEmpty()) {
			ToastUtil.show(this, "您还没有选择任何股票，不可创建基金");
		} else {
			Intent intent = new Intent();
			// The codes are copied into a new ArrayList, since putStringArrayListExtra takes one.
			// Result code 2 then lets the caller read them under select_items.
			intent.putStringArrayListExtra("select_items", new ArrayList<String>(CombinationCreateActivity.selectedStockCodes));
			setResult(2, intent);
			finish();
		}
	}

	public void onBack(View view) {
		finish();
	}
}
