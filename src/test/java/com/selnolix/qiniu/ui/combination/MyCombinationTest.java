/*
 * Drives the combination screens under Robolectric against the test Backend: the list of my
 * combinations, following and unfollowing, and adding a stock to a combination. The single test
 * logs in and creates its own one-stock combination through CombinationSteps. It follows
 * combination 3 from the hot list and checks that its follow count rises from 3 to 4 once the
 * follows are synced. It then unfollows it from its detail screen and checks that the count and my
 * list fall back. Last, it opens the add-in screen for a new stock, picks the own combination and
 * checks that the adjust screen marks the added stock's row.
 */
package com.selnolix.qiniu.ui.combination;

import static com.selnolix.qiniu.testing.Backend.nextStarted;
import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.create;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My combinations: the user's own and those he follows, following one from the list of hot ones and unfollowing it
 * from its detail, and adding a stock to one of his own.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCombinationTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds and runs a new activity, so a second call loads my list from the backend
	 * again.
	 */
	private static MyCombinationActivity myCombinations() {
		return Robolectric.buildActivity(MyCombinationActivity.class).setup().get();
	}

	@Test
	public void myCombinationsAreMineAndTheFollowedOnes() throws Exception {
		backend.logIn("13800000002");
		// The own combination holds 600519 alone at a 0.5 weight; its id is later the one row left
		// in my list and the one offered in the add-in list.
		long mine = create("我的基金", "600519", 0.5f);
		// Combination 3 starts with three followers, so the follow below shows as a rise to 4.
		assertEquals(3, CombinationSteps.info(3).getFollowNum());

		CombinationFollowActivity follow = Robolectric.buildActivity(CombinationFollowActivity.class).setup().get();
		XListView hot = (XListView) follow.findViewById(R.id.list_combination);
		// Waits for the hot list's four rows; the first row is read at position 1, past the list's
		// header.
		waitFor(() -> rows(hot) == 4);
		// the most followed first
		assertEquals(3, ((CombinationInfo) hot.getItemAtPosition(1)).getId());
		// Tapping the follow button on the named row shows the followed toast at once, but the
		// server's count only changes after the follow changes are uploaded, hence the wait on
		// followsSynced before it is read.
		row(hot, R.id.tv_combination_name, "白酒消费龙头").findViewById(R.id.tv_combination_add).performClick();
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		waitFor(CombinationSteps::followsSynced);
		assertEquals(4, CombinationSteps.info(3).getFollowNum());

		MyCombinationActivity my = myCombinations();
		XListView list = (XListView) my.findViewById(R.id.list);
		waitFor(() -> rows(list) == 2);
		// My list holds the own combination and the followed one in either order, so the followed
		// one's position is worked out from whether row 1 holds id 3.
		int followed = ((CombinationInfo) list.getItemAtPosition(1)).getId() == 3 ? 1 : 2;
		list.performItemClick(null, followed, followed);
		// The click only records the detail intent, so that intent is taken from the shadow and
		// run as a real activity.
		CombinationDetailActivity detail = Robolectric.buildActivity(CombinationDetailActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		// The follow layout is checked only once loading ends; it is visible for a followed
		// combination, and tapping it unfollows.
		waitFor(() -> detail.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_follow).getVisibility());
		detail.findViewById(R.id.layout_follow).performClick();
		waitFor(CombinationSteps::followsSynced);
		assertEquals(3, CombinationSteps.info(3).getFollowNum());
		// A new activity reloads my list, which now holds the own combination alone.
		XListView again = (XListView) myCombinations().findViewById(R.id.list);
		waitFor(() -> rows(again) == 1);
		assertEquals(mine, ((CombinationInfo) again.getItemAtPosition(1)).getId());

		// Opens the add-in screen for 000858 as a stock's page would; it lists the user's own
		// combinations, here just one.
		Intent addIn = new Intent(context, CombinationAddInActivity.class).putExtra("stock_code", "000858")
				.putExtra("stock_name", "五粮液");
		CombinationAddInActivity add = Robolectric.buildActivity(CombinationAddInActivity.class, addIn).setup().get();
		XListView funds = (XListView) add.findViewById(R.id.list);
		waitFor(() -> rows(funds) == 1);
		assertEquals(mine, ((CombinationInfo) funds.getItemAtPosition(1)).getId());
		funds.performItemClick(null, 1, 1);
		// Picking the combination starts the adjust screen, whose title button reads 完成.
		CombinationAdjustActivity adjust = Robolectric.buildActivity(CombinationAdjustActivity.class, nextStarted()).setup().get();
		assertEquals("完成", ((TextView) adjust.findViewById(R.id.tv_title_next)).getText().toString());
		ListView stocks = (ListView) adjust.findViewById(R.id.list_adjust);
		// The existing stock's row keeps a white background while the added one is drawn in
		// 0xFF565656, so the row colours tell which stock was added in.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) row(stocks, R.id.tv_stock_code, "600519").getBackground()).getColor());
		// the stock added in stands out
		assertEquals(0xFF565656, ((ColorDrawable) row(stocks, R.id.tv_stock_code, "000858").getBackground()).getColor());
	}
}
