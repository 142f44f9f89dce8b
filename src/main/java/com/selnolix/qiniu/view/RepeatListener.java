package com.selnolix.qiniu.view;

import android.view.View;

/**
 * Called again and again while a LongClickImageView is held down.
 */
public interface RepeatListener {
	void onRepeat(View view);
}
