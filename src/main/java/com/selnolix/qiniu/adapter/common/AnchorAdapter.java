/*
 * Binds a list of LiveInfo entries to a single-layout list of live rooms, each row showing theme,
 * anchor name, online count, avatar and a play badge. The list passed in is kept by reference, so
 * getCount and getItem read its current contents on each call.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

/**
 * 全部主播
 */
public class AnchorAdapter extends BaseAdapter {
	private static final String TAG = AnchorAdapter.class.getSimpleName();

	private Context mContext = null;
	private List<LiveInfo> anchors;

	private LayoutInflater inflater;

	public AnchorAdapter(Context context, List<LiveInfo> data) {
		mContext = context;
		anchors = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; neither this method nor getItem checks it.
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnchorViewHolder viewHolder;

		// Child views are looked up once when a row is inflated and kept in the tag-held holder
		// for recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_live_all_anchor,
					null);

			viewHolder = new AnchorViewHolder();
			viewHolder.entryView = convertView.findViewById(R.id.live_entry_view);
			viewHolder.theme = (TextView) convertView
					.findViewById(R.id.live_theme);
			viewHolder.playStateText = (TextView) convertView
					.findViewById(R.id.live_is_play_text);
			viewHolder.anchorName = (TextView) convertView
					.findViewById(R.id.anchor_name);
			viewHolder.onlineText = (TextView) convertView
					.findViewById(R.id.live_online_people);
			viewHolder.playView = convertView.findViewById(R.id.live_play_view);
			viewHolder.playIcon = (ImageView) convertView
					.findViewById(R.id.live_is_play_icon);
			viewHolder.headImage = (HeadImageView) convertView
					.findViewById(R.id.user_image);
			viewHolder.bottomView = convertView.findViewById(R.id.ly_bottom);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (AnchorViewHolder) convertView.getTag();
		}

		LiveInfo liveInfo = (LiveInfo) getItem(position);
		// A null entry skips binding, so the row keeps whatever a recycled view last showed.
		if (liveInfo != null) {
			viewHolder.theme.setText(liveInfo.getTheme());
			viewHolder.anchorName.setText(liveInfo.getAnchorName());
			viewHolder.onlineText.setText(String.valueOf(liveInfo.getOnlineCount()));
			// Radius 4 with offset (0, -2) draws a black shadow just above the theme text.
			viewHolder.theme.setShadowLayer(4, 0, -2,
					mContext.getResources().getColor(R.color.black));
			viewHolder
					.headImage.setImage(String.valueOf(liveInfo.getAnchorAvatarId()), 0);

			// Alpha 20 out of 255 leaves the bottom strip's background almost transparent; this
			// layout must give that view a background, or getBackground returns null here.
			viewHolder.bottomView.getBackground().setAlpha(20);
			// 1: 直播已结束
			if (liveInfo.getLiveState() == 1) {
				viewHolder.playView.setBackgroundResource(R.drawable.live_play_no_bg);
				viewHolder.playIcon
						.setImageResource(R.drawable.live_play_no_icon);
				viewHolder.playStateText.setText(R.string.live_not_playing);
				viewHolder.playView.setVisibility(View.GONE);
			} else {
				viewHolder.playView.setBackgroundResource(R.drawable.live_play_bg);
				viewHolder.playIcon.setImageResource(R.drawable.live_play_icon);
				viewHolder.playStateText.setText(R.string.stream_live_num);
				viewHolder.playView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	class AnchorViewHolder {
		HeadImageView headImage;
		TextView theme;
		TextView playStateText;
		TextView anchorName;
		TextView onlineText;
		View playView;
		ImageView playIcon;
		View entryView;
		View bottomView;
	}
}
