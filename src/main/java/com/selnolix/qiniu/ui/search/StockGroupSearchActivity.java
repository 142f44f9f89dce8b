/*
 * Sets up the shared search screen for stock groups: initViews runs the base setup, obtains a
 * GroupManager, and sets the stock-group hint and search type 1. Pause and resume report the page
 * end and start to the analytics agent.
 */
package com.selnolix.qiniu.ui.search;

import android.os.Bundle;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.manager.GroupManager;

/**
 * This is the stock group search activity
 * 
 */
public class StockGroupSearchActivity extends SearchBaseActivity {
	
	private GroupManager groupManager;

	@Override
	protected void initViews() {
		super.initViews();
		
		this.groupManager = GroupManager.getInstance(this);
		
		this.setHint(getResources().getString(R.string.search_stock_group_hint));
		this.setSearchType(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("StockGroupSearchActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	/**
	 * OnResume activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		com.stats.agent.Analytics.onPageStart("StockGroupSearchActivity");
		com.stats.agent.Analytics.onResume(this);
	}

}
