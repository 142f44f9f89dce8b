/*
 * A type 1 Defeat list that reports page start and end to Analytics as "WinRateFragment" on each
 * resume and pause.
 */
package com.selnolix.qiniu.ui.defeat;

import com.stats.agent.Analytics;

public class WinRateDefeatFragment extends DefeatListFragment {

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("WinRateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("WinRateFragment");
    }

}
