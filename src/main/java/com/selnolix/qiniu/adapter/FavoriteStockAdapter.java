/*
 * Shows favourite stocks in a ListView, one list_item_stock_favorite row per StockTradeInfo with
 * its name, code, price and percent change. Rows are recycled through a FavoriteStockViewHolder
 * kept in the view tag. A suspended stock hides the percent and shows the suspended label with a
 * black price; otherwise the stock's rise info colours the price and percent through
 * StockTextView.setRiseInfo.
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
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

/**
 * 
 *  收藏的股票的列表(ListView)的适配器
 * 
 */
public class FavoriteStockAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	/**
	 * Used directly as given; it must be non-null because getCount and getItem call it without a
	 * check.
	 */
	List<StockTradeInfo> stocks;
	
	public FavoriteStockAdapter(Context context,List<StockTradeInfo> list){
		this.context=context;
		this.stocks=list;
		inflater=LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteStockViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_stock_favorite,
					null);
			viewHolder = new FavoriteStockViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.stock_name);
			viewHolder.codeView = (TextView) convertView
					.findViewById(R.id.stock_code);
			viewHolder.priceView = (StockTextView) convertView
					.findViewById(R.id.stock_price);
			viewHolder.percentView = (StockTextView) convertView
					.findViewById(R.id.stock_percent);
			viewHolder.suspendedView = (TextView) convertView
					.findViewById(R.id.stock_trade_suspended);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FavoriteStockViewHolder) convertView.getTag();
		}
		StockTradeInfo item = (StockTradeInfo) getItem(position);

		// A null element leaves the recycled row showing whatever it displayed last.
		if (null != item) {
			String stockCode = item.getCode();
			viewHolder.codeView.setText(stockCode);
			viewHolder.nameView.setText(item.getName());

			// The suspended branch skips setRiseInfo, so the price colour is forced to black here.
			// The percent text is still set below even though it is hidden.
			if (item.isSuspended()) {
				viewHolder.percentView.setVisibility(View.GONE);
				viewHolder.suspendedView.setVisibility(View.VISIBLE);
				viewHolder.priceView.setTextColor(Color.BLACK);
			} else {
				viewHolder.percentView.setVisibility(View.VISIBLE);
				viewHolder.suspendedView.setVisibility(View.GONE);
				viewHolder.percentView.setRiseInfo(item.getRiseInfo());
				viewHolder.priceView.setRiseInfo(item.getRiseInfo());
				
			}
			// Price and percent texts are set after either branch has done its colouring and
			// visibility.
			viewHolder.priceView.setText(item.getPrice());
			viewHolder.percentView.setText(item.getPercent());
		}
		return convertView;
	}
	
	
	
	class FavoriteStockViewHolder {
		TextView nameView;
		TextView codeView;
		StockTextView priceView;
		StockTextView percentView;
		TextView suspendedView;
	}
}
