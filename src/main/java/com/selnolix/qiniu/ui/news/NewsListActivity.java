/*
 * Shows news of one type from the local NewsDao in pages of 10, with a text or photo adapter
 * chosen by type. loadFromDb reads the next page starting after the items already shown. Rows that
 * have a time but no content go to NewsLoader.loadDetails with a NewsListLoadCallback on this
 * activity; otherwise the page is saved back, appended and displayed. Pull load stays off until a
 * full page has been shown.
 */
package com.selnolix.qiniu.ui.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.news.NewsPhotoAdapter;
import com.selnolix.qiniu.adapter.news.NewsTextAdapter;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.manager.NewsLoader;
import com.selnolix.qiniu.db.news.NewsDao;

import java.util.ArrayList;

public class NewsListActivity extends Activity {
	Context context;
	/**
	 * items is the shown list, shared with the adapter; cachedItems is the page most recently read
	 * from the database.
	 */
	private ArrayList items, cachedItems;
	private BaseAdapter adapter;
	private XListView listView;
	private int newsType;
	private NewsLoader newsLoader;
	private View emptyView;
	/**
	 * retryCount caps detail loads at two per page; it is reset once a page is shown.
	 */
	int retryCount = 0;

	private void initViews() {
		context = this;
		newsType = getIntent().getIntExtra("news_type", 0);
		
		((TextView) findViewById(R.id.title)).setText(NewsItem
				.getTypeTitle(newsType));
		listView = (XListView) findViewById(R.id.news_list_view);
		
		items = new ArrayList();
		// isTextType picks the adapter once, so the row layout is fixed for this activity's
		// lifetime.
		if (NewsItem.isTextType(newsType))
			adapter = new NewsTextAdapter(context, items);
		else
			adapter = new NewsPhotoAdapter(context, items);
		
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new NewsListRefreshListener(this));
		
		// The loading view doubles as the empty view, and both stopRefresh and refreshList hide
		// it.
		emptyView = findViewById(R.id.loading);
	}

	private void loadDetails(ArrayList items) {
		// read details
        newsLoader.loadDetails(new NewsListLoadCallback(this), items);
	}

	private void loadData() {
		// The loader must be set before loadFromDb, which may call loadDetails.
		newsLoader = NewsLoader.getInstance(context);
		loadFromDb();
	}

	// load from local db
	final void loadFromDb() {
		// The offset is the count already shown. With 20 items displayed, it reads rows 20 to 29.
		int startIndex = items != null ? items.size() : 0;
		cachedItems = new NewsDao(context).query(newsType, startIndex,
				10);
		// A short page is the last one, so pull load is turned off. An empty page only ends the
		// indicators and adds nothing.
		if (cachedItems.size() < 10) {
			listView.setPullLoadEnable(false);

			if (cachedItems.size() == 0) {
				stopRefresh();
				return;
			}
		}

		// collect items without content
		ArrayList items = new ArrayList();
		for (NewsItem item : (ArrayList<NewsItem>) cachedItems) {
			// A row needs its details when its content is empty and its time is positive.
			if (TextUtils.isEmpty(item.getContent()) && item.getTime() > 0) {
				items.add(item);
			}
		}
		
		// With retryCount at 0 or 1, a call sends a details request and raises the count. A call
		// at 2 takes the else branch, shows the page as it is and resets the count to 0.
		if (!items.isEmpty() && retryCount < 2) {
			retryCount++;
			loadDetails(items); // loading details
		} else {
			retryCount = 0;
			// The page is written back to the database before it is shown.
			new NewsDao(context).saveAll(cachedItems);
			
			// set listview's flag of pull_loadable on cause of whether have more items
			if (cachedItems.size() < 10)
				listView.setPullLoadEnable(false);
			else
				listView.setPullLoadEnable(true);
			
			// this.items is the displayed field, not the local list of rows missing content that
			// shadows it.
			this.items.addAll(cachedItems);
			refreshList();
		}
	}

	/**
	 * 停止列表的刷新状态
	 */
	final void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		emptyView.setVisibility(View.GONE);
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		stopRefresh();
		emptyView.setVisibility(View.GONE);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		// initViews must run first, because loadData relies on context, items and listView.
		initViews();
		loadData();
	}
}
