/*
 * Shows the anchors the user follows as a paged list, loaded ten at a time with a "stop" cursor
 * that each server reply returns. Pull-to-refresh resets the cursor and counters and starts again
 * from the top, and load-more continues from the saved cursor. Tapping a row opens a profile
 * preview and flags the list for a reload on resume. The row context menu unfollows an anchor on
 * the server and, on success, removes it from the local store and from the in-memory list. Each
 * request carries a sequence number, so only the latest reply touches the shared list, counters
 * and views.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.member.MemberAdapter;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowDetailActivity extends Activity {
    private static final String logTag = FollowDetailActivity.class
            .getSimpleName();
    private Context context;
    private XListView listView;
    private ProgressBar loadingBar;
    private TextView emptyView;
    private View contentView;
    private MemberAdapter adapter;
    private List<AnchorInfo> dataList;
    private ApiClient2 apiClient;
    private FollowDao followDao;
    /**
     * Size of the list after the last full page (one that added at least ten rows). Zero means the
     * next successful reply replaces the list instead of appending to it.
     */
    private int loadedCount = 0;
    private int pageIndex = 0;// 下一页
    /**
     * Raised by each loadData call; a callback whose captured number no longer matches is a
     * superseded reply and is ignored.
     */
    private int requestSeq = 0;
    /**
     * Set when a profile preview is opened, so onResume reloads the list once on return.
     */
    private boolean needRefresh = false;
    /**
     * Cursor sent to getFollowList; 0 asks for the first page, later values come from the reply's
     * "stop" field.
     */
    private long nextStop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        this.context = this;
        initViews();
        initData();
    }

    private void initData() {
        apiClient = ApiClient2.getInstance(context);
        followDao = new FollowDao(context);
        // While this bar is visible a load is treated as in flight, and onRefresh checks it to
        // avoid starting a second one.
        loadingBar.setVisibility(View.VISIBLE);
        refresh();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.descovery_focus);
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView = (XListView) findViewById(R.id.quotations_content_list);
        loadingBar = (ProgressBar) findViewById(R.id.content_loading);
        dataList = new ArrayList<AnchorInfo>();
        // The adapter is built over dataList itself, so changes to the list appear after
        // notifyDataSetChanged.
        adapter = new MemberAdapter(context, 2, dataList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                    ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Item id 1 is the id that onContextItemSelected matches to unfollow.
                contextMenu.add(
                        0,
                        1,
                        0,
                        R.string.descovery_detail_fcous_cancel);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView,
                    View view, int position, long l) {
                // Returning false leaves the long press unhandled so the context menu can open;
                // returning true, on an empty list or a null item, consumes it and shows no menu.
                // List positions are read as position - 1 throughout.
                if (dataList.size() > 0) {
                    AnchorInfo entity = (AnchorInfo) adapter
                            .getItem(position - 1);
                    if (entity != null) {
                        return false;
                    }
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AnchorInfo info = (AnchorInfo) adapter.getItem(position - 1);
                LiveInfo mLiveInfo = new LiveInfo();
                mLiveInfo.setUin(info.getUid());
                mLiveInfo.setNickname(info.getNickname());
                // Only live state 2 marks the preview as live and attaches the anchor info.
                if (info.getLiveState() == 2) {
                    mLiveInfo.setLiving(true);
                    mLiveInfo.setAnchorInfo(info,2);
                } else {
                    mLiveInfo.setLiving(false);
                }
                Intent intent = new Intent(context,
                        PreviewOthersInfoActivity.class);
                intent.putExtra("intent_flag_is_live", mLiveInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Makes onResume reload from the first page when this screen is shown again.
                needRefresh = true;
                context.startActivity(intent);
            }
        });

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            // pull to refresh
            @Override
            public void onRefresh() {
                // A visible loading bar means the first load has not answered yet, so the pull
                // only stops the indicator.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    stopRefreshing();
                } else {
                    refresh();
                }
            }

            // load more
            @Override
            public void onLoadMore() {
                loadData();

            }
        });
        contentView = findViewById(R.id.all_list);
        // Content stays hidden until the first reply, success or failure, arrives.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Raw list position; cancelFollow applies the one-row offset.
        int listPosition = menuInfo.position;
        switch (item.getItemId()) {
            case 1:
                cancelFollow(listPosition);
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void cancelFollow(final int position) {
        loadingBar.setVisibility(View.VISIBLE);
        final AnchorInfo anchorInfo = (AnchorInfo) adapter.getItem(position - 1);
        if (anchorInfo != null) {
            String anchorId = String.valueOf(anchorInfo.getUid());
            apiClient.unfollow(anchorId, new ResponseCallback() {

                @Override
                public void onSuccess(Object object) {
                    ToastUtil.show(context, "取消关注成功");
                    // The captured item is used for the local delete and the in-memory
                    // list, keeping both in step with the item that was unfollowed.
                    followDao.delete(anchorInfo.getUid());
                    int index = dataList.indexOf(anchorInfo);
                    if (index >= 0) {
                        dataList.remove(index);
                        // Removing a row below loadedCount lowers it so the next page check still
                        // counts only new rows. For example, with loadedCount 20 and index 5
                        // removed, the list and the count both become 19.
                        if (index < loadedCount) {
                            loadedCount--;
                        }
                    }
                    loadingBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    loadingBar.setVisibility(View.GONE);
                    ToastUtil.show(context, "取消关注失败,请稍后再试");
                }
            });
        }
    }

    private void refresh() {
        // A loadedCount of zero makes the next successful reply clear the old rows, so they stay
        // visible until new data arrives.
        loadedCount = 0;
        pageIndex = 0;
        nextStop = 0;
        loadData();
    }

    private void loadData() {
        final int seq = ++requestSeq;
        apiClient.getFollowList(2, UserUtil.getUin(context), nextStop,
                10, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // Example: a refresh started during a load-more raises requestSeq from 3
                        // to 4, so the load-more reply that captured 3 returns here.
                        if (seq != requestSeq) {
                            return;
                        }
                        stopRefreshing();
                        JSONObject response = (JSONObject) object;
                        try {
                            JSONObject jsonObject = response
                                    .getJSONObject("data");
                            // A missing "stop" falls back to 0, the first-page cursor.
                            nextStop = jsonObject.optLong("stop", 0);
                            List<AnchorInfo> result = AnchorInfo
                                    .parseList(jsonObject,2);
                            if (loadedCount == 0) {
                                dataList.clear();
                            }
                            dataList.addAll(result);
                            int count = dataList.size();
                            // A page of ten or more keeps load-more on. For example, loadedCount
                            // 10 and size 20 give 10, so loadedCount becomes 20 and pageIndex 2.
                            // If only 7 rows arrive, size 17 gives 7, load-more is disabled and
                            // loadedCount stays 10 until a refresh.
                            if (count - loadedCount >= 10) {
                                loadedCount = count;
                                pageIndex = count / 10;
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        } catch (JSONException e) {
                            // On a parse error the list keeps its rows, and the views below are
                            // still updated.
                            e.printStackTrace();
                        }
                        contentView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        if (seq != requestSeq) {
                            return;
                        }
                        stopRefreshing();
                        contentView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        // After a failed load only pull-to-refresh stays available.
                        listView.setPullLoadEnable(false);
                    }
                });
    }

    private void stopRefreshing() {
        // Both indicators are stopped because either a refresh or a load-more may have started the
        // request.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Closes the screen; the View parameter lets it serve as a layout click handler.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart(logTag);
        com.stats.agent.Analytics.onResume(this);
        // The flag is cleared after one reload so later resumes do not refetch.
        if(needRefresh){
        	refresh();
        	needRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing begun in onResume under the same tag.
        com.stats.agent.Analytics.onPageEnd(logTag);
        com.stats.agent.Analytics.onPause(this);
    }
}
