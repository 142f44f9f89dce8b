/*
 * Lists margin stocks ten rows per request, with the kind chosen by the intent_flag_rz_or_rq
 * extra; the value "rz" puts the adapter in its rz mode. initData shows the loading bar and makes
 * the first request through refreshData. Every request goes through loadData, whose success
 * appends rows and advances offset, or turns off load-more when a page adds five rows or fewer. A
 * failure stops the list spinners and also turns off load-more until the next refresh.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.MarginStockItem;
import com.selnolix.qiniu.adapter.StockMarginListAdapter;
import com.selnolix.qiniu.net.TopicLoader;
import com.selnolix.qiniu.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 融资
 */
public class StockRZRQActivity extends Activity {
	// listView
	private XListView listView;
	private ProgressBar loadingBar;
	private StockMarginListAdapter adapter;
	private List<MarginStockItem> items;
	// datafetcher
	private TopicLoader dataFetcher;
	// data
	private String rzOrRq;
	/**
	 * Index of the first row of the next request; reset to 0 by refreshData and moved to
	 * items.size() after a page that adds more than five rows.
	 */
	private int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_rzrq);
		dataFetcher = TopicLoader.getInstance(this);
		initViews();
		initData();
	}

	private void initViews() {
		loadingBar = (ProgressBar) this.findViewById(R.id.content_loading);
		String title = getIntent().getStringExtra("intent_flag_title");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		listView = (XListView) this.findViewById(R.id.quotations_content_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Both callbacks go through the same loader: onRefresh() starts again from the first row, onLoadMore()
		// fetches from the current offset.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});
	}

	private void initData() {
		// The caller must supply this extra, since equals is called on it directly.
		rzOrRq = getIntent().getStringExtra("intent_flag_rz_or_rq");
		items = new ArrayList<MarginStockItem>();
		boolean isRZ = false;
		if (rzOrRq.equals("rz")) {
			isRZ = true;
		}
		adapter = new StockMarginListAdapter(this, items, isRZ);
		listView.setAdapter(adapter);
		// The list stays hidden behind the loading bar until a success that carries data.
		listView.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		refreshData();

	}

	private void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void refreshData() {
		// Offset 0 makes the next success clear items before adding, and load-more is re-enabled
		// in case an earlier page turned it off.
		offset = 0;
		listView.setPullLoadEnable(true);
		loadData();
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		// Requests rows offset to offset + 10, e.g. 0 to 10 first, then 10 to 20 after a full
		// page.
		dataFetcher.requestMarginStocks(offset, offset + 10,
				rzOrRq, new ResponseCallback() {
					@Override
					public void onSuccess(Object data) {
						loadingBar.setVisibility(View.GONE);
						stopListLoading();
						if (data != null) {
							// Offset 0 means a refresh, so old rows are replaced rather than
							// appended to.
							if (offset == 0) {
								items.clear();
							}
							items.addAll((List<MarginStockItem>) data);
							listView.setVisibility(View.VISIBLE);
						}
						int num = items.size();
						// Worked case: offset 10 and a page of 10 give num 20, so offset becomes
						// 20; a page of 3 gives 13 − 10 = 3, so load-more is turned off and offset
						// stays 10. A null payload counts as zero new rows.
						if (num - offset > 5) {
							offset = num;
						} else {
							listView.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						stopListLoading();
						loadingBar.setVisibility(View.GONE);
						// Load-more stays off until a pull-to-refresh turns it back on through
						// refreshData.
						listView.setPullLoadEnable(false);
					}
				});

	}

	public void onBack(View v) {
		this.finish();
	}
}
