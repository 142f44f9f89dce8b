/*
 * Checks the favourite stocks' sync through FavoriteStockDao and SyncRequest. RequestManager both
 * sends the sync and reads back the list the back end keeps for a user. Each test logs in its own
 * account through the Backend rule. sync(true) uploads local changes and sync(false) only fetches;
 * both block until the success callback has run.
 */
package com.selnolix.qiniu.model.sync;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The favourite stocks' sync (data set 4096): a changed list is uploaded and kept by the back end, a device without
 * it gets the back end's, and a fetch does not take over local changes not uploaded yet.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	private void sync(boolean upload) throws Exception {
		SyncRequest request = new SyncRequest(context, SyncRequest.FAVORITE_STOCKS);
		if (upload) {
			// Adding the data set as a type is what makes the request upload; without it the sync
			// only fetches.
			request.addType(SyncRequest.FAVORITE_STOCKS);
		}
		request.build();
		// A one-element array lets the anonymous callback set a flag that the waiting lambda can
		// read.
		final boolean[] done = {false};
		RequestManager.getInstance(context).send(request, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				done[0] = true;
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				throw new AssertionError(errorString);
			}
		});
		waitFor(() -> done[0]);
	}

	@SuppressWarnings("unchecked")
	private List<String> backEndList(int uin) throws Exception {
		final Object[] answer = {null};
		// Reads the list that data set 4096 holds for this user on the back end.
		RequestManager.getInstance(context).requestUserFavorites(4096, uin, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				answer[0] = object;
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				throw new AssertionError(errorString);
			}
		});
		waitFor(() -> answer[0] != null);
		return (List<String>) answer[0];
	}

	private static List<String> codes(FavoriteStockDao dao) {
		List<String> codes = new ArrayList<String>();
		for (StockInfo stock : dao.getFavorites()) {
			codes.add(stock.getCode());
		}
		return codes;
	}

	@Test
	public void changesAreUploadedAndANewDeviceGetsThem() throws Exception {
		int uin = backend.logIn("13800000011");
		FavoriteStockDao dao = new FavoriteStockDao(context);
		dao.addFavorite("600519");
		Thread.sleep(2);
		dao.addFavorite("000001");
		sync(true);
		// The back end returns the two codes with 000001, the later add, first.
		assertEquals(Arrays.asList("000001", "600519"), backEndList(uin));
		// A successful upload clears the dao's changed flag.
		assertFalse(dao.isChanged());

		// Deleting the database file acts as a new device on the same account: the new dao starts
		// empty and the fetch fills it.
		context.deleteDatabase("favorite_stock.db");
		dao = new FavoriteStockDao(context);
		sync(false);
		assertEquals(Arrays.asList("000001", "600519"), codes(dao));
	}

	@Test
	public void aFetchKeepsLocalChangesNotUploaded() throws Exception {
		int uin = backend.logIn("13800000012");
		FavoriteStockDao dao = new FavoriteStockDao(context);
		dao.addFavorite("600519");
		sync(true);
		// These changes are not uploaded, so the fetch must leave 600036 in place of 600519
		// locally while the back end still holds 600519.
		dao.removeFavorite("600519");
		dao.addFavorite("600036");
		sync(false);
		assertEquals(Arrays.asList("600036"), codes(dao));
		assertEquals(Arrays.asList("600519"), backEndList(uin));
	}
}
