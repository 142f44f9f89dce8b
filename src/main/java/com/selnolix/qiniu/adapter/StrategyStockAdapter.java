/*
 * Shows the stocks one strategy picks. Each StrategyStockItem supplies a StockInfo quote plus the
 * strategy's value for that stock. Every text and the change colour are overwritten on each bind,
 * so recycled rows carry nothing over.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.bean.StrategyStockItem;
import com.selnolix.qiniu.model.StockInfo;

import java.util.List;

/**
 * 策略个股: one row a stock the strategy picks: name, code, price, change and the value of the strategy's field.
 */
public class StrategyStockAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<StrategyStockItem> items;

	/**
	 * The raw List must hold StrategyStockItem elements, as StrategyStockItem.parseList builds.
	 */
	public StrategyStockAdapter(Context context, List items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.strategy_stock_item, parent, false);
		}
		StrategyStockItem item = items.get(position);
		StockInfo stock = item.getStock();
		((TextView) convertView.findViewById(R.id.stock_name)).setText(stock.getName());
		((TextView) convertView.findViewById(R.id.stock_code)).setText(stock.getCode());
		((TextView) convertView.findViewById(R.id.stock_price)).setText(stock.getPriceText());
		TextView percent = (TextView) convertView.findViewById(R.id.stock_percent);
		percent.setText(stock.getPercentText());
		// Colour follows the sign of the rise info. Negative uses stock_slumped, while zero and
		// positive both use stock_rise, so an unchanged stock is drawn as rising.
		percent.setTextColor(context.getResources().getColor(stock.getRiseInfo() < 0 ? R.color.stock_slumped : R.color.stock_rise));
		((TextView) convertView.findViewById(R.id.stock_value)).setText(item.getValueText());
		return convertView;
	}
}
