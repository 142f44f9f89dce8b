/*
 * Stand-in for Chris Banes' Android-PullToRefresh internal.EmptyViewMethodAccessor, written from
 * the app's calls: no registry serves the library as a jar.
 * Implemented by the list inside a pull-to-refresh view: setEmptyView goes to the outer view,
 * setEmptyViewInternal to the list's own ListView.setEmptyView.
 */
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
