/*
 * Shows an anchor's lecture screen during a live session: a three-page pager holding a minute
 * chart, a K-line chart and a third page chosen by liveInfo.isStock(), with the room name, online
 * count and a volume line above it. While liveInfo reports living, onResume starts
 * ScreenAudioRecord over the pager area. Its VolumeListener posts levels through the handler to
 * the volume line. A settings popup toggles microphone mute through AudioManager, stores the flag
 * in liveInfo and shows a MuteDialog, which the handler dismisses one second later. Leaving by the
 * back button or back key copies the mute flag to LiveOperationMainActivity.currentLive before
 * finishing.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.view.ChartTouchCallback;
import com.selnolix.qiniu.view.MuteDialog;
import com.selnolix.qiniu.view.NoScrollViewPaper;
import com.selnolix.qiniu.view.VolumeLineView;
import com.selnolix.qiniulivesend.GetCurrentVolumeListener;
import com.selnolix.qiniulivesend.ScreenAudioRecord;

public class LiveAnchorLectureActivity extends FragmentActivity {

    private static final String TAG = LiveAnchorLectureActivity.class.getSimpleName();

    /**
     * Titles in page order. Their length of three sets getCount, so the getItem cases 0 to 2 and
     * the three page icons must stay in step with this array.
     */
    private static final String[] TAB_TITLES = new String[] { "分时线", "K线", "个股信息" };

    private Context context;

    private NoScrollViewPaper viewPager;

    private LiveInfo liveInfo;

    private TextView onlineCountText;

    private VolumeLineView volumeLineView;

    private PopupWindow settingPopup;

    private View settingView;

    private StockClient liveHelper;

    /**
     * The isStock value read in onCreate. onResume writes it back into liveInfo together with
     * pushUrl and pushKey, but only when both push fields are non-null.
     */
    private Boolean isFlagSet = false;

    private MuteDialog muteDialog;

    private String pushUrl;

    private String pushKey;

    private ImageView page0Icon;

    private ImageView page1Icon;

    private ImageView page2Icon;

    /**
     * Shared by the minute and K-line fragments to lock paging. It is created in initInfo, after
     * initViews has set the adapter, and each fragment built by getItem receives whatever this
     * field holds at that moment.
     */
    private ScrollLockListener scrollLock;

    private ScreenAudioRecord screenRecorder;

    /**
     * Created during activity construction, so its messages are handled on that thread's looper.
     * Volume values from the recorder's listener and the delayed mute-dialog dismissal both arrive
     * here as messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_VOLUME_INFO:
                    // A null payload is skipped; otherwise obj is the Double boxed by
                    // VolumeListener.
                    if (msg.obj != null) {
                        volumeLineView.setVolumeValue((Double) msg.obj);
                    }
                    break;
                case DISMISS_MUTE_DIALOG:
                    // Dismisses the MuteDialog that showMuteDialog created most recently, since
                    // each call replaces the muteDialog field.
                    muteDialog.dismiss();
                    break;
            }
        }
    };

    /** 更新声音大小 */
    private static final int UPDATE_VOLUME_INFO = 7;

    /** 关闭禁音提示框 */
    private static final int DISMISS_MUTE_DIALOG = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_lecture_stock_detail);

        context = this;
        liveHelper = new StockClient(this);

        // The same key is used again in getItem to pass this LiveInfo to every pager fragment.
        liveInfo = (LiveInfo) getIntent().getSerializableExtra(
                "intent_flag_is_live");
        if (liveInfo != null) {
            isFlagSet = liveInfo.isStock();
            // Push URL and key are kept in fields so onResume can restore them into liveInfo on
            // each resume.
            pushUrl = liveInfo.getPushUrl();
            pushKey = liveInfo.getPushKey();
        }
        // initViews must run before initInfo, because initInfo writes into onlineCountText and
        // initInfo is where scrollLock is created.
        initViews();
        initInfo();
    }

    private void initInfo() {
        onlineCountText.setText(String.valueOf(liveInfo.getOnlineCount()));
        scrollLock = new ScrollLockListener();
    }

    private void initViews() {
        viewPager = (NoScrollViewPaper) findViewById(R.id.viewPager);
        viewPager.setAdapter(new LecturePagerAdapter(getSupportFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // All three indicators are reset first, then only the selected page's icon is
                // highlighted. A position outside 0 to 2 leaves all three unselected.
                page0Icon.setImageResource(R.drawable.live_page_no_choosed);
                page1Icon.setImageResource(R.drawable.live_page_no_choosed);
                page2Icon.setImageResource(R.drawable.live_page_no_choosed);

                switch (position) {
                    case 0:
                        page0Icon.setImageResource(R.drawable.live_page_choosed);
                        break;
                    case 1:
                        page1Icon.setImageResource(R.drawable.live_page_choosed);
                        break;
                    case 2:
                        page2Icon.setImageResource(R.drawable.live_page_choosed);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        onlineCountText = (TextView) findViewById(R.id.online_cnt);
        volumeLineView = (VolumeLineView) findViewById(R.id.live_volume);
        TextView roomNameText = (TextView) findViewById(R.id.room_name);
        // Reads liveInfo directly, so the intent must carry a LiveInfo for this screen to build.
        roomNameText.setText(liveInfo.getRoomName());

        page0Icon = (ImageView) findViewById(R.id.img_choose_page0);
        page1Icon = (ImageView) findViewById(R.id.img_choose_page1);
        page2Icon = (ImageView) findViewById(R.id.img_choose_page2);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
        ForegroundTracker.getInstance().onContextResumed(this);

        // Records only the pager region. y skips the title bar and the volume line; for example,
        // 144 px plus 30 px gives 174. The float sum is truncated once, after adding. The sizes
        // are read once the views are laid out, so the first resume does not read zeros.
        if (liveInfo.isLiving()) { // 屏幕录制
            findViewById(R.id.viewPager).post(new Runnable() {
                @Override
                public void run() {
                    // The sizes read below come from views already laid out, because this runs
                    // from the posted Runnable.
                    screenRecorder = ScreenAudioRecord.getInstance(context);
                    int y = (int) (getResources().getDimension(
                            R.dimen.activity_title_bar_height) + findViewById(R.id.live_volume)
                            .getHeight());
                    int w = findViewById(R.id.viewPager).getWidth();
                    int h = findViewById(R.id.viewPager).getHeight();
                    screenRecorder.startRecording(LiveAnchorLectureActivity.this, ErrorUtil.STREAM_URL_PREFIX
                            + liveInfo.getStreamId(), liveInfo.getRecordConfig(), w, h, y);
                    // The listener forwards each level to the handler rather than touching
                    // volumeLineView directly.
                    screenRecorder.setVolumeListener(new VolumeListener());
                    screenRecorder.setIsKLineOperationActivity(true);
                }
            });
        }
        // Runs on every resume, after the recording branch. It restores isStock, pushUrl and
        // pushKey into liveInfo, which the third pager page and the fragments' arguments read.
        if (liveInfo != null && pushUrl != null && pushKey != null) {
            liveInfo.setStock(isFlagSet);
            liveInfo.setPushUrl(pushUrl);
            liveInfo.setPushKey(pushKey);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
        ForegroundTracker.getInstance().onContextPaused(this);
        Logger2.debug(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");
    }

    /**
     * Click handler keyed on the view id; any other id does nothing. Back hands the current mute
     * flag to LiveOperationMainActivity.currentLive and finishes, the same as the back key in
     * onKeyDown.
     */
    public void btnControl(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                LiveOperationMainActivity.currentLive.setMicMute(liveInfo.isMicMute());
                finish();
                break;
            case R.id.btn_detail:
                showSettingPopup();
                break;
        }
    }

    /**
     * 弹出设置弹窗
     */
    private void showSettingPopup() {
        // Builds a new view and popup on every call, replacing settingView and settingPopup. The
        // popup is 134 by 41 dp, converted to pixels.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settingView = inflater.inflate(R.layout.layout_live_setting, null);
        settingPopup = new PopupWindow(settingView, DensityUtil.dpToPx(context,
                134), DensityUtil.dpToPx(context, 41));
        // Must come after the inflate, since it reads the mute icon and text from settingView.
        updateMicMuteIcon();

        // 使其聚集
        settingPopup.setFocusable(true);
        // 允许触摸
        settingPopup.setTouchable(true);
        // 点击外部关闭
        settingPopup.setOutsideTouchable(true);

        // dimWindow lowers the activity window alpha to 0.4. The dismiss listener below restores
        // it to 1.
        dimWindow();
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), "");
        settingPopup.setBackgroundDrawable(drawable);
        // Anchored below the volume line and shifted right by the live_volume width minus 3 dp.
        settingPopup.showAsDropDown(volumeLineView, findViewById(R.id.live_volume)
                .getWidth() - DensityUtil.dpToPx(context, 3), 0);
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // The start-live row and its divider are hidden, so only the mic mute row responds in this
        // screen.
        View startLive = settingView.findViewById(R.id.ly_start_live);
        startLive.setVisibility(View.GONE);
        View startLiveDiv = settingView.findViewById(R.id.ly_divider);
        startLiveDiv.setVisibility(View.GONE);

        View muteMic = settingView.findViewById(R.id.ly_mic_mute);
        muteMic.setOnClickListener(new MicMuteClickListener());
    }

    private void showMuteDialog(boolean mute) {
        muteDialog = new MuteDialog(context, mute);
        Window dialogWindow = muteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A negative y offset moves the centred dialog up by 80 dp from the middle of the screen.
        lp.y = -DensityUtil.dpToPx(this, 80);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        muteDialog.show();
        // Queues the dismissal for 1000 ms later. The handler then dismisses whichever dialog
        // muteDialog refers to at that time.
        handler.sendEmptyMessageDelayed(DISMISS_MUTE_DIALOG, 1000);
    }

    /**
     * Needs settingPopup to exist already, because it sets the popup's background before dimming
     * the window.
     */
    public void dimWindow() {
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        settingPopup.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    private void updateMicMuteIcon() {
        // When not muted, the row offers muting with the sound-off icon and mic_mute text. When
        // muted, it offers cancelling with the sound-on icon and mic_mute_cancle text.
        if (!liveInfo.isMicMute()) {
            ((ImageView) settingView.findViewById(R.id.img_mic_mute))
                    .setImageResource(R.drawable.live_sound_off);
            ((TextView) settingView.findViewById(R.id.text_mic_mute))
                    .setText(R.string.mic_mute);
        } else {
            ((ImageView) settingView.findViewById(R.id.img_mic_mute))
                    .setImageResource(R.drawable.live_sound_on);
            ((TextView) settingView.findViewById(R.id.text_mic_mute))
                    .setText(R.string.mic_mute_cancle);
        }
    }

    /**
     * 切换 麦克风禁音状态
     */
    private void toggleMicMute() {
        // The direction is chosen by liveInfo's flag, not by reading AudioManager. Both are then
        // set to the same new value, so the system mute and the stored flag match after each
        // toggle.
        if (!liveInfo.isMicMute()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(true);
            liveInfo.setMicMute(true);
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);
            liveInfo.setMicMute(false);
        }
    }

    // 禁音
    private class MicMuteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_mic_mute:
                    // Order matters: the toggle runs first, so showMuteDialog receives the new
                    // state. For example, unmuted becomes muted and the dialog is shown with true.
                    toggleMicMute();
                    settingPopup.dismiss();
                    showMuteDialog(liveInfo.isMicMute());
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the mute flag and finishes. false is returned for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LiveOperationMainActivity.currentLive.setMicMute(liveInfo.isMicMute());
            finish();
        }
        return false;
    }

    /**
     * Each position gets a new fragment whose arguments carry liveInfo under
     * "intent_flag_is_live".
     */
    public class LecturePagerAdapter extends FragmentPagerAdapter {

        public LecturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new LiveMinuteFragment();
                    ((LiveMinuteFragment) fragment).setTouchListener(scrollLock);
                    break;
                case 1:
                    fragment = new LiveKLineFragment();
                    ((LiveKLineFragment) fragment).setTouchListener(scrollLock);
                    break;
                case 2:
                    // The third page depends on liveInfo.isStock() when the fragment is built: the
                    // stock detail page if true, otherwise the popular stock list.
                    if (liveInfo.isStock()) {
                        fragment = new LiveStockDetailFragment();
                    } else {
                        fragment = new PopularStockFragment();
                    }
                    break;
                default:
                    // Positions outside 0 to 2 fall back to a K-line page, though getCount keeps
                    // the pager within those three.
                    fragment = new LiveKLineFragment();
                    break;
            }

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("intent_flag_is_live",
                    liveInfo);
            fragment.setArguments(mBundle);

            return fragment;
        }

    }

    /**
     * Locks pager swiping while a chart is touched or dragged and unlocks it on release, so a drag
     * on a chart does not change pages. Technical clicks are ignored.
     */
    private class ScrollLockListener implements ChartTouchCallback {
        @Override
        public void onTouch(int position) {
            viewPager.setNoScroll(true);
        }

        @Override
        public void onRelease() {
            viewPager.setNoScroll(false);
        }

        @Override
        public void onTechnicalClick() {

        }

        @Override
        public void onMove(int position) {
            viewPager.setNoScroll(true);
        }
    }

    /** 获取声音大小监听类 */
    private class VolumeListener implements GetCurrentVolumeListener {
        @Override
        public void currentVolume(double volume) {
            // Boxes the level as a Double so handleMessage can cast msg.obj back. The view update
            // happens on the handler's thread.
            handler.sendMessage(handler.obtainMessage(UPDATE_VOLUME_INFO,
                    Double.valueOf(volume)));
        }
    }
}
