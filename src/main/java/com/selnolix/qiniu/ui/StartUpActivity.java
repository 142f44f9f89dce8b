/*
 * Shows the splash screen, runs startup setup and then moves on to either the guide or the main
 * screen. Setup warns when there is no network, configures analytics, initialises GuideSettings
 * and checks the stored update record. If a newer, non-ignored version is recorded, it shows an
 * UpdateDialog and leaves the next step to its buttons. Otherwise delayHandler keeps the splash up
 * for about one second before enterApp runs. enterApp sends the first launch to GuideActivity and
 * every later launch to MainActivity, finishing this activity either way.
 */
package com.selnolix.qiniu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.util.GuideSettings;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.view.UpdateDialog;

public class StartUpActivity extends Activity {

	private long startTime;
	private Context context;
	private UserPrefs settings;
	
	private UpdateDialog updateDialog;
	private String updateContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// Taken before setup, so the minimum splash time includes the work done in initSetup.
		startTime = System.currentTimeMillis();
		// Created before initSetup because enterAfterSplash posts to it; any message it receives
		// just calls enterApp.
		delayHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				enterApp();
			}
			
		};
		initSetup();
	}
	
	private Handler delayHandler;
	
	
	/**
	 * 初始化操作
	 */
	private void initSetup(){
		context = this;
		settings = new UserPrefs(this);

		ApiClient.getInstance(this);
		Boolean networkStatus = NetworkUtils.isNetworkAvailable(this);
		if(!networkStatus){
			// Only warns; startup carries on without a network.
			ToastUtil.show(this, R.string.network_error, Toast.LENGTH_LONG);
		}
		
		initAnalytics();
		
		
		GuideSettings.init(this);
		
		
		if(!showUpdateDialogIfNeeded()){			
			enterAfterSplash();
		}
	}
	
	private void initAnalytics(){
		com.stats.agent.Analytics.setDebugMode(true);
		com.stats.agent.Analytics.openActivityDurationTrack(false);
		
		com.stats.agent.Analytics.updateOnlineConfig(this);
	}
	
	
	/**
	 * Returns true only when the dialog is shown. In that case initSetup skips the splash timer,
	 * because the dialog buttons decide what happens next.
	 */
	private boolean showUpdateDialogIfNeeded(){
		
		boolean showNewVersionDialog = false;
		
		String lastCheckVersion = settings.getLastCheckVersion();
		// The stored update info is used only if it was recorded for the installed version name; a
		// record from another version is ignored.
		if(lastCheckVersion.equals(UserUtil.getVersionName(context))){
			
			String downloadVersionString = settings.getNewVersion();
			
			if(!TextUtils.isEmpty(downloadVersionString)){
				
				String ignoreVersionString = settings.getIgnoreVersion();
				
				if(!ignoreVersionString.equals(downloadVersionString)){
					
					// The recorded new version is already installed, so the record is cleared and
					// no dialog appears.
					if(downloadVersionString.equals(UserUtil.getVersionName(context))){
						
						settings.setNewVersion("");
						
					}else{
						
						boolean isForceUpate = settings.isForceUpdate();
						updateContent = settings.getUpdateLogSummary();
						
						updateDialog =  new UpdateDialog(context);
						
						updateDialog.setUpdateInfo(downloadVersionString, updateContent);
						
						// The first listener opens the download page and finishes this activity.
						// The second dismisses the dialog and continues into the app.
						updateDialog.setButtonListeners(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								openDownloadPage();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								updateDialog.cancel();
								
								enterApp();
							}
						});
						
						if(isForceUpate){
							updateDialog.setForceUpdate(true);
						}else{
							updateDialog.setForceUpdate(false);
						}
						
						updateDialog.show();
						
						showNewVersionDialog = true;
						
					}
				}
			}
		}
		
		return showNewVersionDialog;
	}
	
	
	private void openDownloadPage(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(settings.getDownloadUrl());
		intent.setData(content_url);
		context.startActivity(intent);
		finish();
	}
	
	private void enterAfterSplash(){
		
		long now = System.currentTimeMillis();
		long useTime = now - startTime;
		
		// Worked example: if setup took 300 ms, sleepTime = 1000 - 300 + 10 = 710 ms, so enterApp
		// runs about 1010 ms after startTime.
		if (useTime < 1000L) {
			long sleepTime = startTime + 1000L
					- now + 10;
			delayHandler.sendEmptyMessageDelayed(0, sleepTime);
		}else{
			enterApp();
		}
	}
	
	private void enterApp() {
		
		// The flag is cleared before leaving, so the guide is shown only on the first launch.
		if (settings.isFirstLaunch()) {
			settings.clearFirstLaunch();
			goToGuide();
		} else {
			goToMain();
		}
	}

	private void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void goToGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		com.stats.agent.Analytics.onPageStart("StartUpActivity");
		com.stats.agent.Analytics.onResume(this);
		
		// 重置字体不随手机的字体大小变化而变化
		Resources resource = getResources();
		Configuration config = resource.getConfiguration();
		config.fontScale = 1.0f;
		resource.updateConfiguration(config, resource.getDisplayMetrics());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("StartUpActivity");
		com.stats.agent.Analytics.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending delayed message, so enterApp cannot start another activity after this
		// one is destroyed.
		delayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
