/*
 * Binds a list of Friend records to rows of the new-friend layout, showing the name, a
 * verification text and at most one relation widget chosen from the record's status. Rows are
 * recycled through a NewFriendHolder stored as the view tag. Each bind therefore first hides all
 * four relation widgets and then reveals the one the status selects. Clicks on the add and accept
 * buttons are passed back by position to the RelationClickListener given at construction, which
 * carries out the action.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Friend;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

public class NewFriendAdapter extends BaseAdapter {
	private ArrayList<Friend> friends;
	private Context context;
	private LayoutInflater inflater;
	private RelationClickListener relationListener;

	/**
	 * Callback for the two row buttons. Both methods receive the adapter position of the clicked
	 * row, to be resolved against the same list the adapter holds.
	 */
	public interface RelationClickListener {
		public void onAdd(int position);

		public void onAccept(int position);
	}

	public NewFriendAdapter(Context context, ArrayList<Friend> mFriends,
			RelationClickListener clickRelationButton) {
		this.friends = mFriends;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.relationListener = clickRelationButton;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is never asked for a row in that case.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends == null ? null : friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewFriendHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_newfriend, null);
			viewHolder = new NewFriendHolder();
			convertView.setTag(viewHolder);

			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.verifyText = (TextView) convertView
					.findViewById(R.id.tv_verification);
			viewHolder.headImage = (HeadImageView) convertView.findViewById(R.id.iv_friend_head);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);
			viewHolder.acceptButton = (Button) convertView
					.findViewById(R.id.btn_accept);
			viewHolder.addedText = (TextView) convertView.findViewById(R.id.tv_added);
			viewHolder.checkingText = (TextView) convertView
					.findViewById(R.id.tv_checking);
		} else {
			viewHolder = (NewFriendHolder) convertView.getTag();
		}

		Friend record = (Friend) getItem(position);
		viewHolder.nameText.setText(record.getName());
		// Prefers the verification message; an empty or null one falls back to the record's
		// description.
		if (TextUtils.isEmpty(record.getVerifyMessage())) {
			viewHolder.verifyText.setText(record.getDescription());
		} else {
			viewHolder.verifyText.setText(record.getVerifyMessage());
		}

		// All relation widgets are hidden first because a recycled row may still show the widget
		// of the record it held before.
		viewHolder.addButton.setVisibility(View.GONE);
		viewHolder.addedText.setVisibility(View.GONE);
		viewHolder.acceptButton.setVisibility(View.GONE);
		viewHolder.checkingText.setVisibility(View.GONE);

		String status = record.getStatus();
		// No widget is shown when the status is null or the record is the signed-in user's own
		// entry, compared by uin.
		if (status != null && !record.getUin().equals(UserUtil.getUin(context))) {
			// Statuses 4 and 1 both show the add button. A status outside 1 to 5 matches no branch
			// and leaves the row with no widget.
			if (status.equals("4")
					|| status.equals("1")) {
				viewHolder.addButton.setVisibility(View.VISIBLE);
				viewHolder.addButton.setText(R.string.contact_btn_add);
				viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						relationListener.onAdd(position);
					}
				});
				// The record is also attached to the button as its tag, though the listener itself
				// only receives the position.
				viewHolder.addButton.setTag(record);
			} else if (status.equals("5")) {//已经是朋友
				viewHolder.addedText.setText(R.string.contact_added);
				viewHolder.addedText.setVisibility(View.VISIBLE);
			} else if (status.equals("3")) {//受到好友邀请
				viewHolder.acceptButton.setVisibility(View.VISIBLE);
				viewHolder.acceptButton.setText(R.string.contact_btn_accept);
				viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						relationListener.onAccept(position);
					}
				});
				viewHolder.acceptButton.setTag(record);
			} else if (status.equals("2")) {//发送好友请求后等待审核
				viewHolder.checkingText.setVisibility(View.VISIBLE);
				viewHolder.checkingText.setText(R.string.contact_checking);
			}
		}

		return convertView;
	}

	class NewFriendHolder {
		TextView nameText;
		TextView verifyText;
		HeadImageView headImage;
		Button addButton;
		Button acceptButton;
		TextView addedText;
		TextView checkingText;
	}
}
