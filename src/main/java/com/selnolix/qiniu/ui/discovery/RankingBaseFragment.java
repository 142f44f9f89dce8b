/*
 * Shows a paged, pull-to-refresh ranking of users fetched with MarketRequest.requestRanking, ten
 * positions per request. Tapping a user saves them to FriendCache and opens DetailActivity.
 * Subclasses choose the ranking only through getRankType, which also picks the gain header label.
 * The first onCreateView builds the views, and then setupRanking sends the first request. Refresh
 * and load-more both go through loadPage, and offset decides whether a result replaces or extends
 * friends. Each RankingCallback carries a sequence number, so only the answer to the latest
 * request is applied. The host activity must be a CompetitionActivity, because onCreateView casts
 * it.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.RankingAdapter;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.FriendCache;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingBaseFragment extends Fragment {
    private View rootView;
    private XListView listView;

    private RankingAdapter adapter;

    private ProgressBar loadingBar;
    private TextView gainText;

    /**
     * Host activity, used as the context for requests, toasts, the cache and the adapter.
     */
    private CompetitionActivity activity;
    /**
     * Count of users loaded so far, and also the first position of the next request window.
     */
    private int offset = 0;
    private int rankType;
    /**
     * Raised by every new RankingCallback. A callback whose number is no longer current is stale.
     */
    private int requestSeq = 0;

    private FriendCache friendCache;

    /**
     * Users shown by the adapter, in the order the replies delivered them.
     */
    private ArrayList<UserInfo2> friends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // The kept view is detached first, because Android throws if a view that already has a
            // parent is added to another.
            if (parent != null) 
                parent.removeView(rootView);
            
            view= rootView;
        }else {
            rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
            activity = (CompetitionActivity) getActivity();
            friendCache = FriendCache.getInstance(activity);

            // initViews must run first, since it assigns gainText, which setupRanking writes to.
            initViews(rootView);

            setupRanking(rootView);
            
            view = rootView;
        }
        
        return view;
    }
    
    /**
     * Default rank type. Overrides are read in setupRanking and again for every row parsed in
     * handleResult.
     */
    public int getRankType() {
        return 0;
    }

    private void setupRanking(View rootView) {
        rankType = getRankType();
        // Types 2 and 3 get their own header labels. Every other type, 0 included, gets the
        // default label.
        if (2 == rankType) {
            gainText.setText("周收益");
        }else if (3 == rankType) {
            gainText.setText("月收益");
        }else {
            gainText.setText("总资产");
        }

        offset = 0;
        friends = new ArrayList<UserInfo2>();
        // Asks for positions 0 to 9. The new callback makes any earlier callback stale.
        MarketRequest.getInstance(activity).requestRanking(rankType, offset, offset + 9, new RankingCallback());
    }

    private void initViews(View rootView) {
        if (loadingBar == null)
            loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        // The bar is shown at once so it covers the first request.
        loadingBar.setVisibility(View.VISIBLE);

        listView = (XListView) rootView.findViewById(R.id.list_ranking);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting offset makes handleResult clear friends. Load-more is re-enabled in
                // case an earlier empty reply had turned it off.
                offset = 0;
                listView.setPullLoadEnable(true);
                loadPage();
            }

            @Override
            public void onLoadMore() {
                // Continues from offset, e.g. with 20 users loaded it asks for 20 to 29.
                loadPage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // List positions count the header, so position 1 maps to friends index 0.
                UserInfo2 friend = friends.get(arg2 - 1);

                //add data for cache
                friendCache.saveFriend(friend);

                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("intent_uin_data", friend.getUin());
                startActivity(intent);
            }
        });

        gainText = (TextView) rootView.findViewById(R.id.tv_gain);
    }

    class RankingCallback implements ResponseCallback {
        /**
         * The initializer runs when the callback is built, so each request takes the next number.
         * For example, after a refresh (seq 1) and then a load-more (seq 2), a late answer for seq
         * 1 is ignored.
         */
        private final int seq = ++requestSeq;

        @Override
        public void onFailure(int error, String errMsg) {
            // Stale answers change nothing, not even the loading bar.
            if (seq != requestSeq)
                return;
            stopRefresh();
            // Only -9 turns load-more off. 5002 shows no toast, and the bar is hidden in every
            // current case.
            if (error == -9) {//没有数据
                ToastUtil.show(activity, R.string.discovery_tips_not_ranking, 0);
                listView.setPullLoadEnable(false);
            } else if (error != 5002) {
                ToastUtil.show(activity, R.string.network_server_busy, 0);
            }
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(Object result) {
            if (seq != requestSeq)
                return;
            stopRefresh();
            Logger2.debug("RankingBaseFragment", "成功");
            // Indicators are stopped before parsing, so they end even if parsing fails.
            handleResult(result);

            loadingBar.setVisibility(View.GONE);
        }

    }

    private void loadPage() {
        MarketRequest.getInstance(activity).requestRanking(rankType, offset, offset + 9, new RankingCallback());
    }

    private void handleResult(Object result) {
        // Expects a JSONObject whose data array holds one entry per user. Each UserInfo2 is parsed
        // with the current offset and rank type.
        JSONObject jObject = null;
        try {
            if(offset == 0) 
                friends.clear();
            
            jObject = (JSONObject) result;
            JSONArray jsonArray = jObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                UserInfo2 itemFriend = new UserInfo2();
                itemFriend.parse(data, offset, getRankType());
                friends.add(itemFriend);
            }
            // nothing new arrived: the end of the ranking is reached
            if (friends.size() - offset == 0) {
                listView.setPullLoadEnable(false);
                ToastUtil.show(activity, R.string.discovery_tips_notmore, 0);
            }
            
            // offset now equals the row count, e.g. 10 after the first full reply, so the next
            // load asks for 10 to 19.
            offset = friends.size();
            // A new adapter is built for the first result and whenever friends is still empty.
            // Otherwise the existing adapter is only notified.
            if (adapter == null || offset == 0) {
                adapter = new RankingAdapter(activity, friends, rankType);
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A JSONException stops parsing mid-array and keeps the rows added before it. offset
            // does not advance.
            e.printStackTrace();
        }
        // The list becomes visible whether parsing succeeded or not.
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both the pull-refresh and the load-more indicator.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}
