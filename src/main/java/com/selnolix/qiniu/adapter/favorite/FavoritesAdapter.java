/*
 * Flattens a list of FavoriteGroup objects into one list where each group contributes a date title
 * row followed by one row per favorited news item. getCount, getItemViewType and getItem each walk
 * the groups from the start to map a flat position back to a group or an item, so they must agree
 * on the layout of one title plus size items per group. getView binds title rows with the group's
 * formatted date and news rows with title, time and the name of the first related stock, looked up
 * through FavoriteStore.
 */
package com.selnolix.qiniu.adapter.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.favorite.FavoriteGroup;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<FavoriteGroup> items;
	private Context context;
	private FavoriteStore favoriteStore;

	public FavoritesAdapter(ArrayList<FavoriteGroup> searchStock, Context context) {
		items = searchStock;
		this.context = context;
		inflater = LayoutInflater.from(context);
		favoriteStore = new FavoriteStore(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Subtracts each group's title plus items from the position until it lands on a title
		// (index 0) or falls inside a group (index below 0). E.g. group sizes [2,3]: position 3
		// leaves 0 after the first group and is a title; position 2 goes to -1 and is a news row.
		// Positions past the end default to the news type.
		int itemType = ViewTypes.NEWS_ITEM_VIEW_TYPE;
		int index = position;
		for (FavoriteGroup group : items) {
			if (index == 0) {
				itemType = ViewTypes.TIME_TITLE_VIEW_TYPE;
				break;
			}
			int size = group.getItems().size();
			index = index - 1 - size;
			if (index < 0) {
				break;
			}
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypes.viewTypeCount();
	}

	@Override
	public int getCount() {
		// Every group adds one title row even when it has no items, so groups sized [2,0] give 4
		// rows.
		int newsNum = 0;
		for (FavoriteGroup group : items) {
			int size = group.getItems().size();
			newsNum += size + 1;
		}
		return newsNum;
	}

	@Override
	public Object getItem(int position) {
		// Returns the FavoriteGroup for a title position, the NewsItem for an item position, and
		// null for negative or out-of-range positions. E.g. sizes [2,3], position 5: after group
		// one the index is 2; in group two groupItemIndex is 1 and the index becomes 1-3, which is
		// negative, so item 1 of that group is returned.
		int index = position;
		if (index < 0) {
			return null;
		}
		for (FavoriteGroup group : items) {
			if (index == 0) {
				return group;
			}
			int size = group.getItems().size();
			index = index - 1;
			int groupItemIndex = index;
			index = index - size;
			if (index < 0) {
				if (groupItemIndex < 0) {
					return null;
				}
				return group.getItems().get(groupItemIndex);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides both the layout and the cast of getItem's result, so getItemViewType
		// and getItem must stay in step.
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case ViewTypes.TIME_TITLE_VIEW_TYPE:
			TimeTitleViewHolder titleViewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_my_favorites_title, null);
				titleViewHolder = new TimeTitleViewHolder();
				convertView.setTag(titleViewHolder);
				titleViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			} else {
				titleViewHolder = (TimeTitleViewHolder) convertView.getTag();
			}
			FavoriteGroup titleItem = (FavoriteGroup) getItem(position);
			if (titleItem != null) {
				titleViewHolder.timeText.setText(TimeUtils.formatDate(titleItem.getTime()));
			}
			break;

		case ViewTypes.NEWS_ITEM_VIEW_TYPE:
			NewsViewHolder newsViewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_my_favorites, null);
				newsViewHolder = new NewsViewHolder();
				convertView.setTag(newsViewHolder);
				newsViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_news_time);
				newsViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
				newsViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_news_title);
				newsViewHolder.relatedStockText = (TextView) convertView.findViewById(R.id.tv_relative_stock);
			} else {
				newsViewHolder = (NewsViewHolder) convertView.getTag();
			}
			NewsItem newsItem = (NewsItem) getItem(position);
			if (newsItem != null) {
				newsViewHolder.titleText.setText(newsItem.getTitle());
				newsViewHolder.timeText.setText(TimeUtils.formatTime(newsItem.getTime()));
				// Only the first stock code is shown; rows without codes clear the text so a
				// recycled row does not keep an old name.
				if (newsItem.getStockCodes() != null && newsItem.getStockCodes().size() > 0) {
					newsViewHolder.relatedStockText.setText(favoriteStore.getStockName(newsItem.getStockCodes().get(0)));
				} else {
					newsViewHolder.relatedStockText.setText("");
				}
				newsViewHolder.imageView.setImageResource(R.drawable.icon_stock_favorite_news);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	private static class ViewTypes {
		public static final int TIME_TITLE_VIEW_TYPE = 0;
		public static final int NEWS_ITEM_VIEW_TYPE = 1;

		public static int viewTypeCount() {
			return 2;
		}
	}

	class TimeTitleViewHolder {
		TextView timeText;
	}

	class NewsViewHolder {
		TextView relatedStockText;
		TextView timeText;
		TextView titleText;
		ImageView imageView;
	}
}
