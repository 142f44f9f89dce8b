/*
 * A focusable popup menu with two entries: the competition ranking screen and the rules screen.
 * Each entry dismisses the popup before it starts its activity.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.ui.discovery.CompetitionActivity;
import com.selnolix.qiniu.ui.discovery.RulesActivity;

/**
 * 排行菜单 of the simulated trading: the competition rankings and the simulated trading rules.
 */
public class RankMenuWindow extends PopupWindow {

	public RankMenuWindow(final Activity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_rank_menu, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// The content is measured without limits, and its measured width becomes the popup width,
		// so the popup fits its entries.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setWidth(getContentView().getMeasuredWidth());
		getContentView().findViewById(R.id.tv_menu_ranking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.startActivity(new Intent(activity, CompetitionActivity.class));
			}
		});
		getContentView().findViewById(R.id.tv_menu_rules).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// RulesActivity's second tab is the simulated trading's rules.
				activity.startActivity(new Intent(activity, RulesActivity.class).putExtra("cur_tab", 1));
			}
		});
	}
}
