/*
 * Opens StockTradeDetailActivity the way other screens do, through code and name extras, and
 * checks what its three-row list loads. The quote row gives the price; the chart row has the
 * minute and daily lines; the company row has margin data, research reports and other holders.
 * Further tests cover an index, whose list adds rising and falling stocks and hides the favourite
 * button, and an unknown code, for which the backend's error text is shown. Clicks inside the rows
 * start other screens. These are read off the shadow and, where their content matters, built from
 * the started intent.
 */
package com.selnolix.qiniu.ui.stock;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chart.KLineChart;
import com.selnolix.qiniu.chart.MinuteLine;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stock's or an index's detail, opened as the lists open it, with its quote, charts and company data from the
 * stand-in, the other users holding the stock and the margin rankings it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTradeDetailActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * The name extra is the same for every code passed. The unknown-code test relies on the code
	 * alone.
	 */
	private static StockTradeDetailActivity open(String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockTradeDetailActivity.class);
		intent.putExtra("intent_flag_stockcode", code);
		intent.putExtra("intent_flag_stockname", "贵州茅台");
		return Robolectric.buildActivity(StockTradeDetailActivity.class, intent).setup().get();
	}

	@Test
	public void showsQuoteChartsAndCompanyData() throws Exception {
		StockTradeDetailActivity activity = open("600519");
		ListView list = (ListView) activity.findViewById(R.id.stock_detail_list);
		// The three adapter rows are the quote, the charts and the company details, in that order.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Each row is built by calling getView directly, not taken from the list's laid-out
		// children, and these views are used for the rest of the test.
		View baseInfo = list.getAdapter().getView(0, null, list);
		View chart = list.getAdapter().getView(1, null, list);
		View details = list.getAdapter().getView(2, null, list);
		// The quote's price text is the value both charts' latest points are compared with, after
		// formatting them to two decimals.
		String price = ((TextView) baseInfo.findViewById(R.id.stock_price)).getText().toString();

		MinuteLine minutes = (MinuteLine) chart.findViewById(R.id.minute_chart);
		// 241 minute points, indices 0 to 240. The last one must match the current price.
		waitFor(() -> minutes.getData().size() == 241);
		assertEquals(price, String.format("%.2f", minutes.getData().get(240).getPrice()));

		// daily_line switches to the K-line chart. Its last close, again formatted to two
		// decimals, must match the quote.
		chart.findViewById(R.id.daily_line).performClick();
		KLineChart kLine = (KLineChart) chart.findViewById(R.id.kline_chart);
		waitFor(() -> kLine.getLastItem() != null);
		assertEquals(View.VISIBLE, kLine.getVisibility());
		assertEquals(price, String.format("%.2f", kLine.getLastItem().getClosePrice()));

		minutes.performClick();
		assertEquals(StockChartDetailActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// go_dimensionView passes the stock code under the extra "stock_code".
		baseInfo.findViewById(R.id.go_dimensionView).performClick();
		assertEquals("600519", shadowOf(activity).getNextStartedActivity().getStringExtra("stock_code"));

		TextView company = (TextView) details.findViewById(R.id.stock_company_name);
		TextView rzye = (TextView) details.findViewById(R.id.stock_rzye);
		// The company name and the financing balance arrive after the row is built, so non-empty
		// text is all that is awaited.
		waitFor(() -> company.getText().length() > 0 && rzye.getText().length() > 0);
		// 研报: its reports only, five of its six, and the more-link opens all of them.
		ViewGroup reports = (ViewGroup) details.findViewById(R.id.list_content);
		waitFor(() -> reports.getChildCount() == 5);
		assertTrue(((TextView) reports.getChildAt(4).findViewById(R.id.news_title)).getText().toString().startsWith("贵州茅台："));
		details.findViewById(R.id.list_item_more).performClick();
		ListView all = (ListView) Robolectric.buildActivity(StockTradeDetailReportActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.report_list);
		// The report screen is built from the started intent, and its list must count all six
		// reports.
		waitFor(() -> rows(all) == 6);
	}

	@Test
	public void showsWhoElseHoldsItAndTheMarginRankings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// other is the first user's uin. The second user must see that user among the stock's
		// holders.
		int other = backend.logIn("13800000031");
		FavoriteStockDao favorites = new FavoriteStockDao(context);
		favorites.addFavorite("600519");
		// syncFavorites sends the local add to the server, and isChanged turning false marks that
		// as done.
		StockFavouriteActivity.syncFavorites(context, null);
		waitFor(() -> !favorites.isChanged());
		// The test logs in as the second user and removes 600519 from the local store, so the
		// current user is not also counted as a holder.
		backend.logIn("13800000032");
		favorites.removeFavorite("600519");

		StockTradeDetailActivity activity = open("600519");
		ListView list = (ListView) activity.findViewById(R.id.stock_detail_list);
		waitFor(() -> list.getAdapter() != null);
		View details = list.getAdapter().getView(2, null, list);
		ViewGroup users = (ViewGroup) details.findViewById(R.id.stock_favorite_users);
		waitFor(() -> users.getChildCount() == 1);
		users.getChildAt(0).performClick();
		Intent othersIntent = shadowOf(activity).getNextStartedActivity();
		// The holder row opens that user's favourites, keyed by the uin passed as a long extra.
		assertEquals(other, othersIntent.getLongExtra("intent_flag_uin", 0));
		StockOthersFavoriteActivity others = Robolectric.buildActivity(StockOthersFavoriteActivity.class, othersIntent)
				.setup().get();
		ListView othersList = (ListView) others.findViewById(R.id.stock_favorite_listview);
		waitFor(() -> othersList.getAdapter().getCount() == 1);

		details.findViewById(R.id.stock_rz_list).performClick();
		StockRZRQActivity margin = Robolectric.buildActivity(StockRZRQActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView marginList = (ListView) margin.findViewById(R.id.quotations_content_list);
		// More than ten rows means the ranking has filled. The title shows the list opened from
		// stock_rz_list is the 融资余额 ranking.
		waitFor(() -> marginList.getAdapter().getCount() > 10);
		assertEquals("融资余额", ((TextView) margin.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void showsAnIndexWithItsMostRisenAndFallenStocks() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockTradeDetailActivity.class);
		intent.putExtra("intent_flag_stockcode", "399001");
		intent.putExtra("intent_flag_stockname", "深证成指");
		// Stock type 1 opens the screen as an index.
		intent.putExtra("intent_flag_stocktype", 1);
		StockTradeDetailActivity activity = Robolectric.buildActivity(StockTradeDetailActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.stock_detail_list);
		// Three fixed rows plus seven stocks, first ordered so that item 3 is the top riser.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 7);
		String mostRisen = ((StockTradeInfo) list.getAdapter().getItem(3)).getCode();
		// stock_led_down_list switches to the fallers. With the same seven stocks, the former top
		// riser lands last, at position 9.
		list.getAdapter().getView(2, null, list).findViewById(R.id.stock_led_down_list).performClick();
		waitFor(() -> mostRisen.equals(((StockTradeInfo) list.getAdapter().getItem(9)).getCode()));
		// An index gets no favourite button.
		assertEquals(View.GONE, activity.findViewById(R.id.stock_favorite).getVisibility());
	}

	@Test
	public void unknownCodeShowsTheBackEndsError() throws Exception {
		// 999999 makes the backend answer with an error, and its message is shown as-is in
		// error_text.
		StockTradeDetailActivity activity = open("999999");
		TextView error = (TextView) activity.findViewById(R.id.error_text);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("没有该股票", error.getText().toString());
	}
}
