/*
 * Lists every strategy group from StrategyGroupDao in a cursor-backed list whose rows show the
 * name column, and hands row clicks to GroupConfigItemClickListener along with this activity. The
 * action bar title is always the fixed catalog title string.
 */
package com.selnolix.qiniu.ui.strategy;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StrategyGroupAdapter;
import com.selnolix.qiniu.db.strategy.StrategyGroupDao;

public class StrategyGroupConfigActivity extends Activity {
	private ListView listView;
	StrategyGroupAdapter adapter;
	private StrategyGroupDao dao;

	/**
	 * Set to this activity in onCreate before setupView runs.
	 */
	Context context;

	private void setupView() {
		TextView tv_strategy_cat_name = (TextView) findViewById(R.id.finance_actionbar_title);
		tv_strategy_cat_name.setText(getString(R.string.catlog_title));

		listView = (ListView) findViewById(R.id.listview_user_strategy_group);

		dao = new StrategyGroupDao(this);
		// The adapter reads its rows from this cursor as the list draws, so it must stay open
		// while the list is shown.
		Cursor c = dao.queryAll();
		adapter = new StrategyGroupAdapter(this,
				R.layout.stock_listview_header, c, new String[] { "name" },
				new int[] { R.id.textview_group_title });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new GroupConfigItemClickListener(this));
	}

	public void onBack(View t) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_group_config_activity);
		context = StrategyGroupConfigActivity.this;

		setupView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("StrategyGroupConfigActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("StrategyGroupConfigActivity");
		com.stats.agent.Analytics.onResume(this);
	}

}
