/*
 * Shows all strategies from StrategyCatalog in the ListActivity's built-in list and opens
 * StrategyStockListActivity for the tapped one. Unlike the cursor-based screens, the items are
 * read once into the adapter and the catalog is closed at once, so there is nothing to release
 * when the activity is destroyed.
 */
package com.selnolix.qiniu.ui.strategy;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StrategyMoreAdapter;
import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.db.strategy.StrategyCatalog;

/**
 * 策略列表页,该页只展示ListView
 * 
 */
public class StrategyMoreActivity extends ListActivity {
	private StrategyMoreAdapter adapter;

	private void setTitleFromIntent(Intent intent) {
		TextView tv_strategy_cat_name = (TextView) findViewById(R.id.finance_actionbar_title);
		// Falls back to the strategy_more_title string when the intent_flag_title extra is missing
		// or empty.
		String groupName = intent.getStringExtra("intent_flag_title");
		if (!TextUtils.isEmpty(groupName)) {
			tv_strategy_cat_name.setText(groupName);
		} else {
			tv_strategy_cat_name.setText(R.string.strategy_more_title);
		}
	}

	private void processIntent(Intent intent) {
		StrategyCatalog catalog = new StrategyCatalog(this);
		// getAll is read before close, so the adapter keeps items that were already loaded.
		adapter = new StrategyMoreAdapter(this, catalog.getAll());
		catalog.close();
		setListAdapter(adapter);
	}

	public void onBack(View t) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_more_activity);

		Intent intent = getIntent();
		setTitleFromIntent(intent);
		processIntent(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		StrategyItem item = (StrategyItem) adapter.getItem(position);
		// A null item opens nothing.
		if (item != null) {
			Intent intent = new Intent(this, StrategyStockListActivity.class);
			intent.putExtra("intent_flag_strategy_name",
					item.getName());
			// These name and id extras are the keys StrategyStockListActivity reads in onCreate.
			intent.putExtra("intent_flag_strategy_id", item.getId());
			// FLAG_ACTIVITY_SINGLE_TOP reuses the target activity only when an instance of it is
			// already at the top of the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("StrategyMoreActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("StrategyMoreActivity");
		com.stats.agent.Analytics.onResume(this);
	}

}
