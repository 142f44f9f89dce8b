/*
 * Shows a quote header list for one stock or index from a live session. Under it is a footer with
 * four tabs (news, topics, summary, finance) and a popup of extra quote detail. When the view is
 * first created, locally stored trade or index data goes into the adapter, and refreshData then
 * requests fresh data; pull-to-refresh repeats that request. Tab clicks and the quote-detail
 * callback post numbered messages to one Handler, which runs the matching loader. The news,
 * summary and finance loaders show cached JSON before any network request. liveMode, taken from
 * the LiveInfo argument, picks trade or index requests throughout.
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
import com.selnolix.qiniu.adapter.common.LiveStockTitleAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.model.QuoteDetail;
import com.selnolix.qiniu.model.StockFinanceInfo;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockSummary;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.stock.StockFinanceView;
import com.selnolix.qiniu.ui.stock.StockNewsView;
import com.selnolix.qiniu.ui.stock.StockSummaryView;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.view.PopupDialog;
import com.selnolix.qiniu.view.TopicTag.StockDetailTopicTagLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStockDetailFragment extends BaseFragment {

    private static final String TAG = LiveStockDetailFragment.class.getSimpleName();

    // view
    private View rootView;
    private XListView listView;
    private LiveStockTitleAdapter adapter;
    private Context context;
    private ProgressBar loadingProgress;
    private PopupDialog popupDialog;

    /**
     * Latest parsed quote detail for the popup. The requestExtraInfo callbacks write it, and the
     * handler reads it when message 5 arrives.
     */
    private QuoteDetail extraInfo;

    // service
    private StockClient dataService;
    private NewsService newsService;
    private FavoriteStore topicTable;

    /**
     * Only one of these two is used per fragment, chosen by liveMode. A successful refresh merges
     * into the existing object through update, so the adapter keeps the same instance.
     */
    private StockTradeInfo stockTradeInfo;
    private StockIndex stockIndexInfo;

    /**
     * Filled in tabIds order by initViews from the footer view, not from rootView.
     */
    private View[] tabViews = new View[4];
    /**
     * The show methods compare this tab's id with their own, so a reply for a tab the user has
     * left is not drawn.
     */
    private View selectedTab;

    /**
     * Status line shared by all tabs. Its tag holds the status code written by setStatusText and
     * read by RetryClickListener.
     */
    private TextView noDataView;
    private ProgressBar extraLoadingProgress;

    private StockNewsView newsView;
    private StockFinanceView financeView;
    private StockSummaryView summaryView;
    private StockDetailTopicTagLayout topicTagLayout;

    /**
     * Index order fixes tab 0 as news, which initViews selects at start.
     */
    private static final int[] tabIds = new int[] { R.id.stock_news, R.id.stock_topic,
            R.id.stock_summary, R.id.stock_finance };

    private TabClickListener tabClickListener = new TabClickListener();

    private List<TopicItem> topics;

    private String stockCode;
    private String stockName;
    private LiveInfo liveInfo;

    /**
     * The news, summary and finance flags are set only after a successful network load.
     * topicsLoaded is set after the first read from the local store.
     */
    private boolean newsLoaded = false;
    private boolean financeLoaded = false;
    private boolean summaryLoaded = false;
    private boolean topicsLoaded = false;
    private boolean liveMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read as a serialized LiveInfo. Without it, liveMode stays false and
        // stockCode takes the default below.
        liveInfo = (LiveInfo) getArguments().getSerializable("intent_flag_is_live");
        if (liveInfo != null) {
            liveMode = liveInfo.isLiving();
            stockCode = liveInfo.getStockCode();
        }

        // An empty or missing code is replaced with a fixed default, so every later request and
        // cache lookup has a code.
        if (TextUtils.isEmpty(stockCode)) {
            stockCode = "000001";
        }

        context = getActivity();
        dataService = new StockClient(context);
        newsService = NewsService.getInstance(context);
        topicTable = new FavoriteStore(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation and detached from its old parent
        // before being returned, because Android will not add a view that already has a parent.
        // initViews and loadInfo therefore run once per fragment instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_live_stock_detail_info, container, false);

            initViews();
            loadInfo();
        }

        return rootView;
    }

    private void loadInfo() {
        // Stored data is shown first so the header is filled before the network answers.
        // showLoading then starts the refresh.
        if (liveMode) {
            stockTradeInfo = loadTradeInfo();
            if (stockTradeInfo != null) {
                setTradeInfo(stockTradeInfo);
            }
        } else {
            // resolveStockIndex never returns null, so this branch always fills the adapter, at
            // worst with only the code and the stockName field.
            stockIndexInfo = resolveStockIndex(context, stockCode, stockName);
            if (stockIndexInfo != null) {
                setStockIndex(stockIndexInfo);
            }
        }
        showLoading();
    }

    private StockTradeInfo loadTradeInfo() {
        // Opens the trade table, reads the row for stockCode and closes the table before
        // returning. loadInfo checks the result for null.
        StockTradeTable stockTradeTable = new StockTradeTable(getActivity());
        StockTradeInfo stockTradeInfo = stockTradeTable.getStockTradeInfo(stockCode);
        stockTradeTable.close();
        return stockTradeInfo;
    }

    private StockIndex resolveStockIndex(Context context, String code, String name) {
        StockIndex stockIndex = null;
        try {
            // A JSONException while parsing is logged and falls through to the fallback below.
            JSONObject jsonobject = JsonCache.load(code, context, 16);

            stockIndex = StockIndex.parse(jsonobject);

        } catch (JSONException e) {
            Logger2.debug(TAG, "resolveIndexJsonObject stock index error");
        }

        // fall back to an index that only carries the code and name
        if (stockIndex == null) {
            stockIndex = new StockIndex();
            stockIndex.setCode(code);
            stockIndex.setName(name);
        }

        return stockIndex;
    }

    private void initViews() {
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.content_loading);
        listView = (XListView) rootView.findViewById(R.id.f10_list);
        adapter = new LiveStockTitleAdapter(context, liveInfo);

        View v = LayoutInflater.from(context).inflate(R.layout.layout_live_stock_f10, null);
        // Passing false as isSelectable keeps the footer, which holds the tabs and their content
        // views, from firing the item listener.
        listView.addFooterView(v, null, false);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row at position 1 opens the quote-detail popup. Each click builds a new
                // PopupDialog and starts a fresh requestExtraInfo, whose result reaches the dialog
                // later through message 5.
                if (position == 1) {
                    popupDialog = new PopupDialog(context, liveMode);
                    popupDialog.setCallback(new DialogCloseHandler());

                    Window dialogWindow = popupDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.CENTER);/*设置dialog显示位置*/
                    // The 36dp offset is converted to pixels and negated before it is set as the
                    // centred window's y offset.
                    lp.y = -DensityUtil.dpToPx(context, 36.0F);

                    dialogWindow.setAttributes(lp);
                    popupDialog.show();
                    requestExtraInfo();
                }
            }

        });

        // Pull-to-refresh reruns refreshData. Load-more is switched off and its callback does
        // nothing.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The loop bound of 4 matches the four entries of tabIds and tabViews.
        for (int i = 0; i < 4; i++) {
            tabViews[i] = v.findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(tabClickListener);
        }

        // News starts selected and disabled, the same state TabClickListener gives a clicked tab,
        // so the delayed news load below passes the showNews check.
        tabViews[0].setSelected(true);
        tabViews[0].setEnabled(false);
        selectedTab = tabViews[0];

        extraLoadingProgress = (ProgressBar) v.findViewById(R.id.extra_info_loading_II);
        noDataView = (TextView) v.findViewById(R.id.no_extra_info_data_II);
        noDataView.setOnClickListener(new RetryClickListener());
        // Tag 1 means loading, so RetryClickListener ignores taps until a load has failed.
        noDataView.setTag(Integer.valueOf(1));

        newsView = (StockNewsView) v.findViewById(R.id.stock_news_view);
        topicTagLayout = (StockDetailTopicTagLayout) v.findViewById(R.id.topic_tag_layout);
        summaryView = (StockSummaryView) v.findViewById(R.id.stock_summary_view);
        financeView = (StockFinanceView) v.findViewById(R.id.stock_finance_view);

        topicTagLayout = (StockDetailTopicTagLayout) v.findViewById(R.id.topic_tag_layout);

        // 1: load news
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * Passed as the callback to each PopupDialog. It declares no members of its own.
     */
    class DialogCloseHandler implements PopupDialog.DialogCallback {
    }

    private void requestExtraInfo() {
        // liveMode picks the stock-detail or the index-detail request. Both replies are parsed
        // into extraInfo, and the popup is updated through the handler instead of directly inside
        // the callback.
        if (liveMode) {
            dataService.requestStockDetail(stockCode, new ResponseCallback() {

                @Override
                public void onSuccess(Object object) {
                    try {
                        extraInfo = QuoteDetail.parse((JSONObject) object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "系统繁忙，请稍后再试");
                        return;
                    }
                    // Message 5 is sent only when parsing succeeds.
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    // A request failure only shows a toast. The popup keeps whatever it showed
                    // before.
                    ToastUtil.show(context, "系统繁忙，请稍后再试");
                }
            });
        } else {
            dataService.requestIndexDetail(stockCode, new ResponseCallback() {

                @Override
                public void onSuccess(Object object) {
                    try {
                        extraInfo = QuoteDetail.parse((JSONObject) object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "系统繁忙，请稍后再试");
                        return;
                    }
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    ToastUtil.show(context, "系统繁忙，请稍后再试");
                }
            });
        }
    }

    /**
     * Ends both the pull-to-refresh and load-more states. Every branch of refreshData calls it, so
     * each outcome clears the refresh header.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Switches the footer content. It hides all four content views and resets every tab, then
     * selects and disables the clicked tab so a repeat tap does nothing. Last, it posts that tab's
     * load message.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            newsView.setVisibility(View.GONE);
            financeView.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
            topicTagLayout.setVisibility(View.GONE);

            for (int i = 0; i < tabViews.length; i++) {
                tabViews[i].setSelected(false);
                tabViews[i].setEnabled(true);
            }

            v.setSelected(true);
            v.setEnabled(false);
            selectedTab = v;
            dispatchTabLoad(v.getId());
        }

    }

    /**
     * Shows cached news for stockCode when present. It returns true whenever a cached object
     * exists, even if parsing failed and nothing was shown.
     */
    private boolean fetchF10Data() {
        boolean flag = false;

        JSONObject jsonobject = JsonCache.load(stockCode, context, 10);

        if (jsonobject != null) {
            try {
                showNews(NewsItem.parseList("10-" + stockCode, jsonobject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            flag = true;
        }
        return flag;
    }

    private void loadNews() {
        // fetchF10Data always runs first. The network request follows when there is no cache or no
        // successful load yet. Example: with a cache and newsLoaded true, nothing is requested;
        // with no cache, news is requested on every visit, even after a success.
        if (!fetchF10Data() || !newsLoaded) {
            extraLoadingProgress.setVisibility(View.VISIBLE);
            // Status 1 clears any earlier failure text while the request runs.
            setStatusText(noDataView, 1);

            newsService.requestNews(stockCode, 1, 0L, 0L, 0L, 11,
                    new ResponseCallback() {

                @Override
                public void onFailure(int errorCode, String errorString) {
                    extraLoadingProgress.setVisibility(View.GONE);
                    setStatusText(noDataView, 2);
                }

                @Override
                public void onSuccess(Object object) {
                    extraLoadingProgress.setVisibility(View.GONE);
                    // Drawn only if news is still the selected tab, but newsLoaded is set either
                    // way.
                    showNews((List<NewsItem>) object);
                    newsLoaded = true;
                }
            });
        }
    }

    /**
     * Draws only while the news tab is selected; the summary, finance and topic show methods use
     * the same guard.
     */
    private void showNews(List<NewsItem> newsHomeSubArray) {
        if (selectedTab.getId() == R.id.stock_news) {
            newsView.setVisibility(View.VISIBLE);
            newsView.setNews(stockCode, newsHomeSubArray);
        }
    }

    /**
     * Same pattern as fetchF10Data for the summary cache: returns true whenever a cached object
     * exists.
     */
    private boolean fetchSummary() {
        boolean flag = false;
        JSONObject jsonobject = JsonCache.load(stockCode, context, 14);

        if (jsonobject != null) {
            try {
                showSummary(StockSummary.parse(jsonobject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            flag = true;
        }
        return flag;
    }

    private void loadSummary() {
        // Same rule as loadNews: request when there is no cache or no successful load yet. A
        // failure turns the status line into the retry text.
        if (!fetchSummary() || !summaryLoaded) {
            extraLoadingProgress.setVisibility(View.VISIBLE);
            setStatusText(noDataView, 1);
            dataService.requestSummary(stockCode, new ResponseCallback() {

                @Override
                public void onFailure(int errorCode, String errorString) {
                    extraLoadingProgress.setVisibility(View.GONE);
                    setStatusText(noDataView, 2);
                }

                @Override
                public void onSuccess(Object object) {
                    extraLoadingProgress.setVisibility(View.GONE);
                    showSummary((StockSummary) object);
                    summaryLoaded = true;
                }
            });
        }
    }

    /**
     * A reply arriving after a tab switch is not drawn, but summaryLoaded is still set by the
     * caller.
     */
    private void showSummary(StockSummary data) {
        if (selectedTab.getId() == R.id.stock_summary) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setSummary(data);
        }
    }

    /**
     * Same pattern as fetchF10Data for the finance cache.
     */
    private boolean fetchFinance() {
        boolean flag = false;

        JSONObject jsonobject = JsonCache.load(stockCode, context, 15);

        if (jsonobject != null) {
            try {
                showFinance(StockFinanceInfo.parse(jsonobject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            flag = true;
        }
        return flag;
    }

    private void loadFinance() {
        // Same request rule and status handling as loadSummary, using the finance cache and
        // request.
        if (!fetchFinance() || !financeLoaded) {
            extraLoadingProgress.setVisibility(View.VISIBLE);
            setStatusText(noDataView, 1);
            dataService.requestFinance(stockCode, new ResponseCallback() {

                @Override
                public void onFailure(int errorCode, String errorString) {
                    extraLoadingProgress.setVisibility(View.GONE);
                    setStatusText(noDataView, 2);
                }

                @Override
                public void onSuccess(Object object) {
                    extraLoadingProgress.setVisibility(View.GONE);
                    showFinance((StockFinanceInfo) object);
                    financeLoaded = true;
                }
            });
        }
    }

    private void showFinance(StockFinanceInfo stockFinance) {
        if (selectedTab.getId() == R.id.stock_finance) {
            financeView.setVisibility(View.VISIBLE);
            financeView.setFinance(stockFinance);
        }
    }

    /**
     * Topics are read synchronously from the local FavoriteStore, not from the network. After the
     * first read, the layout is only made visible again with the list set earlier. topicsLoaded is
     * set even when the store returns null, so the store is not read again.
     */
    private void loadTopics() {
        if (topicsLoaded) {
            topicTagLayout.setVisibility(View.VISIBLE);
        } else {
            extraLoadingProgress.setVisibility(View.VISIBLE);
            topics = topicTable.getTopicsByStock(stockCode);
            extraLoadingProgress.setVisibility(View.GONE);
            if (topics != null) {
                showTopics();
            }
            topicsLoaded = true;
        }
    }

    private void showTopics() {
        if (selectedTab.getId() == R.id.stock_topic) {
            topicTagLayout.setVisibility(View.VISIBLE);
            topicTagLayout.setTopics(topics);
        }
    }

    /**
     * Maps a tab id to its handler message: news 1, topic 2, finance 4, summary 3. Ids that match
     * no tab are ignored.
     */
    private void dispatchTabLoad(int viewID) {
        switch (viewID) {
            case R.id.stock_news:
                handler.sendEmptyMessage(1);
                break;
            case R.id.stock_topic:
                handler.sendEmptyMessage(2);
                break;
            case R.id.stock_finance:
                handler.sendEmptyMessage(4);
                break;
            case R.id.stock_summary:
                handler.sendEmptyMessage(3);
                break;

            default:
                break;
        }
    }

    // status 1: loading, 2: failed and clickable to retry
    private static void setStatusText(TextView v, int status) {
        // The tag records the status for RetryClickListener. Values other than 1 and 2 change only
        // the tag.
        v.setTag(Integer.valueOf(status));
        switch (status) {
            case 1:
                v.setText("");
                break;
            case 2:
                v.setText("更新失败，请点击重试");
                break;

            default:
                break;
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts only when the status tag is 2, meaning a load failed. It then reloads the tab
            // that is currently selected.
            if (v != null && ((Integer) v.getTag()).intValue() != 2) {
                return;
            }
            if (v == noDataView) {
                dispatchTabLoad(selectedTab.getId());
            }
        }
    }

    /**
     * Shows the content progress bar and starts the first network refresh. Every branch of
     * refreshData hides the bar again.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        refreshData();
    }

    private void refreshData() {
        // Without a network the request is skipped: a toast is shown and the refresh and progress
        // states are cleared at once.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 实时模式
            if (liveMode) {
                dataService.requestTradeInfo(stockCode, new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ErrorUtil.showError(context, errorCode);
                        stopRefresh();
                        loadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // Merges into the object that stored data was loaded into, or takes the
                        // first reply as is when nothing was stored. The adapter is then handed
                        // the result and redrawn.
                        if (stockTradeInfo != null) {
                            stockTradeInfo.update((StockTradeInfo) object);
                        } else {
                            stockTradeInfo = (StockTradeInfo) object;
                        }
                        adapter.setStockInfo(stockTradeInfo);
                        adapter.notifyDataSetChanged();

                        stopRefresh();
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
                // 非实时模式
            } else {
                // Index mode mirrors the trade branch, using requestIndexInfo, StockIndex.update
                // and setIndexInfo.
                dataService.requestIndexInfo(stockCode, new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ErrorUtil.showError(context, errorCode);
                        stopRefresh();
                        loadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (stockIndexInfo != null) {
                            stockIndexInfo.update((StockIndex) object);
                        } else {
                            stockIndexInfo = (StockIndex) object;
                        }
                        adapter.setIndexInfo(stockIndexInfo);
                        adapter.notifyDataSetChanged();
                        stopRefresh();
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
            }

        } else {
            Toast.makeText(context, getResources().getString(R.string.network_unconnected),
                    Toast.LENGTH_SHORT).show();
            stopRefresh();
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the index data in the adapter and redraws the list. loadInfo uses it for stored
     * data.
     */
    public void setStockIndex(StockIndex info) {
        adapter.setIndexInfo(info);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the trade data in the adapter and redraws the list. loadInfo uses it for stored
     * data.
     */
    public void setTradeInfo(StockTradeInfo info) {
        adapter.setStockInfo(info);
        adapter.notifyDataSetChanged();
    }

    // 1: news, 2: topics, 3: summary, 4: finance, 5: extra quote detail ready
    public Handler handler = new Handler() {

        // The handler is built without a Looper argument, so it runs on the thread that
        // constructed the fragment. Loads and popup updates posted from network callbacks run
        // there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadNews();
                    break;
                case 4:
                    loadFinance();
                    break;
                case 3:
                    loadSummary();
                    break;
                case 2:
                    loadTopics();
                    break;
                case 5:
                    // The popup may have been dismissed in onPause or closed before the reply
                    // arrives. The detail is applied only while the dialog is showing.
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.setQuoteDetail(extraInfo);
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing dismisses any open popup, so a later message 5 is dropped by the isShowing
        // check. The analytics page is ended under TAG.
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Starts the analytics page under the same TAG that onPause ends.
        super.onResume();
        com.stats.agent.Analytics.onPageStart(TAG);
    }

}
