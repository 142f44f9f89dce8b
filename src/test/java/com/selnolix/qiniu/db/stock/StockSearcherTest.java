/*
 * Checks StockSearcher against the stock list loaded from the test back end, and checks
 * SearchHistoryStore on its own. codes() turns each result into a code/type string, so the type 0
 * and type 1 entries sharing code 000001 show up as two results.
 */
package com.selnolix.qiniu.db.stock;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.SearchHistoryStore;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock search and its history: codes match from their start and names anywhere, indexes only when asked for; the
 * history keeps a stock once, newest first, until cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearcherTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	private static List<String> codes(List<SearchStockInfo> stocks) {
		List<String> codes = new ArrayList<String>();
		for (SearchStockInfo stock : stocks) {
			codes.add(stock.getCode() + "/" + stock.getType());
		}
		return codes;
	}

	@Test
	public void matchesCodeStartsAndNameParts() throws Exception {
		// FavoriteStore.load needs an Activity and fills the store off the test thread; waiting
		// for one known name makes the searches run on loaded data.
		FavoriteStore.load(Robolectric.setupActivity(Activity.class));
		waitFor(() -> new FavoriteStore(context).getStockName("600519") != null);
		// A code query matches from the start of the code; the four results come in code order.
		assertEquals(List.of("600036/0", "600276/0", "600519/0", "600900/0"), codes(new StockSearcher(context, true).search("600")));
		// A name query matches anywhere in the name.
		assertEquals(List.of("000001/0", "601318/0"), codes(new StockSearcher(context, true).search("平安")));
		// With false, the search also returns the type 1 entry for code 000001.
		assertEquals(List.of("000001/0", "000001/1"), codes(new StockSearcher(context, false).search("000001")));
		// A blank query returns an empty list.
		assertTrue(new StockSearcher(context, true).search(" ").isEmpty());
	}

	@Test
	public void historyKeepsAStockOnceNewestFirst() throws Exception {
		SearchHistoryStore history = new SearchHistoryStore(context);
		history.save("600519", "贵州茅台", 0);
		// The short sleeps keep the three saves apart in time.
		Thread.sleep(2);
		history.save("000001", "上证指数", 1);
		Thread.sleep(2);
		history.save("600519", "贵州茅台", 0);
		// Saving 600519 again moves it to the front instead of adding a second entry.
		assertEquals(List.of("600519/0", "000001/1"), codes(history.getCachedStocks()));
		history.clearAll();
		assertTrue(history.getCachedStocks().isEmpty());
	}
}
