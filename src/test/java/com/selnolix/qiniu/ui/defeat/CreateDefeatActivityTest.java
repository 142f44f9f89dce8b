/*
 * Tests CreateDefeatActivity, the form that starts a challenge on a stock, against the test
 * Backend. open builds the form from an intent with a type and a stock code. submit waits until
 * the stakeable money has loaded and shows the expected amount, then presses the title button. tip
 * reads the dialog on screen, if any. The tests cover a valid challenge that then heads the
 * server's list, and the refusals for a user already in a challenge, an unknown stock and too
 * little money left.
 */
package com.selnolix.qiniu.ui.defeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating a challenge with CreateDefeatActivity's form, and the checks that refuse one.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDefeatActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Every test here passes type 1; the stock code goes in the stock extra, from which the form
	 * shows the stock's name.
	 */
	static CreateDefeatActivity open(int type, String stock) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateDefeatActivity.class)
				.putExtra("type", type).putExtra("stock", stock);
		return Robolectric.buildActivity(CreateDefeatActivity.class, intent).setup().get();
	}

	/** Waits for the money the user may stake (loaded, and the amount shown), then submits the form. */
	static void submit(CreateDefeatActivity activity, String money) throws Exception {
		TextView moneyView = activity.findViewById(R.id.tv_defeat_money);
		View loading = activity.findViewById(R.id.pb_create_loading);
		// Both conditions are needed: callers pass the amount they expect after moving the seek
		// bar, and the spinner alone says nothing about that amount.
		Backend.waitFor(() -> loading.getVisibility() == View.GONE && money.equals(moneyView.getText().toString()));
		activity.findViewById(R.id.tv_title_next).performClick();
	}

	/** The text of the tip dialog on screen, or null. */
	static String tip() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was shown and later dismissed is still the latest one, so isShowing
		// decides whether null is returned.
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString();
	}

	@Test
	public void validChallengeIsCreatedAndListed() throws Exception {
		backend.logIn("13800002001");
		CreateDefeatActivity activity = open(1, "000858");
		TextView name = activity.findViewById(R.id.stock_name);
		Backend.waitFor(() -> "五粮液".equals(name.getText().toString()));
		TextView money = activity.findViewById(R.id.tv_defeat_money);
		// 1000 is the amount shown before the seek bar moves; progress 2750 then shows as 2000, so
		// the progress is not the money itself.
		Backend.waitFor(() -> "1000".equals(money.getText().toString()));
		((SeekBar) activity.findViewById(R.id.sb_defeat_money)).setProgress(2750);
		submit(activity, "2000");
		Backend.waitFor(activity::isFinishing);

		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DefeatDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("create", false));
		assertTrue(DefeatSteps.call(c -> DefeatSteps.client().requestDefeatList(3, 0, 10, c)));
		// The first challenge in the server's list is matched with the id passed to the detail
		// screen, and checked for its money, stock and default declaration.
		Defeat listed = Defeat.parseList((JSONObject) DefeatSteps.answer, activity).get(0);
		assertEquals(detail.getLongExtra("id", 0), listed.getId());
		assertEquals(2000, listed.getMoney());
		assertEquals("000858", listed.getFighter().getStockCode());
		assertEquals("谁敢应战？", listed.getFighter().getDeclaration());
	}

	@Test
	public void userInAChallengeMayNotStartAnother() throws Exception {
		// DefeatSteps.create leaves this user logged in with an open challenge, so a second one is
		// refused with the defeat_txt_once tip.
		DefeatSteps.create(backend, "13800002002", "600519", 1000);
		CreateDefeatActivity activity = open(1, "000858");
		submit(activity, "1000");
		Backend.waitFor(() -> activity.getString(R.string.defeat_txt_once).equals(tip()));
	}

	@Test
	public void unknownStockIsRefused() throws Exception {
		backend.logIn("13800002003");
		// The form cannot find stock 999999, so the create fails and the generic failure toast
		// appears.
		CreateDefeatActivity activity = open(1, "999999");
		submit(activity, "1000");
		Backend.waitFor(() -> "发起求败失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tooLittleMoneyLeftShowsTheFundsTip() throws Exception {
		long id = DefeatSteps.create(backend, "13800002004", "600519", 1000);
		DefeatSteps.join(backend, "13800002005", id, "000858");
		// The betting user, staking 99200 on the first challenge, has too little money left today,
		// so the form shows the funds tip as soon as it opens, before any submit.
		DefeatSteps.bet(backend, "13800002006", id, true, 99200, "全押茅台");
		open(1, "000858");
		Backend.waitFor(() -> "您今日的可用资金不足，不可参与求败".equals(tip()));
	}

	@Test
	public void tooLittleMoneyBlocksTheSubmit() throws Exception {
		long id = DefeatSteps.create(backend, "13800002004", "600519", 1000);
		DefeatSteps.join(backend, "13800002005", id, "000858");
		DefeatSteps.bet(backend, "13800002006", id, true, 99200, "全押茅台");
		CreateDefeatActivity activity = open(1, "000858");
		Backend.waitFor(() -> "您今日的可用资金不足，不可参与求败".equals(tip()));
		// With no money loaded, pressing submit only shows a toast saying no funds were obtained.
		activity.findViewById(R.id.tv_title_next).performClick();
		assertEquals("没有获取到资金", ShadowToast.getTextOfLatestToast());
	}
}
