package com.selnolix.qiniu.ui.search;

import com.selnolix.qiniu.R;

/**
 * 股票搜索: finds stocks by code or name and adds them to the favourites.
 */
public class StockSearchActivity extends SearchBaseActivity {

	@Override
	protected void initViews() {
		super.initViews();
		setHint(getResources().getString(R.string.search_stock_hint));
		setSearchType(0);
	}
}
