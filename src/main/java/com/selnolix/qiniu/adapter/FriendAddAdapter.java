/*
 * Backs a list of people who can be added or invited, with rows split into three groups, each led
 * by a title. Rows are ordered "to add", then "to invite", then "already added", and the group
 * sizes must be passed to setCounts before the list draws. getView picks each row's buttons and
 * texts from the person's status string. An add click opens a verification screen or accepts a
 * request through AceService. An invite click is passed on to the listener set by the host.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.db.personal.RecentContactTable;
import com.selnolix.qiniu.ui.personal.AddVerificationActivity;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

public class FriendAddAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<UserInfo2> friends;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Chooses the description text: the phone number or a phone-contact label when true, and a
	 * Weibo-friend label when false; it is unboxed in getView, so it must not be null.
	 */
	private Boolean isPhone;

	/**
	 * Group sizes used only to place the group titles; they must match the order of the list, or
	 * titles land on the wrong rows.
	 */
	private int toAddCount = 0;
	private int toInviteCount = 0;
	private int addedCount = 0;

	class FriendAddViewHolder {
		TextView nameText;
		TextView descText;
		HeadImageView headImage;
		Button statusButton;
		Button inviteButton;
		TextView addedText;
		View titleLayout;
		TextView titleText;
	}

	public FriendAddAdapter(ArrayList<UserInfo2> mListData, Context mContext,
			Boolean isPhone) {
		friends = mListData;
		inflater = LayoutInflater.from(mContext);
		context = mContext;
		this.isPhone = isPhone;
	}

	/**
	 * Takes no effect on rows already drawn until the list redraws them.
	 */
	public void setCounts(int toAdd, int toInvite, int added) {
		this.toAddCount = toAdd;
		this.toInviteCount = toInvite;
		this.addedCount = added;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends != null ? friends.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendAddViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_friendadd, null);
			viewHolder = new FriendAddViewHolder();
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.descText = (TextView) convertView
					.findViewById(R.id.tv_des);
			viewHolder.headImage = (HeadImageView) convertView
					.findViewById(R.id.iv_friend_head);
			viewHolder.statusButton = (Button) convertView
					.findViewById(R.id.btn_status);
			viewHolder.inviteButton = (Button) convertView
					.findViewById(R.id.btn_invite);
			viewHolder.addedText = (TextView) convertView
					.findViewById(R.id.tv_added);
			viewHolder.titleLayout = convertView.findViewById(R.id.ly_title);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FriendAddViewHolder) convertView.getTag();
		}

		// 分组标题
		if (toAddCount > 0 && position == 0) {
			// Titles go on the first row of each non-empty group: with counts 3, 2 and 4 the
			// titles show at positions 0, 3 (3) and 5 (3+2).
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.titleText.setText(R.string.contact_to_add);
		} else if (toInviteCount > 0 && position == toAddCount) {
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.titleText.setText(R.string.contact_to_invite);
		} else if (addedCount > 0
				&& position == toAddCount + toInviteCount) {
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.titleText.setText(R.string.contact_added);
		} else {
			// Recycled rows may still show a title from an earlier position, so it has to be
			// hidden here.
			viewHolder.titleLayout.setVisibility(View.GONE);
		}

		UserInfo2 friend = (UserInfo2) getItem(position);
		viewHolder.descText.setText(friend.getLevel());

		// Resets every optional view first, because a reused row keeps whatever the last status
		// showed.
		viewHolder.addedText.setVisibility(View.GONE);
		viewHolder.statusButton.setVisibility(View.GONE);
		viewHolder.inviteButton.setVisibility(View.GONE);
		viewHolder.headImage.setVisibility(View.VISIBLE);
		String status = friend.getStatus();
		if (TextUtils.isEmpty(status)) {
			Logger2.debug("FriendAddAdapter", "status == null");
			// A missing status is handled the same way as "4", the invite case.
			status = "4";
		}

		if (status.equals("4")) {
			viewHolder.nameText.setText(friend.getContactName());
			viewHolder.inviteButton.setText("邀请");
			viewHolder.inviteButton.setVisibility(View.VISIBLE);
			viewHolder.inviteButton.setOnClickListener(new InviteClickListener());
			// The position, not the person, is stored here, because InviteClickListener reads it
			// back as an Integer.
			viewHolder.inviteButton.setTag(position);
			viewHolder.headImage.setVisibility(View.GONE);
			if (isPhone) {
				viewHolder.descText.setText(friend.getPhone());
			}
		} else {
			viewHolder.nameText.setText(friend.getNickName());
			if (isPhone) {
				viewHolder.descText.setText("手机联系人："
						+ friend.getContactName());
			} else {
				viewHolder.descText.setText("微博好友："
						+ friend.getContactName());

			}
			// Status "2" shows only a gray label and no button, and "1" shows an add button tagged
			// with the person for AddFriendClickListener.
			if (status.equals("2")) {
				viewHolder.addedText.setText("验证中");
				viewHolder.addedText.setTextColor(context.getResources()
						.getColor(R.color.gray));
				viewHolder.addedText.setVisibility(View.VISIBLE);
			} else if (status.equals("1")) {
				viewHolder.statusButton.setText("添加");
				viewHolder.statusButton.setVisibility(View.VISIBLE);
				viewHolder.statusButton.setOnClickListener(new AddFriendClickListener());
				viewHolder.statusButton.setTag(friend);
			} else if (status.equals("5")) {
			}
		}

		return convertView;
	}

	/**
	 * Receives the invite clicks described in InviteClickListener.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	// 添加好友
	class AddFriendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads the person from the button's tag, as set in getView. Statuses "1" and "4" open
			// AddVerificationActivity with the uin under the "fin" extra. Status "3" accepts the
			// request on the server.
			final Button addButton = (Button) v;
			final UserInfo2 friend = (UserInfo2) v.getTag();
			if (friend != null) {
				String status = friend.getStatus();
				if (status.equals("1") || status.equals("4")) {
					Intent intent = new Intent(context,
							AddVerificationActivity.class);
					intent.putExtra("fin", friend.getUin());
					context.startActivity(intent);
				} else if (status.equals("3")) {
					// 接受并回添好友
					AceService.getInstance(context).acceptFriend(friend.getUin(),
							new ResponseCallback() {
								@Override
								public void onSuccess(Object object) {
									// On success the button turns into a non-clickable label, and
									// the person is written to the recent-contact table, which is
									// opened and closed just for this insert.
									addButton.setText("已添加");
									addButton.setClickable(false);
									RecentContactTable recentTable = new RecentContactTable(
											context);
									recentTable.insert(
											Long.valueOf(friend.getUin()),
											friend.getNickName());
									recentTable.close();
								}
								@Override
								public void onFailure(int errorCode, String errorMessage) {
									ToastUtil.show(context, "接受失败");
								}
							});
				}
			}
		}
	}

	/**
	 * Passes the row position, read from the button's tag, as both position and id, with a null
	 * AdapterView. Nothing happens if no listener has been set.
	 */
	class InviteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int pos = (Integer) (v.getTag());
			if (itemClickListener != null)
				itemClickListener.onItemClick(null, v, pos, pos);
		}
	}
}
