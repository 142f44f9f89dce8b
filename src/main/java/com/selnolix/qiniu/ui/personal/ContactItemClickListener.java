/*
 * Opens ChatActivity for the contact tapped in ContactActivity's list, passing type 1, the
 * contact's uin as a long and the nickname as the title.
 */
package com.selnolix.qiniu.ui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.ui.im.ChatActivity;

/**
 * A contact of ContactActivity's list (or of its search) opens the private chat with him.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	private final ContactActivity activity;

	ContactItemClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads from whichever adapter the list holds at the moment, so the full
		// list and the search list both work; a null item does nothing, and the uin must be a
		// decimal number for parseLong.
		UserInfo2 contact = (UserInfo2) parent.getItemAtPosition(position);
		if (contact != null) {
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("uin", Long.parseLong(contact.getUin()));
			intent.putExtra("title", contact.getNickName());
			activity.startActivity(intent);
		}
	}
}
