/*
 * Shows friend-zone posts: name, collapsible text, an optional image grid, a formatted time and an
 * animated "up" button. Each row's grid gets its own ZoneImageGridAdapter. Tapping an image opens
 * ImagePagerActivity on that image's index. Rows are recycled through a tag holder, so every field
 * is set on each bind.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.FriendsZoneItem;
import com.selnolix.qiniu.ui.zone.ImagePagerActivity;
import com.selnolix.qiniu.ui.zone.NoScrollGridView;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.view.CollapsibleTextView;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

public class FriendsZoneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FriendsZoneItem> friendItems;
	private Context context;

	public FriendsZoneAdapter(Context context, ArrayList<FriendsZoneItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.friendItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return friendItems == null ? 0 : friendItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public FriendsZoneItem getItemAt(int position) {
		return friendItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the post's own id, so ids stay stable when the list order changes.
		return getItemAt(position).id;
	}

	private static class FriendsZoneViewHolder {
		HeadImageView avatarImage;
		TextView nameText;
		CollapsibleTextView contentText;
		NoScrollGridView imageGrid;
		TextView timeText;
		ImageView gamblerUpButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendsZoneViewHolder holder;
		if (convertView == null) {
			holder = new FriendsZoneViewHolder();
			convertView = inflater
					.inflate(R.layout.list_item_friends_zone, null);
			holder.avatarImage = (HeadImageView) convertView
					.findViewById(R.id.avator);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.contentText = (CollapsibleTextView) convertView
					.findViewById(R.id.content);
			holder.imageGrid = (NoScrollGridView) convertView
					.findViewById(R.id.img_grid_view);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.gamblerUpButton = (ImageView) convertView
					.findViewById(R.id.btn_gambler_up);
			convertView.setTag(holder);
		} else {
			holder = (FriendsZoneViewHolder) convertView.getTag();
		}
		final FriendsZoneItem bean = getItemAt(position);
		holder.nameText.setText(bean.getName());
		holder.contentText.setText(bean.getContent(), TextView.BufferType.NORMAL);
		final String[] urls = bean.getImageUrls();
		// The grid is shown only when there is at least one URL; a null or empty array hides it,
		// so a recycled row drops the previous post's images.
		if (urls != null && urls.length > 0) {
			holder.imageGrid.setVisibility(View.VISIBLE);
			holder.imageGrid.setAdapter(new ZoneImageGridAdapter(urls, context));
			// The grid listener captures this row's urls array. The inner position is the index of
			// the tapped image within the grid, not the list row.
			holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImagePager(position, urls);
				}
			});
		} else {
			holder.imageGrid.setVisibility(View.GONE);
		}
		// Formats the post time through TimeUtils.formatZoneTime.
		holder.timeText.setText(TimeUtils.formatZoneTime(bean.getTime()));
		// A new listener is attached on each bind, so it always refers to the current row view.
		holder.gamblerUpButton.setOnClickListener(new ZoneGamblerUpListener(convertView));
		return convertView;
	}

	/**
	 * The pager reads the full URL array under "image_urls" and the starting image under
	 * "image_index".
	 */
	private void openImagePager(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Plays the up animation on the tapped button. setAnimation only attaches it, and invalidating
	 * the row view triggers the redraw that runs it. No data changes.
	 */
	private class ZoneGamblerUpListener implements View.OnClickListener {
		private final View itemView;
		public ZoneGamblerUpListener(View listItemView) {
		    itemView = listItemView;
		}

		@Override
		public void onClick(View v) {
			Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.friends_zone_item_gambler_up);
			v.setAnimation(animation);
			itemView.invalidate();
		}
	}
}
