/*
 * Lists sixty-day hot topics in a pull-to-refresh XListView. onCreate first fills the list from
 * cache slot 27, then shows a spinner and requests page 0 with 10 rows through DataManager. The
 * first successful response replaces the cached rows. Tapping a row opens TopicDetailActivity with
 * the topic's id, its name and 60 as the day count. Because requestPage is called only from
 * resetAndLoad, which sets pageIndex to 0, and load-more stays off, only the first page is ever
 * requested.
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
import com.selnolix.qiniu.adapter.discovery.HotTopic60DaysAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.ranking.IndustryRankRecord;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SixtyDayHotActivity extends FragmentActivity {

    private DataManager dataManager;

    private View headerView;
    private XListView listView;
    private ProgressBar loadingBar;

    private HotTopic60DaysAdapter topicAdapter;

    private List<IndustryRankRecord> topics;

    /**
     * Holds the row count after the last full page. When it is 0, the next successful response
     * clears the list before adding rows.
     */
    private int loadedCount = 0;
    /**
     * Computed as the row count divided by 10: 10 rows give page 1.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discovery_sixty_hot);
        dataManager = DataManager.getInstance(this);

        initViews();

        loadCache();

        startLoading();
    }

    /**
     * The list is cleared only once parsing has succeeded, so a JSONException keeps the current
     * rows. Returns true when cached rows were applied.
     */
    private boolean loadCache() {
        boolean ret = false;

        JSONObject cache = JsonCache.load(this, 27);
        if (cache != null) {
            try {
                List<IndustryRankRecord> list = IndustryRankRecord.parseList(cache);
                topics.clear();
                topics.addAll(list);
                ret = true;

                topicAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private void initViews() {
        // Inflated with no parent. It is attached at the end of initViews as a header with no data
        // that can't be selected.
        headerView = LayoutInflater.from(this).inflate(R.layout.discovery_60days_text_layout, null);

        listView = (XListView) findViewById(R.id.quotations_content_list);
        loadingBar = (ProgressBar) findViewById(R.id.content_loading);

        topics = new ArrayList<IndustryRankRecord>();
        topicAdapter = new HotTopic60DaysAdapter(this, topics);
        listView.setAdapter(topicAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position includes the header rows ahead of the data, hence the offset
                // of 2. For example, position 3 maps to adapter entry 1.
                if (arg2 > 0) {
                    IndustryRankRecord entry = (IndustryRankRecord) topicAdapter.getItem(arg2 - 2);
                    if (entry != null) {
                        Intent intent = new Intent(SixtyDayHotActivity.this, TopicDetailActivity.class);
                        intent.putExtra("intent_flag_topic_id", entry.getIndustryId());
                        intent.putExtra("intent_flag_topic_name", entry.getName());
                        intent.putExtra("intent_flag_topic_days", 60);
                        startActivity(intent);
                    }
                }
            }
        });

        // Load-more is disabled and onLoadMore is empty, so only pull-to-refresh triggers
        // requests.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // If the initial spinner is still showing, the pull just stops its animation
                // rather than starting a parallel request.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    stopRefreshing();
                } else {
                    resetAndLoad();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The header is added with isSelectable set to false, so tapping it is ignored.
        listView.addHeaderView(headerView, null, false);
    }

    private void startLoading() {
        loadingBar.setVisibility(View.VISIBLE);

        resetAndLoad();
    }

    private void resetAndLoad() {
        loadedCount = 0;
        pageIndex = 0;
        requestPage();
    }

    private void requestPage() {
        dataManager.requestSixtyDayHotTopics(pageIndex, 10, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                stopRefreshing();

                loadingBar.setVisibility(View.GONE);
                @SuppressWarnings("unchecked")
                List<IndustryRankRecord> list = (List<IndustryRankRecord>) data;
                if (data != null) {
                    // A loadedCount of 0 marks a fresh load, so existing rows, such as those from
                    // the cache, are replaced rather than kept.
                    if (loadedCount == 0) {
                        topics.clear();
                    }
                    topics.addAll(list);
                }

                int count = topics.size();
                // Trace: 10 rows on a fresh load give loadedCount 10 and pageIndex 1. Fewer than
                // 10 new rows mean there is no further page, and load-more is switched off.
                if (count - loadedCount >= 10) {
                    loadedCount = count;
                    pageIndex = count / 10;
                } else {
                    listView.setPullLoadEnable(false);
                }

                topicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure, previously shown rows remain. Only the animations and the spinner
                // are cleared.
                stopRefreshing();
                loadingBar.setVisibility(View.GONE);

                listView.setPullLoadEnable(false);
            }
        });
    }

    /**
     * Stops both list animations, since either gesture may have started the request.
     */
    private void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("SixtyDayHotActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("SixtyDayHotActivity");
    }

    public void onBack(View view) {
        finish();
    }
}
