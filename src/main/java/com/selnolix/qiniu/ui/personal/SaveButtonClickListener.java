package com.selnolix.qiniu.ui.personal;

import android.view.View;

import com.selnolix.qiniu.manager.ProfileManager;

/**
 * 保存: sends the name, signature, gender and age shown; the back end's answer is shown again.
 */
class SaveButtonClickListener implements View.OnClickListener {
	private final PersonalInfoActivity activity;

	SaveButtonClickListener(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishEditing();
		activity.progressView.setVisibility(View.VISIBLE);
		ProfileManager.getInstance(activity).updateUserInfo(activity.nameText.getText().toString(),
				activity.signatureText.getText().toString(), activity.genderIndex, String.valueOf(activity.ageIndex),
				new UserInfoCallback(activity));
	}
}
