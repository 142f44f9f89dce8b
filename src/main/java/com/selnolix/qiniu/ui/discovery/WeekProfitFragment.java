package com.selnolix.qiniu.ui.discovery;

public class WeekProfitFragment extends RankingBaseFragment {
	
	@Override
	public void onResume() {
		super.onResume();
		com.k.a.c.a("WeekRankFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		com.k.a.c.b("WeekRankFragment");
	}

	@Override
	public int getRankType() {
		return 2;
	}
}
