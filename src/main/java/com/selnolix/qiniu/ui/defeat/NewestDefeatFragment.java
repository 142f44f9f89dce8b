/*
 * A type 3 Defeat list that reports page start and end to Analytics as "NewestFragment" on each
 * resume and pause.
 */
package com.selnolix.qiniu.ui.defeat;

import com.stats.agent.Analytics;

public class NewestDefeatFragment extends DefeatListFragment {

	@Override
	protected int getType() {
		return 3;
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("NewestFragment");
	}

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("NewestFragment");
    }

}
