/*
 * Flattens a list of ChangeGroup objects into one list, where each group takes a date header row
 * followed by one row per StockPositionChange. getCount, getItemViewType and getItem all walk the
 * groups in order with a running start offset, so they agree on which row maps to which object.
 * getView picks one of two recycled layouts by type and binds the object getItem returns, filling
 * in missing stock names from a FavoriteStore lookup.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.history.ChangeGroup;
import com.selnolix.qiniu.model.history.StockPositionChange;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;

/**
 * 历史调仓
 */
public class HistoryChangesAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<ChangeGroup> items;
	/**
	 * Read only when a change arrives without a stock name; see getView.
	 */
	private FavoriteStore stockNameStore;
	private LayoutInflater inflater;

	public HistoryChangesAdapter(Context context, ArrayList<ChangeGroup> data) {
		mContext = context;
		this.items = data;
		inflater = LayoutInflater.from(context);
		stockNameStore = new FavoriteStore(mContext);
	}

	// 0: 时间标题, 1: 调仓股票
	@Override
	public int getItemViewType(int position) {
		// Stays 0 for a null list or a position past the last row, so such positions count as
		// headers.
		int type = 0;
		int start = 0;
		if (items != null) {
			for (ChangeGroup group : items) {
				int size = group.getChanges().size();
				// Each group spans size + 1 rows. With groups of 2 and 3 changes, rows 0 and 3 are
				// headers and rows 1–2 and 4–6 are changes.
				if (position < start + size + 1) {
					if (position == start) {
						type = 0;
					} else {
						type = 1;
					}
					break;
				}
				start += size + 1;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (items != null) {
			for (ChangeGroup group : items) {
				// One header row per group plus its changes, so an empty group still contributes
				// its header.
				size += group.getChanges().size() + 1;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int pos) {
		int start = 0;
		if (items != null) {
			for (ChangeGroup group : items) {
				int size = group.getChanges().size() + 1;
				// With groups of 2 and 3 changes, pos 5 skips the first group (start becomes 3),
				// then 5 < 3 + 4 and 5 != 3, so it returns the second group's change at index 5 -
				// 3 - 1 = 1.
				if (pos < start + size) {
					if (pos == start) {
						return group;
					} else {
						return group.getChanges().get(pos - start - 1);
					}
				}
				start += size;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// The list hands back only a convertView built for the same type, so the tag casts below
		// match the holder class.
		int type = getItemViewType(position);
		switch (type) {
		case 1:
			StockChangeViewHolder sholder;
			if (convertView == null) {
				sholder = new StockChangeViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_history_changes_stock, null);
				convertView.setTag(sholder);
				sholder.stockName = (TextView) convertView
						.findViewById(R.id.tv_stock_name);
				sholder.stockPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				sholder.changeText = (TextView) convertView
						.findViewById(R.id.tv_changes);
				sholder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				sholder.flagText = (TextView) convertView
						.findViewById(R.id.tv_flag);

			} else {
				sholder = (StockChangeViewHolder) convertView.getTag();
			}
			StockPositionChange scItem = (StockPositionChange) getItem(position);
			String stockName = scItem.getStockName();

			// An empty name is fetched from the store by code and written onto the item, so a
			// found name skips the lookup on later binds; if the store has nothing, the code
			// itself is shown.
			if (TextUtils.isEmpty(stockName)) {
				stockName = stockNameStore.getStockName(scItem.getStockCode());
				scItem.setStockName(stockName);
				if (TextUtils.isEmpty(stockName)) {
					stockName = scItem.getStockCode();
				}
			}
			sholder.stockName.setText(stockName);

			sholder.stockPrice.setText(scItem.getCostPriceText());
			sholder.changeText.setText(scItem.getHoldText());
			// Reset on every bind because the -1 case hides the arrow on a view that may be
			// recycled for another change.
			sholder.arrowIcon.setVisibility(View.VISIBLE);
			// Types 2 and 4 get a red arrow and the rise color, 1 and 0 a green arrow and the
			// slumped color, and -1 hides the arrow with black text; any other value sets neither
			// the arrow image nor the flag text.
			switch (scItem.getChangeType()) {
			case 2:
				sholder.arrowIcon.setImageResource(R.drawable.arrow_red);
				sholder.flagText.setText("加仓");
				sholder.flagText.setTextColor(mContext.getResources().getColor(
						R.color.stock_rise));
				break;
			case 4:
				sholder.arrowIcon.setImageResource(R.drawable.arrow_red);
				sholder.flagText.setText("建仓");
				sholder.flagText.setTextColor(mContext.getResources().getColor(
						R.color.stock_rise));
				break;
			case 1:
				sholder.arrowIcon.setImageResource(R.drawable.arrow_green);
				sholder.flagText.setText("减仓");
				sholder.flagText.setTextColor(mContext.getResources().getColor(
						R.color.stock_slumped));
				break;
			case 0:
				sholder.arrowIcon.setImageResource(R.drawable.arrow_green);
				sholder.flagText.setText("平仓");
				sholder.flagText.setTextColor(mContext.getResources().getColor(
						R.color.stock_slumped));
				break;
			case -1:
				sholder.arrowIcon.setVisibility(View.GONE);
				sholder.flagText.setText("取消");
				sholder.flagText.setTextColor(mContext.getResources().getColor(
						R.color.black));
				break;
			}

			break;
		case 0:
			TimeTitleViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_history_changes_title, null);
				holder = new TimeTitleViewHolder();
				convertView.setTag(holder);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_changes_time);
			} else {
				holder = (TimeTitleViewHolder) convertView.getTag();
			}
			ChangeGroup timeTitle = (ChangeGroup) getItem(position);
			holder.timeText.setText(TimeUtils.formatDate(timeTitle.getTime()));
			break;

		}

		return convertView;
	}

	class TimeTitleViewHolder {
		TextView timeText;
	}

	class StockChangeViewHolder {
		TextView stockName;
		TextView stockPrice;
		TextView changeText;
		ImageView arrowIcon;
		TextView flagText;
	}
}
