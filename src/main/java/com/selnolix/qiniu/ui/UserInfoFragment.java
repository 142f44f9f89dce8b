/*
 * Shows the profile page in one of three layouts picked by the user's role: guest, user or anchor.
 * onCreateView inflates the role's layout once, and initViews looks up only the views that layout
 * has. loadData then shows fan and follow counts from local tables and starts a sync that redraws
 * them. Each onResume syncs the profile and, for an anchor, fetches the user's own live room.
 * Those network callbacks post messages to the handler, which fills in the name, head image,
 * signature and online count. Click listeners open other screens, and onDestroyView sends an exit
 * report.
 */
package com.selnolix.qiniu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.FansTable;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.live.LiveOperationMainActivity;
import com.selnolix.qiniu.ui.personal.AboutActivity;
import com.selnolix.qiniu.ui.personal.FansDetailViewActivity;
import com.selnolix.qiniu.ui.personal.FollowDetailActivity;
import com.selnolix.qiniu.ui.personal.PersonalAlbumActivity;
import com.selnolix.qiniu.ui.personal.SettingActivity;
import com.selnolix.qiniu.ui.personal.UserInfoActivity;
import com.selnolix.qiniu.ui.stock.StockFavouriteActivity;
import com.selnolix.qiniu.view.HeadImageView;

public class UserInfoFragment extends BaseFragment  {
    //Tag
    private static final String TAG = UserInfoFragment.class.getSimpleName();

    /**
     * Static, so the flag is shared by every instance; it is set false on first inflation and true
     * when the view is destroyed.
     */
    private static boolean destroyed;
    // 0: guest, 1: user, 2: anchor
    private int userRole;
    private View rootView;

    /**
     * Found only in the anchor layout, so it stays null for other roles; showOnlineCount relies on
     * liveInfo, which only anchors load.
     */
    private TextView onlineCountText;

    private Context context;

    private FriendDao userTable;
    private AnchorService dataManager;

    private UserInfo userInfo;
    private TextView idText;
    private TextView nameText;
    private TextView followCountText;
    private TextView signatureText;
    private TextView fansCountText;
    private TextView entryView;

    private LiveInfo liveInfo;

    private HeadImageView headImage;

    private View attentionView;
    private View liveRoomView;
    private View fansView;
    private View favouriteView;
    private View settingView;
    private View collectionView;
    private View aboutView;

    /**
     * Message codes the handler switches on to choose which part of the screen to redraw.
     */
    private final int MSG_USER_INFO = 1;
    private final int MSG_ONLINE_COUNT = 2;

    /**
     * Network callbacks post here instead of touching views directly. The handler is bound to the
     * looper of the thread that created the fragment, so the redraw runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_USER_INFO:
                    showUserInfo();
                    break;
                case MSG_ONLINE_COUNT:
                    showOnlineCount();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // A reused view only re-syncs the counts. The layout is chosen by role at first
            // inflation only, and onResume keeps that role.
            syncData();
        } else {
            context = getActivity();
            dataManager = AnchorService.getInstance(context);
            destroyed = false;

            loadUserRole();

            if (userRole == 0) {
                rootView = inflater.inflate(R.layout.fragment_userinfo_guest, container, false);
            } else if (userRole == 1) {
                rootView = inflater.inflate(R.layout.fragment_userinfo_user, container, false);
            } else if (userRole == 2) {
                rootView = inflater.inflate(R.layout.fragment_userinfo_anchor, container, false);
            }

            initViews();

            loadData();
        }
        return rootView;
    }

    private void syncUserInfo(){
        // Guests have no profile to sync. A successful sync posts MSG_USER_INFO, while a failure
        // leaves the currently shown profile unchanged.
        if(userRole != 0) {
            SyncRequest syncRequest = new SyncRequest(getActivity(), 1);
            RequestManager.getInstance(getActivity()).send(syncRequest, new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    handler.sendEmptyMessage(MSG_USER_INFO);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void showOnlineCount(){
        // liveInfo stays null until loadMyLiveRoom succeeds, so nothing is written before then.
        if(liveInfo != null){
            onlineCountText.setText("在线  " + liveInfo.getOnlineCount());
        }
    }

    private void initViews() {
        // The guest layout has only the entry and about items. Every other view field stays null
        // for guests, which is why each later method that touches them is gated by userRole.
        if(userRole == 0){
            entryView = (TextView) rootView.findViewById(R.id.entryView);
            entryView.setOnClickListener(new EntryClickListener());

            aboutView = rootView.findViewById(R.id.ly_about);
            aboutView.setOnClickListener(new EntryClickListener());
        }else {//其他角色

            // A plain user's layout hides the anchor icon. An anchor's layout also gets the live
            // room, online count and fans views wired up.
            if(userRole == 1){
                rootView.findViewById(R.id.anchorIcon).setVisibility(View.GONE);

            }else if(userRole == 2){
                liveRoomView = rootView.findViewById(R.id.ly_live_room);
                liveRoomView.setOnClickListener(new NavigateClickListener());

                onlineCountText = (TextView) rootView.findViewById(R.id.online_cnt);

                fansView = rootView.findViewById(R.id.ly_fans);
                fansView.setOnClickListener(new NavigateClickListener());
                fansCountText = (TextView) rootView.findViewById(R.id.fans_num);
                rootView.findViewById(R.id.anchorIcon).setVisibility(View.VISIBLE);
            }

            // The views below are shared by the user and anchor layouts.
            attentionView = rootView.findViewById(R.id.ly_attention);
            attentionView.setOnClickListener(new NavigateClickListener());
            followCountText = (TextView) rootView.findViewById(R.id.follow_num);

            favouriteView = rootView.findViewById(R.id.ly_favourite_stock);
            favouriteView.setOnClickListener(new NavigateClickListener());

            collectionView = rootView.findViewById(R.id.ly_collection);
            collectionView.setOnClickListener(new NavigateClickListener());

            settingView = rootView.findViewById(R.id.ly_set);
            settingView.setOnClickListener(new NavigateClickListener());

            idText = (TextView) rootView.findViewById(R.id.tv_id);
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            signatureText = (TextView) rootView.findViewById(R.id.tv_signature);
            headImage = (HeadImageView) rootView.findViewById(R.id.userImage);
            headImage.setOnClickListener(new NavigateClickListener());
        }
    }

    /**
     * Counts from local tables show at once, and the sync then redraws them when it succeeds.
     */
    private void loadData(){
        showFansCount();
        showFollowCount();
        syncData();
    }

    private void syncData(){
        // On success both counts are read again from the local tables; on failure the values shown
        // by loadData remain.
        SyncRequest syncRequest = new SyncRequest(context, 10240);
        RequestManager.getInstance(context).send(syncRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                showFansCount();
                showFollowCount();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                //fail
            }
        });
    }

    private void loadLiveInfo(){
        // Only anchors have their own room; the result goes to the handler for the online count
        // and is also what the live room click passes on.
        if(userRole == 2) {
            dataManager.loadMyLiveRoom(new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    liveInfo = (LiveInfo) response;
                    handler.sendEmptyMessage(MSG_ONLINE_COUNT);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void showUserInfo(){
        if(userRole != 0) {

            // The record is re-read from the local store after the sync, so the fields show
            // whatever the sync left there.
            userTable = new FriendDao(context);
            userInfo = userTable.queryUser(UserUtil.getUin(context));
            nameText.setText(userInfo.getNickName());
            headImage.setImageByKey(userInfo.getHeadUrl());

            nameText.setText(userInfo.getNickName());
            idText.setText("ID  " + UserUtil.getUin(context));


            // A null or empty signature falls back to the default string resource.
            if (TextUtils.isEmpty(userInfo.getSignature())) {
                signatureText.setText(R.string.sign_default);
            } else {
                signatureText.setText(userInfo.getSignature());
            }
        }
    }

    /**
     * No stored record for the current user id gives 0. Otherwise UserUtil.isAnchor decides the role:
     * false gives 1 and true gives 2.
     */
    private void loadUserRole(){
        userTable = new FriendDao(context);
        userInfo = userTable.queryUser(UserUtil.getUin(context));
        if(userInfo == null){
            userRole = 0;
        } else if(!UserUtil.isAnchor(context)){
            userRole = 1;
        } else {
            userRole = 2;
        }
    }

    @Override
    public void onResume() {
        // User info and live info are refreshed on every resume, not just on first creation. The
        // role stays the one the current layout was inflated for, since only its views exist.
        super.onResume();
        com.stats.agent.Analytics.onPageStart(TAG);
        // loadUserRole is called here only to refresh userTable and userInfo; the role it computes
        // is thrown away. For example, a guest who logs in keeps the guest layout and its guards
        // until the view is inflated again.
        int layoutRole = userRole;
        loadUserRole();
        userRole = layoutRole;
        // Both requests are asynchronous and independent, and each redraws through the handler
        // when its response arrives.
        syncUserInfo();
        loadLiveInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
    }

    private void sendExitReport(){
        // The exit report is a type-1 sync with type 26 added. It is built before sending and sent
        // with no callback, so its result is never seen.
        SyncRequest syncRequest = new SyncRequest(context, 1);
        syncRequest.addType(26);
        syncRequest.build();
        RequestManager.getInstance(context).send(syncRequest, null);
    }

    @Override
    public void onDestroyView() {
        // Each time the view is torn down it is marked destroyed and the exit report is sent.
        super.onDestroyView();
        destroyed = true;
        if (destroyed) {
            sendExitReport();
        }
    }

    private class EntryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A click from any other view leaves intent null, so nothing is started.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.entryView:
                    intent = new Intent(context, EntryActivity.class);
                    break;
                case R.id.ly_about:
                    intent = new Intent(context, AboutActivity.class);
                    break;
            }
            if(intent != null){
                context.startActivity(intent);
            }
        }
    }

    private class NavigateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("rawtypes")
            Class targetClass = null;
            switch (v.getId()) {
                case R.id.ly_attention:
                    targetClass = FollowDetailActivity.class;
                    break;
                case R.id.ly_set:
                    targetClass = SettingActivity.class;
                    break;
                case R.id.ly_live_room:
                    if(liveInfo != null) {
                        targetClass = LiveOperationMainActivity.class;
                    }
                    break;
                case R.id.userImage:
                    targetClass = PersonalAlbumActivity.class;
                    break;
                case R.id.ly_fans:
                    targetClass = FansDetailViewActivity.class;
                    break;
                case R.id.ly_favourite_stock:
                    targetClass = StockFavouriteActivity.class;
                    break;
            }
            if (targetClass != null) {
                Intent intent = new Intent(context, targetClass);
                // Extras depend on the target: the live room gets the loaded LiveInfo under the
                // same key that LiveListFragment uses for its live screens.
                if(targetClass == UserInfoActivity.class){
                    intent.putExtra("user_role", userRole);
                }
                if(targetClass == LiveOperationMainActivity.class){
                    intent.putExtra("intent_flag_is_live", liveInfo);
                }
                context.startActivity(intent);
            }
        }
    }

    private void showFansCount(){
        // Fans are shown only for anchors, since fans_num exists only in the anchor layout.
        if(userRole == 2) {
            FansTable fansCountTable = new FansTable(context);
            int count = fansCountTable.getCount();
            // A count of zero shows as empty text rather than "0".
            if (count > 0) {
                fansCountText.setText(String.valueOf(count));
            } else {
                fansCountText.setText("");
            }
        }
    }

    private void showFollowCount(){
        // Follow counts apply to both users and anchors, whose layouts both include follow_num.
        if(userRole != 0) {
            FollowDao contactsTable = new FollowDao(context);
            int count = contactsTable.getCount();
            if (count > 0) {
                followCountText.setText(String.valueOf(count));
            } else {
                followCountText.setText("");
            }
        }
    }
}
