/*
 * Login popup. It checks the typed phone and password, then logs in through ApiClient. On success
 * it saves the phone in UserPrefs and closes; on failure it hides the progress bar and shows a
 * message chosen by error code. The register button opens RegisterActivity with request code 1,
 * and that screen's result 4 closes this popup too.
 */
package com.selnolix.qiniu.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;

/**
 * 登录弹窗: opened where an action needs a logged-in user; logs in with phone and password, or registers, and
 * closes back to the screen that opened it.
 */
public class EntryPopActivity extends Activity {

	private Context context;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_pop);
		context = this;
		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_passswd);
		progressBar = findViewById(R.id.pb_loading);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is what onActivityResult checks before closing on a finished
				// registration.
				startActivityForResult(new Intent(context, RegisterActivity.class), 1);
			}
		});
	}

	private void login() {
		final String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The phone must be exactly 11 characters after trimming and the password 6 to 16. For
		// example, a 5-character password shows the password tip and sends nothing.
		if (username.trim().length() != 11) {
			ToastUtil.show(context, R.string.lr_tips_phone);
		} else if (password.trim().length() < 6 || password.trim().length() > 16) {
			ToastUtil.show(context, R.string.lr_tips_password);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			ApiClient.getInstance(context).login(username, password, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					// Only a successful login saves the phone as the username. The progress bar is
					// left as it is because the screen closes.
					new UserPrefs(context).saveUsername(username);
					finish();
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
					progressBar.setVisibility(View.GONE);
					// -100 and -9999 both show the wrong-password text and -102 shows the
					// unregistered one; any other code goes to ErrorUtil.
					if (errorCode == -100 || errorCode == -9999) {
						ToastUtil.show(context, R.string.lr_toast_pwd_wrong);
					} else if (errorCode == -102) {
						ToastUtil.show(context, R.string.lr_tips_unregistered);
					} else {
						ErrorUtil.showError(context, errorCode);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 4 of the register screen: the new user is logged in.
		if (requestCode == 1 && resultCode == 4) {
			finish();
		}
	}

	public void onBack(View view) {
		finish();
	}
}
