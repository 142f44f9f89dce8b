/*
 * Shows a pull-to-refresh list of news items and opens a detail screen when one is tapped.
 * onCreateView inflates the layout once. initViews then wires the list listeners, and initAdapter
 * binds the adapter to the shared newsItems list and starts the first load. refresh resets the
 * startId/endId cursor to zero and calls loadNews, which asks for 20 items at a time. The zero
 * cursor tells the success callback to replace the list instead of appending to it. Every reply
 * ends in finishRefresh, which stops both list animations and hides the loading view.
 */
package com.selnolix.qiniu.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.adapter.NewsAdapter;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFlashFragment extends BaseFragment {

	private View loadingView;
	private NewsAdapter adapter;
	private NewsService newsService;
	private XListView listView;
	private Context context;
	private View rootView;
	private List<NewsItem> newsItems = new ArrayList<NewsItem>();
	/**
	 * Paging cursor. After each non-empty page both fields hold the id of its last item, and 0
	 * marks that the next reply is a fresh first page.
	 */
	private long startId = 0;
	private long endId = 0;
	private String marketCode;
	private LiveInfo liveInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is kept across onCreateView calls. It must be detached from its old parent
		// before it is returned again, because a view can have only one parent, and the first load
		// is not repeated.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

		} else {
			rootView = inflater.inflate(R.layout.fragment_newsflash, container,
					false);

			Bundle bundle = getArguments();
			if(bundle != null){
				liveInfo = (LiveInfo) bundle.getSerializable("intent_flag_is_live");
			}
			initViews(rootView);
			initAdapter();
		}

		return rootView;
	}

	private void initViews(View rootView) {
		context = getActivity();
		marketCode = "00-0000000";

		listView = (XListView) rootView.findViewById(R.id.news_flash_list_view);

		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				refresh();
			}

			@Override
			public void onLoadMore() {

				loadNews();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position > 0) { // 需要header部分的偏移量
					NewsItem item = adapter.getItem(position - 1);

					if (item != null) {
						Intent intent = new Intent(context,
								NewsDetailActivity.class);
						intent.putExtra("news_catalogue", "详情");
						intent.putExtra("news_id", item.getId());

						// The live info is forwarded only while it reports live, under the same
						// key it was read from.
						if(liveInfo != null && liveInfo.isLiving()){
							Bundle bundle = new Bundle();
							bundle.putSerializable("intent_flag_is_live", liveInfo);
							intent.putExtras(bundle);
						}
						context.startActivity(intent);
					}

				}
			}
		});

		loadingView = rootView.findViewById(R.id.content_loading);
	}

	private void initAdapter() {

		// The adapter wraps newsItems itself, so loadNews changes the list in place and only needs
		// notifyDataSetChanged. initViews must run first, because listView, context and
		// loadingView are set there.
		adapter = new NewsAdapter(context, R.layout.news_flash_item, newsItems);
		listView.setAdapter(adapter);
		newsService = NewsService.getInstance(context);

		loadingView.setVisibility(View.VISIBLE);

		refresh();
	}

	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		loadingView.setVisibility(View.GONE);
	}
	
	private void refresh() {
		startId = 0;
		endId = 0;

		loadNews();
	}
	
	private void loadNews() {
		int limit = 20;
		
		newsService.getNewsList(marketCode, -1, startId, endId, 0L, limit,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {

						try {
							List<NewsItem> items = NewsItem.parseList(marketCode,
									(JSONObject) object);
							if (items != null) {
								int len = items.size();

								// A short page means there is nothing more to load. A page of 20
								// items keeps pull-to-load enabled, while a page of 7 turns it
								// off.
								if (len < 20) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}

								// An empty page leaves both the list and the cursor untouched.
								// startId is tested before it is overwritten below, so the list is
								// cleared only on the reply that follows refresh.
								if (len > 0) {
									// 刷新数据
									if (startId == 0) {
										newsItems.clear();
									}

									// 获取下一条数据的id
									NewsItem itemLast = items.get(len - 1);
									startId = itemLast.getId();
									endId = itemLast.getId();
									newsItems.addAll(items);
									adapter.notifyDataSetChanged();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs after success, a null parse result or a JSONException, and
							// onFailure does the same, so the spinner is hidden after every reply.
							finishRefresh();
						}
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						finishRefresh();
					}
				});
	}

}
