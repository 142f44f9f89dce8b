/*
 * Stock search screen that starts with the saved search history, or with hot stocks when there is
 * no history, and switches to database search results on the first keystroke. Two lists back the
 * screen: cachedStocks for the history view and searchResults for the search view. The
 * showingCache flag records which list the current adapter shows, and favorite changes use it to
 * pick the list and the index offset. Subclasses reach the adapter through setAdapterType,
 * setStockAddListener and the data-ready callback, which fires when a new adapter is attached.
 */
package com.selnolix.qiniu.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.common.PrepareSearchStockAdapter;
import com.selnolix.qiniu.adapter.common.SearchHistoryAdapter;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.SearchHistoryStore;
import com.selnolix.qiniu.db.stock.StockSearchDao;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.net.HoldingApi;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.SearchInputHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播所需的搜索页面
 */
public class BaseStockPrepareSearchActivity extends Activity {
	private static final String TAG = BaseStockPrepareSearchActivity.class
			.getSimpleName();

	
	protected ProgressBar loadingBar;
	private View cancelButton;
	protected ListView stockListView;
	protected PrepareSearchStockAdapter stockAdapter;
	private EditText searchInput;
	private SearchInputHelper searchInputHelper;
	
	private HoldingApi stockApi;
	private OnDataReadyListener dataReadyListener;
	

	/** DB for search */
	protected StockSearchDao searchDao;
	private List<SearchStockInfo> searchResults = null;
	private List<SearchStockInfo> cachedStocks = null;
	/**
	 * True while the history adapter is attached. filterStocks sets it to false on the first
	 * search, and only initViews sets it true, so the history list is not shown again afterwards.
	 */
	private boolean showingCache = true;

	/**
	 * Message 1 loads FavoriteStore. onCreate posts it with a 50 ms delay, so the load runs on
	 * this looper after onCreate has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initStockDatabase();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_search);
		stockApi = HoldingApi.getInstance(this);
		initViews();
		handler.sendEmptyMessageDelayed(1, 50);
	}

	protected void initViews() {
		searchDao = new StockSearchDao(this);

		searchInput = (EditText) findViewById(R.id.search_stock);
		searchInput.addTextChangedListener(searchWatcher);

		cancelButton = findViewById(R.id.btn_search_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack(v);
			}
		});

		searchInputHelper = new SearchInputHelper(this, searchInput);
		searchInputHelper.focus();
		searchInputHelper.showSoftInput();
		searchInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchInputHelper.focus();
				searchInputHelper.showSoftInput();
				return false;
			}
		});

		loadingBar = (ProgressBar) findViewById(R.id.content_loading);
		stockListView = (ListView) findViewById(R.id.all_stock_list);
		
		stockListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				searchInputHelper.focus();
				searchInputHelper.hideSoftInput();
				return false;
			}
		});

		SearchHistoryStore cacheTable = new SearchHistoryStore(
				BaseStockPrepareSearchActivity.this);
		cachedStocks = cacheTable.getCachedStocks();
		boolean isShowHottestItem = false;
		// An empty history passes true as isShowHottestItem and triggers the hot-stock request
		// below.
		if (cachedStocks.isEmpty()) {
			isShowHottestItem = true;
		}
		stockAdapter = new SearchHistoryAdapter(this, cachedStocks,
				isShowHottestItem);
		
		if(cachedStocks.isEmpty()) {
			// 没有缓存时加载热门股票
			stockApi.loadHotStocks(0, 3, new ResponseCallback() {
				
				@Override
				public void onSuccess(Object object) {
					// The response refills cachedStocks in place and notifies the current adapter.
					// A JSONException is thrown before the clear, so it leaves the list as it was.
					JSONObject response = (JSONObject) object;
					List<SearchStockInfo> items;
					if (response != null) {
						try {
							items = SearchStockInfo.parseList(response);
							cachedStocks.clear();
							cachedStocks.addAll(items);
							stockAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}
		
		showingCache = true;
		stockListView.setAdapter(stockAdapter);
		// Fires here only if the listener was already set when initViews ran.
		if (dataReadyListener != null) {
			dataReadyListener.onDataReady();
		}
	}

	public void onBack(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		searchDao.close();
		super.onDestroy();
	}

	private void filterStocks(String filterStr) {
		// The first call builds the search list and a new PrepareSearchStockAdapter that replaces
		// the history adapter, and the data-ready callback fires again. Settings applied to the
		// old adapter through setAdapterType or setStockAddListener do not carry over. Later calls
		// refill the same list and notify.
		if (searchResults == null) {
			searchResults = searchDao.search(filterStr);
			stockAdapter = new PrepareSearchStockAdapter(this, searchResults);
			stockListView.setAdapter(stockAdapter);
			showingCache = false;
			if (dataReadyListener != null) {
				dataReadyListener.onDataReady();
			}
		} else {
			searchResults.clear();
			searchResults.addAll(searchDao.search(filterStr));
			stockAdapter.notifyDataSetChanged();
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every text change, including deletions down to an empty field, runs a new search.
			String filterStr = s.toString();
			filterStocks(filterStr);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void setDataReadyListener(OnDataReadyListener listener) {
		dataReadyListener = listener;
	}

	public interface OnDataReadyListener {
		void onDataReady();
	}

	protected void addFavorite(int position) {
		SearchStockInfo item;
		// History positions are shifted by one, so position 3 reads cachedStocks[2]. Search
		// positions index searchResults directly.
		if (showingCache) {
			item = cachedStocks.get(position - 1);
			item.setFavorite(true);
		} else {
			item = searchResults.get(position);
			item.setFavorite(true);
		}

		if (item != null) {
			SearchHistoryStore cacheTable = new SearchHistoryStore(this);
			// Saves the code, name and type to SearchHistoryStore, the same store the history list
			// is read from at start.
			cacheTable.save(item.getCode(), item.getName(), item.getType());
			stockAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 carries the tapped index and the new favorite state. An index of -1, the
		// default when the extra is missing, changes nothing. Other indexes follow the same offset
		// rule as addFavorite.
		if (resultCode == 10) {
			int searchIndex = data.getIntExtra("intent_flag_search_index", -1);
			boolean isFavorite = data.getBooleanExtra(
					"intent_flag_is_favorite", false);
			if (searchIndex != -1) {
				SearchStockInfo item;
				if (showingCache) {
					item = cachedStocks.get(searchIndex - 1);
					item.setFavorite(isFavorite);
				} else {
					item = searchResults.get(searchIndex);
					item.setFavorite(isFavorite);
				}
				stockAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initStockDatabase() {
		FavoriteStore.load(this);
	}
	
	/**
	 * Applies only to the adapter attached at the time of the call.
	 */
	public void setAdapterType(int adapterType) {
		stockAdapter.setAdapterType(adapterType);
	}
	public void setStockAddListener(PrepareSearchStockAdapter.OnAddClickListener stockAddListener) {
		stockAdapter.setOnAddClickListener(stockAddListener);
	}
	public void setHeaderTitle(String string) {
	}
}
