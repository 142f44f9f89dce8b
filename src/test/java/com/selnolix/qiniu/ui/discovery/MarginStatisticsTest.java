/*
 * Tests the margin-trading statistics screen DiscoveryRZRJActivity and the three DataManager
 * ranking requests behind it. The screen test pages the first ranking through its footer, moves to
 * the second ranking, opens its tip dialog and then a stock; the other test fetches two pages of
 * size 10 of each ranking and checks that they hold 14 distinct stocks in non-increasing order of
 * their figure.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ranking.MarginBalanceRankItem;
import com.selnolix.qiniu.ranking.MarginRatioRankEntry;
import com.selnolix.qiniu.ranking.MarginRatioRankItem;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The margin-trading statistics: three rankings of the stocks' financing, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginStatisticsTest {
	@Rule
	public Backend backend = new Backend();

	/** The list of the pager's page, whose fragment FragmentPagerAdapter tags by the pager and the position. */
	private static XListView list(DiscoveryRZRJActivity activity, int page) {
		// FragmentPagerAdapter tags each fragment with android:switcher, the pager's id and the
		// position, so a page's fragment is found even while not shown, once it has been created.
		View view = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)
				.getView();
		return (XListView) view.findViewById(R.id.quotations_content_list);
	}

	/** The stock rows, without the list's header and footer and the adapter's own header row. */
	private static int rows(XListView list) {
		// The count includes one row more than the stocks, which is subtracted; max keeps an empty
		// list at 0 rather than -1.
		return Math.max(0, Backend.rows(list) - 1);
	}

	@Test
	public void theRankingsComePageByPageWithTheirTipAndOpenTheStock() throws Exception {
		DiscoveryRZRJActivity activity = Robolectric.buildActivity(DiscoveryRZRJActivity.class).setup().get();
		// Page 0 first shows 10 stocks; the footer click loads the next page, bringing 14, after
		// which the footer hides.
		waitFor(() -> rows(list(activity, 0)) == 10);
		XListView first = list(activity, 0);
		Backend.footer(first).performClick();
		waitFor(() -> rows(first) == 14);
		assertEquals(View.GONE, Backend.footer(first).getVisibility());

		// The right button moves to the next ranking, whose title and tip text are then checked.
		activity.findViewById(R.id.right_btn).performClick();
		assertEquals(activity.getString(R.string.discovery_title_finance_balance_and_EFAMC),
				((TextView) activity.findViewById(R.id.title)).getText().toString());
		activity.findViewById(R.id.help_button).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.rzrq_rzye_ltsz_content),
				((TextView) tip.findViewById(R.id.rzrq_state_content)).getText().toString());
		// The button in the tip dismisses the dialog.
		tip.findViewById(R.id.btn_know).performClick();
		assertFalse(tip.isShowing());

		waitFor(() -> rows(list(activity, 1)) == 10);
		XListView balance = list(activity, 1);
		// Position 2 skips the list header at 0 and the adapter's header row at 1, so it is the
		// top stock.
		MarginRatioRankEntry top = (MarginRatioRankEntry) balance.getItemAtPosition(2);
		balance.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StockTradeDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The entry's key is passed as the stock code extra.
		assertEquals(top.getKey(), intent.getStringExtra("intent_flag_stockcode"));
	}

	/** Pages 0 and 1 of size 10 of one ranking: every stock once, the figures falling. */
	@SuppressWarnings("unchecked")
	private static <T> void assertRanked(BiConsumer<Integer, ResponseCallback> request, java.util.function.Function<T, String> key,
			java.util.function.Function<T, String> figure) throws Exception {
		// Each page's answer list is added to pages only on success, so the wait on contains
		// blocks until that page has arrived.
		List<List<T>> pages = new ArrayList<>();
		for (int page = 0; page < 2; page++) {
			List<T> answer = new ArrayList<>();
			request.accept(page, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					answer.addAll((List<T>) object);
					pages.add(answer);
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
			// Pages are fetched one after the other, so pages.get(0) is page 0 and pages.get(1)
			// page 1.
			waitFor(() -> pages.contains(answer));
		}
		assertEquals(10, pages.get(0).size());
		assertEquals(4, pages.get(1).size());
		List<T> all = new ArrayList<>(pages.get(0));
		all.addAll(pages.get(1));
		HashSet<String> codes = new HashSet<>();
		// Starting at MAX_VALUE lets the first figure pass; each later figure must not exceed the
		// one before, across the page boundary too.
		double previous = Double.MAX_VALUE;
		for (T item : all) {
			// Set.add returns false on a repeat, so no stock may appear twice across both pages.
			assertTrue(codes.add(key.apply(item)));
			// Everything but digits, dots and minus signs is stripped before parsing, so a text
			// such as 12.5% parses as 12.5 and a negative figure keeps its sign.
			double value = Double.parseDouble(figure.apply(item).replaceAll("[^0-9.-]", ""));
			assertTrue(value <= previous);
			previous = value;
		}
	}

	@Test
	public void eachRankingFallsAcrossItsPages() throws Exception {
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// The type witness fixes T so that the key and figure getters match the item class each
		// request returns.
		MarginStatisticsTest.<MarginRatioRankItem>assertRanked((page, cb) -> data.requestFinancingNetBuyAndTurnover(page, 10, cb),
				MarginRatioRankItem::getKey, MarginRatioRankItem::getPercentText);
		MarginStatisticsTest.<MarginRatioRankEntry>assertRanked((page, cb) -> data.requestFinancingBalanceAndMarketValue(page, 10, cb),
				MarginRatioRankEntry::getKey, MarginRatioRankEntry::getPercentText);
		MarginStatisticsTest.<MarginBalanceRankItem>assertRanked((page, cb) -> data.requestDailyFinancingNetBuy(page, 10, cb),
				MarginBalanceRankItem::getKey, MarginBalanceRankItem::getValueText);
	}
}
