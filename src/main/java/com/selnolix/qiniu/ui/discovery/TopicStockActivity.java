/*
 * Shows a paged list of ConceptRankItem topics fetched with requestTodayHotTopics, under a header
 * of buttons that open five other screens. onCreate builds the views and fills the list from cache
 * entry 25, then shows the progress bar and requests the first page. Each successful response is
 * appended to topicList, or replaces it when offset is 0. The offset and page counters advance
 * only when a full page of 10 arrives. Tapping a topic row opens its detail screen with the topic
 * key and name.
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
import com.selnolix.qiniu.adapter.discovery.TodayHotTopicAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.ranking.ConceptRankItem;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题选股
 *
 */
public class TopicStockActivity extends FragmentActivity {

    private View headerView;
    private TodayHotTopicAdapter adapter;
    private XListView listView;
    private ProgressBar loadingProgress;

    private DataManager topicService;

    private View fiveDayHotBtn, twentyDayHotBtn, sixtyDayHotBtn, allTopicBtn, myFavouriteBtn;

    /**
     * offset is the list size before the pending page, and page is the page number to request;
     * resetPaging sets both back to 0.
     */
    private int offset = 0, page = 0;

    private List<ConceptRankItem> topicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_topic);
        topicService = DataManager.getInstance(this);

        initViews();
        loadCache();
        showLoading();
    }

    /**
     * Returns true only when the cache entry parsed. A JSONException leaves topicList as it was
     * and returns false.
     */
    private boolean loadCache() {
        boolean loaded = false;
        JSONObject json = JsonCache.load(this, 25);
        if (json != null) {
            try {
                List<ConceptRankItem> items = ConceptRankItem.parseList(json);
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

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        resetPaging();
    }

    private void initViews() {

        headerView = LayoutInflater.from(this).inflate(R.layout.fragment_discovery_topic_choice_stock, null);
        fiveDayHotBtn = headerView.findViewById(R.id.discovery_five_hot_btn);
        // Each button gets its own listener instance, and the listener decides what to open by
        // view id.
        fiveDayHotBtn.setOnClickListener(new TopicTypeClickListener());

        twentyDayHotBtn = headerView.findViewById(R.id.discovery_twenty_hot_btn);
        twentyDayHotBtn.setOnClickListener(new TopicTypeClickListener());

        sixtyDayHotBtn = headerView.findViewById(R.id.discovery_sixty_hot_btn);
        sixtyDayHotBtn.setOnClickListener(new TopicTypeClickListener());

        allTopicBtn = headerView.findViewById(R.id.discovery_all_topic_btn);
        allTopicBtn.setOnClickListener(new TopicTypeClickListener());

        myFavouriteBtn = headerView.findViewById(R.id.discovery_my_favourite_btn);
        myFavouriteBtn.setOnClickListener(new TopicTypeClickListener());

        listView = (XListView) findViewById(R.id.quotations_content_list);
        loadingProgress = (ProgressBar) findViewById(R.id.content_loading);

        topicList = new ArrayList<ConceptRankItem>();
        adapter = new TodayHotTopicAdapter(this, topicList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 maps to adapter item 0, and the chosen topic's key and name are
                // passed as extras.
                if (position > 0) {
                    ConceptRankItem topicInfo = (ConceptRankItem) adapter.getItem(position - 2);
                    if (topicInfo != null) {
                        Intent intent = new Intent(TopicStockActivity.this, TopicDetailActivity.class);
                        intent.putExtra("intent_flag_topic_id", topicInfo.getKey());
                        intent.putExtra("intent_flag_topic_name", topicInfo.getName());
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
                // While the first load still shows the progress bar, a pull only stops the refresh
                // indicator instead of starting a second request.
                if (loadingProgress.getVisibility() == View.VISIBLE) {
                    stopListLoading();
                } else {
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
     * Returns to the first page. Offset 0 makes the next success clear the list, which replaces
     * any cached items.
     */
    private void resetPaging() {
        offset = 0;
        page = 0;

        loadTopics();

    }

    private void loadTopics() {
        topicService.requestTodayHotTopics(page, 10, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Both loading indicators are cleared before the result is applied, on success and
                // on failure.
                stopListLoading();
                loadingProgress.setVisibility(View.GONE);
                if(object != null) {
                    if (offset == 0) {
                        topicList.clear();
                    }
                    // A null result keeps the current list but still runs the page check below.
                    topicList.addAll((List<ConceptRankItem>) object);
                }

                int count = topicList.size();

                // Fewer than 10 new items marks the end: 7 items from offset 0 disable load-more.
                // A full page moves on: 10 items give offset 10 and page 1, and 20 give page 2.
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
                // On failure the shown rows are kept and load-more is switched off.
                stopListLoading();
                loadingProgress.setVisibility(View.GONE);
                listView.setPullLoadEnable(false);
            }
        });
    }

    class TopicTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The four hot-list buttons and the favourite button each map to a screen.
            Class clazz = null;
            switch (v.getId()) {
                case R.id.discovery_five_hot_btn:
                    clazz = FiveDayHotActivity.class;
                    break;
                case R.id.discovery_twenty_hot_btn:
                    clazz = TwentyDayHotActivity.class;
                    break;
                case R.id.discovery_sixty_hot_btn:
                    clazz = SixtyDayHotActivity.class;
                    break;
                case R.id.discovery_all_topic_btn:
                    clazz = AllTopicActivity.class;
                    break;
                case R.id.discovery_my_favourite_btn:
                    clazz = TopicFavoriteActivity.class;
                    break;
            }

            // An unknown id leaves clazz null, and nothing is started.
            if (clazz != null) {
                Intent intent = new Intent(TopicStockActivity.this, clazz);
                startActivity(intent);
            }
        }
    }

    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name goes to onPageStart here and to onPageEnd in onPause, so the two
        // calls pair up.
        Analytics.onPageStart("TopicStockActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("TopicStockActivity");
    }

    /**
     * Takes a View so it can serve as a click handler, and it just finishes the activity.
     */
    public void onBack(View view) {
        finish();
    }
}
