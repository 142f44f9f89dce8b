/*
 * Shows two sections of stocks in one list, the up list and the down list, each under a header row
 * that opens PopularStockListActivity. Positions run as header 0, the up rows, a second header at
 * ledUpList.size() + 1, then the down rows. getCount, getItem and getItemViewType each work out
 * this layout from the two list sizes. getView picks a header or stock row by view type and fills
 * it through a recycled holder.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.ui.stock.PopularStockListActivity;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class StockLedListAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<StockTradeInfo> ledUpList;
	private List<StockTradeInfo> ledDownList;
	LayoutInflater inflater;
	private LiveInfo liveInfo;
	
	public StockLedListAdapter(Context context, List<StockTradeInfo> stockLedUpArray, 
			List<StockTradeInfo> stockLedDownArray, LiveInfo liveInfo) {
		this.context = context;
		this.ledUpList = stockLedUpArray;
		this.ledDownList = stockLedDownArray;
		inflater = LayoutInflater.from(context);
		this.liveInfo = liveInfo;
	}

	@Override
	public int getCount() {
		// E.g. 3 up and 2 down stocks give 3 + 2 + 2 = 7 rows, and two empty lists give 0.
		int count = ledUpList.size();
		// The up header and the down header are both counted whenever any row exists.
		count += ledDownList.size();
		if(count != 0) count += 2;
		return count;
	}

	@Override
	public Object getItem(int position) {
		int countLedUp = ledUpList.size();
		// With 3 up stocks, positions 1–3 map to ledUpList indices 0–2. Positions from 5 map to
		// ledDownList, so position 5 gives 5 − 3 − 2 = 0. getView only asks for stock rows, so
		// header positions never reach this method from there.
		if(countLedUp > 0) {
			if(position > 0 && position < countLedUp + 1)
				return ledUpList.get(position - 1);
			else if(position > countLedUp)
				return ledDownList.get(position - countLedUp - 2);
			else
				return null;
		} else {
			// With no up stocks, positions 0 and 1 are both headers and the down rows start at 2.
			return ledDownList.get(position - 2);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		int countLedUp = ledUpList.size();
		// With no up stocks this puts headers at 0 and 1, matching getItem.
		if(position == 0 || position == (countLedUp + 1))
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		int viewType = getItemViewType(position);
		switch(viewType) {
			case 0:
				StockHeaderViewHolder viewHolder;
				if(contentView == null) {
					contentView = inflater.inflate(R.layout.list_header_stock_tradeinfo, null);
					viewHolder = new StockHeaderViewHolder();
					viewHolder.headerLayout = contentView.findViewById(R.id.layout_header);
					viewHolder.header = (TextView) contentView.findViewById(R.id.header);
					viewHolder.moreInfo = (TextView) contentView.findViewById(R.id.more_info);
					viewHolder.moreInfo.setVisibility(View.VISIBLE);
					contentView.setTag(viewHolder);
				} else {
					viewHolder = (StockHeaderViewHolder) contentView.getTag();
				}
				// Both headers share view type 0, so a recycled header may switch between up and
				// down. The text and click listener are therefore set on every bind, not once when
				// the row is created.
				if(position == 0) {
					viewHolder.header.setText(R.string.stock_led_up_list);
					viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PopularStockListActivity.class);
							// The up header sends type 1 with the up title as name, the down
							// header sends -1 with the down title, and both pass the live info
							// under intent_flag_is_live.
							intent.putExtra("type", 1);
							intent.putExtra("name", context.getString(R.string.stock_led_up_list));
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("intent_flag_is_live", liveInfo);
							intent.putExtras(mBundle);
							context.startActivity(intent);
						}
					});
				} else {
					viewHolder.header.setText(R.string.stock_led_down_list);
					viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PopularStockListActivity.class);
							intent.putExtra("type", -1);
							intent.putExtra("name", context.getString(R.string.stock_led_down_list));
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("intent_flag_is_live", liveInfo);
							intent.putExtras(mBundle);
							context.startActivity(intent);
						}
					});
				}
				break;
			case 1:
				StockItemViewHolder itemHolder;
				if(contentView == null) {
					contentView = inflater.inflate(R.layout.list_item_stock_favorite, null);
					itemHolder = new StockItemViewHolder();
					itemHolder.name = (TextView) contentView.findViewById(R.id.stock_name);
					itemHolder.code = (TextView) contentView.findViewById(R.id.stock_code);
					itemHolder.price = (StockTextView) contentView.findViewById(R.id.stock_price);
					itemHolder.percent = (StockTextView) contentView.findViewById(R.id.stock_percent);
					itemHolder.suspendedLabel = (TextView) contentView.findViewById(R.id.stock_trade_suspended);
					contentView.setTag(itemHolder);
				} else {
					itemHolder = (StockItemViewHolder) contentView.getTag();
				}
				StockTradeInfo stockTradeInfo = (StockTradeInfo) getItem(position);
				if(stockTradeInfo != null) {
					itemHolder.name.setText(stockTradeInfo.getName());
					itemHolder.code.setText(stockTradeInfo.getCode());
					// A suspended stock hides its percentage, shows the suspended label and gets a
					// fixed price color instead of the rise-based one.
					if(stockTradeInfo.isSuspended()){
						itemHolder.percent.setVisibility(View.GONE);
						itemHolder.suspendedLabel.setVisibility(View.VISIBLE);
						itemHolder.price.setTextColor(0xff000000);
					} else {
						// Both views' visibility is reset in each branch because a recycled row
						// may have shown a suspended stock before.
						itemHolder.percent.setVisibility(View.VISIBLE);
						itemHolder.suspendedLabel.setVisibility(View.GONE);
						itemHolder.percent.setRiseInfo(stockTradeInfo.getRiseInfo());
						itemHolder.price.setRiseInfo(stockTradeInfo.getRiseInfo());
					}
					itemHolder.price.setText(stockTradeInfo.getPrice());
					itemHolder.percent.setText(stockTradeInfo.getPercent());
				}
				break;
			case 2:
				if(contentView == null) {
					contentView = inflater.inflate(R.layout.list_header_stock_info, null);
				}
				break;
		}
		return contentView;
	}
	
	class StockHeaderViewHolder {
		View headerLayout;
		TextView header;
		TextView moreInfo;
	}
	
	class StockItemViewHolder {
		TextView name;
		TextView code;
		StockTextView price;
		StockTextView percent;
		TextView suspendedLabel;
	}

}
