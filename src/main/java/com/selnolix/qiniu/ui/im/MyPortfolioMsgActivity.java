/*
 * Lists personal portfolio messages read once from PersonalMsgStore when the activity is created.
 * initViews must run before loadMessages, because loadMessages sets the adapter on listView. The
 * class's simple name serves as the analytics page name.
 */
package com.selnolix.qiniu.ui.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.MyPortfolioMsgAdapter;
import com.selnolix.qiniu.db.personal.PersonalMsgStore;

import java.util.List;

public class MyPortfolioMsgActivity extends Activity {
	private static final String TAG = MyPortfolioMsgActivity.class
			.getSimpleName();
	private PersonalMsgStore msgStore;
	private List messages;
	private ListView listView;
	private MyPortfolioMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_portfolio_messages);

		msgStore = new PersonalMsgStore(this);
		initViews();
		loadMessages();
	}

	private void loadMessages() {
		// The messages are read only here, so ones stored later appear only when the activity is
		// created again.
		messages = msgStore.getMessages();
		adapter = new MyPortfolioMsgAdapter(this, messages);
		listView.setAdapter(adapter);
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.msg_title_portfolio_msg);
		listView = (ListView) findViewById(R.id.listView);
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
}
