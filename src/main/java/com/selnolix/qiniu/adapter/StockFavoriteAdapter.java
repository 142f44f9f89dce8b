/*
 * Renders the favourite-stock list. Each row's code comes from the StockInfo, while its name,
 * price and change come from the quote that StockTradeTable holds for that code, read again on
 * every getView. Rows with no stored quote show placeholders, and suspended stocks hide the change
 * and show the suspension marker instead. When the adapter is editable, each row shows two buttons
 * that report the row's position to the caller's listeners, which own any change to the list.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

/**
 * 自选股列表: one row a stock with its last quote kept in StockTradeTable; editable rows also offer 置顶 and 删除.
 */
public class StockFavoriteAdapter extends BaseAdapter {

	/** A row's 置顶 or 删除 button. */
	public interface OnActionListener {
		void onAction(int position);
	}

	private final LayoutInflater inflater;
	private final List<StockInfo> items;
	private final OnActionListener removeListener;
	private final OnActionListener topListener;
	private final boolean editable;
	private final StockTradeTable quotes;

	public StockFavoriteAdapter(Context context, List<StockInfo> items, OnActionListener removeListener,
			OnActionListener topListener, boolean editable) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.removeListener = removeListener;
		this.topListener = topListener;
		this.editable = editable;
		// One table helper is built per adapter and queried each time a row is bound.
		this.quotes = new StockTradeTable(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_favorite_stock, parent, false);
		}
		StockInfo item = items.get(position);
		// Because this is read on every bind, a quote saved after the list was first shown appears
		// the next time the row is bound.
		StockTradeInfo quote = quotes.getStockTradeInfo(item.getCode());
		TextView nameView = (TextView) convertView.findViewById(R.id.stock_name);
		StockTextView priceView = (StockTextView) convertView.findViewById(R.id.stock_price);
		StockTextView percentView = (StockTextView) convertView.findViewById(R.id.stock_percent);
		View suspendedView = convertView.findViewById(R.id.stock_trade_suspended);
		((TextView) convertView.findViewById(R.id.stock_code)).setText(item.getCode());
		nameView.setText(quote == null ? "" : quote.getName());
		priceView.setText(quote == null ? "--" : quote.getPrice());
		percentView.setText(quote == null ? "--" : quote.getPercent());
		// A missing quote counts as not suspended, so the change view stays visible and shows
		// "--".
		boolean suspended = quote != null && quote.isSuspended();
		percentView.setVisibility(suspended ? View.GONE : View.VISIBLE);
		suspendedView.setVisibility(suspended ? View.VISIBLE : View.GONE);
		// A suspended stock's price is drawn in black; otherwise both price and change take their
		// colour from the quote's rise info.
		if (suspended) {
			priceView.setTextColor(Color.BLACK);
		} else if (quote != null) {
			priceView.setRiseInfo(quote.getRiseInfo());
			percentView.setRiseInfo(quote.getRiseInfo());
		}
		View topButton = convertView.findViewById(R.id.stock_top);
		View deleteButton = convertView.findViewById(R.id.stock_delete);
		topButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		// Listeners are set again on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener makes the button do nothing.
				if (topListener != null) {
					topListener.onAction(position);
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (removeListener != null) {
					removeListener.onAction(position);
				}
			}
		});
		return convertView;
	}
}
