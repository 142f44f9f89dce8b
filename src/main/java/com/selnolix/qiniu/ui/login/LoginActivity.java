/*
 * One form serves three password tasks, chosen by intent extras: changing the password, binding a
 * phone, or otherwise resetting a forgotten password. onCreate sets the title and hides the field
 * the chosen mode does not use. confirm checks the input and calls the matching ApiClient method
 * with a DoneCallback that carries that mode's success text. On success the callback saves the
 * user when binding, shows the text and closes with RESULT_OK; on failure it hides the progress
 * bar and shows a message chosen by error code.
 */
package com.selnolix.qiniu.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.ToastUtil;

import org.json.JSONObject;

/**
 * 手机与密码: opened with "find" (and the typed "phone") to set a forgotten password, with "change" to change
 * the password (the old one first), or with "binding" to bind a phone, with its password, to the account.
 * Closes with RESULT_OK when done.
 */
public class LoginActivity extends Activity {

	private Context context;
	private boolean find;
	private boolean change;
	private boolean binding;
	private EditText phoneEdit;
	private EditText oldPasswordEdit;
	private EditText passwordEdit;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		Intent intent = getIntent();
		find = intent.getBooleanExtra("find", false);
		change = intent.getBooleanExtra("change", false);
		binding = intent.getBooleanExtra("binding", false);
		phoneEdit = (EditText) findViewById(R.id.et_username);
		oldPasswordEdit = (EditText) findViewById(R.id.et_old_passswd);
		passwordEdit = (EditText) findViewById(R.id.et_passswd);
		progressBar = findViewById(R.id.pb_loading);
		TextView titleView = (TextView) findViewById(R.id.title);
		// In change mode the phone field is hidden. In the other two modes the old-password field
		// is hidden, and a passed "phone" is filled in.
		if (change) {
			titleView.setText(R.string.lr_title_change);
			phoneEdit.setVisibility(View.GONE);
		} else {
			titleView.setText(binding ? R.string.lr_title_bind_phone : R.string.lr_title_find);
			oldPasswordEdit.setVisibility(View.GONE);
			if (intent.hasExtra("phone")) {
				phoneEdit.setText(intent.getStringExtra("phone"));
			}
		}
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		String phone = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The phone length is not checked in change mode, where its field is hidden. Only the new
		// password gets the 6-to-16 check; the old one is sent as typed, after trimming.
		if (!change && phone.length() != 11) {
			ToastUtil.show(context, R.string.lr_tips_phone);
		} else if (password.length() < 6 || password.length() > 16) {
			ToastUtil.show(context, R.string.lr_tips_password);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			ApiClient client = ApiClient.getInstance(context);
			// change is tested before binding, so an intent carrying both extras changes the
			// password.
			if (change) {
				client.changePassword(oldPasswordEdit.getText().toString().trim(), password, new DoneCallback(R.string.lr_toast_pwd_changed));
			} else if (binding) {
				client.bindPhone(phone, password, new DoneCallback(R.string.lr_toast_phone_bound));
			} else {
				client.resetPassword(phone, password, new DoneCallback(R.string.lr_toast_pwd_reset));
			}
		}
	}

	/**
	 * Shared by all three modes; it differs only in the text shown on success.
	 */
	private class DoneCallback implements ResponseCallback {
		private final int doneText;

		DoneCallback(int doneText) {
			this.doneText = doneText;
		}

		@Override
		public void onSuccess(Object object) {
			// A bound phone is kept with the user's other accounts, where BindingActivity reads it.
			if (binding) {
				UserInfo.fromJson((JSONObject) object).save(context);
			}
			ToastUtil.show(context, doneText);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
			// The progress bar is hidden only on failure, because on success the screen closes.
			progressBar.setVisibility(View.GONE);
			// One mapping serves every mode: -100 is a wrong password, -101 already registered,
			// and -102 unregistered. Other codes go to ErrorUtil.
			if (errorCode == -100) {
				ToastUtil.show(context, R.string.lr_toast_pwd_wrong);
			} else if (errorCode == -101) {
				ToastUtil.show(context, R.string.lr_tips_registered);
			} else if (errorCode == -102) {
				ToastUtil.show(context, R.string.lr_tips_unregistered);
			} else {
				ErrorUtil.showError(context, errorCode);
			}
		}
	}

	public void onBack(View view) {
		finish();
	}
}
