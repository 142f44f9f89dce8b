/*
 * Shows the combinations the user follows. First, a sync request runs with the spinner up; on
 * success, follow ids are read from CombinationFollowDao in blocks of up to 200. Those ids are
 * sent to CombinationApi, and the parsed combinations are added to the list and saved to
 * CombinationCacheTable. The refreshing flag makes the next read start at row zero and replace the
 * list; without it, rows are appended, which is how load-more works. showContent ends every load
 * path by hiding the spinner, wiring the empty-state buttons when nothing is listed, and stopping
 * the pull animations.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.MyCombinationAdapter;
import com.selnolix.qiniu.db.cache.CombinationCacheTable;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.login.EntryPopActivity;
import com.selnolix.qiniu.view.QWebViewActivity;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class MyCombinationActivity extends Activity {
    private static final String LOG_TAG = MyCombinationActivity.class.getSimpleName();
    /**
     * Backs the adapter by reference; changes show after notifyDataSetChanged.
     */
    private ArrayList<CombinationInfo> combinations;
    private Context context;

    private CombinationCacheTable cacheTable;
    private View loadingView;
    private XListView listView;
    private Button helpButton;
    private Button favoriteButton;

    private MyCombinationAdapter adapter;

    /**
     * Set by startRefresh and cleared in finishLoading. While set, the id query starts at offset 0
     * and a successful fetch replaces the list, and further refresh calls are ignored.
     */
    private boolean refreshing = false;
    /**
     * True from the start of the sync request until it answers, so onResume does not begin a
     * refresh during that time.
     */
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_with_title);

        initViews();
        initData();
    }

    private void initViews() {
        context = this;
        cacheTable = new CombinationCacheTable(context);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(R.string.pe_mycombination);

        listView = (XListView) findViewById(R.id.list);
        // onRefresh() restarts from the first row through startRefresh; onLoadMore() continues after the rows
        // already shown.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }

            @Override
            public void onLoadMore() {
                loadFromCache();
            }
        });
        // The list stays hidden behind the spinner until showContent first runs.
        listView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        combinations = new ArrayList<CombinationInfo>();
        adapter = new MyCombinationAdapter(context, combinations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The list header takes position 0, so the adapter index is one less than the
                // tapped position.
                CombinationInfo combination = (CombinationInfo) adapter.getItem(index - 1);
                if (combination != null) {
                    Intent intent = new Intent(context, CombinationDetailActivity.class);
                    intent.putExtra("CombinationInfo", combination);
                    context.startActivity(intent);
                }
            }
        });

        requesting = true;
        SyncRequest request = new SyncRequest(this, 2048);
        RequestManager.getInstance(this).send(request, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // Successful sync: read follow ids from the local database and fetch their
                // details. Failure skips straight to showContent.
                loadFromCache();
                requesting = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showContent();
                requesting = false;
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    private void loadFromCache() {
        CombinationFollowDao dao = new CombinationFollowDao(context);
        // Load-more continues from the rows already shown; a refresh overrides this to 0.
        int start = combinations.size();
        if (refreshing) {
            start = 0;
        }
        // Duplicate ids in the cursor collapse into one entry in the set.
        Cursor cursor = dao.query(CombinationFollowDao.QueryType.FOLLOWED, start, 200);
        HashSet<Long> ids = new HashSet<Long>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        if (!ids.isEmpty()) {
            loadCombinationsByIds(ids);
        } else {
            // No ids during a refresh means nothing is followed any more, so the old rows are
            // cleared.
            if (refreshing) {
                combinations.clear();
                adapter.notifyDataSetChanged();
            }
            listView.setPullLoadEnable(false);
            showContent();
        }
    }

    private void startRefresh() {
        if (!refreshing) {
            refreshing = true;
            loadFromCache();
        }
    }

    private void finishLoading() {
        refreshing = false;
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    private void showContent() {
        if (combinations.size() == 0) {
            // The empty view and its two buttons are wired only when the list has no rows at this
            // point.
            listView.setEmptyView(findViewById(R.id.empty_view));
            helpButton = (Button) findViewById(R.id.btn_combination_help);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, QWebViewActivity.class);
                    intent.putExtra("title",
                            getResources().getString(R.string.combination_introduce));
                    intent.putExtra("url", ErrorUtil.COMBINATION_INTRODUCE_URL);
                    context.startActivity(intent);
                }
            });
            favoriteButton = (Button) findViewById(R.id.btn_combination_favorite_add);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Without a stored user token, the login screen opens instead of the
                    // combination creation screen.
                    if (TextUtils.isEmpty(UserUtil.getUserToken(MyCombinationActivity.this))) {
                        intent = new Intent(context, EntryPopActivity.class);
                    } else {
                        intent = new Intent(context, CombinationCreateActivity.class);
                    }
                    context.startActivity(intent);
                }
            });

        }
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Resets refreshing, so after this the next startRefresh can run again.
        finishLoading();
    }

    private void loadCombinationsByIds(HashSet<Long> ids) {
        StringBuffer requestIds = new StringBuffer();
        // Builds a comma list with a trailing comma, e.g. ids {12, 7} give "12,7," or "7,12,",
        // since HashSet order is not fixed.
        for (long id : ids) {
            requestIds.append(id + ",");
        }
        CombinationApi api = CombinationApi.getInstance(context);
        api.requestCombinations(requestIds.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<CombinationInfo> cis = CombinationInfo.parseList(context, (JSONObject) data);
                // Example: 200 parsed rows enable load-more, whose next query starts at offset
                // 200; 35 rows disable it.
                if (cis.size() < 200) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                // Cleared before showContent runs, because showContent resets refreshing through
                // finishLoading.
                if (refreshing) {
                    combinations.clear();
                }
                combinations.addAll(cis);
                showContent();
                adapter.notifyDataSetChanged();
                cacheTable.saveAll(cis);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the current rows stay, and the spinner and pull animations are still
                // ended.
                showContent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart(LOG_TAG);
        com.stats.agent.Analytics.onResume(this);

        // Each resume after the first sync has answered reloads from row zero.
        if (!requesting) {
            startRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(LOG_TAG);
        com.stats.agent.Analytics.onPause(this);
    }
}
