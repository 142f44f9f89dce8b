/*
 * Passes each change of vertical scroll position to one optional listener and drops the horizontal
 * and old offsets.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where it has scrolled to.
 */
public class QScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public QScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so ScrollView finishes its own handling before the listener
		// sees the new top offset t.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(t);
		}
	}
}
