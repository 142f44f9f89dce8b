/*
 * Shows pending stock orders. Each row has the stock's image, name and code, plus a price and a
 * share count whose labels say buy or sell. A trade type of -1 makes the row a sell order; every
 * other value is shown as buy. The cancel button reports the view and row position to a
 * CancelClickListener set through setListener. The listener is read only when a click happens, so
 * it may be set after the adapter is attached.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockOrderEntry;
import com.selnolix.qiniu.view.StockImageView;

import java.util.ArrayList;

public class StockAgentAdapter extends BaseAdapter {
	Context context;
	ArrayList<StockOrderEntry> orders;
	LayoutInflater inflater;
	/**
	 * Null until setListener is called; cancel clicks are ignored while it is null.
	 */
	CancelClickListener listener;

	public StockAgentAdapter(Context context, ArrayList<StockOrderEntry> list) {
		this.context = context;
		this.orders = list;
		this.inflater = LayoutInflater.from(context);;
	}

	public void setListener(CancelClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the clicked cancel button and the position of its row.
	 */
	public interface CancelClickListener {
		public void onCancel(View view, int position);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StockAgentHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.list_item_stock_agent, null);
			viewHolder = new StockAgentHolder();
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
			viewHolder.cancelButton = (Button) convertView
					.findViewById(R.id.btn_agent_cancel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StockAgentHolder) convertView.getTag();
		}
		StockOrderEntry item = orders.get(position);
		// The label prefix defaults to buy, and only -1 switches it to sell; for example, type -1
		// yields the labels 委卖价格 and 委卖股数.
		String tradeType = "买";
		if (item.getTradeType() == -1) {
			tradeType = "卖";
		}
		String tradePrice = String.format("委%s价格", tradeType);
		String tradeTypeStr = String.format("委%s股数", tradeType);

		viewHolder.stockName.setText(item.getStockName());
		viewHolder.stockCode.setText(item.getStockCode());

		viewHolder.priceText.setText(item.getPrice());
		viewHolder.pricePrompt.setText(tradePrice);;

		viewHolder.numText.setText(item.getNum());
		viewHolder.numPrompt.setText(tradeTypeStr);
		
		viewHolder.stockImage.setImage(item.getStockCode());
		// A new listener per bind captures this row's position, replacing the one left from the
		// row's previous use.
		viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel(v, position);
				}
			}
		});
		return convertView;
	}

	class StockAgentHolder {
		StockImageView stockImage;

		TextView stockName;
		TextView stockCode;

		TextView priceText;
		TextView pricePrompt;

		TextView numText;
		TextView numPrompt;

		Button cancelButton;
	}
}
