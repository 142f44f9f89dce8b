package com.selnolix.qiniu.ui.combination;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Combinations made and read through the app's CombinationApi and models, as the user last logged in.
 */
public class CombinationSteps {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The data of the last call's answer. */
	static Object answer;

	/** Makes a call and waits for its answer; returns whether it succeeded. */
	public static boolean call(Consumer<ResponseCallback> request) throws InterruptedException {
		final boolean[] done = {false, false};
		request.accept(new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				answer = object;
				done[0] = done[1] = true;
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				answer = errorString;
				done[0] = true;
			}
		});
		Backend.waitFor(() -> done[0]);
		return done[1];
	}

	public static CombinationApi api() {
		return CombinationApi.getInstance(app());
	}

	/** Syncs the data sets, uploading the values, and waits for the answer. */
	public static void sync(int types, int... values) throws InterruptedException {
		SyncRequest request = new SyncRequest(app(), types);
		for (int value : values) {
			request.addType(value);
		}
		request.build();
		assertTrue(call(c -> RequestManager.getInstance(app()).send(request, c)));
	}

	/** Loads the stock base (names, industries, topics) as the stock screens do. */
	static void loadStockBase() throws InterruptedException {
		sync(32);
		Backend.waitFor(() -> new FavoriteStore(app()).getStockName("600519") != null);
	}

	/** Creates a combination of the stocks at the weights (code, weight, ...); returns its id. */
	public static long create(String name, Object... stocks) throws Exception {
		CombinationDetail detail = new CombinationDetail();
		detail.setCombinationInfo(new CombinationInfo());
		detail.getCombinationInfo().setName(name);
		detail.getCombinationInfo().setTargetGain(0.2f);
		for (int i = 0; i < stocks.length; i += 2) {
			detail.addStocks(app(), Arrays.asList((String) stocks[i]), true);
			detail.getStockPositions().get(i / 2).setHoldPercent((Float) stocks[i + 1]);
		}
		boolean created = call(c -> api().createCombination("", detail.getCreateData(), c));
		assertTrue(String.valueOf(answer), created);
		return ((JSONObject) answer).getLong("id");
	}

	public static CombinationInfo info(long id) throws InterruptedException {
		assertTrue(call(c -> api().requestCombinations(id + ",", c)));
		return CombinationInfo.parseList(app(), (JSONObject) answer).get(0);
	}

	public static CombinationDetail detail(long id) throws InterruptedException {
		assertTrue(call(c -> api().requestDetail(id, c)));
		CombinationDetail detail = new CombinationDetail();
		detail.parseJson((JSONObject) answer, app());
		detail.refreshData(app());
		return detail;
	}

	/** The ids CombinationFollowDao lists. */
	static List<Long> ids(CombinationFollowDao.QueryType type) {
		List<Long> ids = new ArrayList<Long>();
		Cursor cursor = new CombinationFollowDao(app()).query(type, 0, 200);
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
		}
		cursor.close();
		return ids;
	}

	/** Whether the follows changed here are uploaded. */
	static boolean followsSynced() {
		try {
			return new CombinationFollowDao(app()).getChanges().length() == 0;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Lays the list out as a screen would show it. */
	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** The shown row whose view of the id has the text. */
	static View row(ListView list, int id, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Presses the + (or -) button of the stock's seek bar in the adjustment list the times, a point each. */
	static void press(ListView list, String code, boolean increase, int times) {
		View button = row(list, R.id.tv_stock_code, code).findViewById(increase ? R.id.btn_increase : R.id.btn_decrease);
		for (int i = 0; i < times; i++) {
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
	}
}
