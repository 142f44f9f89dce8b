/*
 * Shows the strategies of one group, chosen by the groupId and groupName intent extras, as a
 * cursor-backed list, and requests network info for those strategies. The cursor and the
 * StrategyCatalog it came from stay open while the adapter uses them, and both are closed only in
 * onDestroy.
 */
package com.selnolix.qiniu.ui.strategy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StrategyCursorAdapter;
import com.selnolix.qiniu.db.strategy.StrategyCatalog;
import com.selnolix.qiniu.net.NetworkApi;
import com.selnolix.qiniu.util.Logger2;

/**
 * 策略列表页
 * 
 */
public class StrategyActivity extends Activity {
	private ListView listView;
	StrategyCursorAdapter adapter;
	private StrategyCatalog dao;
	private Cursor cursor;

	private void setupView() {
		Intent intent = getIntent();
		TextView tv_strategy_cat_name = (TextView) findViewById(R.id.finance_actionbar_title);
		String catName = intent.getStringExtra("groupName");
		if (!TextUtils.isEmpty(catName)) {
			tv_strategy_cat_name.setText(catName);
		} else {
			tv_strategy_cat_name.setText(R.string.catlog_title);
		}
		listView = (ListView) findViewById(R.id.listview_user_strategy_catlog);

		// A missing groupId falls back to 0, which is passed unchanged to queryByGroup.
		long groupId = intent.getLongExtra("groupId", 0l);
		Logger2.debug("StrategyActivity", "groupId:" + groupId);
		dao = new StrategyCatalog(this);
		Cursor c = dao.queryByGroup(groupId);
		cursor = c;
		// With a null cursor no adapter, click listener or network request is set up, so the list
		// stays empty.
		if (c == null) {
			Logger2.warn("StrategyActivity", "c == null");
		} else {
			adapter = new StrategyCursorAdapter(this,
					R.layout.strategy_subgroup_item, c,
					new String[] { "name" },
					new int[] { R.id.textview_title });
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new StrategyItemClickListener(
					this));

			// comma-separated ids taken from the second cursor column
			String strategyId = "";
			// This walks the same cursor the adapter holds, leaving it after the last row; rows
			// with ids 12 and 15 give "12,15,".
			while (c.moveToNext()) {
				strategyId = strategyId + c.getLong(1) + ",";
			}
			NetworkApi.getInstance(this).requestStrategyInfo(strategyId, new StrategyCallback(this));
		}
	}

	public void onBack(View t) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_catalog_activity);

		com.stats.agent.Analytics.onEvent(this, "StrategyActivity");
		setupView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("StrategyActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("StrategyActivity");
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Both were kept open for the adapter's whole lifetime, so this is where they are
		// released, each only if it was created.
		if (cursor != null) {
			cursor.close();
		}
		if (dao != null) {
			dao.close();
		}
		super.onDestroy();
	}

}
