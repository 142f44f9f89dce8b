/*
 * Shows a two-row menu for stock topics and margin trading, and opens the matching activity when a
 * row is tapped. onCreateView builds the view once and reuses it on later calls. The first build
 * runs initViews, setupItems and loadCachedData in that order, because the adapter needs
 * marketList and the cache load needs the adapter and both row items. Cached margin topic data,
 * loaded from JsonCache with key 26, fills marketList and sets latestNoticeTime, which the click
 * handler later passes to the margin trading screen. The row items and notice times are static, so
 * every instance of this fragment shares them.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.discovery.NewsAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.model.DiscoveryItem;
import com.selnolix.qiniu.ranking.MarginTopicInfo;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.defeat.DefeatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectStocksFragment extends BaseFragment {

	private Context context;
	private View rootView;
	private DataManager userManager;

	private ProgressBar loadingBar;
	private XListView listView;

	private ArrayList<DiscoveryItem> items;
	private NewsAdapter adapter;
	/**
	 * Shared with the adapter; it is cleared and refilled in place so the adapter keeps reading
	 * the same list object.
	 */
	private List<MarginTopicInfo> marketList;

	//股票话题
	private static DiscoveryItem topicItem;
	//融资融券
	private static DiscoveryItem financeItem;
	/**
	 * When set, this is passed to the margin trading screen in preference to latestNoticeTime.
	 */
	private static String savedNoticeTime;
	/**
	 * Date of the second cached margin topic entry; the fallback notice time for the margin
	 * trading screen.
	 */
	private static String latestNoticeTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a repeat call the kept view may still be attached to the previous container, and a
		// view can have only one parent, so it is detached before being returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			// The loading bar is hidden on reuse but shown after the first build.
			setLoadingVisible(false);
		} else {
			context = getActivity();
			userManager = DataManager.getInstance(context);
			rootView = inflater.inflate(
					R.layout.fragment_discovery_select_stocks_center, container,
					false);
			initViews(rootView);
			// Must exist before setupItems, which hands this list to the adapter.
			marketList = new ArrayList<MarginTopicInfo>();
			setupItems();
			// Uses adapter, topicItem and financeItem from setupItems, so it cannot move above it.
			loadCachedData();
			setLoadingVisible(true);
		}
		return rootView;
	}

	private void initViews(View v) {
		loadingBar = (ProgressBar) v.findViewById(R.id.content_loading);
		listView = (XListView) v.findViewById(R.id.discovery_listview);
		listView.setOnItemClickListener(new DiscoveryItemClickListener());
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull while the bar is visible ends the refresh animation; otherwise the pull
				// only shows the bar, without stopping the refresh.
				if (loadingBar.getVisibility() == View.VISIBLE)
					refreshList();
				else
					setLoadingVisible(true);
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Ends both the pull-to-refresh and the load-more animations of the list.
	 */
	private void refreshList() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	// 是否显示动画等待图标
	private void setLoadingVisible(boolean progressBarVisable) {
		if (progressBarVisable)
			loadingBar.setVisibility(View.VISIBLE);
		else
			loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Returns true only when the cached JSON parses; a JSONException is printed, leaves marketList
	 * as it was and returns false, because clearing happens after parsing.
	 */
	private boolean loadCachedData() {
		boolean ret = false;
		JSONObject jsonCache = JsonCache.load(context, 26);
		if (jsonCache != null) {
			try {
				List<MarginTopicInfo> loadData = MarginTopicInfo.parseList(jsonCache);
				marketList.clear();
				marketList.addAll(loadData);
				// Expects at least two parsed entries, since it reads index 1.
				latestNoticeTime = marketList.get(1).getDate();
				ret = true;
				adapter.notifyDataSetChanged();
				// Loaded cache data clears the new-content marker on both rows.
				topicItem.setHasNew(false);
				financeItem.setHasNew(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Rows appear in the order they are added, topicItem at index 0 and financeItem at index 1;
	 * the numbers passed to DiscoveryItem are the ids the click handler switches on.
	 */
	private void setupItems() {
		items = new ArrayList<DiscoveryItem>();

		topicItem = new DiscoveryItem(4);
		topicItem.setTitle(context.getResources().getString(R.string.discovery_title_stock_topic));
		topicItem.setIconRes(R.drawable.icon_discovery_stock_topic);
		items.add(topicItem);

		financeItem = new DiscoveryItem(5);
		financeItem.setTitle(context.getResources().getString(R.string.discovery_title_stock_finance));
		financeItem.setIconRes(R.drawable.icon_discovery_stock_finance);
		items.add(financeItem);

		adapter = new NewsAdapter(items, context, marketList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("DiscoveryFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("DiscoveryFragment");
	}

	private class DiscoveryItemClickListener implements
	AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Example: tapping the first row gives position 1, which reads items.get(0), the topic
			// row.
			DiscoveryItem item = items.get(position - 1);// 去掉一个HeaderView

			if (item != null) {// 正常data item
				@SuppressWarnings("rawtypes")
				Class targetClass = null;
				// setupItems creates only ids 4 and 5; the other cases open their screens only for
				// items with those ids.
				switch (item.getId()) {
				case 1:
					targetClass = StockMarketActivity.class;
					break;
				case 2:
					targetClass = DefeatActivity.class;
					break;
				case 3:
					targetClass = CompetitionActivity.class;
					break;
				case 4:
					targetClass = TopicStockActivity.class;
					// Tapping a row that has the new marker clears the marker and redraws the list
					// before the screen opens.
					if(item.hasNew()){
						item.setHasNew(false);
						adapter.notifyDataSetChanged();
					}
					break;
				case 5:
					targetClass = DiscoveryRZRJActivity.class;
					if(item.hasNew()){
						item.setHasNew(false);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}

				if (targetClass != null) {
					Intent intent = new Intent(context, targetClass);
					// The margin screen gets savedNoticeTime if it is set, else latestNoticeTime,
					// and no extra at all when both are null.
					if(targetClass == DiscoveryRZRJActivity.class){
						if(savedNoticeTime != null){
							intent.putExtra("rzrq_notic_time", savedNoticeTime);
						}else if(latestNoticeTime != null){
							intent.putExtra("rzrq_notic_time", latestNoticeTime);
						}
					}
					startActivity(intent);
				}
			}
		}
	}

}
