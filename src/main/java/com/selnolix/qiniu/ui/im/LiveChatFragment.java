/*
 * Shows the chat of one live room. The local store is read ten messages at a time, and each
 * swipe-refresh prepends the next older page. Dispatcher batches arrive in onNewMessages, which
 * drops message IDs it has already seen, sorts the shared list and posts to ChatHandler to refresh
 * the adapter. Sending shows and saves a local message at once in the sending state, then updates
 * it from the server reply or marks it failed, saving it again either way. initViews must run
 * before initData, because initData uses the list view and swipe layout.
 */
package com.selnolix.qiniu.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.chat.ChatMessageAdapter;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.chat.data.MessageDispatcher;
import com.selnolix.qiniu.chat.data.OnlineCountCmd;
import com.selnolix.qiniu.chat.data.SysCmd;
import com.selnolix.qiniu.chat.data.SysCmdParser;
import com.selnolix.qiniu.chat.data.listener.ImItemListener;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.chat.ChatSender;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.login.EntryPopActivity;
import com.selnolix.qiniu.ui.search.StockShareSearchActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveChatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ImItemListener {

	private static final String TAG = LiveChatFragment.class.getSimpleName();
	private LinearLayout rootView;
	private Context activity;
	private Handler handler;

	private XListView msgListView;
	private EditText inputEditText;
	private Button sendButton;
	private ImageButton stockInputButton;
	private TextView titleView;

	/**
	 * Room ID taken from the fragment arguments; it stays 0 when there are none, and it keys both
	 * the dispatcher registration and the DAO.
	 */
	private long liveId;
	private String liveTitle;
	/**
	 * Set to 4 in initData before the DAO is built and before the listener is registered, and
	 * stamped on every outgoing message.
	 */
	private int msgType;
	@SuppressWarnings("unused")
	private boolean inputActive = false;
	/**
	 * Cleared once a local page returns fewer than 10 messages; while false, a refresh gesture
	 * disables itself instead of loading.
	 */
	private boolean hasMoreHistory = true;
	private SwipeRefreshLayout swipeLayout;
	private InputMethodManager inputMethodManager;

	private ChatMessageAdapter msgAdapter;
	/**
	 * Synchronized list shared by the adapter, the dispatcher callback and the send callbacks;
	 * getOldestTime uses index 0 as the paging cursor.
	 */
	private List<ChatMessage> messages;
	/**
	 * IDs already shown; a sent message's server ID is added on success, so the same message
	 * arriving later through onNewMessages is skipped.
	 */
	private Set<Long> msgIds;
	private ChatMessageDao msgDao;

	private android.view.WindowManager.LayoutParams windowAttrs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view recreation. On reuse it is detached from its old
		// parent first, because a view that still has a parent cannot be added to a new container.
		// Initialisation runs only on the first inflate; the dispatcher registration is renewed
		// on reuse, because onDestroyView removes it.
		if (rootView != null) {
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
			MessageDispatcher.getInstance().registerListener(msgType, liveId, this);
		} else {
			activity = getActivity();
			rootView = (LinearLayout) inflater.inflate(
					R.layout.fragment_live_chat, container, false);
			initViews(rootView);
			initData();
			MessageDispatcher messageDispatcher = MessageDispatcher
					.getInstance();
			messageDispatcher.registerListener(msgType, liveId, this);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the re-registration in onCreateView, so the dispatcher holds this listener
		// only while the view exists.
		MessageDispatcher.getInstance().unregisterListener(this);
	}

	private void initViews(View layout) {
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		windowAttrs = getActivity().getWindow().getAttributes();

		msgListView = (XListView) layout.findViewById(R.id.msg_listView);
		// XListView's own pull modes are off; older history is paged through the
		// SwipeRefreshLayout instead.
		msgListView.setPullLoadEnable(false);
		msgListView.setPullRefreshEnable(false);
		// The same touch listener serves the list and the input field; onTouch tells them apart by
		// view ID.
		msgListView.setOnTouchListener(this);

		sendButton = (Button) layout.findViewById(R.id.send);
		// The watcher below enables Send only while the field holds at least one character.
		sendButton.setEnabled(false);

		inputEditText = (EditText) layout.findViewById(R.id.input);
		inputEditText.setOnTouchListener(this);

		titleView = (TextView) layout.findViewById(R.id.title);

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0)
					sendButton.setEnabled(true);
				else
					sendButton.setEnabled(false);
			}
		});

		sendButton.setOnClickListener(this);
		stockInputButton = (ImageButton) layout
				.findViewById(R.id.stock_input);
		stockInputButton.setOnClickListener(this);

		swipeLayout = (SwipeRefreshLayout) layout
				.findViewById(R.id.chat_swipe_layout);

		swipeLayout.setColorScheme(R.color.main_red,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_blue_bright);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Message 3 fires one second later, and ChatHandler then loads the older
						// page and stops the spinner.
						if (hasMoreHistory)
							handler.sendEmptyMessageDelayed(3, 1000);
						else {
							swipeLayout.setEnabled(false);
							swipeLayout.setRefreshing(false);
						}
					}
				});
	}

	private void initData() {

		// The LiveInfo under "intent_flag_is_live" supplies the room ID and title; without
		// arguments, liveId stays 0 and liveTitle stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			LiveInfo liveInfo = (LiveInfo) bundle
					.getSerializable("intent_flag_is_live");
			liveId = liveInfo.getRoomId();
			liveTitle = liveInfo.getRoomName();
		}

		msgType = 4;
		msgIds = new HashSet<Long>();
		// The DAO is scoped by msgType and liveId, so both must be set before this line.
		msgDao = new ChatMessageDao(activity, msgType, liveId);

		handler = new ChatHandler(this);
		messages = Collections.synchronizedList(new ArrayList<ChatMessage>());

		// messages is still empty here, so getOldestTime passes Long.MAX_VALUE as the cursor.
		List<ChatMessage> loadInitData = loadLocalMessages();

		// fewer than a full page means there is no older history
		if (loadInitData.size() < 10) {
			hasMoreHistory = false;
			swipeLayout.setEnabled(false);
		}

		messages.addAll(loadInitData);
		msgAdapter = new ChatMessageAdapter(messages, activity);
		msgListView.setAdapter(msgAdapter);
		scrollToBottom();
	}

	/**
	 * Each new ID is recorded before its type is checked. Chat text (type 1) is appended. Among
	 * system commands, only an online count above zero is forwarded, through message 4. The list
	 * is then re-sorted and message 2 refreshes the adapter and scrolls to the bottom.
	 */
	@Override
	public void onNewMessages(List<ChatMessage> items) {

		for (ChatMessage item : items) {
			// For example, a batch with IDs 7, 7 adds the first and logs and skips the second;
			// this applies to every data type, not only chat text.
			if (!msgIds.contains(item.getMsgID())) {
				msgIds.add(item.getMsgID());
			} else {
				Logger2.debug(TAG, "onNewMsgEvent 该条信息已存在 忽略....");
				continue;
			}
			switch (item.getDataType()) {

			// chat text
			case 1:
				messages.add(item);
				break;

			// system command
			case 1001:

				SysCmd msgCmdItem = SysCmdParser.parse(item.getData());
				if (null != msgCmdItem) {
					switch (msgCmdItem.getCmdType()) {

					// online user count
					case 100102:
						OnlineCountCmd onlineCmdItem = (OnlineCountCmd) msgCmdItem;
						if (null != onlineCmdItem) {
							int count = onlineCmdItem.getOnlineCount();
							if (count > 0) {
								Message handlerMsg = new Message();
								handlerMsg.what = 4;
								// arg1 carries the count to case 4 of ChatHandler, which passes it
								// to the activity.
								handlerMsg.arg1 = onlineCmdItem
										.getOnlineCount();
								handler.sendMessage(handlerMsg);
							}
						}
						break;
					default:
						break;
					}
				}
				break;

			default:
				break;
			}
		}
		// Sorting and the refresh message run after every batch, even when every item was a
		// duplicate.
		Collections.sort(messages);
		handler.sendEmptyMessage(2);
	}

	/**
	 * Holds the fragment only weakly, so delayed messages do not keep it alive; once it is
	 * collected, incoming messages are ignored. Case 2 refreshes and scrolls, case 3 pages older
	 * history, and case 4 shows the online count.
	 */
	static class ChatHandler extends Handler {

		WeakReference<LiveChatFragment> ownerRef = null;

		public ChatHandler(LiveChatFragment owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveChatFragment owner = ownerRef.get();
			if (owner != null) {
				switch (msg.what) {
				case 2:
					owner.msgAdapter.notifyDataSetChanged();
					owner.scrollToBottom();
					break;
				case 3:
					// The cursor is the createTime of the current first message, so each refresh
					// reaches one page further back.
					List<ChatMessage> itemsReadOld = owner.loadLocalMessages();
					int readSize = itemsReadOld.size();
					if (readSize == 0) {
						owner.swipeLayout.setEnabled(false);
					} else {
						// Example: 7 rows returned means history is exhausted, so the gesture is
						// disabled and those 7 rows are still prepended.
						if (readSize < 10) {
							owner.hasMoreHistory = false;
							owner.swipeLayout.setEnabled(false);
						}
						owner.messages.addAll(0, itemsReadOld);
					}
					owner.msgAdapter.notifyDataSetChanged();
					owner.swipeLayout.setRefreshing(false);
					// Selects position readSize, the number of rows just added at the top, so the
					// view does not jump to the oldest message.
					owner.msgListView.setSelection(readSize);
					break;
				case 4:
					// The cast assumes the fragment is hosted by LiveChatActivity.
					LiveChatActivity ownerActivity = (LiveChatActivity) owner
							.getActivity();
					if (ownerActivity != null) {
						int count = msg.arg1;
						ownerActivity.setOnlineCount(count);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The stock button opens search with request code 1, and onActivityResult handles the
		// result; when UserUtil returns an empty uin, EntryPopActivity opens instead.
		switch (v.getId()) {
		case R.id.stock_input:
			String uin = UserUtil.getUin(activity);
			if (TextUtils.isEmpty(uin)) {
				Intent intent = new Intent(activity, EntryPopActivity.class);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity,
						StockShareSearchActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.send:
			sendMessage();
			break;
		}
	}

	/**
	 * Acts only on ACTION_DOWN and returns false, so the field still takes focus and the list
	 * still scrolls normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {

			case R.id.input:
				String uin = UserUtil.getUin(activity);
				if (TextUtils.isEmpty(uin)) {
					Intent intent = new Intent(activity, EntryPopActivity.class);
					activity.startActivity(intent);
				} else {
					inputMethodManager.showSoftInput(inputEditText, 0);
					// The scroll waits 500 ms so that it runs after the keyboard has been asked to
					// show.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollToBottom();
						}
					}, 500);
					inputActive = true;
				}
				break;
			case R.id.msg_listView:
				// Touching the message list hides the keyboard.
				inputMethodManager.hideSoftInputFromWindow(
						inputEditText.getWindowToken(), 0);
				inputActive = false;
				break;
			}

			break;
		}
		return false;
	}

	/**
	 * Runs only when the field holds text. The message is saved, added and shown before the
	 * network call. Its callback then edits the same object, so the list row changes without being
	 * re-added.
	 */
	private void sendMessage() {

		if (inputEditText.getText().length() >= 1) {
			final String msg = inputEditText.getText().toString();
			Logger2.debug(TAG, "发送聊天信息：   " + msg);
			final ChatMessage itemLocal = new ChatMessage();
			itemLocal.setDirect(-1);
			itemLocal.setMsgType(msgType);
			itemLocal.setDataType(1);
			itemLocal.setSenderUin(UserUtil.getUin(activity));
			itemLocal.setMsgTypeID(liveId);
			// Example: if the last message's updateTime is 1000 and the clock reads 900, the send
			// time becomes 1001, so the new message sorts after it.
			long localSendTime = nextSendTime();
			itemLocal.setUpdateTime(localSendTime);
			itemLocal.setCreateTime(localSendTime);
			itemLocal.setClientID(System.currentTimeMillis());
			// 2 = sending, 0 = sent, 1 = failed
			itemLocal.setStatus(2);
			itemLocal.setPushTitle(liveTitle);
			itemLocal.setPushContent(msg);
			itemLocal.setData(msg);
			// The first save stores the message in the sending state; each callback saves it again
			// with its final status.
			msgDao.save(itemLocal);
			messages.add(itemLocal);
			msgAdapter.notifyDataSetChanged();
			scrollToBottom();

			ResponseCallback callback = new ResponseCallback() {

				@Override
				public void onSuccess(Object object) {
					ChatMessage itemRemote = (ChatMessage) object;
					itemLocal.setStatus(0);
					// The server's times can move the message within the order, which is why the
					// list is re-sorted before the adapter is notified.
					itemLocal.setCreateTime(itemRemote.getCreateTime());
					itemLocal.setUpdateTime(itemRemote.getUpdateTime());
					itemLocal.setPushTitle(itemRemote.getPushTitle());
					itemLocal.setPushContent(itemRemote.getPushContent());
					itemLocal.setMsgID(itemRemote.getMsgID());
					// Recording the server ID drops the dispatcher's copy of this same message.
					msgIds.add(itemRemote.getMsgID());
					Collections.sort(messages);
					msgAdapter.notifyDataSetChanged();
					msgDao.save(itemLocal);
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
					// The message stays in the list as failed (status 1) and that state is saved.
					itemLocal.setStatus(1);
					msgAdapter.notifyDataSetChanged();
					msgDao.save(itemLocal);
				}
			};

			ChatSender.getInstance(activity).send(itemLocal, callback);
		}
		// Runs whether or not a message was sent.
		inputEditText.setText("");
		sendButton.setEnabled(false);
	}

	private List<ChatMessage> loadLocalMessages() {
		// A page size of 10 matches the checks against 10 in initData and ChatHandler, which
		// detect the last page.
		return msgDao.loadMessages(getOldestTime(), 10);
	}

	// keeps the local send time after the newest message in the list
	private long nextSendTime() {
		long sendTime = System.currentTimeMillis();
		if (!messages.isEmpty()) {
			ChatMessage item = messages.get(messages.size() - 1);
			long lastMsgTime = item.getUpdateTime();
			if (lastMsgTime > sendTime) {
				sendTime = lastMsgTime + 1;
			}
		}
		return sendTime;
	}

	/**
	 * On an empty list, Long.MAX_VALUE serves as the cursor for the first load.
	 */
	private long getOldestTime() {
		return messages.size() > 0 ? messages.get(0).getCreateTime()
				: Long.MAX_VALUE;
	}

	private void scrollToBottom() {
		// Position messages.size() is one past the last data index; the guard skips the selection
		// on an empty list.
		if(messages.size()>0)
			msgListView.setSelection(messages.size());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The text shared from StockShareSearchActivity is inserted at the cursor. After 100 ms
		// the field regains focus and the keyboard is shown; 500 ms later the list refreshes and
		// scrolls.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String stockShareInfo = data
						.getStringExtra("intent_flag_send_stockinfo");
				if (!TextUtils.isEmpty(stockShareInfo)) {
					inputEditText.getText().insert(
							inputEditText.getSelectionStart(), stockShareInfo);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							inputEditText.clearFocus();
							inputEditText.requestFocus();
							InputMethodManager mgr = (InputMethodManager) activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.showSoftInput(inputEditText,
									InputMethodManager.SHOW_IMPLICIT);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									msgAdapter.notifyDataSetChanged();
									scrollToBottom();
								}
							}, 500);
							inputActive = true;
						}
					}, 100);
				}
			}
		}
	}
}
