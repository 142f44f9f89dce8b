/*
 * Feeds a list with three row kinds: a header at position 0 showing the live stock's name and code
 * plus index figures, a tab row at position 1 with rising and falling buttons, and one stock row
 * per data entry from position 2 on. getCount, getItem and getItemViewType all apply the same
 * two-row offset, so the data list and the rows stay in step. Tab clicks swap the buttons'
 * selected and enabled state and pass 0 or 1 to the listener set through setOnTabChangeListener.
 * The three colors are read once in the constructor: rise color above yesterday's close, slumped
 * color below it, and black when equal.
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
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.view.StockTextView;
import com.selnolix.qiniu.view.TabButton;

import java.util.List;
import java.util.Locale;

public class LiveStockListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private LiveInfo infoTool;
	private StockIndex stockIndex;
	private List<StockTradeInfo> data;
	private int riseColor;
	private int slumpedColor;
	private int blackColor;
	/**
	 * May stay null; tab clicks then only change the buttons' state.
	 */
	private OnTabChangeListener tabChangeListener;

	/**
	 * getCount calls data.size() directly, so data must not be null; infoTool and stockIndex may
	 * be null, and the header then skips the name and code or the index figures.
	 */
	public LiveStockListAdapter(Context context, List<StockTradeInfo> data, LiveInfo infoTool, StockIndex stockIndex) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.infoTool = infoTool;
		this.stockIndex = stockIndex;
		this.riseColor = context.getResources().getColor(R.color.stock_rise);
		this.slumpedColor = context.getResources().getColor(R.color.stock_slumped);
		this.blackColor = context.getResources().getColor(R.color.black);
	}

	@Override
	public int getCount() {
		int dataLen = data.size();
		// Two fixed rows come before the data, so 3 stocks give 5 rows and an empty list still
		// gives the header and tab rows.
		return dataLen + 2;
	}

	@Override
	public Object getItem(int position) {
		// Positions 0 and 1 are the fixed rows and have no item; position 2 maps to data index 0.
		return position > 1 ? data.get(position - 2) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, so the list recycles a view only
		// into a row of the same kind and the tag casts in getView hold.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		if(position == 0){
			type = 0;
		}else if(position == 1){
			type = 1;
		}else{
			type = 2;
		}
		
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
	        TitleHolder viewHolder;
    		if(convertView == null){
    			convertView = inflater.inflate(R.layout.layout_live_stock_title, null);
    			viewHolder = new TitleHolder();
    			convertView.setTag(viewHolder);
    		}else {
    			viewHolder = (TitleHolder) convertView.getTag();
    		}
    		
    		// The findViewById lookups run on every call, for new and recycled header views alike.
    		if(viewHolder != null){
    			viewHolder.stockNameView = (TextView) convertView.findViewById(R.id.tv_stockname);
    			viewHolder.stockCodeView = (TextView) convertView.findViewById(R.id.tv_stockcode);
    			viewHolder.stockPriceView = (TextView) convertView.findViewById(R.id.tv_stockprice);
    			viewHolder.stockPercentView = (TextView) convertView.findViewById(R.id.tv_stockpercent);
    			viewHolder.highPriceView = (TextView) convertView.findViewById(R.id.tv_high_price);
    			viewHolder.lowPriceView = (TextView) convertView.findViewById(R.id.tv_low_price);
    			viewHolder.stockPointView = (TextView) convertView.findViewById(R.id.stock_point);
    		}
    		
    		// Name and code come from infoTool, not stockIndex; without infoTool these texts keep
    		// what the layout or a recycled view already showed.
    		if(infoTool != null){
    			viewHolder.stockNameView.setText(infoTool.getStockName());
    			viewHolder.stockCodeView.setText(infoTool.getStockCode());
    		}
	
    		bindIndexInfo(stockIndex, viewHolder);
			break;
		case 1:
			TabHolder holder = null;
			// The tab holder is not stored as a tag, and buttons and listeners are set up only
			// when inflating, so a recycled tab row keeps its current selection.
			if(convertView == null){
				holder = new TabHolder();
				convertView = inflater.inflate(R.layout.list_item_stock_index_detail_more_info_title, null);
				holder.upButton = (TabButton) convertView.findViewById(R.id.stock_led_up_list);
				holder.downButton = (TabButton) convertView.findViewById(R.id.stock_led_down_list);
				// The rising tab starts selected and disabled, so it cannot report type 0 again
				// until the falling tab has been clicked.
				holder.upButton.setSelected(true);
				holder.upButton.setEnabled(false);
			    
				// Both listeners share one holder so that either click can reset both buttons.
				holder.upButton.setOnClickListener(new TabClickListener(holder));
				holder.downButton.setOnClickListener(new TabClickListener(holder));
			}
			break;
		case 2:
			FavoriteHolder favoriteHolder;
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.list_item_stock_favorite, null);
	        	favoriteHolder = new FavoriteHolder();
	        	favoriteHolder.stockNameView = (TextView) convertView.findViewById(R.id.stock_name);
	        	favoriteHolder.stockCodeView = (TextView) convertView.findViewById(R.id.stock_code);
	        	favoriteHolder.stockPriceView = (StockTextView) convertView.findViewById(R.id.stock_price);
	        	favoriteHolder.stockPercentView = (StockTextView) convertView.findViewById(R.id.stock_percent);
	        	favoriteHolder.suspendedView = (TextView) convertView.findViewById(R.id.stock_trade_suspended);
	        	convertView.setTag(favoriteHolder);
			} else {
				favoriteHolder = (FavoriteHolder) convertView.getTag();
			}
	        
	        // getItem applies the two-row offset, so position 2 shows data.get(0).
	        StockTradeInfo info = (StockTradeInfo) getItem(position);
	        if (info != null) {
	        	favoriteHolder.stockNameView.setText(info.getName());
	        	favoriteHolder.stockCodeView.setText(info.getCode());
	        	// A suspended stock hides the percent, shows the suspended label and draws the
	        	// price in plain black; otherwise both StockTextViews take their coloring from the
	        	// rise info.
	        	if(info.isSuspended()){
	        		favoriteHolder.stockPercentView.setVisibility(View.GONE);
	        		favoriteHolder.suspendedView.setVisibility(View.VISIBLE);
	        		favoriteHolder.stockPriceView.setTextColor(Color.BLACK);
	        	}else{
	        		favoriteHolder.stockPercentView.setVisibility(View.VISIBLE);
	        		favoriteHolder.suspendedView.setVisibility(View.GONE);
	        		favoriteHolder.stockPercentView.setRiseInfo(info.getRiseInfo());
	        		favoriteHolder.stockPriceView.setRiseInfo(info.getRiseInfo());
	        	}
	        	
	        	favoriteHolder.stockPriceView.setText(info.getPrice());
	        	favoriteHolder.stockPercentView.setText(info.getPercent());
			}
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Colors the high, low and current price against yesterday's close. For example, with close
	 * 100 and current 98.5 the flag is "-", the points are 1.50 and the percent is (100 - 98.5) *
	 * 100 / 100 = 1.50%, all in the slumped color.
	 */
	private void bindIndexInfo(StockIndex info, TitleHolder viewHolder){
		if(info != null){
			double yesterdayPrice = info.getYesterdayClose();
			double nowPrice = info.getCurrentPrice();
			double highPrice = info.getHighPrice();
			double lowPrice = info.getLowPrice();
			int color =  blackColor;
			double point = 0;///累计点数
			double percent = 0;//累计涨幅
			String flag = "";///累计 符号
			// No else branch is needed here because color still holds its starting black when high
			// equals the close.
			if(highPrice > yesterdayPrice){
				color = riseColor;
			}else if(highPrice < yesterdayPrice){
				color = slumpedColor; 
			}
			viewHolder.highPriceView.setText(info.getHighPriceText());
			viewHolder.highPriceView.setTextColor(color);

			// This check needs an explicit else, since color may still hold the result of the
			// high-price check.
			if(lowPrice > yesterdayPrice){
				color = riseColor;
			}else if(lowPrice < yesterdayPrice){
				color = slumpedColor; 
			}else{
				color = blackColor;
			}
			viewHolder.lowPriceView.setText(info.getLowPriceText());
			viewHolder.lowPriceView.setTextColor(color);
			
			if(nowPrice > yesterdayPrice){
				color = riseColor;
				point  = nowPrice - yesterdayPrice;
				percent = (nowPrice - yesterdayPrice) * 100.0 / yesterdayPrice;
				flag = "+";
			}else if(nowPrice < yesterdayPrice){
				color = slumpedColor;
				flag = "-";
				point = yesterdayPrice - nowPrice;
				percent = (yesterdayPrice - nowPrice) * 100.0 / yesterdayPrice;
			}else{
				color = blackColor;
			}
			viewHolder.stockPriceView.setText(info.getCurrentPriceText());
			viewHolder.stockPriceView.setTextColor(color);
			// Points and percent are always positive and the sign comes from flag, so an unchanged
			// price shows "0.00" and "0.00%" with no sign; the default locale decides the decimal
			// separator.
			viewHolder.stockPointView.setText(flag + String.format(Locale.getDefault(),"%.2f", point));
			viewHolder.stockPointView.setTextColor(color);
			viewHolder.stockPercentView.setText(flag + String.format(Locale.getDefault(),"%.2f", percent) + "%");
			viewHolder.stockPercentView.setTextColor(color);
		}
	}
	
	class TitleHolder{
		TextView stockNameView;
		TextView stockCodeView;
		TextView stockPriceView;
		TextView stockPointView;
		TextView stockPercentView;
		TextView highPriceView;
		TextView lowPriceView;
	}
	
	public void setOnTabChangeListener(OnTabChangeListener onTabChange){
		this.tabChangeListener = onTabChange;
	}
	
	private class TabHolder{
		TabButton upButton;
		TabButton downButton;
	}
	
	/**
	 * Re-enables and deselects both buttons, then selects and disables the clicked one, so the
	 * active tab cannot fire again until the other is clicked.
	 */
	private class TabClickListener implements View.OnClickListener{
		TabHolder holder;
		
		public TabClickListener(TabHolder viewHolder){
			this.holder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			holder.downButton.setEnabled(true);
			holder.downButton.setSelected(false);
			holder.upButton.setEnabled(true);
			holder.upButton.setSelected(false);
			v.setEnabled(false);
			v.setSelected(true);

			// 0 for the rising list, 1 for the falling list
			int type = v.getId() == R.id.stock_led_up_list ? 0 : 1;
			// The button state has already changed here, even when no listener is set.
			if(tabChangeListener != null){
				tabChangeListener.onTabSelected(type);
			}
		}
	}
	
	public interface OnTabChangeListener{
		public void onTabSelected(int type);
	}
	
	/**
	 * Price and percent are StockTextViews so they can take their coloring from the rise info.
	 */
	class FavoriteHolder {
		TextView stockNameView;
		TextView stockCodeView;
		StockTextView stockPriceView;
		StockTextView stockPercentView;
		TextView suspendedView;
    }
}
