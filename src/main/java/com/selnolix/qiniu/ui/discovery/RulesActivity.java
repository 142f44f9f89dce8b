/*
 * Shows the rules in three tabs through a FragmentTabHost, pairing each title in tabTitles with
 * the fragment class at the same index in tabFragments. The "cur_tab" intent extra chooses the
 * starting tab and defaults to 0, the user-level tab. Each tab gets a custom indicator view built
 * by createTabView.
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
import com.stats.agent.Analytics;

/**
 *  规则
 */
public class RulesActivity extends FragmentActivity {
	
	private FragmentTabHost tabHost;
	
	private LayoutInflater inflater;
	
	/**
	 * This array and tabFragments are parallel and must keep the same length and order. Each title
	 * also serves as its tab's tag, so the titles must be unique.
	 */
	private String[] tabTitles = new String[] {"用户等级", "模拟交易", "求败"};
	private Class[] tabFragments = {
			LevelRulesFragment.class, SimulatedTradeFragment.class, 
			DefeatRulesFragment.class
		};
	
	private int initialTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before setupTabs because setupTabs selects this tab once every tab has been added.
		initialTab = getIntent().getIntExtra("cur_tab", 0);
		
		setupTabs();
	}
	
	private void setupTabs() {
		setContentView(R.layout.activity_competition);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.rules_title);
		
		inflater = LayoutInflater.from(this);
		
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab. It binds the host to the support FragmentManager and to
		// the container that shows the selected fragment.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		int tabSize = tabTitles.length;
		for (int i = 0; i < tabSize; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			// Passing null arguments means each fragment is created without an arguments bundle.
			tabHost.addTab(spec, tabFragments[i], null);
		}
		
		tabHost.setCurrentTab(initialTab);
	}
	
	private View createTabView(int position) {
		// Inflated without a parent, because the tab host attaches the view as the indicator.
		View tabView = inflater.inflate(R.layout.competition_tab_item_view, null);
		TextView tabTitle = (TextView) tabView.findViewById(R.id.textview);
		tabTitle.setText(tabTitles[position]);
		
		return tabView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	public void onBack(View view) {
		finish();
	}

}
