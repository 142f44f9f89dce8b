/*
 * Shows the first-run guide pages in a MyScrollLayout, with one indicator image per page.
 * Indicator clicks and page changes both go through selectPage, which marks the current page by
 * disabling its indicator. The go button is visible only on page index 3; pressing it records that
 * the guide was shown and opens MainActivity.
 */
package com.selnolix.qiniu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.GuideSettings;
import com.selnolix.qiniu.viewpage.MyScrollLayout;
import com.selnolix.qiniu.viewpage.PageSelectListener;
import com.stats.agent.Analytics;

public class GuideActivity extends Activity implements View.OnClickListener, PageSelectListener {

	private MyScrollLayout scrollLayout;

	private ImageView[] indicators;

	private LinearLayout indicatorLayout;
	private View goButton;

	private int currentIndex; // 记录当前选中位置
	private int pageCount;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		context = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("GuideActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("GuideActivity");
		Analytics.onPause(this);
	}

	private void initViews() {

		scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.llayout);
		indicatorLayout.setVisibility(View.VISIBLE);

		// The indicator row must hold at least as many ImageView children as the scroll layout has
		// pages; each tag stores its page index for onClick.
		pageCount = scrollLayout.getChildCount();
		indicators = new ImageView[pageCount];

		for (int i = 0; i < pageCount; i++) {
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setOnClickListener(this);
			indicators[i].setTag(Integer.valueOf(i));
		}

		currentIndex = 0;
		indicators[currentIndex].setEnabled(false);
		scrollLayout.setPageSelectListener(this);

		goButton = findViewById(R.id.btn_go);
		goButton.setVisibility(View.GONE);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideSettings.setGuideShown();
				gotoMain();
			}
		});
	}

	/**
	 * Ignores out-of-range positions and the current page: with 4 pages, -1 and 4 both return at
	 * once, as does a repeat of currentIndex.
	 */
	private void selectPage(int position) {
		// 判断是否选中原页面，如果已选中，不作处理
		if (position < 0 || position > pageCount - 1 || currentIndex == position) {
			return;
		}

		// 每次调用前，先将原亮点变成可用
		indicators[currentIndex].setEnabled(true);

		indicators[position].setEnabled(false); // 然后将新页面位置的亮点设置成不可用
		currentIndex = position; // 然后将新页面位置设为当前页面
	}

	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// 取当前点击的ImageView位置，是之前存进去的
		int pos = (Integer) v.getTag();
		selectPage(pos); // 调整选中页面
		// selectPage updates the indicators before the scroll, so a later onPageSelected for the
		// same page changes nothing.
		scrollLayout.scrollToPage(pos); // 使页面滚动到点击位置
	}

	@Override
	public void onPageSelected(int view) {
		// Only page index 3 shows the go button; every other index hides it again.
		if (view == 3) {
			goButton.setVisibility(View.VISIBLE);
		} else {
			goButton.setVisibility(View.GONE);
		}
		selectPage(view); // 调整选中页面
	}
}
