/*
 * Creates a combination as one account, follows it as a second, lets the manager adjust it, and
 * then reads the follower's message screens. logInAs switches the current account between steps,
 * so each CombinationSteps call runs as whichever account was logged in just before it. The
 * all-messages list and the single-combination list are built afterwards and read through laid-out
 * rows.
 */
package com.selnolix.qiniu.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.combination.CombinationSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages about a followed combination: its manager's changes reach the follower with his sync and are listed,
 * all of them and those of the one combination.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioMsgTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Measures and lays the list out at 480x800 so that its first row view exists; without a
	 * layout, getChildAt(0) would be null.
	 */
	private static String text(ListView list, int id) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void aFollowerGetsTheChangesOfTheManager() throws Exception {
		int manager = backend.logIn("13800000008");
		// The stock's weight of 0.3 is the 30.00% that the message shows as the starting value.
		long id = CombinationSteps.create("龙头精选", "600519", 0.3f);
		int follower = backend.logIn("13800000009");
		new CombinationFollowDao(context).updateFollow(id, true);
		// The follower syncs once before the adjustment exists.
		CombinationSteps.sync(2048, 17);

		backend.logInAs(manager);
		JSONObject adjustment = new JSONObject().put("Id", id).put("RePosItems",
				new JSONArray().put(new JSONObject().put("StockCode", "600519").put("Cash", "400000").put("CurPrice", "0")));
		// The manager's adjustment, sent as the manager after switching back; the expected message
		// shows the weight moving from 30.00% to 40.00%.
		assertTrue(CombinationSteps.call(c -> CombinationSteps.api().adjustCombination("", adjustment, c)));
		backend.logInAs(follower);
		// The follower's sync brings in the manager's change, which both screens then list.
		CombinationSteps.sync(2048);

		MyPortfolioMsgActivity all = Robolectric.buildActivity(MyPortfolioMsgActivity.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("龙头精选", text(list, R.id.tv_title));
		assertEquals("调仓：加仓 贵州茅台 30.00% -> 40.00%", text(list, R.id.tv_content));

		Intent intent = new Intent(context, PortfolioMsgActivity.class).putExtra("portfolio_id", id)
				.putExtra("intent_flag_portfolio_name", "龙头精选");
		PortfolioMsgActivity one = Robolectric.buildActivity(PortfolioMsgActivity.class, intent).setup().get();
		assertEquals("龙头精选", ((TextView) one.findViewById(R.id.title)).getText().toString());
		assertEquals(1, ((ListView) one.findViewById(R.id.listView)).getAdapter().getCount());
		// A different portfolio id, with no name extra, is expected to list no messages.
		Intent other = new Intent(context, PortfolioMsgActivity.class).putExtra("portfolio_id", 1L);
		assertEquals(0, ((ListView) Robolectric.buildActivity(PortfolioMsgActivity.class, other).setup().get()
				.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
