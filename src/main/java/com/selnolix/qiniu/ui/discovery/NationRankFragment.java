/*
 * Runs the shared ranking screen with rank type 0, which gets the default header label, and
 * reports page start and end to analytics.
 */
package com.selnolix.qiniu.ui.discovery;

public class NationRankFragment extends RankingBaseFragment{
	
	@Override
    public void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart("NationRankFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("NationRankFragment");
    }
    
    
    @Override
	public int getRankType() {
		return 0;
	}
}
