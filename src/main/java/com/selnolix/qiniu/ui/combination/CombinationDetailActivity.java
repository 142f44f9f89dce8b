/*
 * Shows one combination's details: its stock positions and a gain comparison against an index
 * series. initData first fills a CombinationDetail from the locally cached JSON for the id in the
 * "CombinationInfo" extra. onResume then requests fresh detail from the server, caches it and
 * parses it again. After each parse, quotes for the positions and the index K-line series load
 * asynchronously, and their results update the model and post message 1 to RefreshHandler, which
 * redraws the list. The follow toggle changes the model and the local follow record, then sends a
 * sync request, while updateButtonVisibility decides which actions the owner and other users see.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.CombinationDetailAdapter;
import com.selnolix.qiniu.db.combination.CombinationDetailTable;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.db.table.KLineTable;
import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.history.GainRecord;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.login.EntryPopActivity;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.util.UserUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CombinationDetailActivity extends Activity {
    private static final String TAG = CombinationDetailActivity.class.getSimpleName();

    /**
     * Stays 0 when the intent carries no CombinationInfo. It keys the cache query, the cache save
     * and the detail request.
     */
    private long combinationId = 0;
    private CombinationDetail combinationManager;
    private CombinationDetailAdapter adapter;
    /**
     * Filled from the KLineTable cache, the server, or both, in loadKLineData, and read by
     * calculateHs300Gains. It stays null until either source yields data.
     */
    private ArrayList<KLineData2> hs300Lines;

    private ListView stockListView;
    private Context context;
    private CombinationApi combinationApi;
    private CombinationDetailTable followTable;
    private TextView titleNextView;
    private StockClient apiClient;
    private ImageView followIcon;
    private TextView followText;
    private View followLayout;
    private View mySettingLayout;
    private View editInfoLayout;
    private View changeHoldLayout;
    private View loadingView;

    private RefreshHandler refreshHandler;

    /**
     * Created in initViews during onCreate on the main thread, so its messages are handled there
     * even when loading callbacks post them. It holds the activity weakly and drops a message once
     * the activity is gone.
     */
    class RefreshHandler extends Handler {
        WeakReference<CombinationDetailActivity> activityRef;

        RefreshHandler(CombinationDetailActivity activity) {
            activityRef = new WeakReference<CombinationDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                CombinationDetailActivity activity = activityRef.get();
                if (activity != null) {
                    // what == 1 asks for a list refresh
                    if (msg.what == 1) {
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_detail);
        initViews();
        initData();
    }

    private void initViews() {
        context = this;
        stockListView = (ListView) findViewById(R.id.list_combination_detail);
        loadingView = findViewById(R.id.pb_loading);

        ((TextView) findViewById(R.id.title)).setText("基金详情");
        titleNextView = (TextView) findViewById(R.id.tv_title_next);
        titleNextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);

        apiClient = new StockClient(context);
        refreshHandler = new RefreshHandler(this);
        followText = (TextView) findViewById(R.id.tv_follow_text);
        followIcon = (ImageView) findViewById(R.id.iv_follow_icon);

        followLayout = findViewById(R.id.layout_follow);
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uin = UserUtil.getUin(context);
                // With no logged-in uin, the user is sent to EntryPopActivity and the follow state
                // is not touched.
                if (TextUtils.isEmpty(uin)) {
                    Intent entryIntent = new Intent(context, EntryPopActivity.class);
                    context.startActivity(entryIntent);
                } else {
                    // The toggle flips the flag and moves the count by one locally; for example,
                    // followed with 10 becomes unfollowed with 9. Only unfollowing broadcasts
                    // "action_recent_msg_changed" and sets result 2 for the caller.
                    if (combinationManager.getCombinationInfo().isFollowed()) {
                        combinationManager.getCombinationInfo().setFollowed(false);
                        combinationManager.getCombinationInfo().setFollowNum(combinationManager.getCombinationInfo().getFollowNum() - 1);
                        CombinationInfo info = combinationManager.getCombinationInfo();

                        if (info != null) {
                            context.sendBroadcast(new Intent("action_recent_msg_changed"));
                            setResult(2);
                        }
                    } else {
                        combinationManager.getCombinationInfo().setFollowed(true);
                        combinationManager.getCombinationInfo().setFollowNum(combinationManager.getCombinationInfo().getFollowNum() + 1);
                    }
                    // The new state goes to CombinationFollowDao before the button, the list and
                    // the sync request are updated, so the sync is sent after the local follow
                    // record has been changed.
                    CombinationFollowDao dao = new CombinationFollowDao(context);
                    dao.updateFollow(combinationManager.getCombinationInfo().getId(), combinationManager.getCombinationInfo().isFollowed());

                    updateFollowButton(combinationManager.getCombinationInfo().isFollowed(), combinationManager.getCombinationInfo().getFollowNumText());
                    adapter.notifyDataSetChanged();

                    syncCombinationState();
                }
            }
        });
        mySettingLayout = findViewById(R.id.layout_my_setting);
        editInfoLayout = findViewById(R.id.layout_edit_info);
        editInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (combinationManager.getCombinationInfo() != null) {
                    Intent intent = new Intent(context, CombinationEditInfoActivity.class);
                    // The whole CombinationDetail is passed on. When this screen comes back,
                    // onResume requests the detail from the server again.
                    intent.putExtra("combination_detail", combinationManager);
                    startActivity(intent);

                }
            }
        });
        changeHoldLayout = findViewById(R.id.layout_change_hold);
        changeHoldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (combinationManager.getCombinationInfo() != null) {
                    Intent intent = new Intent(context, CombinationAdjustActivity.class);
                    intent.putExtra("combination_detail", combinationManager);
                    intent.putExtra("combination_source", 2);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Text and icon show the action available: a followed combination shows the cancel-follow
     * resources. The follow-count text goes into the title's right-hand view.
     */
    private void updateFollowButton(boolean isFollow, String followString) {
        if (isFollow) {
            followText.setText(R.string.combination_follow_cancel);
            followIcon.setImageResource(R.drawable.combination_detail_follow_cancel);
        } else {
            followText.setText(R.string.combination_follow);
            followIcon.setImageResource(R.drawable.combination_detail_follow);
        }

        titleNextView.setText(followString);


    }

    private void initData() {
        combinationApi = CombinationApi.getInstance(context);

        followTable = new CombinationDetailTable(context);
        Intent intent = getIntent();
        CombinationInfo info = (CombinationInfo) intent.getSerializableExtra("CombinationInfo");
        if (info != null) {
            combinationId = info.getId();
        }
        combinationManager = new CombinationDetail();
        // The cached copy is parsed before the intent's info is set, so that info is what
        // updateButtonVisibility reads on first layout. A gain calculation triggered here before
        // the adapter exists only posts message 1, and the handler processes it after onCreate
        // returns.
        loadCombinationData();
        combinationManager.setCombinationInfo((CombinationInfo) intent.getSerializableExtra("CombinationInfo"));
        adapter = new CombinationDetailAdapter(context, combinationManager);
        stockListView.setAdapter(adapter);

        updateButtonVisibility();
    }

    /**
     * Parses the cached JSON for combinationId and recomputes derived data. The index series loads
     * only with at least two gain records, because the comparison starts from the second record.
     * Quotes load only when there is at least one position.
     */
    private void loadCombinationData() {
        combinationManager.parseJson(followTable.query(combinationId), context);
        combinationManager.refreshData(context);

        if (combinationManager.getGainRecords() != null && combinationManager.getGainRecords().size() > 1) {
            loadHs300Data();
        }

        if (combinationManager.getStockPositions() != null && combinationManager.getStockPositions().size() > 0) {
            loadStockQuotes();
        }
    }

    private void updateButtonVisibility() {

        // An admin uin of 0 hides all three action layouts and leaves the title count as it was;
        // otherwise the count is shown. Ownership compares the admin uin, as a string, with the
        // logged-in uin, so 12345 matches "12345". The owner sees settings and, unless the
        // combination is stopped, the change-holdings action. Others see the follow action, and
        // the change-holdings layout is left as it was.
        if (combinationManager.getCombinationInfo().getAdminUin() == 0) {
            followLayout.setVisibility(View.GONE);
            mySettingLayout.setVisibility(View.GONE);
            changeHoldLayout.setVisibility(View.GONE);
        } else {
            titleNextView.setVisibility(View.VISIBLE);
            if (String.valueOf(combinationManager.getCombinationInfo().getAdminUin()).equals(UserUtil.getUin(context))) {
                mySettingLayout.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
                if (combinationManager.getCombinationInfo().getStatus() == CombinationInfo.STATUS_STOPPED) {
                    changeHoldLayout.setVisibility(View.GONE);
                } else {
                    changeHoldLayout.setVisibility(View.VISIBLE);
                }
            } else {
                followLayout.setVisibility(View.VISIBLE);
                mySettingLayout.setVisibility(View.GONE);
            }
            updateFollowButton(combinationManager.getCombinationInfo().isFollowed(), combinationManager.getCombinationInfo().getFollowNumText());
        }
    }

    private void loadStockQuotes() {
        // Builds a comma list with a trailing comma; for example, positions with codes A and B
        // give "A,B,".
        String ids = "";
        for (StockPosition stock : combinationManager.getStockPositions()) {
            ids += stock.getStockCode() + ",";
        }

        if (ids != "") {
            // Results are keyed by stock code, so a position whose code is missing from the map
            // gets null trade info. Failures are ignored, and earlier quotes stay in place.
            apiClient.requestQuotes(ids, 5, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    HashMap<String, StockTradeInfo> result = (HashMap<String, StockTradeInfo>) object;
                    for (StockPosition stock : combinationManager.getStockPositions()) {
                        stock.setTradeInfo(result.get(stock.getStockCode()));
                    }
                    refreshHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(int code, String errorInfo) {

                }
            });
        }
    }

    private void loadHs300Data() {
        // Both outcomes compute gains, so after a failed fetch the comparison still uses any
        // cached series. loadKLineData can report a cached series and then a merged one, so gains
        // may be computed twice.
        loadKLineData(new IndexLoadListener() {
            @Override
            public void onLoaded(ArrayList<KLineData2> list) {
                calculateHs300Gains();
            }

            @Override
            public void onFailed() {
                calculateHs300Gains();
            }
        });
    }

    /**
     * Builds index gains lined up with the gain records: a leading 0 for record 0, then one value
     * per matched or carried day, each relative to start. start ends as the close matched for the
     * oldest processed record. With no series nothing is set, but the refresh message is still
     * sent, also after any exception.
     */
    private void calculateHs300Gains() {
        try {
            if (hs300Lines != null) {
                ArrayList<Float> hs300Nets = new ArrayList<Float>();
                ArrayList<Float> hs300Gains = new ArrayList<Float>();

                // lastIndex only moves past a matched candle, so each older record searches from
                // just below the last match. A gap leaves it where it was.
                int lastIndex = hs300Lines.size() - 1;
                long mytime;
                long hstime;
                float start = 0;

                // walk both series from newest to oldest, matching index closes to gain days
                for (int i = combinationManager.getGainRecords().size() - 1; i >= 1; i--) {
                    mytime = combinationManager.getGainRecords().get(i).getTime();
                    int index = lastIndex;
                    while (index >= 0) {
                        hstime = hs300Lines.get(index).getTime();

                        int comparaResult = TimeUtils.compareDay(mytime, hstime);
                        // Example: records for days 0 to 3, with index closes of 100 on day 1 and
                        // 110 on day 3 and none on day 2. i=3 matches 110. i=2 meets the older
                        // day-1 candle and repeats 110. i=1 matches 100. That gives nets [110,
                        // 110, 100], start 100 and gains [0, 0, 0.1, 0.1].
                        if (comparaResult == 0) {
                            start = hs300Lines.get(index).getClosePrice();
                            hs300Nets.add(hs300Lines.get(index).getClosePrice());
                            lastIndex = index - 1;
                            break;
                        } else if (hstime < mytime) {
                            // A record day with no index candle repeats the close of the nearest
                            // newer matched day. Before any match it adds nothing, and a record
                            // adds nothing if the search runs off the start of the series.
                            if (hs300Nets.size() > 0) {
                                hs300Nets.add(start);
                            }
                            break;
                        } else {
                            index = index - 1;
                            continue;
                        }
                    }
                }
                hs300Gains.add((float) 0);
                // With no match start stays 0, and every gain is 0 instead of a division by zero.
                if (start != 0) {
                    // Iterating nets backwards puts the gains in oldest-to-newest order, the same
                    // order as the records.
                    for (int i = hs300Nets.size() - 1; i >= 0; i--) {
                        hs300Gains.add((hs300Nets.get(i) - start) / start);
                    }
                } else {
                    for (int i = hs300Nets.size() - 1; i >= 0; i--) {
                        hs300Gains.add((float) 0);
                    }
                }
                combinationManager.setHs300Gains(hs300Gains);
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "resolveHS300Data error");
            e.printStackTrace();
        }

        refreshHandler.sendEmptyMessage(1);
    }

    public void loadKLineData(final IndexLoadListener listener) {

        // Without a cache the request starts from 1. With a cache it starts from the last cached
        // candle's time.
        long startTime = 1;
        KLineTable mKLineTable = new KLineTable(context);
        byte[] rawData = mKLineTable.read("399300");
        mKLineTable.close();
        // A cached series is reported to the listener at once, before the network call, and the
        // listener may be called again with the response.
        if (rawData != null && rawData.length > 0) {
            hs300Lines = KLineData2.fromBytes(rawData, context);
            startTime = hs300Lines.get(hs300Lines.size() - 1).getTime();
            if (listener != null) {
                listener.onLoaded(hs300Lines);
            }
        }

        final long endTime = 32500886400000L;
        final int timePeriod = 1;

        apiClient.requestKLine("399300", 1, timePeriod, startTime, endTime, new ResponseCallback() {

            @Override
            public void onSuccess(Object object) {
                ArrayList<KLineData2> newKLineData = KLineData2.fromResponse(object, context);
                // A non-empty response is merged into the cached series, or taken as is, then
                // reported and saved back with the last candle's time. An empty response reports
                // the current series, which may be null.
                if (newKLineData != null && newKLineData.size() != 0) {
                    if (hs300Lines != null) {
                        hs300Lines = KLineData2.merge(hs300Lines, newKLineData);
                    } else {
                        hs300Lines = newKLineData;
                    }
                    listener.onLoaded(hs300Lines);
                    byte[] data = KLineData2.toBytes(hs300Lines);
                    KLineTable mKLineTable = new KLineTable(context);
                    mKLineTable.save("399300", data, hs300Lines.get(hs300Lines.size() - 1).getTime());
                    mKLineTable.close();
                } else {
                    listener.onLoaded(hs300Lines);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                listener.onFailed();
            }
        });

    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sent with no callback after each follow toggle, with types 17 and 18 added before build().
     */
    private void syncCombinationState() {
        SyncRequest request = new SyncRequest(context, 2064);
        request.addType(17);
        request.addType(18);
        request.build();
        RequestManager.getInstance(context).send(request, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart(TAG);
        com.stats.agent.Analytics.onResume(this);

        // Every resume, including the first one right after onCreate, fetches the detail again.
        // The loading view is hidden on both success and failure.
        combinationApi.requestDetail(combinationId, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // The response is cached before it is parsed, so the next initData starts from
                // this copy.
                followTable.save(combinationId, (JSONObject) object);

                combinationManager.parseJson((JSONObject) object, context);
                combinationManager.refreshData(context);

                if (combinationManager.getGainRecords() != null && combinationManager.getGainRecords().size() > 1) {
                    loadHs300Data();
                }

                if (combinationManager.getStockPositions() != null && combinationManager.getStockPositions().size() > 0) {
                    loadStockQuotes();
                }

                // Visibility is computed again after the parse, because owner, status and follow
                // state come from the new data.
                updateButtonVisibility();
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
        com.stats.agent.Analytics.onPause(this);
    }
}
