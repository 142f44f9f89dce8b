/*
 * Shows three margin-financing chart pages in a ViewPager and keeps the title bar in step with the
 * selected page: its title text, its left and right arrow images, and the help dialog. The static
 * currentPage is shared by three parts: the swipe listener writes it, the arrow handler
 * onButtonClick moves and clamps it, and the help button passes it to RzrqTipDialog. An arrow
 * press calls setCurrentItem, which makes the ViewPager fire onPageSelected, so the title and
 * arrow images are updated in one place. An optional "rzrq_notic_time" extra holding epoch
 * milliseconds is shown as month-day.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.DensityUtil;
import com.stats.agent.Analytics;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 两融成交和日净买入额首页
 */
public class DiscoveryRZRJActivity extends FragmentActivity {
    /**
     * Set to 1 by onButtonClick when a press would move past the first or last page, so the pager
     * is left where it is. It is static, so its value outlives the activity, which is why onCreate
     * resets it.
     */
    private static int edgeReached = 0;
    private Context appContext;
    private RzrqTipDialog helpDialog;

    /**
     * Index 0 to 2 of the visible page, and also static. It must stay within the range of
     * tabTitles, because the help dialog and the clamping in onButtonClick rely on it.
     */
    private static int currentPage = 0;
    private ViewPager viewPager;

    /**
     * The length of this array is the page count returned by getCount. Its three entries must line
     * up with the three cases in getItem and onPageSelected, and with the upper bound 2 in
     * onButtonClick.
     */
    private static final String[] tabTitles = {"融资净买入/日成交额", "融资余额/流通市值", "单日融资净买入金额"
    };

    private TextView titleText;
    private TextView timeText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton helpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_two_financia_stock);
        appContext = this;
        initViews();
        // Both statics are reset after initViews so that values left by a previous instance don't
        // leak into this one.
        edgeReached = 0;
        currentPage = 0;
    }

    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FinancePagerAdapter(
                getSupportFragmentManager()));

        SimpleDateFormat df = new SimpleDateFormat("MM-dd");
        // The extra is parsed with Long.parseLong, so it must be a numeric millisecond string.
        // When it is absent, the time label is hidden.
        String mTime = getIntent().getStringExtra("rzrq_notic_time");
        timeText = (TextView) findViewById(R.id.title_time);

        timeText.setVisibility(View.VISIBLE); //默认显示
        if (mTime != null) {
            Date date = new Date(Long.parseLong(mTime));
            df = new SimpleDateFormat("MM-dd");
            mTime = df.format(date);
            timeText.setText(mTime);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the title bar, so the layout
            // doesn't shift.
            timeText.setVisibility(View.INVISIBLE);
        }

        helpButton = (ImageButton) findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap with the current page index, and the previous
                // reference is replaced. onPause and DialogDismissListener dismiss only the newest
                // one.
                helpDialog = new RzrqTipDialog(appContext,currentPage);
                helpDialog.setListener(new DiscoveryRZRJActivity.DialogDismissListener());
                Window dialogWindow = helpDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // With CENTER gravity, a negative y moves the dialog upward from centre by 36dp,
                // converted to pixels for this screen.
                lp.y = -DensityUtil.dpToPx(DiscoveryRZRJActivity.this, 36.0F);
                dialogWindow.setAttributes(lp);
                helpDialog.show();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.discovery_title_finance_pure_buy_and_daily_turnover);//默认第一页

        leftButton = (ImageButton) findViewById(R.id.left_btn);
        rightButton = (ImageButton) findViewById(R.id.right_btn);
        // The first page is shown initially, so the left arrow starts grey.
        leftButton.setImageResource(R.drawable.left__gray);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both arrows are reset to their active images first, and then the edge case greys
                // one of them: page 0 greys the left arrow and page 2 greys the right.
                leftButton.setImageResource(R.drawable.discovery_rz_left_btn_icon);
                rightButton.setImageResource(R.drawable.discovery_rz_right_btn_icon);
                switch (position) {
                    case 0:
                        titleText.setText(R.string.discovery_title_finance_pure_buy_and_daily_turnover);
                        currentPage = 0;
                        leftButton.setImageResource(R.drawable.left__gray);
                        break;
                    case 1:
                        titleText.setText(R.string.discovery_title_finance_balance_and_EFAMC);
                        currentPage = 1;

                        break;
                    case 2:
                        currentPage = 2;
                        titleText.setText(R.string.discovery_title_single_day_finance_bought);
                        rightButton.setImageResource(R.drawable.right_gray);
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
     * Trace on page 1: a right press makes currentPage 2 and calls setCurrentItem(2), whose
     * onPageSelected sets the title and greys the right arrow. On page 2, a right press makes
     * currentPage 3, which is clamped back to 2 with edgeReached set to 1, so only the right arrow
     * turns grey and the pager stays put. An id other than the two arrows leaves currentPage
     * unchanged.
     */
    public void onButtonClick(View v) {
        edgeReached = 0;
        leftButton.setImageResource(R.drawable.discovery_rz_left_btn_icon);
        rightButton.setImageResource(R.drawable.discovery_rz_right_btn_icon);
        switch (v.getId()) {
            case R.id.left_btn:
                currentPage--;
                break;
            case R.id.right_btn:
                currentPage++;
                break;
        }
        if (currentPage < 0) {
            edgeReached = 1;
            currentPage = 0;
            leftButton.setImageResource(R.drawable.left__gray);
        } else if (currentPage > 2) {
            edgeReached = 1;
            currentPage = 2;
            rightButton.setImageResource(R.drawable.right_gray);
        }
        if (edgeReached == 0) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    public class FinancePagerAdapter extends FragmentPagerAdapter {

        public FinancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment. FragmentPagerAdapter calls getItem only when no
            // fragment exists yet for that position.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new FinancingNetBuyAndTurnoverFragment();
                    break;
                case 1:
                    fragment = new FinancingBalanceAndMarketValueFragment();
                    break;
                case 2:
                    fragment = new FinancingDailyNetBuyFragment();
                    break;
                default:
                    fragment = new FinancingNetBuyAndTurnoverFragment();
                    break;
            }
            return fragment;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("TwoFinancialStockActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("TwoFinancialStockActivity");
        // helpDialog stays null until the help button is first tapped, so this check guards the
        // dismiss.
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
    }


    public void onBack(View view) {
        finish();
    }

    /**
     * Closes the help dialog when its acknowledge control is clicked.
     */
    class DialogDismissListener implements RzrqTipDialog.OnKnowClickListener {

        @Override
        public void onKnowClick(View v) {
            if (helpDialog != null) {
                helpDialog.dismiss();
            }
        }
    }
}
