/*
 * Drives a one-row header showing a stock's name, code, price, change points, percent, high and
 * low, filled from whichever of four data sources was set last. Each setter stores its object and
 * switches infoType, and getView runs only the binder for that type; objects from earlier setters
 * are kept but ignored. A setter does not redraw by itself, so the row changes only the next time
 * getView runs. The public bind methods write into the viewHolder field that getView fills, so
 * they always act on the row bound most recently.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;

import java.util.Locale;

public class LiveStockTitleAdapter extends BaseAdapter {
	private static final String TAG = LiveStockTitleAdapter.class.getSimpleName();
	private Context context; 
	private LayoutInflater inflater;
	private LiveInfo infoTool;
	
	private KLineData priceInfo;
	private StockIndex indexInfo;
	private StockTradeInfo stockInfo;
	private KLineData2 detailInfo;
	
	/**
	 * These constants pick the binder in getView; infoType starts at 0, so TYPE_INDEX applies
	 * until a setter runs.
	 */
	private final int TYPE_INDEX = 0;
	private final int TYPE_STOCK = 1;
	private final int TYPE_PRICE = 2;
	private final int TYPE_DETAIL = 3;
	
	private int infoType;
	
	private int riseColor;
	private int slumpedColor;
	private int blackColor;
	
	/**
	 * Shared between getView and the bind methods; it holds the holder of the row bound last.
	 */
	private StockTitleHolder viewHolder;
	
	public LiveStockTitleAdapter(Context context, LiveInfo infoTool){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.riseColor = this.context.getResources().getColor(R.color.stock_rise);
		this.slumpedColor = this.context.getResources().getColor(R.color.stock_slumped);
		this.blackColor = this.context.getResources().getColor(R.color.black);
		this.infoTool = infoTool;
	}
	
	/**
	 * Each setter replaces infoType, so the last call wins: setIndexInfo followed by setPriceInfo
	 * shows the price data.
	 */
	public void setPriceInfo(KLineData info){
		this.priceInfo = info;
		this.infoType = TYPE_PRICE;
	}
	
	public void setIndexInfo(StockIndex info) {
		this.indexInfo = info;
		this.infoType = TYPE_INDEX;
	}
	
	public void setStockInfo(StockTradeInfo info){
		this.stockInfo = info;
		this.infoType = TYPE_STOCK;
	}
	
	public void setDetailInfo(KLineData2 info){
		this.detailInfo = info;
		this.infoType = TYPE_DETAIL;
	}

	@Override
	public int getCount() {
		// The adapter always has exactly one row, the header.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.layout_live_stock_title, null);
			viewHolder = new StockTitleHolder();
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (StockTitleHolder) convertView.getTag();
		}
		
		// The lookups run again on every call, for new and recycled views alike.
		if(viewHolder != null){
			viewHolder.stockNameView = (TextView) convertView.findViewById(R.id.tv_stockname);
			viewHolder.stockCodeView = (TextView) convertView.findViewById(R.id.tv_stockcode);
			viewHolder.stockPriceView = (TextView) convertView.findViewById(R.id.tv_stockprice);
			viewHolder.stockPercentView = (TextView) convertView.findViewById(R.id.tv_stockpercent);
			viewHolder.highPriceView = (TextView) convertView.findViewById(R.id.tv_high_price);
			viewHolder.lowPriceView = (TextView) convertView.findViewById(R.id.tv_low_price);
			viewHolder.stockPointView = (TextView) convertView.findViewById(R.id.stock_point);
		}
		
		// Name and code come from infoTool whatever the data type; with a null infoTool they keep
		// their previous text.
		if(infoTool != null){
			viewHolder.stockNameView.setText(infoTool.getStockName());
			viewHolder.stockCodeView.setText(infoTool.getStockCode());
		}
		
		// There is no default case because the setters and the field's default only ever give one
		// of the four constants.
		switch (infoType) {
		case TYPE_STOCK:
			bindStockInfo(stockInfo);
			break;
		case TYPE_INDEX:
			bindIndexInfo(indexInfo);
			break;
		case TYPE_PRICE:
			bindPriceInfo(priceInfo);
			break;
		case TYPE_DETAIL:
			bindDetailInfo(detailInfo);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Same rules as bindIndexInfo but in float, and the current price text comes from getPrice.
	 * For example, with close 10.00 and current 10.50 the flag is "+", the points are 0.50 and the
	 * percent is 0.5 * 100 / 10 = 5.00%.
	 */
	public void bindStockInfo(StockTradeInfo info){
		if(info != null){
			float yesterdayPrice = info.getYesterdayClose();
			float nowPrice = info.getCurrentPrice();
			float highPrice = info.getHighPrice();
			float lowPrice = info.getLowPrice();
			int color =  blackColor;
			double point = 0;///累计点数
			float percent = (float)0;//累计涨幅
			String flag = "";///累计 符号
			// When high equals the close, color keeps its starting black.
			if(highPrice > yesterdayPrice){
				color = riseColor;
			}else if(highPrice < yesterdayPrice){
				color = slumpedColor; 
			}
			viewHolder.highPriceView.setText(info.getHighPriceText());
			viewHolder.highPriceView.setTextColor(color);
			
			// The explicit else resets color, which may still hold the result of the high-price
			// check.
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
				// The percent is worked out in float and only rounded to two places when formatted
				// below.
				percent = (nowPrice - yesterdayPrice) * 100 / yesterdayPrice;
				flag = "+";
			}else if(nowPrice < yesterdayPrice){
				color = slumpedColor;
				flag = "-";
				point = yesterdayPrice - nowPrice;
				percent = (yesterdayPrice - nowPrice) * 100 / yesterdayPrice;
			}else{
				color = blackColor;
			}
			viewHolder.stockPriceView.setText(info.getPrice());
			viewHolder.stockPriceView.setTextColor(color);
			viewHolder.stockPointView.setText(flag + String.format(Locale.getDefault(),"%.2f", point));
			viewHolder.stockPointView.setTextColor(color);
			viewHolder.stockPercentView.setText(flag + String.format(Locale.getDefault(),"%.2f", percent) + "%");
			viewHolder.stockPercentView.setTextColor(color);
		}
	}
	
	/**
	 * Double version of the same comparison: high, low and current price are each colored against
	 * yesterday's close, and points and percent are shown as magnitudes behind a "+" or "-" flag.
	 */
	public void bindIndexInfo(StockIndex info){
		if(info != null){
			double yesterdayPrice = info.getYesterdayClose();
			double nowPrice = info.getCurrentPrice();
			double highPrice = info.getHighPrice();
			double lowPrice = info.getLowPrice();
			int color =  blackColor;
			double point = 0;///累计点数
			double percent = 0;//累计涨幅
			String flag = "";///累计 符号
			if(highPrice > yesterdayPrice){
				color = riseColor;
			}else if(highPrice < yesterdayPrice){
				color = slumpedColor; 
			}
			viewHolder.highPriceView.setText(info.getHighPriceText());
			viewHolder.highPriceView.setTextColor(color);
			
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
			viewHolder.stockPointView.setText(flag + String.format(Locale.getDefault(),"%.2f", point));
			viewHolder.stockPointView.setTextColor(color);
			viewHolder.stockPercentView.setText(flag + String.format(Locale.getDefault(),"%.2f", percent) + "%");
			viewHolder.stockPercentView.setTextColor(color);
		}
	}
	
	/**
	 * Sets only price, percent and points; high and low keep their earlier text. For example, with
	 * previous close 20 and price 19 the display is "19.00", "-5.00%" and "-1.00"; an equal price
	 * leaves them black with no sign.
	 */
	public void bindPriceInfo(KLineData info){
		if(info != null){
			float now = info.getPrice();
			float yesterday = info.getPrevClose();
			float percent = 0;
			double point = 0;
			int color = blackColor;
			String flag = "";
			if(now > yesterday){
				percent = ((now - yesterday) * 100) / yesterday;
				point = now - yesterday;
				color = riseColor;
				flag = "+";
			}else if(now < yesterday){
				percent = ((yesterday - now) * 100) / yesterday;
				point = yesterday - now;
				color = slumpedColor;
				flag = "-";
			}
			viewHolder.stockPriceView.setText( String.format(Locale.getDefault(),"%.2f", now));
			viewHolder.stockPercentView.setText(flag + String.format(Locale.getDefault(),"%.2f", percent) + "%");
			viewHolder.stockPriceView.setTextColor(color);
			viewHolder.stockPercentView.setTextColor(color);
			viewHolder.stockPointView.setText(flag + String.format(Locale.getDefault(),"%.2f", point));
			viewHolder.stockPointView.setTextColor(color);
		}
	}
	
	/**
	 * Unlike the other binders, this one takes the percent from riseRate, a fraction scaled by
	 * 100, so 0.0123 shows as "+1.23%".
	 */
	public void bindDetailInfo(KLineData2 info){
		if(info != null){
			// 最高价
			viewHolder.highPriceView.setText(String.format("%.2f", info.getHighPrice()));
			// 最低价
			viewHolder.lowPriceView.setText(String.format("%.2f", info.getLowPrice()));
			// 现价
			viewHolder.stockPriceView.setText(String.format("%.2f", info.getClosePrice()));
			// 涨幅
			float rise = info.getRiseRate();
			// Only positive rates get an added "+"; a negative rate carries its own minus, and
			// zero shows "0.00%". The percent's color comes from comparing the close with the
			// previous close further down, not from riseRate.
			if (rise > 0) {
				viewHolder.stockPercentView.setText("+" + String.format("%.2f", rise * 100) + "%");
			} else {
				viewHolder.stockPercentView.setText(String.format("%.2f",rise * 100) + "%");
			}
			
			// 最高价
			if (info.getHighPrice() > info.getPreClosePrice()) {
				viewHolder.highPriceView.setTextColor(riseColor);
			} else if (info.getHighPrice() < info.getPreClosePrice()) {
				viewHolder.highPriceView.setTextColor(slumpedColor);
			} else {
				viewHolder.highPriceView.setTextColor(blackColor);
			}
			// 最低价
			if (info.getLowPrice() > info.getPreClosePrice()) {
				viewHolder.lowPriceView.setTextColor(riseColor);
			} else if (info.getLowPrice() < info.getPreClosePrice()) {
				viewHolder.lowPriceView.setTextColor(slumpedColor);
			} else {
				viewHolder.lowPriceView.setTextColor(blackColor);
			}
			// 现价
			if (info.getClosePrice() > info.getPreClosePrice()) {
				viewHolder.stockPriceView.setTextColor(riseColor);
				viewHolder.stockPercentView.setTextColor(riseColor);
			} else if (info.getClosePrice() < info.getPreClosePrice()) {
				viewHolder.stockPriceView.setTextColor(slumpedColor);
				viewHolder.stockPercentView.setTextColor(slumpedColor);
			} else {
				viewHolder.stockPriceView.setTextColor(blackColor);
				viewHolder.stockPercentView.setTextColor(blackColor);
			}
			
			// 点数
			float close = info.getPreClosePrice();
			float now = info.getClosePrice();
			int color = blackColor;
			double point = 0;///累计点数
			String flag = "";///累计 符号
			if(now > close){
				color = riseColor;
				point  = now - close;
				flag = "+";
			}else if(now < close){
				color = slumpedColor;
				flag = "-";
				point = close - now;
			}
			viewHolder.stockPointView.setText(flag + String.format(Locale.getDefault(),"%.2f", point));
			viewHolder.stockPointView.setTextColor(color);
		}
	}
	
	class StockTitleHolder{
		TextView stockNameView;
		TextView stockCodeView;
		TextView stockPriceView;
		TextView stockPointView;
		TextView stockPercentView;
		TextView highPriceView;
		TextView lowPriceView;
	}
}
