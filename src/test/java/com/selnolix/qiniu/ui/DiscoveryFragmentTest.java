/*
 * Hosts DiscoveryFragment in a bare FragmentActivity and checks its list against the in-process
 * server. The news entry shows the newest headline with a red dot, and each of the four entries
 * starts its own screen. The adapter's positions 1 to 4 hold the entries, which the helpers use
 * both to read rows and to click them. Opening the news entry hides its dot.
 */
package com.selnolix.qiniu.ui;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.discovery.AnchorLeaderboardActivity;
import com.selnolix.qiniu.ui.discovery.NewsFlashCenterActivity;
import com.selnolix.qiniu.ui.discovery.QuotationsCenterActivity;
import com.selnolix.qiniu.ui.discovery.SelectStocksCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Discover tab: its four entries, the news one showing the latest news with a red dot until it is opened,
 * against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * The news entry is adapter position 3. A new view is built on each call, so it shows the
	 * adapter's current state.
	 */
	private static View newsRow(XListView list) {
		return list.getAdapter().getView(3, null, list);
	}

	/**
	 * Clicks the position and returns the class of the screen it started. Taking the intent off
	 * the queue means each later call sees only its own.
	 */
	private static String opened(FragmentActivity activity, XListView list, int position) {
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theEntriesOpenTheirScreensAndTheLatestNewsIsMarkedUntilSeen() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Runs the transaction at once so that the list view exists for the lookup below.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		XListView list = (XListView) activity.findViewById(R.id.discovery_list_view);
		// The headline comes from the server later; waitFor runs the main looper until the row
		// shows it.
		waitFor(() -> "沪指收跌，银行板块逆势走强".equals(
				((TextView) newsRow(list).findViewById(R.id.discovery_list_item_text)).getText().toString()));
		assertEquals(View.VISIBLE, newsRow(list).findViewById(R.id.discovery_list_item_red_pot).getVisibility());

		assertEquals(AnchorLeaderboardActivity.class.getName(), opened(activity, list, 1));
		assertEquals(QuotationsCenterActivity.class.getName(), opened(activity, list, 2));
		assertEquals(NewsFlashCenterActivity.class.getName(), opened(activity, list, 3));
		// Opening the news screen hid the dot.
		assertEquals(View.GONE, newsRow(list).findViewById(R.id.discovery_list_item_red_pot).getVisibility());
		assertEquals(SelectStocksCenterActivity.class.getName(), opened(activity, list, 4));
	}
}
