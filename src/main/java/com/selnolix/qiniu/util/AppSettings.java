package com.selnolix.qiniu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置, kept in the SharedPreferences file "app_settings": the new-contacts count
 * ("unread_count"), whether the strategy tip was shown ("tip_shown") and the new-strategy mark
 * ("strategy_mark").
 */
public class AppSettings {

	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	public int getUnreadCount() {
		return prefs.getInt("unread_count", 0);
	}

	public boolean isTipShown() {
		return prefs.getBoolean("tip_shown", false);
	}

	public void setTipShown(boolean shown) {
		prefs.edit().putBoolean("tip_shown", shown).commit();
	}

	public void setStrategyMark(String mark) {
		prefs.edit().putString("strategy_mark", mark).commit();
	}
}
