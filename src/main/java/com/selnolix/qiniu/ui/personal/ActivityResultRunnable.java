package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.view.View;

/**
 * Reads the photo the album returned; nothing picked hides the progress bar.
 */
class ActivityResultRunnable implements Runnable {
	private final PersonalInfoActivity activity;

	ActivityResultRunnable(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.pendingResult != Activity.RESULT_OK) {
			activity.progressView.setVisibility(View.GONE);
		}
		activity.avatarPicker.handleActivityResult(activity.pendingRequest, activity.pendingResult, activity.pendingData);
	}
}
