/*
 * Lists the topics the user has favourited, read from the local FavoriteDao store and decorated
 * with topic info. initData shows the stored items at once, applies cached topic info from
 * JsonCache, then starts a sync request; when the sync succeeds, loadFavorites reads the store
 * again and asks TopicDataManager for fresh topic info, replacing favoriteItems in place.
 * Pull-to-refresh and a return from the detail screen (through the static refreshOnResume flag)
 * also call loadFavorites, and a long-press context menu deletes an item or moves it to the top.
 * favoriteItems is the list the adapter renders, so changes are made to that same object and
 * followed by notifyDataSetChanged.
 */
package com.selnolix.qiniu.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.discovery.TopicStockAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.db.personal.FavoriteDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.model.topic.FavoriteItem;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.TopicDataManager;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;
import com.stats.agent.Analytics;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicFavoriteActivity extends Activity {
	// =========================================================
    // CONSTS
	// =========================================================
    private static final String TAG = TopicFavoriteActivity.class.getSimpleName();
    
    // 从话题详情返回后需要刷新
    public static boolean refreshOnResume = false;
    
    // =========================================================
    // Variables / REQUEST
	// =========================================================
    private Context context;
    /**
     * Shared manager that fetches topic details for a comma-joined list of ids.
     */
    private TopicDataManager topicRequest;
    
    // Variables / UI Elements
    private XListView listView;
    /**
     * Also serves as a busy flag: pull-to-refresh is ignored while it is visible.
     */
    private ProgressBar loadingBar;
    
    // Variables / Adapter/List Related
    private TopicStockAdapter adapter;
    /**
     * Rows rendered by the adapter; the list object is shared with it, so updates are made in
     * place.
     */
    private List<FavoriteItem> favoriteItems;
    
    // =========================================================
    // Activity相关方法区域
	// =========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        initData();
    }
    
    private void initData() {
        topicRequest = TopicDataManager.getInstance(this);
        context = this;
        FavoriteDao dao = new FavoriteDao(context);
        // The first rows come straight from the local store, before any network call.
        favoriteItems = dao.queryAll();
        adapter = new TopicStockAdapter(context, favoriteItems);
        
        initViews();
        loadFavorites();
        setupListView();
        
        // 同步收藏数据
        loadingBar.setVisibility(View.VISIBLE);
        // The spinner shown just above stays up until the sync fails or the follow-up
        // loadFavorites finishes; it is set after loadFavorites, so an empty store, which hides it
        // at once, still shows it during the sync.
        SyncRequest syncRequest = new SyncRequest(context, 1024);
        // Type 24 is also the JsonCache key that applyCachedTopicInfo reads.
        syncRequest.addType(23).addType(24).build();
        
        RequestManager.getInstance(context).send(syncRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Object requestData) {
                // loadFavorites reads the store again rather than reusing favoriteItems, so rows
                // added or removed by the sync appear.
                loadFavorites();
            }
            
            @Override
            public void onFailure(int code, String msg) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }
    
    private void initViews() {
        // Title Bar
        // ---------
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.discovery_title_stock_topic_my_favourite);
        
        // Contents
        // ---------
        // listView
        listView = (XListView) findViewById(R.id.my_favorites_list);
        
        loadingBar = (ProgressBar) findViewById(R.id.content_loading);
    }
    
    private void setupListView() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 - Header
                if (position > 0) {
                    // The adapter index is the list position minus one, which skips the header.
                    FavoriteItem item = (FavoriteItem) adapter.getItem(position - 1);
                    if (item != null) {
                        TopicInfo topicInfo = item.getTopicInfo();
                        if (topicInfo != null) {
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("intent_flag_topic_id", topicInfo.getId());
                            intent.putExtra("intent_flag_topic_name", topicInfo.getName());
                            startActivity(intent);
                            
                            refreshOnResume = true;
                        }
                    }
                }
            }
        });
        
        // 下拉刷新
        listView.setPullLoadEnable(false);
        // Pull-up loading is off, so onLoadMore below is never needed.
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (loadingBar.getVisibility() == View.VISIBLE) {// 正在请求时不响应下拉刷新
                    stopListRefresh();
                } else {
                    loadFavorites();
                }
            }
            
            @Override
            public void onLoadMore() {
            }
        });
        
        // 长按菜单：删除、置顶
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                    ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Item ids 1 and 2 are the values that onContextItemSelected switches on.
                contextMenu.add(0, 1, 0, R.string.delete);
                contextMenu.add(0, 2, 0, R.string.favorite_top);
            }
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                    long l) {
                // The position minus one skips the header as in the click handler.
                FavoriteItem item = (FavoriteItem) adapter.getItem(position - 1);
                // Returning false lets the long press go on to open the context menu; when no item
                // exists there, true consumes the press and no menu appears.
                return item == null;
            }
        });
        
        // Applied last so the rows can show cached topic info until the loadFavorites reply
        // replaces it.
        applyCachedTopicInfo();
    }
    
    private void stopListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    
    private void applyCachedTopicInfo() {
        // A null cache leaves the items without topic info.
        JSONObject jsonObject = JsonCache.load(context, 24);
        if (jsonObject != null) {
            try {
                Map<String, TopicInfo> infos = TopicInfo.parseTopicMap(jsonObject);
                for (FavoriteItem item : favoriteItems) {
                    // An item whose id is missing from the cache gets null topic info.
                    TopicInfo info = infos.get(item.getTopicId());
                    item.setTopicInfo(info);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A parse error is only logged; the items keep whatever info they had.
                e.printStackTrace();
            }
        }
    }
    
    private void loadFavorites() {
        // Ids are comma-joined with a trailing comma; for example, topics 7 and 9 give "7,9,".
        String ids = "";
        // A fresh read, separate from favoriteItems, that replaces it only when the request
        // succeeds.
        final List<FavoriteItem> items = new FavoriteDao(context).queryAll();
        for (FavoriteItem item : items) {
            ids += item.getTopicId() + ",";
        }
        
        // No favourites: the request is skipped and the list is emptied at once.
        if (TextUtils.isEmpty(ids)) {
            stopListRefresh();
            loadingBar.setVisibility(View.GONE);
            favoriteItems.clear();
            adapter.notifyDataSetChanged();
        } else {
            topicRequest.queryTopicInfos(ids, new ResponseCallback() {
                @Override
                public void onSuccess(Object requestData) {
                    stopListRefresh();
                    loadingBar.setVisibility(View.GONE);
                    
                    // A null reply ends the refresh but keeps the current rows.
                    if (requestData != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, TopicInfo> map = (Map<String, TopicInfo>) requestData;
                        
                        for (FavoriteItem item : items) {
                            // Items whose id is absent from the reply get null topic info, and the
                            // click handler skips those rows.
                            TopicInfo info = map.get(item.getTopicId());
                            item.setTopicInfo(info);
                        }
                        
                        favoriteItems.clear();
                        favoriteItems.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                }
                
                @Override
                public void onFailure(int code, String msg) {
                    // On failure the old rows stay as they were.
                    stopListRefresh();
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }
    
    // =========================================================
    // Activity 功能方法区域
	// =========================================================
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // This position counts the header row; the helpers subtract one before reading the
        // adapter.
        int position = menuInfo.position;
        switch (item.getItemId()) {
            case 1:
                deleteFavorite(position);
                break;
            case 2:
                topFavorite(position);
                break;
        }
        return super.onContextItemSelected(item);
    }
    
    /*
     * 删除动作
     */
    private void deleteFavorite(int position) {
        loadingBar.setVisibility(View.GONE);
        // The position minus one moves past the header to the adapter item.
        FavoriteItem item = (FavoriteItem) adapter.getItem(position - 1);
        if (item != null) {
            FavoriteDao dao = new FavoriteDao(context);
            dao.delete(item.getTopicId());
            
            favoriteItems.remove(position - 2);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 功能说明：置顶收藏<br/>
     * 更新排序值后重新排序列表
     */
    private void topFavorite(int position) {
        FavoriteItem item = (FavoriteItem) adapter.getItem(position - 1);
        if (item != null) {
            FavoriteDao dao = new FavoriteDao(context);
            // moveToTop returns the item's new sort value, which is stored on the item so the
            // in-memory sort matches the store.
            int index = dao.moveToTop(item.getTopicId());
            
            item.setSortCode(index);
            // Sorts by FavoriteItem's natural ordering; the cast throws ClassCastException unless
            // queryAll returned a LinkedList.
            Collections.sort((LinkedList<FavoriteItem>) favoriteItems);
            adapter.notifyDataSetChanged();
        }
    }
    
    // =========================================================
    // Widget 相关方法区域
	// =========================================================
    public void onBack(View view) {
        finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
        
        // The flag is static: the item click sets it before leaving, and it is consumed here once.
        if (refreshOnResume) {
            loadFavorites();
            refreshOnResume = false;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
    }
}
