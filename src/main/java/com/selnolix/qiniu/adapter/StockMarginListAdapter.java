/*
 * Binds a list of margin-trading stock rows under a single header row, and the header and every
 * row each hold a horizontal scroll strip kept in step with the others. Positions are shifted by
 * one, so position 0 is the header and later positions map into the data list. Each newly inflated
 * strip registers itself in scrollViews and reports its scrolling back to the adapter. The adapter
 * then moves every other registered strip to the same offset. A mode flag decides which of the two
 * balance values fills which column, in the header titles and in each row alike, and tapping a row
 * opens a trade detail screen for its stock.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.MarginStockItem;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.view.ListItemHScrollView;
import com.selnolix.qiniu.view.StockTextView;

import java.util.ArrayList;
import java.util.List;

public class StockMarginListAdapter extends BaseAdapter implements
		ListItemHScrollView.ScrollChangedListener {

	private LayoutInflater inflater;
	private Context context;
	private List<MarginStockItem> stockItems;
	/**
	 * When false, the two balance columns swap contents: header titles and row values are both
	 * exchanged, so the titles still match the values under them.
	 */
	private boolean rzrqMode = true;

	public StockMarginListAdapter(Context c, List<MarginStockItem> data,
			boolean isRZ) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		stockItems = data;
		rzrqMode = isRZ;
	}

	private static class ViewTypeCounter {
		public static int typeCount() {
			return 2;
		}
	}

	@Override
	public int getCount() {
		int len = stockItems.size();
		// Adds one position for the header only when there is data: 3 items give 4 positions
		// (header at 0, items at 1 to 3), while an empty list gives 0, so no lone header is shown.
		return len != 0 ? len + 1 : len;
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypeCounter.typeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types make the ListView hand back a recycled header view only for position 0
		// and a row view only for item positions, so the holder cast from getTag matches the
		// inflated layout.
		return position == 0 ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Shifts by one to skip the header: position 1 returns stockItems[0], and position 0
		// returns null.
		return position > 0 ? stockItems.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		HeaderViewHolder holder;
		int viewType = getItemViewType(position);

		switch (viewType) {
		case 0:
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.list_header_stock_rzrq, null);
				holder = new HeaderViewHolder();
				holder.scrollView = (ListItemHScrollView) convertView
						.findViewById(R.id.item_scroll_layout);
				holder.rzyeView = (TextView) convertView
						.findViewById(R.id.stock_rzye_tv);
				holder.rqyeView = (TextView) convertView
						.findViewById(R.id.stock_rqye_tv);
				// Registering only on inflation adds each strip once, however often its view is
				// later recycled and rebound.
				this.addScrollView(holder.scrollView);
				holder.scrollView.setOnScrollChangedListener(this);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			if (rzrqMode) {
				holder.rzyeView.setText(context.getString(R.string.stock_title_rzye));
				holder.rqyeView.setText(context.getString(R.string.stock_title_rqye));
			} else {
				holder.rzyeView.setText(context.getString(R.string.stock_title_rqye));
				holder.rqyeView.setText(context.getString(R.string.stock_title_rzye));
			}
			break;

		case 1:
			ItemViewHolder iHolder;
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.list_item_stock_rzrq, null);
				iHolder = new ItemViewHolder();

				iHolder.clickView = convertView.findViewById(R.id.click_view);
				iHolder.nameView = (TextView) convertView
						.findViewById(R.id.stock_name);
				iHolder.codeView = (TextView) convertView
						.findViewById(R.id.stock_code);
				iHolder.priceView = (StockTextView) convertView
						.findViewById(R.id.stock_price);
				iHolder.percentView = (StockTextView) convertView
						.findViewById(R.id.stock_percent);
				iHolder.suspendedView = (TextView) convertView
						.findViewById(R.id.stock_trade_suspended);
				iHolder.scrollView = (ListItemHScrollView) convertView
						.findViewById(R.id.item_scroll_layout);
				this.addScrollView(iHolder.scrollView);
				iHolder.scrollView.setOnScrollChangedListener(this);

				iHolder.rzyeView = (TextView) convertView
						.findViewById(R.id.stock_rzye);
				iHolder.rzrqPercentView = (TextView) convertView
						.findViewById(R.id.stock_rzrq_percent);
				iHolder.rqyeView = (TextView) convertView
						.findViewById(R.id.stock_rqye);
				convertView.setTag(iHolder);
			} else {
				iHolder = (ItemViewHolder) convertView.getTag();
			}

			// Name, code, price, status and click target are set only when the item and its trade
			// info are present; otherwise the recycled view keeps the previous row's values for
			// those fields.
			MarginStockItem stock = (MarginStockItem) getItem(position);
			if (stock != null) {
				StockTradeInfo trade = stock.getTradeInfo();
				if (trade != null) {
					iHolder.nameView.setText(trade.getName());
					iHolder.codeView.setText(trade.getCode());

					iHolder.priceView.setText(trade.getPrice());
					iHolder.percentView.setText(trade.getPercent());
					// A suspended stock shows the suspended label in place of the percent change
					// and a black price; otherwise the rise info colours both price and percent.
					if (trade.isSuspended()) {
						iHolder.percentView.setVisibility(View.GONE);
						iHolder.suspendedView.setVisibility(View.VISIBLE);
						iHolder.priceView.setTextColor(Color.BLACK);
					} else {
						iHolder.percentView.setVisibility(View.VISIBLE);
						iHolder.suspendedView.setVisibility(View.GONE);
						iHolder.percentView.setRiseInfo(trade.getRiseInfo());
						iHolder.priceView.setRiseInfo(trade.getRiseInfo());
					}

					// A new listener on each bind captures this position's code and name,
					// replacing the one left on the recycled view by an earlier row.
					iHolder.clickView.setOnClickListener(new StockClickListener(
							trade.getCode(), trade.getName()));
				}
			}
			iHolder.rzrqPercentView.setText(stock.getRzrqPercent());

			if (rzrqMode) {
				iHolder.rzyeView.setText(stock.getRzye());
				iHolder.rqyeView.setText(stock.getRqye());
			} else {
				iHolder.rzyeView.setText(stock.getRqye());
				iHolder.rqyeView.setText(stock.getRzye());
			}

			break;
		default:
			break;
		}
		return convertView;
	}

	public void addScrollView(ListItemHScrollView scrollView) {
		if (!scrollViews.isEmpty()) {
			int size = scrollViews.size();
			ListItemHScrollView firstView = scrollViews.get(size - 1);
			int scrollX = firstView.getScrollX();
		}
		// The list grows by one for each inflated header or row strip, so its size follows how
		// many views the ListView created rather than the item count.
		scrollViews.add(scrollView);
	}

	protected List<ListItemHScrollView> scrollViews = new ArrayList<ListItemHScrollView>();

	// 手指在滑动的这条横向控制条, 其他行同步滑动
	@Override
	public void onScrolled(int l, int t, int oldl, int oldt) {
		// l and t are the offsets of the strip under the finger; each other registered strip
		// smoothly scrolls to the same offset.
		for (ListItemHScrollView scrollView : scrollViews) {
			// 防止重复滑动
			if (ListItemHScrollView.getCurrentTouchView() != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Opens the trade detail screen with the stock name and code as extras, started from the
	 * adapter's context.
	 */
	private class StockClickListener implements View.OnClickListener {

		private String stockCode;
		private String stockName;

		public StockClickListener(String code, String name) {
			stockCode = code;
			stockName = name;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, StockTradeDetailActivity.class);
			intent.putExtra("intent_flag_stockname", stockName);
			intent.putExtra("intent_flag_stockcode", stockCode);
			context.startActivity(intent);
		}

	}

	class HeaderViewHolder {
		ListItemHScrollView scrollView;
		TextView rzyeView;
		TextView rqyeView;
	}

	class ItemViewHolder {

		View clickView;
		TextView nameView;
		TextView codeView;
		StockTextView priceView;
		StockTextView percentView;
		TextView suspendedView;
		ListItemHScrollView scrollView;
		TextView rzyeView;
		TextView rzrqPercentView;
		TextView rqyeView;
	}
}
