package com.selnolix.qiniu.ui.personal;

import com.selnolix.qiniu.util.HeadImageUploader;

/**
 * The photo picked for the avatar has been read: upload it.
 */
class AvatarCallback implements HeadImageUploader.OnFinishListener {
	private final PersonalInfoActivity activity;

	AvatarCallback(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.uploadPickedAvatar();
	}
}
