/*
 * Tests the bank card screen against the Backend rule. openCards logs in, opens MyCardActivity and
 * waits for its spinner to hide; addCard fills the add form and submits it from the title bar. The
 * tests then poll the card list: two cards with the first as default and then the second bound, a
 * repeated number refused, and an action with the selection emptied refused.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.BankCardAdapter;
import com.selnolix.qiniu.model.BankCard;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Bank cards: added on the stand-in and listed, one bound as the default; a card added twice and a bind with
 * nothing chosen are refused with the screen's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {
	@Rule
	public Backend backend = new Backend();

	private MyCardActivity activity;
	private ListView cards;

	@Before
	public void openCards() throws Exception {
		backend.logIn("13800000001");
		activity = Robolectric.setupActivity(MyCardActivity.class);
		cards = (ListView) activity.findViewById(R.id.lv_card);
		// Waiting for the spinner keeps addCard from running before the first list load ends.
		waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
	}

	private void addCard(String number) throws Exception {
		// The add row opens the form in the same activity, so its fields are found on the
		// activity.
		activity.findViewById(R.id.ly_addcard).performClick();
		((EditText) activity.findViewById(R.id.et_name)).setText("张三");
		((EditText) activity.findViewById(R.id.et_num)).setText(number);
		((EditText) activity.findViewById(R.id.et_subbank)).setText("北京分行");
		activity.findViewById(R.id.tv_title_next).performClick();
	}

	private BankCard card(int position) {
		return (BankCard) cards.getAdapter().getItem(position);
	}

	@Test
	public void cardsAreAddedListedAndBound() throws Exception {
		addCard("6222020200112233");
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		// The last form's bank choice is reset to the first bank when the form opens again.
		((Spinner) activity.findViewById(R.id.spinner_bank)).setSelection(1);
		addCard("6222020200445566");
		waitFor(() -> cards.getAdapter().getCount() == 2);
		assertEquals("中国工商银行", card(1).getBankName());
		assertEquals("张三", card(1).getHolderName());
		// The first card added becomes the default on its own.
		assertTrue(card(0).isDefault());

		// Choosing row 1 selects the second card before it is bound.
		cards.performItemClick(null, 1, 1);
		activity.findViewById(R.id.tv_binding).performClick();
		// The list reloads after binding, and requiring two cards makes the wait check the
		// refreshed data.
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()) && cards.getAdapter().getCount() == 2
				&& card(1).isDefault());
		assertTrue(!card(0).isDefault());
	}

	@Test
	public void cardAddedTwiceIsRefused() throws Exception {
		addCard("6222020200112233");
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		// The same number as above is submitted again.
		addCard("6222020200112233");
		waitFor(() -> "该银行卡已添加".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindWithNothingChosenIsRefused() throws Exception {
		addCard("6222020200112233");
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		cards.performItemClick(null, 0, 0);
		ListView edit = (ListView) activity.findViewById(R.id.lv_edit_card);
		((BankCardAdapter) edit.getAdapter()).getSelectedPositions().clear();
		activity.findViewById(R.id.tv_delete).performClick();
		// The toast appears synchronously, with no wait.
		assertEquals("请选取一项", ShadowToast.getTextOfLatestToast());
	}
}
