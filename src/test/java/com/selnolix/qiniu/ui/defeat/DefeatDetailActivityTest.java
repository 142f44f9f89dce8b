/*
 * Tests DefeatDetailActivity, the screen of one challenge, and the client calls behind it, against
 * the test Backend. open builds the screen for a challenge id and waits for its bets list to stop
 * loading. comments reads each bet row's comment through the adapter. follow and handBack run a
 * screen the detail started for a result and feed its result back, which is how joining and
 * betting are traced end to end. Other tests check the display of fighters, stakes and bets,
 * stopping, sharing and paging, and call the client directly for the server's refusals, reading
 * the error from DefeatSteps.answer.
 */
package com.selnolix.qiniu.ui.defeat;

import static com.selnolix.qiniu.testing.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.search.StockDefeatSearchActivity;
import com.selnolix.qiniu.util.DefeatManager;
import com.selnolix.qiniu.view.DefeatNumView;
import com.selnolix.qiniu.view.DefeatXListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * A challenge's detail: its fighters, positions, bets and comments; joining, betting, stopping and sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class DefeatDetailActivityTest {
	@Rule
	public Backend backend = new Backend();

	static DefeatDetailActivity open(long id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefeatDetailActivity.class).putExtra("id", id);
		DefeatDetailActivity activity = Robolectric.buildActivity(DefeatDetailActivity.class, intent).setup().get();
		// The bets list's spinner hides once the bets have loaded, so tests can read the screen
		// straight after open.
		Backend.waitFor(() -> activity.findViewById(R.id.pb_gambler_loading).getVisibility() == View.GONE);
		return activity;
	}

	/** The comments of the bets listed. */
	static String comments(DefeatDetailActivity activity) {
		ListView list = activity.findViewById(R.id.list_gambler);
		ListAdapter adapter = list.getAdapter();
		StringBuilder comments = new StringBuilder();
		// Header and footer views are left out of the range, and each row is built fresh from the
		// adapter, so rows not on screen are read too.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			comments.append(((TextView) row.findViewById(R.id.tv_gambler_comment)).getText()).append(';');
		}
		return comments.toString();
	}

	/** Runs the screen the activity started for a result and hands its result back. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the intent of the latest start for a result and checks its target before running
		// it as a new activity.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void handBack(Activity from, Activity to) {
		// The finished screen's result code and intent are read from its shadow and delivered with
		// its own intent, as the system would return them.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	@Test
	public void showsFightersPositionsAndBets() throws Exception {
		long id = DefeatSteps.create(backend, "13800003001", "600519", 3000);
		DefeatSteps.join(backend, "13800003002", id, "000858");
		DefeatSteps.bet(backend, "13800003003", id, true, 500, "茅台必胜");
		DefeatSteps.bet(backend, "13800003004", id, false, 300, "五粮液加油");
		backend.logIn("13800003005");
		DefeatDetailActivity activity = open(id);

		assertEquals("13800003001的求败", text(activity, R.id.title));
		assertEquals("13800003001", text(activity, R.id.tv_fighter_name));
		assertEquals("13800003002", text(activity, R.id.tv_challenger_name));
		assertEquals("贵州茅台", text(activity, R.id.tv_fighter_stock_name));
		assertEquals("五粮液", text(activity, R.id.tv_challenger_stock_name));
		assertEquals("看好600519", text(activity, R.id.tv_fighter_declaration));
		assertEquals("1人押注 500", text(activity, R.id.tv_fighter_gambler));
		assertEquals("押注贵州茅台", text(activity, R.id.btn_defeat_left));
		assertEquals("押注五粮液", text(activity, R.id.btn_defeat_right));
		// Bets are listed newest first, so the bet placed last comes first in the joined comments.
		assertEquals("五粮液加油;茅台必胜;", comments(activity));
	}

	/** 6800 at stake shows as "0.7" and the unit, in a view as wide as its four glyphs, in any locale. */
	@Test
	public void stakesShowWithTheirDecimalPoint() throws Exception {
		long id = DefeatSteps.create(backend, "13800003051", "600519", 3000);
		DefeatSteps.join(backend, "13800003052", id, "000858");
		DefeatSteps.bet(backend, "13800003053", id, true, 800, "茅台必胜");
		Locale locale = Locale.getDefault();
		// The locale is switched to one that writes decimals with a comma, and restored in finally
		// so later tests keep the default.
		Locale.setDefault(Locale.GERMANY);
		try {
			DefeatNumView num = open(id).findViewById(R.id.dv_defeat_num);
			// Four glyphs at 12 pixels each give the expected width of 48.
			Backend.waitFor(() -> num.getWidth() == 4 * 12);
			Canvas canvas = new Canvas(Bitmap.createBitmap(num.getWidth(), num.getHeight(), Bitmap.Config.ARGB_8888));
			num.draw(canvas);
			// The shadow canvas describes the drawables drawn on it, so the check looks for that
			// name among them.
			assertTrue(shadowOf(canvas).getDescription().contains("defeat_numd"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void joinsThroughTheStockSearch() throws Exception {
		long id = DefeatSteps.create(backend, "13800003011", "600519", 2000);
		backend.logIn("13800003012");
		DefeatDetailActivity detail = open(id);
		// With no challenger yet, the right button offers to take the challenge up.
		assertEquals("应战", text(detail, R.id.btn_defeat_right));

		detail.findViewById(R.id.btn_defeat_right).performClick();
		StockDefeatSearchActivity search = follow(detail, StockDefeatSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search_stock)).setText("五粮");
		ListView stocks = search.findViewById(R.id.lv_search_stock);
		// Typing 五粮 narrows the search to one stock, which is then picked at position 0.
		Backend.waitFor(() -> stocks.getCount() == 1);
		stocks.performItemClick(null, 0, 0);
		// Handing back the search result makes the detail start the create form in join mode,
		// titled after the fighter's challenge.
		handBack(detail, search);

		CreateDefeatActivity join = follow(detail, CreateDefeatActivity.class);
		assertEquals("应战13800003011的求败", text(join, R.id.title));
		Backend.waitFor(() -> "五粮液".equals(text(join, R.id.stock_name)));
		// The joiner's form shows the same 2000 the fighter staked, without the seek bar moving.
		CreateDefeatActivityTest.submit(join, "2000");
		Backend.waitFor(() -> shadowOf(join).getResultCode() == Activity.RESULT_OK);
		handBack(detail, join);
		// Once the join result comes back, the right button switches to betting on the
		// challenger's stock.
		assertEquals("押注五粮液", text(detail, R.id.btn_defeat_right));

		assertTrue(DefeatSteps.call(c -> DefeatSteps.client().requestDefeat(id, c)));
		Defeat defeat = Defeat.fromJson((JSONObject) DefeatSteps.answer, detail);
		assertEquals(2, defeat.getStatus());
		assertEquals("000858", defeat.getChallenger().getStockCode());
	}

	@Test
	public void betsOnTheFightersSide() throws Exception {
		long id = DefeatSteps.create(backend, "13800003021", "600519", 1000);
		DefeatSteps.join(backend, "13800003022", id, "000858");
		backend.logIn("13800003023");
		// the second open finds the challenge cached, as a tap on its list row leaves it, and refreshes it
		open(id).finish();
		// The cached object is kept so the wait below can tell when the refresh has replaced it.
		Defeat cached = DefeatManager.getInstance(null).getDefeat(id);
		DefeatDetailActivity detail = open(id);
		Backend.waitFor(() -> DefeatManager.getInstance(null).getDefeat(id) != cached);

		detail.findViewById(R.id.btn_defeat_left).performClick();
		CreateDefeatActivity bet = follow(detail, CreateDefeatActivity.class);
		assertEquals(bet.getString(R.string.defeat_btn_gambler_a), text(bet, R.id.title));
		TextView money = bet.findViewById(R.id.tv_defeat_money);
		// A bet form starts at 100; progress 650 moves it to 600, as bets go in whole hundreds.
		Backend.waitFor(() -> "100".equals(money.getText().toString()));
		((SeekBar) bet.findViewById(R.id.sb_defeat_money)).setProgress(650);
		((EditText) bet.findViewById(R.id.et_defeat_declaration)).setText("茅台稳赢");
		CreateDefeatActivityTest.submit(bet, "600");
		Backend.waitFor(bet::isFinishing);
		assertEquals("押注成功", ShadowToast.getTextOfLatestToast());
		// Handing the bet's result back updates the fighter side to one bettor with 600 at once,
		// while the comments list reloads and is waited for.
		handBack(detail, bet);

		assertEquals("1人押注 600", text(detail, R.id.tv_fighter_gambler));
		Backend.waitFor(() -> "茅台稳赢;".equals(comments(detail)));
	}

	@Test
	public void fighterStopsAChallengeNobodyTookUp() throws Exception {
		long id = DefeatSteps.create(backend, "13800003031", "600519", 1000);
		DefeatDetailActivity detail = open(id);
		// The fighter is still logged in after create, and with no challenger the right button
		// stops the challenge.
		Button stop = detail.findViewById(R.id.btn_defeat_right);
		assertEquals(detail.getString(R.string.defeat_btn_stop), stop.getText().toString());

		stop.performClick();
		Backend.waitFor(detail::isFinishing);
		assertEquals("终止成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DefeatSteps.call(c -> DefeatSteps.client().requestDefeat(id, c)));
		assertEquals(7, ((JSONObject) DefeatSteps.answer).getInt("status"));
	}

	@Test
	public void sharesToPlatformsAndFriends() throws Exception {
		long id = DefeatSteps.create(backend, "13800003041", "600519", 1000);
		DefeatDetailActivity detail = open(id);

		detail.findViewById(R.id.tv_title_next).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Picking a platform dismisses the share menu.
		menu.findViewById(R.id.share_wechat).performClick();
		assertFalse(menu.isShowing());

		detail.findViewById(R.id.tv_title_next).performClick();
		// The invite option opens InviteDefeatActivity with the challenge id.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_invite).performClick();
		Intent invite = shadowOf(detail).getNextStartedActivity();
		assertEquals(InviteDefeatActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(id, invite.getLongExtra("defeat_id", 0));

		detail.findViewById(R.id.tv_title_next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_friends).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("13800003041发起的求败", ((TextView) share.findViewById(R.id.tv_dialog_fighter)).getText().toString());
		// The price line is a price with two decimals, then a change that may be negative, with
		// one or two decimals.
		assertTrue(((TextView) share.findViewById(R.id.tv_one_stock_price)).getText().toString().matches("\\d+\\.\\d\\d -?\\d+\\.\\d\\d?"));
		((EditText) share.findViewById(R.id.et_leave_msg)).setText("来看看");
		share.findViewById(R.id.btn_dialog_right).performClick();
		// Sending the dialog posts the share with its message and closes the dialog once the
		// success toast shows.
		Backend.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isShowing());
	}

	@Test
	public void betsNeedAChallengerAndWholeHundreds() throws Exception {
		long id = DefeatSteps.create(backend, "13800003051", "600519", 1000);
		backend.logIn("13800003052");
		// A bet before anyone has joined fails with 609; after a join, a stake of 150 fails with
		// 600 as it is not a whole hundred, while 100 on the challenger's side is accepted.
		assertFalse(DefeatSteps.call(c -> DefeatSteps.client().placeBet(id, "", "100", true, c)));
		assertEquals(609, DefeatSteps.answer);
		DefeatSteps.join(backend, "13800003053", id, "000858");
		backend.logIn("13800003054");
		assertFalse(DefeatSteps.call(c -> DefeatSteps.client().placeBet(id, "", "150", true, c)));
		assertEquals(600, DefeatSteps.answer);
		assertTrue(DefeatSteps.call(c -> DefeatSteps.client().placeBet(id, "", "100", false, c)));
	}

	@Test
	public void onlyAnUntakenChallengeStops() throws Exception {
		long id = DefeatSteps.create(backend, "13800003061", "600519", 1000);
		long fighter = Long.parseLong(com.selnolix.qiniu.util.UserUtil.getUin(RuntimeEnvironment.getApplication()));
		DefeatSteps.join(backend, "13800003062", id, "000858");
		// The user DefeatSteps.join leaves logged in may not stop another user's challenge and
		// gets 403; the fighter then gets 610, as the challenge has been taken up.
		assertFalse(DefeatSteps.call(c -> DefeatSteps.client().requestStop(id, c)));
		assertEquals(403, DefeatSteps.answer);
		backend.logInAs(fighter);
		assertFalse(DefeatSteps.call(c -> DefeatSteps.client().requestStop(id, c)));
		assertEquals(610, DefeatSteps.answer);
	}

	@Test
	public void stoppedChallengeCannotBeTakenUp() throws Exception {
		long id = DefeatSteps.create(backend, "13800003071", "600519", 1000);
		long fighter = Long.parseLong(com.selnolix.qiniu.util.UserUtil.getUin(RuntimeEnvironment.getApplication()));
		// logIn returns the user's id, which logInAs uses to switch between the fighter and the
		// would-be challenger.
		long challenger = backend.logIn("13800003072");
		DefeatDetailActivity detail = open(id);
		// The detail is opened before the stop, so the screen still offers to take the challenge
		// up while the server has already stopped it.
		backend.logInAs(fighter);
		assertTrue(DefeatSteps.call(c -> DefeatSteps.client().requestStop(id, c)));
		backend.logInAs(challenger);

		detail.findViewById(R.id.btn_defeat_right).performClick();
		Intent found = new Intent().putExtra("intent_flag_stockcode", "000858");
		// The search result is fed back by hand with 000858 instead of running the search screen.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, found);
		CreateDefeatActivity join = follow(detail, CreateDefeatActivity.class);
		CreateDefeatActivityTest.submit(join, "1000");
		Backend.waitFor(join::isFinishing);
		// The refusal shows only on submit, as a toast, and the form finishes.
		assertEquals("求败已终止,不可加入", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void betsListTenAPage() throws Exception {
		long id = DefeatSteps.create(backend, "13800003081", "600519", 1000);
		DefeatSteps.join(backend, "13800003082", id, "000858");
		for (int i = 0; i < 12; i++) {
			// Twelve bettors alternate sides with 100 each; their comments run from 第0注 to 第11注.
			DefeatSteps.bet(backend, "138000031" + (10 + i), id, i % 2 == 0, 100, "第" + i + "注");
		}
		DefeatDetailActivity detail = open(id);
		DefeatXListView list = detail.findViewById(R.id.list_gambler);
		// The first page holds the ten newest bets, 第11注 down to 第2注; the footer loads the last
		// two and then hides.
		assertTrue(comments(detail).startsWith("第11注;第10注;"));
		assertEquals(10, comments(detail).split(";").length);
		Backend.footer(list).performClick();
		Backend.waitFor(() -> comments(detail).split(";").length == 12);
		assertEquals(View.GONE, Backend.footer(list).getVisibility());
	}
}
