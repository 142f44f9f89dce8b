/*
 * Adapts a list of combinations to rows that each show one combination's name, recycling rows
 * through a view holder kept in the view's tag.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationInfo;

import java.util.ArrayList;

public class CombinationAdapter extends BaseAdapter {

	private ArrayList<CombinationInfo> combinations;
	private LayoutInflater inflater;

	public CombinationAdapter(Context context, ArrayList<CombinationInfo> data) {
		this.combinations = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, and getItem returns null for it.
		return combinations != null ? combinations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return combinations != null ? combinations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is tagged before its field is filled; both happen only on first
			// inflation, and recycled views reuse the holder.
			convertView = inflater.inflate(R.layout.list_item_combination_addin, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_combination_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CombinationInfo info = (CombinationInfo) getItem(position);
		// A null entry leaves the recycled row's previous name in place.
		if (info != null) {
			holder.nameView.setText(info.getName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
	}
}
