/*
 * Backs an index detail screen: a fixed index summary row, one chart row, a tab bar for choosing
 * rising or falling stocks, then one row per stock in the supplied list. The single StockChartView
 * is built in the constructor and wired to a data provider. That provider serves minute data and
 * K-line data from local tables first, then asks StockClient for newer points and caches the
 * results. Tapping the chart opens a detail activity, and tapping a tab reports its type to the
 * TabSelectListener. scheduleRefresh posts a delayed message that makes the handler refresh the
 * chart.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chart.ChartDataProvider;
import com.selnolix.qiniu.chart.IndexDataListener;
import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.chart.StockDataCallback;
import com.selnolix.qiniu.db.table.IndexMinuteTable;
import com.selnolix.qiniu.db.table.KLineTable;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.stock.StockChartDetailActivity;
import com.selnolix.qiniu.ui.stock.StockIndexView;
import com.selnolix.qiniu.view.ChartClickListener;
import com.selnolix.qiniu.view.StockChartView;
import com.selnolix.qiniu.view.StockTextView;
import com.selnolix.qiniu.view.TabButton;

import java.util.ArrayList;
import java.util.List;

/**
 *  指数详情的Adapter
 */
public class StockDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stocks shown after the three fixed rows; the caller's list is used directly.
     */
    private List<StockTradeInfo> stockList;
    private StockClient stockClient;
    /** chart*/
    private StockChartView chartView;
    /**
     * K-line points last loaded. They are set from the cache in loadKLine, merged with or replaced
     * by response data, and kept between calls.
     */
    private ArrayList<KLineData2> klineData;
    /** 指数 */
    private StockIndex stockIndex;
    /**
     * Taken once from stockIndex at construction. It keys both local tables, the network requests
     * and the detail activity extras.
     */
    private String stockId;
    private String stockName;
    /**
     * May be null; tab clicks check it before notifying.
     */
    private TabSelectListener tabListener;

    public StockDetailAdapter(Context context, StockClient stockClient, StockIndex stockIndex,
                              List<StockTradeInfo> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stockList = list;
        this.stockIndex = stockIndex;
        this.stockId = stockIndex.getCode();
        this.stockName = stockIndex.getName();
        this.stockClient = stockClient;

        // One chart instance lives as long as the adapter, and the same view is handed out for the
        // chart row every time.
        chartView = new StockChartView(context);
        setupChart(chartView);

    }

    @Override
    public int getCount() {
        int dataLen = stockList.size();
        // Three fixed rows come before the stock rows, so 10 stocks give 13 rows.
        return 3 + dataLen;
    }

    @Override
    public Object getItem(int position) {
        // Positions 0 to 2 are the fixed rows and have no item; position 3 is stockList item 0.
        return position > 2 ? stockList.get(position - 3) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One type per row kind: summary 0, chart 1, tab bar 2, stock 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1; // Chartview
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2) {
            type = 2;
        } else {
            type = 3;
        }

        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        // The fixed rows never take clicks. Stock rows use BaseAdapter's default, which is true.
        if (position < 3) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }


    /**
     * 安排下次chartview刷新
     *
     */
    public void scheduleRefresh() {
        // Each call queues its own message, so chartView.refresh runs once per call, one second
        // later, on the handler's thread.
        handler.sendEmptyMessageDelayed(1, 1000);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                //指数信息
                if (convertView == null) {
                    // The summary view is rebound to stockIndex each time getView runs for this
                    // row.
                    convertView = new StockIndexView(context);
                }
                StockIndexView stockIndexView = (StockIndexView) convertView;
                stockIndexView.setStockIndex(stockIndex);
                break;
            case 1:
                //chartView
                if (convertView == null) {
                    // Only position 1 has this type, so any recycled view for it is this same
                    // chart.
                    convertView = chartView;
                }

                break;
            case 2:
                //涨幅，跌幅
                if (convertView == null) {
                    TabHolder viewHolder = new TabHolder();
                    convertView = inflater.inflate(R.layout.list_item_stock_index_detail_more_info_title, null);
                    viewHolder.upTab = (TabButton) convertView.findViewById(R.id.stock_led_up_list);
                    viewHolder.downTab = (TabButton) convertView.findViewById(R.id.stock_led_down_list);
                    // A newly built tab bar starts with the up tab selected and disabled. A
                    // recycled bar is returned as it is and keeps whichever tab was last chosen.
                    viewHolder.upTab.setSelected(true);
                    viewHolder.upTab.setEnabled(false);
                    // Both listeners share one holder, so a click on either tab can reset both.
                    viewHolder.upTab.setOnClickListener(new TabClickListener(viewHolder));
                    viewHolder.downTab.setOnClickListener(new TabClickListener(viewHolder));

                }
                break;
            case 3:
                // 涨幅跌幅列表
                if (convertView == null) {
                    TradeInfoHolder tradeInfoHolder = new TradeInfoHolder();
                    convertView = inflater.inflate(R.layout.list_item_stock_favorite, null);
                    tradeInfoHolder.name = (TextView) convertView.findViewById(R.id.stock_name);
                    tradeInfoHolder.code = (TextView) convertView.findViewById(R.id.stock_code);
                    tradeInfoHolder.price = (StockTextView) convertView.findViewById(R.id.stock_price);
                    tradeInfoHolder.percent = (StockTextView) convertView.findViewById(R.id.stock_percent);
                    tradeInfoHolder.suspendedText = (TextView) convertView.findViewById(R.id.stock_trade_suspended);

                    convertView.setTag(tradeInfoHolder);
                }
                final TradeInfoHolder tradeinfoHolder = (TradeInfoHolder) convertView.getTag();
                StockTradeInfo tradeinfo = (StockTradeInfo) getItem(position);


                if (tradeinfo != null) {

                    tradeinfoHolder.name.setText(tradeinfo.getName());
                    tradeinfoHolder.code.setText(tradeinfo.getCode());

                    // A suspended stock hides its percent, shows the suspended label and draws the
                    // price in black instead of applying rise info.
                    if (tradeinfo.isSuspended()) {
                        tradeinfoHolder.percent.setVisibility(View.GONE);
                        tradeinfoHolder.suspendedText.setVisibility(View.VISIBLE);
                        tradeinfoHolder.price.setTextColor(Color.BLACK);
                    } else {
                        tradeinfoHolder.percent.setVisibility(View.VISIBLE);
                        tradeinfoHolder.suspendedText.setVisibility(View.GONE);

                        tradeinfoHolder.percent.setRiseInfo(tradeinfo.getRiseInfo());
                        tradeinfoHolder.price.setRiseInfo(tradeinfo.getRiseInfo());
                    }

                    // Price and percent text are set in both cases, including when percent is
                    // hidden.
                    tradeinfoHolder.price.setText(tradeinfo.getPrice());
                    tradeinfoHolder.percent.setText(tradeinfo.getPercent());
                }

                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * 设置 Tab 切换监听
     *
     */
    public void setTabListener(TabSelectListener listener) {
        this.tabListener = listener;
    }

    class TradeInfoHolder {
        TextView name;
        TextView code;
        StockTextView price;
        StockTextView percent;
        TextView suspendedText;
    }

    private class TabHolder {
        TabButton upTab;
        TabButton downTab;
    }

    /**
     * Handles clicks on either tab of the tab bar.
     */
    private class TabClickListener implements View.OnClickListener {
        TabHolder holder;

        public TabClickListener(TabHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Both tabs are reset, then the clicked one is marked selected and disabled, so
            // another tap on the current tab does nothing.
            holder.downTab.setEnabled(true);
            holder.downTab.setSelected(false);
            holder.upTab.setEnabled(true);
            holder.upTab.setSelected(false);

            v.setEnabled(false);
            v.setSelected(true);

            // The up tab reports 0; any other view reports 1.
            int type = 1;
            if (v.getId() == R.id.stock_led_up_list) {
                type = 0;
            }


            if (tabListener != null) {
                tabListener.onTabSelected(type);
            }
        }

    }

    private void setupChart(StockChartView chartView) {
        // A chart click opens the detail screen with the line type the chart reports.
        chartView.setOnClickChartListener(new ChartClickListener() {

            @Override
            public void onChartClick(int type) {
                openDetail(type);
            }
        });
        // Minute and K-line requests go to the local loaders. Index data requests are ignored, so
        // their listener is never called.
        ChartDataProvider sTool = new ChartDataProvider() {

            @Override
            public void requestMinuteData(StockDataCallback listener) {
                loadTimeline(listener);
            }

            @Override
            public void requestKLineData(IndexLoadListener listener) {
                loadKLine(listener);
            }

            @Override
            public void requestIndexData(IndexDataListener listener) {

            }
        };
        chartView.setStock(stockId, stockName, false, sTool);
    }

    private void openDetail(int type) {
        // The detail activity receives the line type, isStock false, and the stock id and name as
        // extras.
        Intent intent = new Intent(context, StockChartDetailActivity.class);
        intent.putExtra("lineType", type);
        intent.putExtra("isStock", false);
        intent.putExtra("stockId", stockId);
        intent.putExtra("stockName", stockName);
        context.startActivity(intent);
    }

    /**
     * Cached minute data is delivered first. The time of its last point becomes lastTime, so the
     * request asks only for newer data; with no cache, lastTime stays 0. A failure is reported
     * through onNoData, which leaves whatever the cache delivered.
     */
    private void loadTimeline(final StockDataCallback listener) {
        long lastTime = 0;
        IndexMinuteTable indexMinuteTable = new IndexMinuteTable(context);
        byte[] buffer = indexMinuteTable.read(stockId);

        if (buffer != null && buffer.length > 0) {
            ArrayList<KLineData> stockDatas = KLineData.fromBytes(buffer);
            if (stockDatas != null && stockDatas.size() > 0) {
                listener.onDataLoaded(stockDatas);
                lastTime = stockDatas.get(stockDatas.size() - 1).getTime();

            }
        }
        // Reading finishes and the table is closed before the network request is made.
        indexMinuteTable.close();

        stockClient.requestMinuteData(stockId, 1, lastTime, new ResponseCallback() {

            @Override
            public void onFailure(int code, String message) {
                listener.onNoData();
            }

            @Override
            public void onSuccess(Object object) {
                // The same constant is passed to parsing and to save. The saved bytes come from
                // this response's points alone, not merged with the cached ones.
                ArrayList<KLineData> datas = KLineData.fromResponse(object, false, 99999999999999L);
                // An empty or unparsable response is reported as no data, even when cached points
                // were already delivered.
                if (datas != null && datas.size() != 0) {
                    listener.onDataLoaded(datas);
                    IndexMinuteTable minuteTable = new IndexMinuteTable(context);
                    minuteTable.save(stockId, KLineData.toBytes(datas), 99999999999999L);
                    minuteTable.close();
                } else {
                    listener.onNoData();
                }
            }

        });

    }

    /**
     * Delivers cached K-line points first, then requests points from the newest cached time
     * onward, or from 1 with no cache. It merges the response into klineData, delivers the result
     * and writes it back keyed with the newest point's time.
     */
    public void loadKLine(final IndexLoadListener listener) {
        long startdate = 1;
        KLineTable mKLineTable = new KLineTable(context);
        byte[] buffer = mKLineTable.read(stockId);
        // The table is closed right after reading and reopened in the response callback for
        // saving.
        mKLineTable.close();
        if (buffer != null && buffer.length > 0) {
            klineData = KLineData2.fromBytes(buffer, context);
            // The newest cached point's time becomes the request start.
            startdate = klineData.get(klineData.size() - 1).getTime();
            // Only this delivery checks listener for null. Both response paths call it directly,
            // so callers that expect a response must pass a listener.
            if (listener != null) {
                listener.onLoaded(klineData);
            }
        }

        int type = 1;

        int fq = 1;
        long enddate = 32500886400000L;

        stockClient.requestKLine(stockId, type, fq, startdate, enddate, new ResponseCallback() {

            @Override
            public void onFailure(int code, String message) {
                listener.onFailed();
            }

            @Override
            public void onSuccess(Object object) {

                ArrayList<KLineData2> dataLines = KLineData2.fromResponse(object, context);
                if (dataLines != null && dataLines.size() != 0) {
                    if (klineData != null) {
                        // KLineData2.merge combines cached and new points. The merged list
                        // replaces klineData and is what gets delivered and saved.
                        klineData = KLineData2.merge(klineData, dataLines);
                    } else {
                        klineData = dataLines;
                    }
                    listener.onLoaded(klineData);

                    byte[] buffer = KLineData2.toBytes(klineData);
                    KLineTable mKLineTable = new KLineTable(context);
                    // The time stored with the data is that of the last point of the merged list.
                    mKLineTable.save(stockId, buffer, klineData.get(klineData.size() - 1).getTime());
                    mKLineTable.close();

                } else {
                    // With nothing new, the current klineData is delivered again; it is null when
                    // there was no cache either.
                    listener.onLoaded(klineData);

                }

            }

        });

    }

    /**
     * 选中Tab
     *
     */
    public interface TabSelectListener {
        /**
         * 0表示上涨 1表示下跌
         *
         */
        public void onTabSelected(int type);
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the adapter, and that thread needs a Looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from scheduleRefresh; any other code is ignored.
            switch (msg.what) {

                case 1:
                    if (chartView != null) {
                        chartView.refresh();
                    }
                    break;

                default:
                    break;
            }

        }
    };
}
