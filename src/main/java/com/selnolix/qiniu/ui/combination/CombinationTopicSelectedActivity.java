/*
 * Shows a pull-to-refresh list of topics, loaded ten at a time from TopicLoader, and opens a
 * topic's stock picker when a row is tapped. Cached topics from JSON cache slot 23 are shown
 * first, then loadData shows the spinner and requests the first page. The offset field and the
 * load-more switch change only inside the request callback, and each request works from the offset
 * captured when it started. The intent_flag_stock_favorite_add extra chooses which picker opens
 * and with which request code. A result code 2 from either picker finishes this screen.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.TopicInfoAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.TopicLoader;
import com.selnolix.qiniu.ui.topic.TopicStockFavoriteAddActivity;
import com.selnolix.qiniu.ui.topic.TopicStockSelectedActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinationTopicSelectedActivity extends Activity {
	private static final String tag = CombinationTopicSelectedActivity.class.getSimpleName();
	private List<TopicInfo> topics;
	private TopicInfoAdapter adapter;
	private XListView listView;
	private ProgressBar loadingView;
	private TopicLoader topicLoader;

	private Context context;
	private boolean fromFavoriteAdd = false;

	/**
	 * Start index of the next page to request; refresh resets it to 0, and it advances only after
	 * a full page arrives.
	 */
	private int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_topic_selected);
		context = this;

		topicLoader = TopicLoader.getInstance(context);

		fromFavoriteAdd = getIntent().getBooleanExtra("intent_flag_stock_favorite_add", false);

		initViews();
		loadCache();
		loadData();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.topic_select);

		loadingView = (ProgressBar) findViewById(R.id.content_loading);

		listView = (XListView) findViewById(R.id.quotations_content_list);
		topics = new ArrayList<TopicInfo>();
		adapter = new TopicInfoAdapter(context, topics);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position 0 is the list header
				if (position > 0) {
					TopicInfo topicInfo = (TopicInfo) adapter.getItem(position - 1);
					if (topicInfo != null) {
						Class<?> cls;
						int requestCode;
						// The two pickers get different request codes, but onActivityResult
						// handles both the same way.
						if (fromFavoriteAdd) {
							cls = TopicStockFavoriteAddActivity.class;
							requestCode = 2;
						} else {
							cls = TopicStockSelectedActivity.class;
							requestCode = 1;
						}
						Intent intent = new Intent(CombinationTopicSelectedActivity.this, cls);
						intent.putExtra(TopicStockSelectedActivity.EXTRA_TOPIC_ID, topicInfo.getId());
						intent.putExtra(TopicStockSelectedActivity.EXTRA_TOPIC_NAME, topicInfo.getName());
						startActivityForResult(intent, requestCode);
					}
				}
			}
		});
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// While the initial spinner is visible, a first-page request is already running,
				// so a pull only stops the refresh animation instead of sending a second request.
				if (loadingView.getVisibility() == View.VISIBLE) {
					stopRefreshing();
				} else {
					refresh();
				}
			}

			@Override
			public void onLoadMore() {
				requestTopics();
			}
		});
	}

	private void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		refresh();
	}

	/**
	 * On a missing or unparsable cache the list stays as it was and false is returned; on success
	 * the cached topics replace the list contents.
	 */
	private boolean loadCache() {
		boolean ret = false;
		JSONObject jsonCache = JsonCache.load(context, 23);
		if (jsonCache != null) {
			try {
				List<TopicInfo> loadData = TopicInfo.parseList(jsonCache);
				topics.clear();
				topics.addAll(loadData);
				ret = true;
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void refresh() {
		offset = 0;
		requestTopics();
	}

	private void requestTopics() {
		// Kept as a final copy because offset can change before the callback runs, and the
		// callback needs the value this request was sent with.
		final int requestOffset = offset;
		topicLoader.loadTopics(requestOffset, 10, new ResponseCallback() {

			@Override
			public void onSuccess(Object object) {
				stopRefreshing();
				loadingView.setVisibility(View.GONE);
				if (object != null) {
					// Only a first-page response replaces the list, dropping cached or earlier
					// entries; later pages append.
					if (requestOffset == 0) {
						topics.clear();
					}
					@SuppressWarnings("unchecked")
					List<TopicInfo> list = (List<TopicInfo>) object;
					topics.addAll(list);
				}
				// Example: a first page of 10 gives num 10, and 10 - 0 >= 10, so offset becomes 10
				// and load-more turns on. A next page of 4 gives num 14, and 14 - 10 = 4, so
				// offset stays 10 and load-more turns off.
				int num = topics.size();
				if (num - requestOffset >= 10) {
					offset = num;
					listView.setPullLoadEnable(true);
				} else {
					offset = requestOffset;
					listView.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				stopRefreshing();
				loadingView.setVisibility(View.GONE);
				// On failure the list and offset are kept, and load-more stays off until a later
				// success enables it again.
				listView.setPullLoadEnable(false);
			}
		});
	}

	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void onBack(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(tag);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(tag);
		Analytics.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either picker finishes this screen by returning result code 2; any other result keeps it
		// open.
		if (requestCode == 1) {
			if (resultCode == 2) {
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == 2) {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
