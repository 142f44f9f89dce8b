/*
 * Tests DefeatActivity, the tabbed screen that lists challenges and starts new ones, against the
 * test Backend. The paging test creates twelve challenges with rising stakes and checks the first
 * page of ten ordered by money. It loads the rest through the footer and uses pullDown to refresh
 * after a new challenge is added. It then switches tabs and checks the newest list and an empty
 * list. The second test follows the launch button through the stock search result to the create
 * screen, and checks that a user already in a challenge gets a toast instead.
 */
package com.selnolix.qiniu.ui.defeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.search.StockDefeatSearchActivity;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing challenges: the money, win-rate, newest and yesterday lists, page by page, with pull-to-refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class DefeatActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Index counts data rows only; the header views come first in the adapter, so they are
	 * skipped.
	 */
	static Defeat row(XListView list, int index) {
		return (Defeat) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
	}

	/** A finger scrolling the list to its top, then pulling it down past its header's height. */
	static void pullDown(XListView list) {
		// Scrolling back by the list's height brings it to its top, where a drag from y 100 to
		// 500, 400 pixels, pulls the header down.
		list.scrollListBy(-list.getHeight());
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void listsPageByPageAndRefresh() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Users 13800001011 to 13800001022 each create one challenge staking 1000 times their
			// number, from 1000 up to 12000.
			DefeatSteps.create(backend, "138000010" + (10 + i), "600519", 1000 * i);
		}
		backend.logIn("13900000001");
		DefeatActivity activity = Robolectric.buildActivity(DefeatActivity.class).setup().get();

		XListView list = activity.findViewById(R.id.list_defeat);
		// A page holds ten rows and this list is sorted by stake, so row 0 is 12000; after the
		// footer loads the second page, row 11 is 1000 and the footer hides as nothing is left.
		Backend.waitFor(() -> Backend.rows(list) == 10);
		assertEquals(12000, row(list, 0).getMoney());
		Backend.footer(list).performClick();
		Backend.waitFor(() -> Backend.rows(list) == 12);
		assertEquals(1000, row(list, 11).getMoney());
		assertEquals(View.GONE, Backend.footer(list).getVisibility());

		DefeatSteps.create(backend, "13800001099", "000858", 50000);
		pullDown(list);
		// The refresh reloads only the first page, so the count falls back from 12 to 10, headed
		// by the new 50000 stake.
		Backend.waitFor(() -> Backend.rows(list) == 10 && row(list, 0).getMoney() == 50000);

		// The position passed includes the header count, so it is the first data row, and the
		// detail intent carries that row's id.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DefeatDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row(list, 0).getId(), detail.getLongExtra("id", 0));

		FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		// Idling the main looper runs the pending tab change, so the new tab's list exists before
		// it is looked up by id.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		XListView newest = activity.findViewById(R.id.list_defeat);
		// The newest tab shows the 50000 challenge first, as it was the last created.
		Backend.waitFor(() -> Backend.rows(newest) == 10 && row(newest, 0).getMoney() == 50000);

		tabs.setCurrentTab(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Tab 3 shows its empty view, as none of the challenges created here fall in that list.
		Backend.waitFor(() -> activity.findViewById(R.id.tv_defeat_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void launchingPicksAStockAndIsRefusedWhileInAChallenge() throws Exception {
		int uin = backend.logIn("13800001201");
		// The uin returned by logIn is saved as the local user info before the screen is built.
		UserInfo.fromJson(new JSONObject().put("uin", String.valueOf(uin))).save(RuntimeEnvironment.getApplication());
		DefeatActivity activity = Robolectric.buildActivity(DefeatActivity.class).setup().get();
		View launch = activity.findViewById(R.id.tv_title_next_two);
		// The click is retried on each poll until a stock search has been started for a result.
		Backend.waitFor(() -> {
			launch.performClick();
			return shadowOf(activity).peekNextStartedActivityForResult() != null;
		});
		Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(StockDefeatSearchActivity.class.getName(), search.getComponent().getClassName());
		// Returning 000858 from the search makes the screen start the create form with type 1 and
		// that stock.
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("intent_flag_stockcode", "000858"));
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateDefeatActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(1, create.getIntExtra("type", 0));
		assertEquals("000858", create.getStringExtra("stock"));

		// Creating a challenge straight through the client puts the user in one, so a fresh
		// screen's launch button now answers with the defeat_txt_once toast.
		assertTrue(DefeatSteps.call(c -> DefeatSteps.client().createDefeat("000858", "1000", "", c)));
		DefeatActivity again = Robolectric.buildActivity(DefeatActivity.class).setup().get();
		String once = again.getString(R.string.defeat_txt_once);
		Backend.waitFor(() -> {
			again.findViewById(R.id.tv_title_next_two).performClick();
			return once.equals(ShadowToast.getTextOfLatestToast());
		});
	}
}
