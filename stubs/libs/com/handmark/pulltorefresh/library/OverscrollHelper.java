/*
 * Stand-in for Chris Banes' Android-PullToRefresh OverscrollHelper, written from the app's calls:
 * no registry serves the library as a jar.
 * Called from the inner list's overScrollBy: a fling that runs past the start or end of the list
 * moves the pull-to-refresh view the same way, where its Mode allows a pull there, and a touch
 * scroll puts it back.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public final class OverscrollHelper {

	public static void overScrollBy(final PullToRefreshBase<?> view, final int deltaX, final int scrollX,
			final int deltaY, final int scrollY, final boolean isTouchEvent) {
		final int deltaValue, scrollValue;
		final boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
		if (vertical) {
			deltaValue = deltaY;
			scrollValue = scrollY;
		} else {
			deltaValue = deltaX;
			scrollValue = scrollX;
		}
		final PullToRefreshBase.Mode mode = view.getMode();
		if (!mode.permitsPullToRefresh()) {
			return;
		}
		int newScroll = 0;
		if (!isTouchEvent && deltaValue != 0) {
			final int newScrollValue = deltaValue + scrollValue;
			final View inner = view.getRefreshableView();
			final int range = vertical ? inner.getHeight() : inner.getWidth();
			// Past the start shows the header side, past the end the footer side.
			if (newScrollValue < 0 && mode.showHeaderLoadingLayout()) {
				newScroll = Math.max(newScrollValue, -range / 4);
			} else if (newScrollValue > 0 && mode.showFooterLoadingLayout()) {
				newScroll = Math.min(newScrollValue, range / 4);
			}
		}
		if (vertical) {
			view.scrollTo(0, newScroll);
		} else {
			view.scrollTo(newScroll, 0);
		}
	}
}
