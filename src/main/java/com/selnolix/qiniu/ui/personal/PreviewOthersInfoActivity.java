/*
 * Shows another user's profile, starting from the LiveInfo passed in the intent under
 * "intent_flag_is_live", whose uin is used to fetch the user. Network callbacks parse their
 * replies and post codes to mHandler, and rendering happens in the handler's switch. For a type 2
 * user, showUserInfo builds three tabs and a follow button, then runs a chain: live info, then
 * live status, then fan count, each step posting the next. For a type 1 user, it loads the album
 * and shows one page. Follow taps change only local state; commitFollowChange sends them to the
 * server when the user leaves by either back path.
 */
package com.selnolix.qiniu.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ContactsJsonParser;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.anchor.AlbumPhoto;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.live.AnchorInfoFragment;
import com.selnolix.qiniu.ui.live.GalleryFragment;
import com.selnolix.qiniu.ui.live.LiveOperationMainActivity;
import com.selnolix.qiniu.ui.live.LiveStudentActivity;
import com.selnolix.qiniu.ui.zone.ImagePagerActivity;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人资料预览。
 */
public class PreviewOthersInfoActivity extends FragmentActivity {

    /**
     * Log tag for the Logger2 calls in this activity.
     */
    private static final String TAG = PreviewOthersInfoActivity.class.getSimpleName();


    /**
     * This activity itself, used for toasts, intents, resources and the service singletons.
     */
    private Context mContext;

    /**
     * 昵称名称
     */
    private TextView nameText;

    /**
     * 签名
     */
    private TextView signatureText;

    /**
     * 用户id
     */
    private TextView idText;

    /**
     * 直播状态
     */
    private TextView liveStatusText;

    /**
     * 粉丝数
     */
    private TextView fansCountText;

    /**
     * 主播
     */
    private ImageView anchorIcon;

    /**
     * 直播状态图标
     */
    private ImageView liveStatusIcon;

    /**
     * 关注布局
     */
    private View followView;

    /**
     * 直播中布局
     */
    private View livePlayView;

    /**
     * 头像
     */
    private HeadImageView headImage;

    /**
     * 进度条
     */
    private ProgressBar loadingBar;

    /**
     * 标签
     */
    private PagerSlidingTabStrip tabStrip;

    /**
     * pagerview
     */
    private ViewPager viewPager;

    /**
     * 用户信息
     */
    public static AnchorInfo otherUserInfo;

    /**
     * 直播间信息
     */
    private LiveInfo liveInfo;

    /**
     * 关注
     */
    private TextView attentionText;

    /**
     * 是否关注
     */
    private boolean isFollowOk;

    /**
     * 初始关注状态
     */
    private boolean initFollow;

    /**
     * server
     */
    private ApiClient2 apiClient;
    /**
     * Used only for the live-room lookup in loadLiveInfo; every other request goes through
     * apiClient.
     */
    private AnchorService anchorService;

    /**
     * Local follow records: read once to set the initial follow state, and written after a follow
     * or unfollow succeeds.
     */
    private FollowDao followDao;

    /**
     * Set only by loadAlbum, which runs for type 1 users; AvatarClickListener reads it when the
     * profile is not the viewer's own.
     */
    private ArrayList<AlbumPhoto> albumPhotos;

    /**
     * Gives both the titles and the page count of TabPagerAdapter, so the order must match the
     * position switch in its getItem.
     */
    private final String[] tabTitles = {"资料", "相册", "关注"};

    public PreviewOthersInfoActivity() {
    }

    /**
     * liveInfo must be read from the intent before initData, because loadUserInfo takes the uin
     * from it at once; the extra is therefore required.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mContext = this;
        apiClient = ApiClient2.getInstance(mContext);
        anchorService = AnchorService.getInstance(mContext);

        liveInfo = (LiveInfo) getIntent().getSerializableExtra(
                "intent_flag_is_live");

        initViews();
        initData();
        com.stats.agent.Analytics.onEvent(this, "DetailActivity");
    }


    /**
     * 初始化
     */
    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.content_loading);

        headImage = (HeadImageView) findViewById(R.id.userImage);
        nameText = (TextView) findViewById(R.id.tv_name);
        signatureText = (TextView) findViewById(R.id.tv_signature);

        liveStatusText = (TextView) findViewById(R.id.live_is_play_text);
        idText = (TextView) findViewById(R.id.tv_id);
        anchorIcon = (ImageView) findViewById(R.id.anchorIcon);
        liveStatusIcon = (ImageView) findViewById(R.id.live_is_play_icon);


        followView = findViewById(R.id.anchor_live_follow_view);
        livePlayView = findViewById(R.id.live_play_view);

        attentionText = (TextView) findViewById(R.id.ly_attention);

        fansCountText = (TextView) findViewById(R.id.attention_mic_num);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Styling only; the strip becomes visible and attached to the pager only for type 2 users
        // in showUserInfo.
        tabStrip.setIndicatorColorResource(R.color.tab_indicator);
        tabStrip.setBackgroundResource(R.color.white);
        tabStrip.setDividerColorResource(R.color.tab_divider);
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setShouldExpand(true);
    }

    /**
     * followDao is created before the user fetch, so it exists when showUserInfo later calls
     * isFollowed.
     */
    private void initData() {
        followDao = new FollowDao(mContext);
        loadUserInfo();
    }

    /**
     * Fetches the photo album for the uin in liveInfo and keeps the parsed list for the avatar
     * viewer; on request failure it only shows a toast and leaves albumPhotos as it was.
     */
    private void loadAlbum() {
        if (String.valueOf(liveInfo.getUin()) != null) {
            apiClient.fetchAlbum(String.valueOf(liveInfo.getUin()),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            JSONObject response = (JSONObject) object;
                            try {
                                // The empty list is assigned first, so if parseList throws,
                                // albumPhotos ends up empty instead of keeping an older value.
                                albumPhotos = new ArrayList<AlbumPhoto>();
                                albumPhotos = AlbumPhoto.parseList(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            ToastUtil.show(mContext, "系统繁忙，请稍后再试");
                        }
                    });
        }
    }


    /**
     * 根据uin访问server返回用户信息
     */
    private void loadUserInfo() {
        // The spinner is hidden again in both callbacks, whether the request fails or succeeds.
        loadingBar.setVisibility(View.VISIBLE);
        apiClient.fetchUserInfo(String.valueOf(liveInfo.getUin()),
                new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        loadingBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) object;
                        try {
                            // The result goes into the shared static field, which
                            // AnchorInfoFragment.bindAnchorInfo later receives.
                            otherUserInfo = AnchorInfo.parse(jsonObject);
                        } catch (JSONException e) {
                            // When parsing fails, no message is posted, so the spinner disappears
                            // and the profile views keep their layout defaults.
                            otherUserInfo = null;
                            e.printStackTrace();
                        }
                        if (otherUserInfo != null) {
                            // Rendering goes through mHandler instead of being called here, so
                            // every view update runs from the handler's dispatch.
                            mHandler.sendEmptyMessage(MSG_SHOW_USER_INFO);
                        }
                    }
                });
    }


    /**
     * Fills the header from otherUserInfo and picks the layout by type: type 2 gets three tabs, a
     * follow control and the live-status chain; type 1 gets one page and an album fetch. Any other
     * type gets only the header fields.
     */
    private void showUserInfo() {
        if (otherUserInfo != null) {
            headImage.setImage(
                    String.valueOf(otherUserInfo.getAvatarKey()),
                    R.drawable.headimg_man);
            headImage.setOnClickListener(new AvatarClickListener());
            nameText.setText(otherUserInfo.getNickname());
            idText.setText("ID " + otherUserInfo.getUid());
            if (TextUtils.isEmpty(otherUserInfo.getSignature())) {
                signatureText.setText(R.string.sign_default);
            } else {
                signatureText.setText(otherUserInfo.getSignature());
            }
            // Type 2: shows the anchor badge and the follow area, and attaches the three-tab
            // adapter to the strip.
            if (otherUserInfo.getType() == 2) {
                anchorIcon.setVisibility(View.VISIBLE);
                followView.setVisibility(View.VISIBLE);
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.setViewPager(viewPager);

                String uin = new UserPrefs(mContext).getUin();
                // The follow button appears only when a local uin is stored and differs from the
                // profile's uid; for example, a stored "1001" viewing uid 1001 hides it. The
                // stored uin must be numeric text, because Long.valueOf parses it.
                if (uin != null && uin.length() != 0 && otherUserInfo.getUid() != Long.valueOf(uin).longValue()) {
                    attentionText.setVisibility(View.VISIBLE);
                    attentionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap only flips the local flag and shows a toast; nothing is sent
                            // until commitFollowChange runs on leaving.
                            if (isFollowOk) {
                                isFollowOk = false;
                                ToastUtil.show(mContext, "取消关注成功");
                            } else {
                                isFollowOk = true;
                                ToastUtil.show(mContext, "您已成功关注");
                            }
                            updateFollowButton();
                        }
                    });

                    Logger2.debug(TAG, "uin" + liveInfo.getUin());

                    // Both flags start equal, so commitFollowChange does nothing unless the user
                    // toggles an odd number of times. The lookup uses liveInfo's uin, not the
                    // fetched uid.
                    if (followDao.isFollowed(liveInfo.getUin())) {//判断是否为关注状态
                        isFollowOk = true;
                        initFollow = true;
                    } else {
                        isFollowOk = false;
                        initFollow = false;
                    }
                    updateFollowButton();
                }


            } else if (otherUserInfo.getType() == 1) {
                // Type 1: hides the anchor badge and follow area, starts the album fetch and shows
                // a single page without attaching the tab strip.
                anchorIcon.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
                loadAlbum();
                viewPager.setAdapter(new PersonalPagerAdapter(getSupportFragmentManager()));
            }

            if (otherUserInfo.getType() == 2) {

                // Pushes the parsed info to AnchorInfoFragment only while the first tab is the
                // current one.
                if (viewPager.getCurrentItem() == 0) {
                    AnchorInfoFragment.bindAnchorInfo(otherUserInfo);
                }
                tabStrip.notifyDataSetChanged();
            }
            if (otherUserInfo.getType() == 2) {
                // Starts the chain: live info, then MSG_SHOW_LIVE_STATUS, then MSG_LOAD_FANS, then
                // MSG_SHOW_FANS.
                loadLiveInfo(otherUserInfo.getUid());
            }
        }
    }

    /**
     * Makes the label and colour match isFollowOk: when following, it offers to cancel in gray;
     * when not, it offers to follow in red.
     */
    private void updateFollowButton() {
        if (isFollowOk) {
            attentionText.setText(R.string.cancel_attention);
            attentionText.setTextColor(mContext.getResources().getColor(R.color.tv_gray));
        } else {
            attentionText.setText(R.string.focus_attention);
            attentionText.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }

    /**
     * Requests the fan count for the profile's uid and stores data.fans_cnt (default 0) in
     * liveInfo before posting MSG_SHOW_FANS. A failed request stores 0. A reply without a "data"
     * object makes getJSONObject throw, so no message is posted and the count stays hidden.
     */
    private void loadFansCount() {
        if (String.valueOf(otherUserInfo.getUid()) != null) {
            apiClient.fetchFansCount(String.valueOf(otherUserInfo.getUid()),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = (JSONObject) object;
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data != null) {
                                    liveInfo.setFansCount(data.optInt("fans_cnt", 0));
                                }
                                mHandler.sendEmptyMessage(MSG_SHOW_FANS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            liveInfo.setFansCount(0);
                            mHandler.sendEmptyMessage(MSG_SHOW_FANS);
                        }
                    });
        }
    }

    /**
     * For example, a stored count of 25 displays as "粉丝25".
     */
    private void showFansCount() {
        fansCountText.setText("粉丝" + String.valueOf(liveInfo.getFansCount()));
        fansCountText.setVisibility(View.VISIBLE);
    }

    /**
     * Live state 1 shows the gray not-playing icon and text, and state 3 shows the red playing
     * ones; any other value leaves both as they were. The click opens a live screen with the
     * updated liveInfo: a type 2 profile opens LiveStudentActivity with CLEAR_TOP, and any other
     * type opens LiveOperationMainActivity.
     */
    private void showLiveStatus() {
        if (liveInfo.getLiveState() == 1) {
            liveStatusIcon.setImageResource(R.drawable.preview_play_off_icon);
            liveStatusText.setText(R.string.live_not_playing);
            liveStatusText.setTextColor(mContext.getResources().getColor(R.color.tv_gray));
        } else if (liveInfo.getLiveState() == 3) {
            liveStatusIcon.setImageResource(R.drawable.preview_play_on_icon);
            liveStatusText.setText(R.string.stream_live_num);
            liveStatusText.setTextColor(mContext.getResources().getColor(R.color.main_red));
        }
        livePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (otherUserInfo.getType() != 2) {
                    intent = new Intent(mContext, LiveOperationMainActivity.class);
                    intent.putExtra("intent_flag_is_live", liveInfo);
                    mContext.startActivity(intent);
                } else {
                    intent = new Intent(mContext, LiveStudentActivity.class);
                    intent.putExtra("intent_flag_is_live", liveInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            }
        });

    }


    /**
     * 返回键事件
     *
     * @param view
     */
    public void onBack(View view) {
        // Pending follow changes are committed before finishing, the same as in onBackPressed, so
        // both exits report them.
        commitFollowChange();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPause(this);
    }

    /**
     * Single page for type 1 users: a FollowFragment that gets liveInfo with its living flag set
     * to false just before the arguments are attached.
     */
    public class PersonalPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public PersonalPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            fragment = new FollowFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_flag_is_live", liveInfo);
                // Runs whenever the pager creates the page, changing the shared liveInfo object
                // that is also used by the live-status code.
                liveInfo.setLiving(false);
                fragment.setArguments(bundle);
            }
            return fragment;
        }
    }

    /**
     * Three tabs for type 2 users: position 0 is AnchorInfoFragment, 1 is GalleryFragment and 2 is
     * FollowFragment. Each gets liveInfo with the living flag set to true.
     */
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
            switch (position) {
                case 0:
                    fragment = new AnchorInfoFragment();
                    break;
                case 1:
                    fragment = new GalleryFragment();
                    break;
                case 2:
                    fragment = new FollowFragment();
                    break;
                // Positions outside 0 to 2 fall back to the info page, but getCount limits
                // positions to the length of tabTitles.
                default:
                    fragment = new AnchorInfoFragment();
                    break;
            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_flag_is_live", liveInfo);
                liveInfo.setLiving(true);
                fragment.setArguments(bundle);
            }

            return fragment;
        }
    }

    /**
     * Message codes for mHandler; each network callback posts one instead of touching views
     * itself.
     */
    private final int MSG_SHOW_USER_INFO = 0;

    private final int MSG_SHOW_LIVE_STATUS = 1;

    private final int MSG_LOAD_FANS = 2;

    private final int MSG_SHOW_FANS = 3;

    /**
     * Runs the display steps in a fixed order; showing the live status posts the fan-count load,
     * so fans are fetched only after loadLiveInfo has merged the room data into liveInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_USER_INFO:
                    showUserInfo();
                    break;
                case MSG_SHOW_LIVE_STATUS:
                    showLiveStatus();
                    // The fan request starts here, after the status is drawn, because
                    // loadFansCount writes its result into the liveInfo just updated by
                    // loadLiveInfo.
                    mHandler.sendEmptyMessage(MSG_LOAD_FANS);
                    break;
                case MSG_LOAD_FANS:
                    loadFansCount();
                    break;
                case MSG_SHOW_FANS:
                    showFansCount();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 头像点击监听事件
     */
    private class AvatarClickListener implements View.OnClickListener {
        /**
         * For another user's profile, this opens ImagePagerActivity at index 0 with one URL per
         * album photo, built from each photo's original key. For the viewer's own profile it uses
         * the static GalleryFragment.galleryImages list instead. An empty or absent list does
         * nothing.
         */
        @Override
        public void onClick(View v) {
            if (!liveInfo.isSelf()) {
                if (albumPhotos != null && albumPhotos.size() > 0) {
                    String[] urlList = new String[albumPhotos.size()];
                    for (int i = 0; i < albumPhotos.size(); i++) {
                        String anchorImg = String.valueOf(HeadImageView.buildImgUrl(String.valueOf(albumPhotos.get(i).getOriginal()), mContext));
                        urlList[i] = anchorImg;
                    }
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urlList);
                    intent.putExtra("image_index", 0);
                    mContext.startActivity(intent);
                }
            } else {
                if (GalleryFragment.galleryImages.size() > 0) {
                    String[] urlList = new String[GalleryFragment.galleryImages.size()];
                    for (int i = 0; i < GalleryFragment.galleryImages.size(); i++) {
                        String anchorImg = String.valueOf(HeadImageView.buildImgUrl(String.valueOf(
                                GalleryFragment.galleryImages.get(i).getOriginal()), mContext));
                        urlList[i] = anchorImg;
                    }
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urlList);
                    intent.putExtra("image_index", 0);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends a follow or unfollow only when the final state differs from the initial one. For
     * example, initFollow false toggled to true then back to false sends nothing. A successful
     * follow stores the returned data object in followDao, and a successful unfollow deletes the
     * uid; failures are ignored.
     */
    private void commitFollowChange() {
        Logger2.debug(TAG, "initFollow:" + initFollow + "  isFollowOk:" + isFollowOk);

        if (initFollow != isFollowOk) {
            if (isFollowOk) {
                if (otherUserInfo != null && String.valueOf(otherUserInfo.getUid()) != null) {
                    apiClient.follow(String.valueOf(otherUserInfo.getUid()),
                            new ResponseCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    JSONObject jsonObject = (JSONObject) object;
                                    ContactsJsonParser item = new ContactsJsonParser();
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    if (jsonData != null) {
                                        ContactsJsonParser.fillFromJson(item, jsonData);
                                        followDao.insert(item);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorString) {

                                }
                            });
                }
            } else {
                if (otherUserInfo != null && String.valueOf(otherUserInfo.getUid()) != null) {
                    apiClient.unfollow(String.valueOf(otherUserInfo.getUid()),
                            new ResponseCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    followDao.delete(otherUserInfo.getUid());
                                }

                                @Override
                                public void onFailure(int errorCode, String errorString) {

                                }
                            });

                }
            }

            // The result (code 2, with the final state under "key_intent_follow_changed") is set
            // right away, before the server replies, so the caller learns of the change even if
            // the request later fails.
            Intent intent = new Intent();
            intent.putExtra("key_intent_follow_changed", isFollowOk);
            setResult(2,
                    intent);
        }
    }


    @Override
    public void onBackPressed() {
        commitFollowChange();
        super.onBackPressed();
    }


    /**
     * Fetches the live room for the uid and merges the first entry of the parsed list into
     * liveInfo. It then sets the uin, stored as an int via intValue, sets the living flag and
     * posts MSG_SHOW_LIVE_STATUS. An empty list or a parse error stops the chain, so neither the
     * live status nor the fan count is shown.
     */
    private void loadLiveInfo(final long uin) {

        anchorService.fetchLiveInfo(String.valueOf(uin), new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject response = (JSONObject) object;
                try {
                    ArrayList<LiveInfo> info = LiveInfo.parseList(response);
                    if (info != null && info.size() >= 1) {
                        liveInfo.updateFrom(info.get(0));
                        if (liveInfo != null) {
                            liveInfo.setUin(new Long(uin).intValue());
                            liveInfo.setLiving(true);
                            mHandler.sendEmptyMessage(MSG_SHOW_LIVE_STATUS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // On failure only a toast appears; the status and fan views stay as the layout
                // left them.
                ToastUtil.show(mContext, "系统繁忙，请稍后再试");

            }
        });
    }
}
