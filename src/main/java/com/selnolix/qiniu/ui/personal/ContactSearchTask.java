/*
 * Scans ContactActivity's contacts on a background thread under the shared lock and keeps those
 * whose upper-cased nickname or index text contains the key. On the main thread it copies them
 * into filteredContacts and lists them if the activity is still searching.
 */
package com.selnolix.qiniu.ui.personal;

import android.os.AsyncTask;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.ContactListAdapter;
import com.selnolix.qiniu.model.UserInfo2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Filters ContactActivity's contacts by the search key (in the name or the index text, any case), off the
 * main thread, and lists the matches while the search lasts.
 */
class ContactSearchTask extends AsyncTask<String, Void, ArrayList<UserInfo2>> {
	private final ContactActivity activity;

	ContactSearchTask(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<UserInfo2> doInBackground(String... keys) {
		ArrayList<UserInfo2> matches = new ArrayList<UserInfo2>();
		synchronized (activity.lock) {
			for (Object item : activity.contacts) {
				UserInfo2 contact = (UserInfo2) item;
				// Only the contact's texts are upper-cased, so the key passed to execute must
				// already be upper case to match; for example the key "AB" matches the name "abc".
				String name = String.valueOf(contact.getNickName()).toUpperCase(Locale.getDefault());
				String index = String.valueOf(contact.getItemForIndex()).toUpperCase(Locale.getDefault());
				// A cancelled task stops scanning; AsyncTask then calls onCancelled instead of
				// onPostExecute, so a partial result is never shown.
				if (isCancelled()) {
					break;
				}
				if (name.contains(keys[0]) || index.contains(keys[0])) {
					matches.add(contact);
				}
			}
		}
		return matches;
	}

	@Override
	protected void onPostExecute(ArrayList<UserInfo2> matches) {
		synchronized (activity.lock) {
			activity.filteredContacts.clear();
			activity.filteredContacts.addAll(matches);
		}
		// filteredContacts is refilled even after leaving search mode, but the list switches to a
		// fresh search adapter only while inSearchMode is set.
		if (activity.inSearchMode) {
			ContactListAdapter searchAdapter = new ContactListAdapter(activity, R.layout.contact_item, activity.filteredContacts);
			searchAdapter.setSearchMode(true);
			activity.listView.setAdapter(searchAdapter);
		}
	}
}
