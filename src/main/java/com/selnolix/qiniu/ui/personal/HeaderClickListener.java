package com.selnolix.qiniu.ui.personal;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A tap outside the fields hides the keyboard and closes the open editor.
 */
class HeaderClickListener implements View.OnClickListener {
	private final PersonalInfoActivity activity;

	HeaderClickListener(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		activity.finishEditing();
	}
}
