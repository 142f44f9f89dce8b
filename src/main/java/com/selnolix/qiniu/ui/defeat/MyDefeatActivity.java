/*
 * Shows the user's contest statistics and a paged, pull-to-refresh list of their contests.
 * onCreate binds views and calls loadSummary, which creates the client, requests the summary and
 * attaches an adapter over the defeats list. onResume then calls resetAndReload, so the list is
 * fetched from offset 0 each time the screen comes to the front. Pull-to-refresh does the same,
 * and load-more fetches the next page at pageOffset. appendDefeats clears on offset 0, appends the
 * parsed page, and then either advances the offset or turns load-more off. Tapping a row hands the
 * item to DefeatManager and opens DefeatDetailActivity with its id.
 */
package com.selnolix.qiniu.ui.defeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.adapter.NicknameListAdapter;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.DefeatManager;
import com.selnolix.qiniu.util.Logger2;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的比赛
 */
public class MyDefeatActivity extends Activity {

    private TextView winRateView;
    private TextView profitLossView;
    private TextView winNumView;
    private TextView loseNumView;
    private XListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * The adapter holds this same list, so appendDefeats changes it in place and then notifies.
     */
    private ArrayList<Defeat> defeats;
    private NicknameListAdapter adapter;
    private DefeatClient api;

    /**
     * Start of the next page to request. It is 0 after a reset and moves to the list size after
     * each page counted as full.
     */
    private int pageOffset = 0;

    private Context context;

    /**
     * Receives the tapped item just before the detail screen opens.
     */
    private DefeatManager defeatHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mydefeat);
        context = this;
        bindViews();
        loadSummary();
    }

    private void bindViews() {
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.defeat_title_my);

        winRateView = (TextView) this.findViewById(R.id.tv_defeat_my_winrate);
        profitLossView = (TextView) this.findViewById(R.id.tv_defeat_profit_loss_money);
        winNumView = (TextView) this.findViewById(R.id.tv_defeat_win_num);
        loseNumView = (TextView) this.findViewById(R.id.tv_defeat_loss_num);

        progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);

        emptyView = (TextView) this.findViewById(R.id.tv_mydefeat_empty);
        emptyView.setVisibility(View.GONE);
        listView = (XListView) this.findViewById(R.id.xl_mydefeat);
        // Load-more is turned off after a short page or a failure. resetAndReload turns it back
        // on.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setVisibility(View.GONE);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                resetAndReload();
            }

            @Override
            public void onLoadMore() {
                loadDefeats();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Subtracts one for the list's header row at position 0, so row position 1 maps to
                // defeats index 0.
                openDetail(arg2 - 1);
            }
        });
    }

    /**
     * 加载比赛统计信息
     */
    private void loadSummary() {
        defeatHolder = DefeatManager.getInstance(this);
        // api is assigned here during onCreate. onResume, which runs afterwards, calls
        // loadDefeats, which depends on it.
        api = DefeatClient.getInstance(this);
        api.requestDefeatSummary(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorString) {
            }

            @Override
            public void onSuccess(Object object) {
                Logger2.debug("MyDefeatActivity", "" + object);
                showSummary(object);
            }
        });

        defeats = new ArrayList<Defeat>();
        adapter = new NicknameListAdapter(defeats, context);
        listView.setAdapter(adapter);
    }

    /**
     * 列表刷新
     */
    private void resetAndReload() {
        // Re-enables load-more and resets the offset so appendDefeats clears the old rows.
        listView.setPullLoadEnable(true);
        pageOffset = 0;
        loadDefeats();
    }

    /**
     * 显示比赛统计信息
     */
    private void showSummary(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        try {
            final JSONObject dataObject = jsonObject.getJSONObject("data");
            double profitLoss = dataObject.getDouble("profitAndLoss");
            // Shown in units of ten thousand with two decimals; for example 123456 becomes
            // "12.35".
            String valueString = String.format(Locale.getDefault(), "%.2f", profitLoss / 10000);
            profitLossView.setText(valueString);
            loseNumView.setText(dataObject.getString("LoseNum"));
            winNumView.setText(dataObject.getString("winNum"));
            double lose = dataObject.getDouble("LoseNum");
            double win = dataObject.getDouble("winNum");
            // A total of zero would divide by zero, so a fixed rate is shown. Otherwise win 3 and
            // lose 1 gives 0.75, shown as "75.00%".
            if (win + lose == 0) {
                winRateView.setText("0.00%");
            } else {
                double rate = win / (win + lose);
                String rateString = String.format("%.2f", rate * 100) + "%";
                winRateView.setText(rateString);
            }
        } catch (JSONException e) {
            // A missing key stops the fields after it from being set; earlier ones keep the new
            // values.
            e.printStackTrace();
        }
    }

    /**
     * 进入详情
     */
    private void openDetail(int pos) {
        // pos is already adjusted for the header row.
        Defeat item = defeats.get(pos);
        defeatHolder.saveDefeat(item);
        Intent intent = new Intent(this, DefeatDetailActivity.class);
        intent.putExtra("id", item.getId());
        this.startActivity(intent);
    }

    /**
     * Stops both indicators, whichever gesture started the load.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 加载比赛列表
     */
    private void loadDefeats() {
        // Requests 10 contests starting at pageOffset.
        api.requestMyDefeats(pageOffset, 10, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorString) {
                stopRefresh();
                progressBar.setVisibility(View.GONE);
                // After a failure load-more stays off until the next refresh or resume.
                listView.setPullLoadEnable(false);
            }

            @Override
            public void onSuccess(Object object) {
                Logger2.debug("MyDefeatActivity", "object:" + object);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                stopRefresh();
                appendDefeats(object);
                // The empty message appears only when the whole list is empty after this page.
                if (defeats.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 追加比赛到列表
     */
    private void appendDefeats(Object object) {
        // 若是首页，则清除之前的比赛
        if (pageOffset == 0) {
            // Clearing happens before parsing, so if the first page fails to parse the list is
            // left empty.
            defeats.clear();
        }

        try {
            JSONObject jObject = (JSONObject) object;
            ArrayList<Defeat> list = Defeat.parseList(jObject, context);
            defeats.addAll(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置偏移
        int sz = defeats.size();
        // A page counts as full when it adds more than 5 rows. For example, offset 0 plus 10 rows
        // gives size 10, and 10 - 0 > 5, so the offset becomes 10. A next page of 4 gives 14 - 10
        // = 4, so load-more is turned off and the offset stays 10.
        if (sz - pageOffset > 5) {
            pageOffset = sz;
        } else {
            listView.setPullLoadEnable(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 返回按钮事件
     */
    public void onBack(View view) {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart("MyDefeatActivity");
        com.stats.agent.Analytics.onResume(this);
        // Refetches the first page each time the screen returns to the foreground, including right
        // after onCreate.
        resetAndReload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("MyDefeatActivity");
        com.stats.agent.Analytics.onPause(this);
    }
}
