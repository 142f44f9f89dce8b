/*
 * Opens the detail of the combinations the Backend already holds, ids 1 and 2, and checks the
 * screens against the stored detail. The first test reads the detail list's rows and waits for the
 * gain curve. It then follows the industry pie, gain history, change history and holders screens,
 * each built from the intent the detail started. The second test recomputes each gain from the
 * closes fetched through StockClient. It then checks the day's gain and the ended state.
 */
package com.selnolix.qiniu.ui.combination;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.answer;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.call;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.layout;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.history.GainRecord;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.stock.StockFavoriteIndustryActivity;
import com.selnolix.qiniu.util.TimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A combination's detail: its gains, positions, industry pie, gain curve against the 沪深300, history of gains and
 * changes and holders, as the stand-in computes them from its changes and the market data.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationDetailTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Opens the detail for id and waits for the loading bar to go, so the list holds the fetched
	 * detail.
	 */
	private CombinationDetailActivity open(long id) throws Exception {
		Intent intent = new Intent(context, CombinationDetailActivity.class).putExtra("CombinationInfo", CombinationSteps.info(id));
		CombinationDetailActivity detail = Robolectric.buildActivity(CombinationDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		return detail;
	}

	/**
	 * The text of the TextView with the given id in a row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsPositionsPieGainsAndHolders() throws Exception {
		backend.logIn("13800000003");
		CombinationSteps.loadStockBase();
		CombinationDetailActivity activity = open(1);
		ListView list = (ListView) activity.findViewById(R.id.list_combination_detail);
		// gain, titles, logic, holding heads, 4 stocks, pie, gain title and curve
		assertEquals(12, list.getAdapter().getCount());
		CombinationDetail detail = CombinationSteps.detail(1);
		CombinationInfo info = detail.getCombinationInfo();
		// Rows are found by their text, so these checks don't depend on row order.
		View gain = row(list, R.id.tv_combination_name, "高股息稳健");
		assertEquals(info.getGainText(), text(gain, R.id.tv_cur_gain));
		assertEquals("目标 15.00%", text(gain, R.id.tv_target_gain));
		assertEquals("买入高股息的银行和公用事业股，长期持有。", text(row(list, R.id.tv_combination_admin, "价值老张"), R.id.tv_combination_logic));
		// Cash plus each shown weight, parsed from e.g. "25.00%" to 0.25, must come to 1 within
		// 1e-3, allowing for percents rounded to two decimals.
		float weights = detail.getCashPercent();
		for (String code : new String[] {"601398", "600036", "600900", "601318"}) {
			weights += Float.parseFloat(text(row(list, R.id.tv_stock_code, code), R.id.tv_hold_percent).replace("%", "")) / 100;
		}
		assertEquals(1, weights, 1e-3);

		// the curve is drawn against the benchmark once its candles are in
		waitFor(() -> {
			// The list is laid out on each poll, so its children show the current rows.
			layout(list);
			return list.getChildAt(11).findViewById(R.id.layout_line).getVisibility() == View.VISIBLE;
		});
		// Child 9 is the pie; its click passes three industries to the industry screen.
		list.getChildAt(9).findViewById(R.id.stock_favorite_industry).performClick();
		Intent pie = shadowOf(activity).getNextStartedActivity();
		assertEquals(StockFavoriteIndustryActivity.class.getName(), pie.getComponent().getClassName());
		assertEquals(3, ((List<?>) pie.getSerializableExtra("intent_flag_data")).size());

		// Child 10, the gain title, opens the gain history built from the detail's intent.
		list.getChildAt(10).performClick();
		HistoryGainActivity gains = Robolectric.buildActivity(HistoryGainActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		XListView gainList = (XListView) gains.findViewById(R.id.list);
		// the list's header, the title row and its footer
		assertEquals(detail.getGainRecords().size(), gainList.getAdapter().getCount() - 3);
		// Position 2 is the first record after the header and title rows, and shows the date of
		// the first stored record.
		assertEquals(TimeUtils.formatDate(detail.getGainRecords().get(0).getTime()),
				text(gainList.getAdapter().getView(2, null, gainList), R.id.tv_time));
		// Child 3 opens the change history.
		list.getChildAt(3).performClick();
		HistoryChangesActivity changes = Robolectric.buildActivity(HistoryChangesActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView changeList = (ListView) changes.findViewById(R.id.list);
		// the two changes, newest first: a title and the stocks that changed each
		assertEquals(2 + 4 + 3, changeList.getAdapter().getCount() - 2);
		assertEquals("建仓", text(row(changeList, R.id.tv_stock_name, "中国平安"), R.id.tv_flag));
		// Clicking the first change row opens the stock named in that row.
		View first = changeList.getChildAt(2);
		changeList.performItemClick(first, 2, 0);
		assertEquals(text(first, R.id.tv_stock_name), shadowOf(changes).getNextStartedActivity().getStringExtra("intent_flag_stockname"));

		// The holders screen is built directly from the detail's industries and change history.
		Intent holders = new Intent(context, DetailHoldersActivity.class).putExtra("current_holders", detail.getIndustries())
				.putExtra("history_changes", detail.getChangeHistory());
		DetailHoldersActivity holdersActivity = Robolectric.buildActivity(DetailHoldersActivity.class, holders).setup().get();
		ListView holderList = (ListView) holdersActivity.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.list);
		// 银行, 公用事业 and 保险 with their stocks
		assertEquals(3 + 4, holderList.getAdapter().getCount() - 2);
		// Prices load after the list shows, so the row is polled until 600036 shows 29.88.
		waitFor(() -> text(row(holderList, R.id.tv_stock_code, "600036"), R.id.tv_cur_price).equals("现价 29.88"));
		View holder = row(holderList, R.id.tv_stock_code, "600036");
		holderList.performItemClick(holder, holderList.getPositionForView(holder), 0);
		assertEquals("600036", shadowOf(holdersActivity).getNextStartedActivity().getStringExtra("intent_flag_stockcode"));
	}

	/**
	 * Asserts that the candle request for code succeeds, then parses the answer CombinationSteps
	 * kept.
	 */
	private List<KLineData2> kline(String code) throws Exception {
		assertTrue(call(c -> new StockClient(context).requestKLine(code, 1, 0, 0, Long.MAX_VALUE, c)));
		return KLineData2.fromResponse(answer, context);
	}

	@Test
	public void gainsFollowTheClosesOfThePositions() throws Exception {
		backend.logIn("13800000004");
		// 新能源先锋 bought 50% 宁德时代 and 40% 比亚迪 on 2024-02-26 and kept 10% in cash
		CombinationDetail detail = CombinationSteps.detail(2);
		List<KLineData2> catl = kline("300750");
		List<KLineData2> byd = kline("002594");
		ArrayList<GainRecord> gains = detail.getGainRecords();
		// The gains cover the last gains.size() candles, so first is the index of the buying day.
		int first = catl.size() - gains.size();
		assertEquals("2024-02-26", new java.text.SimpleDateFormat("yyyy-MM-dd").format(catl.get(first).getTime()));
		for (int i = 0; i < gains.size(); i++) {
			// Each gain is 0.5 and 0.4 times each stock's close over its buying-day close, plus
			// 0.1 cash, minus 1. For example, closes up 10% and unchanged give 0.55 + 0.4 + 0.1 −
			// 1 = 0.05.
			double expected = 0.5 * catl.get(first + i).getClosePrice() / catl.get(first).getClosePrice()
					+ 0.4 * byd.get(first + i).getClosePrice() / byd.get(first).getClosePrice() + 0.1 - 1;
			assertEquals(expected, gains.get(i).getGain(), 1e-5);
		}
		int last = gains.size() - 1;
		// The day's gain is the ratio of the last two growth factors minus one, e.g. 1.05 / 1.02 −
		// 1 ≈ 0.0294.
		assertEquals((1 + gains.get(last).getGain()) / (1 + gains.get(last - 1).getGain()) - 1,
				detail.getCombinationInfo().getTodayGain(), 1e-5);
		// its deadline has passed
		assertEquals(CombinationInfo.RUNNING_FLAG_OVER, detail.getCombinationInfo().getRunningFlag());
		assertEquals("已结束", detail.getCombinationInfo().getRestTimeText());
	}
}
