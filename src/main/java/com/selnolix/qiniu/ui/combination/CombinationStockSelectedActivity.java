/*
 * Selects stocks for a fund, either from the user's favorites or from a live search, and returns
 * the chosen codes to the caller. The favorites adapter and the search adapter get the same static
 * selection set from CombinationCreateActivity and the same limit, so picks made in either list
 * land in one set. Typing in the search box swaps the list between the two adapters through
 * filterStocks, with showingFavorites tracking which one is attached. The Next button returns
 * result code 2 with the codes, while back returns result code 1 with no data.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.SelectedStockAdapter;
import com.selnolix.qiniu.adapter.StockListAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.db.stock.StockSearcher;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.util.SearchInputHelper;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinationStockSelectedActivity extends Activity {
	private static final String tag = CombinationStockSelectedActivity.class
			.getSimpleName();
	private Context context;
	private ListView stockList;
	private EditText searchInput;
	private List<StockInfo> favorites;
	private StockListAdapter adapter;

	/**
	 * Created on the first non-empty query and then reused, since it keeps pointing at the
	 * searchResults list.
	 */
	protected SelectedStockAdapter searchAdapter;

	private FavoriteStockDao favoriteDao;
	protected StockSearcher stockSearcher;

	/**
	 * Stays null until the first non-empty query; afterwards the same list object is cleared and
	 * refilled, so searchAdapter never needs replacing.
	 */
	private List<SearchStockInfo> searchResults = null;

	private SearchInputHelper searchHelper;

	/**
	 * True while the favorites adapter is attached; item clicks use it to decide which adapter a
	 * position belongs to, and filterStocks uses it to choose between swapping adapters and just
	 * notifying.
	 */
	private boolean showingFavorites = true;

	private Set<String> selectedStocks;

	private int selectNum = 20;

	private boolean isCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_stock_add);

		favoriteDao = new FavoriteStockDao(this);
		stockSearcher = new StockSearcher(this, true);
		// The set is shared with CombinationCreateActivity. It and the limit must be assigned before
		// initViews, because the adapters built there receive them.
		selectedStocks = CombinationCreateActivity.selectedStockCodes;
		// Defaults to 20 when the caller passes no limit.
		selectNum = getIntent().getIntExtra("select_num", 20);

		SyncRequest syncRequest = new SyncRequest(this, 32);
		RequestManager.getInstance(this).send(syncRequest, null);

		initViews();
		loadData();
	}
	
	@Override
	public void onBackPressed() {
		// Result code 1 reports that the user left without confirming; the title-bar back arrow
		// routes here too, so both exits report the same code.
		setResult(1);
		super.onBackPressed();
	}

	private void initViews() {
		View tvTitleBefore = findViewById(R.id.tv_title_before);
		tvTitleBefore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("给基金添加股票");

		TextView tvNext = (TextView) findViewById(R.id.tv_title_next);
		tvNext.setText("下一步");
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With a non-empty set the codes are copied into an ArrayList for the extra. With
				// an empty set the screen still returns result 2, with no select_items extra, when
				// not creating a fund; when creating, it shows a toast and stays open.
				if (!selectedStocks.isEmpty()) {
					ArrayList<String> stocks = new ArrayList<String>();
					for (String stock : selectedStocks) {
						stocks.add(stock);
					}
					intent.putStringArrayListExtra("select_items", stocks);
				} else {
					if (isCreate) {
						ToastUtil.show(context, "您还没有选择任何股票，不可创建基金");
						return;
					}
				}
				setResult(2, intent);
				finish();
			}
		});

		stockList = (ListView) findViewById(R.id.stock_list);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.addTextChangedListener(textWatcher);

		searchHelper = new SearchInputHelper(this, searchInput);
		searchHelper.focus();
		searchInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the EditText still handles it
				// normally after focus and the keyboard are requested.
				searchHelper.focus();
				searchHelper.showSoftInput();
				return false;
			}
		});

		// Favorites are loaded here because the adapter must exist before loadData updates quotes
		// on these same list objects and notifies it.
		favorites = favoriteDao.getFavorites();
		adapter = new StockListAdapter(this, favorites, selectedStocks,
				selectNum);
		stockList.setAdapter(adapter);

		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String stockName = null;
				String stockCode = null;
				// The position is read from whichever adapter is currently attached, so this flag
				// has to match the ListView's adapter.
				if (showingFavorites) {
					StockInfo item = (StockInfo) adapter.getItem(position);
					if (item != null) {
						stockCode = item.getCode();
						stockName = item.getName();
					}
				} else {
					SearchStockInfo item = (SearchStockInfo) searchAdapter
							.getItem(position);
					if (item != null) {
						stockCode = item.getCode();
						stockName = item.getName();
					}
				}
				if (stockCode != null) {
					Intent intent = new Intent(
							CombinationStockSelectedActivity.this,
							StockTradeDetailActivity.class);
					intent.putExtra("intent_flag_stockname", stockName);
					intent.putExtra("intent_flag_stockcode", stockCode);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Sets context and isCreate, which only the Next button's handler reads later, then updates
	 * favorite quotes from JSON cache slot 3 when that cache exists.
	 */
	private void loadData() {
		context = this;
		isCreate = getIntent().getBooleanExtra("is_create", false);
		JSONObject cacheData = JsonCache.load(this, 3);
		try {
			if (cacheData != null) {
				HashMap<String, StockInfo> itemsCache = StockInfo
						.parseQuotes(cacheData);
				for (StockInfo item : favorites) {
					item.updateQuote(itemsCache.get(item.getQuoteKey()));
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {

		}

	}

	/**
	 * Example: typing "6" creates searchResults and searchAdapter and attaches it. Typing "60"
	 * refills the list and notifies. Clearing the box reattaches the favorites adapter. Typing "6"
	 * again refills the list and reattaches searchAdapter, because showingFavorites was true. Each
	 * change runs a fresh search on the full text.
	 */
	private void filterStocks(String filterStr) {
		if (TextUtils.isEmpty(filterStr)) {
			stockList.setAdapter(adapter);
			showingFavorites = true;
		} else {
			if (searchResults == null) {
				searchResults = stockSearcher.search(filterStr);
				searchAdapter = new SelectedStockAdapter(this, searchResults,
						selectedStocks, selectNum);
				stockList.setAdapter(searchAdapter);
			} else {
				searchResults.clear();
				searchResults.addAll(stockSearcher.search(filterStr));

				if (showingFavorites) {
					stockList.setAdapter(searchAdapter);
				} else {
					searchAdapter.notifyDataSetChanged();
				}
			}
			showingFavorites = false;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, deletions included, so the list always reflects the full current
			// text.
			filterStocks(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start is reported under the class's simple name, the same tag onPause uses for page
		// end.
		Analytics.onPageStart(tag);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(tag);
		Analytics.onPause(this);
	}

}
