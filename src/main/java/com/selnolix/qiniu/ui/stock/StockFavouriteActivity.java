/*
 * Keeps an in-memory copy of the favourites from FavoriteStockDao, reloaded by showFavorites
 * whenever the store may have changed. A row action writes to the store, reloads the list and
 * syncs through syncFavorites. A successful sync reloads the list again and requests quotes. While
 * the screen is resumed, refreshRunnable requests quotes for every favourite once each refresh
 * interval. The two tabs switch between the stock list and the news list, and news is fetched each
 * time the news tab is chosen.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StockFavoriteAdapter;
import com.selnolix.qiniu.adapter.favorite.FavoritesAdapter;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.favorite.FavoriteGroup;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.search.StockGroupSearchActivity;
import com.selnolix.qiniu.ui.search.StockSearchActivity;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.view.TabButton;
import com.stats.agent.Analytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的自选: the favourite stocks with quotes refreshed while shown, to open, move to the top or remove, and the
 * news about them by day; the list is kept in FavoriteStockDao and synced with the back end. The title bar opens
 * the stock search (to add stocks) and the stock groups.
 */
public class StockFavouriteActivity extends Activity {
	private static final String TAG = StockFavouriteActivity.class.getSimpleName();

	private FavoriteStockDao favoriteDao;
	private StockClient stockClient;
	/**
	 * The adapter's backing list; showFavorites refills it in place, so the adapter keeps the same
	 * reference.
	 */
	private final ArrayList<StockInfo> favorites = new ArrayList<StockInfo>();
	private final ArrayList<FavoriteGroup> newsGroups = new ArrayList<FavoriteGroup>();
	private StockFavoriteAdapter adapter;
	private FavoritesAdapter newsAdapter;
	private ListView listView;
	private ListView newsListView;
	private TextView emptyView;
	private TabButton stocksTab;
	private TabButton newsTab;

	private final Handler handler = new Handler();
	/**
	 * The quote loop: started in onResume, stopped in onPause.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadQuotes();
			handler.postDelayed(this, ErrorUtil.getRefreshInterval());
		}
	};

	/**
	 * Syncs the favourite stocks with the back end: uploads them when they changed, else fetches the back end's.
	 */
	public static void syncFavorites(Context context, ResponseCallback callback) {
		// The method is static and opens its own DAO, so it can run without an activity instance.
		FavoriteStockDao dao = new FavoriteStockDao(context);
		SyncRequest request = new SyncRequest(context, SyncRequest.FAVORITE_STOCKS);
		// FAVORITE_STOCKS is added as a type only when the store reports local changes; build()
		// runs after that choice.
		if (dao.isChanged()) {
			request.addType(SyncRequest.FAVORITE_STOCKS);
		}
		// The DAO is closed before the request is sent; nothing below uses it.
		dao.close();
		request.build();
		RequestManager.getInstance(context).send(request, callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_favourite);
		favoriteDao = new FavoriteStockDao(this);
		stockClient = new StockClient(this);
		emptyView = (TextView) findViewById(R.id.favorite_empty);
		listView = (ListView) findViewById(R.id.stock_favorite_listview);
		// The first row action removes the row's code from the store and the second adds it. Both
		// then reload the list and sync.
		adapter = new StockFavoriteAdapter(this, favorites, new StockFavoriteAdapter.OnActionListener() {
			@Override
			public void onAction(int position) {
				favoriteDao.removeFavorite(favorites.get(position).getCode());
				favoritesChanged();
			}
		}, new StockFavoriteAdapter.OnActionListener() {
			@Override
			public void onAction(int position) {
				favoriteDao.addFavorite(favorites.get(position).getCode());
				favoritesChanged();
			}
		}, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StockFavouriteActivity.this, StockTradeDetailActivity.class);
				intent.putExtra("intent_flag_stockcode", favorites.get(position).getCode());
				// The name comes from FavoriteStore by code, not from the row object.
				intent.putExtra("intent_flag_stockname", new FavoriteStore(StockFavouriteActivity.this).getStockName(
						favorites.get(position).getCode()));
				startActivity(intent);
			}
		});
		newsListView = (ListView) findViewById(R.id.favorite_news_list);
		newsAdapter = new FavoritesAdapter(newsGroups, this);
		newsListView.setAdapter(newsAdapter);
		stocksTab = (TabButton) findViewById(R.id.tab_favorite_stocks);
		newsTab = (TabButton) findViewById(R.id.tab_favorite_news);
		stocksTab.setOnClickListener(new TabClickListener());
		newsTab.setOnClickListener(new TabClickListener());
		// The stocks tab starts selected; TabClickListener sets the list visibility on later tab
		// changes.
		stocksTab.setSelected(true);
	}

	private void showFavorites() {
		favorites.clear();
		favorites.addAll(favoriteDao.getFavorites());
		adapter.notifyDataSetChanged();
		// The empty notice shows only when the list is empty and the stocks tab is selected, so it
		// stays hidden on the news tab.
		emptyView.setVisibility(favorites.isEmpty() && stocksTab.isSelected() ? View.VISIBLE : View.GONE);
	}

	private void favoritesChanged() {
		showFavorites();
		sync();
	}

	/**
	 * On success the list is reloaded, since the back end may have changed it, and quotes are
	 * fetched for the new list. On failure the current list stays.
	 */
	private void sync() {
		syncFavorites(this, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				showFavorites();
				loadQuotes();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}

	private void loadQuotes() {
		// Codes are joined with a trailing comma. For example, 600000 and 000001 give
		// "600000,000001,". With no favourites the length stays 0 and no request is sent.
		StringBuilder codes = new StringBuilder();
		for (StockInfo stock : favorites) {
			codes.append(stock.getCode()).append(',');
		}
		if (codes.length() == 0) {
			return;
		}
		stockClient.requestQuotes(codes.toString(), 3, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}

	/** The market's latest news that names a favourite stock, by day. */
	private void loadNews() {
		NewsService.getInstance(this).getNewsList("00-0000000", 0, 0, 0, 0, 50, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				// The favourite codes are taken when the answer arrives, so a list change made
				// during the request is counted.
				List<String> codes = new ArrayList<String>();
				for (StockInfo stock : favorites) {
					codes.add(stock.getCode());
				}
				newsGroups.clear();
				try {
					for (NewsItem item : NewsItem.parseList("00-0000000", (JSONObject) object)) {
						// Items that name none of the favourite codes are skipped.
						if (Collections.disjoint(codes, item.getStockCodes())) {
							continue;
						}
						// Consecutive items are grouped by day: a new group starts whenever an
						// item's day differs from the last group's day. Items from days A, A, B, A
						// give three groups: [A, A], [B], [A].
						FavoriteGroup last = newsGroups.isEmpty() ? null : newsGroups.get(newsGroups.size() - 1);
						if (last == null || TimeUtils.compareDay(last.getTime(), item.getTime()) != 0) {
							last = new FavoriteGroup(item.getTime());
							newsGroups.add(last);
						}
						last.getItems().add(item);
					}
				} catch (Exception e) {
					// A parse error discards the groups built so far, so the news list shows
					// nothing instead of a partial result.
					newsGroups.clear();
				}
				newsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}

	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener class serves both tabs; the clicked view decides which tab gets
			// selected.
			boolean stocks = v == stocksTab;
			stocksTab.setSelected(stocks);
			newsTab.setSelected(!stocks);
			listView.setVisibility(stocks ? View.VISIBLE : View.GONE);
			newsListView.setVisibility(stocks ? View.GONE : View.VISIBLE);
			emptyView.setVisibility(stocks && favorites.isEmpty() ? View.VISIBLE : View.GONE);
			if (!stocks) {
				// News is fetched again on every switch to the news tab.
				loadNews();
			}
		}
	}

	/** 添加: the stock search. */
	public void onSearch(View view) {
		startActivity(new Intent(this, StockSearchActivity.class));
	}

	/** 股群: the stock groups. */
	public void onGroups(View view) {
		startActivity(new Intent(this, StockGroupSearchActivity.class));
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFavorites();
		sync();
		// Removing before posting keeps a repeated resume from starting a second loop. The post
		// runs the first quote load at once.
		handler.removeCallbacks(refreshRunnable);
		handler.post(refreshRunnable);
		Analytics.onPageStart(TAG);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the quote loop while the screen is not in the foreground.
		handler.removeCallbacks(refreshRunnable);
		Analytics.onPageEnd(TAG);
		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DAO opened in onCreate.
		favoriteDao.close();
	}
}
