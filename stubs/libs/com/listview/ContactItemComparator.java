/*
 * Stand-in for the alphabet-indexed contact list library's ContactItemComparator, written from the
 * app's calls: no registry serves the library.
 * Sorts rows by section ("#" first, then A to Z) and within a section by index key, ignoring case.
 */
package com.listview;

import com.listview.data.ListItem;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ListItem> {

	@Override
	public int compare(ListItem lhs, ListItem rhs) {
		int bySection = ContactsSectionIndexer.sectionOf(lhs) - ContactsSectionIndexer.sectionOf(rhs);
		if (bySection != 0) {
			return bySection;
		}
		String l = lhs.getItemForIndex() == null ? "" : lhs.getItemForIndex();
		String r = rhs.getItemForIndex() == null ? "" : rhs.getItemForIndex();
		return l.compareToIgnoreCase(r);
	}
}
