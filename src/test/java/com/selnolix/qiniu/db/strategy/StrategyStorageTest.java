/*
 * Checks strategy data against the back end set up by the Backend rule. A SyncRequest for data set
 * 128 stores the strategy groups and catalogue on the phone. A sync for 512 with type 25 added
 * uploads the user's strategy system, and a plain 512 sync brings it back. Two network calls fetch
 * strategy summaries and the stocks a strategy picks. sync() builds the request, sends it through
 * RequestManager and blocks until either callback sets a result, so a failure only shows in the
 * later assertions.
 */
package com.selnolix.qiniu.db.strategy;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.bean.StrategyStockItem;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.NetworkApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockListApi;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Strategies: the catalogue and the user's strategy system kept on the phone from the sync call, the system kept on
 * the stand-in too; a strategy picks the stocks of the market data whose field is in its range.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyStorageTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	private void sync(SyncRequest request) throws Exception {
		AtomicReference<Object> done = new AtomicReference<Object>();
		request.build();
		RequestManager.getInstance(context).send(request, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				done.set(object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				// The error text is stored so the wait ends on failure as well as on success.
				done.set(errorString);
			}
		});
		waitFor(() -> done.get() != null);
	}

	@Test
	public void catalogueIsStoredFromTheSync() throws Exception {
		sync(new SyncRequest(context, 128));
		// Column 0 is the group id and column 1 its name; the first group is expected to hold
		// three strategies.
		Cursor groups = new StrategyGroupDao(context).queryAll();
		assertEquals(2, groups.getCount());
		groups.moveToFirst();
		assertEquals("价值选股", groups.getString(1));
		// Column 2 of the catalogue holds the strategy name.
		Cursor strategies = new StrategyCatalog(context).queryByGroup(groups.getLong(0));
		assertEquals(3, strategies.getCount());
		strategies.moveToFirst();
		assertEquals("市盈率低于30", strategies.getString(2));
	}

	@Test
	public void strategySystemIsKeptOnTheStandIn() throws Exception {
		backend.logIn("13800000001");
		StrategyItemDao system = new StrategyItemDao(context);
		// Strategies 5 and 2 are added in that order, and the restored list keeps that order.
		system.add(5, "接近52周高点");
		system.add(2, "破净股");
		// addType(25) makes this sync upload the local system. Deleting both entries afterwards
		// leaves only the back end's copy for the next sync to bring back.
		sync(new SyncRequest(context, 512).addType(25));
		system.delete(5);
		system.delete(2);

		sync(new SyncRequest(context, 512));
		List<StrategyItem> items = system.getAll();
		assertEquals(2, items.size());
		assertEquals(5, items.get(0).getId());
		assertEquals("破净股", items.get(1).getName());
	}

	@Test
	public void strategyPicksTheStocksInItsRange() throws Exception {
		AtomicReference<Object> info = new AtomicReference<Object>();
		AtomicReference<Object> stocks = new AtomicReference<Object>();
		// The ids are sent as a comma-separated string with a trailing comma; the answer is a map
		// keyed by Long id.
		NetworkApi.getInstance(context).requestStrategyInfo("1,2,", callback(info));
		// Asks for strategy 2's stocks from offset 0, ten at most. Both calls run at once, and the
		// test waits for both results.
		new StockListApi(context).requestStrategyStocks(2, 0, 10, callback(stocks));
		waitFor(() -> info.get() != null && stocks.get() != null);

		Map<?, ?> infos = (Map<?, ?>) info.get();
		// Strategy 1's summary text joins a stock count and a percentage change.
		assertEquals("13只 -0.84%", ((StrategyItem) infos.get(1L)).getInfoText());
		List<?> picked = (List<?>) stocks.get();
		assertEquals(4, picked.size());
		// 破净股: price to book value below 1, lowest first.
		assertEquals("000001", ((StrategyStockItem) picked.get(0)).getStock().getCode());
		assertEquals("0.42", ((StrategyStockItem) picked.get(0)).getValueText());
	}

	/**
	 * Stores either the answer or the error text, so a failed call still ends the wait and then
	 * fails on a cast or an assertion.
	 */
	private static ResponseCallback callback(AtomicReference<Object> result) {
		return new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				result.set(object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				result.set(errorString);
			}
		};
	}
}
