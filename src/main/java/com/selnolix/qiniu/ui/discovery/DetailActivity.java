/*
 * Shows an anchor's profile page with three tabs and a follow toggle. onCreate reads the anchor's
 * uin from the intent, binds the views and takes the starting follow state from the local
 * FollowDao table. Each onResume fetches the user profile, and the handler then binds it on the
 * main thread and rebuilds the tab pager. A follow click only flips a flag. In onDestroy, if the
 * fetched profile matches this uin, a follow or unfollow request goes to the server, and on
 * success the local follow table is updated to match.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ContactsJsonParser;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.live.AnchorInfoFragment;
import com.selnolix.qiniu.ui.live.GalleryFragment;
import com.selnolix.qiniu.ui.personal.FollowFragment;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.HeadImageView;

import org.json.JSONObject;

/** 直播间(投资主页)*/
public class DetailActivity extends FragmentActivity {

	private static final String TAG = DetailActivity.class.getSimpleName();
	
	private Context context;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ProgressBar loadingBar;
	// 导航
	private final String[] tabTitles = new String[] { "资料", "相册", "关注" };
	/**
	 * These are compile-time constants, which lets them serve as case labels in TabPagerAdapter.
	 */
	private final int tabInfo = 0;
	private final int tabAlbum = 1;
	private final int tabFollow = 2;
	private TextView nameView;
	private TextView signatureView;
	private TextView idView;
	private HeadImageView avatarView;
	/**
	 * Holds only the uin parsed from the intent, and is handed to every tab fragment as its
	 * argument.
	 */
	private LiveInfo liveInfo;
	private TextView attentionView;
	/**
	 * Set from the local table in initViews, flipped by each click, and read once in onDestroy to
	 * choose between follow and unfollow.
	 */
	private boolean followed = false;
	private FollowDao followDao;
	/**
	 * Static, so it holds the latest successful fetch from any instance and outlives this
	 * activity.
	 */
	public static UserInfo userInfo;
	private ApiClient2 followService;

	/**
	 * Created during construction on the main thread, so message 0, posted from the network
	 * callback, runs bindUserInfo on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				bindUserInfo();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		context = this;
		// Must run before initViews, which reads liveInfo.getUin() for the local follow lookup.
		loadLiveInfo();
		initViews();

		// Assigned after initViews. It is first used in onResume, which runs after onCreate.
		followService = ApiClient2.getInstance(context);
		com.stats.agent.Analytics.onEvent(this, "DetailActivity");
	}
	
	private void loadLiveInfo() {
		// "intent_uin_data" (the anchor's uin as text) must be supplied: it is parsed without a check.
		liveInfo = new LiveInfo();
		liveInfo.setUin(Integer.parseInt(getIntent().getStringExtra("intent_uin_data")));
	}

	private void loadUserInfo() {
		loadingBar.setVisibility(View.VISIBLE);
		// The uin is sent in its decimal string form.
		followService.fetchUserInfo(
				String.valueOf(liveInfo.getUin()), new ResponseCallback() {

			@Override
			public void onSuccess(Object object) {
				// The spinner is hidden on both success and failure.
				loadingBar.setVisibility(View.GONE);
				JSONObject jsonObject = (JSONObject)object;
				// The assignment happens before the null check, so a reply that does not parse
				// clears the shared field, and onDestroy then sends no request.
				userInfo = UserInfo.fromJson(jsonObject);
				if(userInfo != null){
					handler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String errorString) {
				loadingBar.setVisibility(View.GONE);
			}
		});
	}
	
	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.content_loading);
		avatarView = (HeadImageView) findViewById(R.id.userImage);
		nameView = (TextView) findViewById(R.id.tv_name);
		signatureView = (TextView) findViewById(R.id.tv_signature);
		idView = (TextView) findViewById(R.id.tv_id);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setIndicatorColorResource(R.color.indicator_tab_color);
		tabStrip.setTabPaddingLeftRight(0);
		tabStrip.setShouldExpand(true);
		
		//关注
		attentionView = (TextView) findViewById(R.id.ly_attention);
        attentionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles only the local flag and label; the server is told in onDestroy.
				if(followed){
					followed = false;
					ToastUtil.show(context, "取消关注成功");
                    attentionView.setText(R.string.focus_attention);
                    attentionView.setTextColor(context.getResources().getColor(R.color.red));
				}else{
					followed = true;
					ToastUtil.show(context, "您已成功关注");
                    attentionView.setText(R.string.cancel_attention);
                    attentionView.setTextColor(context.getResources().getColor(R.color.tv_gray));
				}
				
			}
		});
        
        followDao = new FollowDao(context);
        // The starting state comes from the local follow table, keyed by the anchor's uin, and is
        // not checked against the server here.
        followed = followDao.isFollowed(liveInfo.getUin());
        if(!followed){
        	attentionView.setText(R.string.focus_attention);
        	attentionView.setTextColor(context.getResources().getColor(R.color.red));
        }else{
        	attentionView.setText(R.string.cancel_attention);
        	attentionView.setTextColor(context.getResources().getColor(R.color.tv_gray));
        }
	}

	private void bindUserInfo() {
		avatarView.setImage(userInfo.getHeadUrl(),R.drawable.headimg_man);
		nameView.setText(userInfo.getNickName());
		idView.setText("ID " + userInfo.getUin());
		// An empty or null signature hides its line.
		if(TextUtils.isEmpty(userInfo.getSignature())){
			signatureView.setVisibility(View.GONE);
		}else{
			signatureView.setText(userInfo.getSignature());
		}
		
		// Runs on every successful fetch, and onResume fetches each time, so the pager gets a new
		// adapter on each resume.
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(viewPager);
		tabStrip.notifyDataSetChanged();
	}

	public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// getCount is 3, so only positions 0 to 2 arrive here; the default case falls back to
			// the info tab.
			switch (position) {
			case tabInfo:
				fragment = new AnchorInfoFragment();
				break;
			case tabAlbum:
				fragment = new GalleryFragment();
				break;
			case tabFollow:
				fragment = new FollowFragment();
				break;
			default:
				fragment = new AnchorInfoFragment();
				break;
			}
			// Every tab gets the same liveInfo under "intent_flag_is_live".
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_flag_is_live", liveInfo);
			fragment.setArguments(bundle);

			return fragment;
		}
	}


	/** 返回*/
	public void onBack(View v) {
		this.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onResume(this);
		// Refetches the profile on every resume, not only the first.
		loadUserInfo();
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//执行请求后台取关或关注操作
		boolean sameAnchor = userInfo != null
				&& String.valueOf(liveInfo.getUin()).equals(String.valueOf(userInfo.getUin()));
		// Follow is sent only when the flag is set and the profile matches this page. Any other
		// matching case sends unfollow, including an anchor who was never followed and never
		// clicked.
		if(followed && sameAnchor && userInfo.getUin() != null){
			followService.follow(userInfo.getUin(), new ResponseCallback() { //添加关注
				@Override
				public void onSuccess(Object object) {
					// A reply without a "data" object leaves the local table unchanged; otherwise
					// the contact parsed from it is inserted.
					JSONObject jsonData = ((JSONObject) object).optJSONObject("data");
					if (jsonData != null) {
						ContactsJsonParser item = new ContactsJsonParser();
						ContactsJsonParser.fillFromJson(item, jsonData);
						followDao.insert(item);
					}
				}
				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}else if(sameAnchor){
			followService.unfollow(userInfo.getUin(), new ResponseCallback() { //取消关注
				@Override
				public void onSuccess(Object object) {
					// The local row is removed only after the server confirms the unfollow.
					followDao.delete(liveInfo.getUin());
				}
				@Override
				public void onFailure(int errorCode, String errorString) {
				}
			});
		}
	}
}
