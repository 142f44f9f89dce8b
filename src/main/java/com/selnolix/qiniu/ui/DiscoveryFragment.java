/*
 * Builds the discovery tab, a pull-to-refresh list of four fixed entries that each open their own
 * activity when tapped. The third entry shows the latest news title and a red dot while that news
 * has not been opened. News is read first from a local cache record and then fetched from
 * NewsService. Each time, its id is compared with the last news id in UserPrefs to set hasNewNews.
 * Opening the news entry stores the current id, and each reuse of the view starts a new fetch that
 * refreshes the title and dot through notifyDataSetChanged.
 */
package com.selnolix.qiniu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.cache.AnchorCacheStore;
import com.selnolix.qiniu.model.news.NewsInfo;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.discovery.AnchorLeaderboardActivity;
import com.selnolix.qiniu.ui.discovery.NewsFlashCenterActivity;
import com.selnolix.qiniu.ui.discovery.QuotationsCenterActivity;
import com.selnolix.qiniu.ui.discovery.SelectStocksCenterActivity;
import com.selnolix.qiniu.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls, so the list and its items are built only once per fragment
	 * instance.
	 */
	private View rootView;

	private Context context;

	private XListView listView;

	private ItemAdapter adapter;

	private List<DiscoveryItem> items = new ArrayList<DiscoveryItem>();

	private View loadingView;

	private UserPrefs settings;

	private NewsService api;

	private AnchorCacheStore cacheStore;
	
	/**
	 * Holds the news shown in the third row. It starts as an empty NewsInfo and is replaced by the
	 * cached record or the fetched response.
	 */
	private NewsInfo newsInfo;

	/**
	 * True when the id of newsInfo differs from the id saved in UserPrefs; it controls the red dot
	 * in the third row.
	 */
	private boolean hasNewNews = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 复用已创建的视图
		if (rootView != null) {
			// A View can have only one parent, so the kept root is detached from its old container
			// before being returned again; attaching it while it still has a parent would throw.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			// On a reused view the items already exist, so only the news row needs refreshing.
			fetchNews();
		} else {
			rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
			context = getActivity();
			initListView(rootView);
			// initItems also creates api, cacheStore and settings, which loadCachedNews and
			// fetchNews depend on, so it must run before anything that uses them.
			initItems();
			adapter = new ItemAdapter(context, R.layout.discovery_list_item, items);
			listView.setAdapter(adapter);
		}
		return rootView;
	}
	

	private void initListView(View v) {
		listView = (XListView) v.findViewById(R.id.discovery_list_view);
		// Only pull-down refresh is enabled; there is no further page to load.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refreshing fetches nothing; it only clears the refresh and loading indicators.
				stopLoading();
			}

			@Override
			public void onLoadMore() {
				stopLoading();
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Click positions run one ahead of the items list, so position 0 is skipped and
				// position N maps to items index N - 1. For example, position 3 is index 2, the
				// news entry.
				if (position > 0) {
					DiscoveryItem item = adapter.getItem(position - 1);
					if (item != null) { 
						if (position == 1) {
							// 主播排行榜
							Intent intent = new Intent(context, AnchorLeaderboardActivity.class);
							context.startActivity(intent);
						} else if (position == 2) {
							Intent intent = new Intent(context, QuotationsCenterActivity.class);
							context.startActivity(intent);
						} else if (position == 3) {
							Intent intent = new Intent(context, NewsFlashCenterActivity.class);
							context.startActivity(intent);
							// Opening the news entry marks the current news as seen by storing
							// newsInfo.getId() and hiding the red dot.
							hasNewNews = false;
							settings.setLastNewsId(newsInfo.getId());
							// Redraws the rows so getView hides the dot now that hasNewNews is
							// false.
							adapter.notifyDataSetChanged();

						} else if (position == 4) {
							Intent intent = new Intent(context, SelectStocksCenterActivity.class);
							context.startActivity(intent);
						} 
					}
				}
			}
		});
		
		loadingView = v.findViewById(R.id.content_loading);
	}

	private void initItems() {
		api = NewsService.getInstance(context);
		cacheStore = new AnchorCacheStore(context);
		settings = new UserPrefs(context);

		DiscoveryItem item_1 = new DiscoveryItem();
		item_1.setIconRes(R.drawable.discovery_anchor_leaderboard_icon);
		item_1.setTitle("主播排行榜");
		item_1.setText("");
		items.add(item_1);

		DiscoveryItem item_2 = new DiscoveryItem();
		item_2.setIconRes(R.drawable.discovery_quotations_center_icon);
		item_2.setTitle("行情中心");
		item_2.setText("");
		items.add(item_2);

		DiscoveryItem item_3 = new DiscoveryItem();
		item_3.setIconRes(R.drawable.discovery_news_flash_center_icon);
		item_3.setTitle("快讯中心");
		item_3.setText("");
		items.add(item_3);

		DiscoveryItem item_4 = new DiscoveryItem();
		item_4.setIconRes(R.drawable.discovery_select_stocks_center_icon);
		item_4.setTitle("选股中心");
		item_4.setText("");
		items.add(item_4);

		loadCachedNews();
		fetchNews();
	}

	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		loadingView.setVisibility(View.GONE);
	}

	

	/**
	 * newsInfo is reset first, so it is non-null even when no cached record exists and getView can
	 * read its title.
	 */
	private void loadCachedNews() {
		newsInfo = new NewsInfo();
		// Record key 3 is the key fetchNews saves under, so the last unseen response it stored is
		// what loads here on the next creation.
		JSONObject cachedObj = cacheStore.load(3L);
		if (cachedObj != null) {
			newsInfo = NewsInfo.fromJson(cachedObj);

			String saveNewsID = settings.getLastNewsId();
			
			// Example: a stored id "a" with a cached id "b" gives true; equal ids give false.
			hasNewNews = !saveNewsID.equals(newsInfo.getId()); 
		}
	
	}

	public void fetchNews() {
		// On success the news, the flag and the list are updated. On failure the previous news and
		// flag stay as they are.
		api.requestLatestNews(new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {

				newsInfo = NewsInfo.fromJson((JSONObject) response);

				String saveNewsID = settings.getLastNewsId();
				hasNewNews = !saveNewsID.equals(newsInfo.getId());

				// Only news whose id differs from the stored id is written to the cache, under the
				// same key loadCachedNews reads.
				if (hasNewNews) {
					cacheStore.save(3L, (JSONObject) response);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {

			}
		});
	}

	/**
	 * Plain holder for one row's icon resource, title and subtitle text.
	 */
	private class DiscoveryItem {

		private String title;
		private String text;
		private int iconRes;

		public int getIconRes() {
			return this.iconRes;
		}

		public String getTitle() {
			return this.title;
		}

		public String getText() {
			return this.text;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	/**
	 * Uses the ViewHolder pattern: the holder is stored as the row's tag, so child views are
	 * looked up only when a row is first inflated.
	 */
	private class ItemAdapter extends ArrayAdapter<DiscoveryItem> {

		private int layoutResId;

		public ItemAdapter(Context context, int itemResourceId, List<DiscoveryItem> objects) {
			super(context, itemResourceId, objects);

			layoutResId = itemResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				viewHolder.icon = (ImageView) convertView.findViewById(R.id.discovery_list_item_icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.discovery_list_item_title);
				viewHolder.text = (TextView) convertView.findViewById(R.id.discovery_list_item_text);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			DiscoveryItem item = getItem(position);
			
			if (item != null) {
				viewHolder.icon.setImageResource(item.getIconRes());
				viewHolder.title.setText(item.getTitle());
				// Row index 2 is the news entry. Its text comes from newsInfo rather than the
				// item, and it is the only row whose red dot is set. The dot view is found on each
				// call because the holder does not keep it.
				if (position == 2) {
					viewHolder.text.setText(newsInfo.getTitle());
					ImageView potImageView = (ImageView) convertView.findViewById(R.id.discovery_list_item_red_pot);
					if (hasNewNews) {
						potImageView.setVisibility(View.VISIBLE);
					} else {
						potImageView.setVisibility(View.GONE);
					}
				} else {
					viewHolder.text.setText(item.getText());
				}
			}

			return convertView;
		}

		class ViewHolder {

			ImageView icon;
			TextView title;
			TextView text;

		}
	}

}
