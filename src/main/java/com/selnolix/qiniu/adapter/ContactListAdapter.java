/*
 * Fills rows of the library's indexed contact list. The base class drives the list and calls
 * bindView with each UserInfo2 as a ListItem, which is cast back here to set the avatar, nickname
 * and signature.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.listview.data.ListItem;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

/**
 * 联系人 rows, indexed by their index text: avatar, name and signature.
 */
public class ContactListAdapter extends com.listview.ContactListAdapter<UserInfo2> {

	public ContactListAdapter(Context context, int resource, List<UserInfo2> items) {
		super(context, resource, items);
	}

	@Override
	public void bindView(View parentView, ListItem item, int position) {
		// The uin string is parsed to a long below, so it must hold only digits.
		UserInfo2 contact = (UserInfo2) item;
		((HeadImageView) parentView.findViewById(R.id.iv_friend_head)).setImageByUin(Long.parseLong(contact.getUin()));
		((TextView) parentView.findViewById(R.id.tv_name)).setText(contact.getNickName());
		((TextView) parentView.findViewById(R.id.tv_des)).setText(contact.getSignature());
	}
}
