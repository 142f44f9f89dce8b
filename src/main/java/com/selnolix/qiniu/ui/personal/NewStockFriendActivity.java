/*
 * Shows the current user's new friend requests and lets them accept one or start an add request.
 * Each onResume asks AceService for entries newer than maxFriendId, and parseFriends turns the
 * JSON reply into Friend objects. The new batch is sorted by time and placed ahead of the entries
 * already shown, then the list is rebound to a fresh NewFriendAdapter. The spinner doubles as a
 * busy flag, so an accept is ignored while a request is pending.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Friend;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.adapter.NewFriendAdapter;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.db.personal.RecentContactTable;
import com.selnolix.qiniu.util.FriendCache;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewStockFriendActivity extends Activity {
	private Context context;
	private ListView friendListView;
	private AceService friendManager;
	private ProgressBar loadingView;
	/**
	 * The full displayed list, newest batch first. It is replaced by reference, and the click
	 * listeners read this field, so positions match the adapter last built on it.
	 */
	private ArrayList<Friend> friends;
	private ArrayList<Friend> parsedFriends;
	private NewFriendAdapter adapter;
	private TextView titleView;
	/**
	 * Paging cursor holding the highest entry id seen so far, sent to fetchNewFriends so each
	 * resume fetches only newer entries.
	 */
	private long maxFriendId = 0;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newstockfriend);
		initViews();
	}

	private void initViews() {
		context = this;
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.contact_title_new);
		friends = new ArrayList<Friend>();
		friendListView = (ListView) findViewById(R.id.list_newfriend);
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo2 friend = friends.get(position);
				if (friend != null) {
					// Only the uin travels in the intent, so the full friend is cached first for
					// the detail screen to look up.
					FriendCache.getInstance(context).saveFriend(friend);
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("intent_uin_data", friend.getUin());
					startActivity(intent);
				}
			}
		});
		emptyView = (TextView) findViewById(R.id.tv_empty);
		loadingView = (ProgressBar) this.findViewById(R.id.pb_loading);
		// Stays visible until the first fetch answers, which also blocks onAccept during the
		// initial load.
		loadingView.setVisibility(View.VISIBLE);
		friendManager = AceService.getInstance(this);
	}

	private void parseFriends(Object result) {
		parsedFriends = new ArrayList<Friend>();
		JSONObject resultJSON = (JSONObject) result;
		long friendId;
		// Worked example: with maxFriendId 5 and ids 7, 12, 9 in the reply, batchMaxId ends at 12.
		long batchMaxId = maxFriendId;
		String friendUin;
		JSONObject friendJSON;
		try {
			JSONArray friendArray = resultJSON.getJSONArray("data");
			for (int i = 0; i < friendArray.length(); i++) {
				Friend friend = new Friend();
				friendJSON = friendArray.getJSONObject(i);
				friendId = friendJSON.getLong("id");
				// The cursor advances before the self check, so skipped self entries are not
				// fetched again.
				if (friendId > batchMaxId) {
					batchMaxId = friendId;
				}
				friendUin = friendJSON.getString("friend");
				// Skip entries that refer to the current user
				if (friendUin.equals(UserUtil.getUin(context))) {
					continue;
				}
				
                friend.setSource(friendJSON.getString("source"));
				friend.setAttach(friendJSON.getString("attach"));
				friend.setStatus(friendJSON.getString("status"));
				friend.setUin(friendUin);
				friend.setSex(friendJSON.getString("sex"));
				friend.setName(friendJSON.getString("name"));
				friend.setId(friendId);
				parsedFriends.add(friend);
			}
			// Committed only after the whole array parses; a JSONException partway leaves the
			// cursor unchanged so the batch is retried.
			maxFriendId = batchMaxId;
			if (parsedFriends.size() == 0) {
				// An empty batch keeps the existing adapter and list untouched.
				return;
			}
			Collections.sort(parsedFriends, new FriendTimeComparator());
			// Older entries follow the sorted new batch, so the newest requests appear at the top.
			parsedFriends.addAll(friends);
			friends = parsedFriends;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException, rebinding the list as it was before the failed
		// parse.
		adapter = new NewFriendAdapter(this, friends,
				new NewFriendAdapter.RelationClickListener() {

					@Override
					public void onAdd(int pos) {
						Friend friend = friends.get(pos);
						Intent intent = new Intent(context,
								AddVerificationActivity.class);
						intent.putExtra("fin", friend.getUin());
						context.startActivity(intent);
					}

					@Override
					public void onAccept(final int pos) {
						// Ignores taps while any request is pending, so the same accept cannot be
						// sent twice.
						if (loadingView.getVisibility() == View.VISIBLE) {
							return;
						}
						loadingView.setVisibility(View.VISIBLE);
						Friend friend = friends.get(pos);
						AceService.getInstance(context).acceptFriend(friend.getUin(),
								new ResponseCallback() {

									@Override
									public void onFailure(int code, String error) {
										loadingView.setVisibility(View.GONE);
										Logger2.debug("NewStockFriendActivity", ""
												+ error);
										ToastUtil.show(context, "验证失败");
									}

									@Override
									public void onSuccess(Object result) {
										loadingView.setVisibility(View.GONE);
										Logger2.info("NewStockFriendActivity", ""
												+ result);
										ToastUtil.show(context, "验证成功");
										// The entry is looked up again at pos once the reply
										// arrives, because the list is read through the field
										// rather than the friend captured at tap time.
										Friend friend = friends.get(pos);
										friend.setStatus("5");
										adapter.notifyDataSetChanged();
										RecentContactTable recentContactTable = new RecentContactTable(
												context);
										// Long.valueOf throws NumberFormatException unless the uin
										// is a decimal number.
										recentContactTable.insert(Long.valueOf(
												friend.getUin()).longValue(), friend
												.getName());
										recentContactTable.close();
									}
								});
					}

				});
		friendListView.setAdapter(adapter);

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("NewStockFriendActivity");
		Analytics.onResume(this);
		// Runs on every resume, including a return from DetailActivity or AddVerificationActivity,
		// so new requests appear without a restart.
		friendManager.fetchNewFriends(maxFriendId, new ResponseCallback() {

			@Override
			public void onFailure(int code, String error) {
				loadingView.setVisibility(View.GONE);
				Logger2.debug("NewStockFriendActivity", "" + error);
				// Set only after the reply, so the empty text does not show while loading.
				friendListView.setEmptyView(emptyView);
			}

			@Override
			public void onSuccess(Object result) {
				loadingView.setVisibility(View.GONE);
				Logger2.info("NewStockFriendActivity", "" + result);
				parseFriends(result);
				friendListView.setEmptyView(emptyView);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("NewStockFriendActivity");
		Analytics.onPause(this);
	}

	// Orders friends with the larger time value first
	class FriendTimeComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareByTime((Friend) o1, (Friend) o2);
		}

		public int compareByTime(Friend friend1, Friend friend2) {
			// For times 100 and 40 the difference is 60, which returns -1 and puts friend1 first.
			long timeMinus = friend1.getTime() - friend2.getTime();
			if (timeMinus > 0) {
				return -1;
			}

			if (timeMinus < 0) {
				return 1;
			}
			return 0;
		}
	}
}
