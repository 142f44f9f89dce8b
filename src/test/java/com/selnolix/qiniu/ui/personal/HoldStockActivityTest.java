/*
 * Tests HoldStockActivity, which shows the positions of the user whose uin the intent carries. One
 * test buys through MarketRequest as one user, switches the login to a second user and opens the
 * first user's holdings. The other opens a user with no orders and expects the empty view.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockOrder;
import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holdings: another user's simulated trading positions with their quotes from the stand-in's market data.
 */
@RunWith(RobolectricTestRunner.class)
public class HoldStockActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	private HoldStockActivity open(int uin) {
		// The uin extra is a string, so the int from logIn is converted.
		Intent intent = new Intent(context, HoldStockActivity.class).putExtra("uin", String.valueOf(uin));
		return Robolectric.buildActivity(HoldStockActivity.class, intent).setup().get();
	}

	@Test
	public void positionsOfTheUserAreShownWithTheirQuotes() throws Exception {
		int trader = backend.logIn("13800000071");
		AtomicBoolean done = new AtomicBoolean();
		// A 1000-share order as the first user creates the one position checked below.
		MarketRequest.getInstance(context).placeOrder(new StockOrder("600036", 1000, true), new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				done.set(true);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		waitFor(done::get);
		// Logging in another user makes the screen show someone else's holdings, not the viewer's
		// own.
		backend.logIn("13800000072");

		HoldStockActivity activity = open(trader);
		ListView list = (ListView) activity.findViewById(R.id.list_hold_stock);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		StockPosition position = (StockPosition) list.getAdapter().getItem(0);
		assertEquals("招商银行", position.getTradeInfo().getName());
		// The hold count is a string that matches the 1000-share order.
		assertEquals("1000", position.getHoldNum());
		assertEquals("0.00", position.getProfit());
	}

	@Test
	public void userWithoutPositionsShowsTheEmptyView() throws Exception {
		int uin = backend.logIn("13800000073");
		HoldStockActivity activity = open(uin);
		// The empty view appears after the asynchronous fetch, and the list stays hidden.
		waitFor(() -> activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.list_hold_stock).getVisibility());
	}
}
