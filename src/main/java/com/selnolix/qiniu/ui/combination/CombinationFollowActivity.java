/*
 * Shows followed combinations in four type slots: a type list chooses the slot and a
 * pull-to-refresh XListView shows its items. Each slot keeps its own cached list in
 * combinationLists and a state in loadStates. showType does one of three things: it renders a
 * loaded slot, starts loading an unloaded one, or shows the spinner while a request is running.
 * loadData maps the slot to an API type and asks for 20 items after a cursor id. Its callback
 * either replaces or extends the slot's list, marks the slot loaded and calls showType for
 * whichever slot is selected at that moment. onResume reloads the selected slot from the start,
 * and this is also how the first data arrives.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.CombinationTypeAdapter;
import com.selnolix.qiniu.adapter.combination.MsgCombinationAdapter;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class CombinationFollowActivity extends Activity {

	private Context context;

	private ListView typeListView;
	private XListView combinationListView;

	private CombinationTypeAdapter typeAdapter;
	private MsgCombinationAdapter combinationAdapter;

	/**
	 * One list per type slot, indexed by position in the type list; initData creates exactly four,
	 * so showType positions must be 0 to 3.
	 */
	private ArrayList<ArrayList<CombinationInfo>> combinationLists;
	// per type: 0 = not loaded, 1 = loading, 2 = loaded
	private int[] loadStates;

	private CombinationApi api;

	/**
	 * Index of the slot on screen; the refresh, load-more and item-click callbacks all act on this
	 * slot.
	 */
	private int selectedType = 0;

	private View loadingView;

	private final static String TAG = CombinationFollowActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_follow);
		initViews();
		initData();
	}

	private void initViews() {
		context = this;

		((TextView) findViewById(R.id.title)).setText("跟随基金");

		typeListView = (ListView) findViewById(R.id.list_type);
		typeAdapter = new CombinationTypeAdapter(context);
		typeListView.setAdapter(typeAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				typeAdapter.setSelectedPosition(position);
				showType(position);
			}
		});

		combinationListView = (XListView) findViewById(R.id.list_combination);
		combinationListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A cursor of 0 makes the success handler clear the slot before adding the first
				// page.
				loadData(selectedType, 0);
			}

			@Override
			public void onLoadMore() {
				// The id of the last loaded item is the cursor for the next page; with an empty
				// list the cursor stays 0 and the call acts as a refresh.
				ArrayList<CombinationInfo> curListData = combinationLists
						.get(selectedType);
				long curLastId = 0;
				if (curListData.size() > 0) {
					curLastId = curListData.get(curListData.size() - 1).getId();
				}
				loadData(selectedType, curLastId);
			}
		});
		
		combinationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<CombinationInfo> curListData = combinationLists
								.get(selectedType);

						// List positions are one ahead of data indexes, so position 3 opens item
						// 2; positions that fall outside the list, and null entries, are ignored.
						if (curListData == null || position < 1
								|| position > curListData.size()
								|| curListData.get(position - 1) == null) {
							return;
						}

						Intent intent = new Intent(
								context,
								CombinationDetailActivity.class);
						intent.putExtra("CombinationInfo",
								curListData.get(position - 1));
						context.startActivity(intent);
					}
				});

		loadingView = findViewById(R.id.pb_loading);
	}

	private void initData() {
		combinationLists = new ArrayList<ArrayList<CombinationInfo>>();
		// Four slots, matching the length of loadStates below.
		for (int index = 0; index < 4; index++) {
			combinationLists.add(new ArrayList<CombinationInfo>());
		}
		api = CombinationApi.getInstance(context);
		loadStates = new int[4];
	}

	private void showType(int pos) {
		selectedType = pos;

		// State 2 (loaded): a new adapter is built over the cached list each time, and any refresh
		// or load-more indicators are stopped.
		if (loadStates[pos] == 2) {
			combinationAdapter = new MsgCombinationAdapter(context,
					combinationLists.get(pos));
			combinationListView.setAdapter(combinationAdapter);

			stopLoading();
		} else if (loadStates[pos] == 0) {
			ArrayList<CombinationInfo> curListData = combinationLists
					.get(selectedType);
			long curLastId = 0;
			if (curListData != null && curListData.size() > 0) {
				curLastId = curListData.get(curListData.size() - 1).getId();
			}
			loadingView.setVisibility(View.VISIBLE);
			loadData(pos, curLastId);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void loadData(final int pos, final long curLastId) {
		// Marked as loading before the request, so choosing this slot again while it runs only
		// shows the spinner.
		loadStates[pos] = 1;
		final int type;
		// Slot 0 uses API type 0 and slot 1 uses type 2; slots 2 and 3 fall to the default, so
		// they request the same type as slot 0.
		switch (pos) {
		case 0:
			type = 0;
			break;
		case 1:
			type = 2;
			break;
		default:
			type = 0;
			break;
		}

		api.loadFollowList(type, curLastId, 20,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object result) {
						ArrayList<CombinationInfo> tempListData = combinationLists
								.get(pos);
						// A cursor of 0 means first page, so old items are dropped: after 40 items
						// are loaded, a refresh clears the list and refills it with up to 20. Any
						// other cursor appends the page.
						if (curLastId == 0 && tempListData != null) {
							tempListData.clear();
						}

						// The result is cast to JSONObject, so any other result type throws here.
						JSONObject jsonObject = (JSONObject) result;
						tempListData.addAll(CombinationInfo.parseList(
								context, jsonObject));

						loadStates[pos] = 2;
						// Renders the selected slot, not necessarily pos: if the user switched
						// slots while this request ran, the finished slot is shown from cache when
						// it is next selected.
						showType(selectedType);
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						// On failure the slot is still marked loaded, so the spinner stops and the
						// cached items stay on screen. Load more is switched off for the whole
						// list, and nothing in this class switches it back on.
						combinationListView.setPullLoadEnable(false);
						loadStates[pos] = 2;
						showType(selectedType);
					}
				});
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever gesture started the request.
	 */
	private void stopLoading() {
		combinationListView.stopLoadMore();
		combinationListView.stopRefresh();
		loadingView.setVisibility(View.GONE);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart(TAG);
		com.stats.agent.Analytics.onResume(this);
		// Runs on every resume, including the first one after onCreate, and always reloads the
		// selected slot from a cursor of 0.
		loadingView.setVisibility(View.VISIBLE);
		loadData(selectedType, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd(TAG);
		com.stats.agent.Analytics.onPause(this);
	}
}
