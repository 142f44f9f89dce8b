/*
 * Runs the sign-in screen, which offers a phone-number and password form and sign-in through
 * QZone, Sina Weibo and WeChat via ShareSDK, and leads to MainActivity on success. Password login
 * is checked in attemptLogin and sent by ApiClient.login on a worker thread, and its result comes
 * back as EntryHandler messages. Platform login runs in two stages kept in platformStage:
 * authorize at stage 0, then messageHandler calls requestPlatformUser for stage 1. The next
 * onComplete passes the platform user id to registerThirdParty. If the server answers -102,
 * loginByOpenId registers the account with the platform token before the user is saved and
 * MainActivity opens.
 */
package com.selnolix.qiniu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.ui.login.LoginActivity;
import com.selnolix.qiniu.ui.login.RegisterActivity;
import com.stats.agent.Analytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class EntryActivity extends Activity {
	private ProgressBar progressBar;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	/**
	 * Set only in registerThirdParty's success callback; the registration callbacks in
	 * loginByOpenId subtract it from the current time to get the duration they report to
	 * Analytics.
	 */
	private long loginStartTime;// 三方登录回来后时间

	/**
	 * Set by loginWithPlatform; registerThirdParty maps it to thirdPartyType and loginByOpenId
	 * picks its request branch by it.
	 */
	private int loginType;// 1是QQ，2 sina，3 wechat

	private String userId;// 第三方登录后得到的用户ID，OpenId,uid 等

	private String phoneNumber;// 忘记密码时用的

	private Context context;

	/** 第三方平台类型编号 */
	private String thirdPartyType = "";

	private View qqLoginLayout;
	private View sinaLoginLayout;
	private View wechatLoginLayout;

	private Platform platform;// 第三方平台／QQ/WECHAT/SINA
	/**
	 * 0 while authorize() is pending and 1 after requestPlatformUser; the listener uses it to tell
	 * the authorization onComplete from the user-info onComplete, and an early cancel from a later
	 * one.
	 */
	private int platformStage; // 第三方平台调用进度

	private HashMap<String, String> paramMap;

	/**
	 * Message codes for EntryHandler, posted by the LoginRunnable callbacks.
	 */
	private static final int MSG_LOGIN_SUCCESS = 0;
	private static final int MSG_LOGIN_WRONGPASS = -2;
	private static final int MSG_LOGIN_FAIL = -1;

	/**
	 * Message codes for messageHandler; MSG_SHARE_FAIL shares the value 0 with MSG_LOGIN_SUCCESS,
	 * which causes no clash because each set goes to a different handler.
	 */
	private static final int MSG_SHARE_FAIL = 0;
	private static final int MSG_SHARE_SUCCESS = 1;

	private EntryHandler loginHandler;

	private View selectLayout;
	private View bindingLayout;
	private View registerButton;

	private int layoutState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		context = this;

		// ShareSDK is started here, before loginWithPlatform can look up a platform, and stopped
		// in onDestroy.
		ShareSDK.initSDK(this);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("EntryActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("EntryActivity");
		Analytics.onPause(this);
	}

	private void initViews() {

		// The handler is created before any control can start a login thread that posts to it.
		loginHandler = new EntryHandler(this);
		layoutState = 0;

		selectLayout = findViewById(R.id.layout_select);
		selectLayout.setVisibility(View.VISIBLE);

		bindingLayout = findViewById(R.id.layout_binding);
		bindingLayout.setVisibility(View.GONE);

		registerButton = findViewById(R.id.btn_reg);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.onEvent(context, "onClick_register");
				Intent intent = new Intent(EntryActivity.this, RegisterActivity.class);
				// Request code 1 is matched in onActivityResult, where result 4 goes straight to
				// MainActivity.
				startActivityForResult(intent, 1);
			}
		});

		qqLoginLayout = findViewById(R.id.layout_qq_login);
		qqLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.onEvent(context, "onClick_login_qq");
				loginWithPlatform(1);
			}
		});

		sinaLoginLayout = findViewById(R.id.layout_sina_login);
		sinaLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.onEvent(context, "onClick_login_sina");
				loginWithPlatform(2);
			}
		});

		wechatLoginLayout = findViewById(R.id.layout_wechat_login);
		wechatLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loginWithPlatform(3);
			}
		});

		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		}

		ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		usernameEdit = (EditText) findViewById(R.id.et_username);

		passwordEdit = (EditText) findViewById(R.id.et_passswd);
		passwordEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter is consumed on both key down and key up so the field never receives it,
				// but login starts only on ACTION_UP, so one press sends one request.
				if (keyCode == KeyEvent.KEYCODE_ENTER) { // 回车直接登录
					if (event.getAction() == KeyEvent.ACTION_UP) {
						attemptLogin();
					}
					handled = true;
				}
				return handled;
			}
		});

		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new LoginClickListener());

		View forgeTextView = findViewById(R.id.tv_find_pwd);
		forgeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LoginActivity.class);
				// A typed number, if any, goes to LoginActivity as the "phone" extra together with
				// find set to true.
				if (!TextUtils.isEmpty(usernameEdit.getText().toString())) {
					phoneNumber = usernameEdit.getText().toString();
					intent.putExtra("phone", phoneNumber);
				}
				intent.putExtra("find", true);
				startActivity(intent);
			}
		});
		CheckBox showPwdCheckBox = (CheckBox) findViewById(R.id.btn_show);
		showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// Hiding needs TYPE_CLASS_TEXT combined with the password variation; the
					// visible variant is set on its own.
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		View deleteButton = findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameEdit != null) usernameEdit.setText("");
			}
		});
	}

	public void onClickLogin(View v) {
		attemptLogin();
	}

	private void showWrongPasswordToast() {
		ToastUtil.show(context, R.string.lr_toast_pwd_wrong);
	}

	/**
	 * Example: "13800000000" passes the phone check with 11 characters, while a password "12345"
	 * (5 characters) only shows lr_tips_password. The progress bar and the login thread start only
	 * after both checks and the network check pass.
	 */
	private void attemptLogin() {
		String usernameString = usernameEdit.getText().toString();
		String passwordString = passwordEdit.getText().toString();

		// The phone number must be exactly 11 characters after trimming. The password must be 6 to
		// 16 characters after trimming. LoginRunnable reads the fields again and sends them
		// trimmed.
		if (usernameString.trim().length() != 11) { // 检查手机号
			ToastUtil.show(context, R.string.lr_tips_phone);
		} else if (passwordString.trim().equals("") || passwordString.trim().length() > 16 || passwordString.trim().length() < 6) { // 检查密码
			ToastUtil.show(context, R.string.lr_tips_password);
		} else {// 通过输入校验
			Boolean networkStatus = NetworkUtils.isNetworkAvailable(context);
			if (!networkStatus) {// 检查网络
				ToastUtil.show(context, R.string.network_error);
			} else {
				progressBar.setVisibility(View.VISIBLE);

				// ApiClient.login runs off the main thread; its callbacks hand the result to
				// EntryHandler, which does the view work.
				Thread loginThread = new Thread(new LoginRunnable());
				loginThread.start();
			}
		}
	}

	/**
	 * Maps entry 1, 2 and 3 to QZone, Sina Weibo and WeChat and sets the matching title; any other
	 * value leaves platformName empty. platformStage is reset to 0 so the first onComplete is read
	 * as finished authorization.
	 */
	private void loginWithPlatform(int entry) {
		showLoading();

		String platformName = "";
		TextView titleTextView = (TextView) findViewById(R.id.title);
		if (entry == 2) {
			platformName = SinaWeibo.NAME;
			titleTextView.setText(R.string.lr_title_sina);
		} else if (entry == 1) {
			platformName = QZone.NAME;
			titleTextView.setText(R.string.lr_title_qq);
		} else if (entry == 3) {
			platformName = Wechat.NAME;
			titleTextView.setText(R.string.lr_title_wechat);
		}

		loginType = entry;
		platform = ShareSDK.getPlatform(this, platformName);
		platform.setPlatformActionListener(new ShareActionListener());
		platform.SSOSetting(false);
		platform.authorize();
		platformStage = 0;

	}

	/**
	 * Disables the login, register, QQ and Sina controls while a request runs; hideLoading
	 * re-enables the same set.
	 */
	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		loginButton.setEnabled(false);
		registerButton.setEnabled(false);
		qqLoginLayout.setEnabled(false);
		sinaLoginLayout.setEnabled(false);
	}

	private void hideLoading() {
		progressBar.setVisibility(View.GONE);
		loginButton.setEnabled(true);
		registerButton.setEnabled(true);
		qqLoginLayout.setEnabled(true);
		sinaLoginLayout.setEnabled(true);
	}

	private void showSelectLayout() {
		bindingLayout.setVisibility(View.GONE);
		selectLayout.setVisibility(View.VISIBLE);
		layoutState = 0;
	}

	class ShareActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// The SDK calls back on its own thread, so the views and the toast are changed on the
			// main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoading();
					if (platformStage == 0) {
						Message msg = messageHandler.obtainMessage();
						msg.what = MSG_SHARE_FAIL;
						messageHandler.sendMessage(msg);
					} else {
						ToastUtil.show(EntryActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
					}
				}
			});
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// Stage 0 means authorization has just finished, so messageHandler moves on to
			// requestPlatformUser. Stage 1 means showUser has returned, so the stored platform
			// user id goes to the server.
			if (platformStage == 0) {
				Message msg = messageHandler.obtainMessage();
				msg.what = MSG_SHARE_SUCCESS;
				messageHandler.sendMessage(msg);
			} else {
				registerThirdParty();
			}

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// Only the loading state is undone; platformStage and the visible layout stay as they
			// were.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
			arg2.printStackTrace();
		}

	}

	/**
	 * Built during activity construction with the no-argument Handler constructor, so it binds to
	 * the main thread's looper and runs the platform steps there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHARE_FAIL:
				showSelectLayout();
				break;
			case MSG_SHARE_SUCCESS:
				requestPlatformUser();
				break;
			}
		}
	};

	private void requestPlatformUser() {
		platformStage = 1;
		// With platformStage now 1, the result of showUser arrives in the second branch of
		// onComplete.
		platform.showUser(null);
	}

	/**
	 * Builds a UserInfo from the server reply and saves it under thirdPartyType, which
	 * registerThirdParty sets before any path reaches here, then opens MainActivity.
	 */
	private void handleThirdPartyLogin(JSONObject jsonObject) {
		// 解析用户信息
		UserInfo user = UserInfo.fromJson(jsonObject);
		// 保存用户信息
		user.save(context, thirdPartyType);
		gotoMain();
	}

	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity does not return to
		// the sign-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private class LoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			attemptLogin();
		}
	}

	/** 第三方用户信息登录到我方平台 */
	private void registerThirdParty() {
		// loginType 1, 2 and 3 become server types "3", "5" and "4"; any other value keeps the
		// previous thirdPartyType.
		if (loginType == 1) {
			thirdPartyType = "3";
		} else if (loginType == 2) {
			thirdPartyType = "5";
		} else if (loginType == 3) {
			thirdPartyType = "4";
		}
		// The platform database holds this id after authorization; loginByOpenId reads it again as
		// openid for QZone and WeChat and as uid for Sina.
		userId = platform.getDb().getUserId();

		ApiClient.getInstance(this).loginByThirdParty(thirdPartyType, userId, new ResponseCallback() {
			@Override
			public void onFailure(int stateCode, String result) {
				// Any toast still showing is cancelled before the registration request starts.
				if (stateCode == -102) {// -102 用户不存在，去注册用户
					ToastUtil.cancel();
					loginByOpenId();
				} else {
					hideLoading();
				}
			}

			@Override
			public void onSuccess(Object data) {
				loginStartTime = System.currentTimeMillis();

				JSONObject jsonObject = (JSONObject) data;
				handleThirdPartyLogin(jsonObject);
			}
		});
	}

	class LoginRunnable implements Runnable {
		@Override
		public void run() {
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();

			ApiClient.getInstance(context).login(username, password, new ResponseCallback() {
				@Override
				public void onFailure(int stateCode, String result) {
					Message msg = loginHandler.obtainMessage();
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The failure body must be JSON with an int "code". -100 and -9999 become
						// MSG_LOGIN_WRONGPASS; every other code becomes MSG_LOGIN_FAIL, and -102
						// also shows a not-registered toast.
						int retCode = jsonObject.getInt("code");
						if (retCode == -100 || retCode == -9999) { // -100
							// 密码错误
							msg.what = MSG_LOGIN_WRONGPASS;
						} else {
							msg.what = MSG_LOGIN_FAIL;
							if (retCode == -102) {
								ToastUtil.show(context, "用户未注册，请注册后登录");
							}
						}
						loginHandler.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onSuccess(Object object) {
					Message msg = loginHandler.obtainMessage();
					msg.what = MSG_LOGIN_SUCCESS;
					loginHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity
	 * alive; messages that arrive after it is collected do nothing.
	 */
	static class EntryHandler extends Handler {
		WeakReference<EntryActivity> activityRef;

		public EntryHandler(EntryActivity activity) {
			activityRef = new WeakReference<EntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EntryActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					activity.progressBar.setVisibility(View.GONE);

					UserPrefs sp = new UserPrefs(activity);
					// Saves the username as it stands in the field, untrimmed, unlike the trimmed
					// value LoginRunnable sent.
					sp.saveUsername(activity.usernameEdit.getText().toString());

					// Result 4 is the same code this activity treats as a finished login when
					// RegisterActivity returns it.
					activity.setResult(4);
					activity.gotoMain();
					break;
				case MSG_LOGIN_FAIL:
					activity.progressBar.setVisibility(View.GONE);
					break;
				case MSG_LOGIN_WRONGPASS:// 密码错误
					activity.showWrongPasswordToast();
					activity.progressBar.setVisibility(View.GONE);
					break;
				}
			}

		}
	}

	/**
	 * Reached when the server answers -102 for the platform id. Builds a parameter map from the
	 * platform's stored user id and token, using openid and a consumer key for QZone and WeChat
	 * and uid for Sina, and calls the matching register endpoint. A success is handled like a
	 * normal third-party login and also reports the time since loginStartTime.
	 */
	public void loginByOpenId() {
		if (loginType == 1) {// qq
			paramMap = new HashMap<String, String>();

			String openId = platform.getDb().getUserId();
			paramMap.put("param.openid", openId);
			paramMap.put("param.oauth_consumer_key", "YOUR_QQ_APP_ID");
			String accessString = platform.getDb().getToken();
			paramMap.put("param.access_token", accessString);

			ApiClient.getInstance(this).registerByQq(paramMap, new ResponseCallback() {
				@Override
				public void onFailure(int stateCode, String result) {
					hideLoading();
				}

				@Override
				public void onSuccess(Object object) {
					hideLoading();
					// 将第三方登录返回的用户ID与服务器交互,获取系统的用户信息
					JSONObject obj = (JSONObject) object;
					handleThirdPartyLogin(obj);

					long regTime = System.currentTimeMillis() - loginStartTime;
					Analytics.onEventValue(context, "calc_time_qq_reg", null, (int) regTime);
				}
			});
		} else if (loginType == 2) {// sina
			paramMap = new HashMap<String, String>();
			// uid 用户唯一标识
			String uid = platform.getDb().getUserId();
			paramMap.put("param.uid", uid);
			String accessString = platform.getDb().getToken();
			paramMap.put("param.access_token", accessString);

			ApiClient.getInstance(this).registerBySina(paramMap, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					// 将第三方登录返回的用户ID与服务器交互,获取系统的用户信息
					JSONObject obj = (JSONObject) object;
					handleThirdPartyLogin(obj);
					long regTime = System.currentTimeMillis() - loginStartTime;
					Analytics.onEventValue(context, "calc_time_weibo_reg", null, (int) regTime);
				}

				@Override
				public void onFailure(int stateCode, String result) {
					hideLoading();
				}
			});
		} else if (loginType == 3) {// wechat
			paramMap = new HashMap<String, String>();
			String openId = platform.getDb().getUserId();
			paramMap.put("param.openid", openId);
			paramMap.put("param.oauth_consumer_key", "YOUR_QQ_APP_ID");
			String accessString = platform.getDb().getToken();
			paramMap.put("param.access_token", accessString);

			ApiClient.getInstance(this).registerByWechat(paramMap, new ResponseCallback() {
				@Override
				public void onFailure(int stateCode, String result) {
					hideLoading();
				}

				@Override
				public void onSuccess(Object object) {
					hideLoading();
					// 将第三方登录返回的用户ID与服务器交互,获取系统的用户信息
					JSONObject obj = (JSONObject) object;
					handleThirdPartyLogin(obj);
					long regTime = System.currentTimeMillis() - loginStartTime;
					Analytics.onEventValue(context, "calc_time_wechat_reg", null, (int) regTime);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1 (RegisterActivity), result 4 goes to MainActivity, any other non-cancel
		// result is passed up as 1 and this screen closes, and a cancel keeps it open.
		switch (requestCode) {
		case 1:
			if (resultCode == 4) {
				gotoMain();
			} else if (resultCode != RESULT_CANCELED) {
				setResult(1);
				finish();
			}
			break;
		}
	}

	/**
	 * Hides the binding layout and shows the selection layout again.
	 */
	public void onBack(View view) {
		showSelectLayout();
	}

	@Override
	protected void onDestroy() {
		// Stopping ShareSDK here pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
