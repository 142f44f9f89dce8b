/*
 * Shows a pull-to-refresh list of live rooms and opens a live screen when a row is tapped. Cached
 * rows appear first, then a server fetch replaces them. onCreate builds the service, the cache
 * store and the backing list. onCreateView inflates the layout once and hands back the same root
 * on later calls. On that first inflation, initViews wires the listeners, fills the list from
 * cache, and then initAdapter binds the adapter and starts the first fetch. The adapter and both
 * loaders share one list instance, which the loaders clear and refill in place, so
 * notifyDataSetChanged is enough to show new rows.
 */
package com.selnolix.qiniu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.common.AnchorAdapter;
import com.selnolix.qiniu.db.cache.AnchorCacheStore;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.live.LiveOperationMainActivity;
import com.selnolix.qiniu.ui.live.LiveStudentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播列表
 */
public class LiveListFragment extends BaseFragment {
    private static final String TAG = LiveListFragment.class.getSimpleName();
    /**
     * The root is kept across view recreation, so the list, adapter and rows survive without a new
     * inflation or fetch.
     */
    private LinearLayout rootView;
    private Context context;
    private AnchorService dataManager;
    private AnchorCacheStore liveTable;
    private XListView listView;
    private AnchorAdapter adapter;
    private ArrayList<LiveInfo> liveList;
    private ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dataManager = AnchorService.getInstance(context);
        liveList = new ArrayList<LiveInfo>();
        liveTable = new AnchorCacheStore(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused root is detached from its old container
        // before it is returned; otherwise adding it again would throw IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = (LinearLayout) inflater.inflate(R.layout.fragment_live, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.mic_detail);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.content_loading);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The loading bar doubles as a busy flag: while the first fetch is still running,
                // a pull only ends the refresh animation, so a second request never overlaps it.
                if(loadingBar.getVisibility() == View.VISIBLE){
                    stopRefresh();
                } else {
                    loadRemoteData();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position runs one ahead of the adapter index, so position 1 reads
                // adapter item 0.
                LiveInfo mInfo = (LiveInfo) adapter.getItem(position - 1);
                if (mInfo != null) {
                    // The owner goes to the operation screen only if also an anchor; an owner who
                    // is not an anchor gets no action, and everyone else opens the student view
                    // with CLEAR_TOP.
                    if (mInfo.isOwner(context)) {
                        if (UserUtil.isAnchor(context)) {
                            Intent intent = new Intent(context, LiveOperationMainActivity.class);
                            intent.putExtra("intent_flag_is_live", mInfo);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, LiveStudentActivity.class);
                        intent.putExtra("intent_flag_is_live", mInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Cached rows are loaded before the adapter is created, so they show as soon as it is
        // bound, before the remote fetch returns.
        loadLocalData();
        initAdapter();
    }

    private void loadLocalData() {
        // The cache entry is read under key 1L; if it is missing or fails to parse, the list is
        // left as it was, which is empty on first creation.
        JSONObject mData = liveTable.load(1L);
        if (mData != null) {
            try {
                List<LiveInfo> liveInfo = LiveInfo.parseList(mData);
                liveList.clear();
                liveList.addAll(liveInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopRefresh() {
        listView.stopRefresh();
    }

    private void initAdapter() {
        adapter = new AnchorAdapter(getActivity(), liveList);
        listView.setAdapter(adapter);
        // The bar stays visible until either callback hides it, and onRefresh checks it to skip
        // overlapping fetches.
        loadingBar.setVisibility(View.VISIBLE);
        loadRemoteData();
    }

    private void loadRemoteData() {
        dataManager.loadLiveList(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                stopRefresh();
                loadingBar.setVisibility(View.GONE);
                // The server result replaces the cached rows rather than appending to them; the
                // cast expects the response to be a List of LiveInfo.
                liveList.clear();
                liveList.addAll((List<LiveInfo>) response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the cached rows stay on screen, and hiding the bar lets the next pull
                // try again.
                stopRefresh();
                loadingBar.setVisibility(View.GONE);
                listView.setPullLoadEnable(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the class-name tag.
        com.stats.agent.Analytics.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
    }
}
