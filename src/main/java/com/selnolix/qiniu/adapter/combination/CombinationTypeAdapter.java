/*
 * Shows a fixed tab list of two titles and highlights the one at selectedPosition with its own
 * divider color, text color and row background. setSelectedPosition stores the new index and
 * invalidates the adapter so every row is drawn again with the highlight moved.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class CombinationTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Static fixed titles; getCount returns their length, so there are always two rows.
	 */
	private static final String[] tabTitles = {"热门", "排行"};
	/**
	 * Starts at 0, so the first tab is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;
	
	public CombinationTypeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public Object getItem(int position) {
		// No range check; the position must be 0 or 1.
		return tabTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int selectNo) {
		this.selectedPosition = selectNo;
		// Invalidating makes the list rebuild its rows, so the old highlight is cleared and the
		// new one drawn.
		this.notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CombinationTypeViewHolder viewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_msg_combination_type, null);
			viewHolder = new CombinationTypeViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.dividerView = convertView.findViewById(R.id.view_line);
		} else {
			viewHolder = (CombinationTypeViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText((String)getItem(position));
		// Both branches set divider color, title color and background, so a recycled row never
		// keeps a highlight from another position.
		if(selectedPosition == position) {
			viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.stock_rise));
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.stock_rise));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.combination_list_item_bg_select_color));
		} else {
			viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.combination_tab_default_color));
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.black));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.combination_tab_default_color));
		}
		
		return convertView;
	}
	
	class CombinationTypeViewHolder {
		TextView titleView;
		View dividerView;
	}

}
