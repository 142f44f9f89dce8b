package com.selnolix.qiniu.view;

import android.view.View;

/**
 * Starts a LongClickImageView's repeats when it is long pressed.
 */
class LongPressListener implements View.OnLongClickListener {
	private final LongClickImageView view;

	LongPressListener(LongClickImageView view) {
		this.view = view;
	}

	@Override
	public boolean onLongClick(View v) {
		view.removeCallbacks(view.repeatRunnable);
		view.post(view.repeatRunnable);
		return true;
	}
}
