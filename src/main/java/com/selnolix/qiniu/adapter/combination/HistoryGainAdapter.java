/*
 * Shows a single title row above a list of GainRecord rows, each giving its time, its gain as a
 * percentage and its value.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.GainRecord;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;

/**
 * 历史收益
 */
public class HistoryGainAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<GainRecord> items;
	private LayoutInflater inflater;

	public HistoryGainAdapter(Context context, ArrayList<GainRecord> data) {
		mContext = context;
		this.items = data;
		inflater = LayoutInflater.from(context);
	}

	// 0: 标题, 1: 收益记录
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// Only the first row is the title; every other position, even one past the end, is a
		// record row.
		if (position == 0) {
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}

	@Override public int getViewTypeCount() {
		return 2;
	}

	@Override public int getCount() {
		// A null list still yields one row, the title alone. Otherwise the title comes first, and
		// row i binds items.get(i - 1).
		return items != null ? items.size() + 1 : 1;
	}

	@Override public Object getItem(int i) {
		// The title row's item is an empty string, which getView never reads.
		return i == 0 ? "" : (items != null ? items.get(i - 1) : null);
	}

	@Override public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		int type = getItemViewType(position);
		GainViewHolder holder;
		switch (type) {
		case 0:
			// The title layout is inflated anew on every call, ignoring convertView, and binds no
			// data.
			convertView = inflater.inflate(R.layout.list_item_history_gain_title,
					null);
			break;
		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_history_gain, null);
				holder = new GainViewHolder();
				convertView.setTag(holder);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.gainText = (TextView) convertView.findViewById(R.id.tv_gain);
				holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
			} else {
				holder = (GainViewHolder) convertView.getTag();
			}
			GainRecord gainItem = (GainRecord) getItem(position);
			holder.timeText.setText(TimeUtils.formatDate(gainItem.getTime()));
			// The gain is scaled by 100 and shown with two decimals, so 0.0523 becomes "5.23%";
			// String.format uses the default locale.
			holder.gainText.setText(String.format("%.2f%%", gainItem.getGain() * 100));
			holder.valueText.setText(gainItem.getValue());
			break;
		}

		return convertView;
	}

	class GainViewHolder {
		TextView timeText;
		TextView gainText;
		TextView valueText;
	}
}
