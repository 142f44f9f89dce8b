/*
 * Ranking page that reuses RankingBaseFragment with rank type 2 and reports its page start and end
 * to analytics as WeekRankFragment.
 */
package com.selnolix.qiniu.ui.discovery;

public class WeekProfitFragment extends RankingBaseFragment {
	
	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("WeekRankFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("WeekRankFragment");
	}

	@Override
	public int getRankType() {
		return 2;
	}
}
