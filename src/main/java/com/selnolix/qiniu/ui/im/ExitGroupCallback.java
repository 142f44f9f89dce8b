package com.selnolix.qiniu.ui.im;

import android.view.View;

import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;

/**
 * Leaving the group of ChatSettingActivity: its progress bar goes, and the screen closes once out.
 */
class ExitGroupCallback implements ResponseCallback {
	private final ChatSettingActivity activity;

	ExitGroupCallback(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		activity.progressBar.setVisibility(View.GONE);
		activity.setResult(ChatSettingActivity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		activity.progressBar.setVisibility(View.GONE);
		ToastUtil.show(activity, errorString);
	}
}
