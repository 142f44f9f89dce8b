/*
 * Shows the signed-in user's followed combinations in pages of 20 so that one can be picked to
 * take in the stock named in the launching intent. onCreate hides the list behind a spinner, then
 * loadData either closes the screen when no user id is stored or sends a sync request whose
 * success starts loadLocalIds. loadLocalIds reads the next page of ids from the local follow
 * table, and loadCombinationsByIds fetches their details over the network, appends them to the
 * shared list and caches them. Pulling to load more repeats the same two steps. Tapping a row
 * fetches that combination's detail and opens CombinationAdjustActivity with the stock code to
 * add.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.CombinationAdapter;
import com.selnolix.qiniu.db.cache.CombinationCacheTable;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 *
 * 用于展示可以通过该股票调仓的基金列表，用户点击之后就是相应的调仓页面。
 *
 */
public class CombinationAddInActivity extends Activity {

	private Context context;
	private XListView listView;
	private View loadingView;
	private CombinationAdapter listAdapter;
	private CombinationCacheTable combinationDbHelper;
	private CombinationApi requestManager;
	/**
	 * Backing list shared with listAdapter; its size is also the offset of the next page read from
	 * the follow table.
	 */
	private ArrayList<CombinationInfo> combinations;
	/**
	 * Set on each row tap and read again by startAdjustActivity, so the tap handler must assign it
	 * before that call.
	 */
	private int selectedIndex;
	/**
	 * Assigned only after the login check passes; it becomes the single entry of
	 * combination_add_stock.
	 */
	private String stockCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_addin);
		initViews();
		loadData();
	}

	private void initViews() {
		context = this;
		combinationDbHelper = new CombinationCacheTable(context);
		requestManager = CombinationApi.getInstance(context);

		String stockName = getIntent().getStringExtra("stock_name");
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("基金调仓—" + stockName);

		/**
		 * 处理列表
		 */
		combinations = new ArrayList<CombinationInfo>();
		listAdapter = new CombinationAdapter(this, combinations);

		listView = (XListView) findViewById(R.id.list);
		// Only load-more paging is used, which is why onRefresh is empty.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loadLocalIds();
			}
		});
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List row positions run one ahead of indexes into combinations, so subtract one
				// before indexing.
				selectedIndex = position - 1;
				long combinationId = combinations.get(selectedIndex).getId();
				startAdjustActivity(combinationId);
			}
		});
		// The list stays hidden until the first load ends in showListView, whether that load
		// succeeds or fails.
		listView.setVisibility(View.GONE);
		loadingView = findViewById(R.id.pb_loading);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void loadData() {
		if (TextUtils.isEmpty(UserUtil.getUin(context))) {
			ToastUtil.show(context, "您还未登录，请登录后操作");
			finish();
		} else {
			Logger2.debug("CombinationAddInActivity", "requestSyncA");
			// Local follow ids are read only from this request's success callback; on failure the
			// list is shown as it stands, which is empty on the first load.
			SyncRequest syncRequest = new SyncRequest(CombinationAddInActivity.this, 2048);
			RequestManager.getInstance(CombinationAddInActivity.this).send(syncRequest, new ResponseCallback() {

				@Override
				public void onSuccess(Object result) {
					Logger2.debug("CombinationAddInActivity", "onDataFinish:" + result);
					loadLocalIds();
				}

				@Override
				public void onFailure(int code, String message) {
					Logger2.debug("CombinationAddInActivity", "onError:" + message);
					showListView();
				}

			});

			stockCode = getIntent().getStringExtra("stock_code");
		}
	}

	private void showListView() {
		// The empty message and the disabled paging apply only when nothing has loaded; otherwise
		// the list keeps its current load-more setting.
		if (combinations.size() == 0) {
			TextView emptyView = (TextView) findViewById(R.id.tv_empty);
			emptyView.setText("您还没有迷你基金，去创建一个吧！");
			listView.setEmptyView(emptyView);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}
		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		// Ends any running load-more or refresh animation so the next pull can start a new load.
		stopListRefresh();
	}

	private void stopListRefresh() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 从数据库分页加载基金ID
	 */
	private void loadLocalIds() {
		CombinationFollowDao table = new CombinationFollowDao(context);
		// Page of up to 20 ids starting at the number already shown; for example, with 20 rows
		// loaded the next query starts at offset 20. The HashSet drops repeated ids but does not
		// keep the cursor's order.
		Cursor cursor = table.query(CombinationFollowDao.QueryType.PAGE, combinations.size(), 20);
		HashSet<Long> ids = new HashSet<Long>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
		}
		cursor.close();
		if (!ids.isEmpty()) {
			loadCombinationsByIds(ids);
		} else {
			// No further ids in the table, so paging is turned off before the list is revealed.
			listView.setPullLoadEnable(false);
			showListView();
		}

	}

	/**
	 * 通过网络接口加载基金信息
	 */
	private void loadCombinationsByIds(HashSet<Long> ids) {
		// Joins the ids with a trailing comma, for example {5, 9} becomes "5,9," in the set's
		// iteration order.
		StringBuffer noInfoIds = new StringBuffer();
		for (long id : ids) {
			noInfoIds.append(id + ",");
		}
		CombinationApi.getInstance(context).requestCombinations(noInfoIds.toString(), new ResponseCallback() {

			@Override
			public void onSuccess(Object result) {
				ArrayList<CombinationInfo> netData = CombinationInfo.parseList(context, (JSONObject) result);
				// A page with fewer than 20 parsed records is taken as the last one; exactly 20
				// leaves load-more on, even if the next page turns out empty.
				if (netData.size() < 20) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				combinations.addAll(netData);
				listAdapter.notifyDataSetChanged();
				showListView();
				// The fetched records are written to the local cache only after the list has been
				// updated.
				combinationDbHelper.saveAll(netData);
			}

			@Override
			public void onFailure(int code, String message) {
				showListView();
			}
		});
	}

	private void startAdjustActivity(long combinationId) {
		// Captured now so the callback uses this row even if another tap changes selectedIndex
		// before the response arrives.
		final CombinationInfo selectedInfo = combinations.get(selectedIndex);
		requestManager.requestDetail(combinationId, new ResponseCallback() {

			@Override
			public void onSuccess(Object result) {
				CombinationDetail detailInfo = new CombinationDetail();
				// Uses the combination selected when the request was sent, not selectedIndex as it
				// stands when the response arrives.
				detailInfo.setCombinationInfo(selectedInfo);
				detailInfo.parseJson((JSONObject) result, context);
				detailInfo.refreshData(context);
				loadingView.setVisibility(View.GONE);

				ArrayList<String> addStocks = new ArrayList<String>();
				addStocks.add(stockCode);
				Intent intent = new Intent(context, CombinationAdjustActivity.class);
				intent.putExtra("combination_detail", detailInfo);
				// Source 1 makes the adjust screen submit the change directly and add the stocks
				// listed under combination_add_stock.
				intent.putExtra("combination_source", 1);
				intent.putStringArrayListExtra("combination_add_stock", addStocks);
				startActivity(intent);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause under the same page name.
		com.stats.agent.Analytics.onPageStart("CombinationAddInActivity");
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("CombinationAddInActivity");
		com.stats.agent.Analytics.onPause(this);
	}
}
