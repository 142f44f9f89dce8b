/*
 * Shows one stock's or index's detail in a single ListView. The first quote creates the adapter,
 * and later quotes update it in place. onCreate reads the extras, shows any cached stock quote
 * from StockTradeTable at once and wires the favourite button. onStart starts a Handler loop that
 * calls loadQuote and reposts itself every ErrorUtil.getRefreshInterval(); onStop ends it. For an
 * index, each quote also reloads the ten led stocks held in the shared ledStocks list, whose type
 * the adapter's tabs switch. Tapping a led stock row opens this same activity for that stock.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StockDetailAdapter;
import com.selnolix.qiniu.adapter.StockTradeAdapter;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.ErrorUtil;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 个股详情: a stock's quote, charts and company data (StockTradeAdapter), or an index's with its most risen or
 * fallen stocks (StockDetailAdapter), refreshed while the screen is shown. Extras: intent_flag_stockcode,
 * intent_flag_stockname, and intent_flag_stocktype 1 for an index.
 */
public class StockTradeDetailActivity extends Activity {
	/**
	 * Page name passed to Analytics in onResume and onPause.
	 */
	private static final String TAG = StockTradeDetailActivity.class.getSimpleName();

	private String stockCode;
	private boolean isIndex;
	private StockClient stockClient;
	private FavoriteStockDao favoriteDao;
	private ListView listView;
	private ProgressBar loadingBar;
	private TextView errorView;
	private TextView favoriteButton;
	/**
	 * This is the instance handed to StockTradeAdapter; later quotes are merged into it with
	 * update, so the adapter keeps reading the same object.
	 */
	private StockTradeInfo tradeInfo;
	private StockTradeAdapter tradeAdapter;
	/**
	 * Handled like tradeInfo: StockDetailAdapter holds this instance, and later index quotes are
	 * merged into it.
	 */
	private StockIndex stockIndex;
	private StockDetailAdapter indexAdapter;
	/**
	 * Shared by reference with StockDetailAdapter; loadLedStocks refills it in place instead of
	 * replacing it.
	 */
	private final List<StockTradeInfo> ledStocks = new ArrayList<StockTradeInfo>();
	/**
	 * 0 asks for the most risen stocks and 1 for the most fallen; it stays 0 until a tab is
	 * selected.
	 */
	private int ledType;

	private final Handler handler = new Handler();
	/**
	 * Loads once each time it runs, then reposts itself, so quotes arrive about once per interval
	 * while the activity is started.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadQuote();
			handler.postDelayed(this, ErrorUtil.getRefreshInterval());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_trade_detail);
		Intent intent = getIntent();
		stockCode = intent.getStringExtra("intent_flag_stockcode");
		String stockName = intent.getStringExtra("intent_flag_stockname");
		isIndex = intent.getIntExtra("intent_flag_stocktype", 0) == 1;
		((TextView) findViewById(R.id.title)).setText(stockName == null ? stockCode : stockName + "(" + stockCode + ")");
		stockClient = new StockClient(this);
		favoriteDao = new FavoriteStockDao(this);
		loadingBar = (ProgressBar) findViewById(R.id.content_loading);
		errorView = (TextView) findViewById(R.id.error_text);
		favoriteButton = (TextView) findViewById(R.id.stock_favorite);
		// An index cannot be favourited, so its button is hidden; showFavorite still sets the
		// label.
		favoriteButton.setVisibility(isIndex ? View.GONE : View.VISIBLE);
		showFavorite();
		listView = (ListView) findViewById(R.id.stock_detail_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof StockTradeInfo) {
					// No stocktype extra is set, so the new screen treats the row as a stock, not
					// an index.
					Intent intent = new Intent(StockTradeDetailActivity.this, StockTradeDetailActivity.class);
					intent.putExtra("intent_flag_stockcode", ((StockTradeInfo) item).getCode());
					intent.putExtra("intent_flag_stockname", ((StockTradeInfo) item).getName());
					startActivity(intent);
				}
			}
		});
		// Only stocks have a local cache. A cached quote is shown before the first network reply,
		// which then takes the update branch of showStock.
		if (!isIndex) {
			StockTradeTable table = new StockTradeTable(this);
			StockTradeInfo cached = table.getStockTradeInfo(stockCode);
			table.close();
			if (cached != null) {
				showStock(cached);
			}
		}
	}

	private void loadQuote() {
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				if (isIndex) {
					showIndex((StockIndex) object);
				} else {
					showStock((StockTradeInfo) object);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				loadingBar.setVisibility(View.GONE);
				// The error is shown only when no adapter exists yet. In that case the loop stops,
				// so the error text stays on screen. Once data is shown, a failed refresh keeps
				// the old data and the loop keeps going.
				if (tradeAdapter == null && indexAdapter == null) {
					// nothing to show: a code the back end does not know, or no connection
					handler.removeCallbacks(refreshRunnable);
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(errorString);
				}
			}
		};
		if (isIndex) {
			stockClient.requestIndexInfo(stockCode, callback);
		} else {
			stockClient.requestTradeInfo(stockCode, callback);
		}
	}

	private void showStock(StockTradeInfo info) {
		loadingBar.setVisibility(View.GONE);
		// The first call builds the adapter around this quote. Later calls merge into tradeInfo,
		// notify the adapter and refresh its chart.
		if (tradeAdapter == null) {
			tradeInfo = info;
			tradeAdapter = new StockTradeAdapter(this, stockClient, tradeInfo);
			listView.setAdapter(tradeAdapter);
		} else {
			tradeInfo.update(info);
			tradeAdapter.notifyDataSetChanged();
			tradeAdapter.refreshChart();
		}
	}

	private void showIndex(StockIndex index) {
		loadingBar.setVisibility(View.GONE);
		if (indexAdapter == null) {
			stockIndex = index;
			indexAdapter = new StockDetailAdapter(this, stockClient, stockIndex, ledStocks);
			indexAdapter.setTabListener(new StockDetailAdapter.TabSelectListener() {
				@Override
				public void onTabSelected(int type) {
					ledType = type;
					loadLedStocks();
				}
			});
			listView.setAdapter(indexAdapter);
		} else {
			// Merging with update keeps the StockIndex that the adapter holds.
			stockIndex.update(index);
			indexAdapter.scheduleRefresh();
		}
		// Every index quote, the first and each refresh, also reloads the led stocks for the
		// current ledType.
		loadLedStocks();
	}

	/** The index's ten most risen (ledType 0) or fallen (1) stocks. */
	private void loadLedStocks() {
		// Offset 0 and count 10 ask for the first ten. On failure the list is left as it was.
		stockClient.loadPopularStocks(stockCode, 0, 10, ledType, new ResponseCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				ledStocks.clear();
				ledStocks.addAll((List<StockTradeInfo>) object);
				// showIndex creates indexAdapter before it first calls loadLedStocks, so the
				// adapter exists here.
				indexAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}

	private void showFavorite() {
		favoriteButton.setText(favoriteDao.isFavorite(stockCode) ? R.string.stock_favorite_remove
				: R.string.stock_favorite_add);
	}

	/** 加自选 / 删自选, synced with the back end. */
	public void onFavorite(View view) {
		// The toggle follows the local DAO's state. Afterwards the button is relabelled and
		// StockFavouriteActivity.syncFavorites is called with a null second argument.
		if (favoriteDao.isFavorite(stockCode)) {
			favoriteDao.removeFavorite(stockCode);
		} else {
			favoriteDao.addFavorite(stockCode);
		}
		showFavorite();
		StockFavouriteActivity.syncFavorites(this, null);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing the runnable first keeps a repeated onStart from running two loops at once.
		handler.removeCallbacks(refreshRunnable);
		handler.post(refreshRunnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DAO stays open for the activity's whole life because showFavorite and onFavorite
		// both read it.
		favoriteDao.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
		Analytics.onPause(this);
	}
}
