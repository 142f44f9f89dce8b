/*
 * Shows a pull-to-refresh list of ranked stocks for the stock-picking step of building a
 * combination, fetched ten rows at a time through DataManager.requestDailyFinancingNetBuy. The
 * first time the view is created, the list is filled from a JSON cache, the spinner is shown and
 * page zero is requested. Pull-to-refresh restarts from page zero, while load-more asks for the
 * page after the rows already held. Each request carries a sequence number, so only the newest
 * reply touches the list. Tapping a row opens StockTradeDetailActivity for that stock.
 */
package com.selnolix.qiniu.ui.combination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.CombinationStockAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.ranking.MarginBalanceRankItem;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合 - 创建 - 选股 - 融资融券 - 当日融资净买额
 */
public class CombinationDayTurnoverFragment extends BaseFragment {
    private DataManager api;
    private Context context;
    /**
     * 根布局View
     */
    private View rootView;
    private XListView listView;
    /**
     * 列表数据适配器
     */
    private CombinationStockAdapter adapter;
    /**
     * 加载动画
     */
    private ProgressBar loadingBar;

    /**
     * The adapter was built with this same list object, so edits made here appear once
     * notifyDataSetChanged runs.
     */
    private List<MarginBalanceRankItem> dataList;
    /**
     * Refers to the static set held by CombinationCreateActivity and is handed to the adapter;
     * this fragment does not copy it.
     */
    private Set<String> selectedCodes;
    /**
     * Page number sent with the next request; after each full page it becomes the row count
     * divided by ten.
     */
    private int pageIndex = 0;
    /**
     * Row count at the end of the last full page. Zero marks the next reply as a first page, which
     * replaces the rows instead of appending.
     */
    private int loadedCount = 0;
    private int requestSeq = 0;
    /**
     * Only given to the adapter; the requests and the paging math use pages of 10.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        api = DataManager.getInstance(context);
        selectedCodes = CombinationCreateActivity.selectedStockCodes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view survives view recreation. It is detached from its old parent first,
        // because a view can have only one parent and adding it again would throw.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.rz_purchase_day_turnover_layout, container, false);
            context = getActivity();
            listView = (XListView) rootView.findViewById(R.id.quotations_content_list);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.content_loading);

            dataList = new ArrayList<MarginBalanceRankItem>();
            adapter = new CombinationStockAdapter(context, dataList, selectedCodes, pageSize);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Position 0 belongs to the list header, so data row n sits at position n + 1.
                    if (position > 0) {
                        MarginBalanceRankItem stock = (MarginBalanceRankItem) adapter.getItem(position - 1);
                        if (stock != null) {
                            Intent intent = new Intent(context, StockTradeDetailActivity.class);
                            intent.putExtra("intent_flag_stockname", stock.getName());
                            intent.putExtra("intent_flag_stockcode", stock.getKey());
                            startActivity(intent);
                        }
                    }
                }
            });
            // Load-more stays off until a reply brings a full page of ten rows.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {
                    // While the first load's spinner is visible, the pull only ends its animation,
                    // so no new request replaces the first one.
                    if (loadingBar.getVisibility() == View.VISIBLE) { //如果正在加载则返回
                        stopRefresh();
                    } else {
                        reloadFirstPage();
                    }
                }

                @Override
                public void onLoadMore() {
                    requestPage();
                }
            });
            // Cached rows show at once; the first network page then replaces them because
            // loadedCount is 0.
            loadCache();
            startLoading();
        }
        return rootView;
    }

    private boolean loadCache() {
        boolean gotCache = false;
        JSONObject cache = JsonCache.load(context, 32);
        if (cache != null) {
            try {
                Object list = MarginBalanceRankItem.parseList(cache);
                dataList.clear();
                dataList.addAll((List) list);
                gotCache = true;
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gotCache;
    }

    private void startLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        reloadFirstPage();
    }

    private void reloadFirstPage() {
        loadedCount = 0;
        pageIndex = 0;
        requestPage();
    }

    private void requestPage() {
        // Both callbacks compare this captured value with the field. For example, a refresh sent
        // while page 2 is loading makes the page 2 reply a no-op.
        final int seq = ++requestSeq;
        api.requestDailyFinancingNetBuy(pageIndex, 10, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (seq != requestSeq) {
                    return;
                }
                stopRefresh();
                loadingBar.setVisibility(View.GONE);
                if (data != null) {
                    // A null reply changes no rows, and any cached rows still present are counted
                    // in the check below.
                    if (loadedCount == 0) {
                        dataList.clear();
                    }
                    List<MarginBalanceRankItem> list = (List<MarginBalanceRankItem>) data;
                    dataList.addAll(list);
                }
                int currentNum = dataList.size();
                // Example: the first page returns 10 rows, and 10 − 0 ≥ 10, so loadedCount becomes
                // 10, pageIndex becomes 1 and load-more is enabled. If the next page returns 6
                // rows, 16 − 10 < 10, so load-more turns off and pageIndex stays 1.
                if (currentNum - loadedCount >= 10) {
                    loadedCount = currentNum;
                    pageIndex = currentNum / 10;
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (seq != requestSeq) {
                    return;
                }
                stopRefresh();
                loadingBar.setVisibility(View.GONE);
                // After a failure, paging can resume only through pull-to-refresh, which resets to
                // page zero.
                listView.setPullLoadEnable(false);
            }
        });
    }

    /**
     * 停止刷新，加载
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page name must match the one passed to onPageEnd in onPause.
        com.stats.agent.Analytics.onPageStart("CombinationSelectedDRRZJMREFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("CombinationSelectedDRRZJMREFragment");
    }
}
