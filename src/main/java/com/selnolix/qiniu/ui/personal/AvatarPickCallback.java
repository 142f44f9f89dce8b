/*
 * Handles the answer to an avatar upload. On success it shows the returned image key in the head
 * image and saves it as the profile's head url; either way it hides the progress view.
 */
package com.selnolix.qiniu.ui.personal;

import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.HeadImageView;

import org.json.JSONObject;

/**
 * The avatar is uploaded, {"data":{"original":id}}: show it and keep it in the user's profile.
 */
class AvatarPickCallback implements ResponseCallback {
	private final PersonalInfoActivity activity;

	AvatarPickCallback(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		activity.progressView.setVisibility(View.GONE);
		// The key read here is used three times: to draw the head image, as the user's head url,
		// and in the user row rewritten by userDao.
		String id = ((JSONObject) object).optJSONObject("data").optString("original");
		((HeadImageView) activity.findViewById(R.id.head_image)).setImageByKey(id);
		activity.userInfo.setHeadUrl(id);
		activity.userDao.updateUser(activity.userInfo);
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		activity.progressView.setVisibility(View.GONE);
		ToastUtil.show(activity, "头像上传失败");
	}
}
