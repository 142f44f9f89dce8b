/*
 * Pages through the news of one catalogue. onCreate reads the catalogue's name and id, and
 * loadNews asks NewsLoader for the window from startIndex to endIndex, handing it a
 * NewsLoadCallback on this activity. loadNextPage moves the window forward by pageSize, and
 * stopRefresh ends the list's indicators. loadNews and loadNextPage are synchronized on the
 * activity, so an index update and its request cannot interleave with another call.
 */
package com.selnolix.qiniu.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.NewsCatalogueAdapter;
import com.selnolix.qiniu.manager.NewsLoader;
import com.selnolix.qiniu.util.NetworkUtils;

import java.util.ArrayList;

public class NewsCatalogueActivity extends Activity {

	private int catalogueId = 0;
	private NewsLoader newsLoader;
	ProgressBar loadingBar;
	ArrayList newsList;
	int startIndex, endIndex;
	/**
	 * The first window, 0 to 10, matches this page size.
	 */
	int pageSize = 10;
	XListView listView;
	NewsCatalogueAdapter adapter;
	TextView titleView;

	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);
		titleView = (TextView) findViewById(R.id.title);
		
		listView = (XListView) findViewById(R.id.catalogue_list_view);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new CatalogueRefreshListener(this));
		listView.setOnItemClickListener((new CatalogueItemClickListener(this)));
		
		// The activity starts with no news and the first window.
		newsList = null;
		startIndex = 0;
		endIndex = 10;
	}

	synchronized final void loadNews(boolean display) {
		// Without a network it shows a toast, ends any refresh or load-more indicator and sends no
		// request.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.err_network),
					Toast.LENGTH_SHORT).show();
			stopRefresh();
			return;
		}

		// Only the first load from onCreate passes true; later pages leave the spinner hidden.
		if (display) loadingBar.setVisibility(View.VISIBLE);
        newsLoader = NewsLoader.getInstance(this);
        newsLoader.load(startIndex, endIndex, catalogueId, new NewsLoadCallback(this));
	}

	synchronized final void loadNextPage() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// Keep the current range so a retry asks for the same page.
			loadNews(false);
			return;
		}
		// The window slides by one page: 0–10 becomes 10–20, then 20–30.
		startIndex = endIndex;
		endIndex = startIndex + pageSize;
		loadNews(false);
	}
	
	/**
	 * 停止列表的刷新状态
	 */
	final void stopRefresh() {
		// Both indicators are stopped, because a failed first load and a failed next page use the
		// same method.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_catalogues);
		initViews();
		Intent intent = getIntent();
		titleView.setText(intent.getStringExtra("news_catalogue_name"));
		// The id defaults to 0 when the extra is missing.
		catalogueId = intent.getIntExtra("news_catalogue_id", 0);

		loadNews(true);
	}
	
	@Override
	protected void onResume() {
	     super.onResume();
	     com.stats.agent.Analytics.onPageStart("NewsCatalogueActivity");
	     com.stats.agent.Analytics.onResume(this);
	}
	 
	@Override
	protected void onPause() {
	     super.onPause();
	     com.stats.agent.Analytics.onPageEnd("NewsCatalogueActivity");
	     com.stats.agent.Analytics.onPause(this);
	}

}
