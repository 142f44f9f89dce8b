/*
 * Shows a group chat's settings. It reads a stockId and a parcelable member list from the
 * launching intent, and lists the members in an XListView with pull refresh and pull load both
 * turned off. Tapping exit shows a progress bar and asks GroupManager to leave the group, passing
 * an ExitGroupCallback built on this activity. Analytics page start and end are paired with resume
 * and pause.
 */
package com.selnolix.qiniu.ui.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.member.MemberAdapter;
import com.selnolix.qiniu.manager.GroupManager;

import java.util.ArrayList;

public class ChatSettingActivity extends Activity {
	private TextView titleView;
	private String stockId;
	Context context;
	ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.settings);
		// This is null when the extra is absent, and it reaches exitGroup unchanged.
		stockId = getIntent().getStringExtra("stockId");
		context = this;
		// The loading bar is hidden from the start. Only progressBar is ever made visible, and
		// only by onExitGroup.
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		loadingBar.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		loadMembers();
	}
	
	private ArrayList members;
	private MemberAdapter adapter;
	private XListView listView;
	private ProgressBar loadingBar;
	
	
	private void loadMembers() {
		// This is null if the caller sent no members extra, and it is handed to the adapter as is.
		members = getIntent().getParcelableArrayListExtra("members");
		adapter = new MemberAdapter(context, 1, members);
		listView = (XListView) findViewById(R.id.xlistview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
	}
	
	public void onBack(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Back always reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
	}
	public void onExitGroup(View v) {
		// The bar is shown before the exit request, and this method never hides it.
		progressBar.setVisibility(View.VISIBLE);
		GroupManager.getInstance(context).exitGroup(
				stockId, new ExitGroupCallback(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("ChatSettingActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("ChatSettingActivity");
		com.stats.agent.Analytics.onResume(this);
	}
}
