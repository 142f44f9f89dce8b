/*
 * Hosts a live room with two tabs, chat and member list, and switches fragments inside
 * fragment_container. initTabs binds each tab view to its index and picks up fragments already
 * added under the tags tab0 and tab1, so a recreated activity reuses them. loadLiveInfo then reads
 * the LiveInfo extra, shows its online count on the members tab and opens the chat tab. switchTab
 * hides every existing fragment, creates the chosen one on first use, and hands it the LiveInfo in
 * its arguments.
 */
package com.selnolix.qiniu.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.util.ViewUtil;

public class LiveChatActivity extends FragmentActivity
{

	/**
	 * Array order sets each tab's index, its fragment slot and its fragment tag.
	 */
	private static int[] tabIds =
	{ R.id.tab_chat, R.id.tab_members };
	private static final int tabCount = tabIds.length;
	private View[] tabViews = new View[tabCount];
	private Fragment[] tabFragments = new Fragment[tabCount];
	private FragmentManager fragmentManager;
	private TextView onlineCountView;
	private LiveInfo liveInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_chat);
		ViewUtil.setupContentLayout(this, R.id.content_layout);
		initTabs();
		loadLiveInfo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void initTabs()
	{
		fragmentManager = getSupportFragmentManager();
		for (int i = 0; i < tabCount; i++)
		{
			tabViews[i] = findViewById(tabIds[i]);
			tabViews[i].setOnClickListener(new TabClickListener());
			tabViews[i].setTag(i);
			tabFragments[i] = fragmentManager.findFragmentByTag("tab" + i);
		}
		tabViews[0].setSelected(true);
		// The members tab view itself displays the online count text.
		onlineCountView = (TextView) findViewById(R.id.tab_members);
	}

	public void loadLiveInfo()
	{
		liveInfo = (LiveInfo) getIntent().getSerializableExtra("intent_flag_is_live");
		// Must follow initTabs, which sets onlineCountView and fragmentManager.
		setOnlineCount(liveInfo.getOnlineCount());
		switchTab(0);
	}

	public void onBack(View v)
	{
		// Broadcasts a restart request before the activity closes.
		sendBroadcast(new Intent("com.selnolix.qiniu.liveOperationService.VIEW_RESTART"));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// onBack already calls finish; super.onBackPressed then runs the default back handling.
		onBack(null);
		super.onBackPressed();
	}

	private void switchTab(int index)
	{
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		for (int i = 0; i < tabFragments.length; i++)
		{
			if (tabFragments[i] != null)
			{
				fragmentTransaction.hide(tabFragments[i]);
			}
		}
		if (tabFragments[index] == null)
		{
			switch (index)
			{
				case 0 :
					tabFragments[index] = new LiveChatFragment();
					break;
				case 1 :
					tabFragments[index] = new UserListFragment();
					break;
				default :
					tabFragments[index] = new LiveChatFragment();
					break;
			}
			// Tagged "tab" plus the index so initTabs can find the fragment after recreation.
			fragmentTransaction.add(R.id.fragment_container, tabFragments[index], "tab" + index);
		}
		else
		{
			fragmentTransaction.show(tabFragments[index]);
		}
		// Arguments are set only once, so a fragment restored with arguments keeps the ones it
		// already has.
		if (tabFragments[index].getArguments() == null)
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_flag_is_live", liveInfo);
			tabFragments[index].setArguments(bundle);
		}
		fragmentTransaction.commit();
	}

	public void setOnlineCount(int count)
	{
		onlineCountView.setText(getResources().getString(R.string.live_room_online_count, count));
	}

	private class TabClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < tabCount; i++)
			{
				tabViews[i].setSelected(false);
			}
			v.setSelected(true);
			// The tag set in initTabs is the tab index that switchTab expects.
			int selectedTag = (Integer) v.getTag();
			switchTab(selectedTag);
		}
	}
}
