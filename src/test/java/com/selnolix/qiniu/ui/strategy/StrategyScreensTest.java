/*
 * Drives the strategy screens after the catalogue has been synced to the phone for a logged-in
 * user. The group list leads to a group's strategies, and a strategy leads to its paged stock
 * list. The more-strategies screen lists the whole catalogue, and adding a strategy puts it into
 * the user's system, which the server keeps as well. Most screens are built from the intent the
 * previous one started, so each step also checks the extras passed along.
 */
package com.selnolix.qiniu.ui.strategy;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.strategy.StrategyCatalog;
import com.selnolix.qiniu.db.strategy.StrategyItemDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Strategies: the catalogue's groups, a group's strategies with their info, a strategy's stocks page by page, more
 * strategies, and the user's strategy system, all from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyScreensTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void syncCatalogue() throws Exception {
		backend.logIn("13800000001");
		// Sync set 128 fills StrategyCatalog. Its six entries mark the sync as done, and every
		// test starts from them.
		RequestManager.getInstance(context).send(new SyncRequest(context, 128), null);
		waitFor(() -> new StrategyCatalog(context).getAll().size() == 6);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pops the next activity this screen started, as recorded by Robolectric's shadow.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Measures and lays out the list at 480 by 2000 pixels so it creates child views, which
	 * getChildAt needs. position is a child index, which matches the adapter position only while
	 * the list shows its top.
	 */
	private static String info(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return ((TextView) list.getChildAt(position).findViewById(R.id.textview_info)).getText().toString();
	}

	@Test
	public void catalogueLeadsToAStrategysStocks() throws Exception {
		StrategyGroupConfigActivity config = open(StrategyGroupConfigActivity.class, new Intent(context, StrategyGroupConfigActivity.class));
		ListView groups = (ListView) config.findViewById(R.id.listview_user_strategy_group);
		// The six catalogue entries fall into two groups. The first group is 价值选股, with three
		// strategies.
		assertEquals(2, groups.getAdapter().getCount());
		groups.performItemClick(null, 0, 0);

		StrategyActivity strategies = open(StrategyActivity.class, next(config));
		assertEquals("价值选股", ((TextView) strategies.findViewById(R.id.finance_actionbar_title)).getText().toString());
		ListView list = (ListView) strategies.findViewById(R.id.listview_user_strategy_catlog);
		assertEquals(3, list.getAdapter().getCount());
		// The info text joins the stock count and the change, and it is filled in after the screen
		// opens, so it is polled.
		waitFor(() -> "13只 -0.84%".equals(info(list, 0)));
		list.performItemClick(null, 0, 0);

		StrategyStockListActivity stocks = open(StrategyStockListActivity.class, next(strategies));
		assertEquals("市盈率低于30", ((TextView) stocks.findViewById(R.id.finance_actionbar_title)).getText().toString());
		// The stock list fills ten at a time: loadStocks adds the remaining three of 13, and
		// refreshStocks goes back to the first ten. The stocks field is read directly.
		waitFor(() -> stocks.stocks.size() == 10);
		stocks.loadStocks();
		waitFor(() -> stocks.stocks.size() == 13);
		stocks.refreshStocks();
		waitFor(() -> stocks.stocks.size() == 10);
	}

	@Test
	public void strategyIsAddedToTheUsersSystem() throws Exception {
		// Strategy 2 is opened directly by id and name, skipping the catalogue screens.
		Intent intent = new Intent(context, StrategyStockListActivity.class).putExtra("intent_flag_strategy_id", 2L)
				.putExtra("intent_flag_strategy_name", "破净股");
		StrategyStockListActivity stocks = open(StrategyStockListActivity.class, intent);
		View add = stocks.findViewById(R.id.stock_trade_detail_btn_optional_first);
		add.performClick();
		// Once the strategy is added, the add button hides.
		assertEquals(View.GONE, add.getVisibility());

		MyStrategySystemActivity system = open(MyStrategySystemActivity.class, new Intent(context, MyStrategySystemActivity.class));
		ListView list = (ListView) system.findViewById(R.id.user_strategy_system_listview);
		// The system holds only the one strategy added here, whose info shows four stocks.
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> "4只 -0.37%".equals(info(list, 0)));

		// The system is kept on the stand-in too: a phone without it gets it back from the sync.
		StrategyItemDao dao = new StrategyItemDao(context);
		// The strategy is deleted locally, and sync set 512 must bring it back from the server.
		dao.delete(2);
		RequestManager.getInstance(context).send(new SyncRequest(context, 512), null);
		waitFor(() -> dao.contains(2));
	}

	@Test
	public void moreStrategiesListTheCatalogue() throws Exception {
		StrategyMoreActivity more = open(StrategyMoreActivity.class, new Intent(context, StrategyMoreActivity.class));
		ListView list = more.getListView();
		assertEquals(6, list.getAdapter().getCount());
		// Position 5 is the sixth and last entry. Its id and name go into the stock-list intent.
		list.performItemClick(null, 5, 5);
		Intent intent = next(more);
		assertEquals(6L, intent.getLongExtra("intent_flag_strategy_id", 0));
		assertEquals("振幅大于3%", intent.getStringExtra("intent_flag_strategy_name"));
	}

	@Test
	public void tipIsShownOnce() throws Exception {
		// The tip panel shows only on the first open. The second screen hides it, so the first
		// open leaves a record that outlives that activity.
		MyStrategySystemActivity first = open(MyStrategySystemActivity.class, new Intent(context, MyStrategySystemActivity.class));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tip_panel).getVisibility());
		MyStrategySystemActivity second = open(MyStrategySystemActivity.class, new Intent(context, MyStrategySystemActivity.class));
		assertEquals(View.GONE, second.findViewById(R.id.tip_panel).getVisibility());
	}
}
