/*
 * Manages the user's bank cards with three panels of one layout: a card list, an add-card form and
 * an edit view for a single card. Each show*Page method hides the current panel through
 * hideCurrentPage, records the new page and finds its views only on first use. The bank list is
 * fetched once and fills the add form's spinner. The card list is fetched again every time the
 * list panel is shown. Adding a card, setting the default and deleting all return to the list on
 * success, so the list reflects the change. The loadCount counter keeps the progress bar up until
 * the first two requests finish.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.BankCardAdapter;
import com.selnolix.qiniu.model.BankCard;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.ListViewForScrollView;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardActivity extends Activity {

	private TextView titleView;
	private TextView nextView;
	private ListViewForScrollView cardListView;
	private View addCardButton;
	private View listLayout;
	private View addLayout;
	private View editLayout;
	private ListView editListView;
	/**
	 * 0 until the first showListPage, so hideCurrentPage hides nothing on that first call; after
	 * that 1 is the list, 2 the add form and 3 the edit view, and onBack branches on it.
	 */
	private int page;
	ArrayList<BankCard> cards;
	ArrayList<BankCard> editCards;
	/**
	 * Filled by loadBanks; the spinner shows these names in the same order, so a spinner position
	 * indexes this list.
	 */
	ArrayList<BankItem> banks;
	private BankCardAdapter cardAdapter;
	private BankCardAdapter editAdapter;
	private Spinner bankSpinner;
	private EditText nameEdit;
	private EditText numberEdit;
	private EditText subBankEdit;
	/**
	 * Position in cards of the row last tapped in the list, read by showEditPage.
	 */
	private int selectedIndex;
	private ProgressBar loadingBar;
	/**
	 * Counts finished requests from either loader, whether they succeeded or failed.
	 */
	private int loadCount = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        initViews();
    }
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		nextView = (TextView) findViewById(R.id.tv_title_next);
		cards = new ArrayList<BankCard>();
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		loadingBar.setVisibility(View.VISIBLE);
		// Both requests are in flight together; the progress bar made visible just above stays up
		// until onLoadFinished has run twice.
		loadBanks();
		showListPage();
	}

	private void hideCurrentPage() {
		if (page == 1) {
			listLayout.setVisibility(View.GONE);
		} else if (page == 2) {
			addLayout.setVisibility(View.GONE);
		} else if (page == 3) {
			editLayout.setVisibility(View.GONE);
		}
	}

	private void showListPage() {
		hideCurrentPage();
		page = 1;
		titleView.setText(R.string.pe_title_mycard);
		nextView.setVisibility(View.GONE);
		// The view and its listener are set up only on the first visit; later visits just show the
		// panel and reload the cards.
		if (cardListView == null) {
			cardListView = (ListViewForScrollView) findViewById(R.id.lv_card);
			cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedIndex = position;
					showEditPage();
				}
			});
		}
		if (listLayout == null) {
			listLayout = findViewById(R.id.layout_list);
		}
		listLayout.setVisibility(View.VISIBLE);
		if (addCardButton == null) {
			addCardButton = findViewById(R.id.ly_addcard);
			addCardButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAddPage();
				}
			});
		}
		loadCards();
	}
	
	// Hides the progress bar once both the bank list and the card list have finished loading
	private void onLoadFinished() {
		loadCount++;
		// Every card reload also increments the counter, so it stays at 2 or more after the first
		// two requests. Example: banks done makes 1, cards done makes 2 and hides the bar; going
		// back from the add page makes 3, and the bar does not reappear.
		if (loadCount >= 2) {
			loadingBar.setVisibility(View.GONE);
		}
	}
	
	//加载成功后将银行列表保存在 banks arraylist里面
	private void loadBanks() {
		banks = new ArrayList<BankItem>();
		ApiClient2.getInstance(this).getBankList(new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				onLoadFinished();
				// onLoadFinished runs before parsing, so the progress bar is hidden even if the
				// JSON below cannot be read.
				JSONObject jobj = (JSONObject) data;
				try {
					// A missing key or a wrong type ends the loop with a JSONException; banks read
					// before that point stay in the list.
					JSONArray jarr = jobj.getJSONArray("data");
					int len = jarr.length();
					JSONObject object = null;
					for (int i = 0; i < len; i++) {
						object = jarr.getJSONObject(i);
						BankItem item = new BankItem();
						item.setBankId(object.getString("id"));
						item.setBankName(object.getString("bankName"));
						banks.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int code, String message) {
				Logger2.debug("MyCardActivity", "失败");
				onLoadFinished();
			}
		});
	}
	
	private void loadCards() {
		// cardAdapter was built on this same cards list, so clearing it and notifying empties the
		// visible list while the request runs.
		cards.clear();
		if (cardAdapter != null) {
			cardAdapter.notifyDataSetChanged();
		}
		ApiClient2.getInstance(this).getCardList(new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				onLoadFinished();
				JSONObject jObj = (JSONObject) data;
				try {
					JSONArray jArr = jObj.getJSONArray("data");
					int len = jArr.length();
					JSONObject object = null;
					for (int i = 0; i < len; i++) {
						object = jArr.getJSONObject(i);
						BankCard card = new BankCard();
						card.setCardNumber(object.getString("bankCard"));
						card.setBankId(object.getString("bankId"));
						card.setBankName(object.getString("bankName"));
						card.setId(object.getLong("id"));
						card.setHolderName(object.getString("userName"));
						int isTop = object.getInt("isTop");
						// Only isTop == 1 marks the default card; any other value means not
						// default.
						card.setDefault(isTop == 1 ? true : false);
						cards.add(card);
					}
					// The adapter is created on the first successful load; later loads refill the
					// shared list and only notify.
					if (cardAdapter == null) {
						cardAdapter = new BankCardAdapter(MyCardActivity.this, cards);
						cardListView.setAdapter(cardAdapter);
					} else {
						cardAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger2.debug("MyCardActivity", "成功");
			}
			
			@Override
			public void onFailure(int code, String message) {
				onLoadFinished();
				ToastUtil.show(MyCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}
	
	private void addCard(String bankId, String name, String number, String subBank) {
		ApiClient2.getInstance(this).addCard(bankId, name, number, subBank, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				// Going back to the list page reloads the cards from the server, so the new card
				// appears there.
				showListPage();
			}
			
			@Override
			public void onFailure(int code, String message) {
				// Error code -8 shows the duplicate-card message; any other code shows the general
				// failure message.
				if (code == -8) {
					ToastUtil.show(MyCardActivity.this, R.string.pe_card_add_duplicate, Toast.LENGTH_SHORT);
				} else {
					ToastUtil.show(MyCardActivity.this, R.string.pe_card_add_fail, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	private void showAddPage() {
		hideCurrentPage();
		page = 2;
		nextView.setVisibility(View.VISIBLE);
		nextView.setText(R.string.pe_card_confirm);
		// A new listener replaces the previous one each time the form is opened; the list and edit
		// pages hide this button.
		nextView.setOnClickListener(new AddCardClickListener());
		if (addLayout == null) {
			addLayout = findViewById(R.id.layout_add);
		}
		addLayout.setVisibility(View.VISIBLE);
		// The adapter is rebuilt whenever the spinner's item count differs from banks. Example: if
		// the form was opened before the bank list arrived, the spinner has 0 items; with 5 banks
		// loaded, the next visit builds it again.
		if (bankSpinner == null || bankSpinner.getCount() != banks.size()) {
			ArrayList<String> bankData = new ArrayList<String>();
			for (int i = 0; i < banks.size(); i++) {
				bankData.add(banks.get(i).getBankName());
			}
			ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_my_card_item, bankData);
			bankSpinner = (Spinner) findViewById(R.id.spinner_bank);
			bankSpinner.setAdapter(bankAdapter);
		}
		// The form is reset on each visit: first bank selected and all text fields cleared.
		bankSpinner.setSelection(0);
		if (nameEdit == null) {
			nameEdit = (EditText) findViewById(R.id.et_name);
		}
		nameEdit.setText("");
		if (numberEdit == null) {
			numberEdit = (EditText) findViewById(R.id.et_num);
		}
		numberEdit.setText("");
		if (subBankEdit == null) {
			subBankEdit = (EditText) findViewById(R.id.et_subbank);
		}
		subBankEdit.setText("");
	}

	private void showEditPage() {
		hideCurrentPage();
		page = 3;
		titleView.setText(R.string.pe_card_title_edit);
		nextView.setVisibility(View.GONE);
		if (editLayout == null) {
			editLayout = findViewById(R.id.layout_edit);
		}
		editLayout.setVisibility(View.VISIBLE);
		if (editListView == null) {
			editListView = (ListView) findViewById(R.id.lv_edit_card);
		}
		// The edit list holds exactly one card, so a selected position from editAdapter can only
		// index that single entry.
		editCards = new ArrayList<BankCard>();
		editCards.add(cards.get(selectedIndex));
		editAdapter = new BankCardAdapter(this, editCards, true);
		editListView.setAdapter(editAdapter);
		TextView bindingTextView = (TextView) findViewById(R.id.tv_binding);
		Boolean isDefault = cards.get(selectedIndex).isDefault();
		// A card that is already the default cannot be bound again, so the binding button is
		// disabled for it.
		if (isDefault) {
			bindingTextView.setEnabled(false);
			bindingTextView.setTextColor(getResources().getColor(R.color.bank_btn_text_color_disable));
		} else {
			bindingTextView.setText(R.string.pe_card_binding);
			bindingTextView.setEnabled(true);
			bindingTextView.setTextColor(getResources().getColor(R.color.white));
			bindingTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bindSelectedCard();
				}
			});
		}
		
		TextView deleteTextView = (TextView) findViewById(R.id.tv_delete);
		// The delete listener is attached again on every visit; it always acts on whatever
		// editAdapter reports as selected.
		deleteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteSelectedCard();
			}
		});
	}
	
	private void bindSelectedCard() {
		HashSet<Integer> selectSet = editAdapter.getSelectedPositions();
		// Exactly one selected position is required; with none selected, a toast asks the user to
		// pick one and no request is sent.
		if (selectSet.size() != 1) {
			ToastUtil.show(this, "请选取一项", Toast.LENGTH_SHORT);
		} else {
			int position = selectSet.iterator().next();
			// The server receives the card's long id as a decimal string.
			String id = Long.toString(editCards.get(position).getId());
			ApiClient2.getInstance(this).setDefaultCard(id, new ResponseCallback() {
				
				@Override
				public void onSuccess(Object data) {
					ToastUtil.show(MyCardActivity.this, "绑定成功", Toast.LENGTH_SHORT);
					showListPage();
				}
				
				@Override
				public void onFailure(int code, String message) {
					ToastUtil.show(MyCardActivity.this, "绑定失败", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	private void deleteSelectedCard() {
		HashSet<Integer> selectSet = editAdapter.getSelectedPositions();
		if (selectSet.size() != 1) {
			ToastUtil.show(this, "请选取一项", Toast.LENGTH_SHORT);
		} else {
			int position = selectSet.iterator().next();
			String id = Long.toString(editCards.get(position).getId());
			ApiClient2.getInstance(this).deleteCard(id, new ResponseCallback() {
				
				@Override
				public void onSuccess(Object data) {
					ToastUtil.show(MyCardActivity.this, "删除成功", Toast.LENGTH_SHORT);
					showListPage();
				}
				
				@Override
				public void onFailure(int code, String message) {
					ToastUtil.show(MyCardActivity.this, "删除失败", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Checks the form in order: name, card number, sub-branch, then bank selection. The first
	 * check that fails shows its toast and stops; only when all pass does it send the add request.
	 */
	class AddCardClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String name = nameEdit.getText().toString();
			String number = numberEdit.getText().toString();
			String subBank = subBankEdit.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show(MyCardActivity.this, "请输入姓名", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(number) || number.length() < 14) {
				ToastUtil.show(MyCardActivity.this, "请正确输入卡号", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(subBank)) {
				ToastUtil.show(MyCardActivity.this, "请输入开户支行", Toast.LENGTH_SHORT);
			} else if (bankSpinner.getSelectedItemPosition() < 0) {
				ToastUtil.show(MyCardActivity.this, "请选择银行", Toast.LENGTH_SHORT);
			} else {
				// ArrayAdapter uses the item position as its id, so this value indexes banks just
				// like a position.
				int selected = (int) bankSpinner.getSelectedItemId();
				String bankId = banks.get(selected).getBankId();
				addCard(bankId, name, number, subBank);
			}
		}
    }
	
	/**
	 * The back key goes through onBack, so from the add or edit page it returns to the list
	 * instead of closing the activity.
	 */
	@Override
	public void onBackPressed() {
		onBack(null);
	}
	
	public void onBack(View view) {
		if (page == 1) {
			finish();
		} else if (page == 2 || page == 3) {
			showListPage();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("MyCardActivity");
		Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("MyCardActivity");
		Analytics.onPause(this);
	}
	
	/**
	 * One bank from the server list: the id is sent with a new card, and the name is shown in the
	 * spinner.
	 */
	class BankItem {
		String bankId;
		String bankName;
		public String getBankId() {
			return bankId;
		}
		public void setBankId(String bankId) {
			this.bankId = bankId;
		}
		public String getBankName() {
			return bankName;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
	}
}
