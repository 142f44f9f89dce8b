/*
 * Runs the anchor's live-broadcast screen: it joins a room, binds LiveOperationService over AIDL,
 * shows stock, prepare and news tabs, and streams the screen and audio through ScreenAudioRecord.
 * Starting a live runs as a chain of Handler messages: a network-type check, a stability check, a
 * headset check, then a theme dialog whose start button begins recording. Each ChoiceDialog answer
 * is posted back as a message whose what is the dialog's state. The static currentLive object is
 * the state shared with the tabs, the service and the dialogs; its living flag decides the popup
 * rows, the back-button behaviour and the restart in onResume. onDestroy stops recording, unbinds,
 * leaves the room and restores the microphone mute state captured in initLive.
 */
package com.selnolix.qiniu.ui.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.aidl.ILiveService;
import com.selnolix.qiniu.aidl.ILiveServiceCallback;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.chat.data.MessageDispatcher;
import com.selnolix.qiniu.chat.data.SysCmd;
import com.selnolix.qiniu.chat.data.SysCmdParser;
import com.selnolix.qiniu.chat.data.OnlineCountCmd;
import com.selnolix.qiniu.chat.data.listener.ImItemListener;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.core.ChatManager;
import com.selnolix.qiniu.core.protocol.ImNotify;
import com.selnolix.qiniu.event.EventListener;
import com.selnolix.qiniu.event.EventState;
import com.selnolix.qiniu.ui.im.LiveChatActivity;
import com.selnolix.qiniu.ui.news.NewsFragment;
import com.selnolix.qiniu.ui.stock.StockFragment;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.view.ChoiceDialog;
import com.selnolix.qiniu.view.LiveReconnectDialog;
import com.selnolix.qiniu.view.MuteDialog;
import com.selnolix.qiniu.view.ThemeDialog;
import com.selnolix.qiniu.view.VolumeLineView;
import com.selnolix.qiniulivesend.GetCurrentLiveStateListener;
import com.selnolix.qiniulivesend.GetCurrentVolumeListener;
import com.selnolix.qiniulivesend.ScreenAudioRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播主界面
 * 
 */
public class LiveOperationMainActivity extends FragmentActivity
		implements ImItemListener, EventListener {

    private final static String TAG = LiveOperationMainActivity.class.getSimpleName();

	/**
	 * Delay in milliseconds before the next check runs after the user answers a choice dialog.
	 */
	private final int pollIntervalMs = 100;
	
	/**
	 * Static, so the guard against stacked reconnect dialogs is shared by every instance of this
	 * activity; only the dialog's dismiss listener clears it.
	 */
	private static boolean confirmDialogShowing = false;

	private TextView onlineCountView;

	/**
	 * Public and static so other classes read the same object; set from the launching intent in
	 * onCreate and changed by this activity throughout.
	 */
	public static LiveInfo currentLive;

	private Context appContext;

	private AnchorService liveRoomManager;
	private FragmentManager fragmentManager;

	private Activity activity;
	
	/**
	 * One lazily created fragment per menu index; showTab fills a slot on first use and reuses it
	 * afterwards.
	 */
	private Fragment[] fragments = new Fragment[LiveOperationService.menuCount];

	private PopupWindow popupWindow;

	private View popupView;

	private VolumeLineView volumeLine;

	private ChoiceDialog choiceDialog;

	/**
	 * Message codes: 0 to 2 are ChoiceDialog answers, where an Integer obj of 0 or 1 means the
	 * left or right button and a null obj means the check should run; 3 to 5 step toward the theme
	 * dialog; 7 sets the volume bar; 8 closes the mute dialog; 9 refreshes the online count; 11
	 * reports a stream state change; 15 and 16 show or hide the service's floating view. Nothing
	 * in this class sends 6, 15 or 16; the handler is public and is passed to ForegroundTracker
	 * when the service connects.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					// Answer to the mobile-data prompt: 0 abandons the start, any other answer
					// continues to the stability check via an empty message 1.
					if ((Integer) msg.obj == 0) {
						currentLive.setLiving(false);
					} else {
						handler.sendEmptyMessageDelayed(1, pollIntervalMs);
					}
				}
				break;
			// A null obj runs the stability check. An answer of 0 abandons the start; any other
			// answer posts an empty 1 again, so the check repeats and may show the dialog again.
			case 1:
				if (msg.obj == null) {
					checkNetworkState();
				} else {
					if ((Integer) msg.obj == 0) {
						currentLive.setLiving(false);
					} else {
						handler.sendEmptyMessageDelayed(1, pollIntervalMs);
					}
				}
				break;
			// Headset step: a null obj runs the check. Answer 0 continues without a headset via
			// message 3; other answers repeat the headset check.
			case 2:
				if (msg.obj == null) {
					checkHeadsetState();
				} else {
					if ((Integer) msg.obj == 0) {
						handler.sendEmptyMessageDelayed(3, pollIntervalMs);
					} else {
						handler.sendEmptyMessageDelayed(2, pollIntervalMs);
					}
				}
				break;
			// Steps 3 and 4 only post the next message, so the theme dialog opens on a later pass
			// of the message queue rather than inside the dialog callback.
			case 3:
				if (msg.obj == null) {
					scheduleLiveSetup();
				}
				break;
			case 4:
				if (msg.obj == null) {
					scheduleThemeSetup();
				}
				break;
			case 5:
				showThemeDialog();
				break;
			case 6:
				currentLive.setLiving(false);
				break;
			// stopRecording posts this with a null obj, which resets the bar to zero.
			case 7:
				// 刷新音量显示
				if (msg.obj != null) {
					volumeLine.setVolumeValue((Double) msg.obj);
				} else {
					volumeLine.setVolumeValue(0.0);
				}
				break;
			case 8:
				// Posted one second after showMuteDialog opens the dialog.
				muteDialog.dismiss();
				break;
			case 9:
				Logger2.debug(TAG,"在线人数改变：" + currentLive.getOnlineCount());
				onlineCountView.setText(String.valueOf(currentLive.getOnlineCount()));
				break;
			// Any reported state value stops recording and offers the reconnect dialog; msg.obj is
			// not read.
			case 11:
				// 推流状态变化
				stopRecording();
				showConfirmDialog();
				break;
			case 15:
				try {
					if (liveService != null) {
						liveService.setFloatViewVisible(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 16:
				try {
					if (liveService != null) {
						liveService.setFloatViewVisible(false);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Null until onServiceConnected, and null again after onServiceDisconnected.
	 */
	private ILiveService liveService;
	/**
	 * A menu item click from the service switches tabs by relaunching this activity. Cancel opens
	 * the live chat screen with the current live.
	 */
	private ILiveServiceCallback.LiveServiceCallback serviceCallback = new ILiveServiceCallback.LiveServiceCallback(){

		@Override
		public void onItemClick(int index) throws RemoteException {
			Logger2.debug(TAG, "click index:" + index);
			launchTab(index);
		}

		@Override
		public void onCancel() throws RemoteException {
			Intent intent = new Intent(appContext, LiveChatActivity.class);
			intent.putExtra("intent_flag_is_live", currentLive);
			startActivity(intent);
		}};
	private Intent serviceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_operation_main);
		appContext = this;
		activity = this;
		// The same extra key later passes this object to the service, the fragments and the chat
		// screen.
		currentLive = (LiveInfo) getIntent().getSerializableExtra("intent_flag_is_live");
		// Room events 25 to 28 arrive in onEvent and this room's chat messages in onNewMessages;
		// onDestroy unregisters both.
		ChatManager.getInstance().registerEventListener(this, new int [] {25, 26, 27, 28});
		MessageDispatcher.getInstance().registerListener(4, currentLive.getRoomId(), this);
		if (currentLive != null) {
			// Stores the current room id in preferences; onDestroy resets it to -1.
			statusReporter = new UserPrefs(appContext);
			statusReporter.setCurrentRoomId(currentLive.getRoomId()); 
		}
		
		initRoomViews();
		initLive();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopRecording acts only while living, and releaseService does nothing more if the back
		// button or the Home key already ran it.
		stopRecording();
		ChatManager.getInstance().unregisterEventListener(this);
		MessageDispatcher.getInstance().unregisterListener(this);
		releaseService();
		
		// Leaves the room on the server. On success the shared object's room id becomes -1;
		// failures are ignored.
		liveRoomManager.leaveRoom(currentLive.getRoomId(), new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				currentLive.setRoomId(-1);
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				
			}
		});
		
		// Puts back the microphone mute state the user had before this screen, undoing any toggle
		// made in the popup.
		audioManager.setMicrophoneMute(micMutedBefore);
		
		statusReporter.setCurrentRoomId(-1);
	}

	private void initRoomViews() {
		if (currentLive != null) {
			((TextView) findViewById(R.id.room_name)).setText(currentLive.getRoomName());
			onlineCountView = (TextView) findViewById(R.id.online_cnt);
		}
	}

	private void initLive() {
		liveRoomManager = AnchorService.getInstance(appContext);
		// 初始化在线人数
		int onLineCount = currentLive.getOnlineCount();
		// The shown count is at least 1: a stored 0 is replaced by 1 and written back to
		// currentLive.
		if (onLineCount < 1) {
			onLineCount = 1;
			currentLive.setOnlineCount(onLineCount);
		}
		onlineCountView.setText(String.valueOf(onLineCount));
		
		// 绑定服务
		serviceIntent = new Intent(this, LiveOperationService.class);
		serviceIntent.putExtra("intent_flag_is_live", currentLive);
		// The connection callbacks set liveService, hand the handler to ForegroundTracker and show
		// the floating view.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		fragmentManager = this.getSupportFragmentManager();
		showTab(0);
		 
		IntentFilter filter = new IntentFilter();
		// The system broadcast carries reason "homekey" when Home is pressed. The custom action
		// asks for the floating view again.
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		// 自定义action,重新开启直播界面
		filter.addAction("com.selnolix.qiniu.liveOperationService.VIEW_RESTART");
		registerReceiver(systemReceiver, filter);
		// Each visit starts not living, so the popup offers the start row and onResume does not
		// restart recording.
		currentLive.setLiving(false);
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Saved so onDestroy can put the microphone back into this state.
		micMutedBefore = audioManager.isMicrophoneMute();
		currentLive.setMicMute(micMutedBefore);
		
		// Joins the room on the server and merges the response into currentLive.
		fetchLiveInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger2.debug(TAG, "onNewIntent");
		// Handles only intents with CLEAR_TOP, such as those from launchTab. Index -1 closes the
		// activity; any other index shows that tab, and a missing extra gives 0.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			int tabIndex = intent.getIntExtra("intent_flag_new_tab_index", 0);
			if (tabIndex == -1) {
				finish();
			} else {
				showTab(tabIndex);
			}
		}
	}
	
	private UserPrefs statusReporter;

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides every created fragment, then either creates the requested one with currentLive in its
	 * arguments or shows the existing one. The index must lie in 0 to menuCount - 1; indexes above
	 * 2 in that range get a new StockFragment.
	 */
	private void showTab(int index) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if(fragments[i] != null)
			fragmentTransaction.hide(fragments[i]);
		}
		if(fragments[index] == null){
			switch (index) {
			case 0:
				fragments[index] = new StockFragment();
				break;
			case 1:
				fragments[index] = new PrepareStockFragment();
				break;
			case 2:
				fragments[index] = new NewsFragment();
				break;
			default: 
				fragments[index] = new StockFragment();
			}
			Bundle mBundle = new Bundle(); 
			mBundle.putSerializable("intent_flag_is_live", currentLive); 
			fragments[index].setArguments(mBundle);
			fragmentTransaction.add(R.id.fragment_container, fragments[index]);
		}else{
			fragmentTransaction.show(fragments[index]);
		}
		fragmentTransaction.commit();
	}

	/**
	 * Each field is cleared after it is released, so a later call skips that part. It runs from
	 * the back button, the Home key receiver and onDestroy.
	 */
	private void releaseService() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			ForegroundTracker.getInstance().unbindHandler();
			serviceConnection = null;
		}

		if (systemReceiver != null) {
			unregisterReceiver(systemReceiver);
			systemReceiver = null;
		}
	}

	/**
	 * On Home it releases the service and relaunches this activity with tab -1, which onNewIntent
	 * turns into finish. releaseService also unregisters this receiver from inside its own
	 * onReceive.
	 */
	private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra("reason");
				if (TextUtils.equals(reason, "homekey")) {
					// 表示按了home键
					// 关闭既有service
					Logger2.debug(TAG, "home click");
					releaseService();
					launchTab(-1);
				}
			} else if (action.equals("com.selnolix.qiniu.liveOperationService.VIEW_RESTART")) {
				try {
					liveService.setFloatViewVisible(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger2.info(TAG, "onServiceDisconnected");
			try {
				// liveService is cleared in finally, so it becomes null even if unregistering
				// throws.
				liveService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}finally{
				ForegroundTracker.getInstance().unbindHandler();
				liveService = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger2.info(TAG, "onServiceConnected");
			liveService = ILiveService.ILiveServiceStub.asInterface(service);
			ForegroundTracker.getInstance().bindHandler(handler);
			try {
				liveService.registerCallback(serviceCallback);
				liveService.setFloatViewVisible(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Starts this activity with CLEAR_TOP and the tab index as an extra; onNewIntent reads it, and
	 * -1 means finish.
	 */
	private void launchTab(int fragmentIndex){
		Intent intent = new Intent(appContext, LiveOperationMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intent_flag_new_tab_index", fragmentIndex);
		startActivity(intent);
	}
	
	/**
	 * Capture size and title bar height are set in startRecording and reused by onResume to
	 * restart the stream with the same area.
	 */
	private int titleBarHeight ;//获取应用标题栏高度
	private int recordWidth ;
	private int recordHeight ;
	
	/**
	 * Back while living only stops the stream and keeps the screen. Back while idle releases the
	 * service and closes it.
	 */
	public void btnControl(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (currentLive.isLiving()) {
				stopRecording();
			} else {
				releaseService();
				finish();
			}
			break;
		case R.id.btn_detail:
			showSettingsPopup();
			break;
		}
	}
	
	private ScreenAudioRecord screenRecorder;
	
	private AudioManager audioManager;
	//记录直播前用户麦克风状态
	private boolean micMutedBefore;

	/**
	 * Builds a new popup on each open. Height is 41dp while living, when only the mute row shows,
	 * and 83dp otherwise, with the start row, divider and mute row.
	 */
	private void showSettingsPopup() {

		popupView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_live_setting, null);

		/*
		 * PopupWindow(View contentView, int width, int height) : 设置显示的View,
		 * 宽高
		 */
		if (currentLive.isLiving()) {
			popupWindow = new PopupWindow(popupView, DensityUtil.dpToPx(appContext, 134),
					DensityUtil.dpToPx(appContext, 41));
		} else {
			popupWindow = new PopupWindow(popupView, DensityUtil.dpToPx(appContext, 134),
					DensityUtil.dpToPx(appContext, 83));
		}
		refreshMicIcon();

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Dims this window to alpha 0.4; the dismiss listener below sets it back to 1.
		dimBackground();
		popupWindow.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(),""));

		// volumeLine is assigned here, and handler message 7 needs it; the start row of this popup
		// is the first way into recording. The popup's left edge is placed at the bar's left plus
		// its width minus 3dp, just before the bar's right end.
		volumeLine = (VolumeLineView) findViewById(R.id.live_volume);
		// 相对某个控件的位置，例如正好位于某个控件的下面
		popupWindow.showAsDropDown(volumeLine, findViewById(R.id.live_volume).getWidth() - DensityUtil.dpToPx(appContext, 3),
				0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 恢复背景亮度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		if (!currentLive.isLiving()) {
			View startLive = popupView.findViewById(R.id.ly_start_live);
			startLive.setOnClickListener(new SettingsClickListener());
		} else {
			View startLive = popupView.findViewById(R.id.ly_start_live);
			startLive.setVisibility(View.GONE);
			View divider = popupView.findViewById(R.id.ly_divider);
			divider.setVisibility(View.GONE);
		}
		View muteMic = popupView.findViewById(R.id.ly_mic_mute);
		muteMic.setOnClickListener(new SettingsClickListener());
	}

	private class SettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ly_start_live:
				popupWindow.dismiss();
				startLive();
				break;
			// Toggles first so the dialog shows the new state: an unmuted mic becomes muted and
			// showMuteDialog(true) follows.
			case R.id.ly_mic_mute:
				toggleMicMute();
				popupWindow.dismiss();
				showMuteDialog(currentLive.isMicMute());
				break;
			}
		}

	}
	
	/**
	 * Sets a transparent popup background as well as dimming, so it needs popupWindow to exist
	 * already.
	 */
	public void dimBackground()
	{
	    ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
	    popupWindow.setBackgroundDrawable(cd); 

	    WindowManager.LayoutParams lp=getWindow().getAttributes();
	    lp.alpha=0.4f;
	    getWindow().setAttributes(lp);

	}

	private void startLive() {
		// The guard skips the whole check chain while a stream is running.
		if (!currentLive.isLiving()) {
			checkNetworkForLive();
		}
	}

	/**
	 * Keeps AudioManager and currentLive's mic flag in step; refreshMicIcon and showMuteDialog
	 * read the flag.
	 */
	private void toggleMicMute() {
		if (!currentLive.isMicMute()) {
			audioManager.setMicrophoneMute(true);
			currentLive.setMicMute(true);
		} else {
			audioManager.setMicrophoneMute(false);
			currentLive.setMicMute(false);
		}
	}
	
	private void refreshMicIcon(){
		// The row offers the opposite action: unmuted shows the mute label, muted shows the cancel
		// label.
		if (!currentLive.isMicMute()) {
			((ImageView) popupView.findViewById(R.id.img_mic_mute))
					.setImageResource(R.drawable.live_sound_off);
			((TextView) popupView.findViewById(R.id.text_mic_mute)).setText(R.string.mic_mute);
		} else {
			((ImageView) popupView.findViewById(R.id.img_mic_mute))
					.setImageResource(R.drawable.live_sound_on);
			((TextView) popupView.findViewById(R.id.text_mic_mute)).setText(R.string.mic_mute_cancle);
		}
	}

	/**
	 * First step of the start chain. Wi-Fi goes straight to the stability check, mobile data asks
	 * first with state 0, and no connection shows state 10.
	 */
	private void checkNetworkForLive() {
		if (!NetworkUtils.isWifiConnected(appContext)) {
			if (NetworkUtils.isMobileConnected(appContext)) {
				showChoiceDialog(0);
			} else {
				showChoiceDialog(10);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * An unstable network asks with state 1; a stable one moves on to the headset check.
	 */
	private void checkNetworkState() {
		if (!NetworkUtils.isNetworkStable(appContext))
			showChoiceDialog(1);
		else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * With no wired headset it asks with state 2; with one it moves on to message 3.
	 */
	private void checkHeadsetState() {
		if (!audioManager.isWiredHeadsetOn()) {
			showChoiceDialog(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	private void scheduleLiveSetup() {
		handler.sendEmptyMessage(4);
	}

	private void scheduleThemeSetup() {
		handler.sendEmptyMessage(5);
	}
	
	private MuteDialog muteDialog;

	/**
	 * The dialog sits 80dp above centre and message 8 closes it one second later.
	 */
	private void showMuteDialog(boolean isMute) {
		muteDialog = new MuteDialog(appContext, isMute);
		Window dialogWindow = muteDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = - DensityUtil.dpToPx(this, 80);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		muteDialog.show();
		handler.sendEmptyMessageDelayed(8, 1000);
	}

	private LiveReconnectDialog confirmDialog;

	/**
	 * Returns at once while a reconnect dialog is open, so repeated message 11 posts show only
	 * one.
	 */
	private void showConfirmDialog() {
		if(confirmDialogShowing) return;
		confirmDialog = new LiveReconnectDialog(appContext);
		Window dialogWindow = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = - DensityUtil.dpToPx(this, 80);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		confirmDialog.show();
		confirmDialogShowing = true;
		
		confirmDialog.setListener(new LiveReconnectDialog.ClickCallback() {
			@Override
			public void onViewClick(View view) {
				// The button restarts recording with the current settings. Dismissing the dialog
				// clears the static flag.
				startRecording();
				confirmDialog.dismiss();
			}
		});
		 
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 public void onDismiss(DialogInterface dialog) {
				 confirmDialogShowing = false;
			 }
		});
	}

	/**
	 * The state picks the dialog's content and is reused as the Handler message code for the
	 * answer.
	 */
	private void showChoiceDialog(int state) {
		choiceDialog = new ChoiceDialog(appContext, state);
		choiceDialog.setOnChoiceClickListener(new ChoiceButtonListener(state));
		Window dialogWindow = choiceDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = - DensityUtil.dpToPx(this, 80);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		choiceDialog.show();
	}
	
	private ThemeDialog themeDialog;

	/**
	 * Its dismiss shows the floating view again after the theme edit field hid it.
	 */
	private void showThemeDialog() {
		themeDialog = new ThemeDialog(appContext);
		themeDialog.setOnThemeClickListener(new ThemeDialogClickListener());
		Window dialogWindow = themeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = -DensityUtil.dpToPx(this, 36);
		dialogWindow.setAttributes(lp);
		themeDialog.show();
		themeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				try {
					liveService.setFloatViewVisible(true);
				} catch (RemoteException e) {
					Logger2.error(TAG, "the mService has exception");
				}
			}
		});
	}

	class ChoiceButtonListener implements ChoiceDialog.ChoiceClickListener {

		private int messageWhat;

		public ChoiceButtonListener(int state) {
			messageWhat = state;
		}

		@Override
		public void onChoiceClick(View v) {
			switch (v.getId()) {
			// Left posts obj 0 and right posts obj 1, both with the dialog's state as what; the
			// dialog closes either way.
			case R.id.btn_left:
				handler.sendMessage(handler.obtainMessage(messageWhat, 0));
				break;

			case R.id.btn_right:
				handler.sendMessage(handler.obtainMessage(messageWhat, 1));
				break;
			}
			if (choiceDialog != null) {
				choiceDialog.dismiss();
			}
		}
	}

	private class ThemeDialogClickListener implements ThemeDialog.ThemeClickListener {

		@Override
		public void onThemeClick(View v) {
			// The theme is read from the dialog after dismissing it, then saved on currentLive
			// before recording begins.
			if (v.getId() == R.id.ly_start_live) {// start btn click
				if (themeDialog != null) {
					themeDialog.dismiss();
				}
				currentLive.setTheme(themeDialog.getTheme());
				startRecording();
			} else if (v.getId() == R.id.ly_live_theme_edit) {
				EditText editText = (EditText) themeDialog.findViewById(R.id.ly_live_theme_edit);
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
				try {
					liveService.setFloatViewVisible(false);
				} catch (RemoteException e) {
					Logger2.error(TAG, "the mService has exception");
				}
			}
		}

	}

	/**
	 * Turns on the speakerphone, computes the capture area and resolution, then streams to
	 * STREAM_URL_PREFIX plus the stream id.
	 */
	private void startRecording() {
		audioManager.setSpeakerphoneOn(true);
		screenRecorder = ScreenAudioRecord.getInstance(appContext);
		titleBarHeight = (int) getResources().getDimension(R.dimen.activity_title_bar_height);
		recordWidth = DensityUtil.getScreenWidth(this);
		// Height leaves out the status bar and title bar: a 1920px screen with a 60px status bar
		// and a 144px title bar gives 1716.
		recordHeight = DensityUtil.getScreenHeight(this) - DensityUtil.getStatusBarHeight(this) - titleBarHeight;
		Logger2.debug(TAG, "recodeWidth:" + recordWidth + " recordHeight:" + recordHeight);
		// Width picks the resolution: 720 or 1080 gives 540, and 480 gives 360.
		if(recordWidth < 720){
			currentLive.setResolution(360);
		}else{
			currentLive.setResolution(540);
		}
		screenRecorder.startRecording(activity, ErrorUtil.STREAM_URL_PREFIX + currentLive.getStreamId(), currentLive.getRecordConfig(), recordWidth,
				recordHeight, titleBarHeight);
		currentLive.setLiving(true); 
		((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.icon_live_close);
		// Listeners are attached after the start; both post to the handler so the UI updates run
		// on the handler's thread.
		screenRecorder.setVolumeListener(new VolumeListener());
		screenRecorder.setStateListener(new LiveStateListener());
	}

	private class VolumeListener implements GetCurrentVolumeListener {

		@Override
		public void currentVolume(double volume) {
			handler.sendMessage(handler.obtainMessage(7, volume));
		}

	}

	private class LiveStateListener implements GetCurrentLiveStateListener {

		@Override
		public void currentState(int state) {
			handler.sendMessage(handler.obtainMessage(11, state));
		}

	}

	/**
	 * Does nothing when not living. Otherwise it resets the back icon, stops the recorder and
	 * zeroes the volume bar through message 7.
	 */
	private void stopRecording() {
		if (currentLive.isLiving()) {
			currentLive.setLiving(false);
			((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.btn_actionbar_back);
			screenRecorder.stopRecording();
			handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * On success the response is cast to JSONObject, parsed into a LiveInfo and merged into
	 * currentLive. Parse errors and request failures are only logged.
	 */
	private void fetchLiveInfo(){
		liveRoomManager.joinRoom(currentLive.getRoomId(), new ResponseCallback() {
			
			@Override
			public void onSuccess(Object response) {
				JSONObject roomInfo = (JSONObject) response;
				try {
					LiveInfo newLiveInfo = LiveInfo.fromJson(roomInfo);
					currentLive.updateFrom(newLiveInfo);
				} catch (JSONException e) {
					Logger2.error(TAG, "resolveJoinLiverRoomJSONObject error");
				} catch (Exception e) {
					Logger2.error(TAG, "requestJoinLiveRoom response error:" + e);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Logger2.error(TAG, "requestJoinLiveRoom errorCode:" + errorCode + "  errorString:" + errorMsg);
			}
		});
	}

	/**
	 * Only event 25 changes state, passing the notify content to AnchorService for its room; 26 to
	 * 28 are only logged.
	 */
	@Override
	public void onEvent(EventState imNotifierEvent) {
		int event = imNotifierEvent.getState();
		ImNotify imProtocolNewNotify = (ImNotify)imNotifierEvent.getPayload();
		Logger2.debug(TAG, "收到直播间相关消息, 直播间ID:" + imProtocolNewNotify.getRoomId() + "事件：" + event);
		switch (event) {
		case 25:
			liveRoomManager.updateRoomInfo(imProtocolNewNotify.getRoomId(), imProtocolNewNotify.getContent());
			break;
			case 26:
				Logger2.debug(TAG, "直播开始");
				break;
			case 27:
				Logger2.debug(TAG, "直播结束");
				break;
			case 28:
				Logger2.debug(TAG, "直播属性变化");
				break;
		}

	}

	/**
	 * Type 1 chat messages go to the service's display while it is bound. Type 1001 system
	 * commands are parsed; command 100102 with a count above zero updates currentLive and
	 * refreshes the label through message 9, and counts of zero or less are ignored.
	 */
	@Override
	public void onNewMessages(List<ChatMessage> items) {
		for (ChatMessage item : items) {
			switch (item.getDataType()) {
			case 1:
				try {
					if (liveService != null) {
						liveService.showChatMessage(item.getSenderUin(), item.getData());
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			case 1001:
				SysCmd cmd = SysCmdParser.parse(item.getData());
				if(cmd == null) break;
				switch( cmd.getCmdType()){
				case 100102:
					OnlineCountCmd onlineCmdItem = (OnlineCountCmd) cmd;
					//update Live object here
					if(onlineCmdItem != null && onlineCmdItem.getOnlineCount() > 0){
						currentLive.setOnlineCount(onlineCmdItem.getOnlineCount());
						handler.sendEmptyMessage(9);
					}
				// Without a break, 100102 falls into default, which only breaks.
				default:
					break;
				}
				break;
			}				
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ForegroundTracker.getInstance().onContextPaused(this);
	}
	
	
	/**
	 * If a live was running, recording restarts with the saved area and new listeners; stream id
	 * and record config come from currentLive.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ForegroundTracker.getInstance().onContextResumed(this);
		
		if(currentLive.isLiving()){
			screenRecorder = ScreenAudioRecord.getInstance(appContext);
			screenRecorder.startRecording(activity, ErrorUtil.STREAM_URL_PREFIX + currentLive.getStreamId(), currentLive.getRecordConfig(), recordWidth,
					recordHeight, titleBarHeight);
			screenRecorder.setVolumeListener(new VolumeListener());
			screenRecorder.setStateListener(new LiveStateListener());
		}
	}
}
