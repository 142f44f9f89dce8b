/*
 * Lists search history entries under a title row, reusing the parent's items list, inflater and
 * add-stock listener. Position 0 is the title, shown only when there are entries, and every other
 * position maps to items at index position − 1. The two row kinds use separate view types so each
 * recycled row keeps its matching holder. The title's clear button empties the list, refreshes the
 * view and clears the stored history.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.SearchHistoryStore;
import com.selnolix.qiniu.model.SearchStockInfo;

import java.util.List;

public class SearchHistoryAdapter extends SearchStockAdapter {


	/**
	 * Only picks the title text: all-search when true, search history when false.
	 */
	private boolean showHottestItem;

	public SearchHistoryAdapter(Context context,List<SearchStockInfo> data,boolean isShowHottestItem) {
		super(context,data);
		showHottestItem = isShowHottestItem;
	}
	
	@Override
	public int getCount() {
		int dataSize = items.size();
		// An empty list yields no rows at all, so the title is hidden too. Otherwise, e.g., 3
		// entries give 4 rows.
		if(dataSize == 0) {
			return 0;
		}
		return items.size() + 1;
	}
	
	@Override
	public Object getItem(int position) {
		// The title has no item. E.g. position 2 returns items.get(1).
		if(position == 0) {
			return null;
		}
		return items.get(position - 1);
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0)
			return 0;
		else
			return 1;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The title row cannot be selected or clicked.
		if(position == 0) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		if(position == 0) {
			SearchHistoryTitleViewHolder viewTitleHolder;
			if(convertView == null) {
				viewTitleHolder = new SearchHistoryTitleViewHolder();
				convertView = inflater.inflate(R.layout.list_item_search_stock_title, null);
				viewTitleHolder.cleanAllButton = convertView.findViewById(R.id.clean_all_history);
				viewTitleHolder.cleanAllButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清空搜索历史数据
						items.clear();
						notifyDataSetChanged();
						SearchHistoryStore cacheTable = new SearchHistoryStore(context);
						cacheTable.clearAll();
					}
				});
				viewTitleHolder.titleLabel = (TextView) convertView.findViewById(R.id.history_search_stock_title);
				convertView.setTag(viewTitleHolder);
			} else {
				viewTitleHolder = (SearchHistoryTitleViewHolder) convertView.getTag();
			}
			
			if(showHottestItem) {
				viewTitleHolder.titleLabel.setText(R.string.all_search);
			} else {
				viewTitleHolder.titleLabel.setText(R.string.search_history);
			}
		} else {
			SearchHistoryItemViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new SearchHistoryItemViewHolder();
				convertView = inflater.inflate(R.layout.list_item_search_stock, null);
				viewHolder.code = (TextView) convertView.findViewById(R.id.stock_code);
				viewHolder.name = (TextView) convertView.findViewById(R.id.stock_name);
				viewHolder.addButton = convertView.findViewById(R.id.stock_add);
				viewHolder.addSucceedIcon = convertView.findViewById(R.id.stock_add_succeed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SearchHistoryItemViewHolder) convertView.getTag();
			}
			SearchStockInfo item = (SearchStockInfo) getItem(position);
			
			if(item != null) {
				// Type 0, set by the parent constructor, hides both add views. Other types show
				// either the add button or the added icon.
				if(adapterType == 0){
					viewHolder.addButton.setVisibility(View.GONE);
					viewHolder.addSucceedIcon.setVisibility(View.GONE);
				} else{
					if(item.isAdded()){
						viewHolder.addButton.setVisibility(View.GONE);
						viewHolder.addSucceedIcon.setVisibility(View.VISIBLE);
					} else{
						viewHolder.addButton.setVisibility(View.VISIBLE);
						viewHolder.addSucceedIcon.setVisibility(View.GONE);
						
						// 为添加到自选股按钮，添加单击事件监听器
						viewHolder.addButton.setOnClickListener(new AddStockClickListener(position));
					}
				}
				viewHolder.code.setText(item.getCode());
				viewHolder.name.setText(item.getName());
			}
		}
		return convertView;
	}

	private class SearchHistoryTitleViewHolder {
		TextView titleLabel;
		View cleanAllButton;
	}

	private class SearchHistoryItemViewHolder {
		TextView code;
		TextView name;
		View addButton;
		View addSucceedIcon;
	}
	
}
