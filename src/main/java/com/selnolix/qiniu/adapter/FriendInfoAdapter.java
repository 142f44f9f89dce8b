/*
 * Binds one person per row of a sorted friend list, showing nickname, level, an optional win rate
 * and a selection checkbox.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.view.HeadImageView;
import com.listview.data.ListItem;

import java.util.ArrayList;

public class FriendInfoAdapter extends SortedFriendAdapter {
	public FriendInfoAdapter(Context _context, int _resource,
			ArrayList<UserInfo2> _items) {
		super(_context, _resource, _items);
	}

	@Override
	public void bindView(View _parentView, ListItem _item, int _position) {
		// Returns a UserInfo2 directly, so no cast is needed.
		UserInfo2 friend = this.getItem(_position);

		View showInfoView = _parentView.findViewById(R.id.infoRowContainer);
		TextView txtNameView = (TextView) showInfoView
				.findViewById(R.id.tv_name);
		TextView txtDescView = (TextView) showInfoView
				.findViewById(R.id.tv_level);

		txtNameView.setText(friend.getNickName());
		txtDescView.setText(friend.getLevel());
		HeadImageView userImgViews = (HeadImageView) showInfoView
				.findViewById(R.id.userImg);
		TextView winrateView = (TextView) showInfoView
				.findViewById(R.id.tv_winrate);
		TextView winrateTitleView = (TextView) showInfoView
				.findViewById(R.id.tv_winrate_txt);
		// The win-rate title is shown only when there is a win-rate value, and the value is
		// blanked otherwise, so a reused row does not keep another friend's rate.
		if(winrateView!=null && !TextUtils.isEmpty(friend.getWinRate())){
		winrateView.setText(friend.getWinRate());
		winrateTitleView.setVisibility(View.VISIBLE);
		}else{
			if (winrateView != null) {
				winrateView.setText("");
			}
			winrateTitleView.setVisibility(View.GONE);
			
		}
		CheckBox chkView = (CheckBox) showInfoView.findViewById(R.id.cb_select);
		// Set on every bind, because the checkbox view is shared by recycled rows.
		chkView.setChecked(friend.isSelected());
	}
}
