package com.selnolix.qiniu.view;

/**
 * Calls the view's repeat listener, then again after its interval for as long as it is pressed.
 */
class RepeatRunnable implements Runnable {
	private final LongClickImageView view;

	RepeatRunnable(LongClickImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.isPressed() && view.repeatListener != null) {
			view.repeatListener.onRepeat(view);
			view.postDelayed(this, view.repeatInterval);
		}
	}
}
