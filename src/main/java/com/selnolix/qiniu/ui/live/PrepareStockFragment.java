/*
 * Shows a saved list of prepared stocks and indexes for a live session, read from a local database
 * and filled with quotes from the network. Database rows are held in one list shared with the
 * adapter: cached quotes fill it first, then loadQuotes fetches fresh ones again on
 * pull-to-refresh and on a repeating timer that runs between onResume and onPause. A long press
 * arms a context menu that deletes an entry or moves it to the top. Tapping a stock row writes its
 * name and code into the LiveInfo and opens the lecture screen.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.common.StockSearchAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.db.dao.PrepareStockDao;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.NetworkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareStockFragment extends BaseFragment {

    private ProgressBar loadingBar;

    private View rootView;

    private Context context;

    private boolean loading = false;

    private XListView listView;

    private StockSearchAdapter adapter;

    private PrepareStockDao dbHelper;

    private StockClient stockRequest;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced; a new list would not be seen by the adapter.
     */
    private List<StockInfo> items;

    private boolean dataChanged = false;

    /**
     * True from onCreate until the first refresh attempt; it makes that first attempt check the
     * network and makes the timer skip its run.
     */
    private boolean firstStart;

    private static final String TAG = PrepareStockFragment.class.getSimpleName();

    private LiveInfo liveInfo;

    /**
     * Set by a long press that should open the menu, and cleared after one menu choice, so menu
     * selections only act when a list row was the source.
     */
    private boolean contextMenuPending = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The LiveInfo passed in under this key is later changed in place and forwarded to other
        // screens.
        Bundle args = getArguments();
        liveInfo = (LiveInfo) args.getSerializable("intent_flag_is_live");
        firstStart = true;
        context = getActivity();
        dbHelper = new PrepareStockDao(context);
        stockRequest = new StockClient(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation; it is detached from its old parent so
        // it can be returned again, and setup, cache loading and the first refresh run only on the
        // first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_live_prepare_stock, container, false);

            initView();
            loadCachedData();
            refresh(true);
        }
        return rootView;
    }

    /**
     * Updates the rows already read from the database with quotes stored on disk, so prices show
     * before the network answers; a missing cache leaves them unchanged, and a parse error is
     * ignored.
     */
    private void loadCachedData() {
        JSONObject cacheData = JsonCache.load(context, 34);
        try {
            if (cacheData != null) {
                HashMap<String, StockInfo> itemsCache = StockInfo.parseQuotes(cacheData);
                // Depends on initView having filled items first, which onCreateView guarantees.
                for (StockInfo item : items) {
                    item.updateQuote(itemsCache.get(item.getQuoteKey()));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
        }
    }

    private void initView() {
        loadingBar = (ProgressBar) rootView.findViewById(R.id.content_loading);
        loadingBar.setVisibility(View.VISIBLE);

        listView = (XListView) rootView.findViewById(R.id.prepare_stock_list);

        dbHelper = new PrepareStockDao(context);
        items = dbHelper.getAll();
        adapter = new StockSearchAdapter(context, items);

        listView.setAdapter(adapter);

        // When the list has no rows, the empty view is shown and a tap on it opens the search
        // screen to add entries.
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        View emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StockPrepareSearchActivity.class);
                intent.putExtra("intent_flag_is_live", liveInfo);
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(0, 1, 0, R.string.delete);
                contextMenu.add(0, 2, 0, R.string.favorite_top);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are one ahead of adapter indices here. Returning false lets the
                // long press go on to build the context menu, while returning true consumes it so
                // no menu appears.
                StockInfo stockInfo = (StockInfo) adapter.getItem(position - 1);
                if (stockInfo != null) {
                    contextMenuPending = true;
                    return false;
                } else {
                    return true;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 opens the search screen instead of a lecture.
                if (position == 1) {
                    Intent intent = new Intent(context, StockPrepareSearchActivity.class);
                    intent.putExtra("intent_flag_is_live", liveInfo);
                    startActivityForResult(intent, 0);
                } else {
                    StockInfo stockInfo = (StockInfo) adapter.getItem(position - 1);
                    if (stockInfo != null) {
                        Intent intent = new Intent(context, LiveAnchorLectureActivity.class);
                        Bundle bundle = new Bundle();
                        // Type 1 is an index, so the session is marked as not a stock; every other
                        // type is treated as a stock.
                        if (stockInfo.getType() == 1) {
                            liveInfo.setStock(false);
                        } else {
                            liveInfo.setStock(true);
                        }
                        liveInfo.setStockName(stockInfo.getName());
                        liveInfo.setStockCode(stockInfo.getCode());
                        bundle.putSerializable("intent_flag_is_live", liveInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // While the first load still shows the loading bar, a pull only stops the pull
                // indicator, so no second request runs at the same time.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    finishRefresh();
                } else {
                    refresh(false);
                }

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (contextMenuPending) {
            // Item id 1 deletes and id 2 moves to the top, matching the two entries added when the
            // menu is built.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position;
            switch (item.getItemId()) {
                case 1: {
                    deleteItem(position);
                    break;
                }
                case 2: {
                    sortItem(position);
                    break;
                }
            }
            contextMenuPending = false;
        }
        return super.onContextItemSelected(item);

    }

    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Only the first call checks the network; if it is down, it shows a toast and hides the
     * loading bar without requesting. Later calls always request.
     */
    private synchronized void refresh(boolean autoRefresh) {

        if (firstStart && !NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getResources().getString(R.string.network_unconnected), Toast.LENGTH_SHORT).show();
            loadingBar.setVisibility(View.GONE);
            firstStart = false;
        } else {
            firstStart = false;
            loadQuotes(autoRefresh);
        }

    }

    /**
     * Reads a fresh copy of the saved entries, builds comma-separated code lists by type and
     * requests their quotes. For example, stocks 600000 and 600036 with index 000001 give stockIDs
     * "600000,600036," and indexIDs "000001,". Entries of any other type are left out of both
     * lists.
     */
    private synchronized void loadQuotes(boolean autoRefresh) {
        String stockIDs = "";
        String indexIDs = "";
        final List<StockInfo> prepareItems = dbHelper.getAll();
        // type 0 is a stock, type 1 an index
        for (StockInfo detail : prepareItems) {
            if (detail.getType() == 0) {
                stockIDs += detail.getCode() + ",";
            } else if (detail.getType() == 1) {
                indexIDs += detail.getCode() + ",";
            }
        }

        // With nothing saved, the list is cleared and no request is sent.
        if (TextUtils.isEmpty(stockIDs) && TextUtils.isEmpty(indexIDs)) {
            finishRefresh();
            loadingBar.setVisibility(View.GONE);
            items.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        stockRequest.requestQuotes(stockIDs, indexIDs, 34,
                new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // On failure, the rows shown stay as they were; only the loading bar and
                        // the pull indicator are stopped.
                        loadingBar.setVisibility(View.GONE);
                        finishRefresh();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        HashMap<String, StockInfo> itemsData = (HashMap<String, StockInfo>) object;
                        // Quotes are matched to entries by quote key. The updated database copy
                        // then replaces the shared list's contents, so deletions or additions made
                        // elsewhere appear too.
                        for (StockInfo item : prepareItems) {
                            item.updateQuote(itemsData.get(item.getQuoteKey()));
                        }
                        items.clear();
                        items.addAll(prepareItems);
                        adapter.notifyDataSetChanged();
                        loadingBar.setVisibility(View.GONE);
                        finishRefresh();
                    }
                });
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void deleteItem(int position) {
        loadingBar.setVisibility(View.GONE);
        StockInfo stockInfo = (StockInfo) adapter.getItem(position - 1);
        if (stockInfo != null) {
            // The entry is removed from the database by code and type, then from the in-memory
            // list, so it does not come back on the next refresh.
            dbHelper.delete(stockInfo.getCode(), stockInfo.getType());

            items.remove(position - 3);

            adapter.notifyDataSetChanged();

            dataChanged = true;
        }
    }

    private void sortItem(int position) {
        StockInfo stockInfo = (StockInfo) adapter.getItem(position - 1);
        if (stockInfo != null) {

            // The database returns the new sort code that puts the entry first. Storing it on the
            // in-memory item and sorting the list by the items' natural order moves the row to the
            // top without reloading.
            int sortCode = dbHelper.moveToTop(stockInfo.getCode(), stockInfo.getType());
            stockInfo.setSortCode(sortCode);
            Collections.sort((LinkedList<StockInfo>) items);

            adapter.notifyDataSetChanged();

            dataChanged = true;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database helper lives as long as the fragment and is closed only here.
        dbHelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Quote refreshing runs only while the fragment is visible: it is started here and
        // cancelled in onPause.
        startRefreshTimer();
        Analytics.onPageStart(TAG);
        Analytics.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
        Analytics.onPageEnd(TAG);
        Analytics.onPause(context);
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    refreshAdapter();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void startRefreshTimer() {
        // Removing any pending run first keeps one timer chain alive even if onResume runs twice.
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.postDelayed(refreshTask, 50);
    }

    private void stopRefreshTimer() {
        refreshHandler.removeCallbacks(refreshTask);
    }

    /**
     * The first run comes 50 ms after onResume, and each run posts the next one after
     * ErrorUtil.getRefreshInterval(), so the chain repeats until stopRefreshTimer removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if(!firstStart){
                refresh(true);
            }else{
                Logger2.debug(TAG, "first start,not refresh");
            }
            refreshHandler.postDelayed(this, ErrorUtil.getRefreshInterval());
        }
    };

}
