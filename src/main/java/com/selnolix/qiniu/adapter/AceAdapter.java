/*
 * Binds a caller-owned list of UserInfo2 to list rows. getCount and getItem read that list
 * directly, getItemId is just the position, and getView either reuses or inflates a row and fills
 * it from the user at that position. The mode fixed at construction picks, for every row, which
 * text goes under the name.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

/**
 * 股友 rows of a search or of the 牛人 list: avatar, name, and under it the expert's title (mode 4) or
 * the user's signature.
 */
public class AceAdapter extends BaseAdapter {
	private final ArrayList<UserInfo2> users;
	private final LayoutInflater inflater;
	private final int mode;

	public AceAdapter(ArrayList<UserInfo2> users, Context context, int mode) {
		this.users = users;
		this.inflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the list does not supply layout params for the row's
			// root.
			convertView = inflater.inflate(R.layout.list_item_ace, null);
		}
		UserInfo2 user = users.get(position);
		// The uin is held as a string. Only a non-empty one is parsed to a long to load the
		// avatar; otherwise the avatar view is left as it is.
		if (!TextUtils.isEmpty(user.getUin())) {
			((HeadImageView) convertView.findViewById(R.id.iv_friend_head)).setImageByUin(Long.parseLong(user.getUin()));
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNickName());
		((TextView) convertView.findViewById(R.id.tv_des)).setText(mode == 4 ? user.getLevel() : user.getSignature());
		return convertView;
	}
}
