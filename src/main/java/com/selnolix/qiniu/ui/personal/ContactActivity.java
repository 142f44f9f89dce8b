/*
 * Shows the user's contacts in a fast-scrolling list and lets the user filter them by typing. On
 * each resume outside search mode, loadContacts fills the list the adapter was built on from the
 * local ContactDao, then asks DataManager for fresh contacts through a ContactLoadCallback. The
 * right button and the back key switch between normal and search mode. enterSearchMode and
 * exitSearchMode keep searchMode (1 normal, 2 search) and inSearchMode in step. Each text change
 * cancels any unfinished ContactSearchTask and starts a new one with the uppercased key.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.ContactListAdapter;
import com.selnolix.qiniu.db.personal.ContactDao;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.util.AppSettings;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.view.QContactListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This is the contact activity
 * 
 */
public class ContactActivity extends Activity implements TextWatcher {

	// UI elements
	View headerView;
	View progressView;
	private View searchButton;
	private View backButton;
	private TextView titleText;
	private TextView rightButton;
	private EditText searchInput;
	private TextView badgeText;
	QContactListView listView;
	ContactListAdapter adapter;
	/**
	 * This is the same list object the adapter is created with, so loadContacts can fill it in
	 * place.
	 */
	ArrayList contacts;
	
	// data
    ArrayList filteredContacts;
	ContactDao contactDao;
	
	// state
	private DataManager dataManager;
	/**
	 * 1 means normal mode and 2 means search mode; onBackPressed decides what back does from this
	 * value.
	 */
	int searchMode = 1;
	/**
	 * Holds the latest search so that the next keystroke can cancel it before starting another
	 * one.
	 */
	private ContactSearchTask searchTask = null;

	/**
	 * Trims and uppercases the query with the default locale, so "ab " is searched as "AB". Any
	 * unfinished task is cancelled first, so only the newest search is left running.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Get search key
		this.searchKey = this.searchInput.getText().toString().trim().toUpperCase(Locale.getDefault());

		// Start a new search task
		if(searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				// If the cancel throws, the error is only logged and the new search still starts.
				searchTask.cancel(true);
			} catch (Exception e) {
				Logger2.debug("ContactActivity", "Fail to cancel running search task");
			}
		}
		searchTask = new ContactSearchTask(this);
		searchTask.execute(searchKey);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	/**
	 * The synchronous logic of initiating views and objects.
	 */
	private void initViews() {

		dataManager = DataManager.getInstance(this);

		headerView = this.findViewById(R.id.heder);
		progressView = this.findViewById(R.id.progress_bar_2);
		// The progress bar shows from the start and the list stays hidden until contacts arrive.
		progressView.setVisibility(View.VISIBLE);

		titleText = (TextView) this.findViewById(R.id.title);
		titleText.setText(R.string.persional_contact);

		rightButton = (TextView) this.findViewById(R.id.right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new TitleClickListener(this));
		

		searchInput = (EditText) this.findViewById(R.id.search_input);
		searchInput.addTextChangedListener(this);
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		
		searchButton = this.findViewById(R.id.search);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		badgeText = (TextView)this.findViewById(R.id.new_flag);
		backButton = this.findViewById(R.id.back);
		backButton.setOnClickListener(new BackButtonClickListener(this));

		listView = (QContactListView) this.findViewById(R.id.list);
		listView.setFastScrollEnabled(true);
		listView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new ContactItemClickListener(this));
		
		// Data models loaded from database
		contacts = new ArrayList();
		// Uses the context field, so onCreate must assign it before it calls initViews.
		adapter = new ContactListAdapter(context, R.layout.contact_item,
				contacts);
		listView.setAdapter(adapter);

		filteredContacts = new ArrayList();
	}

	/**
	 * Load contacts
	 */
	private void loadContacts() {
		// The cached rows are placed into contacts first, and then requestContacts fetches the
		// server copy.
		contactDao = new ContactDao(ContactActivity.this);
		contactDao.queryAll(contacts);
		dataManager.requestContacts(new ContactLoadCallback(this));
	}
	
	/**
	 * Enter search mode
	 */
	final void enterSearchMode() {
		searchButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		searchInput.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.cancel);
		
		if(listView != null && adapter != null) {
			adapter.setSearchMode(true);
			listView.setInSearchMode(true);
		}

		inSearchMode = true;
		searchMode = 2;
	}

	/**
	 * Exit search mode
	 */
	private void exitSearchMode() {

		searchButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.GONE);
		rightButton.setText(R.string.edit);
		
		if(listView != null && adapter != null) {
			adapter.setSearchMode(false);
			// Setting the adapter again after turning search mode off makes the list bind it anew.
			listView.setAdapter(adapter);
			listView.setInSearchMode(false);
		}

		if (searchInput != null) {
			// Hides the keyboard that the search box may have left open.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		inSearchMode = false;
		searchMode = 1;
	}
	
	private int badgeCount = 0;
	private String searchKey;
	Context context;
	ContactListener contactListener;
	Object lock = new Object();
	AppSettings unreadCounter;
	boolean inSearchMode = false;

	/**
	 * Callback for clicking the back button
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		// Goes through onBackPressed, so the header back button also leaves search mode before it
		// closes anything.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// In search mode, back only restores the normal screen, and the next press closes the
		// activity.
		if (searchMode == 2) {
			exitSearchMode();
		} else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		// Initialize local objects
		this.context = this;
		this.contactListener = new ContactListener(this);
		this.unreadCounter = new AppSettings(this.context);

		// Initialize views
		initViews();

		// Set normal state
		exitSearchMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("ContactActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	/**
	 * onResume activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		com.stats.agent.Analytics.onPageStart("ContactActivity");
		com.stats.agent.Analytics.onResume(this);
		
		// Load contacts only when the activity is not in search mode
		if(inSearchMode == false) {
			// Skipped in search mode so the list is not refilled in the middle of a search.
			loadContacts();
		}

		int count = this.unreadCounter.getUnreadCount();
		// The badge only changes when the count differs from the last one shown. A count of 150 is
		// shown and stored as 99, and 0 hides the badge. badgeCount starts at 0, so an unread
		// count of 0 on the first resume leaves the badge as the layout set it.
		if (this.badgeCount != count) {
			if (count > 0) {
				if (count > 99) {
					count = 99;
				}
				this.badgeText.setText("" + count);
				this.badgeText.setVisibility(View.VISIBLE);
			} else {
				this.badgeText.setVisibility(View.GONE);
			}

			this.badgeCount = count;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
