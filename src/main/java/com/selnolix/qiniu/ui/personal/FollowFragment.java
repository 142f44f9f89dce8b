/*
 * Shows a paged list of the accounts a given user follows, fetched five at a time through
 * ApiClient2 and shown by a MemberAdapter that reads the shared items list. onCreate takes the
 * user id from a LiveInfo argument, and onCreateView builds the list once and starts the first
 * load. Pull to refresh and pull to load more both end up in requestFollows. Paging state lives in
 * loadedCount and stopCursor, and resetAndLoad zeroes them so the next response replaces the list
 * instead of appending to it. A sequence number drops responses from any request that a newer one
 * has replaced, and tapping an entry opens that account's profile.
 */
package com.selnolix.qiniu.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.member.MemberAdapter;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends BaseFragment {

  private static final String tag = FollowFragment.class.getSimpleName();

  private ApiClient2 followApi;

  private MemberAdapter adapter;

  private XListView listView;

  private List<AnchorInfo> items;

  private View rootView;

  private ProgressBar loadingBar;

  private Context context;

  private LiveInfo liveInfo;

  private int userId;

  private Boolean isSelf;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    context = getActivity();
    followApi = ApiClient2.getInstance(context);
    // The argument is read under the same key used when launching the profile screen below; if it
    // is absent, getSerializable gives null, so userId stays 0 and isSelf stays null.
    liveInfo =
        (LiveInfo) getArguments().getSerializable("intent_flag_is_live");

    if (liveInfo != null) {
      isSelf = liveInfo.isSelf();
      userId = liveInfo.getUin();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The inflated view is kept across view recreation. It is detached from its old parent first,
    // because a view that still has a parent cannot be added to another container, and this path
    // does not reload data.
    if (rootView != null) {
      ViewGroup parent = (ViewGroup)rootView.getParent();
      if (parent != null){
        parent.removeView(rootView);
      }     
      return rootView;
    }
    rootView = inflater.inflate(R.layout.activity_follow, container, false);
    initListView();
    reloadData();
    return rootView;
  }



  private void reloadData() {
    followApi = ApiClient2.getInstance(context);
    resetAndLoad();
  }

  private void initListView() {
    rootView.findViewById(R.id.main_title).setVisibility(View.GONE);
    // Comparing with Boolean.FALSE also covers a null isSelf (no LiveInfo): the extra header shows
    // only when the list is known to belong to someone else.
    if (Boolean.FALSE.equals(isSelf)) {
      rootView.findViewById(R.id.ly_hers_follow).setVisibility(View.VISIBLE);
    }
    listView = (XListView) rootView.findViewById(R.id.quotations_content_list);
    loadingBar = (ProgressBar) rootView.findViewById(R.id.content_loading);
    items = new ArrayList<AnchorInfo>();
    // The adapter holds the same items list that the callbacks fill, so notifyDataSetChanged is
    // enough to show new data.
    adapter = new MemberAdapter(context, 2, items);
    listView.setAdapter(adapter);
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
    listView.setXListViewListener(new XListView.IXListViewListener() {

      @Override
      public void onLoadMore() {
        requestFollows();
      }

      @Override
      public void onRefresh() {
        // While the first-load spinner is still visible, a request is already in flight, so a pull
        // to refresh only closes the refresh header instead of sending a second load.
        if (loadingBar.getVisibility() == View.VISIBLE) {
          stopRefreshing();
        } else {
          resetAndLoad();
        }
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // The list header takes the first position
        position = position - 1;
        AnchorInfo info = (AnchorInfo) adapter.getItem(position);
        LiveInfo mLiveInfo = new LiveInfo();
        mLiveInfo.setUin(info.getUid());
        mLiveInfo.setNickname(info.getNickname());
        // A live state of 2 marks the profile as living and attaches the anchor data; any other
        // value marks it as not living.
        if (info.getLiveState() == 2) {
          mLiveInfo.setLiving(true);
          mLiveInfo.setAnchorInfo(info, 2);
        } else {
          mLiveInfo.setLiving(false);
        }
        Intent intent =
            new Intent(context, PreviewOthersInfoActivity.class);
        intent.putExtra("intent_flag_is_live", mLiveInfo);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing profile screen in the task and clears the
        // activities above it, instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
      }
    });
  }

  private int loadedCount = 0;

  private int pageIndex = 0;

  private long stopCursor = 0;

  private int requestSeq = 0;

  /**
   * With loadedCount at 0 the next successful response clears items before adding, and a
   * stopCursor of 0 asks for the first page.
   */
  private void resetAndLoad() {
    loadedCount = 0;
    pageIndex = 0;
    stopCursor = 0;
    requestFollows();
  }

  private void requestFollows() {
    if (String.valueOf(userId) != null) {
      // Each call takes a fresh sequence number. A callback whose number no longer matches
      // requestSeq belongs to an older request, so it returns without touching the list or the
      // spinners.
      final int seq = ++requestSeq;
      // Asks for up to 5 entries after stopCursor; the response's "stop" value becomes the cursor
      // for the next page and falls back to 0 when missing.
      followApi.getFollowList(2, String.valueOf(userId),
          stopCursor, 5, new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
              if (seq != requestSeq) {
                return;
              }
              stopRefreshing();
              JSONObject resultData = (JSONObject) result;
              try {
                JSONObject data = resultData.getJSONObject("data");
                stopCursor = data.optLong("stop", 0);
                List<AnchorInfo> mInfo = AnchorInfo.parseList(data,
                    2);
                if (loadedCount == 0) {
                  items.clear();
                }
                items.addAll(mInfo);
                int num = items.size();
                // A full page of 5 means more may follow
                if (num - loadedCount >= 5) {
                  // Example: with loadedCount 5 and 5 new entries, num is 10, so loadedCount
                  // becomes 10, pageIndex becomes 2 and load-more stays on. If only 3 arrive
                  // instead, num - loadedCount is 3, loadedCount stays 5 and load-more is turned
                  // off.
                  loadedCount = num;
                  pageIndex = num / 5;
                  listView.setPullLoadEnable(true);
                } else {
                  listView.setPullLoadEnable(false);
                }
              } catch (JSONException e) {
                // A malformed payload is only logged; the spinner is still hidden and the adapter
                // is refreshed with whatever items already holds.
                e.printStackTrace();
              }
              loadingBar.setVisibility(View.GONE);
              adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String desc) {
              if (seq != requestSeq) {
                return;
              }
              stopRefreshing();
              loadingBar.setVisibility(View.GONE);
              // After a failure load-more is turned off, so a pull to refresh is the way to retry.
              listView.setPullLoadEnable(false);
            }
          });
    }
  }

  private void stopRefreshing() {
    // Both headers are closed because the same callbacks serve refresh and load-more, and nothing
    // records which of them started the request.
    listView.stopRefresh();
    listView.stopLoadMore();
  }
}
