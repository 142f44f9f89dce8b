/*
 * Drives the market screen, the deal ticket and the ranking request through activities built by
 * Robolectric, with the Backend rule logging accounts in before each step that needs one. Each
 * test logs in a different account number. Asynchronous answers are awaited with waitFor. The wait
 * is either on widget state or through call, which turns a ResponseCallback into a returned value.
 * Item clicks are checked by reading the next intent the activity started.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.StockOrder;
import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.search.StockSearchActivity;
import com.selnolix.qiniu.ui.stock.StockDealActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Simulated trading: the market screen's hottest stocks and positions, orders on the ticket, and the accounts'
 * ranking, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedTradingTest {
	/**
	 * JUnit applies this rule around each test, and the tests use it to log accounts in before
	 * they open screens or send requests.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Runs an asynchronous request and blocks until either callback fires, returning the success
	 * object or, on failure, the error code as an Integer. Callers tell the two apart by type, for
	 * example instanceof JSONObject for success or an int such as -9 for failure. A success
	 * callback given null would leave the reference empty, and the wait below would never be
	 * satisfied.
	 */
	private static Object call(java.util.function.Consumer<ResponseCallback> request) throws Exception {
		// The anonymous callback cannot assign a plain local variable, so the answer is held in
		// this reference.
		AtomicReference<Object> answer = new AtomicReference<>();
		request.accept(new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				answer.set(object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				// The int is autoboxed to Integer, which is why the ranking test can compare the
				// result of call with -9.
				answer.set(errorCode);
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	/**
	 * Takes the next started intent off the activity's queue, asserts that it targets the deal
	 * ticket, and returns its stock code extra. Each call consumes one intent, so it must follow
	 * exactly one click.
	 */
	private static String openedStock(android.app.Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(StockDealActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("intent_flag_stockcode");
	}

	@Test
	public void theMarketShowsTheHottestStocksUntilThereArePositionsAndEachOpensItsTicket() throws Exception {
		// A fresh account with no positions, so the market shows only the hottest-stocks tab.
		backend.logIn("13800000072");
		StockMarketActivity market = Robolectric.buildActivity(StockMarketActivity.class).setup().get();
		ListView hottest = (ListView) market.findViewById(R.id.stock_hottest_listview);
		// Three groups, each a header and its three stocks.
		waitFor(() -> hottest.getAdapter().getCount() == 12);
		// With no positions, the tab that holds only hottest stocks is the visible one.
		assertEquals(View.VISIBLE, market.findViewById(R.id.stock_hottest_tab_only).getVisibility());
		// Position 0 is the first group's header, so position 1 is the first stock of the first
		// group.
		StockTradeInfo top = (StockTradeInfo) hottest.getItemAtPosition(1);
		hottest.performItemClick(null, 1, 1);
		assertEquals(top.getCode(), openedStock(market));

		// The search screen is built from the intent the market started, so it receives whatever
		// extras the button put on it.
		market.findViewById(R.id.btn_stock_search).performClick();
		StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class,
				shadowOf(market).getNextStartedActivity()).setup().get();
		// Waits until the local store knows the code; otherwise the filtered list clicked below
		// could still be empty.
		waitFor(() -> new FavoriteStore(search).getStockName("600519") != null);
		((EditText) search.findViewById(R.id.search_stock)).setText("600519");
		((ListView) search.findViewById(R.id.all_stock_list)).performItemClick(null, 0, 0);
		assertEquals("600519", openedStock(search));

		// Buys 100 shares through the request layer directly; a JSONObject answer means the order
		// went through.
		assertTrue(call(cb -> MarketRequest.getInstance(market).placeOrder(new StockOrder("600519", 100, true), cb))
				instanceof JSONObject);
		// A new market activity is built so that it loads the position created by the order.
		StockMarketActivity again = Robolectric.buildActivity(StockMarketActivity.class).setup().get();
		ListView positions = (ListView) again.findViewById(R.id.my_position_listview);
		// The trade info is attached to the position separately, so the wait covers both the row
		// and its info.
		waitFor(() -> positions.getAdapter().getCount() == 1
				&& ((StockPosition) positions.getAdapter().getItem(0)).getTradeInfo() != null);
		// Once a position exists, the tab that combines positions and hottest stocks is shown.
		assertEquals(View.VISIBLE, again.findViewById(R.id.stock_myposition_or_hotteststock_tab).getVisibility());
		positions.performItemClick(null, 0, 0);
		assertEquals("600519", openedStock(again));
	}

	@Test
	public void anOrderOnTheTicketBecomesAPosition() throws Exception {
		backend.logIn("13800000071");
		// The ticket reads its stock from the same extra key that openedStock reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDealActivity.class)
				.putExtra("intent_flag_stockcode", "600519");
		StockDealActivity activity = Robolectric.buildActivity(StockDealActivity.class, intent).setup().get();
		TextView hold = (TextView) activity.findViewById(R.id.tv_hold_num);
		TextView title = (TextView) activity.findViewById(R.id.title);
		// The held count and the title load separately, so the wait covers both before the title
		// is checked.
		waitFor(() -> "0".equals(hold.getText().toString()) && title.getText().length() > 0);
		assertEquals("贵州茅台(600519)", title.getText().toString());

		((EditText) activity.findViewById(R.id.et_deal_count)).setText("200");
		activity.findViewById(R.id.btn_buy).performClick();
		// Buying 200 raises the holding from 0 to 200.
		waitFor(() -> "200".equals(hold.getText().toString()));
		((EditText) activity.findViewById(R.id.et_deal_count)).setText("300");
		// Selling 300 while holding 200 is refused with a toast, and the holding stays at 200.
		activity.findViewById(R.id.btn_sell).performClick();
		waitFor(() -> "可卖股数不足".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) activity.findViewById(R.id.et_deal_count)).setText("150");
		// Selling 150 then leaves 200 - 150 = 50.
		activity.findViewById(R.id.btn_sell).performClick();
		waitFor(() -> "50".equals(hold.getText().toString()));
	}

	@Test
	public void rankingsPutTheBestAccountsFirstPageByPage() throws Exception {
		MarketRequest request = MarketRequest.getInstance(RuntimeEnvironment.getApplication());
		// No account is logged in yet in this test, and the ranking request answers with error
		// code -9.
		assertEquals(-9, call(cb -> request.requestRanking(2, 0, 9, cb)));
		String[] codes = {"600519", "300750", "601398"};
		// Three accounts, with numbers ending in 0, 1 and 2, each buy 100 shares of a different
		// code, so each holds one position.
		for (int i = 0; i < codes.length; i++) {
			backend.logIn("1380000008" + i);
			String code = codes[i];
			assertTrue(call(cb -> request.placeOrder(new StockOrder(code, 100, true), cb)) instanceof JSONObject);
		}
		// The two requests ask for ranges 0..1 and 2..3. As asserted below, the first range holds
		// two entries and the second holds one.
		JSONArray first = ((JSONObject) call(cb -> request.requestRanking(2, 0, 1, cb))).getJSONArray("data");
		JSONArray second = ((JSONObject) call(cb -> request.requestRanking(2, 2, 3, cb))).getJSONArray("data");
		assertEquals(2, first.length());
		assertEquals(1, second.length());
		// Each page numbers its entries from 1 again, so the third account's entry also carries no
		// 1.
		assertEquals(1, first.getJSONObject(0).getInt("no"));
		assertEquals(1, second.getJSONObject(0).getInt("no"));
		// Values fall across the page boundary: the first entry's value is at least the second's,
		// and the second's is at least the third's.
		assertTrue(first.getJSONObject(0).getDouble("value") >= first.getJSONObject(1).getDouble("value"));
		assertTrue(first.getJSONObject(1).getDouble("value") >= second.getJSONObject(0).getDouble("value"));
	}
}
