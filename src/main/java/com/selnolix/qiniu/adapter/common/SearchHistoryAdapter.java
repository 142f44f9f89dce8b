/*
 * Feeds a list with stock search history entries under one leading title row, mapping list
 * position p to data entry p-1 and hiding the title when the data is empty. The title row carries
 * a clear-all control that empties both the shared in-memory list and the SearchHistoryStore, and
 * its text switches on the constructor flag. Stock rows reuse a tagged holder and show either an
 * add control or an added marker depending on each entry's isAdded state, with the add click
 * handled by the parent adapter's ItemAddClickListener.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.SearchHistoryStore;
import com.selnolix.qiniu.model.SearchStockInfo;

import java.util.List;

public class SearchHistoryAdapter extends PrepareSearchStockAdapter {
	/**
	 * Set once in the constructor; selects the all_search title when true and the search_history
	 * title when false.
	 */
	private boolean showHottestItem = false;

	public SearchHistoryAdapter(Context ctx, List<SearchStockInfo> data, boolean isShowHotestItem) {
		super(ctx, data);
		this.showHottestItem = isShowHotestItem;
	}

	@Override
	public int getCount() {
		// Returns 0 for an empty list so no lone title row appears; otherwise it adds one row for
		// the title, e.g. 3 entries give 4 rows.
		int dataSize = data.size();
		if (dataSize == 0) {
			return 0;
		}
		return data.size() + 1; // 多出的一项是标题项
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no data behind it, so callers must handle null; position 1 maps to
		// data[0].
		if (position == 0) {
			return null; // 这一项是标题项
		}
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return ViewTypes.TITLE_VIEW_TYPE;
		return ViewTypes.STOCK_VIEW_TYPE;
	}

	@Override
	public boolean isEnabled(int position) {
		// The title row cannot be clicked; other rows defer to the parent adapter.
		if (position == 0)
			return false;
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (position == 0) { // 标题项
			TitleViewHolder viewTitleHolder = null;
			if (convertView == null) {
				viewTitleHolder = new TitleViewHolder();
				convertView = inflater.inflate(R.layout.list_item_search_stock_title, null);
				viewTitleHolder.clearAllButton = convertView.findViewById(R.id.clean_all_history);
				viewTitleHolder.clearAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Empties the list the adapter reads from and redraws before deleting
						// stored history, so getCount drops to 0 and the title row disappears at
						// once.
						data.clear();
						notifyDataSetChanged();
						SearchHistoryStore cacheTable = new SearchHistoryStore(context);
						cacheTable.clearAll();
					}
				});
				viewTitleHolder.titleText = (TextView) convertView.findViewById(R.id.history_search_stock_title);
				convertView.setTag(viewTitleHolder);
			} else {
				viewTitleHolder = (TitleViewHolder) convertView.getTag();
			}
			if (showHottestItem) { // 根据页面类型显示不同的标题
				viewTitleHolder.titleText.setText(R.string.all_search);
			} else {
				viewTitleHolder.titleText.setText(R.string.search_history);
			}
		} else { // 股票项
			StockViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new StockViewHolder();
				convertView = inflater.inflate(R.layout.list_item_prepare_search_stock, null);
				viewHolder.stockCodeView = (TextView) convertView.findViewById(R.id.stock_code);
				viewHolder.stockNameView = (TextView) convertView.findViewById(R.id.stock_name);
				viewHolder.addButton = convertView.findViewById(R.id.stock_add);
				viewHolder.addSucceedButton = convertView.findViewById(R.id.stock_add_succeed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StockViewHolder) convertView.getTag();
			}
			SearchStockInfo stockItem = (SearchStockInfo) getItem(position);
			if (stockItem != null) {
				if (stockItem.isAdded()) {
					viewHolder.addButton.setVisibility(View.GONE);
					viewHolder.addSucceedButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.addButton.setVisibility(View.VISIBLE);
					viewHolder.addSucceedButton.setVisibility(View.GONE);
					// The listener gets the list position, which counts the title row.
					viewHolder.addButton.setOnClickListener(new ItemAddClickListener(position));
				}
				viewHolder.stockCodeView.setText(stockItem.getCode());
				viewHolder.stockNameView.setText(stockItem.getName());
			}
		}

		return convertView;
	}

	private static class ViewTypes {
		public static final int TITLE_VIEW_TYPE = 0;
		public static final int STOCK_VIEW_TYPE = 1;
	}

	private class TitleViewHolder {
		TextView titleText;
		View clearAllButton;
	}

	private class StockViewHolder {
		TextView stockCodeView;
		TextView stockNameView;
		View addButton;
		View addSucceedButton;
	}
}
