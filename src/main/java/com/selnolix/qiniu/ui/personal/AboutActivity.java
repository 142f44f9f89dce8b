/*
 * Shows the about screen: the installed version, an update check, app sharing, a dial button and
 * the protocol page. Update state lives in UserPrefs. showDownloadedVersion restores an update
 * found earlier at start, while checkVersion asks VersionChecker and then reads the same prefs.
 * Both paths fill confirmDialog and downloadUrl and set hasNewVersion, after which tapping the
 * check row shows the dialog instead of checking again. Share results come back through
 * ShareActionListener, which posts codes to ShareHandler for the toasts.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.util.VersionChecker;
import com.selnolix.qiniu.ui.news.NewsDetailActivity;
import com.selnolix.qiniu.view.QWebViewActivity;
import com.selnolix.qiniu.view.ShareDialog;
import com.selnolix.qiniu.view.UpdateDialog;

import com.stats.agent.Analytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 关于
 */

public class AboutActivity extends Activity {

	private VersionChecker versionChecker;
	private UserPrefs updatePrefs;
	private TextView localVersionView;
	private TextView updateVersionView;
	private Context context;
	/**
	 * True while a check is in flight. Taps on the check row are ignored until a callback clears
	 * it.
	 */
	private boolean checking = false;
	private String downloadUrl;
	private UpdateDialog confirmDialog;
	private boolean hasNewVersion = false;
	private ShareHandler shareHandler;
	private ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		context = this;
		shareHandler = new ShareHandler(this);

		// confirmDialog must exist before showDownloadedVersion, which may call setUpdateInfo on
		// it. Its confirm button opens downloadUrl, and both buttons close the dialog first.
		confirmDialog = new UpdateDialog(this);
		confirmDialog.setButtonListeners(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmDialog.cancel();
				openDownloadPage();

			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmDialog.cancel();
			}
		});
		versionChecker = new VersionChecker(context);
		initViews();
		// Also creates updatePrefs, which the checkVersion callbacks read, so this has to run
		// before any check can start.
		showDownloadedVersion();
	}

	private void initViews() {

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.crazy_live_setting_about);

		localVersionView = (TextView) findViewById(R.id.tv_local_version);
		localVersionView.setText(UserUtil.getVersionName(context));

		updateVersionView = (TextView) findViewById(R.id.tv_update_version);
		updateVersionView.setVisibility(View.GONE);

		View checkView = findViewById(R.id.layout_check);
		checkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checking) {
					if (hasNewVersion) {
						confirmDialog.show();
					} else {
						checking = true;
						checkVersion();
					}
				}
			}
		});

		View shareView = findViewById(R.id.layout_share);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShareDialog();
			}
		});

		View callView = findViewById(R.id.layout_call);
		callView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ context.getString(R.string.crazy_phone_num)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		View protocolView = findViewById(R.id.layout_protocol);
		protocolView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onWebView(v);
			}
		});

	}

	/**
	 * 显示分享dialog
	 */
	private void showShareDialog() {
		shareDialog = new ShareDialog(context);
		shareDialog.setSimpleMode(true);
		shareDialog
				.setShareListener(new ShareDialog.ShareListener() {
					@Override
					public void onShareClick(int flag) {
						shareDialog.cancel();
						ShareSDK.initSDK(context);
						String url = "http://share.example/app";
						String title = "分享APP";
						String msg = "为什么你会亏钱？股市视频直播第一APP告诉你";
						// Passes the chosen platform flag and a fresh ShareActionListener, whose
						// results reach the toasts through shareHandler.
						NewsDetailActivity.share(flag, context, url,
								title, msg,
								new ShareActionListener());

					}
				});
		shareDialog.show();
	}


	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * 协议
	 * 
	 * @param view
	 */
	public void onWebView(View view) {

		Intent intent = new Intent(this, QWebViewActivity.class);
		intent.putExtra("title", getResources().getString(
				R.string.pe_about_protocol));
		intent.putExtra("url", ErrorUtil.PROTOCOL_URL);
		startActivity(intent);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 页面统计
		Analytics.onPageStart("AboutActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// 页面统计
		Analytics.onPageEnd("AboutActivity");
		Analytics.onPause(this);
	}

	/**
	 * 显示已下载的版本
	 */
	public void showDownloadedVersion() {

		updatePrefs = new UserPrefs(context);
		String lastCheckVersion = updatePrefs.getLastCheckVersion();

		// A stored update is used only if the last check ran on the installed version. If the
		// stored new version equals the installed one, it has already been installed and is
		// cleared. For example, installed and stored both 2.1 clears it, while stored 2.2 shows
		// "2.2/" and arms the dialog.
		if (lastCheckVersion.equals(UserUtil.getVersionName(context))) {
			String downloadVersionString = updatePrefs.getNewVersion();

			if (!TextUtils.isEmpty(downloadVersionString)) {

				if (downloadVersionString.equals(UserUtil.getVersionName(context))) {
					updatePrefs.setNewVersion("");
				} else {
					updateVersionView.setText(downloadVersionString + "/");
					updateVersionView.setVisibility(View.VISIBLE);
					hasNewVersion = true;
					confirmDialog.setUpdateInfo(downloadVersionString,
							updatePrefs.getUpdateLogSummary());
					downloadUrl = updatePrefs.getDownloadUrl();
				}
			}
		}

	}

	/**
	 * 检查软件版本
	 */
	public void checkVersion() {

		// The new version is read back from updatePrefs rather than from the callback object. An
		// empty value, or one equal to the installed version, counts as up to date. checking is
		// reset on both outcomes so the row responds again.
		versionChecker.checkUpdate(new ResponseCallback() {

			@Override
			public void onSuccess(Object object) {

				checking = false;
				String newVersionString = updatePrefs.getNewVersion();

				if (!TextUtils.isEmpty(newVersionString)  
						&& !UserUtil.getVersionName(context).equals(newVersionString)) {
					showNewVersion();
				} else {
					ToastUtil.show(context, "已经是最新版本了");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {

				checking = false;
			}
		}, false);
	}

	/**
	 * 显示新的版本信息,弹窗确认
	 */
	private void showNewVersion() {

		String newVersionString = updatePrefs.getNewVersion();
		updateVersionView.setText(newVersionString + "/");
		updateVersionView.setVisibility(View.VISIBLE);

		String updatelogSummary = updatePrefs
				.getUpdateLogSummary();
		confirmDialog.setUpdateInfo(newVersionString, updatelogSummary);
		downloadUrl = updatePrefs.getDownloadUrl();
		hasNewVersion = true;

		confirmDialog.show();
	}

	/**
	 * 打开下载页面
	 */
	private void openDownloadPage() {

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// downloadUrl is set together with hasNewVersion, and the confirm button can only be
		// reached once the dialog has been shown, so the field has been assigned by then.
		Uri content_url = Uri.parse(downloadUrl);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	/**
	 * The class is static and holds the activity through a WeakReference, so pending messages do
	 * not keep the activity alive. Code 1 shows the success toast and code 3 the failure toast.
	 * Code 2, sent on cancel, falls to the default case and shows nothing.
	 */
	static class ShareHandler extends Handler {

		WeakReference<AboutActivity> activityRef;

		public ShareHandler(AboutActivity activity) {
			activityRef = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AboutActivity activity = activityRef.get();

			switch (msg.what) {
				case 1: {// 成功
					ToastUtil.show(activity, "分享成功");
				}
				break;

				case 3: {// 错误
					ToastUtil.show(activity, "分享失败,请稍后再试");
				}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Share callbacks post their result codes to shareHandler. That handler was created in
	 * onCreate, so it handles them on the main thread, where the toasts are shown.
	 */
	class ShareActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
			shareHandler.sendEmptyMessage(2);
			Logger2.debug("AboutActivity", "分享取消");
		}

		@Override
		public void onComplete(Platform platform, int action,
							   HashMap<String, Object> data) {

			shareHandler.sendEmptyMessage(1);
			Logger2.debug("AboutActivity", "分享成功");
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {

			throwable.printStackTrace();
			shareHandler.sendEmptyMessage(3);
			Logger2.debug("AboutActivity", "分享失败");
		}
	}

}
