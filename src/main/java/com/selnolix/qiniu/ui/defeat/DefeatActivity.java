/*
 * Shows the contest home screen with four fragment tabs, a header action that opens the user's own
 * contests, and a "发起" action that starts a new contest. onCreate builds the views first and then
 * asks the server how many contests the user is in. The success callback stores that count on the
 * shared user info from ApiClient and sets dataLoaded. onFight does nothing until that flag is
 * set; it then either shows a once-only notice or opens stock search, and the chosen stock code is
 * passed on to CreateDefeatActivity.
 */
package com.selnolix.qiniu.ui.defeat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.ui.search.StockDefeatSearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK首页 比赛列表
 */
public class DefeatActivity extends FragmentActivity {
    /**
     * Assigned in loadParticipateNum, not in onCreate directly. onFight uses it only after
     * dataLoaded is true, and by then loadParticipateNum has already run.
     */
    private Context context;
    /**
     * 是否刷新完成
     */
    private boolean dataLoaded = false;


    /**
     * Starts at 0 and is stored on the shared user info even if parsing fails. onFight overwrites
     * it from that user info before checking it.
     */
    private int participateNum;

    /**
     * Parallel to tabClasses: index i pairs a title, which is also the tab tag, with its fragment
     * class. The loop sizes itself from this array, so tabClasses must be at least as long.
     */
    private String tabTitles[] = {"金额", "胜率", "最新", "昨日"};
    private Class[] tabClasses = {FundsDefeatFragment.class, WinRateDefeatFragment.class, NewestDefeatFragment.class, YesterdayDefeatFragment.class};

    private FragmentTabHost tabHost;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        loadParticipateNum();

    }

    /**
     * 初始化
     */
    private void setupViews() {
        setContentView(R.layout.activity_defeat);
        TextView titleTV = (TextView) this.findViewById(R.id.title);
        titleTV.setText(R.string.defeat_title);
        TextView nextTV = (TextView) this.findViewById(R.id.tv_title_next);
        nextTV.setText(R.string.defeat_title_my);
        nextTV.setVisibility(View.VISIBLE);
        nextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyDefeat();
            }
        });
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        // setup must come before any addTab. Fragments are placed in the R.id.realtabcontent
        // container.
        tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
        int size = tabTitles.length;
        for (int i = 0; i < size; i++) {
            // createTabView reads the inflater field, so inflater has to be assigned above before
            // this loop runs.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
        }
        TextView fightTV = (TextView) this.findViewById(R.id.tv_title_next_two);
        fightTV.setText("发起");
        fightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFight(v);
            }
        });
    }

    /**
     * 创建tab
     */
    private View createTabView(final int index) {
        // Inflated with no parent. The tab host attaches the view when it is set as the indicator.
        View view = inflater.inflate(R.layout.competition_tab_item_view, null);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(tabTitles[index]);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the Analytics.onPause call in onPause so the stats agent sees each visible
        // period.
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPause(this);
    }

    /**
     * 跳转进入我的pk
     */
    public void openMyDefeat() {
        Intent intent = new Intent(this, MyDefeatActivity.class);
        this.startActivity(intent);
    }


    /**
     * 返回按钮点击
     */
    public void onBack(View view) {
        this.finish();

    }


    /**
     * 获取我的比赛数目
     */
    private void loadParticipateNum() {
        // Sets context before the request so the callback and onFight have it.
        context = this;
        DefeatClient.getInstance(this).requestParticipateNum(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                try {
                    final JSONObject dataObject = jsonObject.getJSONObject("data");
                    // If "data" or "participateNum" is missing, the exception is only logged. The
                    // field keeps its earlier value (0 at first), and the flag below is still set.
                    participateNum = dataObject.getInt("participateNum");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dataLoaded = true;
                ApiClient.getInstance(context).getUserInfo().setParticipateNum(participateNum);
            }

            // On failure dataLoaded stays false, so the "发起" action stays inert for the life of
            // this screen.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }


    /**
     * 发起比赛
     */
    public void onFight(View view) {
        if (!dataLoaded) {
            return;
        }
        // Reads the count back from the shared user info that the success callback wrote, instead
        // of trusting the field alone.
        participateNum = ApiClient.getInstance(context).getUserInfo().getParticipateNum();
        // Any positive count blocks a new contest: a count of 1 shows defeat_txt_once, and 0 opens
        // stock search.
        if (participateNum > 0) {
            ToastUtil.show(context, R.string.defeat_txt_once);
        } else {
            Intent intent = new Intent(this, StockDefeatSearchActivity.class);
            // Request code 1 is the value onActivityResult checks.
            this.startActivityForResult(intent, 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The search screen returns the code in "intent_flag_stockcode". It is forwarded
                // as "stock" with type 1. A cancelled search (not RESULT_OK) opens nothing.
                final String stockCode = data.getStringExtra("intent_flag_stockcode");
                Intent intent = new Intent(this, CreateDefeatActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("stock", stockCode);
                this.startActivity(intent);
            }
        }
    }

}
