/*
 * Shows a paged list of the current user's fans, fetched ten at a time from
 * ApiClient2.getFollowList using a stop cursor returned by the server. onCreate sets up the list
 * and adapter, then initData starts the first load through resetAndLoad. Pull-to-refresh also goes
 * through resetAndLoad, while load-more calls requestFans directly to continue from stopCursor. A
 * request sequence number lets only the latest reply touch the list, and tapping an entry opens
 * that user's profile.
 */
package com.selnolix.qiniu.ui.personal;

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
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.adapter.member.MemberAdapter;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansDetailViewActivity extends Activity {
	
	private static final String TAG = FansDetailViewActivity.class.getSimpleName();
    private XListView listView;
    private ProgressBar loadingView;
    
    /**
     * Paging state: loadedCount is the list size after the last full page, and stopCursor is the
     * server's position for the next request; resetAndLoad zeroes all three.
     */
    private int pageIndex = 0; 
    private int loadedCount = 0;
    private long stopCursor = 0L;
    /**
     * Counter bumped by each request; replies that carry an older number are dropped.
     */
    private int requestSeq = 0;
    private Context context;
    
    private List<AnchorInfo> fansList;
    private MemberAdapter fansAdapter;
    
    private ApiClient2 followApi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        context = this;
        initViews();
        initData();
    }
    
    private void initData(){
    	followApi = ApiClient2.getInstance(context);
    	loadingView.setVisibility(View.VISIBLE);
    	resetAndLoad();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.title)).setText(R.string.descovery_fans);
        
        listView = (XListView)findViewById(R.id.quotations_content_list);
        loadingView = (ProgressBar)findViewById(R.id.content_loading);
        
        fansList = new ArrayList<>();
        // The adapter holds fansList itself, so changes to the list show after
        // notifyDataSetChanged.
        fansAdapter = new MemberAdapter(context, 1,fansList);
        listView.setAdapter(fansAdapter);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new XListView.IXListViewListener() {
			
			// onLoadMore() continues from the current stopCursor without clearing the list.
			@Override
			public void onLoadMore() {
				requestFans();				
			}

			// While the first load's spinner still shows, onRefresh() only ends the list's refresh state
			// instead of starting a second request.
			@Override
			public void onRefresh() {
				if(loadingView.getVisibility() == View.VISIBLE){
					stopListRefresh();
				}else{
					resetAndLoad();
				}
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The position is shifted by one for the refresh header the list places above the
            	// adapter rows.
            	AnchorInfo item = (AnchorInfo) fansAdapter.getItem(position-1);
            	
            	LiveInfo mLiveInfo = new LiveInfo();
            	mLiveInfo.setUin(item.getUid());
            	mLiveInfo.setNickname(item.getNickname());
            	// Only a live state of 2 marks the target as live and attaches the anchor details
            	// for the next screen.
            	if (item.getLiveState() == 2) {
            		mLiveInfo.setLiving(true);
            		mLiveInfo.setAnchorInfo(item,1);
            	} else {
            		mLiveInfo.setLiving(false);
            	}
            	Intent intent = new Intent(context,PreviewOthersInfoActivity.class);
            	intent.putExtra("intent_flag_is_live", mLiveInfo);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	context.startActivity(intent);	
            }
        });
    }

    /**
     * Zeroing loadedCount makes the next reply clear the old entries before adding new ones.
     */
    private void resetAndLoad(){
    	loadedCount = 0;
    	pageIndex = 0;
    	stopCursor = 0L;
    	requestFans();
    }
    
    private void requestFans(){
    	// Capturing seq lets a slow reply from a superseded request be ignored, such as a
    	// load-more still pending when a refresh starts.
    	final int seq = ++requestSeq;
    	followApi.getFollowList(1, UserUtil.getUin(context), stopCursor, 10, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object object) {
				if (seq != requestSeq) {
					return;
				}
				stopListRefresh();
				
	    		JSONObject response = (JSONObject)object;
	    		try {
					JSONObject jsonData = response.getJSONObject("data");
					// A missing stop value defaults to 0, the same cursor a fresh load uses.
					stopCursor = jsonData.optLong("stop", 0L);
			    	List<AnchorInfo> mInfo = AnchorInfo.parseList(jsonData, 1);
			    	if(loadedCount == 0){
			    		fansList.clear();
			    	}
			    	fansList.addAll(mInfo);
			    	int num = fansList.size();
			    	// A full page of 10 new items keeps load-more on and moves loadedCount
			    	// forward; fewer means the end was reached. For example, 10 items then 4 more:
			    	// 10-0 passes and loadedCount becomes 10, then 14-10 is 4, so load-more turns
			    	// off.
			    	if(num - loadedCount >= 10){
			    		loadedCount = num;
			    		pageIndex = num / 10;
			    		listView.setPullLoadEnable(true);
			    	} else {
			    		listView.setPullLoadEnable(false);
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		loadingView.setVisibility(View.GONE);
	    		fansAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int errorCode, String errorString) {
				if (seq != requestSeq) {
					return;
				}
				// A failure turns load-more off; a pull-to-refresh starts over from the beginning.
				stopListRefresh();
				loadingView.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
			}
		});
    }

    private void stopListRefresh(){
    	listView.stopRefresh();
		listView.stopLoadMore();	
    }
    
    public void onBack(View view){
        finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Analytics.onPageStart(TAG);
    	Analytics.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Analytics.onPageEnd(TAG);
    	Analytics.onPause(this);
    }
}
