/*
 * Stand-in for the alphabet-indexed contact list library's ContactsSectionIndexer, written from the
 * app's calls: no registry serves the library.
 * Maps rows, sorted by ContactItemComparator, to the sections "#", "A" .. "Z" and back.
 */
package com.listview;

import android.widget.SectionIndexer;

import com.listview.data.ListItem;

import java.util.List;

public class ContactsSectionIndexer implements SectionIndexer {

	private static final String[] SECTIONS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** Section of each row. */
	private final int[] itemSections;

	public ContactsSectionIndexer(List<? extends ListItem> items) {
		itemSections = new int[items.size()];
		for (int i = 0; i < itemSections.length; i++) {
			itemSections[i] = sectionOf(items.get(i));
		}
	}

	/** 0 ("#") for keys that do not start with a Latin letter, else 1 to 26. */
	static int sectionOf(ListItem item) {
		String key = item == null ? null : item.getItemForIndex();
		if (key == null || key.length() == 0) {
			return 0;
		}
		char c = Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? c - 'A' + 1 : 0;
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/** First row of the section, or of the next section that has rows; the last row past the end. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < itemSections.length; i++) {
			if (itemSections[i] >= section) {
				return i;
			}
		}
		return Math.max(0, itemSections.length - 1);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= itemSections.length) {
			return 0;
		}
		return itemSections[position];
	}
}
