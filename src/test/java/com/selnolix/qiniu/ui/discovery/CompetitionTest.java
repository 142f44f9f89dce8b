/*
 * Places one buy order for each of two users through MarketRequest, then opens CompetitionActivity
 * and checks that the total ranking lists both traders, that a row opens DetailActivity with that
 * trader's uin, and that the week tab shows percentage gains. The orders come first so that the
 * rankings hold two accounts.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockOrder;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Competition rankings: the total assets, week and month rankings of the simulated trading accounts, against the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * The current tab's fragment is found by its tab tag, so this returns the list of whichever
	 * tab is selected at the time of the call.
	 */
	private static XListView rankingList(CompetitionActivity activity) {
		return (XListView) activity.getSupportFragmentManager().findFragmentByTag(
				((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag()).getView()
				.findViewById(R.id.list_ranking);
	}

	@Test
	public void theRankingsListTheTradersAndOpenTheirDetail() throws Exception {
		AtomicInteger orders = new AtomicInteger();
		String[] codes = {"600519", "601398"};
		for (int i = 0; i < codes.length; i++) {
			// Two users log in in turn, each buying 100 shares of a different code.
			backend.logIn("1380000009" + i);
			MarketRequest.getInstance(RuntimeEnvironment.getApplication()).placeOrder(new StockOrder(codes[i], 100, true),
					new ResponseCallback() {
						@Override
						public void onSuccess(Object object) {
							orders.incrementAndGet();
						}

						@Override
						public void onFailure(int errorCode, String errorString) {
						}
					});
			// Waiting for each order before the next login keeps each order with the user who
			// placed it; placed is copied because the lambda needs an effectively final value.
			int placed = i + 1;
			waitFor(() -> orders.get() == placed);
		}

		CompetitionActivity activity = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
		XListView total = rankingList(activity);
		waitFor(() -> rows(total) == 2);
		// Position 1 is the first trader, position 0 being the list's header view.
		UserInfo2 first = (UserInfo2) total.getItemAtPosition(1);
		assertEquals("1", first.getRankingNo());
		total.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first.getUin(), intent.getStringExtra("intent_uin_data"));

		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Idling the main looper lets the tab change attach the week fragment before its list is
		// looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		XListView week = rankingList(activity);
		waitFor(() -> rows(week) == 2);
		assertEquals("周收益", ((TextView) week.getRootView().findViewById(R.id.tv_gain)).getText().toString());
		// The week gain label and a gain ending in a percent sign show that the week ranking's
		// figures are shown, not the total's.
		assertTrue(((UserInfo2) week.getItemAtPosition(1)).getGain().endsWith("%"));
	}
}
