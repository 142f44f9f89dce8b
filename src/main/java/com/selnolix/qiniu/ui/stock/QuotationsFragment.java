/*
 * Shows the INDEX_CODES indexes in one list and, in a pull-to-refresh list, the LED_COUNT most
 * risen and most fallen stocks of index 399300, all fetched through one StockClient. refresh()
 * sends one request per index code and two ranking requests. Each answer rewrites its own list
 * field and notifies the adapter bound to that list. Tapping an index row or a stock row goes
 * through openDetail to StockTradeDetailActivity. The inflated root view is kept and returned
 * again on later onCreateView calls, so the client, adapters and lists outlive a recreated view.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.IndexListAdapter;
import com.selnolix.qiniu.adapter.StockLedListAdapter;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情中心: the market's indexes, and the CSI 300's most risen and most fallen stocks; a row opens its detail.
 */
public class QuotationsFragment extends BaseFragment {
	/** 上证指数, 深证成指, 创业板指, 沪深300 */
	static final String[] INDEX_CODES = {"000001", "399001", "399006", "399300"};
	/**
	 * Number of stocks asked for in each of the two ranking requests.
	 */
	private static final int LED_COUNT = 5;

	private Context context;
	private View rootView;
	private StockClient stockClient;
	/**
	 * One slot per INDEX_CODES entry, at the same position; a slot stays null until its index
	 * answers, and a later refresh overwrites it in place.
	 */
	private final StockIndex[] loaded = new StockIndex[INDEX_CODES.length];
	/**
	 * The index adapter's backing list, rebuilt from the non-null slots of loaded.
	 */
	private final List<StockIndex> indexes = new ArrayList<StockIndex>();
	private final List<StockTradeInfo> ledUp = new ArrayList<StockTradeInfo>();
	private final List<StockTradeInfo> ledDown = new ArrayList<StockTradeInfo>();
	private IndexListAdapter indexAdapter;
	private StockLedListAdapter stockAdapter;
	private XListView stockList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view is asked for again, the kept root is detached from its old parent first,
		// because a view can have only one parent; this path sends no new requests.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
		context = getActivity();
		stockClient = new StockClient(context);
		rootView = inflater.inflate(R.layout.fragment_quotations, container, false);
		indexAdapter = new IndexListAdapter(context, indexes, new ArrayList<StockIndex>());
		ListView indexList = (ListView) rootView.findViewById(R.id.index_list_view);
		indexList.setAdapter(indexAdapter);
		indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockIndex index = (StockIndex) indexAdapter.getItem(position);
				if (index != null) {
					openDetail(index.getCode(), index.getName(), 1);
				}
			}
		});
		stockList = (XListView) rootView.findViewById(R.id.quotations_content_list);
		// The list headers' 更多 open PopularStockListActivity on the index the LiveInfo names.
		LiveInfo ledIndex = new LiveInfo();
		ledIndex.setStockCode("399300");
		stockAdapter = new StockLedListAdapter(context, ledUp, ledDown, ledIndex);
		stockList.setAdapter(stockAdapter);
		// Only pull-to-refresh is used, so onLoadMore below stays empty.
		stockList.setPullLoadEnable(false);
		stockList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows (view type 0 in the adapter, header or footer in the list) hold no stock.
				Object item = parent.getAdapter().getItemViewType(position) == 1 ? parent.getItemAtPosition(position) : null;
				if (item instanceof StockTradeInfo) {
					openDetail(((StockTradeInfo) item).getCode(), ((StockTradeInfo) item).getName(), 0);
				}
			}
		});
		// First load, made only when the root view is newly inflated.
		refresh();
		return rootView;
	}

	/**
	 * type goes out as "intent_flag_stocktype": 1 for an index row, 0 for a stock row.
	 */
	private void openDetail(String code, String name, int type) {
		Intent intent = new Intent(context, StockTradeDetailActivity.class);
		intent.putExtra("intent_flag_stockcode", code);
		intent.putExtra("intent_flag_stockname", name);
		intent.putExtra("intent_flag_stocktype", type);
		startActivity(intent);
	}

	private void refresh() {
		for (int i = 0; i < INDEX_CODES.length; i++) {
			// Copied to a final local so that each anonymous callback writes its own slot.
			final int slot = i;
			stockClient.requestIndexInfo(INDEX_CODES[i], new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					// The answers may come in any order; the list keeps INDEX_CODES' order.
					loaded[slot] = (StockIndex) object;
					// Rebuilding the whole list on each answer keeps the code order. For example,
					// if slot 2 answers first the list is [slot 2], and after slot 0 answers it is
					// [slot 0, slot 2].
					indexes.clear();
					for (StockIndex index : loaded) {
						if (index != null) {
							indexes.add(index);
						}
					}
					indexAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}
		// sortType 0 fills ledUp and 1 fills ledDown; both lists feed the same stockAdapter.
		loadLed(0, ledUp);
		loadLed(1, ledDown);
	}

	private void loadLed(int sortType, final List<StockTradeInfo> into) {
		// Requests start at offset 0 and take LED_COUNT rows of 399300.
		stockClient.loadPopularStocks("399300", 0, LED_COUNT, sortType, new ResponseCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				// stopRefresh runs on success and on failure alike, so the pull header is released
				// whichever ranking answers first.
				stockList.stopRefresh();
				// Clearing first makes a refresh replace the old ranking instead of appending to
				// it.
				into.clear();
				into.addAll((List<StockTradeInfo>) object);
				stockAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				stockList.stopRefresh();
			}
		});
	}
}
