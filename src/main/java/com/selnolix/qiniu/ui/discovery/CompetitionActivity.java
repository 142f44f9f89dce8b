/*
 * Shows a titled screen with three tabs, each backed by a fragment class that FragmentTabHost
 * creates when its tab is chosen. initTabs sets the layout, binds the title, attaches the host to
 * the support fragment manager and the realtabcontent container, and then adds one tab per title
 * with its own inflated indicator view.
 */
package com.selnolix.qiniu.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class CompetitionActivity extends FragmentActivity {

	private FragmentTabHost tabHost;
	private LayoutInflater inflater;
	/**
	 * tabTitles and tabFragments are parallel: index i pairs a title with its fragment, so both
	 * arrays must keep the same length and order.
	 */
	private String[] tabTitles = { "总资产", "周收益", "月收益" };
	private Class[] tabFragments = { NationRankFragment.class,
			WeekProfitFragment.class, MonthRankFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs();
	}

	private void initTabs() {
		setContentView(R.layout.activity_competition);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.competition_title);

		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before any addTab, because the host needs the fragment manager and
		// container id to attach tab fragments.
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		int count = tabTitles.length;
		for (int i = 0; i < count; i++) {
			// The title doubles as the tab tag, so titles must stay unique.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(
					createTabView(i));
			// Passing null means each tab fragment is created with no arguments bundle.
			tabHost.addTab(tabSpec, tabFragments[i], null);
		}

	}

	/**
	 * 创建Tab按钮视图并设置文字
	 */
	private View createTabView(int index) {
		// Each call inflates a fresh indicator view, because a view can belong to only one tab.
		View view = inflater.inflate(R.layout.competition_tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(tabTitles[index]);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPause(this);
	}
	
	/** 返回*/
	public void onBack(View v) {
		this.finish();
	}
}
