package com.selnolix.qiniu.ui.personal;

import android.view.View;

/**
 * 确定: closes the open editor, keeping what was typed or picked.
 */
class SaveClickListener implements View.OnClickListener {
	private final PersonalInfoActivity activity;

	SaveClickListener(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishEditing();
	}
}
