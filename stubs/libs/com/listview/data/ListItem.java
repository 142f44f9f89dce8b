/*
 * Stand-in for the alphabet-indexed contact list library's item interface (ContactItemInterface,
 * which this app names com.listview.data.ListItem), written from the app's calls: no registry
 * serves the library.
 * A row of a ContactListView: its index key decides its letter section and its sort order.
 */
package com.listview.data;

public interface ListItem {

	/** The text the row is sorted and indexed by (a name, or its pinyin); its first letter is the section. */
	String getItemForIndex();
}
