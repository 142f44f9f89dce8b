/*
 * Receives the profile answer for PersonalInfoActivity. The progress view is hidden in both cases;
 * a success passes the raw answer to bindUserInfo and a failure toasts the back end's message.
 */
package com.selnolix.qiniu.ui.personal;

import android.view.View;

import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;

/**
 * The user's profile has come from the back end: show it.
 */
class UserInfoCallback implements ResponseCallback {
	private final PersonalInfoActivity activity;

	UserInfoCallback(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		activity.progressView.setVisibility(View.GONE);
		activity.bindUserInfo(object);
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		activity.progressView.setVisibility(View.GONE);
		ToastUtil.show(activity, errorString);
	}
}
