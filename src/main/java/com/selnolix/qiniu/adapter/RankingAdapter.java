/*
 * Shows a ranking list of UserInfo2 entries with rank number, nickname, level, an optional
 * location and a value column whose content depends on rankType. Type 0 shows the bankroll in
 * units of ten thousand, in red. Any other type shows the gain text coloured by its trend. No
 * holder is kept, so every bind looks its views up again with findViewById.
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

public class RankingAdapter extends BaseAdapter {
	protected ArrayList<UserInfo2> items;
	protected LayoutInflater inflater;
	protected Context context;
	private int rankType;

	public RankingAdapter(Context context, ArrayList<UserInfo2> items, int rankType) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.rankType = rankType;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row and its items.get is
		// not reached.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_ranking, null);
		}

		UserInfo2 itemFriend = items.get(position);

		TextView noTextView = (TextView) convertView.findViewById(R.id.tv_ranking_no);
		noTextView.setText(itemFriend.getRankingNo());

		HeadImageView view = (HeadImageView) convertView.findViewById(R.id.iv_ranking_head);

		TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_ranking_name);
		nameTextView.setText(itemFriend.getNickName());

		TextView gainTextView = (TextView) convertView.findViewById(R.id.tv_ranking_gain);
		if (rankType == 0){
			// Divides by 10000 as a float and keeps two decimals before the 万 suffix; for example,
			// a bankroll of 123456 gives 12.35万.
			gainTextView.setText(String.format("%.2f万", itemFriend.getBankroll()/10000f));
			gainTextView.setTextColor(convertView.getResources().getColor(R.color.red));
		}else{
			gainTextView.setText(itemFriend.getGain());
			// Trend 1 uses the rise colour, 2 the slump colour and anything else black. The colour
			// is set in every branch so a recycled row never keeps the previous one.
			if (itemFriend.getGainTrend() == 1) {
				gainTextView.setTextColor(convertView.getResources().getColor(R.color.stock_rise));
			} else if (itemFriend.getGainTrend() == 2) {
				gainTextView.setTextColor(convertView.getResources().getColor(R.color.stock_slumped));
			}else{
				gainTextView.setTextColor(convertView.getResources().getColor(R.color.black));
			}
		}

		TextView locationTextView = (TextView) convertView
				.findViewById(R.id.tv_ranking_location);
		// Both visibility states are set because the reused row may have hidden the location for
		// an earlier entry.
		if (TextUtils.isEmpty(itemFriend.getLocation())) {
			locationTextView.setVisibility(View.GONE);
		} else {
			locationTextView.setVisibility(View.VISIBLE);
			locationTextView.setText(itemFriend.getLocation());
		}

		TextView levelTextView = (TextView) convertView.findViewById(R.id.tv_ranking_level);
		String levelString = itemFriend.getLevel();
		levelTextView.setText(levelString);
		return convertView;
	}
}
