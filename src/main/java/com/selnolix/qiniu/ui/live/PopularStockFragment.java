/*
 * Lists popular stocks for the live room's stock code in a pull-to-refresh list. Its adapter also
 * receives the room info and a StockIndex. The first onCreateView builds the list, fills the index
 * from a local JSON cache and requests the first page. Pull-to-refresh and sort-tab changes
 * restart paging at offset 0, while load-more continues from the current offset. Tapping position
 * 1 opens a sort dialog and fetches index detail, which the handler passes to the dialog once it
 * arrives; tapping a later row opens the lecture screen for that stock.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.QuoteDetail;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.adapter.common.LiveStockListAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.view.PopupDialog;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularStockFragment extends BaseFragment {
	private static final String TAG = PopularStockFragment.class.getSimpleName(); 
	private Context context;
	private StockClient popularStockApi;
	private View rootView;
	private XListView listView;
	private LiveStockListAdapter listAdapter;
	private ProgressBar loadingBar;
	private List<StockTradeInfo> stocks;
	private String code;
	private String name;
	private LiveInfo liveInfo;
	private StockIndex indexInfo;
	private QuoteDetail popularInfo;
	private PopupDialog sortDialog;

	/**
	 * offset is the start index of the next page and moves only after a page adds more than five
	 * rows; sortType is the tab type sent with each request.
	 */
	private int offset = 0;
	private int sortType = 0;

	/**
	 * Message 1 arrives after popularInfo is parsed; the detail is applied only while the dialog
	 * is still showing, because the user may have closed it before the reply came.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (sortDialog != null && sortDialog.isShowing()) {
					sortDialog.setQuoteDetail(popularInfo);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		popularStockApi = new StockClient(context);
		liveInfo = (LiveInfo) getArguments().getSerializable("intent_flag_is_live");
		if (liveInfo != null) {
			code = liveInfo.getStockCode();
			name = liveInfo.getStockName();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
			if (rootViewParent != null) {
				rootViewParent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_index_popular_stock, container, false);
			initViews();
			refreshIndex();
		}
		return rootView;
	}

	private void refreshIndex() {
		StockIndex index = loadIndex(context, code, name);
		// indexInfo is the same object handed to the adapter in initViews, so it is updated in
		// place rather than replaced.
		indexInfo.update(index);
		if (indexInfo != null) {
			listAdapter.notifyDataSetChanged();
		}
		loadStocks();
	}
	
	private void initViews() {
		loadingBar = (ProgressBar) rootView.findViewById(R.id.content_loading);
		listView = (XListView) rootView.findViewById(R.id.popular_list);
		stocks = new ArrayList<StockTradeInfo>();
		indexInfo = new StockIndex();
		listAdapter = new LiveStockListAdapter(context, stocks, liveInfo, indexInfo);
		listView.setAdapter(listAdapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				PopularStockFragment.this.onRefresh();
			}

			@Override
			public void onLoadMore() {
				loadStocks();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 opens the sort dialog; rows from position 2 on map to adapter item
				// position - 1, and the chosen stock's name and code are written into the shared
				// liveInfo before it is passed on.
				if (position > 1) {
					StockTradeInfo stockInfo = (StockTradeInfo) listAdapter.getItem(position - 1);
					if (stockInfo != null) {
						Intent intent = new Intent(context, LiveAnchorLectureActivity.class);
						if (liveInfo != null) {
							Bundle mBundle = new Bundle();
							liveInfo.setStockName(stockInfo.getName());
							liveInfo.setStockCode(stockInfo.getCode());
							liveInfo.setStock(true);
							mBundle.putSerializable("intent_flag_is_live", liveInfo);
							intent.putExtras(mBundle);
						}
						startActivity(intent);
					}
				} else if (position == 1) {
					sortDialog = new PopupDialog(context, false);
					sortDialog.setCallback(new SortSelectListener());
					Window dialogWindow = sortDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					// Shifts the centered dialog up by 36dp.
					lp.y = -DensityUtil.dpToPx(context, 36.0F);
					dialogWindow.setAttributes(lp);
					sortDialog.show();
					loadPopularInfo();
				}
			}
		});
		
		listAdapter.setOnTabChangeListener(new LiveStockListAdapter.OnTabChangeListener() {
			@Override
			public void onTabSelected(int type) {
				sortType = type;
				// A new sort type restarts from the first page with an empty list.
				offset = 0;
				stocks.clear();
				loadStocks();
			}
		});
	}

	class SortSelectListener implements PopupDialog.DialogCallback {
	}
	
	private void loadPopularInfo() {
		popularStockApi.requestIndexDetail(code, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				try {
					popularInfo = QuoteDetail.parse((JSONObject)data); 
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(context, "系统繁忙，请稍后再试");
					return;
				}
				// Sent only when parsing succeeds.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int errCode, String errDesc) {
				ToastUtil.show(context, "系统繁忙，请稍后再试");
			}  
		});
	}
	
	private StockIndex loadIndex(Context context, String code, String name) {
		StockIndex stockIndex = null;
		try {
			// A missing or unparsable cache entry falls back below to a StockIndex that holds only
			// the code and name passed in.
			stockIndex = StockIndex.parse(JsonCache.load(code, context, 16));
		} catch (JSONException e) {
		}
		if (stockIndex == null) {
			stockIndex = new StockIndex();
			stockIndex.setCode(code);
			stockIndex.setName(name);
		}
		return stockIndex;
	}
	
	private void onRefresh() {
		offset = 0;
		loadStocks();
	}
	
	private void loadStocks() {
		// Requests rows from offset to offset + 10; when offset is 0 the list is replaced,
		// otherwise the rows are appended. Example: with offset 0 and 10 rows returned, 10 - 0 >
		// 5, so offset becomes 10 and load-more is turned on; if the next page brings 4 rows, 14 -
		// 10 = 4, so load-more is turned off and offset stays at 10.
		popularStockApi.loadPopularStocks(code, offset, offset + 10, sortType, new ResponseCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				stopLoading();
				if (data != null) {
					if (offset == 0) {
						stocks.clear();
					}
					stocks.addAll((List<StockTradeInfo>)data);
					listView.setVisibility(View.VISIBLE);
				}
				int num = stocks.size();
				if (num - offset > 5) {
					offset = num;
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errCode, String errDesc) {
				// A failed request keeps offset and the rows already shown, and only turns
				// load-more off.
				stopLoading();
				listView.setPullLoadEnable(false);
			}  
		});
	}
	
	/**
	 * Called from both callbacks, so whichever indicator the pull started is cleared.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
	}

}
