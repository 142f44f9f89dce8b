/*
 * Binds a list of Defeat records to rows of list_item_defeat. Each row shows a time, a status text
 * and icon, a number, and two panels, one for the fighter and one for the challenger. getView
 * inflates a row once, caches its child views in a DefeatViewHolder that holds two
 * FighterViewHolder panels, and reuses them for recycled rows. The record's status decides whether
 * the match counts as over, which picks the status icon and, in bindFighterDetail, the stock price
 * colour. User details come from Defeat.getUserInfo by uin, and a panel falls back to dash
 * placeholders through resetFighter when no challenger or no user info exists.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.model.Defeat.DefeatFighter;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.view.DefeatNumView;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

/**
 *         Defeat列表的Adapter
 */
public class DefeatListAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed in. It may be null, in which case the list shows no rows.
	 */
	private ArrayList<? extends Defeat> records;
	private LayoutInflater inflater;
	/**
	 * Kept only to resolve colour resources while binding.
	 */
	private Context context;

	public DefeatListAdapter(ArrayList<? extends Defeat> listData,
			Context context) {
		records = listData;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records != null ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a record when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DefeatViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so the layout is inflated and every
		// child is looked up once; the holder goes into the tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_defeat, null);
			viewHolder = new DefeatViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_defeat_time);
			viewHolder.statusView = (TextView) convertView
					.findViewById(R.id.tv_defeat_status);
			viewHolder.numView = (DefeatNumView) convertView
					.findViewById(R.id.dv_defeat_num);
			viewHolder.statusIcon = (ImageView) convertView
					.findViewById(R.id.iv_status);

			// The fighter and challenger panels share the FighterViewHolder shape but map to
			// different view ids, so one binding routine serves both sides.
			viewHolder.fighterHolder = new FighterViewHolder();
			viewHolder.fighterHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_fighter_name);
			viewHolder.fighterHolder.rateView = (TextView) convertView
					.findViewById(R.id.tv_fighter_rate);
			viewHolder.fighterHolder.stockNameView = (TextView) convertView
					.findViewById(R.id.tv_fighter_stock_name);
			viewHolder.fighterHolder.stockPriceView = (TextView) convertView
					.findViewById(R.id.tv_fighter_stock_price);
			viewHolder.fighterHolder.flagView = (ImageView) convertView
					.findViewById(R.id.iv_fighter_flag);

			viewHolder.challengerHolder = new FighterViewHolder();
			viewHolder.challengerHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_challenger_name);
			viewHolder.challengerHolder.rateView = (TextView) convertView
					.findViewById(R.id.tv_challenger_rate);
			viewHolder.challengerHolder.stockNameView = (TextView) convertView
					.findViewById(R.id.tv_challenger_stock_name);
			viewHolder.challengerHolder.stockPriceView = (TextView) convertView
					.findViewById(R.id.tv_challenger_stock_price);
			viewHolder.challengerHolder.flagView = (ImageView) convertView
					.findViewById(R.id.iv_challenger_flag);

			viewHolder.fighterHolder.headView = (HeadImageView) convertView
					.findViewById(R.id.ni_fighter_head);
			viewHolder.challengerHolder.headView = (HeadImageView) convertView
					.findViewById(R.id.ni_challenger_head);

			viewHolder.waitIcon = (ImageView) convertView
					.findViewById(R.id.iv_wait);
		} else {
			// On a recycled row every field below is rebound, because the holder still shows the
			// previous item's values.
			viewHolder = (DefeatViewHolder) convertView.getTag();
		}

		Defeat item = (Defeat) getItem(position);

		viewHolder.timeView.setText(TimeUtils.format(item.getTime()));

		// Status codes 3, 4, 6 and 7 count as over; 1, 2, 5 and any other code leave isOver false.
		// For example, status 4 sets isOver to true, which selects the defeat_over icon and gray
		// stock prices.
		boolean isOver = false;

		switch (item.getStatus()) {
		case 1:
		case 2:
			isOver = false;
			break;
		case 3:
		case 4:
			isOver = true;
			break;
		case 5:
			isOver = false;
			break;
		case 6:
		case 7:
			isOver = true;
			break;
		default:
		}

		if (isOver) {
			viewHolder.statusIcon.setBackgroundResource(R.drawable.defeat_over);
		} else {
			viewHolder.statusIcon.setBackgroundResource(R.drawable.defeat_pk);
		}

		viewHolder.statusView.setText(item.getStatusText());
		viewHolder.numView.setNum(item.getDefeatNum());

		// The fighter panel is always bound from the record. The challenger panel is forced to
		// placeholders when hasChallenger() is false, and the wait icon is shown in its place.
		bindFighter(viewHolder.fighterHolder, item.getFighter(), isOver);
		bindFighterDetail(viewHolder.challengerHolder, item.getChallenger(),
				isOver, !item.hasChallenger());

		if (!item.hasChallenger()) {
			viewHolder.waitIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.waitIcon.setVisibility(View.GONE);
		}

		// Flags appear only for status 3 and are hidden for every other status, so a recycled row
		// does not keep flags from an earlier item.
		if (item.getStatus() == 3) {
			setResultIcons(item.getResult(), viewHolder.fighterHolder.flagView,
					viewHolder.challengerHolder.flagView);
		} else {
			viewHolder.fighterHolder.flagView.setVisibility(View.GONE);
			viewHolder.challengerHolder.flagView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Makes both flags visible and sets them from result: 1 gives the fighter win and the
	 * challenger lose, 2 the reverse, 3 both win, 4 both lose. Any other value leaves whatever
	 * images the two ImageViews already held.
	 */
	private void setResultIcons(int result, ImageView fighterImageView,
			ImageView challengerImageView) {
		fighterImageView.setVisibility(View.VISIBLE);
		challengerImageView.setVisibility(View.VISIBLE);

		switch (result) {
		case 1:
			fighterImageView.setImageResource(R.drawable.defeat_win);
			challengerImageView.setImageResource(R.drawable.defeat_lose);
			break;
		case 2:
			challengerImageView.setImageResource(R.drawable.defeat_win);
			fighterImageView.setImageResource(R.drawable.defeat_lose);
			break;
		case 3:
			challengerImageView.setImageResource(R.drawable.defeat_win);
			fighterImageView.setImageResource(R.drawable.defeat_win);
			break;
		case 4:
			challengerImageView.setImageResource(R.drawable.defeat_lose);
			fighterImageView.setImageResource(R.drawable.defeat_lose);
			break;
		}
	}

	/**
	 * Puts dash placeholders in all four texts and resets the rate and price colours to black. It
	 * also calls cancelRequest on the head view; no head image is set anywhere else in this
	 * adapter.
	 */
	private void resetFighter(FighterViewHolder fighterHolder) {
		fighterHolder.nameView.setText("-- -- --");
		fighterHolder.rateView.setText("-- -- --");
		fighterHolder.rateView.setTextColor(context.getResources().getColor(
				R.color.black));
		fighterHolder.headView.cancelRequest();
		fighterHolder.stockNameView.setText("-- -- --");
		fighterHolder.stockPriceView.setText("-- -- --");
		fighterHolder.stockPriceView.setTextColor(context.getResources()
				.getColor(R.color.black));
	}

	/**
	 * The fighter side never takes the placeholder path by flag; only a zero uin or missing user
	 * info resets it.
	 */
	private void bindFighter(FighterViewHolder fighterHolder,
			DefeatFighter fighter, boolean isOver) {
		bindFighterDetail(fighterHolder, fighter, isOver, false);
	}

	/**
	 * Fills a panel in tiers. It shows placeholders when isShowDefault is set, when uin is 0, or
	 * when no UserInfo2 is found for the uin; otherwise it shows the name and a gray win rate,
	 * then the stock fields. When the match is over the price is gray whatever its movement;
	 * otherwise getRiseInfo() above 0 selects the rise colour, below 0 the slumped colour, and 0
	 * black.
	 */
	private void bindFighterDetail(FighterViewHolder fighterHolder,
			DefeatFighter fighter, boolean isOver, boolean isShowDefault) {
		if (isShowDefault) {
			resetFighter(fighterHolder);
			return;
		}

		// Precondition: fighter is non-null whenever isShowDefault is false.
		long uin = fighter.getUin();

		if (uin == 0) {
			resetFighter(fighterHolder);
			return;
		} else {
			UserInfo2 userInfo = Defeat.getUserInfo(uin);

			if (userInfo == null) {
				resetFighter(fighterHolder);
				return;
			} else {
				fighterHolder.nameView.setText(userInfo.getNickName());
				fighterHolder.rateView.setText(userInfo.getWinRate());
				fighterHolder.rateView.setTextColor(context.getResources()
						.getColor(R.color.gray));

				// Without a stock, the stock name and price show placeholders.
				StockTradeInfo stock = fighter.getStock();
				if (stock != null) {
					fighterHolder.stockNameView.setText(stock.getName());

					if (isOver) {
						fighterHolder.stockPriceView.setTextColor(context
								.getResources().getColor(R.color.gray));
					} else if (stock.getRiseInfo() > 0) {
						fighterHolder.stockPriceView.setTextColor(context
								.getResources()
								.getColor(R.color.stock_rise));
					} else if (stock.getRiseInfo() < 0) {
						fighterHolder.stockPriceView.setTextColor(context
								.getResources().getColor(
										R.color.stock_slumped));
					} else {
						fighterHolder.stockPriceView.setTextColor(context
								.getResources().getColor(R.color.black));
					}

					fighterHolder.stockPriceView.setText(fighter
							.getPriceText());
				} else {
					fighterHolder.stockNameView.setText("-- -- --");
					fighterHolder.stockPriceView.setText("-- -- --");
					fighterHolder.stockPriceView.setTextColor(context
							.getResources().getColor(R.color.black));
				}
			}
		}

	}

	/**
	 * Stored as the row's tag; its fields are filled once, when the row is inflated.
	 */
	class DefeatViewHolder {
		FighterViewHolder fighterHolder;
		FighterViewHolder challengerHolder;
		TextView timeView;
		TextView statusView;
		DefeatNumView numView;

		ImageView statusIcon;
		ImageView waitIcon;
	}

	/**
	 * The same set of views for either side of the match.
	 */
	class FighterViewHolder {
		TextView nameView;
		TextView rateView;
		TextView stockNameView;
		TextView stockPriceView;
		HeadImageView headView;
		ImageView flagView;
	}
}
