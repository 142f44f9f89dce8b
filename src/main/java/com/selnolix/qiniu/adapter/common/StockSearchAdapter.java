/*
 * Lists stock search results under two fixed rows: position 0 shows a search-message layout,
 * position 1 a stock-info header, and each later position one StockInfo. getCount, getItem and
 * getItemViewType share that offset of two, and getView binds data only into the stock rows. The
 * two fixed rows are inflated once and then reused unchanged.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

/**
 * 股票搜索
 */
public class StockSearchAdapter extends BaseAdapter {

	private static final String TAG = StockSearchAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private List<StockInfo> items;

	public StockSearchAdapter(Context mContext, List<StockInfo> mData) {
		inflater = LayoutInflater.from(mContext);
		this.items = mData;
		// The list must be non-null here, since its size is read at once; getCount relies on the
		// same.
		Logger2.debug(TAG, "the mListData size:" + items.size());
	}

	@Override
	public int getCount() {
		int p = items.size();
		// An empty result list yields no rows at all, not even the two fixed ones; three results
		// give 5 rows.
		return (p > 0 ? (p + 2) : 0);
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			int p = items.size();
			// Positions 0 and 1 and anything past the end map to null; with 3 results, position 4
			// returns items.get(2).
			if (position > 1 && position < p + 2) {
				return items.get(position - 2);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == 1) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockSearchViewHolder viewHolder;
		int type = getItemViewType(position);
		Logger2.debug(TAG, "position:" + position + "  type:" + type);
		switch (type) {
		case 0:
			// Fixed rows carry no data, so a recycled view is returned as it is.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_msg_search_stock, null);
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_header_stock_info,
						null);
			}
			break;
		case 2:
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_stock_favorite, null);
				viewHolder = new StockSearchViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.stock_name);
				viewHolder.code = (TextView) convertView
						.findViewById(R.id.stock_code);
				viewHolder.price = (StockTextView) convertView
						.findViewById(R.id.stock_price);
				viewHolder.percent = (StockTextView) convertView
						.findViewById(R.id.stock_percent);
				viewHolder.suspendedText = (TextView) convertView
						.findViewById(R.id.stock_trade_suspended);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StockSearchViewHolder) convertView.getTag();
			}
			StockInfo stockInfo = (StockInfo) getItem(position);
			// Skipped when getItem gives null, such as for a position past the end or a null
			// entry, leaving the row as it was.
			if (stockInfo != null) {

				String stockCode = stockInfo.getCode();
				viewHolder.code.setText(stockCode);
				viewHolder.name.setText(stockInfo.getName());

				// A suspended stock hides the percent, shows the suspended label and draws the
				// price black; otherwise price and percent both take their color from the rise
				// info. Both branches set both visibilities, so a recycled row switches cleanly
				// between the two looks.
				if (stockInfo.isSuspended()) {
					viewHolder.percent.setVisibility(View.GONE);
					viewHolder.suspendedText.setVisibility(View.VISIBLE);
					viewHolder.price.setTextColor(Color.BLACK);
				} else {
					viewHolder.percent.setVisibility(View.VISIBLE);
					viewHolder.suspendedText.setVisibility(View.GONE);

					viewHolder.percent.setRiseInfo(stockInfo.getRiseInfo());
					viewHolder.price.setRiseInfo(stockInfo.getRiseInfo());
				}
				viewHolder.price.setText(stockInfo.getPriceText());
				viewHolder.percent.setText(stockInfo.getPercentText());
			}
			break;

		default:
			break;
		}

		return convertView;
	}

	class StockSearchViewHolder {
		TextView name;
		TextView code;
		StockTextView price;
		StockTextView percent;
		TextView suspendedText;
	}

}
