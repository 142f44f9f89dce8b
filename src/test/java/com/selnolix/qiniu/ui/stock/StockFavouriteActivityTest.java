/*
 * Tests StockFavouriteActivity for a logged-in user. The search it opens adds a stock, the list
 * shows that stock with its quote, and deleting removes it. Each change is compared between the
 * local FavoriteStockDao and the server's answer to requestUserFavorites. A second test joins a
 * stock group from StockGroupSearchActivity and reads the groups back through GroupManager. The
 * answer helper turns the callback APIs into a blocking call, and search builds a search screen
 * from the intent the favourites screen started.
 */
package com.selnolix.qiniu.ui.stock;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.manager.GroupManager;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.search.StockGroupSearchActivity;
import com.selnolix.qiniu.ui.search.StockSearchActivity;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite stocks, opened as the Me tab opens them: added from the stock search, listed with quotes, removed,
 * kept by the stand-in; and a stock group joined from the groups' search.
 */
@RunWith(RobolectricTestRunner.class)
public class StockFavouriteActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	private static List<String> answer(java.util.function.Consumer<ResponseCallback> call) throws Exception {
		final List<String> codes = new ArrayList<String>();
		// A one-element array lets the anonymous callback set a flag that the polling lambda can
		// read, because captured locals must be effectively final.
		final boolean[] done = {false};
		call.accept(new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				codes.addAll((List<String>) object);
				done[0] = true;
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				throw new AssertionError(errorString);
			}
		});
		waitFor(() -> done[0]);
		return codes;
	}

	/**
	 * Builds the search screen from the started intent and waits for 600036's name in
	 * FavoriteStore, so the query has names to match. It then types the query and returns the
	 * results list.
	 */
	private ListView search(Class<? extends android.app.Activity> type, Intent intent, String text) throws Exception {
		android.app.Activity search = Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> new FavoriteStore(context).getStockName("600036") != null);
		((EditText) search.findViewById(R.id.search_stock)).setText(text);
		return (ListView) search.findViewById(R.id.all_stock_list);
	}

	@Test
	public void addsFromSearchListsWithQuotesRemovesAndSyncs() throws Exception {
		final int uin = backend.logIn("13800000021");
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<StockFavouriteActivity> controller = Robolectric.buildActivity(StockFavouriteActivity.class)
				.setup();
		StockFavouriteActivity favourites = controller.get();
		// A fresh user has no favourites, so the empty view is visible.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.favorite_empty).getVisibility());

		favourites.findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(favourites).getNextStartedActivity();
		assertEquals(StockSearchActivity.class.getName(), intent.getComponent().getClassName());
		ListView results = search(StockSearchActivity.class, intent, "招商");
		results.getAdapter().getView(0, null, results).findViewById(R.id.stock_add).performClick();
		FavoriteStockDao dao = new FavoriteStockDao(context);
		// The test waits for isChanged to turn false after the add, then reads the server's list
		// to confirm it holds 600036.
		waitFor(() -> dao.isFavorite("600036") && !dao.isChanged());
		assertEquals(List.of("600036"), answer(c -> RequestManager.getInstance(context).requestUserFavorites(4096, uin, c)));

		// The list is checked only after a pause and resume, which is when it shows the stock
		// added on the search screen.
		controller.pause().resume();
		ListView list = (ListView) favourites.findViewById(R.id.stock_favorite_listview);
		waitFor(() -> list.getAdapter().getCount() == 1
				&& "招商银行".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.stock_name))
				.getText().toString()));
		list.performItemClick(null, 0, 0);
		assertEquals("招商银行", shadowOf(favourites).getNextStartedActivity().getStringExtra("intent_flag_stockname"));
		// Delete empties the list at once. The server is checked only after isChanged turns false
		// again.
		list.getAdapter().getView(0, null, list).findViewById(R.id.stock_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> !dao.isChanged());
		assertEquals(List.of(), answer(c -> RequestManager.getInstance(context).requestUserFavorites(4096, uin, c)));

		// Three quick adds, each synced at once: both sides keep all three.
		ListView banks = search(StockSearchActivity.class, intent, "银行");
		// Three adds in a row from the "银行" results, positions 0 to 2, with no wait between them.
		// Both the DAO and the server must end with three codes, so none may be lost to
		// overlapping syncs.
		for (int i = 0; i < 3; i++) {
			banks.getAdapter().getView(i, null, banks).findViewById(R.id.stock_add).performClick();
		}
		waitFor(() -> !dao.isChanged());
		assertEquals(3, dao.getFavorites().size());
		assertEquals(3, answer(c -> RequestManager.getInstance(context).requestUserFavorites(4096, uin, c)).size());
	}

	@Test
	public void joinsAStockGroup() throws Exception {
		backend.logIn("13800000022");
		StockFavouriteActivity favourites = Robolectric.buildActivity(StockFavouriteActivity.class).setup().get();
		favourites.findViewById(R.id.btn_groups).performClick();
		Intent intent = shadowOf(favourites).getNextStartedActivity();
		assertEquals(StockGroupSearchActivity.class.getName(), intent.getComponent().getClassName());
		// Searching by the code 600519 puts that stock first. Its add button joins the group, and
		// stock_add_succeed becomes visible once that is done.
		ListView results = search(StockGroupSearchActivity.class, intent, "600519");
		results.getAdapter().getView(0, null, results).findViewById(R.id.stock_add).performClick();
		waitFor(() -> results.getAdapter().getView(0, null, results).findViewById(R.id.stock_add_succeed)
				.getVisibility() == View.VISIBLE);
		// loadGroups must return the single code just joined.
		assertEquals(List.of("600519"), answer(c -> GroupManager.getInstance(context).loadGroups(c)));
	}
}
