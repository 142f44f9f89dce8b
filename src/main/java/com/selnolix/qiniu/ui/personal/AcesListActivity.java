/*
 * Loads the ace user list once in onCreate and shows it in a plain ListView. Tapping a row caches
 * that user in FriendCache and opens DetailActivity with the user's uin. loadAces hides the
 * loading view on both outcomes. On success, showAces refills the list from the response's data
 * array and makes the list visible.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.adapter.AceAdapter;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.FriendCache;
import com.selnolix.qiniu.ui.discovery.DetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.stats.agent.Analytics;

/**
 * 牛人列表
 */

public class AcesListActivity extends Activity {

	private Context context;
	private AceService aceService;
	private AceAdapter aceAdapter;
	private ArrayList<UserInfo2> aceList;
	private ListView listView;
	private View loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aceslist);

		context = this;
		aceService = AceService.getInstance(this);
		aceList = new ArrayList<UserInfo2>();
		aceAdapter = new AceAdapter(aceList, context, 4);

		listView = (ListView) findViewById(R.id.list_ace);
		listView.setAdapter(aceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The list has no header, so position indexes aceList directly.
				UserInfo2 friend = aceList.get(position);
				FriendCache.getInstance(context).saveFriend(friend);

				if (friend != null) {
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("intent_uin_data", friend.getUin());
					startActivity(intent);
				}
			}
		});

		loadingView = findViewById(R.id.pb_ace_loading);
		loadAces();
	}

	private void loadAces() {
		aceService.getAceList(new ResponseCallback() {

			@Override
			public void onFailure(int errorCode, String errorString) {
				// On failure only the loading view is hidden, and the list view is not made
				// visible.
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object object) {
				loadingView.setVisibility(View.GONE);
				showAces(object);
			}
		});
	}

	private void showAces(Object object) {

		JSONObject jsonObject = (JSONObject) object;
		// The list is cleared before parsing, so each reply replaces earlier entries. If parsing
		// throws partway through, the users parsed so far stay and the adapter is still notified.
		aceList.clear();

		try {

			// Each element of the data array becomes one UserInfo2 through parseJson, in response
			// order.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				UserInfo2 ace = new UserInfo2();
				ace.parseJson(jsonArray.getJSONObject(i));
				aceList.add(ace);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		aceAdapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 返回
	 * @param view
	 */
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 页面统计
		Analytics.onPageStart("AcesListActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// 页面统计
		Analytics.onPageEnd("AcesListActivity");
		Analytics.onPause(this);
	}
}
