/*
 * Walks StockSearchActivity through its list states. Before any search, the list holds the
 * most-searched stocks under a header. Typing filters it to matches by code or by name. Tapping a
 * match starts StockTradeDetailActivity and records the stock. Clearing the input shows the
 * history, whose clear-all control empties the list. Stock names come from FavoriteStore, which
 * must be filled before the typed searches are checked.
 */
package com.selnolix.qiniu.ui.search;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stock search: the stocks most searched while there is no history, results by code or name, a result opening
 * the stock's detail and going into the history.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearchActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Reads the header text of row 0, where the list labels what it holds. The header is a row of
	 * its own, so the items start at position 1.
	 */
	private static String title(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.history_search_stock_title))
				.getText().toString();
	}

	@Test
	public void searchesByCodeOrNameWithHistory() throws Exception {
		StockSearchActivity search = Robolectric.setupActivity(StockSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.all_stock_list);
		// A count of 4 rows is the signal that the most-searched list has arrived.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("热门股票", title(list));
		// Waiting for 600519's name in FavoriteStore keeps the typed searches below from running
		// against an empty store.
		waitFor(() -> new FavoriteStore(search).getStockName("600519") != null);

		EditText input = (EditText) search.findViewById(R.id.search_stock);
		input.setText("600519");
		// Both the code 600519 and the name 茅台 narrow the list to a single row, which the click
		// then opens.
		assertEquals(1, list.getAdapter().getCount());
		input.setText("茅台");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(StockTradeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("600519", detail.getStringExtra("intent_flag_stockcode"));

		input.setText("");
		assertEquals("搜索历史", title(list));
		// Item 1 is the first history entry, directly under the header at 0.
		assertEquals("贵州茅台", ((SearchStockInfo) list.getAdapter().getItem(1)).getName());
		// clean_all_history sits in the header view. After it, the list has no rows at all, header
		// included.
		list.getAdapter().getView(0, null, list).findViewById(R.id.clean_all_history).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}
}
