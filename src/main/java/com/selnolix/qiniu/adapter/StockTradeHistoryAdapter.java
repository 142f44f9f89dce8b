/*
 * Shows finished stock order records with the same stock, price and count fields as the
 * pending-order rows, plus a status text and a formatted time. Trade type -1 selects the sell
 * wording and any other value the buy wording. Statuses 2, 3 and 4 each map to a fixed status
 * text, and status 3 also switches the price and count labels to traded wording. Any other status
 * leaves the status text empty.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeRecord;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.view.StockImageView;

import java.util.ArrayList;

public class StockTradeHistoryAdapter extends BaseAdapter {
	Context context;
	ArrayList<StockTradeRecord> records;
	LayoutInflater inflater;

	public StockTradeHistoryAdapter(Context context,
			ArrayList<StockTradeRecord> records) {
		this.context = context;
		this.records = records;
		this.inflater = LayoutInflater.from(context);;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StockTradeHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_stock_agent_histroy, null);
			viewHolder = new StockTradeHolder();
			viewHolder.stockImage = (StockImageView) convertView
					.findViewById(R.id.stock_image);
			viewHolder.stockName = (TextView) convertView
					.findViewById(R.id.stock_name);
			viewHolder.stockCode = (TextView) convertView
					.findViewById(R.id.stock_code);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.stock_price);
			viewHolder.pricePrompt = (TextView) convertView
					.findViewById(R.id.stock_price_prompt);
			viewHolder.numText = (TextView) convertView
					.findViewById(R.id.stock_num);
			viewHolder.numPrompt = (TextView) convertView
					.findViewById(R.id.stock_num_prompt);
			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.stock_status);
			viewHolder.statusTime = (TextView) convertView
					.findViewById(R.id.stock_status_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StockTradeHolder) convertView.getTag();
		}
		StockTradeRecord item = records.get(position);
		// Two prefixes are needed: the longer form appears only in the traded-price label, the
		// short one in the order labels.
		String tradeType1 = "买入";
		String tradeType2 = "买";
		if (item.getTradeType() == -1) {
			tradeType1 = "卖出";
			tradeType2 = "卖";
		}
		// Stays empty for any status other than 2, 3 or 4, which also clears the text left on a
		// recycled row.
		String statusStr = "";
		int status = item.getStatus();
		String tradePrice = String.format("委%s价格", tradeType2);
		String tradeTypeStr = String.format("委%s股数", tradeType2);
		// The labels keep their order wording unless the status is 3; for example, a sell record
		// with status 3 shows 卖出成交价 and 成交股数 instead of 委卖价格 and 委卖股数.
		if (status == 2){
			statusStr = "已撤单";
		}else if(status == 3){
			statusStr = "已成交";
			tradeTypeStr = "成交股数";
			tradePrice = String.format("%s成交价", tradeType1);
		}else if (status == 4){
			statusStr = "系统撤单";
		}
		viewHolder.stockName.setText(item.getStockName());
		viewHolder.stockCode.setText(item.getStockCode());

		viewHolder.priceText.setText(item.getPrice());
		viewHolder.pricePrompt.setText(tradePrice);

		viewHolder.numText.setText(item.getNum());
		viewHolder.numPrompt.setText(tradeTypeStr);

		viewHolder.statusText.setText(statusStr);
		// The time goes through TimeUtils.formatTradeTime, not the news time formats.
		viewHolder.statusTime.setText(TimeUtils.formatTradeTime(item.getTime()));
		
		// The image is keyed by stock code, as in the pending-order adapter.
		viewHolder.stockImage.setImage(item.getStockCode());
		return convertView;
	}

	class StockTradeHolder {
		StockImageView stockImage;

		TextView stockName;
		TextView stockCode;

		TextView priceText;
		TextView pricePrompt;

		TextView numText;
		TextView numPrompt;

		TextView statusText;
		TextView statusTime;
	}
}
