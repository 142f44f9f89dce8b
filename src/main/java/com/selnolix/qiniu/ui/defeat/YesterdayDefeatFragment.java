/*
 * A type 4 Defeat list that reports page start and end to Analytics as "YesterdayFragment" on each
 * resume and pause.
 */
package com.selnolix.qiniu.ui.defeat;

import com.stats.agent.Analytics;

public class YesterdayDefeatFragment extends DefeatListFragment {

    @Override
    protected int getType() {
        return 4;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("YesterdayFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("YesterdayFragment");
    }

}
