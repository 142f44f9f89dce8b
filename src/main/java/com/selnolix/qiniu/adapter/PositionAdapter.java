/*
 * Lists stock positions, one row per StockPosition in the given list, and recycles rows through a
 * holder kept in the view tag. The name comes from the position's trade info. Code, average price,
 * held quantity, profit, rise info and image come from the StockPosition itself.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.view.StockImageView;
import com.selnolix.qiniu.view.StockTextView;

import java.util.ArrayList;

public class PositionAdapter extends BaseAdapter {
	ArrayList<StockPosition> positions;
	LayoutInflater inflater;
	Context context;

	public PositionAdapter(Context context, ArrayList<StockPosition> positions) {
		super();
		this.context = context;
		this.positions = positions;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is used directly, so a null list throws here. Changes to it appear once the
		// owner calls notifyDataSetChanged.
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		// ArrayList.get throws IndexOutOfBoundsException for positions outside the list.
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			PositionHolder viewHolder = new PositionHolder();
			convertView = inflater.inflate(R.layout.list_item_stock_myposition, null);
			viewHolder.image = (StockImageView) convertView.findViewById(R.id.stock_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.stock_name);
			viewHolder.code = (TextView) convertView.findViewById(R.id.stock_code);
			viewHolder.averagePrice = (TextView) convertView.findViewById(R.id.stock_average_price);
			viewHolder.holdNum = (TextView) convertView.findViewById(R.id.stock_hold_num);
			viewHolder.profit = (StockTextView) convertView.findViewById(R.id.stock_profit);
			convertView.setTag(viewHolder);
		}
		PositionHolder tradeinfoHolder = (PositionHolder) convertView.getTag();
		StockPosition stockPosition = positions.get(position);
		StockTradeInfo info = stockPosition.getTradeInfo();
		// Row fields are written only when the position has trade info.
		if (info != null) {
			tradeinfoHolder.name.setText(info.getName());
			tradeinfoHolder.code.setText(stockPosition.getStockCode());
			tradeinfoHolder.averagePrice.setText(stockPosition.getAveragePrice());
			tradeinfoHolder.holdNum.setText(stockPosition.getHoldNum());
			tradeinfoHolder.profit.setText(stockPosition.getProfit());
			// The profit text also takes the position's rise info.
			tradeinfoHolder.profit.setRiseInfo(stockPosition.getRiseInfo());
			// The image is chosen from the stock code.
			tradeinfoHolder.image.setImage(stockPosition.getStockCode());
		}
		return convertView;
	}
	
	class PositionHolder {
		StockImageView image;
		TextView name;
		TextView code;
		TextView averagePrice;
		TextView holdNum;
		StockTextView profit;
	}

}
