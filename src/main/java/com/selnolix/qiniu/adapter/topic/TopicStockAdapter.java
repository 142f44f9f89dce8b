/*
 * Shows a topic's stocks, one row each with no header, binding name, code, price, percent change
 * and a suspended label, plus an add control or an added marker driven by FavoriteStockDao. Each
 * bind asks the store whether the stock code is a favorite, and AddStockClickListener writes the
 * code to the store and swaps the two views of that row directly instead of redrawing the list.
 */
package com.selnolix.qiniu.adapter.topic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class TopicStockAdapter extends BaseAdapter {

	private List<StockTradeInfo> stocks;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Queried on every bind and written on every add click; the list itself holds no favorite
	 * flag.
	 */
	private FavoriteStockDao favoriteStore;

	public TopicStockAdapter(Context context, List<StockTradeInfo> data) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		stocks = data;
		favoriteStore = new FavoriteStockDao(this.context);
	}

	@Override
	public int getCount() {
		int dataLen = stocks.size();
		return dataLen;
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
	public int getItemViewType(int position) {
		// Every row uses the one stock layout, matching the single type reported by
		// getViewTypeCount.
		return ViewTypes.ADD_STOCK_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypes.viewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case ViewTypes.ADD_STOCK_VIEW_TYPE: // 添加自选股票
			StockHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_topic_stock_favorite_add, null);
				viewHolder = new StockHolder();
				viewHolder.stockNameText = (TextView) convertView.findViewById(R.id.stock_name);
				viewHolder.stockCodeText = (TextView) convertView.findViewById(R.id.stock_code);
				viewHolder.priceText = (StockTextView) convertView.findViewById(R.id.stock_price);
				viewHolder.percentText = (StockTextView) convertView.findViewById(R.id.stock_percent);
				viewHolder.suspendedText = (TextView) convertView.findViewById(R.id.stock_trade_suspended);
				viewHolder.addButton = convertView.findViewById(R.id.stock_add);
				viewHolder.addSucceedButton = convertView.findViewById(R.id.stock_add_succeed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StockHolder) convertView.getTag();
			}
			StockTradeInfo stockInfoItem = (StockTradeInfo) getItem(position);
			if (stockInfoItem != null) {
				String stockCode = stockInfoItem.getCode();
				viewHolder.stockCodeText.setText(stockCode);
				viewHolder.stockNameText.setText(stockInfoItem.getName());
				// Suspended stocks hide the percent and show the suspended label with a black
				// price; trading stocks get rise-info coloring on both price and percent. Both
				// branches set the visibility of both views, so a recycled row from the other
				// state is reset.
				if (stockInfoItem.isSuspended()) {
					viewHolder.percentText.setVisibility(View.GONE);
					viewHolder.suspendedText.setVisibility(View.VISIBLE);
					viewHolder.priceText.setTextColor(Color.BLACK);
				} else {
					viewHolder.percentText.setVisibility(View.VISIBLE);
					viewHolder.suspendedText.setVisibility(View.GONE);
					viewHolder.percentText.setRiseInfo(stockInfoItem.getRiseInfo());
					viewHolder.priceText.setRiseInfo(stockInfoItem.getRiseInfo());
				}
				// Price and percent text are set in either state; the percent text is written even
				// while it is hidden.
				viewHolder.priceText.setText(stockInfoItem.getPrice());
				viewHolder.percentText.setText(stockInfoItem.getPercent());

				if (stockInfoItem != null) {
					// The add listener is attached only when the stock is not yet a favorite; it
					// carries the code and the row's added marker so a click can switch the row
					// without a list refresh.
					if (favoriteStore.isFavorite(stockCode)) {
						viewHolder.addButton.setVisibility(View.GONE);
						viewHolder.addSucceedButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.addButton.setVisibility(View.VISIBLE);
						viewHolder.addSucceedButton.setVisibility(View.GONE);
						viewHolder.addButton
								.setOnClickListener(new AddStockClickListener(stockInfoItem.getCode(),
										viewHolder.addSucceedButton));
					}
				}
			}

			break;
		default:
			// nothing to do
			break;
		}
		return convertView;
	}

	class AddStockClickListener implements View.OnClickListener {
		private String stockCode;
		private View promptView;

		public AddStockClickListener(String stockCode, View promptView) {
			this.stockCode = stockCode;
			this.promptView = promptView;
		}

		@Override
		public void onClick(View v) {
			// Stores the code, then hides the clicked add button and shows the marker; later binds
			// of this row read the stored state through isFavorite.
			favoriteStore.addFavorite(stockCode);
			v.setVisibility(View.GONE);
			promptView.setVisibility(View.VISIBLE);
		}
	}

	private static class ViewTypes {
		public static final int ADD_STOCK_VIEW_TYPE = 0;

		public static int viewTypeCount() {
			return 1;
		}
	}

	class StockHolder {
		TextView stockNameText;
		TextView stockCodeText;
		StockTextView priceText;
		StockTextView percentText;
		TextView suspendedText;
		View addButton;
		View addSucceedButton;
	}

}
