/*
 * Hosts the main screen, a FragmentTabHost whose three tabs are built from parallel arrays of
 * fragment classes, icons and titles. On creation it copies the stored token into the shared
 * UserInfo and initialises ShareSDK. It then registers a connectivity receiver and runs
 * refreshData, which checks for an update, sends a sync request and starts the IM client.
 * Selecting the first tab can show a one-time guide mask whose image moves on the first two taps
 * and disappears on the third. While a user id is stored, the receiver starts or releases the IM
 * client as the network comes and goes; onDestroy unregisters it.
 */
package com.selnolix.qiniu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.PersonalDataStore;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.core.ImClient;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.util.VersionChecker;

import java.util.Timer;

public class MainActivity extends FragmentActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	private UserPrefs settings;

	private Context context;

	private LayoutInflater inflater;

	private FragmentTabHost tabHost;

	private static Boolean sFirstRun = false;

	private static Timer timer = null;

	private boolean needLogin;



	/**
	 * tabClasses, tabIcons and tabTitles are read by the same index, so they must keep the same
	 * length and order. tabTitles also serve as the tab ids.
	 */
	private Class<?>[] tabClasses = new Class<?>[] { LiveListFragment.class, DiscoveryFragment.class, UserInfoFragment.class };

	private int[] tabIcons = new int[] { R.drawable.tab_live_btn, R.drawable.tab_discovery_btn, R.drawable.tab_me_btn, };

	/**
	 * Sized from tabClasses and filled by createTabView, with one unread badge view per tab.
	 */
	private TextView[] tabUnreadViews = new TextView[tabClasses.length];

	private String[] tabTitles = new String[] { "直播", "发现", "我" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);



		settings = new UserPrefs(this);
		// The token must be read before initAccount, which sets needLogin from it.
		token = UserUtil.getUserToken(this); // 获取token
		context = this;
		initViews();
		initAccount();



		// 初始化ShareSDK
		ShareSDK.initSDK(context);

		registerNetworkReceiver();

		refreshData();

	}

	/**
	 * 启动时刷新数据
	 */
	private void refreshData() {
		Logger2.debug(TAG, "refreshData");
		checkUpdate();
		SyncRequest request = new SyncRequest(this, 6784);
		Logger2.debug(TAG, "send data:" + request.toString());
		// Sent with no callback, so the sync result is not handled here.
		RequestManager.getInstance(this).send(request, null);
		Logger2.debug(TAG, "sync over");
		// The connectivity receiver also starts this client when the network returns.
		ImClient.getInstance().init(this);
	}

	/**
	 * 升级检测
	 */

	private void checkUpdate(){
		if (context == null) {
			Logger2.debug(TAG, "mContext == null");
			return;
		}

		VersionChecker checker = new VersionChecker(context);
		checker.checkUpdate(null, true);
	}






	/**
	 * 如果用户token存在，为用户设置token
	 */
	private void initAccount() {
		if (!TextUtils.isEmpty(token)) {
			// Copies the token into the UserInfo held by the ApiClient instance. needLogin records
			// whether no token was found.
			UserInfo userInfo = ApiClient.getInstance(MainActivity.this).getUserInfo();
			userInfo.setToken(token);
			needLogin = false;
		} else {
			needLogin = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		com.stats.agent.Analytics.onResume(this);

		// The reload and the jump to the first tab run only while shouldResetTab is set. Clearing
		// the flag makes this happen once each time it is set.
		if (shouldResetTab) {
			refreshData();

			tabHost.setCurrentTab(0);
			shouldResetTab = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The store is closed and the receiver unregistered before super.onDestroy, so the
		// receiver cannot act after the activity is gone.
		PersonalDataStore.getInstance(this).close();
		unregisterNetworkReceiver();
		super.onDestroy();
	}

	private View maskLayout;

	private ImageView maskImage;

	private void initViews() {

		maskLayout = findViewById(R.id.layout_mask);
		maskImage = (ImageView) findViewById(R.id.iv_mask);
		maskLayout.setOnClickListener(new MaskClickListener());

		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The support fragment manager places each tab's fragment in the realtabcontent container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.setOnTabChangedListener(new MainActivity.TabChangeListener());

		int count = tabClasses.length;
		for (int i = 0; i < count; i++) {
			// Each tab id is its title, which TabChangeListener compares against tabTitles to find
			// the index.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, tabClasses[i], null);
		}

		tabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < count; i++) {
			// Tags each tab's indicator view with its index as a string, "0" to "2".
			tabHost.getTabWidget().getChildAt(i).setTag("" + i);
		}
	}

	private int maskClickCount = 0;

	/**
	 * Walks the guide mask through three steps: taps 1 and 2 move the image to new left and top
	 * margins in dp, and tap 3 hides the mask. maskClickCount is never reset, so later taps match
	 * no branch and do nothing.
	 */
	private class MaskClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			maskClickCount += 1;
			if (maskClickCount == 3) {
				maskLayout.setVisibility(View.GONE);
			} else if (maskClickCount == 2) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) maskImage.getLayoutParams();
				params.setMargins(DensityUtil.dpToPx(context, 7), DensityUtil.dpToPx(context, 262), 0, 0);
				maskImage.setLayoutParams(params);
			} else if (maskClickCount == 1) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) maskImage.getLayoutParams();
				params.setMargins(DensityUtil.dpToPx(context, 56), DensityUtil.dpToPx(context, 124), 0, 0);
				maskImage.setLayoutParams(params);
			}
		}

	}

	private class TabChangeListener implements android.widget.TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			// Only the first tab can show the guide mask; the other branches only record
			// currentTab.
			if (tabId.equals(tabTitles[0])) {
				currentTab = 0;
				updateMaskLayout();
			} else if (tabId.equals(tabTitles[1])) {
				currentTab = 1;
			} else if (tabId.equals(tabTitles[2])) {
				currentTab = 2;
			}
		}

	}

	/**
	 * Shows the guide mask only while settings.isGuideMaskShown() is false, then sets it to true.
	 * After that the mask appears at most once until the preference is cleared.
	 */
	private void updateMaskLayout() {
		if (settings.isGuideMaskShown()) {
			maskLayout.setVisibility(View.GONE);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) maskImage.getLayoutParams();
			// Starting position of the guide image: 78dp from the left with no top margin. The
			// mask taps then move it to the next two positions.
			params.setMargins(DensityUtil.dpToPx(context, 78), 0, 0, 0);
			maskImage.setLayoutParams(params);
			maskLayout.setVisibility(View.VISIBLE);
			settings.setGuideMaskShown(true);
		}
	}

	private View createTabView(final int index) {

		// Inflated without a parent; the tab host attaches it as the indicator.
		final View view = inflater.inflate(R.layout.main_tab_item_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.imageview);
		iv.setImageResource(tabIcons[index]);
		TextView tv = (TextView) view.findViewById(R.id.textview);
		tv.setText(tabTitles[index]);
		tabUnreadViews[index] = (TextView) view.findViewById(R.id.tab_unread);

		return view;
	}

	private int currentTab = 0;

	private String token;

	private boolean shouldResetTab = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger2.debug(TAG, "requestCode1=" + requestCode + ",resultCode = " + resultCode);
		// Acts on resultCode only, whatever the requestCode. Code 1 finishes the activity and then
		// ends the process with System.exit. Codes 0, 3 and 4 only log, and any other code is
		// ignored.
		switch (resultCode) {
		case 0:
			Logger2.debug(TAG, "返回");
			break;
		case 1:
			Logger2.debug(TAG, "用户按键退出");
			finish();
			System.exit(0);
			break;
		case 3:
			Logger2.debug(TAG, "登录失败");
			break;
		case 4:
			Logger2.debug(TAG, "登录成功");
			break;
		}
	}

	/*
	 * register the network state change handler
	 */
	private BroadcastReceiver connectivityReceiver = null;

	/**
	 * 注册网络状态改变时接收器
	 */
	private void registerNetworkReceiver() {
		// Stops a second registration while a receiver is already held.
		if (connectivityReceiver != null) {
			return;
		}

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

					// The receiver acts only when a user id is stored.
					if (!TextUtils.isEmpty(UserUtil.getUin(context))) {

						Logger2.debug(TAG, "has user id");
						// Availability is checked with the activity's own context. With a network
						// the IM client is started; without one it is released.
						if (NetworkUtils.isNetworkAvailable(MainActivity.this.context)) {
							Logger2.debug(TAG, "QiNiu receiver 有网络");
							ImClient.getInstance().init(MainActivity.this.context);
						} else {
							Logger2.debug(TAG, "QiNiu receiver 无网络");
							ImClient.getInstance().release();
						}
					} else {
						Logger2.debug(TAG, "has no user id, do nothing");
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(connectivityReceiver, filter);
	}

	private void unregisterNetworkReceiver() {
		// Clearing the field after unregistering prevents a second unregister, which Android
		// rejects with an exception. It also lets registerNetworkReceiver register again.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

}
