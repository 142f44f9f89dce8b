/*
 * Opens QuotationsCenterActivity, waits for the index list and the risen and fallen stock list to
 * load, and checks that the ranked stocks and the indexes open StockTradeDetailActivity with the
 * right code, while a section header opens nothing.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The quotations centre: the market's indexes and the CSI 300's most risen and most fallen stocks, against the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotationsCentreTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void theIndexesAndTheRankedStocksOpenTheirDetail() throws Exception {
		QuotationsCenterActivity activity = Robolectric.buildActivity(QuotationsCenterActivity.class).setup().get();
		ListView indexes = (ListView) activity.findViewById(R.id.index_list_view);
		XListView stocks = (XListView) activity.findViewById(R.id.quotations_content_list);
		// The index list: its header and the four indexes; the stocks: a header and five stocks for each side.
		waitFor(() -> indexes.getAdapter().getCount() == 5 && rows(stocks) == 12);
		// Index position 0 is the header, so the four indexes sit at 1 to 4, the last being the
		// CSI 300.
		assertEquals("上证指数", ((StockIndex) indexes.getItemAtPosition(1)).getName());
		assertEquals("沪深300", ((StockIndex) indexes.getItemAtPosition(4)).getName());

		// Position 2 is the first risen stock, after the list header and the risen header;
		// position 8 is the first fallen stock, after the second header at 7.
		StockTradeInfo mostRisen = (StockTradeInfo) stocks.getItemAtPosition(2);
		StockTradeInfo mostFallen = (StockTradeInfo) stocks.getItemAtPosition(8);
		// StockTradeInfo's own ordering must put the top riser before the top faller.
		assertTrue(mostRisen.compareTo(mostFallen) < 0);
		stocks.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StockTradeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mostRisen.getCode(), intent.getStringExtra("intent_flag_stockcode"));
		stocks.performItemClick(null, 7, 7); // the most fallen stocks' header opens nothing
		// getNextStartedActivity gives null because the header tap started nothing and the earlier
		// intent was already taken.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		indexes.performItemClick(null, 4, 4);
		intent = shadowOf(activity).getNextStartedActivity();
		// The index opens with its code and a stock type of 1, distinct from the default 0 given
		// to getIntExtra.
		assertEquals("399300", intent.getStringExtra("intent_flag_stockcode"));
		assertEquals(1, intent.getIntExtra("intent_flag_stocktype", 0));
	}
}
