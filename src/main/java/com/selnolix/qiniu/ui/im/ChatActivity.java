/*
 * Runs the chat screen for the conversation given by the intent's type and uin. One list of
 * messages, shared with the adapter, is built in several ways. The first page comes from the local
 * ChatMessageDao, and older pages are added to the front on swipe-to-refresh. A sent message is
 * saved locally and then updated by the ChatSender callback. Incoming messages arrive through
 * MessageDispatcher and are filtered by message id. List redraws for incoming messages and history
 * loads go through ChatMessageHandler, which holds the activity weakly. The recent-contact table
 * is updated shortly after the screen opens, and again on close when the last message is the
 * user's own.
 */
package com.selnolix.qiniu.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.chat.ChatMessageAdapter;
import com.selnolix.qiniu.db.personal.RecentContactTable;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.lib.ui.emoji.EmojiKeyboard;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.chat.data.MessageDispatcher;
import com.selnolix.qiniu.chat.data.listener.ImItemListener;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.chat.ChatSender;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.UserUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ImItemListener {

	private static final String TAG = ChatActivity.class.getSimpleName();

	protected long uin;

	protected int chatType;

	private String title;

	private XListView listView;

	private ChatMessageAdapter adapter;

	/**
	 * A synchronized wrapper, because onNewMessages and the UI code both change it and the adapter
	 * reads this same object.
	 */
	private List<ChatMessage> messages;

	/**
	 * Ids of messages already shown, used to drop repeats in onNewMessages; it is filled by
	 * incoming messages and by successful sends.
	 */
	private Set<Long> messageIds;

	private Button sendButton;

	private EditText inputEditText;

	private TextView titleView;

	private InputMethodManager inputMethodManager;

	private EmojiKeyboard emojiKeyboard;

	private ChatMessageDao chatDb;

	private Handler handler;

	private boolean faceShown = false;

	private ImageButton faceSwitchButton;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Set false once a page returns fewer than 10 messages; after that a pull only stops the
	 * refresh indicator.
	 */
	private boolean hasMoreHistory = true;

	/**
	 * Captured once in initViews; the back-key handler reads its softInputMode.
	 */
	private WindowManager.LayoutParams windowParams;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;
		// initViews must run first, because initData writes to titleView, refreshLayout and
		// listView.
		initViews();
		initData();
		//窗口模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Registered after initData, because chatType and uin are read from the intent there;
		// onDestroy unregisters it.
		MessageDispatcher.getInstance().registerListener(chatType, uin, this);
		updateRecentTable();
	}

	@Override
	protected void onDestroy() {
		MessageDispatcher.getInstance().unregisterListener(this);
		saveUnsentMessage();
		super.onDestroy();
	}

	protected void updateRecentTable() {
		// Runs one second later on the main thread: it writes this conversation into the
		// recent-contact table and broadcasts action_recent_msg_changed so other components can
		// react.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				RecentContactTable recentTable = new RecentContactTable(context);
				recentTable.update(7, String.valueOf(chatType), String.valueOf(uin));
				recentTable.close();
				context.sendBroadcast(new Intent("action_recent_msg_changed"));
			}
		}, 1000);
	}

	private void saveUnsentMessage() {
		int dataLen = messages.size();
		if(dataLen > 0) {
			ChatMessage itemLast = messages.get(dataLen - 1);
			// Direct -1 marks the user's own message; only then is the last message saved to the
			// recent-contact table.
			if(itemLast.getDirect().intValue() == -1) {
				RecentContactTable recentTable = new RecentContactTable(context);
				recentTable.save(itemLast, 0);
				recentTable.close();
				context.sendBroadcast(new Intent("action_recent_msg_changed"));
			}
		}
	}

	private void initData() {
		title = getIntent().getStringExtra("title");
		uin = getIntent().getLongExtra("uin", 0);
		chatType = getIntent().getIntExtra("type", 0);
		messageIds = new HashSet<Long>();
		chatDb = new ChatMessageDao(context, chatType, uin);
		handler = new ChatMessageHandler(this);

		titleView.setText(getChatTitle());
		messages = Collections.synchronizedList(new ArrayList<ChatMessage>());

		// messages is still empty here, so getEarliestTime returns Long.MAX_VALUE as the bound for
		// the first page of up to 10.
		List<ChatMessage> loadInitData =  loadRecentMessages();
		// A first page of fewer than 10 messages means there is no older history, so
		// swipe-to-refresh is turned off from the start.
		if(loadInitData.size() < 10) {
			hasMoreHistory = false;
			refreshLayout.setEnabled(false);
		}
		messages.addAll(loadInitData);
		adapter = new ChatMessageAdapter(messages, this);
		listView.setAdapter(adapter);

		scrollToBottom();
	}

	protected String getChatTitle() {
		return title;
	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		windowParams = getWindow().getAttributes();
		listView = (XListView) findViewById(R.id.msg_listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnTouchListener(this);

		sendButton = (Button) findViewById(R.id.send);
		sendButton.setEnabled(false);
		faceSwitchButton = (ImageButton) findViewById(R.id.face_switch_btn);
		inputEditText = (EditText) findViewById(R.id.input);
		emojiKeyboard = (EmojiKeyboard) findViewById(R.id.face_ll);
		emojiKeyboard.setEventListener(new EmojiKeyboard.EmojiListener() {

			@Override
			public void onEmojiSelected(String res) {
				insertEmoji(res);
			}

			@Override
			public void onDelete() {
				EmojiKeyboard.deleteEmoji(inputEditText);
			}
		});
		inputEditText.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.title);

		// 监听文字框  
		inputEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only to close the emoji panel when the soft input state is
				// visible or the panel is open; otherwise the activity handles it as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK && 
						(windowParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE	|| faceShown)) {
					emojiKeyboard.setVisibility(View.GONE);
					faceShown = false;
					return true;
				}
				return false;
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only while the box has text; sendMessage also clears the box and
				// disables Send.
				if (s.length() > 0) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}
		});
		
		faceSwitchButton.setOnClickListener(this);		
		sendButton.setOnClickListener(this);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		refreshLayout.setColorScheme(
				R.color.main_red, 
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_blue_bright);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// ChatMessageHandler loads the older page one second after the pull.
				if(hasMoreHistory) {
					// 3: 加载更早的消息
					handler.sendEmptyMessageDelayed(3, 1000);
				} else {
					refreshLayout.setEnabled(false);
					refreshLayout.setRefreshing(false);
				}
			}
		});		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.msg_listView:
			inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);// 隐藏输入键盘
			faceSwitchButton.setImageResource(R.drawable.btn_edit_face_drawable);
			emojiKeyboard.setVisibility(View.GONE);
			faceShown = false;
			break;
		case R.id.input:
			inputMethodManager.showSoftInput(inputEditText, 0);// 显示输入键盘
			faceSwitchButton.setImageResource(R.drawable.btn_edit_face_drawable);
			emojiKeyboard.setVisibility(View.GONE);
			faceShown = false;
			//滚动条移动到底端
			scrollToBottom();
			break;
		default:
			break;
		}
		// Returning false lets the list and the text box still handle the touch normally.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			sendMessage();
			break;
		case R.id.face_switch_btn:
			if (!faceShown) {	
				// The soft keyboard is hidden and the UI thread sleeps 80 ms before the emoji
				// panel appears; the button then shows a keyboard icon, so the next tap switches
				// back.
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				emojiKeyboard.setVisibility(View.VISIBLE);
				faceSwitchButton.setImageResource(R.drawable.aio_keyboard);
				faceShown = true;
			} else {
				emojiKeyboard.setVisibility(View.GONE);
				inputMethodManager.showSoftInput(inputEditText, 0);
				faceSwitchButton.setImageResource(R.drawable.btn_edit_face_drawable);
				faceShown = false;
			}
			break;
		default:
			break;
		}
	}

	private void sendMessage() {
		// An empty box sends nothing, but the box is still cleared and Send disabled below.
		if (inputEditText.getText().length() >= 1) {
			String msg = inputEditText.getText().toString();
			Logger2.debug(TAG, "发送聊天信息：   " + msg);
			final ChatMessage itemLocal = new ChatMessage();
			itemLocal.setDirect(-1);//-1表示己方消息
			itemLocal.setMsgType(chatType);
			itemLocal.setDataType(1);
			itemLocal.setSenderUin(UserUtil.getUin(context));
			itemLocal.setMsgTypeID(uin);
			// The local time never falls behind the last message, so the new message sorts last.
			long localSendTime = nextSendTime();
			itemLocal.setUpdateTime(localSendTime);
			itemLocal.setCreateTime(localSendTime);
			itemLocal.setClientID(System.currentTimeMillis());
			itemLocal.setStatus(2); // 正在发送
			itemLocal.setPushTitle(title);
			itemLocal.setPushContent(msg);
			itemLocal.setData(msg);

			//入列
			chatDb.save(itemLocal);
			messages.add(itemLocal);
			adapter.notifyDataSetChanged();		

			// Both callbacks update the same itemLocal object that is already in messages, so
			// notifying the adapter is enough to show the new status.
			ChatSender.getInstance(this).send(itemLocal, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					ChatMessage itemRemote = (ChatMessage) object;
					//status 0 
					itemLocal.setStatus(0);
					itemLocal.setCreateTime(itemRemote.getCreateTime());
					itemLocal.setUpdateTime(itemRemote.getUpdateTime());
					itemLocal.setPushTitle(itemRemote.getPushTitle());
					itemLocal.setPushContent(itemRemote.getPushContent());
					itemLocal.setMsgID(itemRemote.getMsgID());
					// Recording the server id lets onNewMessages drop this message if it is
					// delivered back.
					messageIds.add(itemRemote.getMsgID());
					// Sorted again because the server's create time can differ from the local one.
					Collections.sort(messages);
					adapter.notifyDataSetChanged();
					chatDb.save(itemLocal);
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
					// Status 1 marks a failed send; the message stays in the list and in the
					// database.
					itemLocal.setStatus(1);
					adapter.notifyDataSetChanged();
					chatDb.save(itemLocal);	
				}
			});
		}
		inputEditText.setText("");
		sendButton.setEnabled(false);
	}

	/**
	 * Example: the last message was updated at 1000 and the clock reads 900, so the result is
	 * 1001; when the clock is ahead, the clock time is used.
	 */
	private long nextSendTime() {
		long sendTime = System.currentTimeMillis();
		if(!messages.isEmpty()) {
			ChatMessage item = messages.get(messages.size() - 1);
			long lastMsgTime = item.getUpdateTime();
			if(lastMsgTime > sendTime) {
				sendTime = lastMsgTime + 1;//加一毫秒
			}
		}
		return sendTime;
	}

	private void insertEmoji(String emojiStr) {
		inputEditText.getText().insert(inputEditText.getSelectionStart(), emojiStr);
	}

	public void onBack(View view) {
		finish();
	}

	/**
	 * Skipped when there are no messages; otherwise it selects the position equal to the message
	 * count.
	 */
	private void scrollToBottom() {
		if(messages.size() > 0) {
			listView.setSelection(messages.size());
		}
	}

	private List<ChatMessage> loadRecentMessages() {
		return chatDb.loadMessages(getEarliestTime(), 10);
	}

	//获取第一条的时间
	private long getEarliestTime() {
		// Bound for the next page query: the create time of the first message in the list, or
		// Long.MAX_VALUE when nothing is loaded.
		return messages.size() > 0 ? messages.get(0).getCreateTime() : Long.MAX_VALUE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart(TAG); // 统计页面
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd(TAG); // 统计页面
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	public void onNewMessages(List<ChatMessage> items) {
		// A message whose id is already in messageIds is skipped, so a repeat delivery or the echo
		// of a successful send is not shown twice.
		for(ChatMessage item : items) {
			if(!messageIds.contains(item.getMsgID())) {
				messageIds.add(item.getMsgID());
				messages.add(item);
			} else {
				Logger2.debug(TAG, "onNewMsgEvent 该条信息已存在 忽略....");
			}
		}
		// The list is sorted here. The adapter is notified through the handler, which was created
		// on the main thread in onCreate, so the redraw runs there.
		Collections.sort(messages);
		// 2: 新消息到达
		handler.sendEmptyMessage(2);
	}

	static class ChatMessageHandler extends Handler {

		/**
		 * Weak so that a pending message, such as the delayed history load, does not keep a
		 * finished activity alive; messages that arrive after the activity is gone are dropped.
		 */
		WeakReference<ChatActivity> activityRef;

		public ChatMessageHandler(ChatActivity activity) {
			activityRef  = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatActivity ownerActivity = activityRef.get();

			if(ownerActivity != null) {
				switch (msg.what) {
				case 2: // 新消息到达
					ownerActivity.adapter.notifyDataSetChanged(); // 通知ListView，适配器数据改变
					ownerActivity.scrollToBottom();
					break;
				case 3: // 加载更早的消息
					// Reads up to 10 messages bounded by the create time of the current first
					// message.
					List<ChatMessage> itemsReadOld =  ownerActivity.loadRecentMessages();
					int readSize = itemsReadOld.size();
					if(readSize == 0) {//最初一条
						ownerActivity.refreshLayout.setEnabled(false);
					} else {
						//读取数量小于最大数
						if(readSize < 10) {//加载到头了
							ownerActivity.hasMoreHistory = false;
							ownerActivity.refreshLayout.setEnabled(false);
						}
						// The older page goes to the front of the list.
						ownerActivity.messages.addAll(0, itemsReadOld);
					}
					ownerActivity.adapter.notifyDataSetChanged(); // 通知ListView，适配器数据改变
					ownerActivity.refreshLayout.setRefreshing(false);
					// Selecting readSize keeps the previously first message in view instead of
					// jumping to the top; for example, 10 loaded rows put the selection at
					// position 10.
					ownerActivity.listView.setSelection(readSize);
					break;
				default:
					break;
				}
			}
		}
	}
}
