/*
 * Refreshes ContactActivity's contacts after a friends request. On success the parsed friends
 * replace the stored ones and the list is re-read from contactDao; on failure the current list is
 * only shown again.
 */
package com.selnolix.qiniu.ui.personal;

import android.view.View;

import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;

import org.json.JSONObject;

/**
 * The friends fetched for ContactActivity are kept in its ContactDao and listed; without an answer the
 * kept ones stay listed.
 */
class ContactLoadCallback implements ResponseCallback {
	private final ContactActivity activity;

	ContactLoadCallback(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		try {
			activity.contactDao.replaceAll(UserInfo2.parseFriends((JSONObject) object));
		} catch (Exception e) {
			Logger2.error("ContactLoadCallback", "cannot keep contacts: " + e);
		}
		// The lock is shared with ContactSearchTask, which reads contacts on a background thread
		// while this clears and refills them.
		synchronized (activity.lock) {
			activity.contacts.clear();
			activity.contactDao.queryAll(activity.contacts);
		}
		show();
	}

	@Override
	public void onFailure(int errorCode, String errorString) {
		show();
	}

	private void show() {
		activity.adapter.notifyDataSetChanged();
		activity.progressView.setVisibility(View.GONE);
		activity.listView.setVisibility(View.VISIBLE);
	}
}
