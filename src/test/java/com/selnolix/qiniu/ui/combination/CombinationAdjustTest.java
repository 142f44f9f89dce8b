/*
 * Checks adjusting a combination under Robolectric, each test first logging a user into the
 * Backend rule. Three tests create a combination through CombinationSteps, open its detail and
 * follow it to the adjust screen. There they move seek bars with press, add stocks by handing a
 * picker result back, and read the cash text after each step. Tests that save then reload the
 * stored detail to check positions, change history and gain records. One test builds the stock
 * picker alone, after clearing the static selection it shares with the create screen.
 */
package com.selnolix.qiniu.ui.combination;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.create;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.press;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.history.ChangeGroup;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.model.history.StockPositionChange;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adjusting a combination from its detail: new weights on the seek bars, a stock added, the adjustment the
 * stand-in applies and its history; and the arithmetic of the weights and the cash while adjusting.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationAdjustTest {
	/**
	 * A fresh Backend for each test; its logIn is the first call of every test here, and its
	 * static waitFor polls until a condition holds.
	 */
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Opens the detail for id and waits for the loading bar to go, so the detail has been fetched.
	 * It then clicks the change-hold layout and builds whatever activity that click started,
	 * without checking its class.
	 */
	private CombinationAdjustActivity adjust(long id) throws Exception {
		Intent intent = new Intent(context, CombinationDetailActivity.class).putExtra("CombinationInfo", CombinationSteps.info(id));
		CombinationDetailActivity detail = Robolectric.buildActivity(CombinationDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		detail.findViewById(R.id.layout_change_hold).performClick();
		return Robolectric.buildActivity(CombinationAdjustActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** Adds the stocks as the stock picker hands them back. */
	private static void addStocks(CombinationAdjustActivity adjust, String... codes) {
		// Clicks the list's last row and checks it started the stock picker. It then hands the
		// picker's intent back with result code 2 and the codes under select_items, so the adjust
		// screen adds them.
		ListView list = (ListView) adjust.findViewById(R.id.list_adjust);
		// The layout pass gives the list child views, so getChildAt can reach its last row.
		CombinationSteps.layout(list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		Intent picker = shadowOf(adjust).getNextStartedActivity();
		assertEquals(CombinationStockSelectedActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(adjust).receiveResult(picker, 2,
				new Intent().putStringArrayListExtra("select_items", new ArrayList<String>(Arrays.asList(codes))));
	}

	/**
	 * Returns the cash bar text, such as "现金 40.00%".
	 */
	private static String cash(CombinationAdjustActivity adjust) {
		return ((TextView) adjust.findViewById(R.id.tv_cash_percent)).getText().toString();
	}

	@Test
	public void adjustmentIsAppliedAndRecorded() throws Exception {
		backend.logIn("13800000005");
		CombinationSteps.loadStockBase();
		// Two stocks at 30% each leave 40% in cash, the first value the cash bar shows.
		long id = create("调仓", "600519", 0.3f, "000858", 0.3f);
		CombinationAdjustActivity adjust = adjust(id);
		ListView list = (ListView) adjust.findViewById(R.id.list_adjust);
		assertEquals("现金 40.00%", cash(adjust));
		// Each press with 10 raises a row by ten points: 000858 goes from 30% to 40%, and the new
		// 600036 from 0 to 10%, so cash falls from 40% to 20%.
		press(list, "000858", true, 10);
		addStocks(adjust, "600036");
		press(list, "600036", true, 10);
		assertEquals("现金 20.00%", cash(adjust));
		// Next saves the adjustment; the activity finishes only after the save, so the success
		// toast is read after waitFor.
		adjust.findViewById(R.id.tv_title_next).performClick();
		waitFor(adjust::isFinishing);
		assertEquals("调仓成功", ShadowToast.getTextOfLatestToast());

		// Reloaded from the Backend: cash 0.2, 000858 0.4, 600519 still 0.3, and any other
		// position (600036) 0.1.
		CombinationDetail detail = CombinationSteps.detail(id);
		assertEquals(0.2f, detail.getCashPercent(), 1e-4);
		for (StockPosition stock : detail.getStockPositions()) {
			assertEquals(stock.getStockCode().equals("000858") ? 0.4f : stock.getStockCode().equals("600519") ? 0.3f : 0.1f,
					stock.getHoldPercent(), 1e-4);
		}
		// the change is the newest of the history, and the day's gain is that of the new positions
		assertEquals(2, detail.getChangeHistory().size());
		// The newest group lists only the two stocks whose weight moved; 600519 kept its weight
		// and has no entry. 000858's change type is 2 and the added stock's is 4.
		ChangeGroup change = detail.getChangeHistory().get(0);
		assertEquals(2, change.getChanges().size());
		for (StockPositionChange stock : change.getChanges()) {
			assertEquals(stock.getStockCode().equals("000858") ? 2 : 4, stock.getChangeType());
		}
		// One gain record, equal to the combination's current gain within 1e-6.
		assertEquals(1, detail.getGainRecords().size());
		assertEquals(detail.getCombinationInfo().getGain(), detail.getGainRecords().get(0).getGain(), 1e-6);
	}

	/**
	 * The static selection is cleared before the picker is built, as it is shared and may hold
	 * codes from earlier tests.
	 */
	@Test
	public void pickerOffersOnlyTheStocksLeft() throws Exception {
		backend.logIn("13800000007");
		CombinationCreateActivity.selectedStockCodes.clear();
		// Both codes are made favourites so the picker lists them.
		new FavoriteStockDao(context).addFavorite("600036");
		new FavoriteStockDao(context).addFavorite("600519");
		// With select_num 1, the first add fills the limit; the second is refused with the limit
		// toast and the selection keeps one code.
		Intent intent = new Intent(context, CombinationStockSelectedActivity.class).putExtra("select_num", 1);
		ListView list = Robolectric.buildActivity(CombinationStockSelectedActivity.class, intent).setup().get()
				.findViewById(R.id.stock_list);
		row(list, R.id.stock_code, "600036").findViewById(R.id.stock_add).performClick();
		row(list, R.id.stock_code, "600519").findViewById(R.id.stock_add).performClick();
		assertEquals("抱歉，每个基金最多能添加20只股票", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CombinationCreateActivity.selectedStockCodes.size());
	}

	@Test
	public void weightsSpendOnlyTheCashAndKeepWhatWasBoughtToday() throws Exception {
		backend.logIn("13800000006");
		CombinationSteps.loadStockBase();
		// Half the money is in 600519 bought today, half in cash.
		long id = create("冻结", "600519", 0.5f);
		CombinationAdjustActivity adjust = adjust(id);
		ListView list = (ListView) adjust.findViewById(R.id.list_adjust);
		// bought today, so it cannot be sold before the next trading day
		press(list, "600519", false, 5);
		// Trying to lower 600519 by five points is refused with a toast naming the frozen 50%, and
		// the cash is unchanged.
		assertEquals(String.format("您今日买入持仓50.00%%已被冻结，%n这部分不能卖出"), ShadowToast.getTextOfLatestToast());
		assertEquals("现金 50.00%", cash(adjust));

		addStocks(adjust, "600036");
		// Pushing 600036 sixty points with only 50% in cash stops its row at 50% and leaves 0%
		// cash.
		press(list, "600036", true, 60);
		assertEquals(String.format("很抱歉，由于现金不足，%n招商银行,只能加仓0.00%%"), ShadowToast.getTextOfLatestToast());
		assertEquals("50.00%", ((TextView) row(list, R.id.tv_stock_code, "600036").findViewById(R.id.tv_hold_percent)).getText()
				.toString());
		assertEquals("现金 0.00%", cash(adjust));

		// a stock added here can be marked and removed, its weight going back to the cash
		row(list, R.id.tv_stock_code, "600036").findViewById(R.id.iv_icon_delete).performClick();
		// The delete patch removes the marked row, and its 50% returns to cash.
		adjust.findViewById(R.id.ib_delete_patch).performClick();
		assertEquals("现金 50.00%", cash(adjust));
		// a row marked and unmarked after that brings the cash bar back
		addStocks(adjust, "000858");
		// The first click marks 000858 and the second unmarks it.
		row(list, R.id.tv_stock_code, "000858").findViewById(R.id.iv_icon_delete).performClick();
		row(list, R.id.tv_stock_code, "000858").findViewById(R.id.iv_icon_delete).performClick();
		assertEquals(View.VISIBLE, adjust.findViewById(R.id.layout_cash).getVisibility());
	}

	@Test
	public void readdedStockKeepsItsNewWeight() throws Exception {
		backend.logIn("13800000005");
		CombinationSteps.loadStockBase();
		long id = create("重加", "600519", 0.3f);
		CombinationAdjustActivity adjust = adjust(id);
		ListView list = (ListView) adjust.findViewById(R.id.list_adjust);
		addStocks(adjust, "600036");
		row(list, R.id.tv_stock_code, "600036").findViewById(R.id.iv_icon_delete).performClick();
		adjust.findViewById(R.id.ib_delete_patch).performClick();
		addStocks(adjust, "600036");
		press(list, "600036", true, 10);
		adjust.findViewById(R.id.tv_title_next).performClick();
		waitFor(adjust::isFinishing);
		// held turns true only if some stored position is 600036 at 0.1 within 1e-4.
		boolean held = false;
		for (StockPosition stock : CombinationSteps.detail(id).getStockPositions()) {
			held |= stock.getStockCode().equals("600036") && Math.abs(stock.getHoldPercent() - 0.1f) < 1e-4;
		}
		assertTrue(held);
	}
}
