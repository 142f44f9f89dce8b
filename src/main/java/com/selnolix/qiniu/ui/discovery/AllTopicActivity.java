/*
 * Lists topics in pages of 10, first from a local JSON cache and then from the network.
 * Pull-to-refresh reloads from offset 0 and load-more asks for the next page. pageOffset is shared
 * paging state: it picks the next request's offset, and a reply whose captured offset no longer
 * matches it is discarded. Tapping a topic opens its detail screen.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.discovery.TopicInfoAdapter;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.TopicLoader;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllTopicActivity extends FragmentActivity{
	private View headerView;
	private XListView listView;
	private ProgressBar loadingBar;
	private int pageOffset = 0;
	private TopicLoader topicService;
	private List<TopicInfo> topicList;
	private TopicInfoAdapter topicAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_all_topic);
		topicService = TopicLoader.getInstance(this);
		initViews();
		// The cache fills the list at once; the network reply that follows is for offset 0, so it
		// clears and replaces the cached rows.
		loadCache();
		startLoading();

	}

	/**
	 * Returns true only when cached JSON existed and parsed; a parse error leaves the list as it
	 * was.
	 */
	private boolean loadCache() {
		boolean ret = false;
		JSONObject jsonCache = JsonCache.load(AllTopicActivity.this, 23);
		if (jsonCache != null) {

			try {
				List<TopicInfo> loadData = TopicInfo.parseList(jsonCache);
				topicList.clear();
				topicList.addAll(loadData);
				ret = true;
				topicAdapter.notifyDataSetChanged();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return ret;
	}

	private void initViews() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.discovery_alltopic_text_layout, null);
		listView = (XListView) findViewById(R.id.quotations_content_list);
		loadingBar = (ProgressBar) findViewById(R.id.content_loading);

		topicList = new ArrayList<TopicInfo>();
		topicAdapter = new TopicInfoAdapter(AllTopicActivity.this, topicList);
		listView.setAdapter(topicAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at position 0 are ignored, and a null item opens nothing.
				if (position > 0) {
					TopicInfo topicInfo = (TopicInfo) topicAdapter
							.getItem(position - 2); // 前面是header
					if (topicInfo != null) {
						Intent intent = new Intent(AllTopicActivity.this,
								TopicDetailActivity.class);
						intent.putExtra("intent_flag_topic_id",
								topicInfo.getId());
						intent.putExtra("intent_flag_topic_name", topicInfo.getName());
						// The detail screen is opened with a day count of 0.
						intent.putExtra("intent_flag_topic_days", 0);
						AllTopicActivity.this.startActivity(intent);
					}
				}
			}
		});

		// Load-more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// While the first full-screen load is still running, a pull only stops the refresh
				// indicator instead of sending a second request.
				if (loadingBar.getVisibility() == View.VISIBLE) {
					stopRefreshing();
				} else {
					reload();
				}
			}

			@Override
			public void onLoadMore() {
				loadPage();
			}
		});
		listView.addHeaderView(headerView, null, false); // header不可选
	}

	private void startLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		reload();
	}

	private void reload() {
		// Resetting to 0 makes the next successful reply clear the list before adding rows.
		pageOffset = 0;
		loadPage();
	}


	private void loadPage() {
		// Captured so that, for example, a load-more reply for offset 10 that arrives after a
		// reload reset the offset to 0 is dropped.
		final int requestOffset = pageOffset;
		topicService.loadTopics(pageOffset, 10, new ResponseCallback() {
			public void onSuccess(Object data) {
				// A reply for an offset that a later reload has replaced is dropped.
				if (requestOffset != pageOffset) {
					return;
				}
				stopRefreshing();
				loadingBar.setVisibility(View.GONE);
				if (data != null) {
					if(pageOffset == 0){
						topicList.clear();
					}
					topicList.addAll((List<TopicInfo>) data);
				}
				int num = topicList.size();
				// Advances only on a full page: from offset 0 with 10 rows, num is 10, so the
				// offset becomes 10 and load-more is enabled; a next reply of 4 rows gives 14 − 10
				// < 10, so load-more is disabled and the offset stays 10. A null reply likewise
				// disables it.
				if (num - pageOffset >= 10) {
					pageOffset = num;
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				topicAdapter.notifyDataSetChanged();
			};

			// Existing rows are kept on failure; only further paging is turned off.
			public void onFailure(int code, String errmsg) {
				stopRefreshing();
				loadingBar.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
			}
		});
	}

	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics start and end are reported in pairs under this page name.
		com.stats.agent.Analytics.onPageStart("TopicStockActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("TopicStockActivity");
	}

	public void onBack(View v) {
		this.finish();
	}

}
