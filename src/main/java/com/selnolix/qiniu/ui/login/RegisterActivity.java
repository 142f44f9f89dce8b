/*
 * Registration form. It applies the same length checks as the login screens, then registers
 * through ApiClient. On success it saves the phone as the username and closes with result 4; on
 * failure it hides the progress bar and shows a message.
 */
package com.selnolix.qiniu.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;

/**
 * 注册: a phone number of 11 digits and a password of 6 to 16 characters. The new user is logged in at once,
 * and the screen closes with result 4, which its caller takes as logged in.
 */
public class RegisterActivity extends Activity {

	private Context context;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		((TextView) findViewById(R.id.title)).setText(R.string.lr_btn_register);
		phoneEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_passswd);
		progressBar = findViewById(R.id.pb_loading);
		findViewById(R.id.btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		final String phone = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The phone must be exactly 11 characters and the password 6 to 16, both after trimming.
		// Only the first failing check is shown.
		if (phone.length() != 11) {
			ToastUtil.show(context, R.string.lr_tips_phone);
		} else if (password.length() < 6 || password.length() > 16) {
			ToastUtil.show(context, R.string.lr_tips_password);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			ApiClient.getInstance(context).register(phone, password, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					new UserPrefs(context).saveUsername(phone);
					// Result 4, not RESULT_OK, is what EntryPopActivity closes on for its request
					// code 1, so the two values must change together.
					setResult(4);
					finish();
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
					progressBar.setVisibility(View.GONE);
					// -101 means the phone is already registered; every other code goes to
					// ErrorUtil.
					if (errorCode == -101) {
						ToastUtil.show(context, R.string.lr_tips_registered);
					} else {
						ErrorUtil.showError(context, errorCode);
					}
				}
			});
		}
	}

	public void onBack(View view) {
		finish();
	}
}
