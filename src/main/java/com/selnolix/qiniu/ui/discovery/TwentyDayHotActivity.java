/*
 * Shows a paged list of IndustryRankItem entries from requestTwentyDayHotTopics. The list is first
 * filled from cache entry 28, then the progress bar appears and page 0 is requested with size 10.
 * Successful pages replace or extend topicList, and paging advances only on full pages. Tapping a
 * row opens the topic detail screen with the industry id, its name and a day count of 20.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.discovery.HotTopic20DaysAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.ranking.IndustryRankItem;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 20天热点
 *
 */
public class TwentyDayHotActivity extends FragmentActivity {

    private View headerView;



    private HotTopic20DaysAdapter adapter;
    private XListView listView;
    private ProgressBar loadingProgress;

    private DataManager topicService;

    private List<IndustryRankItem> topicList;

    /**
     * offset counts the items held before the pending page, and page is the next page number;
     * resetPaging sets both to zero.
     */
    private int offset = 0, page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_20days_hot);
        topicService = DataManager.getInstance(this);


        initViews();
        loadCache();
        showLoading();
    }

    /**
     * The cache entry is parsed as a list. On a JSONException the current list stays and false is
     * returned.
     */
    private boolean loadCache() {
        boolean loaded = false;
        JSONObject json = JsonCache.load(this, 28);
        if (json != null) {
            try {
                List<IndustryRankItem> items = IndustryRankItem.parseList(json);
                topicList.clear();
                topicList.addAll(items);
                loaded = true;
                adapter.notifyDataSetChanged();
                return loaded;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }

    private void initViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.discovery_20days_text_layout, null);
        listView = (XListView) findViewById(R.id.quotations_content_list);
        loadingProgress = (ProgressBar) findViewById(R.id.content_loading);

        topicList = new ArrayList<IndustryRankItem>();
        adapter = new HotTopic20DaysAdapter(this, topicList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 maps to adapter item 0. The extras name the industry as the topic and
                // pass 20 as the day span.
                if (position > 0) {
                    IndustryRankItem topicInfo = (IndustryRankItem) adapter.getItem(position - 2);
                    if(topicInfo != null) {
                        Intent intent = new Intent(TwentyDayHotActivity.this, TopicDetailActivity.class);
                        intent.putExtra("intent_flag_topic_id", topicInfo.getIndustryId());
                        intent.putExtra("intent_flag_topic_name", topicInfo.getName());
                        intent.putExtra("intent_flag_topic_days", 20);
                        startActivity(intent);
                    }
                }

            }
        });
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // A pull while the initial load still shows its progress bar only stops the
                // indicator, so no second request overlaps the first.
                if (loadingProgress.getVisibility() == View.VISIBLE) {
                    stopListLoading();
                }else {
                    resetPaging();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The header is added with isSelectable false, so it takes no selection.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * Called only from onCreate after the cache is shown, so the first network result replaces the
     * cached rows.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);

        resetPaging();


    }

    private void resetPaging() {
        offset = 0;
        page = 0;

        loadTopics();
    }

    private void loadTopics() {
        topicService.requestTwentyDayHotTopics(page, 10, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                stopListLoading();
                loadingProgress.setVisibility(View.GONE);

                if(object != null) {
                    // Offset 0 means a fresh first page, so the list, including cached rows, is
                    // cleared before appending.
                    if (offset == 0) {
                        topicList.clear();
                    }
                    topicList.addAll((List<IndustryRankItem>) object);
                }

                int count = topicList.size();

                // For example, a first page of 10 sets offset 10 and page 1, while a page of 6
                // from offset 0 gives 6 - 0 < 10 and turns load-more off.
                if (count - offset < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    offset = count;
                    page = count / 10;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String s) {
                // A failure keeps the shown rows, hides the progress bar and turns load-more off.
                stopListLoading();
                loadingProgress.setVisibility(View.GONE);

                listView.setPullLoadEnable(false);
            }
        });
    }

    private void stopListLoading(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches onPageEnd in onPause, so the two calls pair up.
        Analytics.onPageStart("TwentyDayHotActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("TwentyDayHotActivity");
    }

    /**
     * Takes a View to fit a click handler signature, and it just finishes the activity.
     */
    public void onBack(View view) {
        finish();
    }
}
