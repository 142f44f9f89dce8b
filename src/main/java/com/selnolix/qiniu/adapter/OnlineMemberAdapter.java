/*
 * Lists the online members of a group live stream, showing each member's head image by contact ID
 * and a display name. That name is the alias or, when the alias is empty, the nickname. The owner
 * flag passed at construction decides whether the extra row with forbid, kick and detail buttons
 * can ever appear. For an owner, that row shows only while the member's expanded flag is set.
 * Tapping a member's info area flips that flag on the ExpandableContacts record itself and calls
 * notifyDataSetChanged, so the state survives row recycling.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ExpandableContacts;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

/**
 * 群直播在线成员适配器
 */
public class OnlineMemberAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ExpandableContacts> items;
	private boolean isOwner;

	public OnlineMemberAdapter(Context context, List<ExpandableContacts> items,
			boolean isOwner) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.isOwner = isOwner;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberHolder viewHolder = new MemberHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_live_onlines_member, null);
			viewHolder.infoLayout = convertView.findViewById(R.id.user_info_layout);
			viewHolder.headImage = (HeadImageView) convertView
					.findViewById(R.id.user_image);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.statusIcon = (ImageView) convertView
					.findViewById(R.id.user_status);
			viewHolder.moreInfoView = convertView
					.findViewById(R.id.more_info_view);
			viewHolder.forbidButton = convertView
					.findViewById(R.id.btn_forbidden_talking);
			viewHolder.kickButton = convertView.findViewById(R.id.btn_kick_out);
			viewHolder.detailButton = convertView.findViewById(R.id.btn_detail);
			viewHolder.moreInfoView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MemberHolder) convertView.getTag();
		}
		ExpandableContacts record = (ExpandableContacts) getItem(position);
		if (record != null) {
			// One listener per bind, holding the record rather than the position, so a click acts
			// on the member shown at bind time. It replaces any listener left over from the row's
			// previous member.
			MemberClickListener onViewClickListener = new MemberClickListener(record);
			viewHolder.infoLayout.setOnClickListener(onViewClickListener);
			viewHolder.forbidButton.setOnClickListener(onViewClickListener);
			viewHolder.kickButton.setOnClickListener(onViewClickListener);
			viewHolder.detailButton.setOnClickListener(onViewClickListener);
			viewHolder.headImage.setImageByUin(record.getContactsID());
			String nameString = record.getAlias();
			if (TextUtils.isEmpty(nameString)){
				nameString = record.getNick();
			}
			viewHolder.nameText.setText(nameString);
			// Non-owners never see the extra row, even when the record's expanded flag is set.
			if (isOwner && record.isExpanded()) {
				viewHolder.moreInfoView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.moreInfoView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class MemberHolder {
		View infoLayout;
		HeadImageView headImage;
		TextView nameText;
		ImageView statusIcon;
		View moreInfoView;
		View forbidButton;
		View kickButton;
		View detailButton;
	}

	/**
	 * Click handler bound to one member that dispatches on the clicked view's id.
	 */
	private class MemberClickListener implements View.OnClickListener {
		
		private ExpandableContacts member;
		
		public MemberClickListener(ExpandableContacts member) {
			this.member = member;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_info_layout:
				boolean status = member.isExpanded();
				// The state lives on the record, not on the view, so notifyDataSetChanged makes
				// getView redraw the row with the new flag.
				member.setExpanded(!status);
				notifyDataSetChanged();
				break;
			}
		}
		
	}
}
