/*
 * Shows a live intraday minute chart for one stock or index, with quote rows in a pull-to-refresh
 * list and, for stocks, a five-level buy/sell book. On first creation it reads the LiveInfo
 * argument, shows cached header info, cached minute bytes and cached book JSON, then starts a
 * network chain. The chain requests trade or index info, then minute data, then the book. Each
 * network callback stores its result, saving minutes and book JSON to local tables, and posts a
 * message; uiHandler starts the next step, and the last step hides the spinner and stops the
 * refresh. Pull-to-refresh runs the same chain again. Dragging on the chart shows the touched
 * minute in the header, and releasing restores the live quote.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.QuoteDetail;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.adapter.common.LiveStockTitleAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.chart.MinuteLine;
import com.selnolix.qiniu.db.table.IndexMinuteTable;
import com.selnolix.qiniu.db.table.StockDataTable;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.view.StockTextView;
import com.selnolix.qiniu.view.PopupDialog;
import com.selnolix.qiniu.view.ChartTouchCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMinuteFragment extends BaseFragment {

	private StockClient dataRequester;
	private static final String TAG = LiveMinuteFragment.class.getSimpleName();
	/**Fragment 所在的上下文*/
	private Context context;
	/**Fragment 所在View树的根View**/
	private View rootView;

	private LiveInfo liveInfo;
	private ArrayList<KLineData> minuteItems;

	private View handicapLayout;
	private StockTextView[]buyPriceViews = new StockTextView[5];
	private TextView[]  buyCountViews = new TextView[5];

	private StockTextView[] sellPriceViews = new StockTextView[5];
	private TextView[] sellCountViews = new TextView[5];

	private XListView minuteList;
	private LiveStockTitleAdapter minuteAdapter;
	private ProgressBar loadingBar;
	private StockTradeInfo handicapInfo,tradeInfo;
	private StockIndex indexInfo;
	/**
	 * Set only in loadCachedMinutes, which runs before the first network request, so
	 * requestMinuteData already sees the index value; for stocks it keeps the default 0.
	 */
	private int dataType;//分时数据请求类型，指数为1
	private ChartTouchCallback onTouchChartListener;
	private float chartScale;

	private MinuteLine minuteChart;

	private final int[] buyPriceIds = new int[]{
			R.id.stock_buy_1_price, R.id.stock_buy_2_price, R.id.stock_buy_3_price,
			R.id.stock_buy_4_price, R.id.stock_buy_5_price
	};
	private final int[] buyCountIds = new int[]{
			R.id.stock_buy_1_count, R.id.stock_buy_2_count, R.id.stock_buy_3_count,
			R.id.stock_buy_4_count, R.id.stock_buy_5_count
	};
	private final int[] sellPriceIds = new int[]{
			R.id.stock_sell_1_price, R.id.stock_sell_2_price, R.id.stock_sell_3_price,
			R.id.stock_sell_4_price, R.id.stock_sell_5_price
	};
	private final int[] sellCountIds = new int[]{
			R.id.stock_sell_1_count, R.id.stock_sell_2_count, R.id.stock_sell_3_count,
			R.id.stock_sell_4_count, R.id.stock_sell_5_count
	};

	private PopupDialog popupDialog;
	private QuoteDetail quoteDetail;
	/**当前分时图加载到的时间戳*/
	private long lastMinuteTime = 0;

	private String stockCode;
	private String stockName;
	private int loadState;
	private boolean isStock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the view is created again: a later call only detaches it
		// from its old parent and returns it, so nothing is reloaded. Only the first call inflates
		// the layout, reads the arguments and starts loading.
		if(rootView!=null){

			ViewGroup parent = (ViewGroup)rootView.getParent();

			if(parent!=null){
				parent.removeView(rootView);
			}


		}else{

			rootView = inflater.inflate(R.layout.fragment_live_minute_line, container, false);
			context = getActivity();

			// If the argument holds no LiveInfo, isStock stays false and the screen takes the
			// index path.
			liveInfo = (LiveInfo)getArguments().getSerializable("intent_flag_is_live");
			if(liveInfo!=null){
				isStock = liveInfo.isStock();
				stockCode = liveInfo.getStockCode();
			}

			Logger2.info(TAG, "is stock:" + isStock);

			// An empty or missing code falls back to 000001, so every later table read and request
			// has a key.
			if(TextUtils.isEmpty(stockCode)){
				stockCode = "000001";
			}

			loadState = 0;
			dataRequester = new StockClient(getActivity());
			// initViews must run before loadData, which writes into the adapter, chart and book
			// views that initViews creates.
			initViews(); 

			loadData();  
		}
		return rootView;
	}

	private void initViews() {
		loadingBar = (ProgressBar)rootView.findViewById(R.id.content_loading);

		minuteList = (XListView) rootView.findViewById(R.id.minute_list);

		minuteAdapter = new LiveStockTitleAdapter(context, liveInfo);
		// The chart and book are inflated as a footer that can't be selected, so they scroll with
		// the quote rows and are looked up through contentView, not rootView.
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_live_minute_line, null);

		minuteList.addFooterView(contentView, null, false);
		minuteList.setAdapter(minuteAdapter);
		minuteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a tap on position 1 opens the dialog; it is shown at once, and its detail
				// is filled in later through MSG_QUOTE_DETAIL_LOADED if it is still showing.
				if (position == 1) {
					popupDialog = new PopupDialog(context, isStock);
					popupDialog.setCallback(new EmptyDialogCallback());
					Window dialogWindow = popupDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					// With centre gravity, a negative y moves the dialog 36dp above the middle of
					// the screen.
					lp.y = -DensityUtil.dpToPx(context, 36f);
					dialogWindow.setAttributes(lp);
					popupDialog.show();
					loadQuoteDetail();
				}
			}
		});

		minuteList.setPullRefreshEnable(true);
		minuteList.setPullLoadEnable(false);
		// onRefresh() re-runs the network refresh chain; onLoadMore() does nothing.
		minuteList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {
			}
		});

		minuteChart = (MinuteLine) contentView.findViewById(R.id.mline);
		// Type 0 selects the minute-chart branch in ChartTouchHandler.onMove.
		minuteChart.setOnTouchChartListener(new ChartTouchHandler(0));

		handicapLayout = contentView.findViewById(R.id.handicap_layout);
		// The four id arrays line up by index with the view arrays: slot 0 is book level 1 and
		// slot 4 is level 5.
		for (int i = 0; i < 5; i++) {
			buyPriceViews[i] = (StockTextView) contentView.findViewById(buyPriceIds[i]);
			buyCountViews[i] = (TextView) contentView.findViewById(buyCountIds[i]);
			sellPriceViews[i] = (StockTextView) contentView.findViewById(sellPriceIds[i]);
			sellCountViews[i] = (TextView) contentView.findViewById(sellCountIds[i]);
		}
	}

	/**
	 * Fills the screen from cache before the network answers. A stock takes its header from the
	 * trade table. An index takes it from JsonCache, or from a stub holding only code and name.
	 * Cached minutes and the cached book follow, and then the spinner and the network chain start.
	 */
	private void loadData() {

		if(isStock){

			tradeInfo = loadTradeInfo();

			if (tradeInfo != null) {
				setTradeItem(tradeInfo);
			}

		} else {
			indexInfo = resolveIndexInfo(context, stockCode, stockName);
			if (indexInfo != null) {
				setIndexItem(indexInfo);
			}
		}
		loadCachedMinutes();
		loadCachedHandicap();
		startRefreshing();
	}

	/**
	 * Reads this code's cached minute bytes from the table that matches the mode. Only a non-empty
	 * decoded list is drawn, and its last item's time becomes lastMinuteTime; an empty cache
	 * leaves the chart's visibility unchanged.
	 */
	private void loadCachedMinutes() {
		byte[] data;
		if (isStock) {
			StockDataTable table = new StockDataTable(context);
			data = table.read(stockCode);
			table.close();
		} else {
			dataType = 1;
			IndexMinuteTable table = new IndexMinuteTable(context);
			data = table.read(stockCode);
			table.close();
		}
		if (data != null && data.length > 0) {
			ArrayList<KLineData> dataArrayList = KLineData.fromBytes(data);
			if (dataArrayList != null && dataArrayList.size() > 0) {
				minuteChart.setMinuteData(dataArrayList);
				KLineData lastItem = dataArrayList.get(dataArrayList.size()-1);
				lastMinuteTime = lastItem.getTime();
				minuteChart.setVisibility(View.VISIBLE);
				if (isStock) {
					handicapLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private StockTradeInfo loadTradeInfo(){
		StockTradeTable stockTradeTable = new StockTradeTable(getActivity());
		StockTradeInfo stockTradeInfo = stockTradeTable.getStockTradeInfo(stockCode);
		stockTradeTable.close();
		return stockTradeInfo;
	}

	/**
	 * Runs for indexes too, reading the stock table by code; a parse failure is only printed, and
	 * handicapInfo keeps its earlier value.
	 */
	private void loadCachedHandicap() {
		StockDataTable table = new StockDataTable(context);
		String jsonString = table.loadJson(stockCode);
		table.close();
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				handicapInfo = StockTradeInfo.fromJson(new JSONObject(jsonString));
				bindHandicap(handicapInfo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A JSON error or a null parse result produces a StockIndex holding only code and name, so
	 * this method never returns null.
	 */
	private StockIndex resolveIndexInfo(Context context, String code, String name) {

		StockIndex stockIndex = null;
		try {
			stockIndex = StockIndex.parse(JsonCache.load(code, context, 16));
		} catch (JSONException e1) {
			Logger2.info(TAG,"resolveIndexJsonObject stock index error");
		}

		if (stockIndex == null) {
			stockIndex = new StockIndex();
			stockIndex.setCode(code);
			stockIndex.setName(name);
		}
		return stockIndex;
	}

	/**
	 * The two branches differ only in the request. After a parse error or a failed request a toast
	 * is shown and no message is posted, so the dialog is not updated.
	 */
	private void loadQuoteDetail(){
		if(isStock){
			dataRequester.requestStockDetail(stockCode, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					try {
						quoteDetail = QuoteDetail.parse((JSONObject)object);
					} catch (JSONException e1) {
						e1.printStackTrace();
						ToastUtil.show(context, "系统繁忙，请稍后再试");
						return;
					}
					// The message is sent only when parsing succeeds.
					uiHandler.sendEmptyMessage(MSG_QUOTE_DETAIL_LOADED);
				}
				@Override
				public void onFailure(int errorCode, String errorString) {
					ToastUtil.show(context, "系统繁忙，请稍后再试");
				}
			});
		}else{
			dataRequester.requestIndexDetail(stockCode, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					try {
						quoteDetail = QuoteDetail.parse((JSONObject)object);
					} catch (JSONException e1) {
						e1.printStackTrace();
						ToastUtil.show(context, "系统繁忙，请稍后再试");
						return;
					}
					uiHandler.sendEmptyMessage(MSG_QUOTE_DETAIL_LOADED);
				}
				@Override
				public void onFailure(int errorCode, String errorString) {
					ToastUtil.show(context, "系统繁忙，请稍后再试");
				}
			});
		}
	}

	public void setTouchListener(ChartTouchCallback listener) {
		this.onTouchChartListener = listener;
	}

	private void finishRefresh() {
		minuteList.stopRefresh();
		minuteList.stopLoadMore();
	}



	private void startRefreshing() {
		loadingBar.setVisibility(View.VISIBLE);
		refreshData();
	}

	/**
	 * The same value goes to fromResponse and to both table saves.
	 */
	private final long maxTimestamp = 99999999999999l;
	/**
	 * Second step of the chain, reached after trade or index info succeeds and after a trade
	 * failure. For a stock with loadState 1 or 2 no request is made: the current data is shown and
	 * the refresh ends here. Otherwise minutes are requested from lastMinuteTime, and both success
	 * and failure post a message, so the book step runs either way.
	 */
	private void loadMinuteData() {
		if (isStock && (loadState == 2 || loadState == 1)) {
			minuteChart.setChartScale(chartScale);
			loadingBar.setVisibility(View.GONE);
			minuteChart.setVisibility(View.VISIBLE);
			handicapLayout.setVisibility(View.VISIBLE);
			setTradeItem(tradeInfo);
			finishRefresh();
		} else{
			dataRequester.requestMinuteData(stockCode, dataType, lastMinuteTime, new ResponseCallback() {
				@Override
				public void onFailure(int errorCode, String errorString) {
					Logger2.error(TAG, "errorCode:" + errorCode + ",errorString:" + errorString);
					uiHandler.sendEmptyMessage(MSG_MINUTE_LOAD_FAILED);
				}

				@Override
				public void onSuccess(Object object) {
					Logger2.info(TAG, "minute object:" + object);
					minuteItems = KLineData.fromResponse(object, isStock, maxTimestamp);  
					// A null or empty result is not cached but still posts MSG_MINUTE_LOADED, and
					// the handler then keeps the chart's current data.
					if (minuteItems != null && minuteItems.size() != 0) {
						if (isStock) {
							StockDataTable table = new StockDataTable(context);
							table.save(stockCode, KLineData.toBytes(minuteItems), maxTimestamp);
							table.close();
						} else {
							IndexMinuteTable table = new IndexMinuteTable(context);
							table.save(stockCode, KLineData.toBytes(minuteItems), maxTimestamp);
							table.close();
						}
					}
					uiHandler.sendEmptyMessage(MSG_MINUTE_LOADED);
				}
			});
		}
	}

	/**
	 * Each level array must hold at least five entries; if either side is null, the whole update
	 * is skipped and both sides keep their old text.
	 */
	private void bindHandicap(StockTradeInfo info) {
		StockTradeInfo.PriceLevel[] buyInfo = info.getBuyLevels();
		StockTradeInfo.PriceLevel[] sellInfo = info.getSellLevels();
		if (buyInfo == null || sellInfo == null) {
			return;
		}
		for (int i = 0; i < 5; i++) {
			buyPriceViews[i].setRiseInfo(buyInfo[i].getRiseInfo());
			buyPriceViews[i].setText(buyInfo[i].getPrice());
			buyCountViews[i].setText(buyInfo[i].getCount());

			sellPriceViews[i].setRiseInfo(sellInfo[i].getRiseInfo());
			sellPriceViews[i].setText(sellInfo[i].getPrice());
			sellCountViews[i].setText(sellInfo[i].getCount());
		}
	}

	/**
	 * Last step of the chain. An index, or a stock with loadState 1 or 2, ends the refresh without
	 * a request. Otherwise the raw JSON is saved before parsing so loadCachedHandicap can show it
	 * next time, and both outcomes post a message that ends the refresh.
	 */
	private void loadHandicap() {
		if (!isStock) {
			loadingBar.setVisibility(View.GONE);
			finishRefresh();
			return;
		}

		if (loadState == 2 || loadState == 1) {
			loadingBar.setVisibility(View.GONE);
			finishRefresh();
			return;
		}

		dataRequester.requestHandicap(stockCode, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				StockDataTable table = new StockDataTable(context);
				table.saveJson(stockCode, object.toString());
				table.close();
				handicapInfo = StockTradeInfo.fromJson((JSONObject)object);
				uiHandler.sendEmptyMessage(MSG_HANDICAP_LOADED);
			}
			@Override
			public void onFailure(int errorCode, String errorString) {
				uiHandler.sendEmptyMessage(MSG_HANDICAP_LOAD_FAILED);
			}
		});
	}

	/**
	 * First step of the chain, used on creation and on pull-to-refresh. The first answer becomes
	 * the info object; later answers are merged into that object through update().
	 */
	private void refreshData() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (isStock){
				dataRequester.requestTradeInfo(stockCode, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						if (tradeInfo != null) {
							tradeInfo.update((StockTradeInfo)object);
						} else {
							tradeInfo = (StockTradeInfo)object;
						}
						uiHandler.sendEmptyMessage(MSG_TRADE_REFRESHED);
					}
					@Override
					public void onFailure(int errorCode, String errorString) {
						ErrorUtil.showError(context, errorCode);
						uiHandler.sendEmptyMessage(MSG_TRADE_REFRESH_FAILED);
					}
				});
			} else {
				dataRequester.requestIndexInfo(stockCode, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						if (indexInfo != null) {
							indexInfo.update((StockIndex) object);
						} else {
							indexInfo = (StockIndex) object;
						}
						uiHandler.sendEmptyMessage(MSG_INDEX_REFRESHED);
					}
					@Override
					public void onFailure(final int errorCode, String errorString) {
						// Unlike the stock path, an index failure ends the chain here, and no
						// minute or book request follows.
						ErrorUtil.showError(context, errorCode);
						finishRefresh();
						loadingBar.setVisibility(View.GONE);
					}
				});
			}
		} else {
			// Without a network only a toast is shown, and the cached data loaded earlier stays on
			// screen.
			Toast.makeText(context, getResources().getString(R.string.network_unconnected), Toast.LENGTH_SHORT).show();
			loadingBar.setVisibility(View.GONE);
			finishRefresh();
		}
	}

	private void showMinuteChart() {
		minuteChart.setVisibility(View.VISIBLE);
		if (isStock) {
			handicapLayout.setVisibility(View.VISIBLE);
		}
	}
	private void onHandicapLoaded() {
		bindHandicap(handicapInfo);
		finishRefresh();
		loadingBar.setVisibility(View.GONE);
	}

	private void onHandicapFailed() {
		finishRefresh();
		loadingBar.setVisibility(View.GONE);
	}

	private final int MSG_MINUTE_LOADED = 0;
	private final int MSG_TRADE_REFRESH_FAILED = 1;
	private final int MSG_TRADE_REFRESHED = 2;
	private final int MSG_INDEX_REFRESHED = 3;
	private final int MSG_MINUTE_LOAD_FAILED = 4;
	private final int MSG_HANDICAP_LOADED = 5;
	private final int MSG_HANDICAP_LOAD_FAILED = 6;
	private final int MSG_QUOTE_DETAIL_LOADED = 7;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so every
	 * network result reaches the views through that thread. The cases set the chain order: header
	 * info, then minutes, then book.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TRADE_REFRESHED:
					refreshTradeAdapter();
					loadMinuteData();
					break;
				case MSG_INDEX_REFRESHED:
					refreshIndexAdapter();
					loadMinuteData();
					break;
				case MSG_MINUTE_LOADED:
					showMinuteChart();
					if (minuteItems != null && minuteItems.size() != 0) {
						minuteChart.setMinuteData(minuteItems);
					}
					loadHandicap();
					break;

				case MSG_MINUTE_LOAD_FAILED:
					showMinuteChart();
					loadHandicap();
					break;
				// A trade failure still loads the minutes, so the chart can update even when the
				// header can't.
				case MSG_TRADE_REFRESH_FAILED:
					loadMinuteData();
					break;
				case MSG_HANDICAP_LOADED:
					onHandicapLoaded();
					break;

				case MSG_HANDICAP_LOAD_FAILED:
					onHandicapFailed();
					break;
				case MSG_QUOTE_DETAIL_LOADED:
					// onPause may have dismissed the dialog before the detail arrives; the result
					// then stays in quoteDetail and is not shown.
					if (popupDialog!=null && popupDialog.isShowing()){
						popupDialog.setQuoteDetail(quoteDetail);
					}
					break;
			}
		}
	};

	private void refreshTradeAdapter() {
		minuteAdapter.setStockInfo(tradeInfo);
		minuteAdapter.notifyDataSetChanged();
	}

	private void refreshIndexAdapter() {
		minuteAdapter.setIndexInfo(indexInfo);
		minuteAdapter.notifyDataSetChanged();
	}

	public void setMinuteItem(KLineData info) {
		minuteAdapter.setPriceInfo(info);
		minuteAdapter.notifyDataSetChanged();
	}

	public void setIndexItem(StockIndex info) {
		minuteAdapter.setIndexInfo(info);
		minuteAdapter.notifyDataSetChanged();
	}

	public void setTradeItem(StockTradeInfo info) {
		minuteAdapter.setStockInfo(info);
		minuteAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the detail dialog whenever the fragment pauses; a detail result that arrives
		// later finds it not showing and is dropped.
		if (popupDialog != null) {
			popupDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class EmptyDialogCallback implements PopupDialog.DialogCallback {
	}

	/**
	 * Links chart touches to the list and to an optional outside listener set with
	 * setTouchListener. While a finger is on the chart, list scrolling is off so the drag is not
	 * taken as a list scroll.
	 */
	class ChartTouchHandler implements ChartTouchCallback {
		private int type;
		ChartTouchHandler(int type) {
			this.type = type;
		}
		@Override
		public void onMove(int no) {
			switch (type){
				case 0:
					minuteList.setNoScroll(true);
					if (onTouchChartListener != null) {
						onTouchChartListener.onMove(no);
					}
					// no is used as an index into the chart's current data, so it must lie within
					// that list.
					KLineData  itemMinutes = minuteChart.getData().get(no);
					setMinuteItem(itemMinutes);
					break;
			}
		}
		@Override
		public void onRelease() {
			minuteList.setNoScroll(false);
			if (onTouchChartListener != null) {
				onTouchChartListener.onRelease();
			}
			// Puts the latest trade or index info back in the header after a drag showed a single
			// minute.
			if (isStock) {
				setTradeItem(tradeInfo);
			} else {
				setIndexItem(indexInfo);
			}
		}
		@Override
		public void onTechnicalClick() {
		}
		@Override
		public void onTouch(int no) {
			minuteList.setNoScroll(true);
		}
	}
}
