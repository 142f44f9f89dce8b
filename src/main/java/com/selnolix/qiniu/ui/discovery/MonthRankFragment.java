/*
 * Runs the shared ranking screen with rank type 3 and reports page start and end to analytics.
 */
package com.selnolix.qiniu.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MonthRankFragment extends RankingBaseFragment {
	
	@Override
    public void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart("MonthRankFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("MonthRankFragment");
    }
    
    /**
     * Plain pass-through to the base view setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * setupRanking maps 3 to the second of its two special header labels.
     */
    @Override
	public int getRankType() {
		return 3;
	}
}
