/*
 * Shows a ranking of anchors: the first three entries fill a podium header and the rest go into a
 * pull-to-refresh list. On first creation it builds the views, shows the last cached ranking
 * response and then requests a fresh one. A successful response is cached under the same key and
 * replaces what is shown. showAnchors splits a parsed list into topThreeList and rankList, then
 * posts a message so the handler repaints the podium. Clicking a podium head or a list row fills
 * previewParams with the anchor's uin and opens the profile preview.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.cache.AnchorCacheStore;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.personal.PreviewOthersInfoActivity;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorLeaderboardFragment extends BaseFragment {
    private static final String TAG = AnchorLeaderboardFragment.class
            .getSimpleName();

    private Context context;
    private AnchorAdapter adapter;
    private XListView listView;
    private View rootView, headViewOne, headViewTwo;
    private AnchorService anchorService;

    private List<Anchor> rankList;
    private List<Anchor> topThreeList;
    private LiveInfo previewParams; // 主播信息

    /**
     * Slot i of these arrays holds the podium views for rank i+1; initListView looks them up from
     * the id arrays below.
     */
    private HeadImageView[] photoViews = new HeadImageView[3];
    private TextView[] numberViews = new TextView[3];
    private TextView[] nameViews = new TextView[3];

    private static final int[] photoIds = {R.id.num_1_photo, R.id.num_2_photo, R.id.num_3_photo};
    private static final int[] numberIds = {R.id.num_1_number, R.id.num_2_number, R.id.num_3_number};
    private static final int[] nameIds = {R.id.num_1_name, R.id.num_2_name, R.id.num_3_name};

    /**
     * page is only assigned here, so every request asks for page 0 with 10 entries.
     */
    private int page = 0;
    private final int startPage = 0;

    private class HeadClickListener implements View.OnClickListener {

        /**
         * Index into topThreeList, where 0 is first place.
         */
        private int position;

        public HeadClickListener(int mPosition) {
            position = mPosition;
        }

        @Override
        public void onClick(View v) {
            long uin = topThreeList.get(position).getContactsID();
            previewParams.setLiving(true);
            // The long uin is narrowed with intValue, which keeps its low 32 bits.
            previewParams.setUin(new Long(uin).intValue());
            openAnchorInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept when the view is re-created. Detaching it from its old parent lets
        // it be returned again, and setup and loading run only the first time.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            context = getActivity();
            previewParams = new LiveInfo();
            rankList = new ArrayList<Anchor>();
            topThreeList = new ArrayList<Anchor>();

            anchorService = AnchorService.getInstance(context);

            headViewOne = LayoutInflater.from(context).inflate(R.layout.discovery_anchor_leaderboard_head_view_1, null);
            headViewTwo = LayoutInflater.from(context).inflate(R.layout.discovery_anchor_leaderboard_head_view_2, null);

            rootView = inflater.inflate(
                    R.layout.fragment_discovery_anchor_leaderboard, container,
                    false);

            listView = (XListView) rootView
                    .findViewById(R.id.anchor_charts_list_view);

            initListView();
            loadData();
        }

        return rootView;
    }

    private void initListView() {
        adapter = new AnchorAdapter(context, R.layout.discovery_anchor_item,
                rankList);
        listView.addHeaderView(headViewOne);
        listView.addHeaderView(headViewTwo);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Pull-to-refresh requests the ranking again; load-more is disabled and its callback does
        // nothing.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestAnchors();
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 3 are treated as non-ranking rows, so position 3 maps to
                // rankList index 0, which holds the fourth-placed anchor.
                if(position < 3) return;

                if (rankList == null || rankList.size() <= 0)
                    return;
                long uin = rankList.get(position - 3).getContactsID();
                previewParams.setLiving(true);
                previewParams.setUin(new Long(uin).intValue());
                openAnchorInfo();
            }
        });

        for (int i = 0; i < 3; i++) {

            photoViews[i] = (HeadImageView) headViewOne.findViewById(photoIds[i]);
        }

        for (int i = 0; i < 3; i++) {
            numberViews[i] = (TextView) headViewOne.findViewById(numberIds[i]);
        }

        for (int i = 0; i < 3; i++) {
            nameViews[i] = (TextView) headViewOne.findViewById(nameIds[i]);
        }
    }

    private void loadData() {
        // Cached data is shown first, so the screen is filled before the network answer arrives.
        loadCachedAnchors();

        requestAnchors();
    }

    private void loadCachedAnchors() {
        // Key 2 is the same key requestAnchors saves under.
        JSONObject anchors = new AnchorCacheStore(context)
                .load(2L);
        if (anchors != null) {
            JSONArray data = anchors.optJSONArray("data");
            if (data != null) {
                List<Anchor> items = Anchor.parseAnchors(data);
                showAnchors(items);
            }
        }
    }

    /**
     * Null or empty input changes nothing, so a failed parse keeps the current ranking.
     */
    private void showAnchors(List<Anchor> items) {
        if (items != null && items.size() > 0) {
            rankList.clear();
            topThreeList.clear();
            int lenLead = items.size();
            if (lenLead > 3) {
                lenLead = 3;
            }
            // Takes index 0 and removes it up to three times, which also shrinks the caller's
            // list. With 10 items, topThreeList gets places 1 to 3 and rankList gets the remaining
            // 7, places 4 to 10.
            for (int i = 0; i < lenLead; i++) {
                topThreeList.add(i, items.get(0));
                items.remove(0);
            }
            rankList.addAll(items);

            // The podium is repainted through the handler's message 0 rather than directly.
            handler.sendEmptyMessage(0);

            stopListLoading();
            adapter.notifyDataSetChanged();
        }
    }

    private void requestAnchors() {
        anchorService.requestAnchorRank(page, 10,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject response = (JSONObject) object;
                        JSONArray data = response
                                .optJSONArray("data");
                        // Only a response with a data array is cached and shown; in either case
                        // the refresh indicator is stopped.
                        if (data != null) {
                            new AnchorCacheStore(context).save(
                                    2L, response);
                            List<Anchor> items = Anchor
                                    .parseAnchors(data);
                            showAnchors(items);
                        }
                        stopListLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ToastUtil.show(context, "系统繁忙，请稍后再试");
                        stopListLoading();
                    }
                });
    }

    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public void refreshTopThree() {
        if (rankList == null || topThreeList == null)
            return;

        // With fewer than three anchors, the first loop fills the known slots and the second hides
        // the rest. INVISIBLE keeps their space in the layout; for example, two anchors leave slot
        // 2 hidden.
        int len = topThreeList.size();
        if (len > 3) {
            len = 3;
        }
        for (int i = 0; i < len; i++) {
            photoViews[i].setVisibility(View.VISIBLE);
            numberViews[i].setVisibility(View.VISIBLE);
            nameViews[i].setVisibility(View.VISIBLE);
            photoViews[i].setImage(String.valueOf(topThreeList.get(i).getOriginal()), R.drawable.headimg_man);
            // A new listener per refresh binds the slot index, so a click reads whatever
            // topThreeList holds at that moment.
            photoViews[i].setOnClickListener(new AnchorLeaderboardFragment.HeadClickListener(i));
            numberViews[i].setText(String.valueOf(topThreeList.get(i).getFansCount()));
            nameViews[i].setText(String.valueOf(topThreeList.get(i).getName()));
        }
        for (int i = len; i < 3; i++) {
            photoViews[i].setVisibility(View.INVISIBLE);
            numberViews[i].setVisibility(View.INVISIBLE);
            nameViews[i].setVisibility(View.INVISIBLE);
        }
    }

    private void openAnchorInfo() {
        Intent intent = new Intent(context, PreviewOthersInfoActivity.class);
        // previewParams is one shared object that each click sets just before this call.
        intent.putExtra("intent_flag_is_live", previewParams);
        context.startActivity(intent);
    }

    /**
     * The handler is built with the no-argument constructor, so it runs messages on the looper of
     * the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: // 刷新排行榜前3位用户
                    refreshTopThree();
                    break;
            }

            super.handleMessage(message);
        }
    };
}
