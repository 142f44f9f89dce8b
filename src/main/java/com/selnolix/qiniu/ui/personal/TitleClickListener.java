package com.selnolix.qiniu.ui.personal;

import android.content.Intent;
import android.view.View;

/**
 * ContactActivity's title button: "cancel" leaves the search, "edit" opens the friend requests.
 */
class TitleClickListener implements View.OnClickListener {
	private final ContactActivity activity;

	TitleClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.searchMode == 2) {
			activity.onBackPressed();
		} else {
			activity.startActivity(new Intent(activity, NewStockFriendActivity.class));
		}
	}
}
