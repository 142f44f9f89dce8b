/*
 * Flattens a list of stock groups into one scrolling list in which each group contributes a header
 * row followed by its stock rows. A position is mapped by walking the groups in order and
 * subtracting each group's count until the position falls inside one group. The same walk decides
 * whether a row is a header (the first position of a group) or a stock row. getView then inflates
 * a header or a trade-info row by that type and fills it from the item found.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockGroup;
import com.selnolix.qiniu.model.StockGroupBase;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

/**
 * 最热门股票列表
 * 
 */

public class HotStockAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Groups in display order. Each group's getCount covers every row it occupies, header
	 * included, because both the position sums and the header lookup rely on it.
	 */
	List<StockGroupBase> items;
	Context context;

	public HotStockAdapter(Context context, List<StockGroupBase> items) {
		super();
		this.context = context;

		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Total rows is the sum of the group counts, and a null list gives 0. For groups of 3 and
		// 4 rows this returns 7.
		int count = 0;
		if (items != null) {
			for (StockGroup category : items) {
				count += category.getCount();

			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (items == null || position < 0 || position > getCount()) {
			return null;
		}

		// Start position of the current group within the flat list.
		int categroyFirstIndex = 0;

		for (StockGroup category : items) {
			int size = category.getCount();
			int categoryIndex = position - categroyFirstIndex;
			// Example with groups of 3 and 4: position 4 gives index 4 in the first group, which
			// is not below 3. The start then moves to 3, and the second group's item 1 is
			// returned.
			if (categoryIndex < size) {
				return category.getItem(categoryIndex);
			}
			categroyFirstIndex += size;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		if (items == null || position < 0 || position > getCount()) {
			return -1;
		}

		int categroyFirstIndex = 0;

		for (StockGroup category : items) {
			int size = category.getCount();
			int categoryIndex = position - categroyFirstIndex;
			// A row is a header exactly when it is the first row of some group. With groups of 3
			// and 4, positions 0 and 3 return type 0.
			if (categoryIndex == 0) {
				return 0;
			}
			categroyFirstIndex += size;
		}

		// No group starts at this position, so it is a stock row.
		return 1;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);

		// Header rows cannot be clicked; every other type, including -1, counts as enabled.
		if (type == 0) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public int getViewTypeCount() {
		// For header and item
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			// Create header Holder
			if (convertView == null) {
				// The holder is stored as the view tag, so a recycled header view skips the
				// findViewById lookups.
				HeaderHolder viewHeaderHolder = new HeaderHolder();
				convertView = inflater.inflate(
						R.layout.list_header_stock_tradeinfo, null);
				viewHeaderHolder.header = (TextView) convertView
						.findViewById(R.id.header);
				convertView.setTag(viewHeaderHolder);
			}
			// Fill header holder
			HeaderHolder holder = (HeaderHolder) convertView.getTag();
			// For a header position the group's item 0 comes back, and it must be the StockGroup
			// itself for this cast to succeed; its title fills the header.
			StockGroup headerItem = (StockGroup) getItem(position);
			if (headerItem != null) {
				holder.header.setText(headerItem.getTitle());
			}
			break;
		case 1:
			if (convertView == null) {
				HotItemHolder viewHolder = new HotItemHolder();
				convertView = inflater.inflate(
						R.layout.list_item_stock_hottest_tradeinfo, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.stock_name);
				viewHolder.code = (TextView) convertView
						.findViewById(R.id.stock_code);
				viewHolder.price = (StockTextView) convertView
						.findViewById(R.id.stock_price);
				viewHolder.percent = (StockTextView) convertView
						.findViewById(R.id.stock_percent);
				viewHolder.scoreInfo = (TextView) convertView
						.findViewById(R.id.stock_score_info);
				convertView.setTag(viewHolder);
			}

			HotItemHolder tradeinfoHolder = (HotItemHolder) convertView
					.getTag();
			StockTradeInfo info = (StockTradeInfo) getItem(position);
			if (info != null) {
				tradeinfoHolder.name.setText(info.getName());
				tradeinfoHolder.code.setText(info.getCode());
				tradeinfoHolder.price.setText(info.getPrice());
				// Price and percent each take the same rise info as well as their text.
				tradeinfoHolder.price.setRiseInfo(info.getRiseInfo());
				tradeinfoHolder.percent.setText(info.getPercent());
				tradeinfoHolder.percent.setRiseInfo(info.getRiseInfo());
				tradeinfoHolder.scoreInfo.setText(info.getScoreInfo());
			}
			break;
		default:
			break;
		}

		return convertView;

	}

	/**
	 * Cached child views of a stock row, kept in that row's tag.
	 */
	class HotItemHolder {
		TextView name;
		TextView code;
		StockTextView price;
		StockTextView percent;
		TextView scoreInfo;
	}

	class HeaderHolder {
		TextView header;
	}
}
