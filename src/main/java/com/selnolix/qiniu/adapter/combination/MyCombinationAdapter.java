/*
 * Binds the user's own combinations to rows showing name, deadline, remaining time, colored gain,
 * target gain and admin name. A combination whose remaining time is above zero shows its follower
 * count. Any other one hides the count and shows an icon that tells whether the gain went above
 * the target. Rows are reused through a view holder kept in each row's tag.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.util.UserUtil;

import java.util.ArrayList;

public class MyCombinationAdapter extends BaseAdapter {

	/**
	 * Held by reference as passed in; a null list gives no rows.
	 */
	private ArrayList<CombinationInfo> combinations;
	private LayoutInflater inflater;
	private Context context;

	public MyCombinationAdapter(Context context, ArrayList<CombinationInfo> data) {
		this.context = context;
		this.combinations = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return combinations != null ? combinations.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// A null list or an index outside 0..size-1 gives null instead of throwing.
		return (combinations != null && i < combinations.size() && i >= 0) ? combinations.get(i)
				: null;
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so it does not stay with an item when the list changes.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCombinationViewHolder viewHolder;
		// A new row is inflated and its child views cached in a holder set as its tag; recycled
		// rows read the holder back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_my_combination, null);
			viewHolder = new MyCombinationViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_combination_name);
			viewHolder.deadlineView = (TextView) convertView
					.findViewById(R.id.tv_deadline);
			viewHolder.restTimeView = (TextView) convertView
					.findViewById(R.id.tv_rest_time);
			viewHolder.gainView = (TextView) convertView
					.findViewById(R.id.tv_combination_gain);
			viewHolder.targetView = (TextView) convertView
					.findViewById(R.id.tv_target);
			viewHolder.followNumView = (TextView) convertView
					.findViewById(R.id.tv_follow_num);
			viewHolder.adminView = (TextView) convertView
					.findViewById(R.id.tv_combination_admin);
			viewHolder.followButton = (TextView) convertView
					.findViewById(R.id.btn_follow);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.itemLayout = convertView.findViewById(R.id.layout_item);
		} else {
			viewHolder = (MyCombinationViewHolder) convertView.getTag();
		}
		CombinationInfo info = (CombinationInfo) getItem(position);
		viewHolder.nameView.setText(info.getName());
		viewHolder.deadlineView.setText(info.getDeadlineText());
		viewHolder.restTimeView.setText(info.getRestTimeText());
		// The color follows the numeric gain; the text comes from the item's own formatted string.
		int color = UserUtil.getGainColor(context, info.getGain());
		viewHolder.gainView.setTextColor(color);
		viewHolder.gainView.setText(info.getGainText());
		viewHolder.targetView.setText(info.getTargetGainText());
		viewHolder.adminView.setText(info.getAdminName());
		// Remaining time above zero shows the follower count and hides the icon; zero or less
		// shows the icon instead. Both branches set both visibilities, so recycled rows are reset.
		if(info.getRemainingTime() > 0) {
			viewHolder.followNumView.setText(info.getFollowNumText());
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.followNumView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.followNumView.setVisibility(View.GONE);
			viewHolder.iconView.setVisibility(View.VISIBLE);
			// Only a gain strictly above the target gets the overstep icon; for example, a gain of
			// 10 against a target of 10 gets the no-reach icon.
			if(info.getGain() > info.getTargetGain()) {
				viewHolder.iconView.setImageResource(R.drawable.combination_icon_overstep);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.combination_icon_no_reach);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the child views of one row so getView can rebind without repeated lookups.
	 */
	class MyCombinationViewHolder {
		TextView nameView; // 组合名称
		TextView deadlineView; // 组合期限
		TextView restTimeView; // 剩余时间
		TextView gainView; // 总收益
		TextView targetView; // 目标
		TextView followNumView; // 关注数
		TextView adminView; // 管理员
		TextView followButton;
		ImageView iconView;
		View itemLayout;
	}

}
