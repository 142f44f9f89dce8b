/*
 * Shows one index's leading stocks in a pull-to-refresh list, fetched from the back end twenty at
 * a time. A refresh reloads from offset 0 and replaces the list, while loading more asks from the
 * current size and appends. A tapped stock opens its trade detail.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.FavoriteStockAdapter;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 领涨/领跌个股: the stocks of the lectured index (the LiveInfo extra intent_flag_is_live) most risen (type 1)
 * or most fallen (type -1), twenty a page; the extra name is the title.
 */
public class PopularStockListActivity extends Activity {
	private final List<StockTradeInfo> stocks = new ArrayList<StockTradeInfo>();
	private FavoriteStockAdapter adapter;
	private XListView listView;
	private StockClient stockClient;
	private String indexCode;
	private int sortType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular_stock_list);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("name"));
		// The LiveInfo extra must be present; its stock code is the index whose stocks are listed.
		indexCode = ((LiveInfo) intent.getSerializableExtra("intent_flag_is_live")).getStockCode();
		// The type extra is mapped to the back end's sort: 1, or no extra, gives 0, and any other
		// value such as -1 gives 1.
		sortType = intent.getIntExtra("type", 1) == 1 ? 0 : 1;
		stockClient = new StockClient(this);
		adapter = new FavoriteStockAdapter(this, stocks);
		listView = (XListView) findViewById(R.id.popular_stock_list);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				load(0);
			}

			@Override
			public void onLoadMore() {
				// The next page starts at the count already shown: with 40 loaded it asks for 40
				// to 60.
				load(stocks.size());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// A row whose item is not a StockTradeInfo is ignored.
				if (item instanceof StockTradeInfo) {
					Intent detail = new Intent(PopularStockListActivity.this, StockTradeDetailActivity.class);
					detail.putExtra("intent_flag_stockcode", ((StockTradeInfo) item).getCode());
					detail.putExtra("intent_flag_stockname", ((StockTradeInfo) item).getName());
					startActivity(detail);
				}
			}
		});
		load(0);
	}

	private void load(final int offset) {
		stockClient.loadPopularStocks(indexCode, offset, offset + 20, sortType, new ResponseCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				listView.stopRefresh();
				listView.stopLoadMore();
				List<StockTradeInfo> page = (List<StockTradeInfo>) object;
				// Offset 0 marks a refresh, so the old rows are dropped before the page is added.
				if (offset == 0) {
					stocks.clear();
				}
				stocks.addAll(page);
				// A full page of 20 keeps pull-up loading on; a shorter one, such as 7, turns it
				// off as the end of the list.
				listView.setPullLoadEnable(page.size() == 20);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				// A failure stops both the refresh and load-more indicators too, keeping the rows
				// already shown.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	public void onBack(View view) {
		finish();
	}
}
