/*
 * Lays its children side by side, each one layout width wide, and scrolls between them as pages.
 * Drags move the content directly; on release, a Scroller animates to the chosen page while
 * computeScroll steps it each frame. currentPage is shared by layout, touch handling and
 * scrollToPage, and the listener hears only when it changes.
 */
package com.selnolix.qiniu.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页滑动布局: its children are pages side by side, each as large as the layout; a swipe moves to the next
 * or the previous page (a fling, or a drag past half a page), and the listener hears of each page reached.
 */
public class MyScrollLayout extends ViewGroup {

	private static final int FLING_VELOCITY = 600;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentPage;
	private float lastX;
	private PageSelectListener pageSelectListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setPageSelectListener(PageSelectListener listener) {
		pageSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so every page is measured as large as the
			// layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Applying the offset again after layout keeps the current page in view when the width
		// changes.
		scrollTo(currentPage * width, 0);
	}

	/**
	 * Scrolls to the page, within the first and the last one.
	 */
	public void scrollToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int delta = page * getWidth() - getScrollX();
		// The duration equals the distance in pixels; for example, a 720px page takes 720 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		if (page != currentPage) {
			currentPage = page;
			if (pageSelectListener != null) {
				pageSelectListener.onPageSelected(page);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
		}
		// Only a horizontal move of more than 10px since the down event is taken from the
		// children, so taps still reach them.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A rightward fling faster than 600 px/s goes back a page and a leftward one goes
			// forward; scrollToPage clamps at both ends.
			if (velocity > FLING_VELOCITY) {
				scrollToPage(currentPage - 1);
			} else if (velocity < -FLING_VELOCITY) {
				scrollToPage(currentPage + 1);
			} else {
				// Without a fling, this rounds to the nearest page: with a width of 720 and a
				// scrollX of 1100, (1100+360)/720 gives 2.
				scrollToPage((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
