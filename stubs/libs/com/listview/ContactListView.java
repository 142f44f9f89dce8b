/*
 * Stand-in for the alphabet-indexed contact list library's ContactListView, written from the
 * app's calls: no registry serves the library.
 * A ListView that draws an IndexScroller letter bar over its right edge in place of the platform's
 * fast scroller; the bar is left out in search mode.
 */
package com.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ContactListView extends ListView {

	protected IndexScroller mScroller;
	/** Passed to the scroller that createScroller makes: the bar shows only while touched. */
	protected boolean autoHide;
	private boolean inSearchMode;

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Makes mScroller; subclasses set its colours and visibility here. */
	public void createScroller() {
		mScroller = new IndexScroller(getContext(), this);
		mScroller.setAutoHide(autoHide);
		if (autoHide) {
			mScroller.hide();
		} else {
			mScroller.show();
		}
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		if (enabled) {
			if (mScroller == null) {
				createScroller();
			}
		} else if (mScroller != null) {
			mScroller.hide();
			mScroller = null;
		}
	}

	public void setInSearchMode(boolean isInSearchMode) {
		this.inSearchMode = isInSearchMode;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mScroller != null && !inSearchMode) {
			mScroller.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mScroller != null && !inSearchMode && mScroller.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mScroller != null && !inSearchMode && mScroller.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (mScroller != null) {
			mScroller.setAdapter(adapter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null) {
			mScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
