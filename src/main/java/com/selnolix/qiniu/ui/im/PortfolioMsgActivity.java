/*
 * Shows the messages of one portfolio. The friend id, portfolio id and title come from the intent.
 * initViews builds an adapter over the items list, and loadItems fills that list from a
 * PortfolioMsgDao scoped to the portfolio id before attaching the adapter. A result with
 * requestCode 1 and resultCode 2 closes the screen.
 */
package com.selnolix.qiniu.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.PortfolioMsgAdapter;
import com.selnolix.qiniu.db.personal.PortfolioMsgDao;

import java.util.ArrayList;
import java.util.List;

public class PortfolioMsgActivity extends Activity {
	private static final String TAG = PortfolioMsgActivity.class
			.getSimpleName();
	private long friendId, portfolioId;
	private String portfolioName;
	/**
	 * The adapter holds this same list; loadItems clears and refills it in place, so the adapter
	 * sees new rows without being rebuilt.
	 */
	private List items = new ArrayList();
	private PortfolioMsgAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portfolio_messages);
		
		// Both ids default to 0 when their extras are missing; friendId is only stored.
		friendId = getIntent().getLongExtra("friend_id", 0);
		portfolioId = getIntent().getLongExtra("portfolio_id", 0);
		portfolioName = getIntent()
				.getStringExtra("intent_flag_portfolio_name");

		// initViews must come first, because it creates the adapter that loadItems attaches.
		initViews();
		loadItems();
	}

	private void loadItems() {
		PortfolioMsgDao dao = new PortfolioMsgDao(this, portfolioId);
		items.clear();
		items.addAll(dao.query());
		listView.setAdapter(adapter);
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(portfolioName);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new PortfolioMsgAdapter(this, items);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd(TAG);
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart(TAG);
		com.stats.agent.Analytics.onResume(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only that exact pair closes this screen; any other result leaves it open.
		if (requestCode==1 && resultCode==2) {
			finish();
		}
	}
}
