/*
 * Lists the online users of a live room, fetched from AnchorService twenty at a time into an
 * XListView. The "stop" value each response returns is the cursor for the next request. lastStop
 * being 0 marks a first-page load: pull-to-refresh and view reuse reset it, while load-more
 * continues from it. Each successful page sets the activity's online count to the number of users
 * held.
 */
package com.selnolix.qiniu.ui.im;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.OnlineMemberAdapter;
import com.selnolix.qiniu.chat.data.ExpandableContacts;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFragment extends Fragment {

	private Context activity;
	private View rootView;
	private XListView listView;
	private View loadingView;
	private List<ExpandableContacts> users;
	private OnlineMemberAdapter userAdapter;
	/**
	 * Read from LiveInfo and passed to the adapter, so rows can differ for the room owner.
	 */
	private boolean isOwner;
	private AnchorService userListApi;
	/**
	 * Paging cursor; 0 requests the first page, and each response overwrites it with its "stop"
	 * value.
	 */
	private long lastStop = 0;
	private int liveId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView != null) {
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
			// On view reuse the list reloads from the first page, without showing the loading
			// view.
			lastStop = 0;
			loadUsers();
		} else {
			activity = getActivity();
			rootView = inflater
					.inflate(R.layout.fragment_list, container, false);
			initViews(rootView);
			initData();
		}
		return rootView;
	}

	private void initViews(View layout) {
		listView = (XListView) layout.findViewById(R.id.list);
		loadingView = layout.findViewById(R.id.pb_loading);
	}

	private void initData() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			LiveInfo liveInfo = (LiveInfo) bundle
					.getSerializable("intent_flag_is_live");
			liveId = liveInfo.getRoomId();
			isOwner = liveInfo.isOwner(activity);
		}

		userListApi = AnchorService.getInstance(activity);
		users = new ArrayList<ExpandableContacts>();
		userAdapter = new OnlineMemberAdapter(activity, users, isOwner);
		listView.setAdapter(userAdapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// The loading view stays visible from initData until the first response, so a pull
				// during that load is ended at once.
				if (loadingView.getVisibility() == View.VISIBLE) {
					stopRefresh();
				} else {
					lastStop = 0;
					loadUsers();
				}
			}

			@Override
			public void onLoadMore() {
				loadUsers();
			}
		});

		loadingView.setVisibility(View.VISIBLE);
		loadUsers();
	}

	private void loadUsers() {

		// Captured before the request because the response overwrites lastStop before the list is
		// updated.
		final boolean firstPage = lastStop == 0;
		userListApi.getOnlineUsers(liveId, lastStop,
				20, new ResponseCallback() {

					@Override
					public void onSuccess(Object t) {

						JSONObject root = (JSONObject) t;
						JSONObject dataJSON = root.optJSONObject("data");

						if (null != dataJSON) {
							try {

								// Example: a first page answering with "stop" 20 makes the next
								// load-more request start from 20.
								lastStop = dataJSON.getInt("stop");
								JSONArray jsonArray = dataJSON
										.getJSONArray("users");
								List<ExpandableContacts> items = ExpandableContacts
										.parseList(jsonArray);

								if (null != items) {
									// The first page replaces the list, later pages are appended,
									// and the online count shown is the list's size.
									if (firstPage)
										users.clear();
									users.addAll(items);
									userAdapter.notifyDataSetChanged();
									LiveChatActivity ownerActivity = (LiveChatActivity) getActivity();
									if (ownerActivity != null) {
										ownerActivity.setOnlineCount(users
												.size());
									}
									// a full page means more users may follow
									if (items.size() < 20)
										listView.setPullLoadEnable(false);
									else
										listView.setPullLoadEnable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								stopRefresh();
								loadingView.setVisibility(View.GONE);
							}
						} else {
							stopRefresh();
							loadingView.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(int errCode, String errMsg) {

						stopRefresh();
						loadingView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Ends both the pull-refresh and load-more indicators, since the caller may have started
	 * either.
	 */
	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
}
