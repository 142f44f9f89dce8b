/*
 * Tests MySpaceActivity with a LiveBackend. The first test sets profile fields on the server
 * account and makes one friendship through a verify and an accept, then expects zero figures and
 * no national rank. The second buys as two traders through buy, which leaves the last login
 * current, and expects that trader's money, weekly and monthly profit, and ranks.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.text;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockOrder;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.LiveBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * My space: the user's profile, friend count and simulated trading figures from the stand-in, his holdings valued at the market
 * data's quotes and ranked among the traders'; no holdings rank nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class MySpaceActivityTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	@Test
	public void spaceShowsTheUsersProfileAndFigures() throws Exception {
		int uin = backend.logIn("13800000001");
		// The fields are put on the server's account record, which the screen fetches.
		backend.server.accounts.user(uin).put("nick_name", "老股民").put("signature", "价值投资");
		int friend = backend.server.accounts.register("13800000002", "secret").getInt("uin");
		// An empty verification text is enough; the accept on the next line brings the friend
		// count to 1.
		backend.call(friend, "verify", "fin", String.valueOf(uin), "text", "");
		backend.call(uin, "acceptFriend", "fin", String.valueOf(friend));
		MySpaceActivity activity = Robolectric.setupActivity(MySpaceActivity.class);
		waitFor(() -> "老股民".equals(text(activity, R.id.tv_detail_name)));
		assertEquals("价值投资", text(activity, R.id.tv_signature));
		assertEquals("1", text(activity, R.id.tv_detail_friendno));
		// With no holdings, gain and money read zero and the national rank shows a dash.
		assertEquals("0.00%", text(activity, R.id.tv_detail_gain));
		assertEquals("0.00", text(activity, R.id.tv_detail_money));
		assertEquals("-", text(activity, R.id.tv_detail_rank_nation));
	}

	/**
	 * Logs in as the phone and places a buy order, blocking until the callback reports success;
	 * that phone stays logged in afterwards.
	 */
	private void buy(String phone, String code, int count) throws Exception {
		backend.logIn(phone);
		Context context = RuntimeEnvironment.getApplication();
		AtomicBoolean done = new AtomicBoolean();
		MarketRequest.getInstance(context).placeOrder(new StockOrder(code, count, true), new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				done.set(true);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		waitFor(done::get);
	}

	@Test
	public void holdingsAreValuedAndRanked() throws Exception {
		// Order matters: the last buy leaves its trader logged in, so the screen shows that
		// trader's figures.
		buy("13800000072", "000858", 100);
		buy("13800000071", "600036", 1000);
		MySpaceActivity activity = Robolectric.setupActivity(MySpaceActivity.class);
		waitFor(() -> "29880.00".equals(text(activity, R.id.tv_detail_money)));
		assertEquals("-0.80%", text(activity, R.id.tv_profit_week));
		assertEquals("3.68%", text(activity, R.id.tv_profit_month));
		// Each period is ranked separately, e.g. 1 nationally but 2 for the week.
		assertEquals("1", text(activity, R.id.tv_detail_rank_nation));
		assertEquals("2", text(activity, R.id.tv_rank_week));
		assertEquals("1", text(activity, R.id.tv_rank_month));
	}
}
