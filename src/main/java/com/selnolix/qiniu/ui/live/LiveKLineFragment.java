/*
 * Shows the daily, weekly and monthly candlestick charts of one stock or index in the footer of a
 * pull-to-refresh list whose adapter rows show quote data. On first view creation it shows the
 * quote and candle bytes cached in local tables, then requests realtime data; whether that request
 * succeeds or fails, the handler goes on to fetch history starting from the last cached candle.
 * The fetched candles are merged, saved back to the local table and bound to all three charts,
 * together with forward- and backward-adjusted copies. Network callbacks post messages to
 * messageHandler, so view updates run on the thread that owns it, and loadState keeps history
 * fetches from overlapping and charts from being rebuilt needlessly. Two child activities, for
 * cycle and adjustment and for the technical indicator, report back through onActivityResult,
 * which moves the saved settings onto the chosen chart and reloads.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.content.Intent;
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
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.QuoteDetail;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.adapter.common.LiveStockTitleAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.chart.KLineChart;
import com.selnolix.qiniu.db.table.KLineTable;
import com.selnolix.qiniu.db.table.StockKLineTable;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.view.ChartTouchCallback;
import com.selnolix.qiniu.view.PopupDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveKLineFragment extends BaseFragment {
    private static final String TAG = LiveKLineFragment.class
            .getSimpleName();

    private View rootView;
    private Context context;
    /**
     * Full candle series in the daily cycle: decoded from the local table, then merged with each
     * network batch and saved back; the weekly and monthly series are derived from it.
     */
    private ArrayList<com.selnolix.qiniu.model.KLineData2> klineData;
    private boolean isStock;
    private int klineType;
    private PopupDialog indicatorDialog;
    private String stockCode;
    private String stockName;
    private ProgressBar loadingView;
    private int pendingIndex;

    private StockClient requester;
    /**
     * Passed as the data type of the history request; loadLocalKline sets it to 1 for an index,
     * while a stock keeps the default 0.
     */
    private int dataType;
    /**
     * Start of the next history request, taken from the last cached candle's time; it stays 1 when
     * nothing is cached, so the first fetch begins from 1.
     */
    private long lastTimestamp = 1;

    private LiveStockTitleAdapter klineAdapter;
    private XListView listView;

    /**
     * Latest batch parsed in the history callback, held here until MSG_KLINE_FETCHED hands it to
     * onFetchedKline.
     */
    private ArrayList<com.selnolix.qiniu.model.KLineData2> fetchedKlineData;

    private com.selnolix.qiniu.model.StockTradeInfo tradeInfo;
    private com.selnolix.qiniu.model.StockIndex indexInfo;
    /**
     * Only one of these is visible at a time, chosen by klineType: 0 is daily, 1 is weekly, 2 is
     * monthly.
     */
    private KLineChart dailyChart, weeklyChart, monthlyChart;
    private TextView ma5Text, ma10Text, ma20Text, ma30Text;
    private TextView modeText;

    /**
     * 0 means nothing is bound, 1 means a history fetch is in flight, and 2 means the charts hold
     * data or the last fetch failed.
     */
    private int loadState;
    /**
     * Copy of the adjustment and indicator settings of the current chart, so they can be carried
     * over to another chart when the cycle changes.
     */
    private int adjustType, extraType;

    /**
     * Outside listener; it receives only the touch and release events that ChartTouchListener
     * forwards, not moves.
     */
    private ChartTouchCallback touchListener;

    /**
     * Detail parsed by requestDetail and pushed into the indicator dialog when MSG_DETAIL_UPDATED
     * arrives.
     */
    private QuoteDetail stockDetail;
    /**
     * Live arguments from the fragment's bundle; they go to the adapter and are passed on to both
     * child activities.
     */
    private LiveInfo liveArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // getArguments() must be non-null here, or this line throws; only the LiveInfo value
        // itself may be missing.
        liveArgs = (LiveInfo) getArguments().getSerializable("intent_flag_is_live");
        if(liveArgs != null) {
            isStock = liveArgs.isStock();
            stockCode = liveArgs.getStockCode();
        }
        // The fallback code is used when the arguments carry no LiveInfo or an empty code.
        if (TextUtils.isEmpty(stockCode)) {
            stockCode = "000001";
        }

        klineType = 0;
        pendingIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view can have only one parent, so a retained root is detached before it is returned
        // again; views are built and data loaded only when the first root is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_live_kline,
                    container, false);
            context = getActivity();
            initViews();
            loadData();
        }

        return rootView;
    }

    private void initViews() {

        loadingView = (ProgressBar) rootView.findViewById(R.id.content_loading);
        listView = (XListView) rootView.findViewById(R.id.kline_list);
        klineAdapter = new LiveStockTitleAdapter(context, liveArgs);

        // The chart layout is a non-selectable footer, so it scrolls with the list below the
        // adapter's rows.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_live_stock_kline, null);
        listView.addFooterView(contentView, null, false);
        listView.setAdapter(klineAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a click at position 1 opens the detail dialog.
                if (position == 1) {
                    indicatorDialog = new PopupDialog(context, isStock);
                    indicatorDialog.setCallback(new DialogActionListener());
                    Window dialogWindow = indicatorDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow
                            .getAttributes();
                    dialogWindow.setGravity(Gravity.CENTER);
                    // Raises the centered dialog by 36 dp; a negative y moves it up.
                    lp.y = -DensityUtil.dpToPx(context, 36.0F);
                    dialogWindow.setAttributes(lp);
                    indicatorDialog.show();
                    // The dialog opens empty and is filled when the detail request posts
                    // MSG_DETAIL_UPDATED.
                    requestDetail();
                }
            }

        });
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // onRefresh() restarts the realtime request chain, which ends in a history fetch. onLoadMore() does
        // nothing, and pull-load is disabled above.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshFromNetwork();
            }

            @Override
            public void onLoadMore() {
            }

        });

        dailyChart = (KLineChart) contentView.findViewById(R.id.kline_daily);
        // Each chart gets its own type code of 1, 2 or 3, while the fragment indexes the same
        // charts 0, 1 and 2 through klineType and ChartTouchListener.
        dailyChart.setKLineType(1);
        weeklyChart = (KLineChart) contentView.findViewById(R.id.kline_weekly);
        weeklyChart.setKLineType(2);
        monthlyChart = (KLineChart) contentView.findViewById(R.id.kline_monthly);
        monthlyChart.setKLineType(3);
        dailyChart.setOnTouchChartListener(new ChartTouchListener(0));
        weeklyChart.setOnTouchChartListener(new ChartTouchListener(1));
        monthlyChart.setOnTouchChartListener(new ChartTouchListener(2));
        ma5Text = (TextView) contentView.findViewById(R.id.m5_value);
        ma10Text = (TextView) contentView.findViewById(R.id.m10_value);
        ma20Text = (TextView) contentView.findViewById(R.id.m20_value);
        ma30Text = (TextView) contentView.findViewById(R.id.m30_value);

        modeText = (TextView) contentView.findViewById(R.id.kline_mode);
        modeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveKLineCycleIndicatorsActivity.class);
                // Captures the visible chart's adjustment before the intent is built, so the
                // activity gets the current value and not a stale field.
                saveAdjustState();
                if (isStock) {
                    // The adjustment is sent only for stocks; loadData hides the repair view on
                    // index charts.
                    intent.putExtra("intent_flag_ex", adjustType);
                }
                intent.putExtra("intent_flag_cycle", klineType);
                intent.putExtra("intent_flag_is_stock", isStock);
                intent.putExtra("intent_flag_is_live", liveArgs);
                startActivityForResult(intent, 0);
            }

        });
    }

    /**
     * On a parse failure a toast is shown and no message is sent.
     */
    private void requestDetail() {
        // Stocks and indices use different detail endpoints, but both parse the result the same
        // way.
        if (isStock) {
            requester.requestStockDetail(stockCode, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        stockDetail = QuoteDetail.parse((JSONObject) object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "系统繁忙，请稍后再试");
                        return;
                    }
                    // The dialog is not touched from this callback; the message moves that work
                    // onto messageHandler.
                    messageHandler.sendEmptyMessage(MSG_DETAIL_UPDATED);
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    ToastUtil.show(context, "系统繁忙，请稍后再试");
                }

            });
        } else {
            requester.requestIndexDetail(stockCode, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        stockDetail = QuoteDetail.parse((JSONObject) object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "系统繁忙，请稍后再试");
                        return;
                    }
                    messageHandler.sendEmptyMessage(MSG_DETAIL_UPDATED);
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    ToastUtil.show(context, "系统繁忙，请稍后再试");
                }

            });
        }
    }

    private void loadData() {
        // requestDetail and refreshFromNetwork depend on this client; it exists before any click
        // because loadData runs while the view is first created.
        requester = new StockClient(getActivity());

        loadState = 0;
        if (!isStock) {
            dailyChart.setShowRepairView(false);
            weeklyChart.setShowRepairView(false);
            monthlyChart.setShowRepairView(false);
        }
        if (isStock) {
            // The trade snapshot cached in the local table can be null for a code never stored,
            // and then the adapter keeps its empty state until the realtime reply.
            tradeInfo = loadTradeInfo();

            if (tradeInfo != null) {
                setTradeInfo(tradeInfo);
            }
        } else {
            // resolveIndex never returns null, so an index always gets at least a code-and-name
            // placeholder.
            indexInfo = resolveIndex(context, stockCode, stockName);

            if (indexInfo != null) {
                setIndexInfo(indexInfo);
            }
        }

        // Cached candles are queued for display before the network request starts, so the charts
        // can show old data while the refresh is running.
        loadLocalKline();
        startLoading();
    }

    /**
     * Ends both the pull-refresh and load-more indicators, whichever is active.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    // Step1 : load local kline data
    private void loadLocalKline() {
        byte[] data;
        if (!isStock) {
            // Only the index branch sets dataType, so a stock keeps 0.
            dataType = 1;
            KLineTable mKLineTable = new KLineTable(context);
            data = mKLineTable.read(stockCode);
            mKLineTable.close();

        } else {
            StockKLineTable mKLineTable = new StockKLineTable(context);
            data = mKLineTable.read(stockCode);
            mKLineTable.close();
        }
        // An empty or missing blob, or one that decodes to no candles, leaves lastTimestamp at 1
        // and posts no refresh.
        if (data != null && data.length > 0) {
            klineData = com.selnolix.qiniu.model.KLineData2.fromBytes(data, context);
            if (klineData != null && klineData.size() > 0) {
                lastTimestamp = klineData.get(klineData.size() - 1).getTime();
                // Binding is posted, not done inline, so it runs through the same handler path as
                // the network results.
                messageHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }
    }

    private com.selnolix.qiniu.model.StockTradeInfo loadTradeInfo() {
        StockTradeTable stockTradeTable = new StockTradeTable(getActivity());
        com.selnolix.qiniu.model.StockTradeInfo stockTradeInfo = stockTradeTable.getStockTradeInfo(stockCode);
        stockTradeTable.close();

        return stockTradeInfo;
    }

    /**
     * resolve stock index from the cached json
     */
    private com.selnolix.qiniu.model.StockIndex resolveIndex(Context context, String stockCode, String stockName) {
        com.selnolix.qiniu.model.StockIndex stockIndex = null;

        // resolve index list
        try {
            // A JSONException is only logged and leaves stockIndex null, so the fallback below
            // takes over.
            stockIndex = StockIndex.parse(JsonCache.load(stockCode, context, 16));
        } catch (JSONException e1) {
            Logger2.info(TAG, "resolveIndexJsonObject stock index error");
        }

        // can't get index info from json, assemble one
        if (stockIndex == null) {
            // Placeholder that holds just the code and the given name.
            stockIndex = new StockIndex();
            stockIndex.setCode(stockCode);
            stockIndex.setName( stockName);
        }

        return stockIndex;
    }

    /**
     * Hides the chart for a cycle index of 0, 1 or 2; any other value changes nothing.
     */
    private void hideChart(int KLineType) {
        switch (KLineType) {
            case 0:
                dailyChart.setVisibility(View.GONE);
                break;
            case 1:
                weeklyChart.setVisibility(View.GONE);
                break;
            case 2:
                monthlyChart.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Also switches the mode label to the cycle's text; an unknown index leaves both the label and
     * the charts unchanged.
     */
    private void showChart(int KLineType) {
        switch (KLineType) {
            case 0:
                modeText.setText(R.string.day_time_line);
                dailyChart.setVisibility(View.VISIBLE);
                break;
            case 1:
                modeText.setText(R.string.week_time_line);
                weeklyChart.setVisibility(View.VISIBLE);
                break;
            case 2:
                modeText.setText(R.string.month_time_line);
                monthlyChart.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * onRelease forwards to this listener along with onTouch, but onMove does not.
     */
    public void setTouchListener(ChartTouchCallback onTouchChartListener) {
        touchListener = onTouchChartListener;
    }

    /**
     * Uses the default locale, so the decimal separator can differ by device; a value of 12.3
     * shows as "MA5 : 12.30".
     */
    private void updateMaLabels(com.selnolix.qiniu.model.KLineData2 info) {
        ma5Text.setText(String.format("MA5 : %.2f", info.getMa5()));
        ma10Text.setText(String.format("MA10 : %.2f", info.getMa10()));
        ma20Text.setText(String.format("MA20 : %.2f", info.getMa20()));
        ma30Text.setText(String.format("MA30 : %.2f", info.getMa30()));
    }

    /**
     * Must run while klineType still names the old chart, because it reads that chart's settings
     * into the fields.
     */
    private void saveAdjustState() {
        switch (klineType) {
            case 0:
                adjustType = dailyChart.getAdjustType();
                extraType = dailyChart.getExtraType();
                break;
            case 1:
                adjustType = weeklyChart.getAdjustType();
                extraType = weeklyChart.getExtraType();
                break;
            case 2:
                adjustType = monthlyChart.getAdjustType();
                extraType = monthlyChart.getExtraType();
            default:
                break;
        }
    }

    /**
     * Must run after klineType has been switched, so the saved settings land on the new chart.
     */
    private void applyAdjustState() {
        switch (klineType) {
            case 0:
                dailyChart.setAdjustType(adjustType);
                dailyChart.setExtraType(extraType);
                break;
            case 1:
                weeklyChart.setAdjustType(adjustType);
                weeklyChart.setExtraType(extraType);
                break;
            case 2:
                monthlyChart.setAdjustType(adjustType);
                monthlyChart.setExtraType(extraType);
            default:
                break;
        }
    }


    /**
     * Besides showing the current chart, this hides the spinner; a klineType outside 0 to 2 leaves
     * both as they are.
     */
    private void showCurrentChart() {
        if (klineType == 0) {
            dailyChart.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else if (klineType == 1) {
            weeklyChart.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else if (klineType == 2) {
            monthlyChart.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void bindKlineData() {
        // Without candles the charts are left alone and loadState stays where it is.
        if (klineData == null || klineData.size() == 0) {
            return;
        }

        // State 2 means the charts already hold this series, so recomputing the weekly, monthly
        // and adjusted lists would only repeat work.
        if (loadState == 2) {
            // only show cur kline data
            showCurrentChart();
        } else {
            // only process kline once
            // update kline data
            dailyChart.setKLineData(klineData);
            weeklyChart.setKLineData(com.selnolix.qiniu.model.KLineData2.toWeekly(klineData));
            monthlyChart.setKLineData(com.selnolix.qiniu.model.KLineData2.toMonthly(klineData));
            // adjust and show
            com.selnolix.qiniu.model.KLineData2.computeAdjust(klineData);
            ArrayList<com.selnolix.qiniu.model.KLineData2> forwardList = com.selnolix.qiniu.model.KLineData2.toForwardAdjusted(klineData);
            ArrayList<com.selnolix.qiniu.model.KLineData2> backwardList = com.selnolix.qiniu.model.KLineData2.toBackwardAdjusted(klineData);

            dailyChart.setForwardData(forwardList);
            weeklyChart.setForwardData(com.selnolix.qiniu.model.KLineData2.toWeekly(forwardList));
            monthlyChart.setForwardData(com.selnolix.qiniu.model.KLineData2.toMonthly(forwardList));
            dailyChart.setBackwardData(backwardList);
            weeklyChart.setBackwardData(com.selnolix.qiniu.model.KLineData2.toWeekly(backwardList));
            monthlyChart.setBackwardData(com.selnolix.qiniu.model.KLineData2.toMonthly(backwardList));

            showCurrentChart();

            // update loadingState
            loadState = 2;
        }
    }

    /**
     * The spinner stays up until a handler path or the offline branch hides it.
     */
    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        refreshFromNetwork();
    }

    /**
     * Shows the moving averages of the latest candle on the visible chart; if that chart has no
     * last item, the labels keep their old text.
     */
    private void updateMaFromLast() {
        com.selnolix.qiniu.model.KLineData2 info = null;

        switch (klineType) {
            case 0:
                info = dailyChart.getLastItem();
                break;
            case 1:
                info = weeklyChart.getLastItem();
                break;
            case 2:
                info = monthlyChart.getLastItem();
            default:
                break;
        }

        if (info != null) {
            updateMaLabels(info);
        }
    }

    /**
     * An empty batch keeps the existing series; state 0 is set only when there is still nothing to
     * show, so a later bind starts from scratch.
     */
    private void onFetchedKline() {
        if (fetchedKlineData == null || fetchedKlineData.size() == 0) {
            if (klineData == null || klineData.size() == 0) {
                loadState = 0;
            }
            // Posting a refresh when a stored series exists rebuilds the charts, because loadState
            // is still 1 from the fetch.
            messageHandler.sendEmptyMessage(MSG_REFRESH);
            loadingView.setVisibility(View.GONE);
            stopRefresh();
            return;
        }

        // With no cached series the batch is used as is; otherwise KLineData2.merge combines old
        // and new candles.
        if (klineData == null) {
            klineData = fetchedKlineData;
        } else {
            // merge two array lists
            klineData = com.selnolix.qiniu.model.KLineData2.merge(klineData, fetchedKlineData);
        }

        // The merged series is serialized and written back to the same table loadLocalKline reads,
        // keyed by code and tagged with the last candle's time.
        byte[] data = com.selnolix.qiniu.model.KLineData2.toBytes(klineData);
        // save data to local
        if (!isStock) {
            KLineTable mKLineTable = new KLineTable(context);
            mKLineTable.save(stockCode, data, klineData.get(klineData.size() - 1).getTime());
            mKLineTable.close();
        } else {
            StockKLineTable mKLineTable = new StockKLineTable(context);
            mKLineTable.save(stockCode, data, klineData.get(klineData.size() - 1).getTime());
            mKLineTable.close();

        }

        loadingView.setVisibility(View.GONE);
        stopRefresh();

        // loadState is 1 here, so this is a full rebind that ends in state 2.
        bindKlineData();
        updateMaFromLast();
    }

    /**
     * Puts the realtime index data into the header rows.
     */
    private void showIndexList() {
        klineAdapter.setIndexInfo(indexInfo);
        klineAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the realtime trade data into the header rows.
     */
    private void showTradeList() {
        klineAdapter.setStockInfo(tradeInfo);
        klineAdapter.notifyDataSetChanged();
    }

    private void fetchHistoryKline() {
        // A second request while one is in flight only clears the spinners; this guards repeat
        // pulls and cycle changes.
        if (loadState == 1) {
            // history k-line is already loading
            stopRefresh();
            loadingView.setVisibility(View.GONE);
            return;
        }

        loadState = 1;
        // Fixed end bound of the request; only the start moves, with lastTimestamp.
        long endTime = 32500886400000L;

        requester.requestKLine(stockCode, 1, dataType, lastTimestamp, endTime, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorString) {
                Logger2.debug(TAG, "errorCode:" + errorCode + ",errorString:" + errorString);
                messageHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                // Setting state 2 on failure lets the next fetch run; a later bind only reveals
                // the chart.
                loadState = 2;
            }

            @Override
            public void onSuccess(Object object) {
                Logger2.info(TAG, "kline onDataFinish:" + object);
                // The parsed batch is handed over through a field, and onFetchedKline handles a
                // null or empty result.
                fetchedKlineData = com.selnolix.qiniu.model.KLineData2.fromResponse(object, context);
                messageHandler.sendEmptyMessage(MSG_KLINE_FETCHED);
            }
        });
    }

    /**
     * Offline, a toast is shown and the spinners stop. No realtime or history request is made.
     */
    private void refreshFromNetwork() {
        // The realtime request comes first; its success and failure handlers both chain into
        // fetchHistoryKline through messageHandler.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // get realtime
            if (isStock) {
                requester.requestTradeInfo(stockCode, new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ErrorUtil.showError(context, errorCode);
                        messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                    }

                    @Override
                    public void onSuccess(Object object) {

                        // Updating the existing object in place keeps the instance the adapter and
                        // onRelease use; a new object is adopted only when none is cached.
                        if (tradeInfo != null) {
                            tradeInfo.update((com.selnolix.qiniu.model.StockTradeInfo) object);
                        } else {
                            tradeInfo = (com.selnolix.qiniu.model.StockTradeInfo) object;
                        }

                        messageHandler.sendEmptyMessage(MSG_TRADE_UPDATED);
                    }
                });
            } else {
                requester.requestIndexInfo(stockCode, new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ErrorUtil.showError(context, errorCode);
                        // The history fetch still follows a failed realtime request, so the charts
                        // can refresh without a quote.
                        messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                    }

                    @Override
                    public void onSuccess(Object object) {

                        if (indexInfo != null) {
                            indexInfo.update((com.selnolix.qiniu.model.StockIndex) object);
                        } else {
                            indexInfo = (com.selnolix.qiniu.model.StockIndex) object;
                        }

                        messageHandler.sendEmptyMessage(MSG_INDEX_UPDATED);
                    }
                });
            }
        } else {
            // Offline, only the spinners are cleared; loadState and the cached data stay as they
            // are.
            Toast.makeText(context, getResources().getString(R.string.network_unconnected), Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
            stopRefresh();
        }
    }

    /**
     * Shows one candle's values in the header rows while a chart is touched.
     */
    public void setKlineInfo(com.selnolix.qiniu.model.KLineData2 info) {
        klineAdapter.setDetailInfo(info);
        klineAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the header rows with index data; onRelease uses it to restore the realtime view.
     */
    public void setIndexInfo(com.selnolix.qiniu.model.StockIndex info) {
        klineAdapter.setIndexInfo(info);
        klineAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the header rows with trade data; loadData and onRelease use it too.
     */
    public void setTradeInfo(com.selnolix.qiniu.model.StockTradeInfo info) {
        klineAdapter.setStockInfo(info);
        klineAdapter.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    // event handlers
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        super.onPause();

        // A dialog left open would keep its window while the fragment is paused.
        if (indicatorDialog != null) {
            indicatorDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the cycle activity opened from the mode label; a null intent means no
        // choice was returned.
        if (requestCode == 0) {
            if (data != null) {

                // request data on net
                if (!isStock) {
                    // An index can change only its cycle; a missing extra is read as 0, the daily
                    // cycle.
                    int curKlineType = data.getIntExtra(
                            "intent_flag_cycle",
                            0);
                    if (klineType != curKlineType) {
                        hideChart(klineType);
                        // Saves the old chart's settings before klineType moves, so
                        // applyAdjustState can put them on the new chart.
                        saveAdjustState();
                        klineType = curKlineType;
                        // Starts a new realtime-then-history round for the new cycle while the new
                        // chart is set up below.
                        startLoading();
                        applyAdjustState();
                       showChart(klineType);
                    }
                } else {
                    int curKlineType = data.getIntExtra(
                            "intent_flag_cycle",
                            0);
                    int curAdjustType = data.getIntExtra(
                            "intent_flag_ex",
                            0);
                    if (klineType != curKlineType || adjustType != curAdjustType) {
                        hideChart(klineType);

                        // adjustType is overwritten only after saveAdjustState, which would
                        // otherwise replace the value just returned with the old chart's.
                        saveAdjustState();
                        klineType = curKlineType;
                        adjustType = curAdjustType;

                        startLoading();
                        applyAdjustState();
                        showChart(klineType);
                    }
                }

            }
        } else if (requestCode == 1) {
            if (data != null) {
                // Request code 1 is the technical activity; -1 means no indicator was returned,
                // and choosing the current one does nothing.
                int curTechnical = data.getIntExtra(
                        "intent_flag_technical", -1);
                // show diffrent index
                if (curTechnical != -1 && curTechnical != extraType) {

                    hideChart(klineType);
                    saveAdjustState();
                    // Set after saveAdjustState for the same reason as adjustType: the save would
                    // otherwise overwrite the new choice.
                    extraType = curTechnical;

                    startLoading();
                    applyAdjustState();

                    showChart(klineType);

                    // Only the visible chart redraws its technical indicator.
                    if (klineType == 0) {
                        dailyChart.refreshTechnical();
                    } else if (klineType == 1) {
                        weeklyChart.refreshTechnical();
                    } else if (klineType == 2){
                        monthlyChart.refreshTechnical();
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // handler value
    ///////////////////////////////////////////////////////////////////////////
    private final int MSG_REFRESH = 0;
    /**
     * Message codes for messageHandler; each network callback posts one of them so the matching
     * view work runs in handleMessage.
     */
    private final int MSG_HIDE_LOADING = 1;
    private final int MSG_KLINE_FETCHED = 2;// update kline
    private final int MSG_TRADE_UPDATED = 3;// update trade
    private final int MSG_INDEX_UPDATED = 4;// update index
    private final int MSG_REQUEST_FAILED = 5;// request failed
    private final int MSG_DETAIL_UPDATED = 6;

    ///////////////////////////////////////////////////////////////////////////
    // message handler
    ///////////////////////////////////////////////////////////////////////////
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DETAIL_UPDATED:
                    // The detail can arrive after the dialog has closed, and then it is only kept
                    // in stockDetail.
                    if (indicatorDialog != null && indicatorDialog.isShowing()) {
                        indicatorDialog.setQuoteDetail(stockDetail);
                    }
                    break;
                // Binding is followed by a label refresh, so the moving averages match the latest
                // candle.
                case MSG_REFRESH:
                    bindKlineData();
                    updateMaFromLast();
                    break;
                case MSG_HIDE_LOADING:
                    loadingView.setVisibility(View.GONE);
                    stopRefresh();
                    break;
                case MSG_KLINE_FETCHED:
                    onFetchedKline();
                    break;
                case MSG_TRADE_UPDATED:
                    // History is fetched only after the header shows fresh data, which orders the
                    // two requests.
                    showTradeList();
                    fetchHistoryKline();
                    break;
                case MSG_INDEX_UPDATED:
                    showIndexList();
                    fetchHistoryKline();
                    break;
                case MSG_REQUEST_FAILED:
                    // A failed realtime request still moves on to history.
                    fetchHistoryKline();
                    break;

                default:
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // sub classes
    ///////////////////////////////////////////////////////////////////////////
    class DialogActionListener implements PopupDialog.DialogCallback {
    }

    /**
     * One instance per chart; chartType 0, 1 or 2 picks which chart answers getItem.
     */
    class ChartTouchListener implements ChartTouchCallback {
        private int chartType;

        ChartTouchListener(int type) {
            chartType = type;
        }

        @Override
        public void onTouch(int no) {

            // Looks up the touched candle; a null item means the touch hit no candle and is
            // ignored.
            com.selnolix.qiniu.model.KLineData2 info = null;
            switch (chartType) {
                case 0:
                    info = dailyChart.getItem(no);
                    break;
                case 1:
                    info = weeklyChart.getItem(no);
                    break;
                case 2:
                    info = monthlyChart.getItem(no);
                default:
                    break;
            }

            if (info == null) {
                return;
            }

            // Stops the list from scrolling while a finger is on a chart, so the drag moves the
            // crosshair and not the list.
            listView.setNoScroll(true);
            if (touchListener != null) {
                touchListener.onTouch(no);
            }

            // Replaces the realtime header with the touched candle until onRelease restores it.
            setKlineInfo(info);
            updateMaLabels(info);
        }

        @Override
        public void onRelease() {
            // Gives scrolling back to the list and restores the header to the realtime trade or
            // index data, then shows the last candle's averages.
            listView.setNoScroll(false);
            if (touchListener != null) {
                touchListener.onRelease();
            }

            if (isStock != false) {
                setTradeInfo(tradeInfo);
            } else {
                setIndexInfo(indexInfo);
            }
            updateMaFromLast();

        }

        @Override
        public void onMove(int no) {
            // Same lookup as onTouch; moves are not forwarded to touchListener.
            com.selnolix.qiniu.model.KLineData2 info = null;
            switch (chartType) {
                case 0:
                    info = dailyChart.getItem(no);
                    break;
                case 1:
                    info = weeklyChart.getItem(no);
                    break;
                case 2:
                    info = monthlyChart.getItem(no);
                default:
                    break;
            }

            if (info == null) {
                return;
            }

            listView.setNoScroll(true);

            setKlineInfo(info);
            updateMaLabels(info);
        }

        @Override
        public void onTechnicalClick() {
            // Saves first so extraType holds the current chart's indicator, which the activity
            // receives; the reply comes back with request code 1.
            Intent intent = new Intent(context, LiveKLineTechnicalActivity.class);
            saveAdjustState();
            intent.putExtra("intent_flag_technical", extraType);
            intent.putExtra("intent_flag_is_live", liveArgs);
            startActivityForResult(intent, 1);
        }
    }
}
