/*
 * Lists stock rows from MarginBalanceRankItem records so the user can pick stocks for a
 * combination, with one header row at position 0 whenever the list is not empty. Every position
 * after the header maps to the record one place earlier, so position p shows stocks[p-1]. The
 * selectedCodes set comes from the caller and is shared: getView reads it to choose between the
 * add button and the added marker, and AddStockClickListener writes new codes into it up to
 * maxSelectNum. Two view types keep header and record rows apart when views are recycled.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.ranking.MarginBalanceRankItem;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;
import java.util.Set;

/**
 * 组合中选择股票（当日融资净买入额）的适配器
 * 
 */
public class CombinationStockAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MarginBalanceRankItem> stocks;
	/**
	 * The caller's own Set; codes are added to it directly, so the caller sees each selection
	 * without a callback.
	 */
	private Set<String> selectedCodes;
	/**
	 * Cap on the selection count, checked in AddStockClickListener before each add.
	 */
	private int maxSelectNum;

	public CombinationStockAdapter(Context context, List<MarginBalanceRankItem> data,
			Set<String> selectedItems, int maxSelectNum) {
		this.context = context;
		this.stocks = data;
		this.inflater = LayoutInflater.from(context);
		this.selectedCodes = selectedItems;
		this.maxSelectNum = maxSelectNum;
	}

	@Override
	public int getCount() {
		// The stock list must not be null; its size is read directly.
		int len = stocks.size();
		// The header is counted only when there are stocks: 0 stocks give 0 rows, 3 stocks give 4.
		if (len > 0) {
			// 头部占一个位置
			len++;
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and gives null; position 1 gives stocks[0].
		return position > 0 ? stocks.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle header rows and record rows separately, so a
		// convertView handed back always matches its position's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0: {
			// 列表的首行
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_header_combination_selected_drrzjmre,
								null);
			}

			break;
		}
		case 1: {
			// 列表的记录行
			StockViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_combination_selected_drrzjmre, null);
				viewHolder = new StockViewHolder();
				viewHolder.stockNameView = (TextView) convertView
						.findViewById(R.id.stock_name);
				viewHolder.stockCodeView = (TextView) convertView
						.findViewById(R.id.stock_code);
				viewHolder.stockPercentView = (StockTextView) convertView
						.findViewById(R.id.stock_percent);
				viewHolder.stockPriceView = (StockTextView) convertView
						.findViewById(R.id.stock_price);
				viewHolder.rzrqPercentView = (TextView) convertView
						.findViewById(R.id.stock_rzrq_percent);
				viewHolder.suspendedView = (TextView) convertView
						.findViewById(R.id.stock_trade_suspended);
				viewHolder.addButton = convertView.findViewById(R.id.stock_add);
				viewHolder.addedView = convertView
						.findViewById(R.id.stock_add_succeed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StockViewHolder) convertView.getTag();
			}
			// The position here is at least 1, so the item comes from the stock list.
			MarginBalanceRankItem item = (MarginBalanceRankItem) getItem(position);
			viewHolder.rzrqPercentView.setText(item.getValueText());
			if (item != null) {
				StockTradeInfo stockTradeInfo = item.getTradeInfo();
				if (stockTradeInfo != null) {
					String stockCode = stockTradeInfo.getCode();
					viewHolder.stockNameView.setText(stockTradeInfo.getName());
					viewHolder.stockCodeView.setText(stockCode);
					viewHolder.stockPriceView.setText(stockTradeInfo.getPrice());
					viewHolder.stockPercentView.setText(stockTradeInfo.getPercent());

					// Suspended stocks hide the percent, show the suspended label and draw the
					// price in black; others show the percent and color both values from the rise
					// info. Both branches set visibility, so recycled rows are reset.
					if (stockTradeInfo.isSuspended()) {
						viewHolder.stockPercentView.setVisibility(View.GONE);
						viewHolder.suspendedView.setVisibility(View.VISIBLE);
						viewHolder.stockPriceView
								.setTextColor(Color.rgb(0, 0, 0));
					} else {
						viewHolder.stockPercentView.setVisibility(View.VISIBLE);
						viewHolder.suspendedView.setVisibility(View.GONE);
						viewHolder.stockPercentView
								.setRiseInfo(stockTradeInfo.getRiseInfo());
						viewHolder.stockPriceView.setRiseInfo(stockTradeInfo
								.getRiseInfo());
					}

					if (item != null) {
						// A code already in the shared set shows the added marker; otherwise the
						// add button is shown with a listener for this stock and this row's
						// marker.
						if (selectedCodes.contains(stockCode)) {
							viewHolder.addButton.setVisibility(View.GONE);
							viewHolder.addedView.setVisibility(View.VISIBLE);
						} else {
							viewHolder.addButton.setVisibility(View.VISIBLE);
							viewHolder.addedView.setVisibility(View.GONE);
							// A new listener is attached on every bind so a recycled button adds
							// the stock it now shows.
							viewHolder.addButton
									.setOnClickListener(new AddStockClickListener(
											stockTradeInfo.getCode(),
											viewHolder.addedView));
						}
					}
				}
			}

			break;
		}
		}
		return convertView;
	}

	// 添加股票的点击监听
	class AddStockClickListener implements View.OnClickListener {
		private String stockCode;
		/**
		 * The added marker of the row the listener was made for, shown once the stock is added.
		 */
		private View promptView;

		public AddStockClickListener(String stockCode, View promptView) {
			this.stockCode = stockCode;
			this.promptView = promptView;
		}

		@Override
		public void onClick(View v) {
			// The toast is shown only when the set size equals maxSelectNum; otherwise the button
			// hides, the marker shows and the code joins the set. For example, with a cap of 20
			// and 19 codes the tap makes 20, and the next tap shows the toast.
			if (selectedCodes.size() == maxSelectNum) {
				ToastUtil.show(context, "抱歉，每个基金最多能添加20只股票");
			} else {
				v.setVisibility(View.GONE);
				promptView.setVisibility(View.VISIBLE);
				selectedCodes.add(stockCode);
			}
		}

	}

	/**
	 * Caches one record row's child views; the two View fields swap visibility with the selection
	 * state.
	 */
	class StockViewHolder {
		TextView stockNameView; // 股票名字
		TextView stockCodeView; // 股票代码

		StockTextView stockPercentView; // 股票涨跌幅
		StockTextView stockPriceView; // 股票价格

		TextView rzrqPercentView; // 融资融券净买入占比
		TextView suspendedView;

		View addButton;
		View addedView;
	}

}
