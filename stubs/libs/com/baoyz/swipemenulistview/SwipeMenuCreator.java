/*
 * Stand-in for baoyz SwipeMenuListView's SwipeMenuCreator, written from the app's calls: the
 * library is not served as a jar.
 * Fills the menu of each row with its items.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
