/*
 * Puts ContactActivity into its search mode through enterSearchMode when the search button is
 * tapped.
 */
package com.selnolix.qiniu.ui.personal;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
	private final ContactActivity activity;

	SearchButtonClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.enterSearchMode();
	}
}
