/*
 * Supplies the simulated trading rules page to WebRulesFragment as a URL under ErrorUtil.baseUrl,
 * and reports page start and end to analytics on resume and pause.
 */
package com.selnolix.qiniu.ui.discovery;

import com.selnolix.qiniu.util.ErrorUtil;

public class SimulatedTradeFragment extends WebRulesFragment{
	
	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("TradeRulesFragment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("TradeRulesFragment");
	}

	@Override
	public String getUrl() {
		return ErrorUtil.baseUrl + "/QiNiuApp/html/simulate.html";
	}
}
