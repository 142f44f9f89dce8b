/*
 * A three-page ViewPager screen used while creating a combination. Each page is a fragment, and
 * the chosen stock codes are kept in CombinationCreateActivity.selectedStockCodes, which this
 * activity reads. The header shows a MM-dd date: it comes from the "rzrq_notic_time" extra, read
 * as epoch milliseconds, or from the current time when the extra is missing. Swiping and the left
 * and right image buttons both change the page. Both paths update selectedPage, the title text and
 * the gray arrow at whichever edge is reached. The next button returns the chosen codes under
 * "select_items" with result code 2, or shows a toast if none are chosen.
 */
package com.selnolix.qiniu.ui.combination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class CombinationRZRJSelectedActivity extends FragmentActivity {
	private static final String TAG = CombinationRZRJSelectedActivity.class.getSimpleName();

	private static final String[] titles = new String[] {
			"融资净买入/日成交额", "融资余额/流通市值", "单日融资净买入金额" };
	/**
	 * Both fields are static, so they are shared by every instance and outlive the activity;
	 * onCreate resets both to 0.
	 */
	private static int selectedPage = 0;
	private static int edgeHit = 0;

	private TextView titleView;
	private TextView titleTime;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private View nextButton;

	private ViewPager viewPager;
	private Set<String> selectedStocks;

	private Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_stock_rzrq_add);
		activityContext = this; 
		initViews();

		// Reset after initViews; the pager starts on page 0, so selectedPage matches the visible
		// page.
		edgeHit = 0;
		selectedPage = 0;

		initData();
	}

	private void initData() {
		// Holds the same set object that the static field refers to at this moment, so codes added
		// to it later are still seen when next is tapped.
		selectedStocks = CombinationCreateActivity.selectedStockCodes;
	}

	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new RzrqPagerAdapter(getSupportFragmentManager()));

		// No locale is given, so formatting uses the device's default locale and time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
		String mTime = getIntent().getStringExtra("rzrq_notic_time");

		titleTime = (TextView) findViewById(R.id.title_time);

		if (mTime == null) {
			mTime = sDateFormat.format(new Date());
		} else {
			// The extra is parsed as a millisecond timestamp; a non-numeric value throws
			// NumberFormatException while the screen is being built.
			Date date = new Date(Long.parseLong(mTime));
			SimpleDateFormat format1 = new SimpleDateFormat("MM-dd");
			mTime = format1.format(date);
		}
		titleTime.setText(mTime);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.discovery_title_finance_pure_buy_and_daily_turnover);

		nextButton = findViewById(R.id.next_step_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The set is copied into an ArrayList in its iteration order, because the intent
				// extra needs a list.
				if (!selectedStocks.isEmpty()) {
					ArrayList<String> stocks = new ArrayList<String>();
					for (String stock : selectedStocks) {
						stocks.add(stock);
					}
					intent.putStringArrayListExtra("select_items", stocks);
					setResult(2, intent);
					finish();
				} else {
					ToastUtil.show(activityContext, "您还没有选择任何股票，不可创建基金");
				}
			}
		});

		leftButton = (ImageButton) findViewById(R.id.left_btn);
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		// The pager starts on page 0, so the left arrow begins gray.
		leftButton.setImageResource(R.drawable.left__gray);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both arrows are reset to active first; then page 0 grays the left arrow and page
				// 2 grays the right one.
				leftButton
						.setImageResource(R.drawable.discovery_rz_left_btn_icon);
				rightButton
						.setImageResource(R.drawable.discovery_rz_right_btn_icon);

				switch (position) {
				case 0:
					titleView
							.setText(R.string.discovery_title_finance_pure_buy_and_daily_turnover);
					selectedPage = 0;
					leftButton.setImageResource(R.drawable.left__gray);
					break;
				case 1:
					titleView
							.setText(R.string.discovery_title_finance_balance_and_EFAMC);
					selectedPage = 1;
					break;
				case 2:
					selectedPage = 2;
					titleView
							.setText(R.string.discovery_title_single_day_finance_bought);
					rightButton.setImageResource(R.drawable.right_gray);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Moves one page for the left or right button and clamps the result to 0..2. For example, on
	 * page 2 a right tap gives 3, which is clamped back to 2; edgeHit becomes 1, the right arrow
	 * turns gray and the pager stays put. When the new page is in range, setCurrentItem fires
	 * onPageSelected, which updates the title and the arrows.
	 */
	public void onButtonClick(View v) {
		edgeHit = 0;
		leftButton.setImageResource(R.drawable.discovery_rz_left_btn_icon);
		rightButton.setImageResource(R.drawable.discovery_rz_right_btn_icon);

		switch (v.getId()) {
		case R.id.left_btn:
			selectedPage--;
			break;
		case R.id.right_btn:
			selectedPage++;
			break;
		}

		// Any other view id leaves selectedPage unchanged, so the pager is set to the page it
		// already shows.
		if (selectedPage < 0) {
			edgeHit = 1;
			selectedPage = 0;
			leftButton.setImageResource(R.drawable.left__gray);
		} else if (selectedPage > 2) {
			edgeHit = 1;
			selectedPage = 2;
			rightButton.setImageResource(R.drawable.right_gray);
		}

		if (edgeHit == 0) {
			viewPager.setCurrentItem(selectedPage);
		}
	}

	/**
	 * The page count is the length of titles, which is 3. FragmentPagerAdapter calls getItem only
	 * for a position whose fragment is not already held by the FragmentManager, so each call here
	 * creates a new fragment.
	 */
	public class RzrqPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public RzrqPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles come from the titles array, while the header text is set from string
			// resources in onPageSelected.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new CombinationRzjmRcjeFragment();
				break;
			case 1:
				fragment = new CombinationRzyeLtszFragment();
				break;
			case 2:
				fragment = new CombinationDayTurnoverFragment();
				break;
			default:
				fragment = new CombinationRzjmRcjeFragment();
				break;
			}

			return fragment;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the page start and end are reported here; this activity makes no Analytics resume
		// or pause calls.
		com.stats.agent.Analytics.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd(TAG);
	}

	public void onBack(View view) {
		finish();
	}
}
