/*
 * Shows one topic's stocks in a paged pull-to-refresh list, under a header that charts the topic's
 * gain against an index series. onCreateView builds the views once and calls refresh, which resets
 * the offset and loads pages of 20 through TopicDataManager. onResume separately loads the gain
 * records into gainModel. When there are at least two records, loadGainData reads the cached index
 * k-lines and fetches newer ones, and computeGains turns them into index gains on matching days.
 * computeGains then posts message 1 to GainHandler, which fills in the header's today's-gain text
 * and chart.
 */
package com.selnolix.qiniu.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.topic.GainModel;
import com.selnolix.qiniu.model.history.GainRecord;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.adapter.FavoriteStockAdapter;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.net.TopicDataManager;
import com.selnolix.qiniu.db.table.KLineTable;
import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.gain.GainGraphView;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.live.LiveAnchorLectureActivity;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TopicDetailFragment extends BaseFragment {

    private static final String TAG = TopicDetailLogTag.class.getSimpleName();

    private FavoriteStockAdapter adapter;

    private List<StockTradeInfo> items;

    private Context context;

    private XListView listView;

    private LayoutInflater inflater;

    private TopicDetailActivity activity;

    private View rootView;

    /**
     * Number of stocks already loaded. It is the start of the next page, and resetPaging sets it
     * back to 0 so the next successful load replaces the list.
     */
    private int offset = 0;

    private String topicId;
    
    private int days;

    private TopicDataManager dataManager;
    
    private GainModel gainModel;
    
    private ProgressBar loadingBar;
    
    private TextView todayGainText;
    
    private TextView daysText;
    
    private GainGraphView gainGraph;
    
    private View lineLayout;
    
    private View noDataView;
    
    /**
     * Index k-lines from the local cache, merged with newly fetched ones. computeGains reads this
     * field; it stays null when neither the cache nor the request gave any lines.
     */
    private ArrayList<KLineData2> indexLines;
    
    private StockClient indexLoader;
    
    private GainHandler handler;
    
    private LiveInfo liveInfo;

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is recreated. It must be detached from its old
        // parent before it is returned, because a view can have only one parent, and the data is
        // then loaded again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            refresh();
            return rootView;
        }
        rootView = aInflater.inflate(R.layout.fragment_quotations_content, null);
        activity = (TopicDetailActivity) getActivity();
        this.context = activity;
        this.dataManager = TopicDataManager.getInstance(context);
        // inflater is set here, before setupViews, because addGainHeader inflates the header with
        // it.
        this.inflater = getLayoutInflater(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.topicId = bundle.getString("intent_flag_topic_id");
            this.days = bundle.getInt("intent_flag_topic_days", 0);
            this.liveInfo = (LiveInfo) bundle.getSerializable("intent_flag_is_live");
        }
        // setupViews must run before refresh, because refresh shows loadingBar, which setupViews
        // looks up.
        setupViews(rootView);
        refresh();
        return rootView;
    }

    private void setupViews(final View aView) {
        context = getActivity();
        indexLoader = new StockClient(context);
        // The handler is created on the thread running onCreateView, so the header updates that
        // computeGains posts to it run on that thread.
        handler = new GainHandler(this);
        loadingBar = (ProgressBar) aView.findViewById(R.id.content_loading);
        listView = (XListView) aView.findViewById(R.id.quotations_content_list);
        // Load-more starts off and is turned on only after loadQuotes receives a full page of 20.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                resetPaging();
            }

            @Override
            public void onLoadMore() {
                loadQuotes();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are header rows, one of them the gain header from
                // addGainHeader, so list position 2 maps to adapter item 0.
                if (position > 1) {// 起始位置
                    StockTradeInfo stock = (StockTradeInfo) adapter.getItem(position - 2);// 应由header2开始
                    if (stock != null) {
                        if (liveInfo == null) {  //普通话题详情页
                            Intent intent = new Intent(context, StockTradeDetailActivity.class);
                            intent.putExtra("intent_flag_stockname", stock.getName());
                            intent.putExtra("intent_flag_stockcode", stock.getCode());
                            startActivity(intent);
                        } else {  //直播接收端
                            // In the live case the shared liveInfo is changed in place to carry
                            // this stock. It is then passed to the lecture screen under the same
                            // serializable extra key it arrived under.
                            Intent intent = new Intent(context, LiveAnchorLectureActivity.class);
                            if (liveInfo != null) {
                                Bundle bundle = new Bundle();
                                liveInfo.setStock(true);
                                liveInfo.setStockCode(stock.getCode());
                                liveInfo.setStockName(stock.getName());
                                bundle.putSerializable("intent_flag_is_live", liveInfo);
                                intent.putExtras(bundle);
                            }
                            context.startActivity(intent);
                        }
                    }
                }

            }
        });
        // The list stays hidden until the first successful page load makes it visible.
        listView.setVisibility(View.GONE);

        items = new ArrayList<StockTradeInfo>();
        adapter = new FavoriteStockAdapter(context, items);
        listView.setAdapter(adapter);
        addGainHeader();
    }
    
    private void addGainHeader() {
        View headerView = inflater.inflate(R.layout.list_item_topic_detail_gain, null);
        gainGraph = (GainGraphView) headerView.findViewById(R.id.view_gain_line);
        lineLayout = headerView.findViewById(R.id.layout_line);
        noDataView = headerView.findViewById(R.id.tv_no_data);
        todayGainText = (TextView) headerView.findViewById(R.id.tv_today_gain);
        daysText = (TextView) headerView.findViewById(R.id.tv_days);
        // Only 0, 5, 20 and 60 have their own label; any other days value shows the same label as
        // 0.
        switch (days) {
        case 0:
            daysText.setText(R.string.cur_topic_today_percent);
            break;
        case 5:
            daysText.setText(R.string.cur_topic_5days_percent);
            break;
        case 20:
            daysText.setText(R.string.cur_topic_20days_percent);
            break;
        case 60:
            daysText.setText(R.string.cur_topic_60days_percent);
            break;
        default:
            daysText.setText(R.string.cur_topic_today_percent);
            break;
        }
        listView.addHeaderView(headerView);
    }

    /**
     * A fresh GainModel is made on each refresh and onResume parses into it, so onCreateView,
     * which calls refresh, must run before onResume.
     */
    private void refresh() {
        gainModel = new GainModel();
        loadingBar.setVisibility(View.VISIBLE);
        dataManager = TopicDataManager.getInstance(context);
        resetPaging();
    }

    private void resetPaging() {
        offset = 0;
        loadQuotes();
    }

    private void loadQuotes() {
        // Requests 20 stocks starting at offset. Both callbacks end the list's refresh and
        // load-more states through stopLoading.
        dataManager.loadTopicStocks(topicId, offset, 20, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                int receivedSize = 0;
                stopLoading();
                loadingBar.setVisibility(View.GONE);
                if (data != null) {
                    // An offset of 0 means a refresh or the first load, so the old rows are
                    // dropped; otherwise the page is appended.
                    if (offset == 0) {
                        items.clear();
                    }
                    @SuppressWarnings("unchecked")
                    List<StockTradeInfo> quotes = (List<StockTradeInfo>) data;
                    // Only this page is sorted, by StockTradeInfo's natural order; rows from
                    // earlier pages keep their place.
                    Collections.sort(quotes);
                    receivedSize = quotes.size();
                    items.addAll(quotes);
                    listView.setVisibility(View.VISIBLE);
                }
                // A short page ends paging. Example: a first page of 20 rows gives offset 20 and
                // turns load-more on; a following page of 7 gives offset 27 and turns it off. Null
                // data counts as 0 rows and leaves offset unchanged.
                if (receivedSize < 20) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                offset += receivedSize;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int error, String description) {
                listView.setPullLoadEnable(false);
                stopLoading();
            }
        });
    }

    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart(TAG);
        loadingBar.setVisibility(View.VISIBLE);
        // Gain records for topicId over days are reloaded on every resume. The chart is computed
        // only when there are at least two records; otherwise the header keeps what it already
        // shows.
        dataManager.loadTopicGain(topicId, days, new ResponseCallback() {
            
            @Override
            public void onSuccess(Object data) {
                gainModel.parse((JSONObject)data, days);
                if (gainModel.getGains() != null && gainModel.getGains().size() > 1) {
                    loadGainData();
                }
                loadingBar.setVisibility(View.GONE);
            }
            
            @Override
            public void onFailure(int error, String description) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
    }
    
    public void loadIndexLines(final IndexLoadListener listener) {
        // When no cached lines exist, from stays 1, and the request uses 1 as its start time
        // instead of the newest cached time.
        long from = 1;
        KLineTable mKLineTable = new KLineTable(context);
        byte[] data = mKLineTable.read("399300");
        mKLineTable.close();
        // Cached lines are handed to the listener at once. The listener can therefore be called
        // twice: here, and again when the request finishes.
        if (data != null && data.length > 0) {
            indexLines = KLineData2.fromBytes(data, context);
            from = indexLines.get(indexLines.size() - 1).getTime();// 数据最新时间
            if (listener != null) {
                listener.onLoaded(indexLines);
            }
        }
        long to = 32500886400000L;
        // Asks for lines from the newest cached time up to the fixed end time. New lines are
        // merged with the cached ones and written back together with the newest line's time, so
        // the next call starts from there.
        indexLoader.requestKLine("399300", 1, 1, from, to, new ResponseCallback() {

            @Override
            public void onFailure(int error, String description) {
                listener.onFailed();
            }

            @Override
            public void onSuccess(Object data) {
                ArrayList<KLineData2> lines = KLineData2.fromResponse(data, context);
                if (lines != null && lines.size() != 0) {
                    if (indexLines != null) {
                        indexLines = KLineData2.merge(indexLines, lines);
                    } else {
                        indexLines = lines;
                    }
                    listener.onLoaded(indexLines);
                    byte[] linesData = KLineData2.toBytes(indexLines);
                    // 存储最新的指数
                    KLineTable mKLineTable = new KLineTable(context);
                    mKLineTable.save("399300", linesData, indexLines.get(indexLines.size() - 1).getTime());
                    mKLineTable.close();
                } else {
                    // With nothing new, the listener still gets the current lines, which are null
                    // if the cache was empty too.
                    listener.onLoaded(indexLines);
                }
            }
        });
    }

    /**
     * Both outcomes lead to computeGains. It works on the indexLines field rather than on the
     * listener argument, and skips the index part when that field is null.
     */
    private void loadGainData() {
        // 沪深300对应计算日
        loadIndexLines(new IndexLoadListener(){

            @Override
            public void onLoaded(ArrayList<KLineData2> klineData) {
                computeGains();
            }

            @Override
            public void onFailed() {
                computeGains();
            }});
    }
    
    /**
     * Builds one index gain per gain record, relative to the earliest matched index close. Gain
     * records are walked from the newest down to index 1, and index lines backward from lastIndex,
     * so each scan resumes just before the previous match.
     */
    private void computeGains() {
        if (indexLines != null) {
            ArrayList<Float> hs300DescClose = new ArrayList<Float>();
            ArrayList<Float> hs300Gains = new ArrayList<Float>();
            int lastIndex = indexLines.size() - 1;
            float close = 0;
            // Example: records on days d0..d3 and index closes d1=100, d2=105, d3=110 give
            // hs300DescClose [110, 105, 100], a base of 100 and index gains [0, 0, 0.05, 0.10].
            // The leading 0 stands for record 0, which this loop never visits.
            for (int i = gainModel.getGains().size() -1 ; i >= 1; i--) {
                long gainTime = gainModel.getGains().get(i).getTime();
                for (int j = lastIndex; j >= 0; j--) {
                    long hsTime = indexLines.get(j).getTime();
                    int compareResult = TimeUtils.compareDay(gainTime, hsTime);
                    if (compareResult == 0) {
                        close = indexLines.get(j).getClosePrice();
                        hs300DescClose.add(close);
                        lastIndex = j - 1;
                        break;
                    } else if (hsTime < gainTime) {
                        if (hs300DescClose.size() > 0) {
                            hs300DescClose.add(close);
                        }
                        break;
                    }
                }
            }
            hs300Gains.add(0f);
            // close holds the last close assigned, which is that of the earliest matched day. When
            // nothing matched it is 0, and every index gain becomes 0.
            float basePrice = close;
            if (basePrice != 0f) {
                for(int i = hs300DescClose.size() -1 ; i >= 0; i--) {
                    hs300Gains.add((hs300DescClose.get(i) - basePrice) / basePrice);
                }
            } else {
                for(int i = hs300DescClose.size() -1 ; i >= 0; i--) {
                    hs300Gains.add(0f);
                }
            }
            gainModel.setIndexGains(hs300Gains);
        }
        // The message is sent even when indexLines is null, so the today's-gain text and the chart
        // still update; in that case this call sets no index gains.
        handler.sendEmptyMessage(1);
    }

    private void drawGainChart(ArrayList<GainRecord> gainRecords) {
        // A line needs at least two points, so with fewer records the no-data view replaces the
        // chart.
        if (gainRecords == null || gainRecords.size() < 2) {
            noDataView.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.GONE);
        } else {
            ArrayList<Float> curCombinationGains = new ArrayList<Float>();
            ArrayList<Long> times = new ArrayList<Long>();
            // Both colors are opaque ARGB values, one for the topic's line and one for the index
            // line.
            int combinationColor = 0xffd70a23;
            int hs300Color = 0xff008ad3;
            for(GainRecord gain : gainRecords) {
                curCombinationGains.add(gain.getGain());
                times.add(gain.getTime());
            }
            lineLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            // The index gains may be null or shorter than the topic gains; GainGraphView receives
            // them as they are.
            gainGraph.setLines(curCombinationGains, combinationColor, gainModel.getIndexGains(), hs300Color, times);
        }
    }
    
    /**
     * Handles message 1 from computeGains. While the referenced fragment is still reachable, it
     * colors and sets the today's-gain text from its value, redraws the chart and refreshes the
     * stock list.
     */
    class GainHandler extends Handler {

        WeakReference<TopicDetailFragment> fragmentRef;

        GainHandler(TopicDetailFragment gainFragment) {
            super();
            fragmentRef = new WeakReference<TopicDetailFragment>(gainFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) {
                return;
            }
            TopicDetailFragment gainFragment = fragmentRef.get();
            if (gainFragment != null) {
                if (msg.what == 1) {
                    int gainValueColor = UserUtil.getGainColor(context, gainModel.getTodayGain());
                    todayGainText.setTextColor(gainValueColor);
                    todayGainText.setText(gainModel.getTodayGainText());
                    drawGainChart(gainModel.getGains());
                    gainFragment.adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
