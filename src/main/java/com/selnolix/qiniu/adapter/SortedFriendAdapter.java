/*
 * Contact-list adapter that keeps UserInfo2 friends sorted and section-indexed, binding name,
 * signature and level into each row's info container. The row count is cached and refreshed only
 * in notifyDataSetChanged. That call also sorts the list in place and rebuilds the section indexer
 * from it, so changes to the list show only after it runs.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.listview.ContactListAdapter;
import com.listview.ContactsSectionIndexer;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;
import java.util.Collections;

public class SortedFriendAdapter extends ContactListAdapter<UserInfo2> {
	private ArrayList<UserInfo2> friends;
	private int count = 0;

	public SortedFriendAdapter(Context context, int resource,
			ArrayList<UserInfo2> items) {
		super(context, resource, items);
		this.friends = items;
		this.count = items.size();
	}

	@Override
	public int getCount() {
		// Returns the cached size, which lags behind the list until notifyDataSetChanged runs.
		return count;
	}

	@Override
	public void bindView(View parentView, com.listview.data.ListItem item, int position) {
		UserInfo2 friend = getItem(position);
		View infoView = parentView.findViewById(R.id.infoRowContainer);
		TextView nameTextView = (TextView) infoView.findViewById(R.id.tv_name);
		TextView signtureTextView = (TextView) infoView
				.findViewById(R.id.tv_signature);
		TextView levelTextView = (TextView) infoView.findViewById(R.id.tv_level);
		nameTextView.setText(friend.getNickName());
		signtureTextView.setText(friend.getSignature());
		levelTextView.setText(friend.getLevel());
		HeadImageView view = (HeadImageView) infoView
				.findViewById(R.id.userImg);
	}

	@Override
	public void notifyDataSetChanged() {
		count = friends.size();
		// Sorting comes before the indexer is built so that section positions match the order of
		// the sorted list.
		Collections.sort(friends, new com.listview.ContactItemComparator());
		setIndexer(new ContactsSectionIndexer(friends));
		super.notifyDataSetChanged();
	}
}
