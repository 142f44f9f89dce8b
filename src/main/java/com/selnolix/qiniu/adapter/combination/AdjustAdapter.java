/*
 * Presents a portfolio's positions as a flat list in which each industry takes one header position
 * followed by one position per stock, and lets the user resize each stock's holding with a seek
 * bar. Positions are mapped back to industries and stocks by walking the industry list and
 * subtracting each industry's length. When a drag ends, the change is checked against the stock's
 * trading status, its frozen part and the remaining cash. The result is written to the stock, the
 * cash is updated and reported to the change listener, and the list is rebound. Delete buttons
 * forward clicks to an item click listener by position.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationIndustry;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.util.PercentUtil;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.AdjustableSeekBar;

import java.util.ArrayList;

public class AdjustAdapter extends BaseAdapter {

	private CombinationDetail combination;
	private LayoutInflater inflater;
	private OnRemainingCashChangedListener changeListener;
	/**
	 * Cash share still free to spend, as a fraction of the whole like the hold percents; buying
	 * lowers it and selling raises it.
	 */
	private float remainingCash;
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Lets the zero-position deletion warning appear at most once for this adapter.
	 */
	private boolean canWarnDelete = true;

	public AdjustAdapter(Context context, CombinationDetail data, float cash) {
		this.combination = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.remainingCash = cash;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	@Override
	public int getItemViewType(int position) {
		int itemViewType = 1;
		ArrayList<CombinationIndustry> industries = combination.getIndustries();

		// Example with industries of 2 and 1 stocks: position 0 is a header, 1 and 2 are stocks, 3
		// is a header and 4 is a stock. For 3, the first pass subtracts 3 to reach 0 and the next
		// pass sees 0, giving type 0; for 4, the passes reach 1 and then -1, giving type 1.
		for (CombinationIndustry industry : industries) {
			if (position == 0) {
				itemViewType = 0;
				break;
			}
			int typeLen = industry.getStocks().size() + 1;
			position -= typeLen;
			if (position < 0) {
				break;
			}
		}
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.combination != null) {
			ArrayList<CombinationIndustry> industries = combination.getIndustries();
			if (industries != null) {
				for (CombinationIndustry industry : industries) {
					if (industry.getStocks() != null) {
						// Each industry with a stock list counts its stocks plus one header
						// position.
						count += industry.getStocks().size() + 1;
					}
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ArrayList<CombinationIndustry> industries = combination.getIndustries();
		for (int i = 0; i < industries.size(); i++) {
			CombinationIndustry industry = industries.get(i);
			int typeLen = industry.getStocks().size() + 1;

			// Within the remaining range, position 0 is this industry's header and 1 to typeLen-1
			// are its stocks; otherwise the walk moves past this industry.
			if (position == 0) {
				return industry;
			} else if (position < typeLen) {
				return industry.getStocks().get(position - 1);
			}
			position -= typeLen;
		}
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockViewHolder holder;
		IndustryViewHolder typeViewHolder;
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_adjust_industry, null);
				typeViewHolder = new IndustryViewHolder();
				convertView.setTag(typeViewHolder);

				typeViewHolder.percentView = (TextView) convertView.findViewById(R.id.tv_percent);
				typeViewHolder.industryName = (TextView) convertView.findViewById(R.id.tv_industry);
			} else {
				typeViewHolder = (IndustryViewHolder) convertView.getTag();
			}
			CombinationIndustry industry = (CombinationIndustry) getItem(position);
			typeViewHolder.percentView.setText(industry.getPercentText());
			typeViewHolder.industryName.setText(industry.getName());
			break;

		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_adjust_stock, null);
				holder = new StockViewHolder();
				convertView.setTag(holder);

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
				holder.codeView = (TextView) convertView.findViewById(R.id.tv_stock_code);
				holder.holdPercentView = (TextView) convertView.findViewById(R.id.tv_hold_percent);
				holder.seekBar = (AdjustableSeekBar) convertView.findViewById(R.id.adjust_seek_bar);
				holder.deleteButton = (ImageButton) convertView.findViewById(R.id.iv_icon_delete);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_stock_status);
			} else {
				holder = (StockViewHolder) convertView.getTag();
			}
			final StockPosition stock = (StockPosition) getItem(position);

			if (stock != null) {

				if (stock.isHighlighted()) {
					// Highlighted stocks get a dark grey background; the white branch resets rows
					// recycled from highlighted ones.
					convertView.setBackgroundColor(0xFF565656);
				} else {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				holder.nameView.setText(stock.getStockName());
				holder.codeView.setText(stock.getStockCode());
				holder.holdPercentView.setText(stock.getHoldPercentText());
				holder.seekBar.setProgress(stock.getHoldPercent());

				final StockViewHolder rowHolder = holder;
				holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Progress is in units of 1/10000 of the whole, as setHoldPercent below
						// divides it back, so amount is the change as a fraction. A 0.20 holding
						// dragged to 2500 gives +0.05, a buy; a negative amount is a sell.
						float amount = (seekBar.getProgress() - PercentUtil.toScaledInt(stock.getHoldPercent(), 10000)) / 10000.0f;
						if (!canTrade(stock.getStatus(), stock.getStockName(), amount)) {
							seekBar.setProgress(PercentUtil.toScaledInt(stock.getHoldPercent(), 10000));
						} else {
							// The frozen part cannot be sold, so a drag below it is clamped to the
							// frozen level and amount is recomputed from that level.
							if (seekBar.getProgress() < PercentUtil.toScaledInt(stock.getFrozenPercent(), 10000)) {
								String showString = String.format("您今日买入持仓%.2f%%已被冻结，%n这部分不能卖出", stock.getFrozenPercent() * 100);
								ToastUtil.show(context, showString);
								seekBar.setProgress(PercentUtil.toScaledInt(stock.getFrozenPercent(), 10000));
								amount = stock.getFrozenPercent() - stock.getHoldPercent();
							} else if (stock.getHoldPercent() != 0 && seekBar.getProgress() == 0 && canWarnDelete) {
								ToastUtil.show(context, "本次调仓中，仓位为0.00%的股票将被自动删除");
								canWarnDelete = false;
							}
							// The cap is the current holding plus all remaining cash. With a 0.20
							// holding and 0.10 cash the cap is 3000: dragging to 3500 clamps to
							// 3000 and cash drops to 0, while dragging to 2500 leaves cash at
							// 0.05.
							int remaingPercent = PercentUtil.toScaledInt(stock.getHoldPercent() + remainingCash, 10000);
							if (seekBar.getProgress() > remaingPercent) {
								String showString = String.format("很抱歉，由于现金不足，%n%s,只能加仓%.2f%%", stock.getStockName(), remainingCash * 100);
								ToastUtil.show(context, showString);
								seekBar.setProgress(remaingPercent);
								remainingCash = 0;
							} else {
								remainingCash -= amount;
							}
							// The stored holding comes from the final, possibly clamped, progress,
							// and is set before the listener is notified and the list rebinds.
							stock.setHoldPercent(seekBar.getProgress()/10000f);
							if (changeListener != null) {
								changeListener.onRemainingCashChanged(remainingCash);
							}

							notifyDataSetChanged();

						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							// Snaps user drags down to multiples of 100, that is steps of 0.01:
							// 4567 becomes 4500.
							seekBar.setProgress((progress / 100) * 100);
						}
						rowHolder.holdPercentView.setText(rowHolder.seekBar.getCurProgressString());
					}
				});

				// Selection state 0 hides the delete button, and states 1 and 2 pick its icon;
				// other values leave whatever the recycled view last showed.
				switch (stock.getSelectState()) {
				case 0:
					holder.deleteButton.setVisibility(View.GONE);
					break;

				case 1:
					holder.deleteButton.setImageResource(R.drawable.combination_delete_item_no);
					holder.deleteButton.setVisibility(View.VISIBLE);
					break;

				case 2:
					holder.deleteButton.setImageResource(R.drawable.combination_delete_item_yes);
					holder.deleteButton.setVisibility(View.VISIBLE);
					break;
				}

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (itemClickListener != null) {
							// There is no AdapterView here, so the parent is passed as null and
							// the listener identifies the row by position.
							itemClickListener.onItemClick(null, view, position, getItemId(position));
						}
					}
				});

				// Reset to visible so a row recycled from a status-0 stock can show an icon again;
				// statuses 1 and 5 share the suspended icon.
				holder.statusIcon.setVisibility(View.VISIBLE);
				switch (stock.getStatus()) {
				case 0:
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 1:
				case 5:
					holder.statusIcon.setImageResource(R.drawable.stock_status_stop);
					break;
				case 3:
					holder.statusIcon.setImageResource(R.drawable.stock_status_limit_up);
					break;
				case 4:
					holder.statusIcon.setImageResource(R.drawable.stock_status_limit_down);
					break;
				default:
					break;
				}
			}
			break;
		}
		return convertView;
	}

	/**
	 * Returns whether a change of amount is allowed for the status, showing a toast when it is
	 * blocked by suspension or a price limit. A zero change is allowed for every status. Status 3
	 * allows only selling and status 4 only buying, while status 0 allows both. Any status not
	 * listed is refused without a message.
	 */
	private boolean canTrade(int status, String name, float amount) {
		boolean canTrade = true;
		if (amount == 0) {
			return canTrade;
		}
		switch (status) {
		case 0:
			break;
		case 1: // suspended
		case 5: // suspended
			canTrade = false;
			ToastUtil.show(context, "停牌的股票无法成交");
			break;
		case 3: // limitUp
			if (amount < 0) { // selling
				break;
			}
			canTrade = false;
			ToastUtil.show(context, "涨停的股票无法买入");
			break;
		case 4: // limitDown
			if (amount > 0) { // buying
				break;
			}
			canTrade = false;
			ToastUtil.show(context, "跌停的股票无法卖出");
			break;
		default:
			canTrade = false;
			break;
		}
		return canTrade;
	}

	public static interface OnRemainingCashChangedListener {
		public void onRemainingCashChanged(float remainingCash);
	}

	public void setChangeListener(OnRemainingCashChangedListener l) {
		this.changeListener = l;
	}

	/**
	 * Replaces the cash budget used by later drags; the change listener is not called here.
	 */
	public void setRemainingCash(float remainingCash) {
		this.remainingCash = remainingCash;
	}

	class IndustryViewHolder {

		TextView percentView;
		TextView industryName;
	}

	class StockViewHolder {
		TextView nameView;
		TextView codeView;
		TextView holdPercentView;
		AdjustableSeekBar seekBar;
		ImageButton deleteButton;
		ImageView statusIcon;
	}
}
