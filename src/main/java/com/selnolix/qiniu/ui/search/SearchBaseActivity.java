/*
 * Runs a stock search screen shared by its subclasses. Each text change either searches the local
 * StockSearcher or, on blank text, shows the stored history, or hot stocks when that is empty.
 * Stocks already added are marked, from favoriteDao for search type 0 or from the back end's
 * joined groups for type 1, and the add button updates that mark. Picking a row stores it in the
 * history and opens the stock's detail or its order ticket.
 */
package com.selnolix.qiniu.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.SearchHistoryAdapter;
import com.selnolix.qiniu.adapter.SearchStockAdapter;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.db.personal.SearchHistoryStore;
import com.selnolix.qiniu.db.stock.StockSearcher;
import com.selnolix.qiniu.manager.GroupManager;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.net.HoldingApi;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.stock.StockDealActivity;
import com.selnolix.qiniu.ui.stock.StockFavouriteActivity;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.util.SearchInputHelper;
import com.selnolix.qiniu.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页: finds stocks by code or name. A result's add button adds the stock to the favourites (search type 0) or
 * joins its stock group (search type 1); a result opens the stock's detail (its order ticket with the extra
 * intent_flag_jump 2) and goes into the search history, which
 * is shown while the text is empty (with no history, the stocks most searched).
 */
public class SearchBaseActivity extends Activity {
	private EditText searchInput;
	private ListView listView;
	/**
	 * results and history are filled in place and never replaced, because the adapters built on
	 * them keep these same list objects.
	 */
	private final List<SearchStockInfo> results = new ArrayList<SearchStockInfo>();
	private final List<SearchStockInfo> history = new ArrayList<SearchStockInfo>();
	/**
	 * groups holds the stock codes whose group is joined; groupRequests numbers each group request
	 * so that stale answers can be dropped.
	 */
	private final List<String> groups = new ArrayList<String>();
	private int groupRequests;
	private SearchStockAdapter resultAdapter;
	private SearchHistoryAdapter historyAdapter;
	private StockSearcher searcher;
	private SearchHistoryStore historyStore;
	private FavoriteStockDao favoriteDao;
	private int searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_base);
		initViews();
		FavoriteStore.load(this);
		// searchType is read after initViews, where subclasses call setSearchType, so a
		// group-search subclass loads its joined groups here.
		if (searchType == 1) {
			GroupManager.getInstance(this).loadGroups(new GroupsCallback());
		}
	}

	protected void initViews() {
		searcher = new StockSearcher(this, true);
		historyStore = new SearchHistoryStore(this);
		favoriteDao = new FavoriteStockDao(this);
		searchInput = (EditText) findViewById(R.id.search_stock);
		SearchInputHelper inputHelper = new SearchInputHelper(this, searchInput);
		inputHelper.focus();
		listView = (ListView) findViewById(R.id.all_stock_list);
		resultAdapter = new SearchStockAdapter(this, results);
		resultAdapter.setAdapterType(1);
		resultAdapter.setListener(new AddListener(resultAdapter));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchStockInfo item = (SearchStockInfo) parent.getAdapter().getItem(position);
				if (item != null) {
					// The pick is stored in the history before the next screen opens, so it shows
					// up the next time the text is empty.
					historyStore.save(item.getCode(), item.getName(), item.getType());
					// Opened by the simulated trading (intent_flag_jump 2), a result opens its order ticket.
					Intent intent = new Intent(SearchBaseActivity.this, getIntent().getIntExtra("intent_flag_jump", 0) == 2
							? StockDealActivity.class : StockTradeDetailActivity.class);
					intent.putExtra("intent_flag_stockcode", item.getCode());
					intent.putExtra("intent_flag_stockname", item.getName());
					intent.putExtra("intent_flag_stocktype", item.getType());
					startActivity(intent);
				}
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke searches the whole text again.
				search(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		showHistory();
	}

	protected void setHint(String hint) {
		searchInput.setHint(hint);
	}

	/**
	 * @param type 0 the add button adds a favourite, 1 it joins the stock's group
	 */
	protected void setSearchType(int type) {
		searchType = type;
	}

	private void showHistory() {
		history.clear();
		history.addAll(historyStore.getCachedStocks());
		// A new history adapter is built on each call, so returning to empty text rebuilds the
		// list from the store.
		historyAdapter = new SearchHistoryAdapter(this, history, history.isEmpty());
		historyAdapter.setAdapterType(1);
		historyAdapter.setListener(new AddListener(historyAdapter));
		markAdded(history);
		listView.setAdapter(historyAdapter);
		// With no stored history, hot stocks are loaded into the same history list; a parse
		// failure leaves it empty and unmarked.
		if (history.isEmpty()) {
			HoldingApi.getInstance(this).loadHotStocks(0, 3, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					try {
						history.addAll(SearchStockInfo.parseList((JSONObject) object));
					} catch (Exception e) {
						return;
					}
					markAdded(history);
					historyAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}
	}

	private void search(String text) {
		// Blank or whitespace-only text such as "  " shows the history instead of searching.
		if (text.trim().isEmpty()) {
			showHistory();
			return;
		}
		results.clear();
		results.addAll(searcher.search(text));
		markAdded(results);
		// The result adapter is set only when it is not already shown, so typing does not rebind
		// the list on each key.
		if (listView.getAdapter() != resultAdapter) {
			listView.setAdapter(resultAdapter);
		}
		resultAdapter.notifyDataSetChanged();
	}

	/** Marks the stocks already favourites (type 0) or whose group is joined (type 1). */
	private void markAdded(List<SearchStockInfo> stocks) {
		for (SearchStockInfo stock : stocks) {
			// For type 1 the mark comes from the cached groups list, for type 0 from one
			// favoriteDao lookup per stock.
			stock.setFavorite(searchType == 1 ? groups.contains(stock.getCode()) : favoriteDao.isFavorite(stock.getCode()));
		}
	}

	private class AddListener implements SearchStockAdapter.OnAddStockListener {
		private final SearchStockAdapter adapter;

		AddListener(SearchStockAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onAddClick(int position) {
			SearchStockInfo item = (SearchStockInfo) adapter.getItem(position);
			// Joining a group sets no mark here; the mark changes when this GroupsCallback brings
			// back the new group list.
			if (searchType == 1) {
				GroupManager.getInstance(SearchBaseActivity.this).joinGroup(item.getCode(), new GroupsCallback());
			} else {
				// A favourite is marked at once, then synced to the back end through
				// StockFavouriteActivity.
				favoriteDao.addFavorite(item.getCode());
				item.setFavorite(true);
				adapter.notifyDataSetChanged();
				StockFavouriteActivity.syncFavorites(SearchBaseActivity.this, null);
			}
		}
	}

	/** The groups joined, from the back end; only the answer to the latest request counts. */
	private class GroupsCallback implements ResponseCallback {
		/**
		 * Each callback takes the next request number when built. For example, loadGroups gets 1
		 * and a later joinGroup gets 2, so if request 1 answers after request 2 it is ignored.
		 */
		private final int request = ++groupRequests;

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			if (request != groupRequests) {
				return;
			}
			groups.clear();
			// The answer is read as the list of joined group codes. Both lists are re-marked
			// because either may be shown next, and the shown adapter is cast to
			// SearchStockAdapter, which the history adapter also is.
			groups.addAll((List<String>) object);
			markAdded(history);
			markAdded(results);
			((SearchStockAdapter) listView.getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
			ToastUtil.show(SearchBaseActivity.this, errorString);
		}
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dao and the history store opened in initViews last for the screen's lifetime and are
		// closed here.
		favoriteDao.close();
		historyStore.close();
	}
}
