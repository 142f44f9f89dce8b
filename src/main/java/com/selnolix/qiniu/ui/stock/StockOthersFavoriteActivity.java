/*
 * Shows another user's favorite stocks, picked by the uin passed in the starting intent, and keeps
 * them current while the screen is visible. onStart posts refreshRunnable, which calls
 * loadFavorites and then reposts itself after ErrorUtil.getRefreshInterval(); onStop removes it.
 * loadFavorites asks favoriteRequester for the user's stock codes, wraps each in a StockInfo and
 * hands the list to fetchQuotes. fetchQuotes requests quotes for those codes, saves the returned
 * map through stockDao, replaces favoriteItems and has the adapter redrawn through a message to
 * handler. Tapping a row opens StockTradeDetailActivity for that stock code.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.adapter.StockFavoriteAdapter;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.NetworkUtils;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 现价自选股界面,用于显示其他人的自选股
 */
public class StockOthersFavoriteActivity extends Activity {

	/**
	 * Message 2, sent by fetchQuotes after favoriteItems is refilled, redraws the adapter; the
	 * same handler also runs refreshRunnable, so removing its callbacks stops the polling.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				refreshAdapter();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private ListView listView;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * reassigned, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<StockInfo> favoriteItems;
	private StockFavoriteAdapter adapter;
	private ProgressBar loadingBar;
	private LayoutInflater layoutInflater;
	private StockClient quoteRequester;
	private RequestManager favoriteRequester;
	/**
	 * Local stock table: quote results are saved into it and row taps read the stock name from it;
	 * it is closed in onDestroy.
	 */
	private StockTradeTable stockDao;
	private String pageName = "StockOthersFavoriteActivity";

	/**
	 * Set by startAutoRefresh; loadFavorites reads it only to choose whether to show the offline
	 * toast and clears it in both branches, so only the first load after onStart can show that
	 * toast.
	 */
	private boolean isLoading;
	/**
	 * Whose favorites are shown; 0 when the starting intent carries no intent_flag_uin extra.
	 */
	private long uin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_stockfavorite);
		layoutInflater = getLayoutInflater();
		// Created before initViews because the row click listener set up there reads from it.
		stockDao = new StockTradeTable(this);
		initViews();
		quoteRequester = new StockClient(this);
		favoriteRequester = RequestManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (stockDao != null) {
			stockDao.close();
		}
	}

	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.content_loading);
		initListView();
		loadUinExtra();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.stock_favorite_listview);
		favoriteItems = new ArrayList<>();
		adapter = new StockFavoriteAdapter(this, favoriteItems, null, null,
				false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StockInfo stockFavoriteItem = (StockInfo) adapter
						.getItem(position);
				if (stockFavoriteItem != null) {
					Intent intent = new Intent(StockOthersFavoriteActivity.this,
							StockTradeDetailActivity.class);
					// The name extra is added only when the code is found in the local table; the
					// code extra is always sent.
					StockTradeInfo stockTradeInfo = stockDao
							.getStockTradeInfo(stockFavoriteItem.getCode());
					if (stockTradeInfo != null) {
						intent.putExtra("intent_flag_stockname",
								stockTradeInfo.getName());
					}
					intent.putExtra("intent_flag_stockcode",
							stockFavoriteItem.getCode());
					startActivityForResult(intent, 0);
				}

			}
		});
	}

	private void loadUinExtra() {
		Intent intent = getIntent();
		uin = intent.getLongExtra("intent_flag_uin", 0);
	}

	/**
	 * load user's favorite stocks from server,and refresh it;
	 */
	private synchronized void loadFavorites(final boolean autoRefresh) {
		// The toast path runs only on the first tick after startAutoRefresh while offline; later
		// offline ticks take the else branch and still send the request.
		if (isLoading && !NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(
					StockOthersFavoriteActivity.this,
					getResources().getString(R.string.network_unconnected),
					Toast.LENGTH_SHORT)
					.show();
			loadingBar.setVisibility(View.GONE);
			isLoading = false;
		} else {
			isLoading = false;
			favoriteRequester.requestUserFavorites(4096, uin,
					new ResponseCallback() {

						public void onSuccess(Object data) {
							loadingBar.setVisibility(View.GONE);
							// The success payload is cast to a list of code strings; each string
							// becomes one StockInfo.
							ArrayList<String> localUrlArray = (ArrayList<String>) data;
							ArrayList<StockInfo> urlArray_ = new ArrayList<>();
							for (String url : localUrlArray) {
								urlArray_.add(new StockInfo(url));
							}
							fetchQuotes(autoRefresh, urlArray_);

						}

						public void onFailure(final int errCode,
								final String errMsg) {
							loadingBar.setVisibility(View.GONE);
						}
					});
		}
	}

	private synchronized void fetchQuotes(final boolean autoRefresh,
			final ArrayList<StockInfo> stockFavoriteItemArray) {
		// Builds a comma-joined code list with a trailing comma, e.g. codes 600000 and 000001 give
		// "600000,000001,"; an empty favorite list leaves it empty, so no quote request is sent
		// and only the loading bar is hidden.
		String stockIDs = "";
		for (StockInfo stockFavorite : stockFavoriteItemArray) {
			stockIDs += stockFavorite.getCode() + ",";
		}
		if (TextUtils.isEmpty(stockIDs)) {
			loadingBar.setVisibility(View.GONE);
		} else {
			quoteRequester.requestQuotes(stockIDs,
					3, new ResponseCallback() {
						public void onFailure(final int errCode,
								final String errMsg) {
							loadingBar.setVisibility(View.GONE);
						}

						@SuppressWarnings("unchecked")
						public void onSuccess(Object object) {
							// The map is saved only while the table reports it is available; the
							// list update below happens either way.
							if (stockDao.isAvailable()) {
								stockDao.saveStocks((HashMap) object);
							}
							// Items are swapped in only after quotes arrive, so a failed quote
							// request keeps the previous list on screen.
							favoriteItems.clear();
							favoriteItems.addAll(stockFavoriteItemArray);
							handler.sendEmptyMessage(2);
							loadingBar.setVisibility(View.GONE);
						}

					});
		}

	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		startAutoRefresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopAutoRefresh();
	}

	/**
	 * 开启自动刷新
	 */
	private void startAutoRefresh() {
		loadingBar.setVisibility(View.VISIBLE);
		isLoading = true;
		// Removing before posting keeps a single pending refresh even if onStart runs again; the
		// first load runs after 50 ms.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 50L);
	}

	/**
	 * 关闭自动刷新
	 */
	private void stopAutoRefresh() {
		handler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Reposts itself after every load, so the loop runs until stopAutoRefresh removes it.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			loadFavorites(true);
			handler.postDelayed(this,
					ErrorUtil.getRefreshInterval());
		}
	};

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same pageName.
		Analytics.onPageStart(pageName);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(pageName);
		Analytics.onPause(this);
	}

}
