/*
 * Lists the user's saved strategies in a swipe-menu list and asks the network for current info
 * about them. onCreate wires the action bar edit button and the list listeners, then creates an
 * empty shared list and adapter, then decides whether to show the tip panel. onResume reloads
 * mData from StrategyItemDao and sends a new request each time the screen comes back. Each
 * listener and the network callback is given this activity when it is created.
 */
package com.selnolix.qiniu.ui.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.MyStrategySystemAdapter;
import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.db.strategy.StrategyItemDao;
import com.selnolix.qiniu.net.NetworkApi;
import com.selnolix.qiniu.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class MyStrategySystemActivity extends Activity {
	private SwipeMenuListView listView;
	
	private TextView tv_edit;
	MyStrategySystemAdapter adapter;
	View v_tip;
	/**
	 * Raw list shared with the adapter; refresh clears and refills this same instance, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	List mData;
	
	
	private void processTipBar() {
		AppSettings settings = new AppSettings(this);

		v_tip = findViewById(R.id.tip_panel);
		// the tip is shown only once
		if(!settings.isTipShown()) {
			v_tip.setVisibility(View.VISIBLE);
			// Marked as shown as soon as it is displayed, so the next launch hides it even if the
			// user never taps it.
			settings.setTipShown(true);
			v_tip.setOnClickListener(new TipDismissClickListener(this));
		}else {
			v_tip.setVisibility(View.GONE);
		}
	}
	
	
	private void setupView() {
		TextView tView = (TextView) findViewById(R.id.finance_actionbar_title);
		tView.setText(getString(R.string.my_stock));		
		tv_edit = (TextView) findViewById(R.id.finance_actionbar_subtitle);
		tv_edit.setText(getString(R.string.edit));
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setOnClickListener(new EditClickListener(this));
		
		listView = (SwipeMenuListView) findViewById(R.id.user_strategy_system_listview);
	
		StrategyMenuCreator creator = new StrategyMenuCreator(this);
		listView.setMenuCreator(creator);
		

		listView.setOnMenuItemClickListener(new StrategyMenuItemClickListener(this));

		listView.setOnItemClickListener(new StrategySystemItemClickListener(this));
	}
	
	private void setViewData() {
		AppSettings appSettings = new AppSettings(this);
		// Resets the stored strategy mark to an empty string each time the activity is created.
		appSettings.setStrategyMark("");
		mData = new ArrayList<StrategyItem>();
		adapter = new MyStrategySystemAdapter(this, mData);
		listView.setAdapter(adapter);
	}
	
	private void refresh() {		
		mData.clear();
		StrategyItemDao stockManager = new StrategyItemDao(this);
		mData.addAll(stockManager.getAll());
		// addAll has already copied getAll's items into mData, so the DAO can be closed before the
		// adapter is notified.
		stockManager.close();	
		adapter.notifyDataSetChanged();
		// comma-separated ids of the listed strategies
		String stockCodes = "";
		// For items with ids 3 and 7 the loop yields "3,7," with a trailing comma; an empty list
		// sends an empty string.
		for (Object stock : mData) {
			stockCodes = stockCodes + ((StrategyItem) stock).getId() + ","; 
		}
		NetworkApi.getInstance(this).requestStrategyInfo(stockCodes,new StrategySystemCallback(this));
	
}
	
	
	public void onBack(View t) {
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_strategy_system_activity);
		setupView();
		// setViewData must follow setupView because it sets the adapter on the listView that
		// setupView looks up.
		setViewData();
		processTipBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("MyStrategySystemActivity");
		com.stats.agent.Analytics.onResume(this);
		// Reloading in onResume rather than onCreate makes the list and the request repeat every
		// time the activity returns to the foreground.
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("MyStrategySystemActivity");
		com.stats.agent.Analytics.onPause(this);
	}
	
}
