/*
 * Shows a fund's holdings on two swipeable tabs, current positions and past position changes, with
 * a tab strip bound to the pager. Both lists arrive as serializable intent extras, current_holders
 * and history_changes. Each list is passed unchanged to its tab's fragment under the key data.
 */
package com.selnolix.qiniu.ui.combination;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.astuetz.PagerSlidingTabStrip;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.ChangeGroup;
import com.selnolix.qiniu.model.history.CombinationIndustry;

import java.util.ArrayList;

public class DetailHoldersActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
	private ArrayList<CombinationIndustry> currentHolders;
	private ArrayList<ChangeGroup> historyChanges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_holders);
		initViews();
	}

	private void initViews() {
		// Unchecked casts; when an extra is absent the field is null, and the matching fragment
		// receives null as its data.
		currentHolders = (ArrayList<CombinationIndustry>) getIntent()
				.getSerializableExtra("current_holders");
		historyChanges = (ArrayList<ChangeGroup>) getIntent()
				.getSerializableExtra("history_changes");

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new HoldersPagerAdapter(getSupportFragmentManager()));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColor(0xffc74b46);
		tabs.setTabPaddingLeftRight(0);
		// With expansion on, the tabs stretch to fill the strip's width evenly, so no horizontal
		// tab padding is added.
		tabs.setShouldExpand(true);
		tabs.setViewPager(viewPager);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("详细仓位");
	}

	public void onBack(View v){
		finish();
	}
	
	public class HoldersPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array length sets the tab count, so each title's index must match a branch in
		 * getItem.
		 */
		private String[] tabTitles = { "当前持仓", "历史调仓" };

		public HoldersPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle args = new Bundle();
			// Index 0 gets the current holdings list; every other index, here only 1, gets the
			// change history.
			if (position == 0) {
				args.putSerializable("data", currentHolders);
				fragment = HoldersListFragment.newInstance(args);
			} else {
				args.putSerializable("data", historyChanges);
				fragment = ChangeListFragment.newInstance(args);
			}
			return fragment;
		}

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

}
