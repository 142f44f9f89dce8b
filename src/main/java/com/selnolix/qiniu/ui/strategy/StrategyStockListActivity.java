/*
 * Shows the stocks chosen by one strategy, loaded page by page into a pull-to-refresh list, with
 * one button that adds the strategy to favorites and another that leads to a chart. onCreate reads
 * the strategy name and id from the intent, builds the views, and then starts the first load.
 * setupView hides the list and setupData shows the progress bar; neither change is undone in this
 * class. refreshStocks resets pageOffset to 0 and re-enables load-more before requesting again,
 * and stopLoading ends both pull animations. The listener and callback helper classes are each
 * given this activity, and they drive these package-visible methods.
 */
package com.selnolix.qiniu.ui.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StrategyStockAdapter;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.bean.StrategyStockItem;
import com.selnolix.qiniu.db.personal.FavoriteStrategyDao;
import com.selnolix.qiniu.net.StockListApi;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.view.DrawableCenterButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略个股列表
 * 
 * 
 */
public class StrategyStockListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Read from intent_flag_strategy_id, defaulting to 0 when absent; used for the favorite check
	 * and for every stock request.
	 */
	long strategyId;
	String strategyName;

	private StockListApi stockListApi;

	StrategyStockAdapter adapter;
	XListView listView;
	List stocks; // strategystockitem

	ProgressBar progressBar;

	FavoriteStrategyDao favoriteDao;
	DrawableCenterButton favoriteButton;

	/**
	 * Start index of the next request; refreshStocks sets it back to 0.
	 */
	int pageOffset = 0;

	private DrawableCenterButton secondButton;

	private void setupView() {
		TextView tv_strategy_cat_name = (TextView) findViewById(R.id.finance_actionbar_title);
		tv_strategy_cat_name.setText(strategyName);

		progressBar = (ProgressBar) findViewById(R.id.stockListProgressBar);
        favoriteButton = (DrawableCenterButton)findViewById(R.id.stock_trade_detail_btn_optional_first);
        favoriteButton.setIcon(R.drawable.add_stock_btn);
        // The add button is hidden once the strategy is a favorite, so it is offered only for
        // strategies not yet saved.
        if (favoriteDao.isFavorite(strategyId)) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
        }
        favoriteButton.setOnClickListener(new FirstButtonClickListener(this));
        secondButton = (DrawableCenterButton)findViewById(R.id.stock_trade_detail_btn_optional_second);
        secondButton.setIcon(R.drawable.from_strategy_to_chart);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(new SecondButtonClickListener(this));
        listView = (XListView)findViewById(R.id.listview_user_strategy_detail);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The list starts hidden; setupData shows the progress bar in its place.
        listView.setVisibility(View.GONE);
        listView.setXListViewListener(new PullRefreshListener(this));
	}
	
	private void setupData() {
	    progressBar.setVisibility(View.VISIBLE);
	    stockListApi = new StockListApi(this);
	    stocks = new ArrayList<StrategyStockItem>();
        adapter = new StrategyStockAdapter(this, stocks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first page is requested right away with pageOffset still at 0.
        loadStocks();
	}
	
	final void refreshStocks() {
	    pageOffset = 0;
	    // Load-more is re-enabled because a refresh starts again from the first page, even if it
	    // had been switched off earlier.
	    listView.setPullLoadEnable(true);
	    loadStocks();
	}
	
	// requests the next page of 10 stocks
	final void loadStocks() {
	    // With pageOffset 20 the range sent is 20 to 30.
	    stockListApi.requestStrategyStocks(strategyId, pageOffset, pageOffset + 10, new StockListCallback(this));
	}
	
	final void stopLoading() {
	    listView.stopRefresh();
	    listView.stopLoadMore();
	}

	public void onBack(View t) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_stock_activity);
		// favoriteDao must exist before setupView runs, because setupView queries it for the
		// favorite button.
		favoriteDao = new FavoriteStrategyDao(this);
		strategyName = getIntent().getStringExtra("intent_flag_strategy_name");
		strategyId = getIntent().getLongExtra("intent_flag_strategy_id", 0L);
		setupView();
		setupData();

		com.stats.agent.Analytics.onEvent(this, "StrategyStockListActivity");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// position is shifted by the list header
		StrategyStockItem strategyStock = (StrategyStockItem) adapter.getItem(position - 1);
		StockInfo stock = strategyStock.getStock();
		// A row whose item has no StockInfo opens nothing.
		if (stock != null) {
			Intent intent = new Intent(this, StockTradeDetailActivity.class);
			intent.putExtra("intent_flag_stockname",
					stock.getName());
			intent.putExtra("intent_flag_stockcode",
					stock.getCode());
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
			// StockTradeDetailActivity in the task instead of stacking a new instance on top of
			// them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("StrategyStockListActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("StrategyStockListActivity");
		com.stats.agent.Analytics.onResume(this);
	}

}
