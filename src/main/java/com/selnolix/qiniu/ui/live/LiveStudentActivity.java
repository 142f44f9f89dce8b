/*
 * Plays a live room's video stream for a viewing fan and runs the room's text chat beside it.
 * onCreate reads the LiveInfo passed in the intent, builds the views, joins the room through
 * loadRoomInfo and registers for room events and chat messages. Network callbacks, the IM
 * listeners, the call-state listener and the choice dialogs post codes 9, 12, 13, 14 and 17 to one
 * handler, which updates the UI, re-joins the room, or starts and stops playback. liveInfo is the
 * room state every path reads and changes, and UserPrefs keeps the current room ID so onNewIntent
 * can tell whether an intent targets another room. Speaker and microphone state are saved on entry
 * and restored in onDestroy.
 */
package com.selnolix.qiniu.ui.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.chat.data.MessageDispatcher;
import com.selnolix.qiniu.chat.data.OnlineCountCmd;
import com.selnolix.qiniu.chat.data.SysCmd;
import com.selnolix.qiniu.chat.data.SysCmdParser;
import com.selnolix.qiniu.chat.data.listener.ImItemListener;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.core.ChatManager;
import com.selnolix.qiniu.core.ImClient;
import com.selnolix.qiniu.core.protocol.ImNotify;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.event.EventListener;
import com.selnolix.qiniu.event.EventState;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.chat.ChatSender;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.util.ViewUtil;
import com.selnolix.qiniu.ui.login.EntryPopActivity;
import com.selnolix.qiniu.ui.personal.PreviewOthersInfoActivity;
import com.selnolix.qiniu.view.ChatPopWindowLayout;
import com.selnolix.qiniu.view.ChoiceDialog;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.PopupDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.sample.fragments.ITrackHolder;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.sample.widget.media.MediaLoadingStateListener;

/**
 * 粉丝观看直播的页面
 */
public class LiveStudentActivity extends Activity implements View.OnTouchListener, ImItemListener, EventListener,
		ITrackHolder {
	private static final String TAG = LiveStudentActivity.class.getSimpleName();
	private Context context;// 上下文
	// 声音状态
	private boolean savedSpeakerphoneOn;
	/**
	 * 麦克风状态
	 */
	private boolean savedMicMute;
	/**
	 * Holds the current room ID: set to the room on create and after each successful join, and
	 * reset to -1 after leaving.
	 */
	private UserPrefs liveInfoTool;// 直播间状态工具类。
	/**
	 * 视频加载UI界面
	 */
	private View loadingView;
	/**
	 * 操作信息选择对话框
	 */
	private ChoiceDialog actionDialog;
	/**
	 * 提示信息对话框
	 */
	private PopupDialog popupDialog;
	/**
	 * 电话监听
	 */
	private BroadcastReceiver phoneStateReceiver;
	// 界面控制
	private LinearLayout videoLayout;// 视频模块。
	private ScrollView chatScrollView;
	private ChatPopWindowLayout chatPopWindow;
	private InputMethodManager inputMethodManager;
	private ImageButton stockInputButton;
	private Button sendButton;
	private TextView fansCountButton;// fans lable and count in one text view.
	/**
	 * 直播间名称
	 */
	private TextView roomNameView;
	/**
	 * 发言框
	 */
	private EditText inputEditText;
	/**
	 * 跟踪服务
	 */
	private ApiClient2 followService;
	/**
	 * 进度条。
	 */
	private ProgressBar sendProgressBar;
	/**
	 * 直播间ID
	 */
	private long roomId;
	/**
	 * 聊天信息集合
	 */
	private List<ChatMessage> messageList;
	private ChatMessageDao messageStore;
	/**
	 * 直播间在线人数
	 */
	private TextView onlineCountView;
	/**
	 * 主播头像
	 */
	private HeadImageView anchorImageView;
	/**
	 * 视频界面头像
	 */
	private HeadImageView videoRoomImage;
	/**
	 * Filled both by onNewMessages and by confirmed sends, and never cleared, so an ID seen once
	 * is skipped for the rest of this activity's life.
	 */
	private Set<Long> msgIdSet; // 存在的消息ID列表，用户判断是否重复
	/**
	 * 直播间对象
	 */
	private LiveInfo liveInfo;
	/**
	 * 直播服务
	 */
	private AnchorService roomService;
	/**
	 * Set only in onBackPressed. While it is false and background play is enabled, stopping the
	 * video sends it to the background instead of releasing the player.
	 */
	private boolean backPressed;
	private IjkVideoView videoView;
	/**
	 * 播放地址路径位置
	 */
	private String playUrlPrefix = ErrorUtil.PLAY_URL_PREFIX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_student);
		ViewUtil.setupContentLayout(this, R.id.content_layout);
		// The room object must be in the intent under this key, because the next lines dereference
		// it straight away.
		liveInfo = (LiveInfo) getIntent().getSerializableExtra("intent_flag_is_live");
		context = this;
		liveInfoTool = new UserPrefs(context);
		liveInfoTool.setCurrentRoomId(liveInfo.getRoomId());
		// initViews has to run before initRoom, which writes to onlineCountView, fansCountButton
		// and anchorImageView.
		initViews();
		initRoom();
		// 处理别的应用播放后，以后在继续播放问题。
		IntentFilter filter = new IntentFilter();
		// The filter registers only the phone-state action, so broadcasts reaching onReceive
		// normally take its else branch.
		filter.addAction("android.intent.action.PHONE_STATE");
		phoneStateReceiver = new PhoneStateReceiver();
		context.registerReceiver(phoneStateReceiver, filter);
	}

	/**
	 * Any phone-state broadcast stops a playing stream. Its listener, once registered, posts 12
	 * when the call state is idle, and refreshLiveState then restarts playback. onDestroy reaches
	 * phoneStateListener through this field to unregister it.
	 */
	public class PhoneStateReceiver extends BroadcastReceiver {
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Code 12 runs refreshLiveState, which restarts the stream, or asks first on
					// mobile data, if the room is still live.
					handler.sendEmptyMessage(12);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				Logger2.info(TAG, "call out");
				// Background play is stopped first, so the stream does not continue in the
				// background while the call is active.
				if (videoView.isPlaying()) {
					videoView.stopBackgroundPlay();
					videoView.stopPlayback();
				}

			} else {
				Logger2.info(TAG, "call in");
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				if (videoView.isPlaying()) {
					videoView.stopBackgroundPlay();
					videoView.stopPlayback();
				}

			}
		}
	}

	private void initViews() {
		/**
		 * 房间名称
		 */
		roomNameView = (TextView) findViewById(R.id.room_name);
		roomNameView.setText(liveInfo.getRoomName());
		/**
		 * 在线人数
		 */
		onlineCountView = (TextView) findViewById(R.id.online_cnt);
		anchorImageView = (HeadImageView) findViewById(R.id.anchorImage);
		videoRoomImage = (HeadImageView) findViewById(R.id.video_RoomImage);
		chatScrollView = (ScrollView) findViewById(R.id.scroll_layout);
		chatPopWindow = (ChatPopWindowLayout) findViewById(R.id.chat_pop_window);
		// An empty listener still makes the view clickable, so taps on the chat popup are consumed
		// and do not reach the views behind it.
		chatPopWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 视频模块
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		// Touches on the video area go to onTouch, which hides the keyboard.
		videoLayout.setOnTouchListener(this);
		// 视频控制器
		videoView = (IjkVideoView) findViewById(R.id.video_surface);
		videoView.setFocusable(false);
		videoView.setLoadingStateListener(new MediaLoadingListener());
		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		sendButton = (Button) findViewById(R.id.send);
		// Stays disabled until the watcher below sees text. sendMessage disables it again after
		// clearing the field.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMessage();
			}
		});
		fansCountButton = (TextView) findViewById(R.id.btn_fans_count);
		fansCountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uin = UserUtil.getUin(context);
				// An empty uin means no login, so the login entry screen opens instead of a follow
				// request.
				if (TextUtils.isEmpty(uin)) {
					Intent intent = new Intent(context, EntryPopActivity.class);
					context.startActivity(intent);
				} else {
					followRoom();
				}
			}
		});
		stockInputButton = (ImageButton) findViewById(R.id.stock_input);
		stockInputButton.setOnClickListener(new View.OnClickListener() {// this button
																		// is not
																		// used.

			@Override
			public void onClick(View v) {

			}
		});
		inputEditText = (EditText) findViewById(R.id.input);
		// onTouch checks the login on each touch-down in the input field before showing the input
		// bar.
		inputEditText.setOnTouchListener(this);
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}
		});
		sendProgressBar = (ProgressBar) findViewById(R.id.progress_send_msg);
		loadingView = findViewById(R.id.live_loading_view);
	}

	/**
	 * Sets up the services, the initial counts, chat storage, listeners and the player libraries.
	 * It then starts the asynchronous join, whose success posts 12 to begin playback.
	 */
	private void initRoom() {
		roomService = AnchorService.getInstance(context);
		followService = ApiClient2.getInstance(context);
		/** 在线人数 */
		int onLineCount = liveInfo.getOnlineCount();
		// A count below 1, e.g. 0 from the intent, is stored and shown as 1.
		if (onLineCount < 1) {
			onLineCount = 1;
			liveInfo.setOnlineCount(onLineCount);
		}
		onlineCountView.setText(String.valueOf(onLineCount));
		/** 关注数量。等信息 */
		updateFansView(true, liveInfo.getFansCount());
		// 聊天部分初始化
		roomId = liveInfo.getRoomId();
		msgIdSet = new HashSet<Long>(); // 存在的消息ID列表，用户判断是否重复
		// Type 4 and roomId match the message type given to sent messages and the dispatcher
		// registration below, so stored and received chat belong to this room.
		messageStore = new ChatMessageDao(context, 4, roomId);
		// Synchronized because the send callback sorts this list while nextSendTime reads its last
		// element.
		messageList = Collections.synchronizedList(new ArrayList<ChatMessage>()); // 需要保证最终顺序
		messageList.addAll(messageList);

		// 用户头像设置
		anchorImageView.setImageByKey(String.valueOf(liveInfo.getAnchorAvatarId()));
		anchorImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PreviewOthersInfoActivity.class);
				intent.putExtra("intent_flag_is_live", liveInfo);
				// Request code 2 is handled in onActivityResult, which adjusts the fans count when
				// the result code is also 2.
				startActivityForResult(intent, 2);
			}
		});
		// 监听直播间事件
		ChatManager.getInstance().registerEventListener(this, new int[] { 25, 26, 27, 28 });
		// 监听直播间消息
		MessageDispatcher.getInstance().registerListener(4, liveInfo.getRoomId(), this);
		loadRoomInfo();
		// 加载视频部分的库
		// init player
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		// 设置外放，并保存原有音频状态。
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// These values are written back in onDestroy. The speakerphone is forced on and the
		// microphone unmuted while watching.
		savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		savedMicMute = audioManager.isMicrophoneMute();
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMicrophoneMute(false);
	}

	/**
	 * 设置视频屏幕大小
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on each regain of focus, resizing the video area to the height given by DensityUtil
		// and showing the room image as a placeholder.
		if (hasFocus) {
			float videoHeight = DensityUtil.getVideoHeight(this);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
			linearParams.height = (int) videoHeight;
			videoLayout.setLayoutParams(linearParams);
			videoLayout.setBackgroundColor(getResources().getColor(R.color.black));
			videoRoomImage.setImage(String.valueOf(liveInfo.getRoomImageId()), 0);
		}
	}

	/**
	 * bt click返回
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Set before finishing, so onDestroy releases the player instead of sending it to the
		// background. onBack calls finish without setting this flag.
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents carrying FLAG_ACTIVITY_CLEAR_TOP for a different room switch rooms.
		// Playback stops, leaveRoom(false) leaves the old room, then the room ID is replaced;
		// leaveRoom posts 13 on success so loadRoomInfo joins the new room. Other liveInfo fields keep their old values until
		// updateFrom runs.
		if (((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			int currentRoomID = liveInfoTool.getCurrentRoomId();
			Logger2.debug(TAG, "currentRoomID:" + currentRoomID);
			LiveInfo info = (LiveInfo) intent.getSerializableExtra("intent_flag_is_live");
			if (info != null) {
				// Same room: nothing changes and playback continues.
				if (currentRoomID == info.getRoomId()) {
					Logger2.debug(TAG, "11 mLiveInfoTool.getRoomID:" + info.getRoomId());
				} else {
					if (liveInfo.isPlaying()) { // 关闭视频播放
						stopLivePlayback();
					}
					leaveRoom(false);
					liveInfo.setRoomId(info.getRoomId());
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and call listener are removed and pending 12 messages dropped, so a call
		// ending later cannot restart playback on a destroyed screen.
		context.unregisterReceiver(phoneStateReceiver);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(((PhoneStateReceiver) phoneStateReceiver).phoneStateListener, PhoneStateListener.LISTEN_NONE);
		handler.removeMessages(12);
		Logger2.debug(TAG, "LiveStudentActivity onDestroy");
		// State 3 is the live state that refreshLiveState plays. For other states the player is
		// not touched here.
		if (liveInfo.getLiveState() == 3) {
			if (!backPressed && videoView.isBackgroundPlayEnabled()) {
				videoView.enterBackground();
			} else {
				videoView.stopPlayback();
				videoView.release(true);
				videoView.stopBackgroundPlay();
			}
			IjkMediaPlayer.native_profileEnd();
		}
		ChatManager.getInstance().unregisterEventListener(this);
		MessageDispatcher.getInstance().unregisterListener(this);
		audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
		audioManager.setMicrophoneMute(savedMicMute);
		// pureLeave true, so no re-join message is posted. The room ID is reset to -1 at once
		// instead of waiting for the server reply.
		leaveRoom(true);
		liveInfoTool.setCurrentRoomId(-1);
	}

	/**
	 * Reads the room ID when called, so onNewIntent can replace it straight after. On success a
	 * false pureLeave posts 13, and loadRoomInfo then joins whatever room liveInfo holds by then.
	 * On failure nothing happens, so no re-join takes place.
	 */
	private void leaveRoom(final boolean pureLeave) { // 离开直播间
		roomService.leaveRoom(liveInfo.getRoomId(), new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				liveInfoTool.setCurrentRoomId(-1);
				if (!pureLeave) { // 重新加入直播间
					handler.sendEmptyMessage(13);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {

			}
		});
	}

	/**
	 * 关注主播
	 */
	private void followRoom() {
		// Shown for the length of the follow request and hidden in both callbacks.
		sendProgressBar.setVisibility(View.VISIBLE);
		followService.follow(String.valueOf(liveInfo.getUin()), new ResponseCallback() {

			@Override
			public void onSuccess(Object object) {
				sendProgressBar.setVisibility(View.GONE);
				ToastUtil.show(context, "关注成功", Toast.LENGTH_SHORT);
				// Both the shown and the stored count come from the same old value: 10 fans shows
				// "粉丝\n11" and stores 11.
				updateFansView(true, liveInfo.getFansCount() + 1);
				liveInfo.setFollowed(true);
				liveInfo.setFansCount(liveInfo.getFansCount() + 1);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				sendProgressBar.setVisibility(View.GONE);
				ToastUtil.show(context, "关注失败,错误码：" + errorCode, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 更新主播关注信息
	 * 
	 * @param isFans
	 *            是否已经被关注。
	 * @param number
	 *            直播间关注数量。
	 */
	private void updateFansView(boolean isFans, int number) {
		// true shows the fans count on a disabled button; false shows a follow prompt on an
		// enabled button.
		if (isFans) {
			fansCountButton.setText("粉丝\n" + number);
			fansCountButton.setEnabled(false);
		} else {
			fansCountButton.setText("＋关注\n" + number);
			fansCountButton.setEnabled(true);
		}
	}

	/**
	 * State 3 (live) starts playback, after asking first on mobile data. State 1 stops it, and
	 * other states leave playback as it is. The room's header is refreshed in every case.
	 */
	private void refreshLiveState() {
		Logger2.debug(TAG, "path:" + playUrlPrefix + liveInfo.getPlayPath());
		if (liveInfo.getLiveState() == 3) {
			// 移动网络下先询问用户是否播放
			if (NetworkUtils.isMobileConnected(context)) {
				// Dialog 17: the right button posts 17 with obj 1, which restarts playback.
				showActionDialog(17);
			} else {
				// Stopping first releases, or sends to the background, any earlier player before
				// the new URI is set.
				stopLivePlayback();
				startLivePlayback();
			}
		} else if (liveInfo.getLiveState() == 1) {
			stopLivePlayback();
		}
		refreshRoomInfo();

	}

	/**
	 * 更新直播间基本信息
	 */
	private void refreshRoomInfo() {
		if (liveInfo != null) {
			liveInfoTool.setCurrentRoomId(liveInfo.getRoomId());
			roomNameView.setText(liveInfo.getRoomName());
			int onlineCnts = 0;
			// Only exactly 0 is replaced by 1 here, e.g. 0 shows "1" and 5 shows "5".
			if (liveInfo.getOnlineCount() == 0) {
				onlineCnts = 1;
			} else {
				onlineCnts = liveInfo.getOnlineCount();
			}
			onlineCountView.setText(String.valueOf(onlineCnts));
			anchorImageView.setImageByKey(String.valueOf(liveInfo.getAnchorAvatarId()));
			videoRoomImage.setImage(String.valueOf(liveInfo.getRoomImageId()), 0);
		}
	}

	/**
	 * Hides the room image, points the player at the stream and starts it. The loading view stays
	 * until the first MediaStateLoading callback hides it.
	 */
	private void startLivePlayback() {
		Logger2.debug(TAG, "set Live on");
		// 设置 并开启视频加载特效
		videoRoomImage.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(playUrlPrefix + liveInfo.getPlayPath()));
		videoView.start();
		liveInfo.setPlaying(true);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void stopLivePlayback() {
		Logger2.debug(TAG, "set Live off");
		// 停止视频播放
		videoView.setVisibility(View.GONE);
		videoRoomImage.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		// The same choice as in onDestroy: a background-capable player keeps running unless the
		// user pressed back.
		if (!backPressed && videoView.isBackgroundPlayEnabled()) {
			videoView.enterBackground();
		} else {
			videoView.stopPlayback();
			videoView.release(true);
			videoView.stopBackgroundPlay();
		}
		IjkMediaPlayer.native_profileEnd();
		liveInfo.setPlaying(false);
	}

	/**
	 * Reacts only to touch-down. It returns false so the touch still goes on to the view's own
	 * handling, such as focusing the EditText.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.video_layout:
				// 1.隐藏键盘
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				/** 隐藏发言框，显示关注按钮 */
				if (TextUtils.isEmpty(inputEditText.getText())) {
					sendButton.setVisibility(View.GONE);
					fansCountButton.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.input:
				// 评论判断是否登录。
				String uin = UserUtil.getUin(context);
				if (TextUtils.isEmpty(uin)) {
					Intent intent = new Intent(context, EntryPopActivity.class);
					context.startActivity(intent);
				} else {
					showInputBar();
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * 显示留言输入框
	 */
	private void showInputBar() {
		// 显示发言框，隐藏关注按钮
		sendButton.setVisibility(View.VISIBLE);
		fansCountButton.setVisibility(View.GONE);
		// Scrolls the chat to the bottom 500 ms later, after the visibility changes have been laid
		// out.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 500);
	}

	/**
	 * The local copy is stored and listed before sending, with status 2 while sending, 0 after
	 * server confirmation and 1 on failure, and it is saved again at each change. The field is
	 * cleared even when it was empty.
	 */
	private void sendMessage() {
		if (inputEditText.getText().length() >= 1) {
			String msg = inputEditText.getText().toString();
			Logger2.debug(TAG, "发送聊天信息：   " + msg);
			final ChatMessage itemLocal = new ChatMessage();
			itemLocal.setDirect(-1);
			itemLocal.setMsgType(4);
			itemLocal.setDataType(1);
			itemLocal.setSenderUin(UserUtil.getUin(context));
			itemLocal.setMsgTypeID(roomId);

			// Keeps local times strictly after the last listed message.
			long localSendTime = nextSendTime();// 消息发送时间，用户显示
			itemLocal.setUpdateTime(localSendTime);
			itemLocal.setCreateTime(localSendTime);

			long t = System.currentTimeMillis();
			itemLocal.setClientID(t);
			itemLocal.setStatus(2);// 状态置位发送中
			itemLocal.setPushTitle("");
			itemLocal.setPushContent(msg);
			itemLocal.setData(msg);

			// Saved before the network call, so a pending or failed message is still stored.
			messageStore.save(itemLocal);
			messageList.add(itemLocal);
			ChatSender.getInstance(context).send(itemLocal, new ResponseCallback() {

				@Override
				public void onSuccess(Object object) {
					ChatMessage itemRemote = (ChatMessage) object;
					itemLocal.setStatus(0);
					itemLocal.setCreateTime(itemRemote.getCreateTime());
					itemLocal.setUpdateTime(itemRemote.getUpdateTime());
					itemLocal.setPushTitle(itemRemote.getPushTitle());
					itemLocal.setPushContent(itemRemote.getPushContent());
					itemLocal.setMsgID(itemRemote.getMsgID());

					// Recording the server msgID makes onNewMessages skip this message if it
					// comes back through the dispatcher, so it is not shown twice.
					msgIdSet.add(itemRemote.getMsgID());
					// Server times have replaced the local ones, so the list is re-sorted to keep
					// it in time order for nextSendTime.
					Collections.sort(messageList);// 按照发送时间做一次排序

					messageStore.save(itemLocal);
					// Own messages show in the popup only once the server has confirmed them.
					chatPopWindow.addPopItem(itemLocal.getSenderUin(), itemLocal.getData());
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
					itemLocal.setStatus(1);
					messageStore.save(itemLocal);
					ToastUtil.show(context, "发送失败!", Toast.LENGTH_SHORT);
				}
			});
		}
		inputEditText.setText("");
		sendButton.setEnabled(false); // 同时也需要恢复发送按钮状态
	}

	/**
	 * Uses the clock unless the last listed message is later. Example: last updateTime 1000 and
	 * clock 990 gives 1001; clock 1005 gives 1005. Only the last element is compared.
	 */
	private long nextSendTime() {
		long sendTime = System.currentTimeMillis();
		if (!messageList.isEmpty()) {
			ChatMessage item = messageList.get(messageList.size() - 1);
			long lastMsgTime = item.getUpdateTime();
			if (lastMsgTime > sendTime) {
				sendTime = lastMsgTime + 1;
			}
		}
		return sendTime;
	}

	@Override
	public void onEvent(EventState imNotifierEvent) {
		int event = imNotifierEvent.getState();
		// Every handled event is expected to carry an ImNotify payload.
		ImNotify imProtocolNewNotify = (ImNotify) imNotifierEvent.getPayload();
		Logger2.debug(TAG, "收到直播间相关消息, 直播间ID:" + imProtocolNewNotify.getRoomId() + "事件：" + event);
		switch (event) {
		case 25:
			// The service is told about any room, but only an event for this room posts 13 to
			// re-join and refresh.
			roomService.handleLiveStart(imProtocolNewNotify.getRoomId(), imProtocolNewNotify.getStatus());
			if (imProtocolNewNotify.getRoomId() == liveInfo.getRoomId()) {
				handler.sendEmptyMessage(13);
			}
			break;
		case 26:
			Logger2.debug(TAG, "直播开始=======");
			break;
		case 27: // 直播结束
			Logger2.debug(TAG, "直播结束");
			// 停止视频播放
			if (liveInfo.getLiveState() == 1) {
				stopLivePlayback();
			}
			break;
		case 28: // 直播属性变化
			Logger2.debug(TAG, "直播属性变化");
			break;
		default:
			break;
		}
	}

	@Override
	public void onNewMessages(List<ChatMessage> items) {
		// Each msgID is handled once. Text (1) goes to the popup and system commands (1001) are
		// parsed; other data types are ignored but their IDs are still recorded.
		for (ChatMessage item : items) {
			if (!msgIdSet.contains(item.getMsgID())) {
				msgIdSet.add(item.getMsgID());
				switch (item.getDataType()) {
				case 1: // 当做普通文本消息处理
					chatPopWindow.addPopItem(item.getSenderUin(), item.getData());
					break;
				case 1001: // 内定的系统消息， 依据子类型进行处理
					SysCmd msgCmdItem = SysCmdParser.parse(item.getData());
					if (msgCmdItem != null) {
						switch (msgCmdItem.getCmdType()) {
						// Only positive online counts are stored. The view is updated through code
						// 9 on the handler, not here.
						case 100102: // 在线人数
							OnlineCountCmd onlineCmdItem = (OnlineCountCmd) msgCmdItem;
							if (onlineCmdItem != null) {
								if (onlineCmdItem.getOnlineCount() > 0) {
									liveInfo.setOnlineCount(onlineCmdItem.getOnlineCount());
									handler.sendEmptyMessage(9);
								}
							}
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread's looper. Codes: 9 online count, 12 refresh live state, 13 re-join, 14 video
	 * error, 17 mobile-data choice.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:// 聊天室信息更改
				Logger2.debug(TAG, "在线人数改变：" + liveInfo.getOnlineCount());
				onlineCountView.setText(String.valueOf(liveInfo.getOnlineCount()));
				break;
			case 12:// call handler refresh live state
				refreshLiveState();
				break;
			case 13:
				loadRoomInfo();
				break;
			case 14: // 视频未知错误
				// Both buttons of dialog 14 post 14, and obj is ignored here, so either choice
				// marks the room as state 1 and stops playback.
				liveInfo.setLiveState(1);
				stopLivePlayback();
				break;
			case 17:
				// obj is 1 only for the dialog's right button.
				if (Integer.valueOf(1).equals(msg.obj)) {
					stopLivePlayback();
					startLivePlayback();
					refreshRoomInfo();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 加载直播间信息
	 */
	private void loadRoomInfo() {
		// Joins the room and merges the parsed room data into liveInfo, then posts 12 so the live
		// state decides playback. If parsing fails, only a log entry is written and playback is
		// not started.
		roomService.joinRoom(liveInfo.getRoomId(), new ResponseCallback() {

			@Override
			public void onSuccess(Object object) {
				JSONObject response = (JSONObject) object;
				try {
					LiveInfo info = LiveInfo.fromJson(response);
					liveInfo.updateFrom(info);
					updateFansView(liveInfo.isFollowed(),
							liveInfo.getFansCount());
					// An empty uin means no user is set. The visitor uin from the join response is
					// adopted and the IM client is initialised with it.
					if (TextUtils.isEmpty(UserUtil.getUin(context))) {
						UserUtil.setUin(context, info.getVisitorUin());
						ImClient.getInstance().init(context);
					}
					handler.sendEmptyMessage(12);
					liveInfoTool.setCurrentRoomId(liveInfo.getRoomId());
					Logger2.debug(TAG, "mLiveInfoTool id:" + liveInfo.getRoomId());
				} catch (JSONException e) {
					Logger2.error(TAG, "resolveJoinLiverRoomJSONObject error");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				Logger2.error(TAG, "requestJoinLiveRoom errorCode:" + errorCode + "  errorString:" + errorString);
			}
		});
	}

	@Override
	public ITrackInfo[] getTrackInfo() {
		// videoView is null before setContentView's views are bound, in which case there is no
		// track info.
		if (videoView == null)
			return null;

		return videoView.getTrackInfo();
	}

	@Override
	public void selectTrack(int stream) {
		videoView.selectTrack(stream);
	}

	@Override
	public void deselectTrack(int stream) {
		videoView.deselectTrack(stream);
	}

	@Override
	public int getSelectedTrack(int trackType) {
		if (videoView == null)
			return -1;
		return videoView.getSelectedTrack(trackType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 opens the input bar and inserts the returned text at the cursor. After
		// 100 ms it focuses the field and asks for the keyboard.
		if (requestCode == 1) {// 获取到股票信息
			if (resultCode == RESULT_OK) {
				String stockShareInfo = data.getStringExtra("intent_flag_send_stockinfo");
				if (!TextUtils.isEmpty(stockShareInfo)) {
					showInputBar();
					inputEditText.getText().insert(inputEditText.getSelectionStart(), stockShareInfo);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							inputEditText.requestFocus();
							InputMethodManager mgr = (InputMethodManager) context
									.getSystemService(INPUT_METHOD_SERVICE);
							mgr.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 100);

				}
			}
		} else if (requestCode == 2) {
			// Example: 10 fans with isFollow true becomes 11 with the button disabled; with false
			// it becomes 9 and the follow button is enabled.
			if (resultCode == 2 && data != null) {
				boolean isFollow = data.getBooleanExtra("key_intent_follow_changed", false);
				int fansCount = liveInfo.getFansCount();
				if (isFollow) {
					fansCount++;
				} else {
					fansCount--;
				}
				liveInfo.setFansCount(fansCount);
				updateFansView(isFollow, fansCount);
			}
		}
	}

	/**
	 * Assigned in initRoom and used in onDestroy to restore the saved speaker and mic state.
	 */
	private AudioManager audioManager;

	/**
	 * Any loading progress hides the loading view. An unknown error opens choice dialog 14, and
	 * the end of the stream opens the popup dialog.
	 */
	private class MediaLoadingListener implements MediaLoadingStateListener {
		@Override
		public void MediaStateLoading(int percent) {
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void MediaStateUnknownError() {
			showActionDialog(14);
		}

		@Override
		public void MediaStatePlayFinish() {
			showPopupDialog();
		}
	}

	/**
	 * Every dismissal, by the close button or otherwise, marks the room as state 1 and stops
	 * playback.
	 */
	private void showPopupDialog() {
		popupDialog = new PopupDialog(context);
		popupDialog.setOnCloseClickListener(new PopupDismissListener());
		Window dialogWindow = popupDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// With centre gravity, a negative y moves the dialog 80 dp above centre.
		lp.y = -DensityUtil.dpToPx(this, 80.0F);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				liveInfo.setLiveState(1);
				stopLivePlayback();
			}
		});
		popupDialog.show();
	}

	/**
	 * actionIndex selects the dialog's variant and is also the handler code its buttons post.
	 */
	private void showActionDialog(int actionIndex) {
		actionDialog = new ChoiceDialog(context, actionIndex);
		actionDialog.setOnChoiceClickListener(new ActionDialogListener(actionIndex));
		Window dialogWindow = actionDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.y = -DensityUtil.dpToPx(this, 80.0F);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		actionDialog.show();
	}

	class ActionDialogListener implements ChoiceDialog.ChoiceClickListener {
		private int actionIndex;
		public ActionDialogListener(int index) {
			actionIndex = index;
		}

		@Override
		public void onChoiceClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// obj carries 0 for the left button and 1 for the right one. handleMessage
				// case 17 acts only on 1.
				handler.sendMessage(handler.obtainMessage(actionIndex, Integer.valueOf(0)));
				break;
			case R.id.btn_right:
				handler.sendMessage(handler.obtainMessage(actionIndex, Integer.valueOf(1)));
				break;
			default:
				break;
			}
			// The dialog is dismissed after any click, including clicks on views other than the
			// two buttons.
			if (actionDialog != null) {
				actionDialog.dismiss();
			}
		}
	}

	private class PopupDismissListener implements PopupDialog.OnCloseClickListener {

		@Override
		public void onPopupCloseClick(View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
		}
	}
}
