/*
 * Stand-in for the alphabet-indexed contact list library's ContactListAdapter, written from the
 * app's calls: no registry serves the library.
 * An ArrayAdapter that inflates the row layout and lets the subclass fill it in bindView; it is the
 * SectionIndexer of the list's index bar through the indexer it is given (none in search mode).
 */
package com.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.listview.data.ListItem;

import java.util.List;

public abstract class ContactListAdapter<T extends ListItem> extends ArrayAdapter<T> implements SectionIndexer {

	private final int resource;
	private ContactsSectionIndexer indexer;
	private boolean inSearchMode = false;

	public ContactListAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
		this.resource = resource;
		this.indexer = new ContactsSectionIndexer(items);
	}

	public void setIndexer(ContactsSectionIndexer indexer) {
		this.indexer = indexer;
	}

	public void setSearchMode(boolean searchMode) {
		this.inSearchMode = searchMode;
	}

	/** Fills the row view parentView with item, the row at position. */
	public abstract void bindView(View parentView, ListItem item, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		bindView(view, getItem(position), position);
		return view;
	}

	@Override
	public Object[] getSections() {
		return inSearchMode || indexer == null ? new String[0] : indexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return inSearchMode || indexer == null ? 0 : indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return inSearchMode || indexer == null ? 0 : indexer.getSectionForPosition(position);
	}
}
