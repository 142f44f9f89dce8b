/*
 * Checks that MyDefeatActivity lists only the logged-in user's challenges with his record, and
 * that tapping one opens its detail. Two users each create a challenge through DefeatSteps, then
 * the first is logged back in by uin, so the screen has to leave out the other user's challenge.
 */
package com.selnolix.qiniu.ui.defeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My challenges: the user's own, with his record.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDefeatActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void listsTheUsersOwnChallengesWithHisRecord() throws Exception {
		long mine = DefeatSteps.create(backend, "13800004001", "600519", 1000);
		// The uin is read right after the first create, while that creator is still logged in; the
		// second create logs in someone else.
		long uin = Long.parseLong(UserUtil.getUin(RuntimeEnvironment.getApplication()));
		DefeatSteps.create(backend, "13800004002", "000858", 2000);
		backend.logInAs(uin);
		MyDefeatActivity activity = Robolectric.buildActivity(MyDefeatActivity.class).setup().get();

		XListView list = activity.findViewById(R.id.xl_mydefeat);
		// Exactly one row shows the other user's challenge is left out.
		Backend.waitFor(() -> Backend.rows(list) == 1);
		assertEquals(mine, DefeatActivityTest.row(list, 0).getId());
		ListAdapter adapter = list.getAdapter();
		// Row views are taken from the adapter at the header count, because the adapter's
		// positions include the list's header views; that position is the first challenge.
		TextView status = adapter.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_defeat_status);
		assertEquals("13800004001", status.getText().toString());
		TextView rate = adapter.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_fighter_rate);
		// With no bets placed, the fighter's rate reads as zero with two decimals.
		assertEquals("0.00%", rate.getText().toString());
		TextView winRate = activity.findViewById(R.id.tv_defeat_my_winrate);
		// The record arrives on its own request, so only the win rate is awaited; the win count
		// and profit are checked right after, so they must be filled by the same answer.
		Backend.waitFor(() -> "0.00%".equals(winRate.getText().toString()));
		assertEquals("0", ((TextView) activity.findViewById(R.id.tv_defeat_win_num)).getText().toString());
		assertEquals("0.00", ((TextView) activity.findViewById(R.id.tv_defeat_profit_loss_money)).getText().toString());

		// The click uses the header-adjusted position too, and the started intent carries the
		// challenge id under the id extra.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DefeatDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine, detail.getLongExtra("id", 0));
	}
}
