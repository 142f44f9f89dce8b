/*
 * Sends a tap on ContactActivity's back button to its onBackPressed, so it acts like the system
 * back key.
 */
package com.selnolix.qiniu.ui.personal;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
	private final ContactActivity activity;

	BackButtonClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
