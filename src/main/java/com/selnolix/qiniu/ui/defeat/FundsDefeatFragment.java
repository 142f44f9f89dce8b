/*
 * A type 2 Defeat list that reports page start and end to Analytics as "FundsFragment" on each
 * resume and pause.
 */
package com.selnolix.qiniu.ui.defeat;

import com.stats.agent.Analytics;

public class FundsDefeatFragment extends DefeatListFragment {

    @Override
    protected int getType() {
        return 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("FundsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("FundsFragment");
    }

}
