/*
 * Supplies the rule.html page under ErrorUtil.baseUrl for the inherited web view to load, and
 * reports page start and end to analytics on resume and pause.
 */
package com.selnolix.qiniu.ui.discovery;

import com.selnolix.qiniu.util.ErrorUtil;

public class LevelRulesFragment extends WebRulesFragment {

	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("LevelRulesFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("LevelRulesFragment");
	}

	@Override
	public String getUrl(){
		return ErrorUtil.baseUrl+"/ExampleApp/html/rule.html";
	}

}
